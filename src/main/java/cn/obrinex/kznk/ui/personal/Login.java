/*
 * Login screen offering phone-and-password login through LoginManager, plus QQ and WeChat
 * authorization. QQ goes through UMShareAPI OAuth. WeChat sends an SDK request whose code comes
 * back in MyApplication.weChatCode and is picked up in onResume. Both third-party paths end in
 * requestLoginTicket, which fetches a ticket and calls LoginManager.login with it and the chosen
 * loginType. Every login outcome arrives in LoginClickListener.onTextChanged as a result string,
 * and success refreshes config, sends a statistics report, syncs the catch list and closes the
 * screen. Text watchers and a focus listener keep the clear buttons, login button background and
 * hint labels in step with the fields.
 */
package cn.obrinex.kznk.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.TextListener;
import cn.obrinex.kznk.entity.CatchEntity;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.CatchDispatcher;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.LogUtils;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.UserConfigLoader;

import com.google.gson.Gson;
import com.veldadex.statistics.model.ReportData;
import com.veldadex.statistics.proto.ProtoMessages;
import com.veldadex.statistics.core.ReportSender;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONObject;

public class Login extends BaseActivity {
    private EditText phoneInput, passwordInput;
    private TextView loginButton;
    private ImageView phoneClearButton, passwordClearButton, passwordVisibleButton;
    /**
     * Singleton store; its scores and praises are emptied each time this screen is created.
     */
    private AppDatabase userSession;
    private IWXAPI wxApi;
    /**
     * Blocks repeated WeChat requests until onResume clears it after the user returns.
     */
    private boolean wxAuthPending = false;
    /**
     * Chosen by requestLoginTicket before its request and read in that request's callback.
     */
    private LoginManager.LoginType loginType = null;//标记第三方登陆类型

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login);

        userSession = AppDatabase.getInstance();
        userSession.clearScores();
        userSession.clearPraises();

        // Wires all views and listeners before the WeChat API object is created.
        syncDownloadState();
        // The WeChat API is created and then registered with the same app id before any sendReq
        // call.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void syncDownloadState() {
        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));

        loginButton = (TextView) findViewById(R.id.bt_login);

        phoneClearButton = (ImageView) findViewById(R.id.img_phone_del);
        phoneClearButton.setOnClickListener(new LoginClickListener());

        passwordClearButton = (ImageView) findViewById(R.id.img_pwd_del);
        passwordClearButton.setOnClickListener(new LoginClickListener());

        passwordVisibleButton = (ImageView) findViewById(R.id.img_pwd_visible);
        passwordVisibleButton.setOnClickListener(new LoginClickListener());

        phoneInput = (EditText) findViewById(R.id.et_telephone);
        phoneInput.setOnFocusChangeListener(focusListener);
        // Re-evaluates both fields on every change. Example: phone "138" with an empty password
        // shows the clear icon but keeps the login_g_btn background; once both are non-empty the
        // background becomes login_b_btn.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                String telephone = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();

                if (!telephone.equals("")) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                    if (!password.equals("")) {
                        loginButton.setBackgroundResource(R.drawable.login_b_btn);
                    } else {
                        loginButton.setBackgroundResource(R.drawable.login_g_btn);
                    }
                } else {
                    phoneClearButton.setVisibility(View.GONE);
                    loginButton.setBackgroundResource(R.drawable.login_g_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Assigned after the phone watcher is attached; that watcher reads passwordInput only when
        // text changes, which happens after this line runs.
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordInput.setOnFocusChangeListener(focusListener);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                String telephone = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();

                // Mirrors the phone watcher, using the password field as the primary check.
                if (!password.equals("")) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                    if (!telephone.equals("")) {
                        loginButton.setBackgroundResource(R.drawable.login_b_btn);
                    } else {
                        loginButton.setBackgroundResource(R.drawable.login_g_btn);
                    }
                } else {
                    passwordClearButton.setVisibility(View.GONE);
                    loginButton.setBackgroundResource(R.drawable.login_g_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        LinearLayout resetPassword = (LinearLayout) findViewById(R.id.ll_reset_password);
        TextView register = (TextView) findViewById(R.id.tv_register);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        ImageView titleBg = (ImageView) findViewById(R.id.iv_title_bg);
        ImageView logo = (ImageView) findViewById(R.id.iv_logo);

        titleView.setText(getString(R.string.login));
        // The title background stretches to full width, with its height scaled from a 384 base by
        // UiUtils.scaleHeight.
        ViewGroup.LayoutParams bgParams = titleBg.getLayoutParams();
        bgParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        bgParams.height = UiUtils.scaleHeight(this, 384);
        titleBg.setLayoutParams(bgParams);

        // Each view gets a separate listener instance; they keep no state of their own, so this is
        // equivalent to sharing one.
        findViewById(R.id.iv_back).setOnClickListener(new LoginClickListener());
        loginButton.setOnClickListener(new LoginClickListener());
        resetPassword.setOnClickListener(new LoginClickListener());
        register.setOnClickListener(new LoginClickListener());
        (findViewById(R.id.iv_qq_login)).setOnClickListener(new LoginClickListener());
        (findViewById(R.id.iv_weChat_login)).setOnClickListener(new LoginClickListener());
    }

    private class LoginClickListener implements View.OnClickListener, TextListener {

        @Override
        public void onClick(View v) {

            // Created for every click but used only by the reset-password and register cases.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.iv_back:
                    Login.this.finish();
                    break;

                case R.id.img_phone_del:
                    phoneInput.setText("");
                    break;

                case R.id.img_pwd_del:
                    passwordInput.setText("");
                    break;

                case R.id.img_pwd_visible:
                    // the focus handler also stores the hint in the tag, so only TRUE means "visible"
                    if (!Boolean.TRUE.equals(passwordInput.getTag())) {
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passwordVisibleButton.setImageResource(R.drawable.visible);
                        passwordInput.setTag(true);
                    } else {
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordVisibleButton.setImageResource(R.drawable.invisible);
                        // Null returns the field to hidden mode; a hint string later stored in the
                        // tag by toggleHint also reads as hidden.
                        passwordInput.setTag(null);
                    }
                    break;

                case R.id.ll_reset_password:
                    intent.setClass(Login.this, ResetPassword.class);
                    startActivity(intent);
                    break;

                case R.id.bt_login:
                    // The dialog is closed in onTextChanged when LoginManager reports back.
                    ProgressDialogHelper.getInstance().showProgress(Login.this, true);
                    // Phone login passes a null ticket; ticket logins come through
                    // requestLoginTicket instead.
                    LoginManager.getInstance().login(getApplicationContext(), phoneInput.getText().toString(),
                            passwordInput.getText().toString(), new LoginClickListener(), null, LoginManager.LoginType.phone);
                    break;

                case R.id.tv_register:
                    intent.setClass(Login.this, Register.class);
                    startActivity(intent);
                    break;

                case R.id.iv_weChat_login:
                    loginWithWeChat();
                    break;

                case R.id.iv_qq_login:
                    authorizeThirdParty(SHARE_MEDIA.QQ);
                    break;
            }
        }

        @Override
        public void onTextChanged(String result) {
            // The progress dialog is closed first, for every outcome.
            ProgressDialogHelper.getInstance().dismissProgress();
            switch (result) {
                case "success":
                    MyApplication.getInstance().n3_a_d = "";
                    UserConfigLoader.getInstance().refreshConfig();
                    ReportData d = new ReportData();
                    d.setEventType(ProtoMessages.EventType.EVENT_CLICK_LOGIN);
                    d.setDataType(ProtoMessages.DataType.DATA_LOGIN);
                    // The report's seat id is whatever the phone field holds, including after a
                    // third-party login.
                    d.setSeatId(phoneInput.getText().toString());
                    ReportSender.getInstance().sendReport(d);
                    syncCatchList();
                    // The screen closes right after syncCatchList starts its request, so the
                    // catch-list result is handled after this screen is gone.
                    Login.this.finish();
                    break;

                // not_login is shown with the "fields must not be empty" message.
                case "not_login":
                    UiUtils.showCenteredToast(Login.this, getString(R.string.input_not_null));
                    break;

                case "password_error":
                    UiUtils.showCenteredToast(Login.this, getString(R.string.password_error));
                    break;

                case "user_not_existed":
                    UiUtils.showCenteredToast(Login.this, getString(R.string.user_not_existed));
                    break;

                case "cant_use":
                    UiUtils.showCenteredToast(Login.this, getString(R.string.cant_use));
                    break;

                case "on_error":
                    UiUtils.showCenteredToast(Login.this, getString(R.string.net_error));
                    break;

                case "json_error":
                    UiUtils.showCenteredToast(Login.this, getString(R.string.request_error));
                    break;

                default:
                    UiUtils.showCenteredToast(Login.this, getString(R.string.login_failed) + result);
                    break;
            }
        }
    }

    /**
     * On focus gain, moves the current hint into the view's tag and blanks it. On focus loss, it
     * restores the hint passed in rather than the tag. On the password field this tag is the one
     * the visibility toggle also uses.
     */
    private void toggleHint(EditText view, boolean isFocus, String hint) {
        if (isFocus) {
            view.setTag(view.getHint().toString());
            view.setHint("");
        } else
            view.setHint(hint);
    }

    /**
     * The small label above each field is hidden only when that field loses focus while empty;
     * otherwise it stays visible.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean isFocus) {
            switch (view.getId()) {

                case R.id.et_telephone:
                    if (!isFocus && phoneInput.getText().toString().equals(""))
                        findViewById(R.id.phone_hint).setVisibility(View.INVISIBLE);
                    else
                        findViewById(R.id.phone_hint).setVisibility(View.VISIBLE);
                    toggleHint((EditText) findViewById(R.id.et_telephone),
                            isFocus, getResources().getString(R.string.input_telephone));
                    break;

                case R.id.et_password:
                    if (!isFocus && passwordInput.getText().toString().equals(""))
                        findViewById(R.id.password_hint).setVisibility(View.INVISIBLE);
                    else
                        findViewById(R.id.password_hint).setVisibility(View.VISIBLE);
                    toggleHint((EditText) findViewById(R.id.et_password),
                            isFocus, getResources().getString(R.string.input_password));
                    break;
            }
        }
    };

    /**
     * type and extend are appended to the URL as given, without encoding. "qq_web" and "qq_app"
     * select qq and "weixin_app" selects webchat, while any other type leaves loginType as it was.
     */
    private void requestLoginTicket(String type, String extend) {
        ProgressDialogHelper.getInstance().showProgress(Login.this, true);

        String requestUrl = MyApplication.getInstance().getN1Entity().getN217_a().getUrl() +
                "?nns_func=scaaa_get_login_scan_code&nns_type=" + type + "&nns_extend_param=" + extend;

        switch (type) {
            case "qq_web":
            case "qq_app":
                loginType = LoginManager.LoginType.qq;
                break;

            case "weixin_app":
                loginType = LoginManager.LoginType.webchat;
                break;

            default:
                break;
        }

        HttpClient.getInstance().get(requestUrl, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Without a data object the flow stops here; otherwise LoginManager.login gets the
                // ticket plus the current field text, and its result reaches onTextChanged, which
                // closes the dialog.
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    ProgressDialogHelper.getInstance().dismissProgress();
                    UiUtils.showCenteredToast(Login.this, getString(R.string.request_error));
                    return;
                }
                String ticket = data.optString("ticket");
                LoginManager.getInstance().login(getApplicationContext(), phoneInput.getText().toString(),
                        passwordInput.getText().toString(), new LoginClickListener(), ticket, loginType);
            }

            @Override
            public void onFailure(Call request, Exception e) {
                ProgressDialogHelper.getInstance().dismissProgress();
                UiUtils.showCenteredToast(Login.this, getString(R.string.net_error));
            }
        });
    }

    private void loginWithWeChat() {
        // The flag is set before sendReq. If the request cannot be sent, a toast appears and the
        // flag stays set until the next onResume.
        if (!wxAuthPending) {
            wxAuthPending = true;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            if (!wxApi.sendReq(req)) {
                UiUtils.showCenteredToast(this, getString(R.string.acct_wechat_not_installed));
            }
        }
    }

    /**
     * Requests a qq_app scan code and opens JsWebview with data.url; the ticket is read but not
     * used, and the failure callback does nothing.
     */
    private void openQqLoginPage() {
        String requestUrl = MyApplication.getInstance().getN1Entity().getN217_a().getUrl()
                + "?nns_func=scaaa_get_login_scan_code&nns_type=qq_app";

        HttpClient.getInstance().get(requestUrl, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                JSONObject data = response.optJSONObject("data");
                String ticket = data.optString("ticket");
                String url = response.optJSONObject("data").optString("url");

                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.setClass(Login.this, JsWebview.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(Call request, Exception e) {

            }
        });
    }

    private void authorizeThirdParty(SHARE_MEDIA type) {

        // Callbacks for the UMShareAPI authorization started at the end of this method; only
        // onComplete continues the login.
        UMAuthListener umAuthListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // Dispatches on the platform name: QQ sends its access_token as a qq_app ticket
                // request, and any other platform sends openid as weixin_app.
                if (share_media.name().equals("QQ"))
                    requestLoginTicket("qq_app", map.get("access_token"));
                else
                    requestLoginTicket("weixin_app", map.get("openid"));

                // Logs the openid at error level via LogUtils for every completed authorization.
                LogUtils.error("openid", map.get("openid"));
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                UiUtils.showCenteredToast(Login.this, getString(R.string.auth_failed));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                UiUtils.showCenteredToast(Login.this, getString(R.string.auth_canceled));
            }
        };

        // The outcome arrives in umAuthListener only because onActivityResult forwards results to
        // UMShareAPI.
        UMShareAPI.get(this).doOauthVerify(this, type, umAuthListener);
    }

    private void syncCatchList() {

        // Runs only when the stored user id is non-empty, i.e. after the login stored its user
        // info.
        if (!PrefsStore.loadUserInfoFromAppContext().getUser_id().equals("")) {
            HttpClient.getInstance().getString(MyApplication.getInstance().getN1Entity().getN40_a().getUrl() +
                    "?nns_func=get_catch_list_v2", new HttpClient.NetCallback() {
                @Override
                public void onSuccess(String response) {
                    // The response is parsed with Gson into CatchEntity and dispatched with an
                    // empty string and -1; a failed request is ignored.
                    CatchEntity entity = new Gson().fromJson(response, CatchEntity.class);
                    CatchDispatcher.getInstance().dispatch(entity, "", -1);
                }

                @Override
                public void onFailure(Call request, Exception e) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the QQ authorization never reaches umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        setPageName("login");
        super.onResume();

        // weChatCode is filled elsewhere when WeChat returns. It is consumed once and cleared so a
        // later resume does not repeat the login.
        if (!MyApplication.weChatCode.equals("")) {
            requestLoginTicket("weixin_app", MyApplication.weChatCode);
            MyApplication.weChatCode = "";
        }

        // Cleared on every resume, so the WeChat button works again after the user comes back from
        // WeChat.
        wxAuthPending = false;

        // Paired with the page-end and pause calls in onPause.
        MobclickAgent.onPageStart("Login");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("Login");
        MobclickAgent.onPause(this);
    }
}
