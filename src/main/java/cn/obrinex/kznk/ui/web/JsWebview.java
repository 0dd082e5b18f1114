/*
 * Hosts a bridged WebView screen that loads the "url" extra, lets the page call named native
 * handlers (navigation, login, payment, playback, sharing, downloads, image saving) and pushes
 * data back to the page through JS callbacks. onCreate configures the WebView and loads the page,
 * then registers every bridge handler and builds the title bar once. Several pieces of state are
 * shared across callbacks: the launch intent and its "from" value decide the title bar, the page
 * pushes and the resume behaviour; needReloadOnResume is set by handlers that open another screen
 * and is consumed in onResume. APK downloads record their percent in downloadProgress, which a
 * self-reposting Handler message turns into notifications once a second.
 */
package cn.obrinex.kznk.ui.web;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.JsData;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.Main;
import cn.obrinex.kznk.ui.UserCenterFragment;
import cn.obrinex.kznk.ui.VipRecommendFragment;
import cn.obrinex.kznk.ui.pay.Payment;
import cn.obrinex.kznk.ui.personal.Login;
import cn.obrinex.kznk.ui.personal.ThirdBindPhone;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.ui.videolist.VideoListActivity;
import cn.obrinex.kznk.utils.ConnectionChangeUtil;
import cn.obrinex.kznk.utils.FileDownloader;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.LogUtils;
import cn.obrinex.kznk.utils.NotificationHelper;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.UiUtils;

import com.example.downloadlibrary.DownloadTask;
import com.google.gson.Gson;
import com.veldadex.jswebviewlib.BridgeHandler;
import com.veldadex.jswebviewlib.BridgeWebView;
import com.veldadex.jswebviewlib.BridgeWebViewClient;
import com.veldadex.jswebviewlib.JsCallback;
import com.veldadex.statistics.proto.ProtoMessages;
import com.veldadex.statistics.core.ReportSender;
import com.dalnorix.data.acquisition.STCBigData;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import okhttp3.Call;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class JsWebview extends BaseActivity {
    private static final int REQUEST_OTHER = 2;
    /**
     * Request code used when the page's file input opens a chooser; onActivityResult matches it to
     * hand the picked files back to the WebView.
     */
    public static final int REQUEST_FILE_CHOOSER = 100;
    /**
     * Pending answer for the page's current file chooser; it is held between onShowFileChooser and
     * onActivityResult and is set back to null once it has been answered.
     */
    public ValueCallback<Uri[]> filePathCallback;
    private BridgeWebView webView;
    private Intent intent;
    private TextView titleView;
    /**
     * Stays "" unless the launch intent has a "from" extra, so the equals checks below never see
     * null.
     */
    private String from = "";
    /**
     * Taken in onCreate and subtracted in onBackPressed to report how many seconds the page was
     * open.
     */
    private Date startTime;
    private String payBaseUrl = "";
    /**
     * Always "1" and sent as nns_product_num in the create-order request.
     */
    private String productNum = "" + 1;
    private IWXAPI wxApi;
    private ValueCallback<Uri> uploadMessage;
    /**
     * Set by handlers that send the user to login, playback or payment, so that onResume reloads
     * the page once the user comes back, usually with a changed login or purchase state.
     */
    private boolean needReloadOnResume;
    private static final int MSG_SAVE_IMAGE_DONE = 0;

    /**
     * The platforms offered on the share board that the page opens; shareBoardListener then builds
     * the actual share for whichever one is tapped.
     */
    final SHARE_MEDIA[] shareMediaList = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE
    };
    //设置分享
    String shareTitle = "";
    /**
     * Share text and link are stored by the share handler when the board opens and read later by
     * shareBoardListener when a platform is picked, so they always hold the page's latest request.
     */
    String shareContent = "";
    String shareUrl = "";
    private String appId = "";
    View titleBar;
    /**
     * Maps each running download id to its last percent; -10000 marks a failure. The notification
     * loop keeps running only while this map is not empty.
     */
    private Map<Integer, Integer> downloadProgress = new HashMap<Integer, Integer>();
    private static final int MSG_UPDATE_NOTIFICATION = 1000;


    /**
     * Created as a field of the activity, so it runs on the main thread's looper; background
     * download and save callbacks post here to show toasts and notifications.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by notifyImageSaved after the downloaded image has been added to the
                // gallery.
                case MSG_SAVE_IMAGE_DONE:
                    UiUtils.showToast(JsWebview.this, getString(R.string.save_scan_code_success));
                    break;
                // Redraws one progress notification per running download from the stored percent,
                // then reposts itself after 1000 ms. The loop ends by itself once every id has
                // been removed on completion or error.
                case MSG_UPDATE_NOTIFICATION:
                    Set<Integer> ids = downloadProgress.keySet();
                    for (Integer id : ids) {
                        NotificationHelper.getInstance().showDownloadNotification(JsWebview.this, id, "正在下载", "已下载----" + downloadProgress.get(id) + "%");
                    }
                    if (!downloadProgress.isEmpty()) {
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_NOTIFICATION, 1000);
                    }
                    break;
            }
        }
    };
    /**
     * Shared by the back arrow and the close button. A launch with from == "launcher" opens Main
     * for either button and leaves this screen in place; otherwise back goes through onBackPressed
     * (history first) and close finishes at once.
     */
    private View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The "from" extra is read from the current intent on every click, so onNewIntent's
            // replacement intent takes effect here.
            if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("launcher")) {
                startActivity(new Intent().setClass(JsWebview.this, Main.class));
            } else {
                switch (v.getId()) {
                    case R.id.img_webview_back:
                        onBackPressed();
                        break;
                    case R.id.layout_webview_close:
                        finish();
                        break;
                }
            }
        }
    };

    /**
     * Order matters: the WebView is configured and the page requested first, then cookies, then
     * the bridge handlers and the title bar. setupViews pushes jsFunc_ReceiveParam, which needs
     * the WebView already loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_js_webview);
        // Start of the dwell time reported on exit.
        startTime = new Date();
        webView = (BridgeWebView) findViewById(R.id.webView);
        webView.setProgressBarColor(getResources().getDrawable(R.drawable.webview_progress_bar_draw));

        intent = getIntent();

        // LOAD_NO_CACHE makes every load fetch from the network, while DOM storage, the app cache
        // and databases still let the page keep its own local state.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // A launch URL carrying a system_browser query parameter goes straight to an external
        // browser; the early return skips handler registration and title bar setup, so this
        // activity shows nothing further for that launch.
        if (openSystemBrowserIfNeeded(intent.getStringExtra("url"))) {
            return;
        }
        webView.loadUrl(intent.getStringExtra("url"));
        // Third-party cookies exist only from Lollipop on; older versions just enable cookies
        // globally.
        CookieManager manager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.setAcceptThirdPartyCookies(webView, true);
        } else {
            manager.setAcceptCookie(true);
        }
        // Despite its name, this registers every bridge handler on the WebView; it runs again in
        // onNewIntent.
        syncDownloadState();
        setupViews();
    }

    /**
     * Registers each appFunc_* (and jsFunc_receivedCurrentSize) name the page may call. The order
     * has no effect because each handler only reacts when the page calls its name.
     */
    private void syncDownloadState() {
        registerNavBarHandler();
        registerLoadingStartHandler();
        registerBackHandler();
        registerLoadingStopHandler();
        registerNavTitleHandler();
        registerJumpHandler();
        registerVipHandler();
        registerParamsHandler();
        registerSaveImageHandler();
        registerJoinQQHandler();
        registerWeChatSignHandler();
        registerShareHandler();
        registerDownloadHandler();
        registerReceivedSizeHandler();
        registerLogHandler();
    }

    /**
     * Builds the title bar, the refresh button, the initial push to the page and the WebView
     * clients. The null check makes it run once per activity instance, so a later call from
     * onNewIntent leaves the title, the "from" value and the clients as they were.
     */
    private void setupViews() {
        if (null == titleBar) {
            if (intent.getStringExtra("from") != null) {
                from = intent.getStringExtra("from");
            }

            // By Java precedence this reads as: (title and from present and from is setting or
            // about_us) or from is exempt_flow, vip, web, per_follow or help_center. Example: from
            // "vip" with no title still picks the red bar, while from "setting" with no title
            // falls to the white bar with a refresh icon.
            if (intent.getStringExtra("title") != null && intent.getStringExtra("from") != null && (from.equals("setting") || from.equals("about_us")) || from.equals("exempt_flow") || from.equals("vip") || from.equals("web") || from.equals("per_follow") || from.equals("help_center")) {
                findViewById(R.id.red_titlebar).setVisibility(View.VISIBLE);
                findViewById(R.id.white_titlebar).setVisibility(View.GONE);
                titleBar = findViewById(R.id.red_titlebar);
            } else {
                // The white bar is the only one whose refresh icon is made visible here.
                titleBar = findViewById(R.id.white_titlebar);
                titleBar.findViewById(R.id.img_webview_refresh).setVisibility(View.VISIBLE);
            }

            // titleView is later reused by appFunc_UpdateNavTitle, so it must come from the bar
            // chosen above.
            titleView = (TextView) titleBar.findViewById(R.id.txt_webview_title);

            if (intent.getStringExtra("title") != null) {
                titleView.setText(intent.getStringExtra("title"));
                titleView.setVisibility(View.VISIBLE);
            }

            titleBar.findViewById(R.id.img_webview_back).setOnClickListener(navClickListener);
            titleBar.findViewById(R.id.layout_webview_close).setVisibility(View.VISIBLE);
            titleBar.findViewById(R.id.layout_webview_close).setOnClickListener(navClickListener);

            // After the reload, the page gets the same kind of data it got on first load: about_us
            // gets the version, exempt_flow or vip with a title get the params handler registered
            // again, and every other case gets a serialised JsData.
            titleBar.findViewById(R.id.img_webview_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                    if (null != intent.getStringExtra("title") && from.equals("about_us")) {
                        sendToJs("jsFunc_ReceiveParam", "{\"type\":\"version\",\"value\":\"" + MyApplication.APK_VERSION.substring(0, 5) + "\"}");
                    } else if (null != intent.getStringExtra("title") && (from.equals("exempt_flow") || from.equals("vip"))) {
                        registerParamsHandler();
                    } else {
                        sendToJs("jsFunc_ReceiveParam", new Gson().toJson(new JsData()));
                    }
                }
            });

            // Same three-way choice as the refresh button. The else-if is the logical opposite of
            // "title present and from is exempt_flow or vip", so only those pages get no push and
            // rely on appFunc_getSomeParams instead.
            if (null != intent.getStringExtra("title") && from.equals("about_us")) {
                sendToJs("jsFunc_ReceiveParam", "{\"type\":\"version\",\"value\":\"" + MyApplication.APK_VERSION.substring(0, 5) + "\"}");
            } else if (null == intent.getStringExtra("title") || !from.equals("exempt_flow") && !from.equals("vip")) {
                sendToJs("jsFunc_ReceiveParam", new Gson().toJson(new JsData()));
            }

            // Each navigation is sent, in order, to an external browser (system_browser
            // parameter), to the WeChat app (pay and deep-link schemes), through openIntentUrl
            // (alipays or startapp URLs), or to the bridge client's default handling.
            webView.setWebViewClient(new BridgeWebViewClient(webView) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //检查 是否要强行在系统浏览器内打开
                    if (openSystemBrowserIfNeeded(url)) {
                        return true;
                    }
                    boolean hasOverridden;
                    // A weixin URL is always reported as handled, even if no app accepts it (the
                    // exception is swallowed), so the WebView never tries to load the scheme
                    // itself.
                    if (url.startsWith("weixin://wap/pay?") || url.startsWith("weixin://dl")) {
                        try {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (Exception ex) {
                        }
                        return true;
                    }

                    if (url.contains("alipays://platformapi") || url.contains("startapp")) {
                        openIntentUrl(url);
                        hasOverridden = true;
                    } else {
                        // Every other URL keeps the bridge client's own handling, so its bridge
                        // traffic still works.
                        hasOverridden = super.shouldOverrideUrlLoading(view, url);
                    }

                    return hasOverridden;
                }
            });

            // Wires the page's file inputs to the system chooser; the answer comes back through
            // onActivityResult.
            webView.setWebChromeClient(new WebChromeClient() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean onShowFileChooser(
                        WebView webView, ValueCallback<Uri[]> filePathCallback,
                        FileChooserParams fileChooserParams) {
                    // WebView expects each chooser callback to get exactly one value; an older
                    // pending one is answered with null before it is replaced, otherwise the
                    // page's earlier request would never finish.
                    if (JsWebview.this.filePathCallback != null) {
                        JsWebview.this.filePathCallback.onReceiveValue(null);
                        JsWebview.this.filePathCallback = null;
                    }

                    // Stored before launching, because onActivityResult reads this field rather
                    // than the parameter.
                    JsWebview.this.filePathCallback = filePathCallback;
                    Intent intent = fileChooserParams.createIntent();
                    // Returning false when no activity can handle the chooser intent tells WebView
                    // the chooser was not shown, and the callback is dropped so it is not answered
                    // later.
                    try {
                        JsWebview.this.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
                    } catch (ActivityNotFoundException e) {
                        JsWebview.this.filePathCallback = null;
                        return false;
                    }
                    return true;
                }
            });

            // Any file the page links for download goes through the same APK download path as the
            // bridge call, with an empty appId, so no progress is pushed to the page and no report
            // is sent.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    startDownload(url);
                }
            });

            // Applied to whichever bar was chosen, after all its children are set up.
            UiUtils.adjustForStatusBar(titleBar);
        }
    }

    /**
     * Only the file chooser result does anything here; the REQUEST_OTHER branch returns without
     * action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FILE_CHOOSER:
                // onShowFileChooser exists only from Lollipop on, so on older versions there is
                // never a pending callback to answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (null == filePathCallback) {
                        return;
                    }
                    // parseResult turns the activity result into a Uri array, or null when the
                    // user cancelled, and the callback is cleared so the next chooser starts
                    // fresh.
                    filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    filePathCallback = null;
                }
                break;
            case REQUEST_OTHER:
                if (null == uploadMessage) {
                    return;
                }
                break;
        }
    }

    /**
     * Opens the URL in an external viewer when it carries a system_browser query parameter,
     * whatever its value, even empty, and returns whether it did.
     */
    private boolean openSystemBrowserIfNeeded(String url) {
        try {
            // Uri.parse throws on a null URL, and getQueryParameter throws on opaque URIs such as
            // mailto links; both end in the catch and count as "not handled".
            Uri uri = Uri.parse(url);
            String nnsSystemBrowser = uri.getQueryParameter("system_browser");
            // Example: a URL ending in ?system_browser=1 opens outside the app and returns true,
            // while one without the parameter returns false and stays in the WebView.
            if (nnsSystemBrowser != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows the toast only on mobile data, for isUnicomUser values 1 or 2, and only when this page
     * was not opened from settings or about-us.
     */
    private void showExemptFlowTip() {
        if (ConnectionChangeUtil.currentState == ConnectionChangeUtil.STATE_MOBILE) {//移动网络
            if ((MyApplication.isUnicomUser == 1 || MyApplication.isUnicomUser == 2) && !from.equals("setting") && !from.equals("about_us")) {
                UiUtils.showToast(JsWebview.this, getString(R.string.outside_exempt_flow));
            }
        }
    }

    /**
     * Supplies the base URL that createPayOrder requires; if it is left empty or "null", order
     * creation does nothing.
     */
    @Override
    public void initData() {
        payBaseUrl = MyApplication.getInstance().getN1Entity().getN60_a().getUrl();
    }

    /**
     * Page history is consumed first; only when the WebView cannot go back does the screen report
     * its dwell time and close.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            Date endTime = new Date();
            // Whole seconds since onCreate, truncated: 125400 ms gives 125.
            int time = (int) ((endTime.getTime() - startTime.getTime()) / 1000);
            // The ad event is sent only when the launch carried both ad extras, with the dwell
            // seconds as the event value.
            if (intent.getStringExtra("adv_name") != null && intent.getStringExtra("nns_ad_pos_id") != null) {
                Map<String, String> clickPart = new HashMap<String, String>();
                clickPart.put("positionId", intent.getStringExtra("nns_ad_pos_id"));
                clickPart.put("advContent", intent.getStringExtra("adv_name"));
                MobclickAgent.onEventValue(this, "koznakadv", clickPart, time);
            }
            // A page opened from the launcher has no screen beneath it, so Main is started before
            // finishing.
            if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("launcher")) {
                startActivity(new Intent(JsWebview.this, Main.class));
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Parses an intent-scheme URL into an Intent and starts it; parse errors and missing handler
     * activities are printed and otherwise ignored.
     */
    public void openIntentUrl(String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url,
                    Intent.URI_INTENT_SCHEME);
            // BROWSABLE plus the cleared component and selector limit the page to activities that
            // accept browser links; the URL cannot name a specific class.
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The page sends the string "true" to hide the bar; any other value shows it. A null value
     * throws before either branch.
     */
    private void registerNavBarHandler() {
        registerHandler("appFunc_IsHideNavBar", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                if (data.equals("true")) {
                    titleBar.setVisibility(View.GONE);
                } else {
                    titleBar.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    /**
     * Replaces the title text but not its visibility, so a title stays hidden if the launch intent
     * had none.
     */
    private void registerNavTitleHandler() {
        registerHandler("appFunc_UpdateNavTitle", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                titleView.setText(data);
            }
        });
    }

    private void registerLogHandler() {
        registerHandler("appFunc_printLog", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                LogUtils.error("JsWebview", data);
            }
        });
    }

    /**
     * Routes the page's back request through onBackPressed, so it also walks history first and
     * reports dwell time on exit.
     */
    private void registerBackHandler() {
        registerHandler("appFunc_Back", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                onBackPressed();
            }
        });
    }

    /**
     * The progress dialog is shown and dismissed through one shared helper, so the page must pair
     * start and stop calls itself.
     */
    private void registerLoadingStartHandler() {
        registerHandler("appFunc_StartLoadingAnimation", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                ProgressDialogHelper.getInstance().showProgress(JsWebview.this, true);
            }
        });
    }

    private void registerLoadingStopHandler() {
        registerHandler("appFunc_StopLoadingAnimation", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                ProgressDialogHelper.getInstance().dismissProgress();
            }
        });
    }

    /**
     * Thin wrapper so every registration goes through the same WebView.
     */
    private void registerHandler(String handlerName, BridgeHandler handler) {
        webView.registerHandler(handlerName, handler);
    }

    /**
     * Calls the named JS function with a string payload; whatever the page answers is only logged.
     */
    private void sendToJs(String event, String data) {
        webView.callHandler(event, data, new JsCallback() {

            @Override
            public void onCallBack(String data) {
                Log.e("data", data);
            }

        });
    }

    /**
     * Builds the JSON string the page receives in reply to appFunc_getSomeParams, and also as the
     * push in onResume. The key names are sent exactly as written because the page reads them.
     */
    private String getUserParamsJson() {
        UserInfo userInfo = PrefsStore.loadUserInfo(this);
        String carrier = "Unknown";
        // nud 1, 2 and 3 map to the three carrier names; any other value stays "Unknown".
        if (MyApplication.nud == 1) {
            carrier = "Mobile";
        } else if (MyApplication.nud == 2) {
            carrier = "Unicom";
        } else if (MyApplication.nud == 3) {
            carrier = "Telecom";
        }
        // The values go into the string without escaping, so they are assumed to contain no
        // quotes.
        String userJson = "{\"userId\":\"" + userInfo.getUser_id() + "\", \"tocken\":\"" + userInfo.getWeb_token()
                + "\", \"telephone\":\"" + userInfo.getTelephone()
                + "\", \"version\":\"" + MyApplication.APK_VERSION
                + "\", \"n41_url\":\"" + MyApplication.getInstance().getN1Entity().getN41_a().getUrl()
                + "\", \"n219_url\":\"" + MyApplication.getInstance().getN1Entity().getN219_a().getUrl()
                + "\", \"deviceId\":\"" + MyApplication.MAC_ADDRESS
                + "\", \"carrier\":\"" + carrier + "\"}";
        return userJson;
    }

    /**
     * The reply is sent only when the page currently shown is on the launch URL's host; for any
     * other page the callback is never called, so the JS side waits with no answer.
     */
    private void registerParamsHandler() {
        registerHandler("appFunc_getSomeParams", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                if (isLaunchOrigin(webView.getUrl())) {
                    jsCallback.onCallBack(getUserParamsJson());
                }
            }
        });
    }

    /**
     * Compares the host of the current page with the host of the launch URL, ignoring letter case.
     * It returns false when either URL is missing or the page has no host.
     */
    private boolean isLaunchOrigin(String pageUrl) {
        if (pageUrl == null || intent == null || intent.getStringExtra("url") == null) {
            return false;
        }
        String pageHost = Uri.parse(pageUrl).getHost();
        String launchHost = Uri.parse(intent.getStringExtra("url")).getHost();
        // equalsIgnoreCase takes a null argument without error, so a launch URL without a host
        // simply fails the match.
        return pageHost != null && pageHost.equalsIgnoreCase(launchHost);
    }

    /**
     * Codes from the page: "1" opens login, "2" opens phone binding, "10000" and anything else do
     * nothing.
     */
    private void registerJumpHandler() {
        registerHandler("appFunc_Jump2Act", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                if (data.equals("1")) {
                    Intent intent = new Intent();
                    intent.setClass(JsWebview.this, Login.class);
                    startActivity(intent);
                    // Marked before the user returns so onResume reloads the page; cache and form
                    // data are cleared so the reload shows logged-in content.
                    needReloadOnResume = true;
                    webView.clearCache(true);
                    webView.clearFormData();
                } else if (data.equals("2")) {
                    Intent intent = new Intent();
                    intent.setClass(JsWebview.this, ThirdBindPhone.class);
                    startActivity(intent);
                } else if (data.equals("10000")) {

                }
            }
        });
    }

    /**
     * The page passes an image URL; the file name is the part after the last slash, e.g.
     * ".../img/qr.png" gives "qr.png", and a URL with no slash uses the whole string.
     */
    private void registerSaveImageHandler() {
        registerHandler("appFunc_SaveImage", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                // The permission is requested, then the stored flag is checked at once; if it is
                // not yet granted the user sees a five-second toast and the page has to call
                // again.
                requestWriteStoragePermission();
                if (writeStoragePermissionGranted) {
                    int pos = data.lastIndexOf("/");
                    String fileName = data.substring(pos + 1);
                    saveImage(data, fileName);
                } else {
                    UiUtils.showToast(JsWebview.this, getString(R.string.need_storage_perm), 5000);
                }
            }
        });
    }

    /**
     * The page passes a JSON string; only its androidKey is used to build the QQ link.
     */
    private void registerJoinQQHandler() {
        registerHandler("appFunc_JoinQQGroup", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                joinQQGroup(data);
            }
        });
    }

    /**
     * Returns true once the intent has been started; invalid JSON or no app for the link shows the
     * "QQ missing or outdated" toast and returns false.
     */
    public boolean joinQQGroup(String url) {
        try {
            JSONObject obj = new JSONObject(url);
            String key = obj.optString("androidKey");
            String groupId = obj.optString("groupID");
            Intent intent = new Intent();
            // The key is appended as given, at the end of a fixed, already percent-encoded link.
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
            startActivity(intent);
            return true;
        } catch (Exception e) {
            UiUtils.showToast(JsWebview.this, getString(R.string.noinstall_QQ_or_version_old));
            return false;
        }
    }

    /**
     * Downloads the image into a fixed folder under the external storage root, then adds it to the
     * gallery. The start toast appears at once, and the "saved" toast only after the file is
     * finished.
     */
    private void saveImage(String url, String fileName) {
        // The same folder holds every saved image, so a second save with the same file name goes
        // to the same path.
        final String savePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/DCIM/Koznak/";     //sd 卡保存微信二维码的地址
        try {
            FileDownloader downloader = new FileDownloader(getApplicationContext(), url,
                    savePath, fileName, new FileDownloader.DownloadCallback() {

                @Override
                public void onDownloadFinished(boolean result, File out) {
                    if (result) {
                        try {
                            // insertImage adds the file to the media store under the file name; if
                            // the file has vanished in the meantime, only the stack trace is
                            // printed and no "saved" toast follows.
                            MediaStore.Images.Media.insertImage(getContentResolver(), out.getAbsolutePath(), fileName, "Koznak");
                            notifyImageSaved(savePath, out);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            // Any error while creating or starting the downloader is swallowed, and the start
            // toast is then skipped.
            downloader.start();
            UiUtils.showToast(JsWebview.this, getString(R.string.download_wechat_code));
        } catch (Exception ex) {

        }
    }

    /**
     * Makes the save visible in the gallery and then posts the success toast through the handler,
     * so the toast runs on the main thread whatever thread the download callback uses.
     */
    private void notifyImageSaved(String savePath, File imageFile) {
        // From KitKat on, the save folder path is passed to the media scanner; older versions get
        // the ACTION_MEDIA_MOUNTED broadcast for that folder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(JsWebview.this, new String[]{
                    savePath
            }, null, null);
        } else {
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_MOUNTED);
            intent.setData(Uri.fromFile(new File(savePath)));
            sendBroadcast(intent);
        }
        handler.sendEmptyMessage(MSG_SAVE_IMAGE_DONE);
    }

    /**
     * The page sends JSON whose "type" picks the action: 100001 login, 800001 create an order,
     * 200001 a video list, 510001 playback. Any other type, or invalid JSON, does nothing.
     */
    private void registerVipHandler() {
        registerHandler("appFunc_Jump2KoznakVip", new BridgeHandler() {

            @Override
            public void handle(String data, JsCallback jsCallback) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // Missing or non-numeric "type" becomes 0, which matches no branch.
                    int type = obj.optInt("type", 0);
                    Intent intent = new Intent();
                    if (type == 100001) //未登陆
                    {
                        needReloadOnResume = true;
                        intent.setClass(JsWebview.this, Login.class);
                        startActivity(intent);
                        webView.clearCache(true);
                        webView.clearFormData();
                    } else if (type == 800001) //创建订单
                    {
                        // All product fields are read inside createPayOrder from the same JSON
                        // object.
                        createPayOrder(obj);
                    } else if (type == 200001) //电影列表
                    {
                        // Missing ids become "" rather than null, so the list screen always gets
                        // both extras.
                        String nns_category_id = obj.optString("nns_category_id", "");
                        String media_assets_id = obj.optString("media_assets_id", ""); //媒资id
                        intent.putExtra("title", "VIP");
                        intent.putExtra("nns_category_id", nns_category_id);
                        intent.putExtra("media_asset_id", media_assets_id);
                        intent.setClass(JsWebview.this, VideoListActivity.class);
                        startActivity(intent);
                    } else if (type == 510001)  //前往播放(点播)
                    {
                        // Set so that the page reloads when the user comes back from playback.
                        needReloadOnResume = true;
                        String id = obj.optString("id", "");
                        String video_id = obj.optString("video_id", "");
                        String asset_import_id = obj.optString("asset_import_id", "");
                        String video_name = obj.optString("name", "");
                        String video_thumb = obj.optString("img_v", "");
                        String video_type = obj.optString("video_type", "");
                        String assetsId = obj.optString("media_assets_id", "");

                        // Only the fields set here reach PlayVideo.
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.setId(video_id);
                        videoInfo.setName(video_name);
                        videoInfo.setAssetsId(assetsId);
                        videoInfo.setType(video_type);
                        videoInfo.setThumb(video_thumb);
                        intent.putExtra("video", videoInfo);
                        intent.setClass(JsWebview.this, PlayVideo.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * Creates the WeChat API with the page-given wxId on every call and keeps it in the field; a
     * request is sent only when the page also passed a non-empty url.
     */
    private void registerWeChatSignHandler() {
        registerHandler("appFunc_WeChatSigning", new BridgeHandler() {

            @Override
            public void handle(String data, JsCallback jsCallback) {
                try {
                    JSONObject obj = new JSONObject(data);
                    String url = obj.optString("url", "");
                    String appId = obj.optString("wxId", "");
                    wxApi = WXAPIFactory.createWXAPI(JsWebview.this, appId);
                    // An empty url leaves the API created but sends nothing.
                    if (!url.equals("")) {
                        OpenWebview.Req req = new OpenWebview.Req();
                        req.url = url;
                        wxApi.sendReq(req);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Stores the page's share text and link in the fields, then opens the share board; the actual
     * share is built later in shareBoardListener.
     */
    private void registerShareHandler() {
        registerHandler("callAppFunc_WebShare", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                try {
                    // Missing keys become "", so the share still opens with blank text or link.
                    JSONObject obj = new JSONObject(data);
                    shareTitle = obj.optString("shareTitle", "");
                    shareContent = obj.optString("shareString", "");
                    shareUrl = obj.optString("shareUrl", "");
                    // The same listener is passed twice, once per list entry.
                    new ShareAction(JsWebview.this).setDisplayList(shareMediaList)
                            .setListenerList(shareListener, shareListener)
                            .setShareboardclickCallback(shareBoardListener)
                            .open();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The page passes appId and url; the appId is also kept in the field, and a non-empty one
     * turns on progress pushes and the completion report.
     */
    private void registerDownloadHandler() {
        registerHandler("appFunc_startToDownload", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                try {
                    JSONObject obj = new JSONObject(data);
                    String appId = obj.optString("appId", "");
                    // The local appId is what downloadApk uses.
                    JsWebview.this.appId = appId;
                    String url = obj.optString("url", "");
                    downloadApk(appId, url);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The page passes a key; the stored value for it is divided by 100 with integer division, e.g.
     * 12345 becomes "123", and the result is returned as a string.
     */
    private void registerReceivedSizeHandler() {
        registerHandler("jsFunc_receivedCurrentSize", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                long size = PrefsStore.getDownloadValue(JsWebview.this, data);
                jsCallback.onCallBack("" + size / 100);
            }
        });
    }

    /**
     * Downloads started by the WebView itself use an empty appId, so they only show notifications.
     */
    private void startDownload(String url) {
        downloadApk("", url);
    }

    /**
     * Starts an APK download, tracks its percent under a random id and, on completion, hands the
     * file to the installer; with a non-empty appId it also pushes progress to the page and sends
     * a download event.
     */
    private void downloadApk(final String appId, final String url) {
        Random rnd = new Random();
        // The id is in 0..99999 and doubles as the notification id.
        final int downloadId = rnd.nextInt(100000);
        String apkName = "app.apk";
        try {
            // The file name is the last path segment, e.g. ".../files/game.apk" gives "game.apk";
            // a malformed URL keeps "app.apk".
            URL u = new URL(url);
            String path = u.getPath();
            apkName = path.substring(path.lastIndexOf('/') + 1);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Registered at 0% before the download starts so that the first notification tick already
        // includes it.
        downloadProgress.put(downloadId, 0);
        // Any tick already queued is removed before a new one is sent, so a second download does
        // not start a second once-a-second loop.
        handler.removeMessages(MSG_UPDATE_NOTIFICATION);
        handler.sendEmptyMessage(MSG_UPDATE_NOTIFICATION);

        final String finalApkName = apkName;
        // The callbacks below run on the downloader's terms; only the progress push is moved to
        // the UI thread explicitly.
        cn.obrinex.kznk.download.FileDownloader.getInstance().download(this, url, apkName, new cn.obrinex.kznk.download.FileDownloader.DownloadCallback() {
            @Override
            public void onComplete() {
                Log.e("download_percent", "success      " + appId);

                // The task gets the file name and the app's external download folder before
                // install runs.
                DownloadTask downloadTask = new DownloadTask(JsWebview.this);
                downloadTask.setFileName(finalApkName);
                downloadTask.setFilePath(getExternalFilesDir("") + "/download/");

                DownloadTask.install();

                // Pages that started the download with an appId get a final "100" push and the
                // click-download event; WebView-started downloads skip both.
                if (!appId.equals("")) {
                    downloadProgress.put(downloadId, 100);
                    sendToJs("jsFunc_receivedCurrentSize", buildProgressJson(appId, "100"));
                    //下载成功后上报后台（下载）
                    ProtoMessages.ClickEvent.Builder eventBuilder = ProtoMessages.ClickEvent.newBuilder();
                    // The event records the web data type, the appId and the APK file name for the
                    // statistics sender.
                    eventBuilder.setEventType(ProtoMessages.EventType.EVENT_CLICK_DOWNLOAD);
                    eventBuilder.setTimestamp(System.currentTimeMillis());

                    ProtoMessages.DataInfo.Builder dataInfoBuilder = ProtoMessages.DataInfo.newBuilder();
                    dataInfoBuilder.setDataType(ProtoMessages.DataType.DATA_WEB);
                    dataInfoBuilder.setAppId(appId);
                    dataInfoBuilder.setFileName(finalApkName);
                    eventBuilder.setData(dataInfoBuilder);
                    ReportSender.getInstance().sendClickEvent(eventBuilder);

                }
                // The final notification is drawn here directly; the id is then removed so the
                // tick loop stops once no downloads remain.
                NotificationHelper.getInstance().showDownloadNotification(JsWebview.this, downloadId, "下载成功", "100%");
                downloadProgress.remove(downloadId);
            }

            // Only changes in percent are stored and pushed, so repeated reports of the same value
            // cost nothing.
            @Override
            public void onProgress(final int percent) {
                // The stored Integer is unboxed for the compare, e.g. stored 41 and reported 42
                // updates the map and pushes 42.
                if (downloadProgress.get(downloadId) != percent) {
                    downloadProgress.put(downloadId, percent);
                    if (!appId.equals("")) {
                        // Pushing to the page touches the WebView, which has to happen on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendToJs("jsFunc_receivedCurrentSize", buildProgressJson(appId, "" + percent));
                            }
                        });
                        Log.e("download_percent", percent + "      " + downloadId);
                    }
                }
            }

            // The id leaves the map right away, so the tick loop stops redrawing it; the page gets
            // "-10000" as its failure marker.
            @Override
            public void onError() {
                // The -10000 written here is removed on the next line, so only the push below
                // carries the failure value.
                downloadProgress.put(downloadId, -10000);
                downloadProgress.remove(downloadId);
                NotificationHelper.getInstance().showDownloadNotification(JsWebview.this, downloadId, "下载失败", "");
                Log.e("download_percent", "failed      " + appId);
                if (!appId.equals("")) {
                    sendToJs("jsFunc_receivedCurrentSize", buildProgressJson(appId, "-10000"));
                }
            }
        });
    }

    /**
     * Produces the payload for jsFunc_receivedCurrentSize, e.g. id "a1" and percent "55" give
     * {"id":"a1", "percent":"55"}.
     */
    private String buildProgressJson(String id, String percent) {
        return "{\"id\":\"" + id + "\", \"percent\":\"" + percent + "\"}";
    }

    /**
     * Turns the share SDK's result into a toast: success, failure or cancel. Nothing is sent to
     * the page.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA arg0) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            UiUtils.showToast(JsWebview.this, getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            UiUtils.showToast(JsWebview.this, getString(R.string.share_failed));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            UiUtils.showToast(JsWebview.this, getString(R.string.share_cancel));
        }

    };

    /**
     * Builds one web share from the stored title, text and link with a fixed thumbnail, and sends
     * it to the tapped platform.
     */
    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform platform, SHARE_MEDIA shareMedia) {
            UMImage umImage = new UMImage(JsWebview.this, R.drawable.weixin_share_logo);//资源文件

            // shareUrl etc. hold whatever the most recent callAppFunc_WebShare call stored.
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle(shareTitle);//标题
            web.setThumb(umImage);  //缩略图
            web.setDescription(shareContent);//描述

            // The QQ and Qzone shares need storage permission; the flags are checked right after
            // asking, so a fresh grant only helps on the next tap.
            if (shareMedia == SHARE_MEDIA.QQ) {
                requestWriteStoragePermission();
                requestReadStoragePermission();
                if (readStoragePermissionGranted && readStoragePermissionGranted) {
                    new ShareAction(JsWebview.this).setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(shareListener)
                            .withMedia(web)
                            .share();
                } else {
                    UiUtils.showToast(JsWebview.this, getString(R.string.need_storage_perm));
                }

            } else if (shareMedia == SHARE_MEDIA.QZONE) {
                requestWriteStoragePermission();
                requestReadStoragePermission();
                if (readStoragePermissionGranted && readStoragePermissionGranted) {
                    new ShareAction(JsWebview.this).setPlatform(SHARE_MEDIA.QZONE)
                            .setCallback(shareListener)
                            .withMedia(web)
                            .share();
                } else {
                    UiUtils.showToast(JsWebview.this, getString(R.string.need_storage_perm));
                }
            } else if (shareMedia == SHARE_MEDIA.TENCENT) {
                new ShareAction(JsWebview.this).setPlatform(SHARE_MEDIA.TENCENT)
                        .setCallback(shareListener)
                        .withMedia(web)
                        .share();
            } else if (shareMedia == SHARE_MEDIA.WEIXIN) {
                new ShareAction(JsWebview.this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(shareListener)
                        .withMedia(web)
                        .share();
            } else if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
                new ShareAction(JsWebview.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .withMedia(web)
                        .share();
            } else if (shareMedia == SHARE_MEDIA.SINA) {
                new ShareAction(JsWebview.this).setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(shareListener)
                        .withMedia(web)
                        .share();
            }
        }
    };


    /**
     * Builds the create-order request from the page's product JSON and, when the server returns
     * state "0", records the order in MyApplication.payValue and opens Payment. It does nothing
     * when payBaseUrl is empty or "null".
     */
    private void createPayOrder(JSONObject obj) {
        try {
            // payBaseUrl comes from initData; the literal "null" is treated the same as empty.
            if (null != payBaseUrl && !payBaseUrl.equals("") && !payBaseUrl.equals("null")) {
                String currency_type = obj.optString("currency_type", "");
                String product_id = obj.optString("product_id", ""); //产品id
                String product_name = obj.optString("product_name", ""); //产品名称
                String product_fee_id = obj.optString("product_fee_id", ""); //产品计费id
                String rule_discount = obj.optString("rule_discount", "");
                String nns_product_price = obj.optString("price", "");
                String nns_rule_id = obj.optString("nns_rule_id", "");
                // The paid amount is the discount when one is given, else the price. Example:
                // price "30" and rule_discount "25" send nns_money and nns_order_price 25 and
                // nns_product_price 30.
                String nns_money = nns_product_price;
                if (!rule_discount.equals("")) {
                    nns_money = obj.optString("rule_discount", ""); //支付价格
                }
                // The dialog is dismissed in both onSuccess and onFailure, so it always ends when
                // the request ends.
                ProgressDialogHelper.getInstance().showProgress(this, true);
                //创建订单的url
                String createOrderUrl = payBaseUrl + AppConfig.queryWithPrefix
                        + "&nns_func=create_pay_order"
                        + "&nns_user_id="
                        + PrefsStore.loadUserInfoFromAppContext().getUser_id()
                        + "&nns_webtoken="
                        + PrefsStore.loadUserInfoFromAppContext().getWeb_token()
                        + "&nns_video_type=&nns_video_id=&nns_video_index_id=&nns_partner_id=xjcbc&nns_order_type=product_buy"
                        + "&nns_currency_type=" + currency_type
                        + "&nns_from_type=CMS"
                        + "&nns_product_id=" + product_id //产品id
                        + "&nns_name=" + product_name //产品名称
                        + "&nns_product_name=" + product_name //产品名称
                        + "&nns_rule_id=" + nns_rule_id //计费id
                        + "&nns_money=" + nns_money //真实支付价格
                        + "&nns_order_price=" + nns_money //订单价格
                        + "&nns_product_price=" + nns_product_price
                        + "&nns_product_num=" + productNum
                        + "&nns_product_fee_id=" + product_fee_id;

                // The request URL is built by string concatenation with the stored user id and web
                // token and the page-given product fields.
                HttpClient.getInstance().get(createOrderUrl, new HttpClient.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject paramJSONObject) {
                        ProgressDialogHelper.getInstance().dismissProgress();
                        // A null body is shown as a network timeout.
                        if (null == paramJSONObject) {
                            UiUtils.showToast(JsWebview.this, getResources().getString(R.string.net_timeout));
                        } else {
                            try {
                                // A missing result, pay_order or buy_order object leads to a
                                // NullPointerException caught below, which shows the generic
                                // request error.
                                JSONObject resultObj = paramJSONObject.optJSONObject("result");
                                String state = resultObj.optString("state", "");
                                // After a successful order the page reloads on return, and the
                                // user center playlist and VIP recommendations are flagged to
                                // refresh.
                                if (state.equals("0")) {     //创建订单成功
                                    needReloadOnResume = true;
                                    UserCenterFragment.setForcePlaylistReload(true);
                                    VipRecommendFragment.setNeedRefresh(true);

                                    JSONObject payOrderObj = paramJSONObject.optJSONObject("pay_order");
                                    String order_id = payOrderObj.optString("id", "");

                                    JSONObject buyOrderObj = paramJSONObject.optJSONObject("buy_order");
                                    String order_total_price = buyOrderObj.optString("order_total_price", "");
                                    // payValue is shared app-wide and is sent to the analytics
                                    // event before Payment opens; the video fields are blanked
                                    // because this is a product purchase.
                                    MyApplication.payValue.put("order_id", order_id);
                                    MyApplication.payValue.put("pay_status", "pay_create");
                                    MyApplication.payValue.put("p_name", product_name);  //产品名称
                                    MyApplication.payValue.put("p_id", product_id);     //产品id
                                    MyApplication.payValue.put("price", nns_product_price); //原价
                                    MyApplication.payValue.put("dis_price", nns_product_price); //优惠后价格
                                    MyApplication.payValue.put("order_create_time", System.currentTimeMillis()); //订单创建时间
                                    MyApplication.payValue.put("video_id", "");
                                    MyApplication.payValue.put("video_name", "");

                                    STCBigData.onEvent("pay", "JsWebview", "Payment", MyApplication.payValue);
                                    // Payment receives the raw server response and the page's
                                    // product JSON as strings, along with the order id, product id
                                    // and total.
                                    startActivity(new Intent(JsWebview.this, Payment.class)
                                            .putExtra("id", order_id)
                                            .putExtra("nns_product_id", product_id)
                                            .putExtra("order_total_price", order_total_price)
                                            .putExtra("jsonOrder", paramJSONObject.toString())
                                            .putExtra("jsonProduct", obj.toString()));
                                } else { // 创建订单失败
                                    // The server's state code is appended to the error text.
                                    UiUtils.showToast(JsWebview.this, getString(R.string.request_error) + resultObj.optString("state", ""));
                                }
                            } catch (NullPointerException e) {
                                // The payment flow does not start.
                                UiUtils.showToast(JsWebview.this, getString(R.string.request_error));

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call request, Exception e) {
                        ProgressDialogHelper.getInstance().dismissProgress();
                        UiUtils.showToast(JsWebview.this, getResources().getString(R.string.net_timeout));
                    }
                });
            }
        } catch (NullPointerException exception) {
            // A NullPointerException while building the request, e.g. missing stored user info, is
            // shown as a timeout.
            UiUtils.showToast(JsWebview.this, getResources().getString(R.string.net_timeout));
        }
    }

    /**
     * Pauses the page and, on HONEYCOMB and later, the WebView timers, which apply to every
     * WebView in the process; onResume resumes them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("JsWebview");
        MobclickAgent.onPause(this);

        // The check wraps both calls, so on older versions neither runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    /**
     * Reuses this screen for a new launch: the new extras are merged into the current intent, the
     * new URL is loaded and the handlers are registered again. setupViews returns at once because
     * the title bar already exists, so the title and "from" keep their first values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The merged intent is stored in the field because every handler and click reads extras
        // through it.
        setIntent(intent);
        getIntent().putExtras(intent);
        this.intent = getIntent().putExtras(intent);
        // Unlike onCreate, this load does not check the system_browser parameter.
        webView.loadUrl(this.intent.getStringExtra("url"));
        // The handlers are registered on the same WebView again.
        syncDownloadState();
        setupViews();
    }

    /**
     * Reloads the page when a handler asked for it. A logged-in user on a VIP page also gets the
     * params pushed first, if the page is still on the launch host.
     */
    @Override
    protected void onResume() {
        setPageName("webView");
        super.onResume();
        MobclickAgent.onPageStart("JsWebview");
        MobclickAgent.onResume(this);

        UserInfo userInfo = PrefsStore.loadUserInfo(this);
        // The flag is cleared inside this block, so the general reload below does not reload a
        // second time.
        if (!userInfo.getUser_id().equals("") && !userInfo.getWeb_token().equals("") && from.equals("vip") && needReloadOnResume) {
            if (isLaunchOrigin(webView.getUrl())) {
                sendToJs("appFunc_getSomeParams", getUserParamsJson());
            }
            needReloadOnResume = false;
            webView.reload();
        }

        // Settings pages get fresh JsData on every resume, whether or not a reload happens.
        if (from.equals("setting")) {
            sendToJs("jsFunc_ReceiveParam", new Gson().toJson(new JsData()));
        }

        // Covers every other screen that set the flag: login, playback or payment.
        if (needReloadOnResume) {
            needReloadOnResume = false;
            webView.reload();
        }

        // Pairs with onPause's pause calls, but here they run on every version.
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * Stops the notification tick loop so the handler no longer posts for a destroyed activity; a
     * later download callback can still restart it.
     */
    @Override
    protected void onDestroy() {
        handler.removeMessages(MSG_UPDATE_NOTIFICATION);
        super.onDestroy();
    }

}
