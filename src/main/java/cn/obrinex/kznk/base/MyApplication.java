/*
 * The process singleton and a holder of static state that screens read and write directly.
 * onCreate sets the instance first, then starts image loading, preferences, device and version
 * strings, the download folder, a local play server, theming, the analytics, statistics and ad
 * SDKs, and a connectivity receiver. It then tracks activity lifecycles to mark when the app goes
 * to the background. Page objects for the main screen's tabs are stored in STCPageData and driven
 * through doPageEvent.
 */
package cn.obrinex.kznk.base;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.N1Entity;
import cn.obrinex.kznk.utils.ConnectionChangeUtil;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.stats.PageNameMapper;

import com.dalnorix.data.acquisition.ISTCPage;
import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.impl.AppInitData;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.library.starcor.ad.External.STCAd;
import com.library.starcor.ad.External.bean.InitData;
import com.veldadex.dlna.controller.Factory;
import com.veldadex.dlna.controller.UpnpServiceController;
import com.veldadex.statistics.StatisticsSdk;

import lhl.skinchangerlib.manager.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app object: set-up that nothing else does, and the state the screens share. */
public class MyApplication extends Application {

    /**
     * Set at the start of onCreate; null before that.
     */
    private static MyApplication instance;

    // Device and app
    public static String MAC_ADDRESS = "";
    public static String APK_VERSION = "";
    // Base folder of m3u8/ts downloads
    public static String downloadPathBae = "";

    // Carrier: 0 unknown, 1 mobile, 2 unicom, 3 telecom; isUnicomUser 0 no, 1/2 yes
    public static int nud = 0;
    public static int isUnicomUser = 0;
    public static boolean isFirstUnicomPlay, isShowedTip, isVipExpireShow, isGoLogin;

    // True while no activity of the app is started; appInBgTime is when it went to the background
    public static boolean isBackground = false;
    public static long appInBgTime = 0;

    public static String MEDIA_ASSETS_LIVE_ID = "";
    /**
     * Starts as an empty array, not null.
     */
    public static String[] Hot_Adv_PosId = new String[0];
    public static String wxId = "", weChatCode = "", orderId = "", RegionCode = "";
    public static int positionTime;
    public static Map<String, Object> payValue = new HashMap<>();
    public static Map<String, Object> ext_info = new HashMap<>();
    /**
     * Keyed by the mapped page name that doPageEvent looks up.
     */
    public static Map<String, ISTCPage> STCPageData = new HashMap<>();
    public static List<Map<String, String>> adv_list = new ArrayList<>();
    /**
     * Filled through addActivitys; the lifecycle callback removes each entry when its activity is
     * destroyed.
     */
    private static final List<Activity> activitys = new ArrayList<>();
    // Ad SDK set-up; UserConfigLoader points its host at n1's ad URL
    public static InitData mInitData;
    // DLNA casting of the players
    public static UpnpServiceController upnpServiceController = new UpnpServiceController();
    public static Factory factory = new Factory();

    // n3 answer: base URL of get_media_assets_item_by_labels
    public String n3_a_d = "";
    /**
     * Null until setN1Entity is called.
     */
    private N1Entity n1Entity;
    // Server time minus device time in ms
    private long timeDiffer;
    /**
     * Counts started activities that are not yet stopped. Switching screens starts the new
     * activity before the old one stops, so the count goes 1, 2, 1 and never reaches 0; it reaches
     * 0 only when every activity has stopped.
     */
    private int startedActivities = 0;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Taken before super.onCreate, so the reported start-up time covers all the set-up below.
        long startUpBegin = System.currentTimeMillis();
        super.onCreate();
        // Assigned first so that getInstance already works in anything the later set-up calls.
        instance = this;
        Fresco.initialize(this);
        PrefsStore.setContext(this);
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Either the WifiManager or its connection info may be null; MAC_ADDRESS is then "".
        String mac = wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getMacAddress();
        MAC_ADDRESS = mac == null ? "" : mac;
        try {
            APK_VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            APK_VERSION = "";
        }
        File files = getExternalFilesDir("");
        // getExternalFilesDir returns null when external storage is unavailable, so downloads then
        // go to internal app storage.
        downloadPathBae = (files != null ? files : getFilesDir()).getPath();
        cn.obrinex.kznk.utils.LocalPlayServer.startServer();
        SkinManager.getInstance().init(this);
        STCBigData.init(this, new AppInitData(AppConfig.appVersion, ""));
        StatisticsSdk.init(this, false, true, APK_VERSION, null, Build.VERSION.RELEASE, "", false, "");
        // The ad SDK configuration is kept in a static field, so code elsewhere can still reach it
        // after STCAd.init.
        mInitData = new InitData().setAdMediaId(AppConfig.adMediaId).setAdMediaToken(AppConfig.adMediaToken)
                .setApkVersion(AppConfig.appVersion).setApkPackage(getPackageName())
                .setHostUrl(AppConfig.starcAdvApiUrl);
        STCAd.init(this, mInitData);
        // The start-up report starts the analytics session and its heartbeat.
        STCBigData.sendStartUpData(System.currentTimeMillis() - startUpBegin);
        // Registered on the application and never unregistered, so the receiver lives as long as
        // the process.
        registerReceiver(new ConnectionChangeUtil(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                isBackground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                // Only the last stop marks the app as in the background and records the time.
                if (startedActivities == 0) {
                    isBackground = true;
                    appInBgTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Keeps activitys free of activities that have been destroyed.
                activitys.remove(activity);
            }
        });
    }

    public N1Entity getN1Entity() {
        return n1Entity;
    }

    public void setN1Entity(N1Entity n1Entity) {
        this.n1Entity = n1Entity;
    }

    /** Server time minus device time in ms, from the Date header of an answer. */
    public void setTimeDiffer(long timeDiffer) {
        this.timeDiffer = timeDiffer;
    }

    public long getTimeDiffer() {
        return timeDiffer;
    }

    public static void addActivitys(Activity activity) {
        activitys.add(activity);
    }

    /** Page statistics of a tab created by Main: "1" ready, "2" loaded, "3" left. */
    public void doPageEvent(String pageName, String event) {
        // The tab name is put through PageNameMapper before the lookup; an unknown name or a
        // missing page does nothing.
        ISTCPage page = STCPageData.get(PageNameMapper.getInstance().toPageName(pageName));
        if (page == null) {
            return;
        }
        // Event strings other than "1", "2" and "3" are ignored.
        switch (event) {
            case "1":
                page.pageReady();
                break;
            case "2":
                page.pageLoaded();
                break;
            case "3":
                page.pageLeave();
                break;
        }
    }
}
