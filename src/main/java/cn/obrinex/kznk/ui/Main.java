/*
 * Runs the app's main screen. A frame animation covers the window while init metadata is fetched,
 * then a bottom RadioGroup tab bar is built from the stored "androidtabbar" entry, and each button
 * switches the content area to its fragment. loadInitData stores each returned instance's data
 * through PrefsStore and calls buildTabBar, which reads that store on a worker thread, adds a
 * button per entry after the first through addTabButton, and ends in initTabs, which checks the
 * restored or last tab. Each button's tag map holds its "fragment" and its "param" map, and
 * findTabView, TabCheckListener and the image methods all read it. Tab images are cached on disk
 * and drawn once the downloaded count reaches the expected total, unless a skin theme is in use.
 */
package cn.obrinex.kznk.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseFragment;
import cn.obrinex.kznk.base.BaseFragmentActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.customview.SongTiRadioButton;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.ActionParser;
import cn.obrinex.kznk.utils.FileDownloadThread;
import cn.obrinex.kznk.utils.FileUtils;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.LogUtils;
import cn.obrinex.kznk.utils.M3u8Downloader;
import cn.obrinex.kznk.utils.NotificationHelper;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.TimeFormatter;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.UserStateManager;
import cn.obrinex.kznk.utils.stats.PageNameMapper;
import cn.obrinex.kznk.utils.stats.StatsReporter;

import com.example.downloadlibrary.progress.Downloader;
import com.veldadex.statistics.StatisticsStore;
import com.veldadex.statistics.core.HeartbeatTimer;
import com.veldadex.statistics.core.ReportSender;
import com.dalnorix.data.acquisition.ISTCPage;
import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanExternal.PageParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import lhl.skinchangerlib.SkinLoadListener;
import lhl.skinchangerlib.manager.SkinManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the wait screen, the tab bar and the content container, plus helpers for ads,
 * permissions and cleanup on destroy.
 */
public class Main extends BaseFragmentActivity {
    /**
     * Fragment shown in R.id.content; switchFragment hides it and calls its onPause when another
     * tab is chosen, and onBackPressed casts it to FocusFragment in landscape.
     */
    private BaseFragment currentFragment;
    private FragmentManager fragmentManager;

    /**
     * Time in ms of the back press that showed the exit toast; a second press within 3000 ms of it
     * finishes the activity.
     */
    private long lastBackPressTime;
    /**
     * View id of the last checked tab that opened a fragment; the web tab checks this id again so
     * the selection falls back to a fragment tab. Zero means none yet.
     */
    private int lastCheckedRadioId = 0;

    private RadioGroup tabGroup;
    /**
     * Seconds counted by handler message 1; at 7 the wait gives up and the tab bar is built from
     * stored data.
     */
    private int waitSeconds = 0;
    /**
     * Cleared once the init request ends, the domain is missing, or it fails, so message 1 stops
     * rescheduling itself.
     */
    private boolean keepPolling = true;
    private ImageView waitImage;
    /**
     * Index into lineDrawables for the wait animation. The timer lowers it from 7 to 0, one frame
     * per 200 ms tick.
     */
    private int countdown = 7;
    /**
     * Eight animation frames indexed by countdown, so countdown must stay in 0..7; index 7
     * (line_02) is the first frame drawn.
     */
    private int[] lineDrawables = {R.drawable.line_09, R.drawable.line_08, R.drawable.line_07,
            R.drawable.line_06, R.drawable.line_05, R.drawable.line_04, R.drawable.line_03,
            R.drawable.line_02};
    /**
     * Runs task every 200 ms from initViews until countdown reaches 0, then the task cancels it.
     */
    private Timer timer = new Timer();
    /**
     * Set when the wait should end, by syncDownloadState or a failed init request; the timer then
     * hides the wait screen when its animation finishes.
     */
    private boolean waitTimedOut = false;

    /**
     * Set by a successful init response, which builds the tab bar itself; initData then skips its
     * own build.
     */
    private boolean requestDone;

    /**
     * Set in onCreate; TabCheckListener reaches getTabParams through it.
     */
    @SuppressLint("StaticFieldLeak")
    public static Main instance = null;
    /**
     * Page last passed to reportPage; TabCheckListener sends its leave event under this name
     * before a new page is reported.
     */
    public String pageName = "";
    private UserInfo userInfo;

    /**
     * Downloads tab images that are not yet in cacheDir.
     */
    private Downloader downloader;

    /**
     * Id of the tab being switched to, set by TabCheckListener before switchFragment and compared
     * with lastCheckedId there.
     */
    private String currentTabId = "";
    /**
     * Id of the tab whose fragment is shown. It is saved in onSaveInstanceState, restored in
     * onCreate, and initTabs checks it again after a rebuild.
     */
    private String lastCheckedId = "";
    /**
     * Folder where tab images are kept under names from TimeFormatter.toFileName.
     */
    private String cacheDir = "";

    /**
     * Fragments of each kind keyed by tab id, filled as addTabButton creates them.
     */
    private Map<String, HomeRecommendFragment> homeFragments;
    private Map<String, VipRecommendFragment> vipFragments;
    private Map<String, FocusFragment> focusFragments;

    /**
     * Length of the tab JSON array. Entry 0 only holds the bar background, so the bar has tabCount
     * - 1 buttons, which layoutTab divides the width by.
     */
    private int tabCount;
    /**
     * Button images found in cache or finished downloading; background entry 0 is never counted,
     * as in totalImages.
     */
    private int downloadedCount = 0;
    /**
     * Non-empty img_default and img_select URLs among entries 1 and up, counted in buildTabBar.
     * For example, three buttons with both images give 6.
     */
    private int totalImages = 0;
    private static final int REQUEST_CODE_PERMISSIONS = 3;
    /**
     * Permissions from requiredPermissions not yet granted, rebuilt on each requestPermissions
     * call.
     */
    private List<String> pendingPermissions = new ArrayList<>();

    public boolean flag;
    /**
     * URL of the ad image picked in loadAdInfo; getAdImageName only allocates a file name while it
     * is non-empty.
     */
    String adImageUrl = "";
    /**
     * Store used for the ad image records: lookup, count, delete and clear.
     */
    private AppDatabase adManager;
    private String adImageName = "";
    /**
     * Set once an ad info response has been parsed; loadEventAd makes no request while it is true.
     */
    private boolean adLoaded;
    private boolean flagI;
    private boolean flagN;

    /**
     * Values of a tab's recommandtemplate (or template_id when that is empty) that pick its kind,
     * background drawable and fragment in the switch blocks below.
     */
    public static final String tabHome = "tabbarhome";
    public static final String tabLive = "tabbarlive";
    public static final String tabClass = "tabbarclass";
    public static final String tabMySpace = "tabbarmyspace";
    public static final String tabWeb = "tabbarweb";
    public static final String tabVip = "tabbarVIP";
    public static final String tabFocus = "tabbarFocus";

    /**
     * Permissions checked on each onCreate; any not granted are requested together.
     */
    private String[] requiredPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * In landscape the back key goes to the focus player. Otherwise, with an empty back stack, it
     * takes two presses within 3000 ms to leave.
     */
    @Override
    public void onBackPressed() {
        try {
            // A NullPointerException from a missing fragment or player listener is swallowed, so
            // the normal back handling below still runs.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//横屏播放快屏
                ((FocusFragment) currentFragment).getPlayerListener().onBack();
                return;

            }
        } catch (NullPointerException e) {
        }
        // When the back stack is not empty this check is skipped and the activity finishes at
        // once.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            long current = System.currentTimeMillis();
            // Example: with lastBackPressTime at 0, a press at 10000 ms gives a gap of 10000 >
            // 3000 and only shows the toast; a press at 11500 ms gives 1500 and finishes.
            if (current - lastBackPressTime > 3000) {
                lastBackPressTime = current;
                UiUtils.showToast(this, getString(R.string.press_again_to_exit));
                return;
            }
        }
        MyApplication.appInBgTime = 0l;
        finish();
    }

    /**
     * Message 1 polls the init wait once per second; message 2 waits for user state before
     * reloading init data.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtils.error("mainH", waitSeconds + "");
                    // Seven ticks after the first message 1, about seven seconds, the wait is
                    // abandoned.
                    if (waitSeconds == 7) {
                        // The wait screen is still visible, so no other path has ended the wait.
                        // The init request (tagged with this activity in loadInitData) is
                        // cancelled, and the bar is built from what PrefsStore already holds.
                        if (findViewById(R.id.fl_wait).getVisibility() != View.GONE) {
                            OkHttpUtils.getInstance()
                                    .cancelTag(Main.this);
                            buildTabBar();
                        }

                        // Returning here schedules no further message 1, which ends the count.
                        return;
                    } else {
                        if (keepPolling) {
                            waitSeconds++;
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                    break;
                case 2:
                    // Only acts while a refresh is pending. It polls every 500 ms until
                    // abilityChecked turns true, then reloads with an empty instance id. A
                    // successful response clears both flags, which stops the loop.
                    if (UserStateManager.getInstance().needsRefresh) {
                        if (UserStateManager.getInstance().abilityChecked) {
                            Main.this.loadInitData("");

                        } else {
                            handler.sendEmptyMessageDelayed(2, 500);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Timer threads cannot touch views, so each tick moves its work to the UI thread.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Ticks at 200..1400 ms draw frames 7 down to 1 and lower countdown; the tick
                    // at 1600 ms finds 0 and stops the timer.
                    if (countdown <= 0) {
                        // If the wait has already been ended, the screen is hidden only when the
                        // animation is done.
                        if (waitTimedOut) {
                            hideWaitScreen();
                        }
                        timer.cancel();
                        if (waitTimedOut) {
                            hideWaitScreen();
                        }
                    } else {
                        waitImage.setBackgroundResource(lineDrawables[countdown]);
                        if (countdown != 0) {
                            countdown--;
                        }
                    }

                }
            });

        }
    };

    /**
     * Draws the frame for the current countdown, then hides the wait layout about 700 ms later:
     * 200 ms on the view's queue, then 500 ms on a Handler made on the UI thread.
     */
    private void hideWaitScreen() {
        waitImage.setBackgroundResource(lineDrawables[countdown]);

        findViewById(R.id.fl_wait).postDelayed(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.fl_wait).setVisibility(View.GONE);
                    }
                }, 500);
            }
        }, 200);
    }

    /**
     * Views, the fragment manager and instance are set up before super.onCreate, so whatever the
     * base class runs during its onCreate can already use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_main);
        LogUtils.info("main", "creat");
        adManager = AppDatabase.getInstance();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        if (savedInstanceState != null) {
            // Key written in onSaveInstanceState; initTabs checks this tab again once the bar is
            // rebuilt.
            lastCheckedId = savedInstanceState.getString("lastCheckedRbInstanceId");
        }
        initViews();
        fragmentManager = getSupportFragmentManager();
        instance = this;
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Translucent status bar, transparent navigation bar, dark status bar text
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            UiUtils.setStatusBarDarkMode(this, true);
            setMiuiStatusBarDarkMode(true);
            setMeizuStatusBarDarkMode(true);
        }
        // Runs on every create; only permissions not yet granted are asked for.
        requestPermissions();
        // The notification permission is requested only when the "notify" flag in PrefsStore is
        // set.
        if (PrefsStore.getThemeFlag(this, "notify")) {
            NotificationHelper.getInstance().requestNotificationPermission(this);
        }

    }

    @Override
    public void initData() {
        if (!requestDone) {
            buildTabBar();
        }
    }

    /**
     * Fetches init metadata for instanceId and stores it per instance in PrefsStore. Every outcome
     * then calls buildTabBar, so the bar is built from fresh data or, on failure, from what an
     * earlier response stored.
     */
    public void loadInitData(String instanceId) {
        String domainN36 = MyApplication.getInstance().getN1Entity().getN36_a().getUrl();
        if (domainN36 == null) {// 为加载完成或未成功
            UiUtils.showToast(this, getString(R.string.request_error));
            keepPolling = false;
            // No request is made; the bar is built from data stored earlier, if any.
            buildTabBar();
            return;
        }
        String requestUrl =
                domainN36 + AppConfig.queryWithPrefix + "&nns_func=get_init_meta_data"
                        + "&nns_instance_id=" + instanceId;


        LogUtils.error("mainH", "requestTime");
        handler.removeMessages(2);//防止重开超时时重复请求
        // The tag lets handler message 1 cancel this request through cancelTag(Main.this) when the
        // wait runs out.
        OkHttpUtils.get().url(requestUrl).tag(this)
                .build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                // Stops the poll, warns, and builds from stored data; waitTimedOut lets the timer
                // hide the wait screen when its animation ends.
                keepPolling = false;
                LogUtils.error("mainH", "onErrorTime");
                UiUtils.showToast(Main.this, getString(R.string.net_error));
                buildTabBar();
                waitTimedOut = true;
            }

            @Override
            public void onResponse(String response, int id) {
                // Marks success so initData does not build again.
                requestDone = true;
                keepPolling = false;
                LogUtils.error("mainH", "startTime");
                JSONArray jsonArray = null;

                try {
                    // A body that is not a JSON array leaves jsonArray null and goes to the error
                    // branch below.
                    jsonArray = new JSONArray(response);
                } catch (JSONException e) {
                }

                if (jsonArray == null) {
                    // Earlier stored data is kept and used, because it is cleared only after
                    // parsing succeeds.
                    UiUtils.showToast(Main.this, getString(R.string.request_error));
                    buildTabBar();
                    LogUtils.error("mainH", "endTime");
                    return;
                } else {
                    int size = jsonArray.length();
                    PrefsStore.clearRecommend(Main.this);// 清空之前储存的数据
                    // Each element is stored as its "data" array under its "id". Elements without
                    // an id or data array are skipped, and a non-object element throws a
                    // NullPointerException that skips it.
                    for (int i = 0; i < size; i++) {
                        try {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            String instanceId = jsonObject.optString("id", "");
                            JSONArray array = jsonObject.optJSONArray("data");
                            if (!instanceId.equals("") && array != null) {
                                PrefsStore
                                        .putRecommend(Main.this, instanceId, array.toString());
                            }
                        } catch (NullPointerException e) {
                        }
                    }
                    // Clearing both flags stops the message 2 loop and keeps onResume from
                    // starting it again until user state changes.
                    UserStateManager.getInstance().abilityChecked = false;
                    UserStateManager.getInstance().clearNeedsRefresh();

                    buildTabBar();
                    LogUtils.error("mainH", "endTime");

                }

            }
        });

    }

    /**
     * Ending the wait only hides the wait screen, through syncDownloadState.
     */
    private void endWait() {
        syncDownloadState();
    }

    /**
     * Hides the wait screen, then builds the tab bar from the stored "androidtabbar" recommend.
     * Its first element's "data" array holds the tabs: entry 0 is the bar background, entries 1
     * and up are buttons. Reading runs on a worker thread; views change only on the UI thread.
     */
    private void buildTabBar() {
        endWait();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With nothing stored, or no first element, a NullPointerException or
                    // JSONException is thrown; the catch below ends the build before any view
                    // changes.
                    final JSONArray tabs = new JSONArray(
                            PrefsStore.getRecommend(getApplicationContext(), "androidtabbar"))
                            .optJSONObject(0).optJSONArray("data");
                    // Starts at 1 because entry 0's background image is not counted, in line with
                    // cacheTabImage, which skips index 0.
                    for (int i = 1; i < tabs.length(); i++) {
                        if (!tabs.optJSONObject(i).optString("img_default", "").equals("")) {
                            totalImages++;
                        }
                        if (!tabs.optJSONObject(i).optString("img_select", "").equals("")) {
                            totalImages++;
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tabCount = tabs.length();
                            // A later build (init data loaded again) replaces the buttons of the last one.
                            tabGroup.removeAllViews();
                            // The group's tag holds the background file name, which loadTabImage
                            // joins with cacheDir.
                            tabGroup.setTag(TimeFormatter.toFileName(tabs.optJSONObject(0)
                                    .optString("img_default", "")));
                            cacheTabImage(0, tabs.optJSONObject(0).optString("img_default", ""));
                            // The last argument is the child count before button i is added, minus
                            // one. With tabCount 5 and every entry adding a button, the calls get
                            // -1, 0, 1 and 2, and the call for entry 4 passes 2 to initTabs.
                            for (int i = 1; i < tabCount; i++) {
                                addTabButton(i, tabs, tabGroup.getChildCount() - 1);
                            }
                        }
                    });
                } catch (NullPointerException | JSONException e) {
                }
            }
        }).start();

    }

    /**
     * Turns one tab entry into a RadioButton whose tag holds its fragment and its param map,
     * caches the entry's images, and calls initTabs when index is the last entry.
     */
    private void addTabButton(int index, JSONArray tabs, int lastIndex) {
        Log.e("mainH", "handleTime:" + System.currentTimeMillis());
        try {
            // The entry's "data" object is turned into a string map by ActionParser for the
            // "tabBar" context; the tab id and kind come from it.
            Map<String, String> data = ActionParser.getInstance()
                    .parseTemplateArgs(tabs.optJSONObject(index)
                            .optJSONObject("data"), "tabBar");
            // The id is template_id followed by recommandID, for example "A" and "7" give "A7";
            // when both are empty, recommandtemplate serves as the id.
            if (!(data.get("template_id") + data.get("recommandID")).equals("")) {
                data.put("id", data.get("template_id") + data.get("recommandID"));
            } else {
                data.put("id", data.get("recommandtemplate"));
            }
            // A map holding only the id adds no button. Its entries are merged into the params of
            // an existing tab with the same id, if there is one.
            if (data.size() > 1) {
            } else {
                View tab = Main.this.findTabView(data.get("id"));
                if (tab != null) {
                    ((Map<String, String>)
                            ((Map) tab.getTag()).get("param"))
                            .putAll(data);
                }
                return;
            }
            RadioButton tabRbTemp = new SongTiRadioButton(Main.this);
            tabRbTemp.setButtonDrawable(R.color.trans);
            tabRbTemp.setGravity(Gravity.CENTER);
            // Added to the group before its background is set; layoutTab below needs that
            // background in place.
            tabGroup.addView(tabRbTemp);

            // Stored as cache file names from the same TimeFormatter.toFileName used by
            // cacheTabImage, so loadTabImage and updateTabImage find the downloaded files.
            data.put("img_default", TimeFormatter.toFileName(tabs.optJSONObject(index)
                    .optString("img_default", "")));
            data.put("img_select", TimeFormatter.toFileName(tabs.optJSONObject(index)
                    .optString("img_select", "")));
            final RadioButton tabRb = tabRbTemp;
            Map<String, Object> tag = new HashMap<>();
            // The kind is recommandtemplate, or template_id when that is empty, matching the
            // choice TabCheckListener makes.
            switch ((data.get("recommandtemplate").equals(""))
                    ? data.get("template_id")
                    : data.get("recommandtemplate")) {
                case tabHome:
                    HomeRecommendFragment f = new HomeRecommendFragment();
                    homeFragments.put(data.get("id"), f);
                    tabRb.setBackgroundResource(R.drawable.chk_recommend_bg);
                    tag.put("fragment", f);
                    break;
                case tabClass:
                    tag.put("fragment", new LocalFragment());
                    tabRb.setBackgroundResource(R.drawable.chk_ondemand_bg);
                    break;
                // The web tab gets no fragment; TabCheckListener opens a web activity for it and
                // never switches fragments.
                case tabWeb:
                    tabRb.setBackgroundResource(R.drawable.chk_web_bg);
                    break;
                case tabLive:
                    tag.put("fragment", new LiveFragment());
                    tabRb.setBackgroundResource(R.drawable.chk_live_bg);
                    break;
                case tabMySpace:
                    tag.put("fragment", new UserCenterFragment());
                    tabRb.setBackgroundResource(R.drawable.chk_my_bg);
                    break;
                case tabVip:
                    VipRecommendFragment vipF = new VipRecommendFragment();
                    vipFragments.put(data.get("id"), vipF);
                    tabRb.setBackgroundResource(R.drawable.chk_vip_recommend_bg);
                    tag.put("fragment", vipF);
                    break;

                case tabFocus:
                    FocusFragment fucusF = new FocusFragment();
                    focusFragments.put(data.get("id"), fucusF);
                    tabRb.setBackgroundResource(R.drawable.chk_focus_bg);
                    tag.put("fragment", fucusF);
                    break;
                // An unknown kind gets a home fragment, which is not added to homeFragments.
                default:
                    tag.put("fragment", new HomeRecommendFragment());
                    tabRb.setBackgroundResource(R.drawable.chk_recommend_bg);
                    break;
            }
            // Sizes the button from the background drawable set above, so the background must be
            // set first.
            Main.this.layoutTab(tabRb);

            // The tag map is the button's only link to its fragment and params; findTabView,
            // TabCheckListener, applyTabStyle and the image methods read these two keys.
            tag.put("param", data);
            tabRb.setTag(tag);
            Main.this.cacheTabImage(index,
                    tabs.optJSONObject(index).optString("img_default", ""));
            Main.this.cacheTabImage(index,
                    tabs.optJSONObject(index).optString("img_select", ""));
            // Only the last entry triggers initTabs. If that entry is merged into an existing tab
            // or throws, initTabs is not reached on this build.
            if (index == tabCount - 1) {
                Main.this.initTabs(lastIndex);
            }
        } catch (NullPointerException e) {
        }

    }

    /**
     * Draws the tab images, sets up skin loading on the first layout pass, checks the restored or
     * default tab, which fires TabCheckListener and shows its fragment, and shows the bar.
     */
    private void initTabs(int index) {
        Main.this.refreshTabStates(true);

        tabGroup.getChildAt(index).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // With the default skin, nothing runs and the listener stays registered.
                        if (PrefsStore.getOnUsingThemeId(Main.this).equals("") ||
                                !PrefsStore.canUseTheme(Main.this)) {// 使用默认皮肤

                        } else {
                            // With a theme in use, the listener is removed from the last child's
                            // observer and the skin is applied once when a web token exists;
                            // otherwise the default theme is restored.
                            tabGroup.getChildAt(tabGroup.getChildCount() - 1).getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                            if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                                SkinManager.getInstance().applySkin(new SkinLoadListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess() {
                                        tabGroup.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onFailed(String errMsg) {

                                    }

                                    @Override
                                    public void onProgress(int progress) {

                                    }
                                });
                            } else {
                                SkinManager.getInstance().restoreDefaultTheme();
                            }
                        }
                    }
                });
        // With no restored selection, the last button in the bar is checked first.
        if (lastCheckedId.equals("")) {
            checkTab((String) ((Map) ((Map) tabGroup.getChildAt(tabGroup.getChildCount() - 1).getTag())
                    .get("param"))
                    .get("id"));
        } else {
            checkTab(lastCheckedId);
        }

        tabGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the wait as over and hides the wait screen now; the timer task may hide it again when
     * the animation ends.
     */
    public void syncDownloadState() {
        waitTimedOut = true;
        hideWaitScreen();
    }

    /**
     * Makes sure the image at url is in cacheDir and counts button images (index above 0) as they
     * become available. When the count reaches totalImages, it marks the tab bar downloaded and
     * redraws the tab images.
     */
    private void cacheTabImage(final int index, String url) {
        try {
            // Spaces are removed before the file name is made; a blank URL does nothing.
            url = url.replace(" ", "");
            if (!url.equals("")) {
                final String fileName = TimeFormatter.toFileName(url);
                File file = new File(cacheDir);
                if (!file.exists()) {
                    // mkdir creates only the last folder level of cacheDir.
                    file.mkdir();
                }
                file = new File(cacheDir + File.separator + fileName);
                if (file.exists() && file.isFile()) {
                    if (file.exists() && file.isFile()) {
                        // Example: with totalImages 6, the sixth button image found or downloaded
                        // sets the flag; the background at index 0 never adds to the count.
                        if (index != 0) {
                            downloadedCount++;
                        }
                        if (downloadedCount >= totalImages) {
                            PrefsStore.setMainTabbarDownloaded(Main.this, true);
                            Main.this.refreshTabStates(true);
                        }
                    }
                } else {
                    // Missing files are downloaded with two threads; the listener moves the result
                    // into cacheDir.
                    downloader.newTask(fileName).setThreads(2).setUrl(url);
                    downloader.addListener(downloader.getTask(), new Handler() {
                        @Override
                        public void handleMessage(final Message msg) {
                            LogUtils.error("progressPic", "" + msg.what);
                            // Runs only when the listener reports 100. The file is taken from the
                            // app's external files folder, under its name or with ".bin" appended,
                            // and renamed into cacheDir.
                            if (msg.what == 100) {
                                fileName.replace(".bin", "");
                                File fileTemp = new File(getExternalFilesDir("") + File.separator
                                        + fileName);
                                if (fileTemp.exists() && fileTemp.isFile()) {
                                    File file = new File(cacheDir + File.separator + fileName);
                                    fileTemp.renameTo(file);
                                }
                                fileTemp = new File(getExternalFilesDir("") + File.separator
                                        + fileName + ".bin");
                                if (fileTemp.exists() && fileTemp.isFile()) {
                                    File file = new File(cacheDir + File.separator + fileName);
                                    fileTemp.renameTo(file);
                                }

                                if (index != 0) {
                                    downloadedCount++;
                                }
                                // After a download, the count rises either way, but the flag and
                                // redraw happen only while no theme is in use.
                                if (PrefsStore.getOnUsingThemeId(Main.this).equals("") ||
                                        !PrefsStore.canUseTheme(Main.this)) {
                                    if (downloadedCount >= totalImages) {
                                        PrefsStore.setMainTabbarDownloaded(Main.this, true);
                                        Main.this.refreshTabStates(true);
                                    }
                                }
                            }
                        }
                    });
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Sizes the tab bar to screen width by bar height, wires the tab listener, starts the wait
     * animation, and creates the fragment maps.
     */
    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        tabGroup.setLayoutParams(new FrameLayout.LayoutParams(UiUtils.getScreenWidth(this), UiUtils
                .getBarHeight(this)));
        tabGroup.setOnCheckedChangeListener(new TabCheckListener());

        this.downloader = new Downloader(this);

        waitImage = (ImageView) findViewById(R.id.iv_wait);
        // First frame after 200 ms, then every 200 ms; the task cancels the timer when countdown
        // reaches 0.
        timer.schedule(task, 200, 200);

        cacheDir = TimeFormatter.getInstance().getCacheDir(this);

        if (homeFragments == null) {
            homeFragments = new HashMap<String, HomeRecommendFragment>();
        }
        if (vipFragments == null) {
            vipFragments = new HashMap<String, VipRecommendFragment>();
        }
        if (focusFragments == null) {
            focusFragments = new HashMap<String, FocusFragment>();
        }

    }

    /**
     * Checking the button fires TabCheckListener, which switches the fragment; an unknown id does
     * nothing.
     */
    public void checkTab(String instanceId) {
        View tab = findTabView(instanceId);
        if (tab != null) {
            tabGroup.check(tab.getId());
        }

    }

    /**
     * Shows f in R.id.content and hides the previous fragment, but only when the chosen tab
     * differs from the one shown. The second argument is the tab kind and also serves as the
     * fragment tag, so two tabs of one kind share a tag.
     */
    private void switchFragment(BaseFragment f, String n2IdentityId) {
        FragmentTransaction ft = null;
        try {
            // The text "null" only redraws the tab images.
            if (n2IdentityId.equals("null")) {
                refreshTabStates(false);
                return;
            } else if (!lastCheckedId.equals(currentTabId)) {

                ft = fragmentManager.beginTransaction();

                try {
                    // Every back stack entry is popped before the switch.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (Exception e) {

                }
                // A fragment already added is shown again and asked to reload through initData; a
                // new one is added.
                if (f.isAdded()) {
                    ft.show(f);
                    f.initData();
                } else {
                    ft.add(R.id.content, f, n2IdentityId);
                }
                if (currentFragment != null) {
                    ft.hide(currentFragment);
                    currentFragment.onPause();
                }
                // Runs while lastCheckedId still names the old tab, so both the old and the new
                // button get redrawn.
                refreshTabStates(false);
                lastCheckedId = currentTabId;
                currentFragment = f;
                // Committing while state loss is allowed avoids the IllegalStateException that a
                // plain commit throws after onSaveInstanceState.
                ft.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            // On an IllegalStateException, the app's launch activity is started with
            // FLAG_ACTIVITY_CLEAR_TOP.
            Intent intent = getPackageManager().getLaunchIntentForPackage("cn.obrinex.kznk");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    }

    /**
     * Records pageName, registers an STC page under the mapped page name in
     * MyApplication.STCPageData, sets it as "source_page" in the shared ext info, and fires page
     * events "1" and "2" for it.
     */
    public void reportPage(final String pageName) {
        this.pageName = pageName;
        ISTCPage page = STCBigData.pageCreate(new IPageData() {
            @Override
            public PageParams getPageParams() {
                return StatsReporter.getInstance()
                        .createPageParams(PageNameMapper.getInstance().toPageName(pageName),
                                PageNameMapper.getInstance().toPageName(pageName), "3");
            }
        });
        MyApplication.STCPageData.put(PageNameMapper
                .getInstance().toPageName(pageName), page);
        MyApplication.ext_info.put("source_page", PageNameMapper
                .getInstance().toPageName(pageName));

        MyApplication.getInstance().doPageEvent(pageName, "1");
        MyApplication.getInstance().doPageEvent(pageName, "2");
    }

    /**
     * Decodes the image file at path at full size. If it decodes, the image is put into the hidden
     * sdv_temp_get_drawable ImageView and that view's drawable becomes the background; if not, the
     * default style is restored, but only for a view applyTabStyle has already marked.
     */
    private void setTabBackground(final View view, String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                if (view.getTag(R.id.first_tag) != null && view.getTag(R.id.first_tag).equals("true")) {
                    applyTabStyle(view);
                }
            } else {
                ((ImageView) findViewById(R.id.sdv_temp_get_drawable)).setImageBitmap(bitmap);
                // setBackground exists from API 16; older versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(((ImageView) findViewById(R.id.sdv_temp_get_drawable))
                            .getDrawable());
                } else {
                    view.setBackgroundDrawable(((ImageView) findViewById(R.id.sdv_temp_get_drawable))
                            .getDrawable());
                }
                // Buttons are laid out again because layoutTab sizes them from the new background;
                // the group keeps its size.
                if (view != tabGroup) {
                    layoutTab(view);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handles selection for the whole RadioGroup. Web tabs open a web activity and give the
     * selection back; any other tab switches the fragment, closes the previous page's report, and
     * reports the new page.
     */
    private class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
        //是tab组的点击事件，而非某个tab的。
        BaseFragment f;

        /**
         * A checked view without the tag map or its keys throws a NullPointerException, which the
         * catch at the end swallows.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            try {
                String template_tab_id = (String) ((Map) ((Map) Main.this
                        .findViewById(checkedId)
                        .getTag())
                        .get("param"))
                        .get("recommandtemplate");
                // As addTabButton: with no recommandtemplate (the web tab has none), template_id is the kind.
                if (template_tab_id.equals("")) {
                    template_tab_id = (String) ((Map) ((Map) Main.this
                            .findViewById(checkedId)
                            .getTag())
                            .get("param"))
                            .get("template_id");
                }
                // The id is the one addTabButton built, the same key findTabView and getTabParams
                // use.
                String id = (String) ((Map) ((Map) Main.this.findViewById(checkedId).getTag()).get
                        ("param"))
                        .get("id");

                switch (template_tab_id) {
                    case tabWeb:
                        // Checking the previous button again fires this listener for that tab. Its
                        // id equals lastCheckedId, so switchFragment changes nothing, though its
                        // page report runs again. With no previous tab (0), the web button stays
                        // checked.
                        if (lastCheckedRadioId != 0) {
                            group.check(lastCheckedRadioId);
                        }
                        try {
                            Map<String, String> data = Main.instance.getTabParams(id);
                            // The web URL is the "v" of the first "ex_url" argument in arg_list.
                            // It is found in the recommend data stored under the tab's
                            // template_id, for the item with its template_instance_id.
                            JSONArray tabArrays = new JSONArray(
                                    PrefsStore.getRecommend(Main.this, data.get("template_id")));
                            JSONArray args = ActionParser.getInstance()
                                    .findDataById(tabArrays, data.get("template_instance_id"))
                                    .optJSONObject(0).optJSONObject("data")
                                    .optJSONArray("arg_list");
                            for (int i = 0; i < args.length(); i++) {
                                JSONObject data1 = args.optJSONObject(i);
                                if (data1.optString("k", "").equals("ex_url")) {
                                    Intent intent = new Intent(Main.this, JsWebview.class);
                                    intent.putExtra("from", "web");
                                    intent.putExtra("url", data1.optString("v", ""));
                                    intent.putExtra("title", "");
                                    startActivity(intent);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Returns before lastCheckedRadioId or currentTabId is touched, so a web
                        // tab never becomes the current tab.
                        return;
                }

                // Saved before the switch so a later web tab can check this button again.
                lastCheckedRadioId = group.getCheckedRadioButtonId();
                currentTabId = id;
                f = (BaseFragment) ((Map) Main.this.findViewById(checkedId).getTag()).get("fragment");
                Main.this.switchFragment(f, template_tab_id);
                // pageName still holds the previous page here, because reportPage below replaces
                // it; that page gets event "3", or "Main" if none was reported yet.
                if (pageName.equals("")) {
                    MyApplication.getInstance().doPageEvent("Main", "3");
                } else {
                    MyApplication.getInstance().doPageEvent(pageName, "3");
                }
                switch (template_tab_id) {
                    case Main.tabHome:
                        Main.this.reportPage("Recommend");
                        ((HomeRecommendFragment) f).setInstanceId(id);
                        break;
                    case Main.tabVip:
                        Main.this.reportPage("VipRecommend");
                        ((VipRecommendFragment) f).setInstanceId(id);
                        break;
                    case Main.tabClass:
                        Main.this.reportPage("Local");
                        ((LocalFragment) f).setInstanceId(id);
                        break;
                    // The live tab gets no instance id.
                    case Main.tabLive:
                        Main.this.reportPage("Live");
                        break;
                    case Main.tabMySpace:
                        Main.this.pageName = "Personal";
                        Main.this.reportPage("Personal");
                        break;
                    case Main.tabFocus:
                        // The focus fragment is given the id and reloads only if it is empty.
                        Main.this.reportPage("Focus");
                        ((FocusFragment) f).reloadIfEmpty(id);
                        break;
                }
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Returns the first button whose param id equals instanceId, or null if none matches.
     */
    private View findTabView(String instanceId) {
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            Map<String, String> tabParam = (Map<String, String>)
                    ((Map) tabGroup.getChildAt(i).getTag()).get("param");
            if (tabParam.get("id").equals(instanceId)) {
                return tabGroup.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * With applyImage true, redraws the whole bar: cached images for the group and every button
     * under the default skin, or the registered default drawables when a theme is in use. With
     * false, only the previous and current buttons are redrawn, and only under the default skin.
     */
    public void refreshTabStates(boolean applyImage) {
        if (applyImage) {
            applyTabStyle(tabGroup);
            if (PrefsStore.getOnUsingThemeId(Main.this).equals("") ||
                    !PrefsStore.canUseTheme(Main.this)) {
                loadTabImage(tabGroup);
                for (int i = 0; i < tabGroup.getChildCount(); i++) {
                    updateTabImage((RadioButton) tabGroup.getChildAt(i));
                }
            } else {
                for (int i = 0; i < tabGroup.getChildCount(); i++) {
                    applyTabStyle(tabGroup.getChildAt(i));
                }
            }
        } else {
            if (PrefsStore.getOnUsingThemeId(Main.this).equals("") ||
                    !PrefsStore.canUseTheme(Main.this)) {
                // A button missing from the bar, such as after a rebuild, is skipped.
                if (!lastCheckedId.equals("")) {
                    RadioButton rbx = (RadioButton) findTabView(lastCheckedId);
                    if (rbx != null) {
                        updateTabImage(rbx);
                    }
                }
                RadioButton rbx = (RadioButton) findTabView(currentTabId);
                if (rbx != null) {
                    updateTabImage(rbx);
                }
            }
        }
    }

    /**
     * Draws a cached image only after every tab image has been cached. The group uses the file
     * name in its tag; a button uses img_select when its id equals currentTabId and img_default
     * otherwise.
     */
    private void loadTabImage(View btn) {
        if (PrefsStore.isMainTabbarDownloaded(Main.this)) {
            if (btn == tabGroup) {
                setTabBackground(tabGroup, cacheDir + File.separator
                        + tabGroup.getTag());
            } else if (!((Map<String, String>)
                    ((Map) btn.getTag()).get("param")).get("id").equals(currentTabId)) {
                setTabBackground(btn, cacheDir + File.separator
                        + ((Map<String, String>) ((Map) btn.getTag()).get("param"))
                        .get("img_default"));
            } else {
                setTabBackground(btn, cacheDir + File.separator
                        + ((Map<String, String>) ((Map) btn.getTag()).get("param"))
                        .get("img_select"));
            }
        }
    }

    /**
     * Like loadTabImage, but picks img_select by the button's checked state rather than by
     * currentTabId; a button without a param map is skipped.
     */
    private void updateTabImage(RadioButton btn) {
        if (PrefsStore.isMainTabbarDownloaded(Main.this)) {
            try {
                if (!btn.isChecked()) {
                    setTabBackground(btn, cacheDir + File.separator
                            + ((Map<String, String>) ((Map) btn.getTag()).get("param"))
                            .get("img_default"));
                } else {
                    setTabBackground(btn, cacheDir + File.separator
                            + ((Map<String, String>) ((Map) btn.getTag()).get("param"))
                            .get("img_select"));
                }
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Sets the default drawable and registers it through addSkinAttr so a skin can replace it. A
     * button is matched by its recommandtemplate only, so one whose kind is in template_id alone
     * keeps its background.
     */
    private void applyTabStyle(View view) {
        if (view == tabGroup) {
            addSkinAttr(view, "background",
                    R.drawable.tabbar_bg);
            tabGroup.setBackgroundResource(R.drawable.tabbar_bg);
        } else {
            switch (((Map<String, String>)
                    ((Map) view.getTag()).get("param"))
                    .get("recommandtemplate")) {
                case Main.tabHome:
                    addSkinAttr(view, "background",
                            R.drawable.chk_recommend_bg);
                    view.setBackgroundResource(R.drawable.chk_recommend_bg);
                    layoutTab(view);
                    break;
                case Main.tabClass:
                    addSkinAttr(view, "background",
                            R.drawable.chk_ondemand_bg);
                    view.setBackgroundResource(R.drawable.chk_ondemand_bg);
                    layoutTab(view);
                    break;
                case Main.tabWeb:
                    addSkinAttr(view, "background",
                            R.drawable.chk_web_bg);
                    view.setBackgroundResource(R.drawable.chk_web_bg);
                    layoutTab(view);
                    break;
                case Main.tabLive:
                    addSkinAttr(view, "background",
                            R.drawable.chk_live_bg);
                    view.setBackgroundResource(R.drawable.chk_live_bg);
                    layoutTab(view);
                    break;
                case Main.tabMySpace:
                    addSkinAttr(view, "background",
                            R.drawable.chk_my_bg);
                    view.setBackgroundResource(R.drawable.chk_my_bg);
                    layoutTab(view);
                    break;
                case Main.tabVip:
                    addSkinAttr(view, "background",
                            R.drawable.chk_vip_recommend_bg);
                    view.setBackgroundResource(R.drawable.chk_vip_recommend_bg);
                    layoutTab(view);
                    break;
                case Main.tabFocus:
                    addSkinAttr(view, "background",
                            R.drawable.chk_focus_bg);
                    view.setBackgroundResource(R.drawable.chk_focus_bg);
                    layoutTab(view);
                    break;
                default:
                    break;
            }
            // This mark lets setTabBackground restore the default drawable when a cached image
            // fails to decode; the group is never marked.
            view.setTag(R.id.first_tag, "true");
        }
    }

    /**
     * Gives each button a slot of screen width / (tabCount - 1) and fits its background inside at
     * bar height. Example: width 1080, tabCount 5, slot 270; a 200x100 drawable at bar height 120
     * is 240 wide; margin (270-240)/5 = 6; button 258 by 120.
     */
    private void layoutTab(View tab) {

        float width = UiUtils.getScreenWidth(this) / (tabCount - 1);
        float height = tab.getBackground().getIntrinsicHeight();
        float width2 = tab.getBackground().getIntrinsicWidth();
        if (height > 0 && width2 > 0) {
            float realHeight = UiUtils.getBarHeight(Main.this);

            float realWith = width2 / height * realHeight;
            // A drawable too wide for the slot is scaled to the slot width instead, and its height
            // shrinks by the same ratio.
            if (realWith > width) {
                // 图像过宽时按可用宽度缩放
                realHeight = height / width2 * width;
                realWith = width;

            }

            int leftRightMargin = (int) ((width - realWith) / tabCount);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    (int) (width - leftRightMargin * 2), (int) realHeight);
            layoutParam.setMargins(leftRightMargin, 0, leftRightMargin, 0);
            tab.setLayoutParams(layoutParam);


        } else {
            // A drawable with no intrinsic size fills the whole slot at bar height.
            tab.setLayoutParams(new LinearLayout.LayoutParams((int) width, UiUtils.getBarHeight(this)));
        }
    }

    /**
     * Returns the tab's own param map, so changes to it are seen by every reader; an unknown id
     * gets a new empty map.
     */
    public Map<String, String> getTabParams(String instanceId) {
        View rb = findTabView(instanceId);
        if (rb != null) {
            return (Map<String, String>) ((Map) rb.getTag()).get("param");
        } else {
            return new HashMap<>();
        }
    }


    /**
     * Unless an ad was already loaded, asks for the event ad info (event type 1). The first
     * event's "0" object gives the ad position and display window, which are saved in PrefsStore
     * before loadAdInfo fetches the ad. An empty or missing event list clears the saved ad; a
     * failed request does nothing.
     */
    private void loadEventAd() {
        if (!adLoaded) {
            // 获取广告位id
            HttpClient.getInstance().get(AppConfig.adBaseUrl + AppConfig.queryWithPrefix +
                            "&nns_func=get_event_ad_info&nns_event_type=" + 1,
                    new HttpClient.JsonCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            if (jsonObject == null || jsonObject.optString("event_list", "")
                                    .equals("") || jsonObject.optString("event_list").equals("[]")
                                    || jsonObject.optJSONArray("event_list").length() <= 0) {
                                clearAdInfo();
                                return;
                            }
                            JSONObject data = jsonObject.optJSONArray("event_list").optJSONObject
                                    (0).optJSONObject("0");
                            String posId = data.optString("nns_ad_position_id");
                            int aliveTime = jsonObject.optJSONArray("event_list").optJSONObject(0)
                                    .optInt("nns_alive_time");

                            String name = data.optString("nns_ad_name");
                            Calendar calendar = Calendar.getInstance();
                            // The receive time is stored as current epoch milliseconds in text,
                            // next to the alive time from the event.
                            PrefsStore.setAdvImgReceiveTime(getApplicationContext(), calendar.getTimeInMillis() +
                                    "");
                            PrefsStore.setAdvImgTime(getApplicationContext(), aliveTime);
                            PrefsStore.setAdvImgName(getApplicationContext(), name);
                            PrefsStore.setAdvImgExpData(getApplicationContext(), data.optString("nns_end_date"));
                            PrefsStore.setAdvImgBeginTime(getApplicationContext(), data.optString
                                    ("nns_ad_show_begin_time"));
                            PrefsStore.setAdvImgExpTime(getApplicationContext(), data.optString("nns_ad_show_end_time"));

                            PrefsStore.setAdvPosId(getApplicationContext(), posId);
                            loadAdInfo(posId, data);
                        }

                        @Override
                        public void onFailure(okhttp3.Call request, Exception e) {

                        }
                    });
        }
    }

    /**
     * Fetches the ad for posId and picks one of its images at random. The link, source "own" and
     * URL are saved, then the image is downloaded. An empty "ad_info" or a missing part of it
     * clears the saved ad.
     */
    private void loadAdInfo(String posId, final JSONObject data) {
        HttpClient.getInstance().get(AppConfig.adBaseUrl + AppConfig.queryWithPrefix +
                "&nns_func=get_ad_info_by_ad_pos&nns_ad_pos_id=" + posId, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optString("ad_info", "").equals("[]") || jsonObject.optString("ad_info",
                        "").equals("")) {
                    clearAdInfo();
                    return;
                } else {
                    try {
                        adLoaded = true;
                        JSONObject adData = jsonObject.optJSONObject("ad_info");
                        JSONArray imageArray = jsonObject.optJSONObject("ad_info")
                                .optJSONObject("image_list").optJSONArray("images");
                        if (imageArray != null) {
                            Random random = new Random();
                            // nextInt returns 0..length-1; with three images the index is 0, 1 or
                            // 2.
                            int index = random.nextInt(imageArray.length());
                            LogUtils.error("index0", index + "");
                            adImageUrl = imageArray.optJSONObject(index).optString("url");
                            final String link = imageArray.optJSONObject(index).optString("link");
                            PrefsStore.setAdvImgLink(getApplicationContext(), link);
                            String[] dataArr = link.split(":");
                            PrefsStore.setAdvImgCome(getApplicationContext(), "own");
                            PrefsStore.setAdvLastImgUrl(getApplicationContext(), adImageUrl);
                            downloadAdImage(adImageUrl);
                        }
                    } catch (NullPointerException e) {
                        clearAdInfo();
                        return;
                    }
                }
            }

            @Override
            public void onFailure(okhttp3.Call request, Exception e) {

            }
        });
    }

    /**
     * Gives the file name for a new ad image. When the store is full, the current file's entry is
     * deleted and its name reused; otherwise the name is "advimg" plus the stored count, for
     * example "advimg2". It changes the store, so call it once per download.
     */
    private String getAdImageName() {
        adImageName = adManager.getAdvertImgFileName();
        if (!adImageUrl.equals("")) {
            if (adManager.isAdvertFull()) {
                adManager.deleteAdvert(adImageName);
            } else {
                adImageName = "advimg" + adManager.getAdvertCount();
            }
        }
        return adImageName;
    }

    /**
     * With ads already stored, downloads only a non-empty URL not yet stored; with none stored, it
     * downloads at once without those checks.
     */
    private void downloadAdImage(String advImgUrl) {
        try {
            if (!adManager.isAdvertEmpty()) {
                if (!advImgUrl.equals("") && !adManager.hasAdvert(advImgUrl)) {
                    new FileDownloadThread(getApplicationContext(), advImgUrl, getAdImageName(),
                            PrefsStore.getAdvImgCome(this)).start();
                }
            } else {
                downloadAdImageNow(advImgUrl);
            }
        } catch (Exception e) {

        }
    }

    private void downloadAdImageNow(String advImgUrl) {
        String adImageName = getAdImageName();
        new FileDownloadThread(getApplicationContext(), advImgUrl, adImageName,
                PrefsStore.getAdvImgCome(this)).start();
    }

    /**
     * True when the end date-time (yyyy-MM-dd HH:mm:ss) is still ahead and the time of day lies
     * strictly between the saved begin and end times. Equal begin and end times allow any hour.
     * Example: begin 08:00:00, end 20:00:00 shows at 12:00:00 but not at exactly 08:00:00. Any
     * parse failure gives false.
     */
    private Boolean shouldShowAd(String endTime) {

        Boolean showADFlag = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        Calendar calendar = Calendar.getInstance();
        try {
            Date adEndtime = dateFormat.parse(endTime);

            if (adEndtime.getTime() - calendar.getTimeInMillis() > 0) {
                showADFlag = true;

                String startTime = PrefsStore.getAdvImgBeginTime(
                        getApplicationContext());
                String exTime = PrefsStore.getAdvImgExpTime(getApplicationContext());
                String currentTime = timeFormat.format(calendar.getTime());
                if (startTime.equals(exTime)) {
                    showADFlag = true;
                } else {
                    // All three times are parsed with the same HH:mm:ss pattern, so they fall on
                    // one day and compare by time of day only.
                    Date start = timeFormat.parse(startTime);
                    Date end = timeFormat.parse(exTime);
                    Date current = timeFormat.parse(currentTime);
                    if (current.getTime() <= start.getTime() || end.getTime() <= current.getTime
                            ()) {
                        showADFlag = false;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            showADFlag = false;
        }
        return showADFlag;
    }


    /**
     * Collects the required permissions not yet granted and asks for them in one request with
     * REQUEST_CODE_PERMISSIONS; when all are granted, nothing is shown.
     */
    private void requestPermissions() {
        pendingPermissions.clear();
        for (int i = 0; i < requiredPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(Main.this,
                    requiredPermissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(requiredPermissions[i]);
            }
        }
        if (!pendingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(Main.this,
                    pendingPermissions.toArray(new String[pendingPermissions.size()]),
                    REQUEST_CODE_PERMISSIONS);
        }
    }


    /**
     * Forgets the saved ad: blanks the last image URL and clears every ad record in the store.
     */
    private void clearAdInfo() {
        PrefsStore.setAdvLastImgUrl(getApplicationContext(), "");
        adManager.clearAdverts();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key onCreate reads, so the shown tab can be checked again after the
        // activity is recreated.
        outState.putString("lastCheckedRbInstanceId", lastCheckedId);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Starts the message 2 loop; it reloads only if a refresh is still needed, and waits while
        // abilityChecked is false.
        if (UserStateManager.getInstance().needsRefresh || UserStateManager.getInstance().abilityChecked) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.info("main", "stop");
    }

    @Override
    protected void onDestroy() {
        LogUtils.info("main", "destory");
        // Deletes the n7_img folder in the app's external files and cancels all m3u8 downloads.
        FileUtils.deleteDirectory(getExternalFilesDir("") + "/n7_img");
        M3u8Downloader.cancelAll();
        // Download records with downloadSucceed "-1" or "2" are set to "3".
        AppDatabase.getInstance()
                .updateDownloadSucceed("downloadSucceed=? or downloadSucceed=?", new String[]
                                {"-1", "2"},
                        "3");
        // Device and app info are saved to StatisticsStore under keys "0" and "5" before the
        // heartbeat timer stops.
        StatisticsStore
                .saveData("0", ReportSender.getInstance().getEncodedDeviceInfo());
        StatisticsStore.saveData("5", ReportSender.getInstance().getEncodedAppInfo());
        HeartbeatTimer.getInstance().stop();
        super.onDestroy();

    }
}
