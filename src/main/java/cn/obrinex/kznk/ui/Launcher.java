/*
 * Startup screen that loads user config, then picks the next screen while stepping a progress
 * image through eight frames. loadInitConfig's callback takes one of two paths. When the flag is
 * false, it reads the cached tab bar data and jumps after one second. Otherwise it runs
 * checkUpdate, which leads to showUpdateDialog or loadSplashAd, then to requestInitData; that
 * method caches each returned group and posts message 0 to jumpHandler. jumpTo opens ImageAdv if
 * splash ad data arrived, else Main, and on the first start of a new version code it opens Guide
 * instead. Any failure shows a refresh button that restarts at loadInitConfig.
 */
package cn.obrinex.kznk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.FlagListener;
import cn.obrinex.kznk.callback.TitleListener;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.download.FileDownloader;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.adv.ImageAdv;
import cn.obrinex.kznk.ui.adv.VideoAdv;
import cn.obrinex.kznk.utils.AdManager;
import cn.obrinex.kznk.utils.PlayIndexCache;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.UpdateChecker;
import cn.obrinex.kznk.utils.UserConfigLoader;
import cn.obrinex.kznk.utils.LogUtils;
import cn.obrinex.kznk.utils.NotificationHelper;
import cn.obrinex.kznk.utils.alarmUtils.AlarmScheduler;

import com.example.downloadlibrary.DownloadTask;
import com.veldadex.statistics.StatisticsSdk;
import com.veldadex.statistics.core.SessionTimer;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 *
 */
public class Launcher extends Activity {

    /**
     * Request code passed with the permission request made in requestPermissions.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 0x03;
    String apkUrl;
    private Dialog updateDialog;
    private AppDatabase dataManager;
    private int localVersionCode;
    private ImageView waitImage;
    private String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private List<String> permissionsToRequest = new ArrayList<>();
    String updateInfo = "";
    /**
     * Set from the update source: true for "force", false for "normal". It decides whether the
     * dialog buttons let startup go on.
     */
    private Boolean forceUpdate = false;
    private Boolean unusedFlag = false;
    private String videoFileName = "koznak.mp4";
    private boolean adReady = false;
    private boolean updateChecked = false;
    /**
     * Splash ad entries returned by AdManager. An empty array, which is the default and also what
     * remains after an ad error, makes the jump go to Main instead of ImageAdv. The array is
     * always passed on as a string extra.
     */
    private JSONArray startAdvArray = new JSONArray();
    /**
     * Index into progressDrawables, counting down from 7 to 0. Each updateProgress shows the frame
     * at this index and then decrements it, so the image changes at most eight times.
     */
    private int progressStep = 8 - 1;
    /**
     * Shown from the end backwards: line_02 comes first (index 7) and line_09 last (index 0).
     */
    private int progressDrawables[] = {R.drawable.line_09, R.drawable.line_08, R.drawable.line_07, R.drawable.line_06,
            R.drawable.line_05, R.drawable.line_04, R.drawable.line_03, R.drawable.line_02};

    /**
     * Routes the final jump by message code: 0 goes to ImageAdv if splash ads are held and to Main
     * if not, 1 goes to VideoAdv, and 2 jumps only once adReady and updateChecked are both true.
     */
    private Handler jumpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (startAdvArray.length() > 0) {
                        jumpTo(ImageAdv.class, false);
                    } else {
                        jumpTo(Main.class, false);
                    }
                    break;
                case 1:
                    jumpTo(VideoAdv.class, false);
                    break;
                case 2:
                    if (adReady && updateChecked && startAdvArray.length() > 0) {
                        jumpTo(ImageAdv.class, false);
                    } else if (adReady && updateChecked) {
                        jumpTo(Main.class, false);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_launcher);

        MyApplication.appInBgTime = 0L;

        MobclickAgent.setDebugMode(true);//debug调试图 输出Umeng相关信息

        StatisticsSdk.initModules(getApplicationContext());

        dataManager = AppDatabase.getInstance();

        AlarmScheduler.getInstance().refresh(this);

        HashMap<String, String> map = new HashMap<>();
        // The stored user id is attached to the AppStart analytics event.
        map.put("userId", PrefsStore.loadUserInfoFromAppContext().getUser_id());
        MobclickAgent.onEvent(this, "AppStart", map);

        // Must be found before loadInitConfig and updateProgress run, because both use waitImage.
        waitImage = (ImageView) findViewById(R.id.iv_wait);
        loadInitConfig();

        PlayIndexCache.getInstance();
        // Config loading is asynchronous, so this call shows the first frame right away, before
        // any callback arrives.
        updateProgress();


    }

    private void loadInitConfig() {
        UserConfigLoader.getInstance().loadConfig(new FlagListener() {
            @Override
            public void onToggle(boolean isFlag) {

                updateProgress();
                if (!isFlag) {
                    //执行正式启动页逻辑

                    try {
                        findViewById(R.id.img_refresh).setVisibility(View.GONE);
                        // Reads the group that an earlier requestInitData cached under the id
                        // "androidtabbar". It passes only as a JSON array whose first object has a
                        // non-empty "data" array. For example, [{"data":[1]}] passes, while "[]"
                        // gives a null first object and falls into the catch.
                        String saveResult = PrefsStore.getRecommend(getApplicationContext(), "androidtabbar");

                        JSONArray tempArray = new JSONArray(saveResult);
                        JSONObject first = tempArray.optJSONObject(0);
                        JSONArray array = first == null ? null : first.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            adReady = true;
                            updateChecked = true;
                            // Both flags are set and message 0 fires after 1000 ms, so the jump is
                            // decided by startAdvArray, which is still empty on this path.
                            jumpHandler.sendEmptyMessageDelayed(0, 1 * 1000);
                        } else {
                            // Thrown on purpose so that missing data takes the same catch path,
                            // showing the network toast and the refresh button.
                            throw new JSONException("no tab bar data");
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();

                        waitImage.setVisibility(View.GONE);
                        UiUtils.showCenteredToast(Launcher.this, getString(R.string.check_net_refresh));

                        findViewById(R.id.img_refresh).setVisibility(View.VISIBLE);
                        findViewById(R.id.img_refresh).setOnClickListener(new RefreshClickListener());
                    }

                } else {

                    //检查升级 开屏广告逻辑放在里面统一请求
                    findViewById(R.id.img_refresh).setVisibility(View.GONE);
                    checkUpdate();
                }

            }
        });
    }

    /**
     * 动态申请权限
     */
    private void requestPermissions() {
        // Cleared first so that repeated calls do not pile up duplicate entries.
        permissionsToRequest.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(Launcher.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permissions[i]);
            }
        }
        // Only permissions not yet granted are requested; if all are granted, no request is made.
        if (!permissionsToRequest.isEmpty()) {
            //权限申请
            ActivityCompat.requestPermissions(Launcher.this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), REQUEST_PERMISSIONS_CODE);
        }

    }

    /**
     * 根据运营商设置 MyApplication.nud
     */
    public void detectCarrier() {
        // Maps the SIM operator code to MyApplication.nud: the first three codes give 1, the next
        // two give 2 and the last two give 3. Any other code, including an empty one, leaves nud
        // unchanged.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String providerName = telephonyManager.getSimOperator();
        if (providerName != null) {
            if (providerName.equals("46000") || providerName.equals("46002") || providerName.equals("46007")) {
                MyApplication.nud = 1;
            } else if (providerName.equals("46001") || providerName.equals("46006")) {
                MyApplication.nud = 2;
            } else if (providerName.equals("46003") || providerName.equals("46011")) {
                MyApplication.nud = 3;
            }
        }
        updateProgress();
    }

    private void updateProgress() {
        // The guard keeps the index from reaching -1, so calls after the eighth frame do nothing.
        if (progressStep >= 0) {
            waitImage.setVisibility(View.VISIBLE);
            waitImage.setBackgroundResource(progressDrawables[progressStep]);
            LogUtils.info("progress", progressStep + "");
            progressStep--;
        }
    }

    private void loadSplashAd() {
        String[] codes = {"splash"};
        // Success and error both set adReady and go on to requestInitData with an empty instance
        // id. Only success replaces startAdvArray, so after an error the jump goes to Main.
        AdManager.getInstance().loadAdWithCallback(this, codes, new VideoInfo(), new AdManager.AdDataListener() {
            @Override
            public void onSuccess(JSONArray list) {
                updateProgress();
                adReady = true;
                startAdvArray = list;
                requestInitData("");
            }

            @Override
            public void onError() {
                updateProgress();
                adReady = true;
                requestInitData("");
            }
        });
    }

    @Override
    public void onBackPressed() {

    }

    private void checkUpdate() {
        updateProgress();
        UpdateChecker.getInstance().checkUpdate(new TitleListener() {
            @Override
            public void onTitleDetail(String source, String title, String content) {
                updateChecked = true;
                updateProgress();
                // "no_update" goes straight on to the splash ad. Any other source means title
                // holds the apk URL and content holds the update text. A source other than
                // "normal" or "force" leaves forceUpdate unchanged (false by default) and still
                // shows the dialog.
                if (source.equals("no_update")) {
                    // 加载广告页数据 广告请求结束后请求一级标签数据
                    loadSplashAd();
                } else {
                    apkUrl = title;
                    updateInfo = content;
                    if (source.equals("normal")) {
                        forceUpdate = false;
                    } else if (source.equals("force")) {
                        forceUpdate = true;
                    }
                    showUpdateDialog();
                }
            }

            @Override
            public void onTitle(String title) {
                updateProgress();
                updateChecked = true;
                loadSplashAd();
            }
        });
    }

    /**
     * The URL is the getN1Entity().getN36_a() address, plus AppConfig.queryWithPrefix, the func
     * name and the instance id. Callers here pass "", so the URL ends in "&nns_instance_id=" with
     * no value.
     */
    public void requestInitData(final String instance_id) {

        updateProgress();

        String name = "get_init_meta_data";

        String address = MyApplication.getInstance().getN1Entity().getN36_a().getUrl();

        // With no address, a toast is shown and the method returns without making a request.
        if (address == null) {
            UiUtils.showToast(this, getString(R.string.request_error));
            return;
        }
        String url = address + AppConfig.queryWithPrefix + "&nns_func=" + name + "&nns_instance_id=" + instance_id;

        LogUtils.error("mainH", "requestTime");

        OkHttpUtils.get()
                .url(url)
                .tag(this)
                .build()
                .execute(new StringCallback() {


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        updateProgress();

                        LogUtils.error("mainH", "onErrorTime");

                        UiUtils.showToast(Launcher.this, getString(R.string.net_error));

                        showRefresh();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        updateProgress();

                        LogUtils.error("mainH", "startTime");

                        // A body that is not a JSON array leaves array null, which is handled
                        // below as a request error.
                        JSONArray array = null;
                        try {
                            array = new JSONArray(response);
                        } catch (JSONException ignored) {

                        }

                        if (array == null) {
                            UiUtils.showToast(Launcher.this, getString(R.string.request_error));

                            LogUtils.error("mainH", "endTime");
                            showRefresh();
                            return;
                        }
                        int length = array.length();
                        // The cache is cleared before refilling, so groups missing from this
                        // response do not carry over from an earlier launch. Each entry is stored
                        // under its "id", with its "data" array as a string; entries missing
                        // either are skipped. For example, {"id":"androidtabbar","data":[…]}
                        // becomes the value that loadInitConfig reads later.
                        PrefsStore.clearRecommend(Launcher.this);
                        for (int i = 0; i < length; i++) {
                            try {
                                // An element that is not an object gives null here. The optString
                                // call then throws NullPointerException, which the catch swallows,
                                // so that entry is skipped.
                                JSONObject object = array.optJSONObject(i);
                                String flagName = object.optString("id", "");
                                JSONArray array_data = object.optJSONArray("data");
                                if (!flagName.equals("") && array_data != null) {
                                    PrefsStore.putRecommend(Launcher.this, flagName, array_data.toString());
                                }
                            } catch (

                                    NullPointerException ignored)

                            {
                            }
                        }
                        // Always message 0 after one second; the target is chosen only then, from
                        // startAdvArray.
                        jumpHandler.sendEmptyMessageDelayed(0, 1 * 1000);

                    }

                }

                );
    }

    /** Shows the refresh button in place of the waiting image. */
    private void showRefresh() {
        waitImage.setVisibility(View.GONE);
        findViewById(R.id.img_refresh).setVisibility(View.VISIBLE);
        findViewById(R.id.img_refresh).setOnClickListener(new RefreshClickListener());
    }

    private void showUpdateDialog() {
        // The dialog is built once and reused. Later calls only show it again, and the update text
        // is set only when it is first built.
        if (updateDialog == null) {

            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_version_update, null);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.bt_update_later:
                            // Under a forced update, "later" closes the launcher and ends startup;
                            // otherwise the dialog is dismissed and startup goes on to the ad
                            // step.
                            if (forceUpdate) {
                                Launcher.this.finish();
                            } else {
                                updateDialog.dismiss();
                                loadSplashAd();
                            }
                            break;
                        case R.id.bt_update_now:
                            // The download always starts. Under a forced update, startup does not
                            // go on to the ad step afterwards.
                            updateDialog.dismiss();
                            downloadApk();
                            if (!forceUpdate) {
                                loadSplashAd();
                            }
                            break;
                    }
                }
            };

            inflate.findViewById(R.id.bt_update_later).setOnClickListener(onClickListener);
            inflate.findViewById(R.id.bt_update_now).setOnClickListener(onClickListener);
            // The text is replaced only when it is non-empty; otherwise the layout's own text
            // stays.
            if (!updateInfo.equals("")) {
                ((TextView) inflate.findViewById(R.id.tv_update_info)).setText(updateInfo);
            }

            updateDialog = UiUtils.showDialog(Launcher.this, inflate, false, true);

        } else {
            updateDialog.show();
        }
        // Both settings are applied on every show, so neither an outside touch nor back can
        // dismiss the dialog.
        updateDialog.setCanceledOnTouchOutside(false);//预防手动点屏幕
        updateDialog.setCancelable(false);//预防手动返回
    }

    /**
     * Picks a random notification id in [0, 100000), shared by this download's progress, success
     * and failure notices so that each replaces the last. The method always returns true.
     */
    private Boolean downloadApk() {

        //定义id range是{0,100000}
        final int notificationId = new Random().nextInt(100 * 1000);

        //apk文件名
        String fileName = "app.apk";

        try {
            // The file name is the last segment of the URL path; for example, /files/app-2.apk
            // gives app-2.apk. A malformed URL keeps "app.apk".
            URL url = new URL(apkUrl);
            //获取完整路径
            String path = url.getPath();
            //获取apk文件名称
            fileName = path.substring(path.lastIndexOf('/') + 1);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        final String savedName = fileName;
        FileDownloader.getInstance().download(this, apkUrl, fileName, new FileDownloader.DownloadCallback() {
            @Override
            public void onComplete() {
                // On completion, a DownloadTask is given the saved file name and the app's
                // external files "download" folder before install is called.
                DownloadTask downloadTask = new DownloadTask(Launcher.this);
                //通过实际服务端地址指定下载文件名
                downloadTask.setFileName(savedName);
                //设置文件路径
                downloadTask.setFilePath(Launcher.this.getExternalFilesDir("") + "/download/");
                DownloadTask.install();

                NotificationHelper.getInstance().showDownloadNotification(Launcher.this, notificationId, "下载成功", "100%");

            }

            @Override
            public void onProgress(final int progress) {
                NotificationHelper.getInstance().showDownloadNotification(Launcher.this, notificationId, "正在下载", "已下载----" + progress + "%");
            }

            @Override
            public void onError() {
                NotificationHelper.getInstance().showDownloadNotification(Launcher.this, notificationId, "下载失败", "");
            }
        });

        return true;

    }

    /**
     * needsUpdate also sets localVersionCode, which is then stored here. Example: the installed
     * code is 12 and the stored code is 11, so Guide opens with action 1 and 12 is stored; the
     * next launch goes straight to the target. The launcher finishes so that back does not return
     * to it.
     */
    private void jumpTo(Class targetClass, boolean adExistFlag) {
        Intent intent = new Intent();
        // The first start of this version shows the guide, which opens Main at its end.
        if (needsUpdate()) {
            PrefsStore.setVersionInfo(getApplicationContext(), localVersionCode);
            targetClass = Guide.class;
            intent.putExtra("action", 1);
        }
        intent.putExtra("isOwnAdvExist", adExistFlag);
        intent.putExtra("startAdvArray", startAdvArray.toString());
        intent.setClass(Launcher.this, targetClass);
        startActivity(intent);
        finish();
    }

    /**
     * A failed package lookup gives a version code of 0. The method returns true only when the
     * installed code is greater than the stored one.
     */
    private Boolean needsUpdate() {
        Boolean flag = false;
        PackageManager manager = getApplicationContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        localVersionCode = info == null ? 0 : info.versionCode;
        if (localVersionCode > PrefsStore.getVersionInfo(getApplicationContext())) {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Launcher");
        // Session timing uses the class's simple name, "Launcher", as the page key.
        SessionTimer.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Launcher");
        MobclickAgent.onResume(this);
        SessionTimer.onPageStart(this.getClass().getSimpleName());
    }

    /**
     * Reacts only to img_refresh and restarts from loadInitConfig, whose callback hides the button
     * again.
     */
    class RefreshClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_refresh:
                    loadInitConfig();
                    break;
            }
        }
    }

}
