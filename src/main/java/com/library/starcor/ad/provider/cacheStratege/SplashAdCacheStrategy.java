/*
 * Downloads the image and video assets named in a splash-ad data tree into local directories, then
 * persists the tree with the list of saved file names, keeping one instance per ad-group-id array.
 * A caller stores the tree with cacheAdData, and a tag 4097 message carrying the same ids starts
 * startCacheData on a background thread. That method compares the tree with the persisted copy and
 * either releases the instance or scans the tree, starting a download or play-URL lookup per
 * asset. A synchronized pending-task counter and a one-count latch let a waiter thread save the
 * tree and delete stale files only after the scans and all callbacks finish.
 */
package com.library.starcor.ad.provider.cacheStratege;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.library.starcor.ad.CacheManager;
import com.library.starcor.ad.External.STCAdConfig;
import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.player.auth.AdAuthCenter;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.report.tracking.TrackingEventData;
import com.library.starcor.ad.utils.ContextUtil;
import com.library.starcor.ad.utils.Tools;
import com.library.starcor.xul.XulDataNode;
import com.library.starcor.xul.message.XulMessageCenter;
import com.library.starcor.xul.message.XulSubscriber;
import com.library.starcor.xul.message.XulThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An instance sits in mSplashAdCaches from getInstance until release removes it, so each group-id
 * array has at most one live instance at a time.
 */
public class SplashAdCacheStrategy implements IAdCacheStrategy<XulDataNode, XulDataNode> {
	private final String TAG = getClass().getSimpleName();

	/**
	 * Resolved once when the class loads, so ContextUtil must already hold a context by then.
	 */
	private static String mImgAdCacheDir = ContextUtil.getContext().getDir("bootImgAd", Context.MODE_PRIVATE).toString() + File.separator;
	private static String mVideoAdCacheDir ;
	/**
	 * Tree given to cacheAdData; the scans edit it in place, removing rejected assets and setting
	 * native_url, before saveNativeAdInfo persists it.
	 */
	private XulDataNode mCurCacheAdNode;
	/**
	 * 上一次缓存数据
	 */
	private XulDataNode mLastCacheAdNode;
	/**
	 * init sets this to 1 as a guard that startCacheData drops at its end; each scan, play-URL
	 * lookup and download adds one on start and removes one when it finishes.
	 */
	private volatile int mPendingTaskCount = 0;
	/**
	 * Opened by checkCacheTask when the counter reaches zero, which releases the waiter started by
	 * waitCacheCompleted.
	 */
	private CountDownLatch mLatch;
	private ExecutorService mPool;
	/**
	 * True from the start of a run until the waiter has saved; cacheAdData and startCacheData
	 * ignore calls meanwhile.
	 */
	private volatile boolean mIsCaching = false;
	private static ArrayList<SplashAdCacheStrategy> mSplashAdCaches;
	/**
	 * Names of files whose download was started in this run, in start order; its size gives the
	 * index in the next name, so names are unique within a run.
	 */
	private ArrayList<String> mDownLoadFileList = new ArrayList<>();
	/**
	 * Matched by content with Arrays.equals; Arrays.toString of it is also the persistence key and
	 * the prefix of every cached file name.
	 */
	private String[] mAdGroupIds;

	static {
		// The external "bootvideo" directory is created if missing; only when mkdir fails is the
		// private "bootVideoAd" directory used instead.
		File videoCacheDir = new File(Environment.getExternalStorageDirectory(),"bootvideo");
		if(videoCacheDir == null || (!videoCacheDir.exists() && !videoCacheDir.mkdir())) {
			videoCacheDir = ContextUtil.getContext().getDir("bootVideoAd", Context.MODE_PRIVATE);
		}
		if(videoCacheDir != null) {
			mVideoAdCacheDir = videoCacheDir.getAbsolutePath() + File.separator;
		}
		mSplashAdCaches = new ArrayList<>();
	}

	private SplashAdCacheStrategy(String[] stcAdType) {
		mAdGroupIds = stcAdType;
		// Registration lets startCacheData receive tag 4097 messages; release undoes it.
		XulMessageCenter.getDefault().register(this);
	}

	public static SplashAdCacheStrategy getInstance(String[] stcAdType) {
		if(stcAdType == null || stcAdType.length == 0) {
			throw new IllegalArgumentException("stcAdType is null!");
		}
		// Lookup compares contents, so a new array with the same ids in the same order returns the
		// existing instance, while a different order creates another.
		SplashAdCacheStrategy adCacheStrategy = getSplashAdCacheStrategy(stcAdType);
		if(adCacheStrategy == null) {
			adCacheStrategy = new SplashAdCacheStrategy(stcAdType);
			mSplashAdCaches.add(adCacheStrategy);
		}
		return adCacheStrategy;
	}

	@Override
	public void cacheAdData(XulDataNode data) {
		// Data arriving during a run is dropped, not queued, and a null argument keeps the
		// previous tree.
		if(mIsCaching){
			STCAdLog.i(TAG,"cacheAdData ad data is caching :" + mIsCaching);
		} else {
			if(data != null) {
				mCurCacheAdNode = data;
			}
		}
	}

	/**
	 * Every registered instance receives each tag 4097 message, so the payload must be a String[]
	 * equal to this instance's ids to start a run.
	 */
	@XulSubscriber(tag = 4097, mode = XulThreadMode.ASYNC)
	private void startCacheData(Object adGroupIds) {
		if(!Arrays.equals((String[]) adGroupIds,mAdGroupIds)) {
			STCAdLog.i(TAG,"startCacheData is not cur adGroupIds!");
			return;
		}
		if(mIsCaching){
			STCAdLog.i(TAG,"startCacheData ad data is caching :" + mIsCaching);
			return;
		}
		mLastCacheAdNode = getCacheAdData();
		// Skips downloading only when every recorded file still exists and the stored tree matches
		// the current one; a null current tree counts as unchanged.
		if(isCacheComplete() && !isAdDataChange(mCurCacheAdNode) ) {
			release();
		} else {
			STCAdLog.i(TAG,"start ad  caching...");
			mIsCaching = true;
			// init must come before waitCacheCompleted so the waiter awaits the new latch; the
			// final checkCacheTask drops init's guard count, so the latch cannot open while the
			// scans are still adding tasks.
			init();
			waitCacheCompleted();
			cacheImageAd(mCurCacheAdNode);
			cacheVideoAd(mCurCacheAdNode);
			checkCacheTask();
		}
	}

	@Override
	public XulDataNode getCacheAdData() {
		Object object = CacheManager.getPersistent(getCacheKey());
		// Falls back to an empty "adList" node, so a missing cache never yields null.
		return object != null ? (XulDataNode) object : XulDataNode.obtainDataNode("adList");
	}

	private String getCacheKey() {
		return Arrays.toString(mAdGroupIds);
	}

	private void init() {
		// The persisted copy is deleted up front, so a run that never finishes leaves no cached
		// tree for the next check.
		CacheManager.delPersistent(getCacheKey());
		mDownLoadFileList.clear();
		mPendingTaskCount = 1;
		mLatch = new CountDownLatch(1);
		mPool = Executors.newCachedThreadPool();
	}

	private void cacheImageAd(XulDataNode data) {
		STCAdLog.d(TAG,"cacheImageAd start.");
		if( data == null || TextUtils.isEmpty(mImgAdCacheDir)) {
			return;
		}
		// This count stays held for the whole scan and is released by the checkCacheTask at its
		// end.
		addCacheTask();
		XulDataNode nativeItemNode = data.getChildNode("native");
		for (XulDataNode adItem = nativeItemNode != null ? nativeItemNode.getFirstChild() : null;
		     adItem != null; adItem = adItem.getNext()) {
			XulDataNode assetsNode = adItem.getChildNode("assets");
			for (XulDataNode assetsItem = assetsNode != null ? assetsNode.getFirstChild() : null;
			     assetsItem != null; assetsItem = assetsItem.getNext()) {
				// Advanced by hand because a rejected asset is unlinked; its next sibling is read
				// before removeChild.
				for (XulDataNode adAssetItem = assetsItem.getFirstChild(); adAssetItem != null; ) {
					STCAdLog.d(TAG,"downloadAdAssets getName:" + adAssetItem.getName());
					if ("img".equals(adAssetItem.getName())) {
						String downloadUrl = adAssetItem.getAttributeValue("url");
						if (isAdFormatSupported(downloadUrl, false)) {
							String suffixName = Tools.getUrlSuffixName(downloadUrl, "jpeg|jpg|png|gif");
							// The name depends on the group key, the asset's position and the
							// suffix, not on the URL.
							String fileName = getCacheKey()+ "_" + mDownLoadFileList.size() + "_" + suffixName;
							downloadAdAssets(downloadUrl, fileName, mImgAdCacheDir, adItem, assetsItem, adAssetItem);
							adAssetItem = adAssetItem.getNext();
						} else {
							// An unsupported image is reported with "503" and removed from the
							// tree, so the saved tree holds only assets that were attempted.
							reportAdErrorTracking(adItem, "503", downloadUrl);
							XulDataNode next = adAssetItem.getNext();
							assetsItem.removeChild(adAssetItem);
							adAssetItem = next;
						}
					} else {
						adAssetItem = adAssetItem.getNext();
					}
				}
			}
		}
		checkCacheTask();
	}

	private void cacheVideoAd(XulDataNode data) {
		STCAdLog.d(TAG,"cacheVideoAd start.");
		if(data == null || TextUtils.isEmpty(mVideoAdCacheDir)){
			return;
		}
		addCacheTask();
		XulDataNode nativeItemNode = data.getChildNode("native");
		for (XulDataNode adItem = nativeItemNode != null ? nativeItemNode.getFirstChild() : null;
		     adItem != null; adItem = adItem.getNext()) {
			XulDataNode assetsNode = adItem.getChildNode("assets");
			for (XulDataNode assetsItem = assetsNode != null ? assetsNode.getFirstChild() : null;
			     assetsItem != null; assetsItem = assetsItem.getNext()) {
				for (XulDataNode adAssetItem = assetsItem.getFirstChild(); adAssetItem != null; ) {
					STCAdLog.d(TAG,"cacheVideoAd getName:" + adAssetItem.getName());
					if ("video".equals(adAssetItem.getName())) {
						String isplay = adAssetItem.getAttributeValue("isplay");
						// isplay "1" downloads the url attribute directly; any other value first
						// resolves a play URL through AdAuthCenter.
						if ("1".equals(isplay)) {
							String downloadUrl = adAssetItem.getAttributeValue("url");
							if (isAdFormatSupported(downloadUrl, true)) {
								String suffixName = Tools.getUrlSuffixName(downloadUrl, "mp4|ts");
								String fileName = getCacheKey()+ "_" + mDownLoadFileList.size() + "_" + suffixName;
								downloadAdAssets(downloadUrl, fileName, mVideoAdCacheDir, adItem, assetsItem, adAssetItem);
								adAssetItem = adAssetItem.getNext();
							} else {
								reportAdErrorTracking(adItem, "405", downloadUrl);
								XulDataNode next = adAssetItem.getNext();
								assetsItem.removeChild(adAssetItem);
								adAssetItem = next;
							}
						} else {
							getVideoPlayUrl(adItem, assetsItem, adAssetItem);
							adAssetItem = adAssetItem.getNext();
						}
					} else {
						adAssetItem = adAssetItem.getNext();
					}
				}
			}
		}
		checkCacheTask();
	}

	private void getVideoPlayUrl(XulDataNode adItem, XulDataNode assetsItem, XulDataNode adAssetItem) {
		STCAdLog.d(TAG,"getVideoPlayUrl start.");
		// The lookup's count is released in the callback only after downloadAdAssets has added its
		// own, so the counter cannot reach zero in between.
		addCacheTask();
		AdAuthCenter.get().getVideoPlayUrl(new FetchPlayUrlCallback(adItem,assetsItem,adAssetItem) {
			@Override
			public void call(Pair<String, String> result, FailReason reason) {
				STCAdLog.d(TAG,"getVideoPlayUrl finished. " + result.toString());
				// result.second is taken as the URL to check and download.
				if (isAdFormatSupported(result.second, true)) {
					String suffixName = Tools.getUrlSuffixName(result.second, "mp4|ts");
					String fileName = getCacheKey()+ "_" + mDownLoadFileList.size() + "_" + suffixName;
					downloadAdAssets(result.second, fileName, mVideoAdCacheDir, mAdItemNode, mAssetNode, mAdAssetItemNode);
				} else {
					reportAdErrorTracking(mAdItemNode, "405", result.second);
					XulDataNode next = mAdAssetItemNode.getNext();
					mAssetNode.removeChild(mAdAssetItemNode);
					// Reassigning changes only the callback's field, not the scan loop.
					mAdAssetItemNode = next;
				}
				checkCacheTask();
			}
		});
	}

	private void downloadAdAssets(String downloadUrl,String fileName,String cacheDir,
								  XulDataNode adItem, XulDataNode assetsItem, XulDataNode adAssetItem) {
		STCAdLog.i("downloadAdAssets start. downloadUrl:" + downloadUrl);
		addCacheTask();
		// The name is recorded before the download starts and remains listed even if the download
		// fails.
		mDownLoadFileList.add(fileName);
		File f = new File(cacheDir,fileName);
		// Any file left from an earlier run under the same name is deleted before the new download
		// writes it.
		if(f.exists()) {
			f.delete();
		}
		download(mPool, downloadUrl, fileName, cacheDir, new AdDownloaderCallBack(adItem,assetsItem,adAssetItem) {

			@Override
			public void onFinish(boolean success, String downloadUrl, String saveFilePath,String extra,int status) {
				STCAdLog.i(TAG,"downloadAdAssets onFinish success：" + success
						+ ", downloadUrl：" + downloadUrl
						+ ", saveFilePath:" + saveFilePath
						+ ", fileStatus:" + status);
				if (mAdAssetItemNode != null) {
					// Success records the saved path and failure an empty string, so each
					// attempted asset carries native_url.
					mAdAssetItemNode.setAttribute("native_url", success ? saveFilePath : "");
				}
				if (!success) {
					// With isDownload true, status -3 or 404 maps to "401", -2 to "402" and any
					// other status to "900".
					String errorCode = getReportErrorCode(true,status);
					reportAdErrorTracking(mAdItemNode, errorCode, downloadUrl);
					mAssetNode.removeChild(mAdAssetItemNode);
				}
				checkCacheTask();
			}
		});
	}

	private void saveNativeAdInfo(){
		STCAdLog.i(TAG,"save boot ad info to native.");
		if(mCurCacheAdNode != null) {
			// ArrayList.toString gives the form "[a, b]", which isCacheComplete strips and splits
			// to read the names back.
			mCurCacheAdNode.setAttribute("cacheFileList",mDownLoadFileList.toString());
			CacheManager.addPersistent(getCacheKey(), mCurCacheAdNode);
		}
		// release keeps mDownLoadFileList and mAdGroupIds, which the following clearOldData calls
		// rely on.
		release();
		clearOldData(mImgAdCacheDir);
		clearOldData(mVideoAdCacheDir);
	}

	private void clearOldData(String folderPath) {
		STCAdLog.i(TAG,"clearOldData mDownLoadFileList:" + Arrays.asList(mDownLoadFileList));
		// With no names recorded, nothing is deleted.
		if(mDownLoadFileList == null || mDownLoadFileList.isEmpty()) {
			return;
		}
		File folder = new File(folderPath);
		if(folder == null) {
			return;
		}
		File [] files = folder.listFiles();
		if(files == null) {
			return;
		}
		for(File f : files) {
			String fileName = f.getName();
			// Deletes only regular files whose name contains this instance's key yet is not in the
			// current list.
			if( !TextUtils.isEmpty(fileName) && fileName.contains(getCacheKey()) && !mDownLoadFileList.contains(fileName) && f.isFile()) {
				STCAdLog.i(TAG,"clearOldData delete file :" + f.getName());
				f.delete();
			}
		}
	}

	/**
	 * Afterwards the instance gets no more messages and getInstance builds a fresh one for the
	 * same ids.
	 */
	private void release() {
		if(mPool != null) {
			mPool.shutdown();
		}
		mPool = null;
		mLatch = null;
		mCurCacheAdNode = null;
		mLastCacheAdNode = null;
		XulMessageCenter.getDefault().unregister(this);
		removeSplashAdCacheStrategy(mAdGroupIds);
	}

	private static SplashAdCacheStrategy getSplashAdCacheStrategy(String[] stcAdType) {
		if(mSplashAdCaches == null || mSplashAdCaches.isEmpty()) {
			return null;
		}
		for (SplashAdCacheStrategy SplashAdCacheStrategy : mSplashAdCaches) {
			if(Arrays.equals(stcAdType,SplashAdCacheStrategy.mAdGroupIds)) {
				return SplashAdCacheStrategy;
			}
		}
		return null;
	}

	/**
	 * Removes every registered entry whose ids equal the given array by content.
	 */
	private static void removeSplashAdCacheStrategy(String[] stcAdType) {
		if(mSplashAdCaches == null || mSplashAdCaches.isEmpty()) {
			return;
		}
		Iterator<SplashAdCacheStrategy> iterator = mSplashAdCaches.iterator();
		while (iterator.hasNext()) {
			if(Arrays.equals(stcAdType,iterator.next().mAdGroupIds) ) {
				iterator.remove();
			}
		}
	}
	private boolean isAdFormatSupported(String url,boolean isVideo) {
		// With filtering on, a video URL must end in mp4 or ts and an image URL in jpeg, jpg, png
		// or gif; with filtering off the "*" pattern is passed; an empty suffix means unsupported.
		String suffixName = Tools.getUrlSuffixName(url, STCAdConfig.IS_FILTER_RETURN_DATA ? (isVideo ? "mp4|ts" : "jpeg|jpg|png|gif") : "*");
		STCAdLog.i(TAG,"isAdFormatSupported suffixName:" + suffixName + ",downloadUrl:" + url);
		return !TextUtils.isEmpty(suffixName);
	}

	private String getReportErrorCode(boolean isDownload,int errorCode) {
		String error = "900";
		if( isDownload) {
			if(errorCode == -3 || errorCode == 404) {
				error = "401";
			} else if(errorCode == -2) {
				error = "402";
			}
		} else {
			// With isDownload false, statuses -3, -5, 404 and 500 map to "502", anything else to
			// "900".
			if(errorCode == -3
					|| errorCode == -5
					|| errorCode == 404
					|| errorCode == 500) {
				error = "502";
			}
		}
		return error;
	}

	/**
	 * Collects the non-empty values under "errorlink" and reports them with the code and asset
	 * URL; a null node or empty code reports nothing.
	 */
	private void reportAdErrorTracking(XulDataNode node,String errorCode,String url) {
		if(node == null || TextUtils.isEmpty(errorCode)) {
			return;
		}
		XulDataNode errorLinkNode = node.getChildNode("errorlink");
		List<String> urls = new ArrayList<>();
		if(errorLinkNode != null) {
			for (XulDataNode errorLink = errorLinkNode.getFirstChild(); errorLink != null;errorLink = errorLink.getNext()) {
				if(!TextUtils.isEmpty(errorLink.getValue())) {
					urls.add(errorLink.getValue());
				}
			}
		}
		TrackingEventData.reportPlayAdError(urls, errorCode, url, 0);
	}

	/**
	 * Synchronized because download and lookup callbacks run on other threads while the scans
	 * still add tasks.
	 */
	private synchronized void addCacheTask(){
		mPendingTaskCount++;
	}

	private synchronized void checkCacheTask(){
		STCAdLog.i(TAG, "checkCacheTask mPendingTaskCount :" + mPendingTaskCount);
		mPendingTaskCount--;
		// The latch check covers calls made after release has cleared it.
		if (mPendingTaskCount == 0 && mLatch != null) {
			mLatch.countDown();
		}
	}

	private void waitCacheCompleted(){
		// A separate single thread blocks on the latch so the scanning thread can return; an
		// interrupt still leads to saving.
		Executors.newSingleThreadExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					if(mLatch != null){
						mLatch.await();
					}
				} catch (InterruptedException e) {
					STCAdLog.e(TAG, "ad caching...");
				}
				STCAdLog.i(TAG, "cache boot ad completed.");
				saveNativeAdInfo();
				mIsCaching = false;
			}
		});
	}

	private boolean isCacheComplete(){
		boolean isNext = false;
		// For example "[n1, n2]" becomes "n1, n2" and then the array {n1, n2}.
		String adFileList = mLastCacheAdNode == null ? null : (String)mLastCacheAdNode.getAttributeValue("cacheFileList");

		String [] fileArr = null;
		if(!TextUtils.isEmpty(adFileList)) {
			adFileList = adFileList.substring(1, adFileList.length()-1);
		}
		if(!TextUtils.isEmpty(adFileList)){
			fileArr = adFileList.split(", ");
		}
		// With no recorded names, the result is just whether a last tree exists.
		boolean isExit = mLastCacheAdNode != null;
		if(fileArr != null && fileArr.length > 0) {
			for (String filePath : fileArr) {
				// Names ending in jpeg, jpg or png are checked in the image directory and all
				// others in the video directory; the loop stops at the first missing file.
				if (!TextUtils.isEmpty(Tools.getUrlSuffixName(filePath, "jpeg|jpg|png"))) {
					isExit = new File(mImgAdCacheDir, filePath).exists();
				} else {
					isExit = new File(mVideoAdCacheDir, filePath).exists();
				}
				if(!isExit) {
					STCAdLog.i(TAG,"isCacheComplete isExit:" + isExit + ", filePath:" + filePath);
					break;
				}
			}
		}
		if(isExit) {
			isNext = true;
		}
		return isNext;
	}
	/**
	 * Returns true when the trees differ in child counts at any level or in the url, duration,
	 * mime, height or width of any asset item; a null current tree returns false, a null last tree
	 * true.
	 */
	private boolean isAdDataChange(XulDataNode curCacheAdNode){
		boolean isChange = false;
		if(curCacheAdNode == null) {
			isChange = false;
			STCAdLog.d(TAG,"isAdDataChange adNode == null");
		} else {
			if(mLastCacheAdNode == null) {
				STCAdLog.d(TAG,"isAdDataChange cacheAdData == null");
				isChange = true;
				return isChange;
			}
			int curAdNum = curCacheAdNode.size();
			int cacheAdNum = mLastCacheAdNode.size();
			if(curAdNum != cacheAdNum) {
				isChange = true;
				STCAdLog.d(TAG,"isAdDataChange curAdNum != cacheAdNum");
				return isChange;
			}
			XulDataNode curNativeAdNode = curCacheAdNode.getChildNode("native");
			if(curNativeAdNode == null) {
				isChange = false;
				STCAdLog.d(TAG,"isAdDataChange curNativeNode == null");
				return isChange;
			}
			XulDataNode cacheNativeAdNode = mLastCacheAdNode.getChildNode("native");
			if(cacheNativeAdNode == null) {
				isChange = true;
				STCAdLog.d(TAG,"isAdDataChange cacheNativeNode == null");
				return isChange;
			}

			int curAdItemNum = curNativeAdNode == null ? 0 : curNativeAdNode.size();
			int cacheAdItemNum = cacheNativeAdNode == null ? 0 : cacheNativeAdNode.size();
			if(curAdItemNum != cacheAdItemNum) {
				isChange = true;
				STCAdLog.d(TAG,"isAdDataChange curAdItemNum != cacheAdItemNum");
				return isChange;
			}

			XulDataNode curAdItem = curNativeAdNode == null ? null : curNativeAdNode.getFirstChild();
			XulDataNode cacheAdItem = cacheNativeAdNode == null ? null : cacheNativeAdNode.getFirstChild();
			// Both trees are walked in lockstep; equal child counts are checked before each level
			// is walked.
			while (curAdItem != null) {
				XulDataNode curAdAssetsNode = curAdItem.getChildNode("assets");
				XulDataNode cacheAdAssetsNode = cacheAdItem.getChildNode("assets");
				int curAssetNodeNum = curAdAssetsNode == null ? 0 : curAdAssetsNode.size();
				int cacheAssetNodeNum = cacheAdAssetsNode == null ? 0 : cacheAdAssetsNode.size();;
				if(curAssetNodeNum != cacheAssetNodeNum) {
					isChange = true;
					STCAdLog.d(TAG,"isAdDataChange curAssetNodeNum != cacheAssetNodeNum");
					return isChange;
				}
				XulDataNode curAssetItem = curAdAssetsNode == null ? null : curAdAssetsNode.getFirstChild();
				XulDataNode cacheAssetItem = cacheAdAssetsNode == null ? null : cacheAdAssetsNode.getFirstChild();
				while (curAssetItem != null) {
					int curAssetItemNum = curAssetItem.size();
					int cacheAssetItemNum = cacheAssetItem.size();
					if(curAssetItemNum != cacheAssetItemNum) {
						isChange = true;
						STCAdLog.d(TAG,"isAdDataChange curAssetItemNodeNum != cacheAssetItemNodeNum");
						return isChange;
					}
					XulDataNode curAdAssetItem = curAssetItem == null ? null : curAssetItem.getFirstChild();
					XulDataNode cacheAdAssetItem = cacheAssetItem == null ? null : cacheAssetItem.getFirstChild();
					while(curAdAssetItem != null) {
						String curAssetIteUrl = curAdAssetItem.getAttributeValue("url");
						String cacheAssetIteUrl = cacheAdAssetItem.getAttributeValue("url");
						if(!TextUtils.equals(curAssetIteUrl,cacheAssetIteUrl)) {
							isChange = true;
							STCAdLog.d(TAG,"isAdDataChange curAssetItemUrl != cacheAssetItemUrl");
							return isChange;
						}
						String curAssetIteDur = curAdAssetItem.getAttributeValue("duration");
						String cacheAssetItemDur = cacheAdAssetItem.getAttributeValue("duration");
						if(!TextUtils.equals(curAssetIteDur,cacheAssetItemDur)) {
							isChange = true;
							STCAdLog.d(TAG,"isAdDataChange curAssetIteDur  != cacheAssetItemDur");
							return isChange;
						}
						String curAssetIteMime = curAdAssetItem.getAttributeValue("mime");
						String cacheAssetItemMime = cacheAdAssetItem.getAttributeValue("mime");
						if(!TextUtils.equals(curAssetIteMime,cacheAssetItemMime)) {
							isChange = true;
							STCAdLog.d(TAG,"isAdDataChange curAssetIteMime  != cacheAssetItemMime");
							return isChange;
						}
						String curAssetIteHeight = curAdAssetItem.getAttributeValue("height");
						String cacheAssetItemHeight = cacheAdAssetItem.getAttributeValue("height");
						if(!TextUtils.equals(curAssetIteHeight,cacheAssetItemHeight)) {
							isChange = true;
							STCAdLog.d(TAG,"isAdDataChange curAssetIteHeight != cacheAssetItemHeight");
							return isChange;
						}
						String curAssetIteWidth = curAdAssetItem.getAttributeValue("width");
						String cacheAssetItemWidth = cacheAdAssetItem.getAttributeValue("width");
						if(!TextUtils.equals(curAssetIteWidth,cacheAssetItemWidth)) {
							isChange = true;
							STCAdLog.d(TAG,"isAdDataChange curAssetIteWidth != cacheAssetItemWidth");
							return isChange;
						}
						curAdAssetItem = curAdAssetItem.getNext();
						cacheAdAssetItem = cacheAdAssetItem.getNext();
					}
					curAssetItem = curAssetItem.getNext();
					cacheAssetItem = cacheAssetItem.getNext();
				}

				curAdItem = curAdItem.getNext();
				cacheAdItem = cacheAdItem.getNext();
			}
			isChange = false;
		}

		return isChange;
	}

	/**
	 * Each download runs as a FileDownloader task on the per-run pool and reports through the
	 * callback.
	 */
	private static void download(ExecutorService pool, String downloadUrl, String fileName, String cacheDir, FileDownloader.CallBack callBack) {
		FileDownloader downloader = new FileDownloader(downloadUrl, cacheDir, fileName);
		downloader.setCallBack(callBack);
		pool.execute(downloader);
	}

	/**
	 * Carries the three tree nodes so the subclass in getVideoPlayUrl can update or prune the
	 * asset; the superclass gets the asset's url attribute.
	 */
	private static class FetchPlayUrlCallback extends AdAuthCenter.Callback {
		public XulDataNode mAdItemNode, mAssetNode, mAdAssetItemNode;

		public FetchPlayUrlCallback(XulDataNode adItem, XulDataNode assetNode, XulDataNode adAssetItem) {
			super(adAssetItem.getAttributeValue("url"));
			mAdItemNode = adItem;
			mAssetNode = assetNode;
			mAdAssetItemNode = adAssetItem;
		}

		@Override
		public void call(Pair<String, String> result, FailReason reason) {

		}
	}

	/**
	 * Holds the nodes a finished download must update; the subclass in downloadAdAssets overrides
	 * onFinish.
	 */
	private static class AdDownloaderCallBack implements FileDownloader.CallBack {
		public XulDataNode mAdItemNode, mAssetNode, mAdAssetItemNode;

		public AdDownloaderCallBack(XulDataNode adItem, XulDataNode assetNode, XulDataNode adAssetItem) {
			mAdItemNode = adItem;
			mAssetNode = assetNode;
			mAdAssetItemNode = adAssetItem;
		}

		@Override
		public void onFinish(boolean success, String downloadUrl, String saveFilePath,String extra,int status) {

		}
	}

}
