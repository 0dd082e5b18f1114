/*
 * Resolves playable URLs for ad videos by running one auth task per video id on a cached thread
 * pool and reporting results through callbacks. setAuthTask must run first to choose the task
 * kind, the URL template and the extra data. The public fetch methods all go through
 * submitFetchPlayUrlTask, which serves a URL cached in mAuthResultPool or submits a new task,
 * while mTaskPool holds ids whose task is still pending. When a task finishes, a result for the
 * callback's own video id is posted to the main thread, and a result for any other (preload) id is
 * cached for a later request.
 */
package com.library.starcor.ad.player.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.utils.Action2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdAuthCenter {

	private static AdAuthCenter mAdAuthCenter;
	private static final String TAG = "test_isPlay";

	/**
	 * Bound to the main looper, so results that finished on a worker thread reach the callback on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private AdAuthCenter() {
	}

	/**
	 * Creates the shared instance lazily; the second null check inside the lock keeps two threads
	 * that both passed the first check from creating two instances.
	 */
	public static AdAuthCenter get() {
		if (mAdAuthCenter == null) {
			synchronized (AdAuthCenter.class) {
				if (mAdAuthCenter == null) {
					mAdAuthCenter = new AdAuthCenter();
				}
			}
		}
		return mAdAuthCenter;
	}

	/**
	 * Set only by setAuthTask: the name picks which task class getVideoAuthTask builds, the URL is
	 * the template holding "[VIDEO_ID]", and the extra data goes to each task's setExtData.
	 */
	private String mAuthTaskUrl;
	private String mAuthTaskName;
	private Object mExtData;

	/**
	 * Must be called before any fetch, otherwise getVideoAuthTask finds an empty name and throws
	 * IllegalArgumentException back to the caller of the fetch.
	 */
	public void setAuthTask(String adAuthTaskName, String adAuthTaskUrl, Object extData) {
		STCAdLog.d(TAG, "setAuthTask() called with: adAuthTaskName = [" + adAuthTaskName + "], adAuthTaskUrl = [" + adAuthTaskUrl + "], extData = [" + extData + "]");
		mExtData = extData;
		mAuthTaskUrl = adAuthTaskUrl;
		mAuthTaskName = adAuthTaskName;
	}

	/**
	 * Ids with a submitted task and no result yet; an id is added before submit and removed in the
	 * task callback, so repeated requests for a pending id do not start a second task.
	 */
	private List<String> mTaskPool = new ArrayList<>();
	/**
	 * Caches play URLs from preload fetches by video id; a WeakHashMap may drop an entry once
	 * nothing else strongly references its key string.
	 */
	private WeakHashMap<String, String> mAuthResultPool = new WeakHashMap<>();


	private ExecutorService mPool = Executors.newCachedThreadPool();

	/**
	 * 单独获取视频链接地址
	 *
	 * @param callback
	 */
	public void getVideoPlayUrl(Callback callback) {
		if (callback == null) {
			return;
		}
		reset();
		Log.d(TAG, "getVideoPlayUrl() called with: callback.videoId = [" + callback.videoId + "]");
		submitFetchPlayUrlTask(callback, callback.videoId);
	}

	/**
	 * 单独获取视频链接地址
	 *
	 * @param mediaCallback
	 */
	public void getMediaFilePlayUrl(MediaFileCallback mediaCallback) {
		if (mediaCallback == null) {
			return;
		}
		reset();
		String videoId = mediaCallback.videoId;
		Log.d(TAG, "getMediaFilePlayUrl() called with: mediaFile = [" + mediaCallback.mediaFile + "]");
		if (mediaCallback.mediaFile.isPlay) {
			mediaCallback.call(new Pair<>(videoId, mediaCallback.mediaFile.mediaUrl), null);
			Log.d(TAG, "getMediaFilePlayUrl() called with: callback = [" + mediaCallback.mediaFile.mediaUrl + "]");
		} else {
			submitFetchPlayUrlTask(mediaCallback, videoId);
		}
	}

	/**
	 * 获取当前视频链接地址，可以同时获取预加载的视频鉴权结果
	 *
	 * @param fetchPreVideoUrls preLoadVideoIds
	 */
	public void getVideoPlayUrl(List<String> fetchPreVideoUrls, boolean needReset, Callback callback) {
		if (callback == null) {
			return;
		}
		if (needReset) {
			reset();
		}
		submitFetchPlayUrlTask(callback, callback.videoId);
		if (fetchPreVideoUrls == null || fetchPreVideoUrls.isEmpty()) {
			return;
		}
		submitFetchPlayUrlTask(callback, fetchPreVideoUrls.toArray(new String[0]));
	}

	/**
	 * 获取当前视频链接，可以同时获取预加载的视频鉴权结果
	 *
	 * @param fetchPreMediaFiles
	 */
	public void getMediaFilePlayUrl(List<STCAdInfoBean.MediaFile> fetchPreMediaFiles, boolean needReset, MediaFileCallback callback) {
		if (callback == null) {
			return;
		}
		if (needReset) {
			reset();
		}
		List<String> preIds = new ArrayList<>();
		String videoId = callback.videoId;
		Log.d(TAG, "getMediaFilePlayUrl() called with: callback.mediaFile = [" + callback.mediaFile + "]");
		if (callback.mediaFile.isPlay) {
			callback.call(new Pair<>(videoId, callback.mediaFile.mediaUrl), null);
		} else {
			submitFetchPlayUrlTask(callback, videoId);
		}
		if (fetchPreMediaFiles != null && !fetchPreMediaFiles.isEmpty()) {
			for (STCAdInfoBean.MediaFile mediaFile : fetchPreMediaFiles) {
				if (!mediaFile.isPlay) {
					preIds.add(mediaFile.mediaUrl);
				}
			}
		}

		if (!preIds.isEmpty()) {
			submitFetchPlayUrlTask(callback, preIds.toArray(new String[0]));
		}
	}

	/**
	 * The callbacks of both task kinds do the same work on the task's response thread: free the id
	 * in mTaskPool, then post to the callback or cache the URL. A failed preload caches a null
	 * URL, which submitFetchPlayUrlTask treats as a miss, so that id is fetched again.
	 */
	private Runnable getVideoAuthTask(String videoId, final Callback callback) {

		IVideoAuthTask videoAuthTask = null;
		Log.d(TAG, "getVideoAuthTask() called with: videoId = [" + videoId + "]" +
				"mAuthTaskUrl = [" + mAuthTaskUrl + "], mAuthTaskName = [" + mAuthTaskName + "]");

		if (TextUtils.isEmpty(mAuthTaskName)) {
			throw new IllegalArgumentException("authTask not register!");
		}

		if (mAuthTaskName.equals(CQYXVideoAuthTask.TASK_NAME)) {
			videoAuthTask = new CQYXVideoAuthTask(mAuthTaskUrl, videoId, new CQYXVideoAuthTask.Callback() {
				@Override
				public void call(final Pair<String, String> pair, final FailReason failReason) {
					mTaskPool.remove(pair.first);
					if (TextUtils.equals(callback.videoId, pair.first)) {
						Log.d(TAG, "submitFetchPlayUrlTask() called with: pair = [" + pair.toString() + "]");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.call(pair, failReason);
							}
						});
					} else {
						mAuthResultPool.put(pair.first, pair.second);
					}
				}
			});
		} else if (mAuthTaskName.equals(N51A8VideoAuthTask.TASK_NAME)) {
			videoAuthTask = new N51A8VideoAuthTask(mAuthTaskUrl, videoId, new N51A8VideoAuthTask.Callback() {
				@Override
				public void call(final Pair<String, String> pair, final FailReason failReason) {
					mTaskPool.remove(pair.first);
					if (TextUtils.equals(callback.videoId, pair.first)) {
						Log.d(TAG, "submitFetchPlayUrlTask() called with: pair = [" + pair.toString() + "]");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.call(pair, failReason);
							}
						});
					} else {
						mAuthResultPool.put(pair.first, pair.second);
					}
				}
			});
		}

		// A name that matches neither task kind leaves no task, so this throws.
		if (videoAuthTask == null) {
			throw new IllegalArgumentException("videoAuthTask is null!");
		}
		videoAuthTask.setExtData(mExtData);
		return videoAuthTask;
	}

	/**
	 * Runs on the caller's thread. A cache hit for the callback's own id calls it directly,
	 * without posting, and a hit for any other id does nothing. A miss submits a task unless the
	 * id is already pending.
	 */
	public void submitFetchPlayUrlTask(Callback callback, String... videoIds) {
		if (callback == null) {
			return;
		}
		if (videoIds == null || videoIds.length <= 0) {
			return;
		}
		for (int i = 0; i < videoIds.length; i++) {
			String videoId = videoIds[i];
			String cachePlayUrl = mAuthResultPool.get(videoId);
			Log.d(TAG, "submitFetchPlayUrlTask() called with: videoIds = [" + Arrays.asList(videoIds) + "], cachePlayUrl = [" + cachePlayUrl + "]");
			if (!TextUtils.isEmpty(cachePlayUrl)) {
				if (TextUtils.equals(callback.videoId, videoId)) {
					Log.d(TAG, "submitFetchPlayUrlTask() called with: cachePlayUrl = [" + cachePlayUrl + "]");
					callback.call(new Pair<>(videoId, cachePlayUrl), null);
				}
			} else {
				if (!mTaskPool.contains(videoId)) {
					mTaskPool.add(videoId);
					mPool.submit(getVideoAuthTask(videoId, callback));
				}
			}
		}
	}

	/**
	 * Tasks already running are not stopped; when they finish, their callbacks still remove ids
	 * and may refill the cache.
	 */
	private void reset() {
		mTaskPool.clear();
		mAuthResultPool.clear();
	}

	/**
	 * shutdownNow interrupts running workers and drops queued tasks, and the new pool lets later
	 * submissions work.
	 */
	public void cancelAllTask() {
		if (mPool != null) {
			mPool.shutdownNow();
			mPool = Executors.newCachedThreadPool();
		}
	}

	/**
	 * videoId decides delivery: only a result whose id equals it reaches call, and every other
	 * result is cached.
	 */
	public static abstract class Callback implements Action2<Pair<String, String>, FailReason> {
		String videoId;

		public Callback(String videoId) {
			this.videoId = videoId;
		}
	}

	public static abstract class MediaFileCallback extends Callback {

		STCAdInfoBean.MediaFile mediaFile;

		public MediaFileCallback(STCAdInfoBean.MediaFile mediaFile) {
			super(mediaFile.mediaUrl);
			this.mediaFile = mediaFile;
		}
	}
}
