/*
 * Static entry point of the ad SDK. init validates its arguments, then sets up the shared context,
 * dispatcher, cache, HTTP filters, reporting and the worker's resource handler. Each ad method
 * follows the same steps. It adds a full-size player to the caller's root view and gives that
 * player and a new presenter one shared DataManager. It then pushes the presenter onto a LIFO
 * queue and starts a request whose load type follows the external-storage cache flag. The control
 * methods act on the newest queued presenter, release pops it, and fetchAdData loads data with no
 * view and then posts a delayed message.
 */
package com.library.starcor.ad.External;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.library.starcor.ad.CacheManager;
import com.library.starcor.ad.DataManager;
import com.library.starcor.ad.External.bean.InitData;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.External.bean.STCAdType;
import com.library.starcor.ad.External.bean.UserInfo;
import com.library.starcor.ad.External.bean.VideoInfo;
import com.library.starcor.ad.listener.AdListener;
import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.player.auth.AdAuthCenter;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.provider.ImageLoader.ResolvePathHelper;
import com.library.starcor.ad.provider.loader.AdRequest;
import com.library.starcor.ad.report.DataCollector;
import com.library.starcor.ad.report.tracking.ExtTrackingEventData;
import com.library.starcor.ad.utils.Action;
import com.library.starcor.ad.utils.Action2;
import com.library.starcor.ad.utils.ContextUtil;
import com.library.starcor.ad.utils.Tools;
import com.library.starcor.ad.view.DefaultInfoViewFactory;
import com.library.starcor.ad.view.InfoViewFactory;
import com.library.starcor.ad.view.MidRollAdPresenter;
import com.library.starcor.ad.view.PauseAdListPlayer;
import com.library.starcor.ad.view.PauseAdPresenter;
import com.library.starcor.ad.view.Presenter;
import com.library.starcor.ad.view.SPPAdPresenter;
import com.library.starcor.ad.view.SimpleAdListPlayer;
import com.library.starcor.ad.view.SimpleAdPlayer;
import com.library.starcor.xul.XulWorker;
import com.library.starcor.xul.http.XulHttpClientFilter;
import com.library.starcor.xul.http.XulHttpStack;
import com.library.starcor.xul.message.XulMessageCenter;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

public class STCAd {

    /**
     * Used as a LIFO queue: add inserts at the head, and peek and poll read the head. The
     * control methods and release therefore act on the newest presenter still queued.
     */
    private static Queue<Presenter> stack = Collections.asLifoQueue(new ArrayDeque<Presenter>());

    /**
     * Validation runs first, so bad arguments throw before any shared state is set. verifySdk may
     * also clear SPLASH_AD_CACHE_EXT_STORAGE, which every later ad call reads to choose between
     * cache and network.
     */
    public static void init(Application context, InitData initData) {
        STCAdLog.d("STCAd.init version 1.0 code 1");
        verifySdk(context, initData);
        ContextUtil.setContext(context);
        Dispatcher.getInstance().init(initData);
        CacheManager.initCache(context);

        XulHttpStack.initFilters(getXulHttpStackFilters());
        DataCollector.initReport();
        intXulWorker();

    }

    /**
     * Installs a worker handler that serves only app data and path resolution, both through one
     * ResolvePathHelper created here and captured by the anonymous class.
     */
    private static void intXulWorker() {
        final ResolvePathHelper res = new ResolvePathHelper();
        XulWorker.setHandler(new XulWorker.IXulWorkerHandler() {
            @Override
            public InputStream getAssets(String path) {
                // Assets, sdcard data and cached data all return null, and storeCachedData returns
                // false, so this handler neither reads from nor writes to a cache.
                return null;
            }

            @Override
            public InputStream getAppData(String path) {
                return res.getAppInputStream(path);
            }

            @Override
            public InputStream getSdcardData(String path) {
                return null;
            }

            @Override
            public String resolvePath(XulWorker.DownloadItem downloader, String path) {
                return res.resolvePath(downloader, path);
            }

            @Override
            public InputStream loadCachedData(String cacheKey) {
                return null;
            }

            @Override
            public boolean storeCachedData(String cacheKey, InputStream inputStream) {
                return false;
            }

            @Override
            public String calCacheKey(String path) {
                // The cache key is the path unchanged, so two requests for the same path share one
                // key.
                return path;
            }

            @Override
            public boolean preloadImage(XulWorker.DrawableItem drawable, Rect outPadding) {
                // 预加载
                return false;
            }

            @Override
            public Bitmap preprocessImage(XulWorker.DrawableItem drawable, Bitmap bitmap) {
                // 对图片进行处理，比如圆角
                return null;
            }
        });
    }

    /**
     * A null context, null init data, or an empty or null media id or token throws
     * IllegalArgumentException. TextUtils.isEmpty treats "" the same as null. Missing permissions
     * never throw.
     */
    private static void verifySdk(Application context, InitData initData) {
        if (context == null) {
            throw new IllegalArgumentException("context error !");
        }
        if (initData == null) {
            throw new IllegalArgumentException("initData is null !");
        }
        if (TextUtils.isEmpty(initData.getAdMediaId())) {
            throw new IllegalArgumentException("AdMediaId is null !");
        }
        if (TextUtils.isEmpty(initData.getAdMediaToken())) {
            throw new IllegalArgumentException("AdMediaToken is null !");
        }
        // Without write permission, the splash cache flag is turned off, so every later ad request
        // built by this class uses FORCE_FROM_NET instead of FROM_CACHE.
        if (!Tools.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")){
            STCAdLog.e("check \"WRITE_EXTERNAL_STORAGE\" permission error ! splash ad not cache ext storage.");
            STCAdConfig.SPLASH_AD_CACHE_EXT_STORAGE = false;
        }
        // A missing INTERNET permission is only logged and changes no setting.
        if (!Tools.checkPermission(context, "android.permission.INTERNET")){
            STCAdLog.e("check \"INTERNET\" permission error !");
        }
    }

    public static InitData getInitData() {
        return Dispatcher.getInstance().getInitData();
    }

    /**
     * Removes only the newest presenter. Each ad call pushes one presenter, so showing three ads
     * takes three release calls to clear the queue.
     */
    public static void release() {
        releaseViewHelper();
        STCAdLog.d("STCAd.release()");
    }

    /**
     * Only releases the data collector. Queued presenters and their views are left as they are.
     */
    public static void destroy() {
        DataCollector.release();
    }

    /**
     * Builds an array holding the single XulHttpClientFilter class, which init passes to
     * XulHttpStack.initFilters.
     */
    private static Class[] getXulHttpStackFilters() {
        ArrayList<Class> filters = new ArrayList<>();

        filters.add(XulHttpClientFilter.class);

        Class[] filtersTypes = filters
                .toArray(new Class[filters.size()]);

        return filtersTypes;
    }

    public static void setAdAuthTask(String src, String srcId, Object task) {
        // Forwards the task unchanged to the AdAuthCenter singleton, keyed by src and srcId.
        AdAuthCenter.get().setAuthTask(src, srcId, task);
    }

    /**
     * use the default info view factory
     *
     * @param rootView
     * @param userInfo
     * @param iAdListener
     */
    public static void splashAd(ViewGroup rootView, UserInfo userInfo, final AdListener iAdListener) {
        // Same as the overload below, using DefaultInfoViewFactory for the info layout.
        splashAd(rootView, new DefaultInfoViewFactory(), userInfo, iAdListener);
    }

    /**
     * 自定义开机广告的信息布局
     *
     * @param rootView
     * @param infoViewFactory
     * @param userInfo
     * @param iAdListener
     */
    public static void splashAd(ViewGroup rootView, InfoViewFactory infoViewFactory, UserInfo userInfo, final AdListener iAdListener) {
        // The flag is global and fetchAdData sets it to false, so whichever of these calls ran
        // last decides its value.
        STCAdConfig.IS_FILTER_RETURN_DATA = true;
        Context context = rootView.getContext();
        SimpleAdListPlayer simpleAdPlayer = new SimpleAdListPlayer(context);
        DataManager dataManager = new DataManager();
        // The player fills the root view and is attached before setup, on top of the views already
        // in the root.
        rootView.addView(simpleAdPlayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The same DataManager goes to both the player and the presenter built next, so both work
        // from one data source.
        simpleAdPlayer.setup(infoViewFactory, dataManager);
        SPPAdPresenter splashAdViewHelper = new SPPAdPresenter(simpleAdPlayer, dataManager);
        splashAdViewHelper.setAdListener(iAdListener);
        // Pushed before the load starts, so pause, close, release and the key setters reach this
        // presenter even while its request is still in flight.
        stack.add(splashAdViewHelper);
        // FROM_CACHE while external-storage caching is allowed, otherwise FORCE_FROM_NET. For
        // example, after verifySdk finds no write permission, the flag is false and the request
        // goes to the network.
        AdRequest.RequestType requestType = STCAdConfig.SPLASH_AD_CACHE_EXT_STORAGE
                ? AdRequest.RequestType.FROM_CACHE
                : AdRequest.RequestType.FORCE_FROM_NET;
        // userInfo信息在请求配置里
        splashAdViewHelper.loadAdAndPlay(new AdRequest.Builder()
                .setParam("load_type", requestType)
                .setParam("group_id", new String[]{"splash"})
                .setParam("media_info", new VideoInfo(false, false, 0))
                .setParam("user_info", userInfo)
                .build(), STCAdType.SPLASH_AD.getValue());
    }

    // pre-roll
    public static void preRollAd(ViewGroup rootView, VideoInfo mediaInfo, UserInfo userInfo, final AdListener iAdListener) {
        // Pre-roll with DefaultInfoViewFactory.
        preRollAd(rootView, new DefaultInfoViewFactory(), mediaInfo, userInfo, iAdListener);
    }

    // pre-roll
    public static void preRollAd(ViewGroup rootView, InfoViewFactory infoViewFactory, VideoInfo mediaInfo, UserInfo userInfo, final AdListener iAdListener) {
        STCAdConfig.IS_FILTER_RETURN_DATA = true;
        Context context = rootView.getContext();
        SimpleAdListPlayer simpleAdPlayer = new SimpleAdListPlayer(context);
        DataManager dataManager = new DataManager();
        rootView.addView(simpleAdPlayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        simpleAdPlayer.setup(infoViewFactory, dataManager);
        SPPAdPresenter splashAdViewHelper = new SPPAdPresenter(simpleAdPlayer, dataManager);
        splashAdViewHelper.setAdListener(iAdListener);
        stack.add(splashAdViewHelper);
        AdRequest.RequestType requestType = STCAdConfig.SPLASH_AD_CACHE_EXT_STORAGE
                ? AdRequest.RequestType.FROM_CACHE
                : AdRequest.RequestType.FORCE_FROM_NET;
        // Requests the "pre-roll" group and plays the result through the same SPPAdPresenter type
        // that the splash uses.
        splashAdViewHelper.loadAdAndPlay(new AdRequest.Builder()
                .setParam("load_type", requestType)
                .setParam("group_id", new String[]{"pre-roll"})
                .setParam("media_info", new VideoInfo(false, false, 0))
                .setParam("media_info", mediaInfo)
                .setParam("user_info", userInfo)
                .build(), STCAdType.PRE_ROLL_AD.getValue());
    }

    // mid-roll
    public static void midRollAd(ViewGroup rootView, VideoInfo mediaInfo, UserInfo userInfo, final MidRollAdPresenter.ProgressGetCB progressGetCB, final AdListener iAdListener) {
        // Mid-roll with DefaultInfoViewFactory.
        midRollAd(rootView, new DefaultInfoViewFactory(), mediaInfo, userInfo, progressGetCB, iAdListener);
    }

    // mid-roll
    public static void midRollAd(ViewGroup rootView, InfoViewFactory infoViewFactory, VideoInfo mediaInfo, UserInfo userInfo, final MidRollAdPresenter.ProgressGetCB progressGetCB, final AdListener iAdListener) {
        STCAdConfig.IS_FILTER_RETURN_DATA = true;
        Context context = rootView.getContext();
        SimpleAdListPlayer simpleAdPlayer = new SimpleAdListPlayer(context);
        DataManager dataManager = new DataManager();
        rootView.addView(simpleAdPlayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        simpleAdPlayer.setup(infoViewFactory, dataManager);
        // This presenter also receives progressGetCB, through which it can read the host video's
        // progress.
        MidRollAdPresenter midRollAdViewHelper = new MidRollAdPresenter(simpleAdPlayer, dataManager, progressGetCB);
        midRollAdViewHelper.setAdListener(iAdListener);
        stack.add(midRollAdViewHelper);
        // Mid-roll reads the same splash cache flag as the other ad types to pick its load type.
        AdRequest.RequestType requestType = STCAdConfig.SPLASH_AD_CACHE_EXT_STORAGE
                ? AdRequest.RequestType.FROM_CACHE
                : AdRequest.RequestType.FORCE_FROM_NET;

        // Loads and starts monitoring instead of playing at once, unlike the splash, pre-roll,
        // post-roll and pause paths.
        midRollAdViewHelper.loadAdAndStartMonitor(new AdRequest.Builder()
                .setParam("load_type", requestType)
                .setParam("group_id", new String[]{"mid-roll"})
                .setParam("media_info", mediaInfo)
                .setParam("user_info", userInfo)
                .build(), STCAdType.MID_ROLL_AD.getValue());
    }

    // post-roll
    public static void postRollAd(ViewGroup rootView, VideoInfo mediaInfo, UserInfo userInfo, final AdListener iAdListener) {
        // Post-roll with DefaultInfoViewFactory.
        postRollAd(rootView, new DefaultInfoViewFactory(), mediaInfo, userInfo, iAdListener);
    }

    // post-roll
    public static void postRollAd(ViewGroup rootView, InfoViewFactory infoViewFactory, VideoInfo mediaInfo, UserInfo userInfo, final AdListener iAdListener) {
        STCAdConfig.IS_FILTER_RETURN_DATA = true;
        Context context = rootView.getContext();
        SimpleAdListPlayer simpleAdPlayer = new SimpleAdListPlayer(context);
        DataManager dataManager = new DataManager();
        rootView.addView(simpleAdPlayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        simpleAdPlayer.setup(infoViewFactory, dataManager);
        SPPAdPresenter splashAdViewHelper = new SPPAdPresenter(simpleAdPlayer, dataManager);
        splashAdViewHelper.setAdListener(iAdListener);
        stack.add(splashAdViewHelper);
        AdRequest.RequestType requestType = STCAdConfig.SPLASH_AD_CACHE_EXT_STORAGE
                ? AdRequest.RequestType.FROM_CACHE
                : AdRequest.RequestType.FORCE_FROM_NET;
        // Identical to pre-roll apart from the "post-roll" group id, the single media_info value
        // and the POST_ROLL_AD type.
        splashAdViewHelper.loadAdAndPlay(new AdRequest.Builder()
                .setParam("load_type", requestType)
                .setParam("group_id", new String[]{"post-roll"})
                .setParam("media_info", mediaInfo)
                .setParam("user_info", userInfo)
                .build(), STCAdType.POST_ROLL_AD.getValue());
    }

    // video-pause
    public static void videoPauseAd(ViewGroup rootView, VideoInfo mediaInfo, UserInfo userInfo, final AdListener iAdListener) {
        STCAdConfig.IS_FILTER_RETURN_DATA = true;
        Context context = rootView.getContext();
        // The pause ad uses its own list player, whose setup takes only the DataManager and no
        // info view factory.
        PauseAdListPlayer pauseAdPlayer = new PauseAdListPlayer(context);
        DataManager dataManager = new DataManager();
        rootView.addView(pauseAdPlayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pauseAdPlayer.setup(dataManager);
        PauseAdPresenter pauseAdHelper = new PauseAdPresenter(pauseAdPlayer, dataManager);
        pauseAdHelper.setAdListener(iAdListener);
        stack.add(pauseAdHelper);
        AdRequest.RequestType requestType = STCAdConfig.SPLASH_AD_CACHE_EXT_STORAGE
                ? AdRequest.RequestType.FROM_CACHE
                : AdRequest.RequestType.FORCE_FROM_NET;
        // Requests the "pause" group under the VIDEO_PAUSE_AD type.
        pauseAdHelper.loadAdAndPlay(new AdRequest.Builder()
                .setParam("load_type", requestType)
                .setParam("group_id", new String[]{"pause"})
                .setParam("media_info", mediaInfo)
                .setParam("user_info", userInfo)
                .build(), STCAdType.VIDEO_PAUSE_AD.getValue());
    }

    /**
     * @param groupId 广告组id：开机、暂停、前贴、中插、后贴
     * @param respCallback
     */
    public static void fetchAdData(final String[] groupId, VideoInfo mediaInfo, UserInfo userInfo, final Action2<List<STCAdInfoBean>, FailReason> respCallback) {
        STCAdLog.d("STCAd: fetchAdData: ");
        // A null or empty groupId array throws before any request is built.
        if (groupId == null || groupId.length == 0) {
            throw new IllegalArgumentException("STCAdGroupId is null !");
        }
        // Clears the global filter flag. A later ad call sets it back to true.
        STCAdConfig.IS_FILTER_RETURN_DATA = false;
        // The load type is DEFAULT unless the groups include splash or re-splash. In that case it
        // follows the cache flag, for example FROM_CACHE for {"splash", "pause"} when caching is
        // allowed.
        AdRequest.RequestType requestType = AdRequest.RequestType.DEFAULT;
        List<String> groupIdList = Arrays.asList(groupId);
        if (groupIdList.contains(STCAdType.SPLASH_AD.getValue()) || groupIdList.contains(STCAdType.RE_SPLASH_AD.getValue())) {
            requestType = STCAdConfig.SPLASH_AD_CACHE_EXT_STORAGE
                    ? AdRequest.RequestType.FROM_CACHE
                    : AdRequest.RequestType.FORCE_FROM_NET;
        }
        final AdRequest request = new AdRequest.Builder()
                .setParam("load_type", requestType)
                .setParam("group_id", groupId)
                .setParam("media_info", mediaInfo)
                .setParam("user_info", userInfo)
                .build();
        // Wraps respCallback so that the caller sees the result first, and a delayed message is
        // then posted whether or not a callback was given.
        final Action2<List<STCAdInfoBean>, FailReason> callback = new Action2<List<STCAdInfoBean>, FailReason>() {
            @Override
            public void call(List<STCAdInfoBean> stcAdInfoBeen, FailReason reason) {
                if (respCallback != null) {
                    respCallback.call(stcAdInfoBeen, reason);
                }
                // The delay starts at 10000 and adds the first media file's duration of every
                // creative in every returned ad. For example, two creatives of 15 and 30 give
                // 10045. An empty or null result leaves 10000.
                int delay = 10000;
                if (stcAdInfoBeen != null && !stcAdInfoBeen.isEmpty()) {
                    for (STCAdInfoBean stcAd: stcAdInfoBeen) {
                        List<STCAdInfoBean.Creative> adCreatives = stcAd.creatives;
                        if (adCreatives != null && !adCreatives.isEmpty()) {
                            for (STCAdInfoBean.Creative adCreative : adCreatives) {
                                delay = (int) (adCreative.mediaFiles.get(0).duration + delay);
                            }
                        }
                    }
                }
                // Posts the requested group ids as message data, tagged 4097, after the computed
                // delay.
                XulMessageCenter.buildMessage()
                        .setDelay(delay).setData(groupId)
                        .setTag(4097).post();
            }
        };
        STCAdLog.d("STCAd: fetchData: loadAd");
        // A fresh DataManager with no presenter or view. Nothing is queued, so the control methods
        // never affect this fetch.
        DataManager dataManager = new DataManager();
        dataManager.loadAd(request, callback, groupId);
    }

    /**
     * 第三方上报
     * @param list
     * @param action
     */
    public static void report(List<String> list, Action<HashMap<String, FailReason>> action){
        // Passes the list and callback through unchanged to ExtTrackingEventData.report.
        ExtTrackingEventData.report(list, action);
    }

    /**
     * 设置开机广告遥控器绑定
     *
     * @param onKeyListener
     */
    public static void setOnKeyListener(View.OnKeyListener onKeyListener) {
        // Binds the listener to the newest presenter's player only. With an empty queue, the call
        // does nothing.
        Presenter presenter = stack.peek();
        if (presenter != null) {
            presenter.getSimpleAdPlayer().setOnKeyListener(onKeyListener);
        }
    }

    /**
     * 广告类型-提供给默认样式的点击遥控器获取数据使用
     *
     * @param adType
     */
    public static void setClickKey(final int adType) {
        // Like setOnKeyListener, this sets the key only on the newest presenter's player and does
        // nothing when the queue is empty.
        Presenter presenter = stack.peek();
        if (presenter != null) {
            presenter.getSimpleAdPlayer().setClickKey(adType);
        }
    }

    private static void releaseViewHelper() {
        // poll removes the head, which is the most recently added presenter.
        Presenter presenter = stack.poll();
        if (presenter == null) {
            return;
        }
        // The presenter is closed before its player is detached. The player is removed only if its
        // parent is a ViewGroup.
        presenter.close();
        SimpleAdPlayer simpleAdPlayer = presenter.getSimpleAdPlayer();
        ViewParent viewParent = simpleAdPlayer.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(simpleAdPlayer);
        }
    }

    public static void close() {
        // peek leaves the presenter queued and its view attached, so release is still needed to
        // remove both.
        Presenter presenter = stack.peek();
        if (presenter != null) {
            presenter.close();
        }
    }

    public static void pause() {
        Presenter presenter = stack.peek();
        if (presenter != null) {
            presenter.pause();
        }
    }

    public static void resume() {
        Presenter presenter = stack.peek();
        if (presenter != null) {
            // resume maps to the presenter's play, not to onResume.
            presenter.play();
        }
    }

    public static void onResume() {
        // onResume and onPause forward host lifecycle events. They are separate from the pause and
        // resume controls above.
        Presenter presenter = stack.peek();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    public static void onPause() {
        Presenter presenter = stack.peek();
        if (presenter != null) {
            presenter.onPause();
        }
    }

}
