/*
 * Coordinates login, logout and automatic re-login for the app's single user record, keeping the
 * static currentUser in step with PrefsStore and deciding where the UI goes afterwards. Every
 * login request passes through doLogin, which builds a scaaa_user_login URL and sends it with
 * HttpClient.get to a LoginResultHandler; that handler reads result.sub_state, saves the new token
 * and profile, registers a push alias and then calls navigateAfterLogout. Logout clears the
 * token-related fields and either logs straight back in with the stored telephone and password or
 * navigates at once. The needLogin and shouldRefresh flags, set by the public entry points, decide
 * whether navigation opens Login or refreshes the current BaseActivity.
 */
package cn.obrinex.kznk.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.TextListener;
import cn.obrinex.kznk.callback.ToggleListener;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.ui.Main;
import cn.obrinex.kznk.ui.UserCenterFragment;
import cn.obrinex.kznk.ui.VipRecommendFragment;
import cn.obrinex.kznk.ui.personal.Login;
import cn.obrinex.kznk.utils.stats.StatsReporter;

import com.veldadex.statistics.StatisticsSdk;
import com.dalnorix.data.acquisition.STCBigData;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.zhy.http.okhttp.OkHttpUtils;

import lhl.skinchangerlib.manager.SkinManager;

import org.json.JSONObject;

/**
 * 登录注销一体化及UI跳转处理
 */
public class LoginManager {

    /**
     * Saved on UserInfo through setUser_type after a successful login.
     */
    public enum LoginType {
        webchat, qq, phone
    }

    /**
     * Created on first use in getInstance.
     */
    private static LoginManager instance;
    /**
     * login, logoutUser and autoLogin reload it from PrefsStore before use; clearUserData and a
     * successful login replace it with a new UserInfo.
     */
    private static UserInfo currentUser;
    /**
     * needLogin makes navigateAfterLogout open the Login screen; shouldRefresh makes it refresh
     * the current activity instead; loginInProgress marks a pending login so a new doLogin cancels
     * the old one first.
     */
    private boolean needLogin = false, shouldRefresh = false, loginInProgress;

    public static LoginManager getInstance() {
        // Double-checked: the lock is taken only while no instance exists, and the second test
        // stops two threads from both creating one.
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 登录，目前支持3种方式：传统方式，微信，qq登录
     */
    public void login(Context context, String telephone, String password, TextListener textListener,
                      String ticket, LoginType
                          loginType) {
        // Reloaded so the handler and later steps read the stored credentials.
        currentUser = PrefsStore.loadUserInfo(context.getApplicationContext());
        // A non-null ticket alone is enough; otherwise both telephone and password must be
        // non-empty, or the listener hears not_login and no request is sent.
        if (ticket != null || hasCredentials(telephone, password)) {
            doLogin(context, telephone, password, textListener, ticket, loginType);
        } else {
            textListener.onTextChanged("not_login");
        }

    }

    /**
     * 检测用户是否已登录，如未登录则前往登录界面，已登录但以做到与用户相关的信息刷新
     */
    public void logoutWithRedirect(Context context, boolean ifNeedLogin, boolean ifShouldRefresh) {
        // Stored before logout so navigateAfterLogout sees it, whether reached directly or after a
        // re-login response.
        shouldRefresh = ifShouldRefresh;
        logoutUser(context, ifNeedLogin);
    }

    /**
     * 清除当前登录信息，有保存的账号密码时重新登录，否则按需跳转
     */
    public void logoutUser(Context context, boolean ifNeedLogin) {
        currentUser = PrefsStore.loadUserInfo(context.getApplicationContext());
        needLogin = ifNeedLogin;
        // Token and user id are reset on the app-context user and on currentUser; the id falls
        // back to MyApplication.MAC_ADDRESS.
        PrefsStore.loadUserInfoFromAppContext().setWeb_token("");
        PrefsStore.loadUserInfoFromAppContext().setUser_id(MyApplication.MAC_ADDRESS);
        currentUser.setWeb_token("");
        currentUser.setUser_id(MyApplication.MAC_ADDRESS);
        currentUser.setUser_level_begin_time("");
        currentUser.setUser_level_end_time("");
        currentUser.setUser_growth_value("");
        currentUser.setNns_vip_level("");
        currentUser.setNns_vip_name("");
        currentUser.setNns_img_h("");
        currentUser.setNns_status("");
        // Only token, id and level/VIP fields are cleared; telephone and password are kept and
        // saved, which is what lets the next lines log back in.
        PrefsStore.saveUserInfo(currentUser);
        StatisticsSdk.setTrackingInfo("", false, "");
        String telephone = currentUser.getTelephone();
        String password = currentUser.getPassword();
        // With stored credentials the user is logged straight back in with no listener, and
        // navigation then happens from the handler; otherwise navigation happens now.
        if (!telephone.equals("") && !password.equals("")) {
            doLogin(context, telephone, password, null, null, null);
        } else {
            navigateAfterLogout(context);
        }
    }

    /**
     * 网络可用时，已有token则刷新，否则用保存的账号密码登录
     */
    public void autoLogin(Context context) {
        // Nothing is done while the network is unavailable.
        if (TimeFormatter.getInstance().isNetworkAvailable(context)) {
            currentUser = PrefsStore.loadUserInfo(context.getApplicationContext());
            String telephone = currentUser.getTelephone();
            String password = currentUser.getPassword();
            // A stored token and id mean a session exists, so TokenRefresher is asked to refresh
            // it; the handler's onToggled falls back to a password login if the refresh reports
            // false. Without a token, stored credentials trigger a normal login, and with neither
            // nothing happens.
            if (!currentUser.getWeb_token().equals("") && !currentUser.getUser_id().equals("")) {
                TokenRefresher.getInstance().refreshToken(context, telephone, password, new LoginResultHandler(context));
            } else {
                if (!telephone.equals("") && !password.equals("")) {
                    doLogin(context, telephone, password, null, null, null);
                }
            }
        }
    }

    /**
     * 登录实现
     */
    private void doLogin(Context context, String telephone, String password, TextListener textListener,
                         String ticket, LoginType
                             loginType) {
        // Only one login is kept pending: the previous request is cancelled by the login tag and
        // cancelLogin clears needLogin.
        if (loginInProgress) {
            OkHttpUtils
                .getInstance()
                .cancelTag("login");
            cancelLogin();
        }
        loginInProgress = true;

        // Base URL from the app's configuration entity plus AppConfig.queryWithPrefix; every later
        // parameter is appended with &.
        String baseUrl = MyApplication.getInstance().getN1Entity().getN215_a().getUrl() + AppConfig
            .queryWithPrefix;
        // Only the password is URL-encoded; the telephone, ticket and MAC address are inserted as
        // given, and the MAC address serves as both mac and device id.
        String url = baseUrl + "&nns_func=scaaa_user_login"
            + "&nns_user_password=" + TimeFormatter.getInstance().urlEncode(password)
            + "&nns_mac_id=" + MyApplication.MAC_ADDRESS
            + "&nns_device_id=" + MyApplication.MAC_ADDRESS;
        // Ticket logins send nns_login_type=ticket and no user id; otherwise the telephone is sent
        // as the user id with login type aaa.
        if (ticket != null) {
            url += "&nns_ticket=" + ticket + "&nns_login_type=ticket";
        } else {
            url += "&nns_user_id=" + telephone + "&nns_login_type=aaa";
        }
        // HttpClient.get appends a timestamp and, when the body parses as an object, passes it to
        // the handler's onSuccess.
        HttpClient.getInstance().get(url, new LoginResultHandler(context, telephone, password, loginType,
            textListener));
    }

    /**
     * Only clears needLogin; it cancels no request itself.
     */
    public void cancelLogin() {
        needLogin = false;
    }

    /**
     * With needLogin false, the context is refreshed when shouldRefresh is set and the context is
     * a BaseActivity; for any other context the ClassCastException is only printed. With needLogin
     * true, MyApplication.isGoLogin is set and Login is started.
     */
    public void navigateAfterLogout(Context context) {
        if (!needLogin) {
            if (shouldRefresh) {
                try {
                    ((BaseActivity) context).refresh();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        } else {
            MyApplication.isGoLogin = true;
            Intent toLogin = new Intent(context, Login.class);
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is not an Activity.
            toLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(toLogin);
        }
    }

    /**
     * Unlike navigateAfterLogout, this always clears user data and opens Login, and can also
     * refresh the current activity.
     */
    public void logoutAndNavigate(Context context, boolean refresh) {
        clearUserData(context);
        MyApplication.isGoLogin = true;
        Intent toLogin = new Intent(context, Login.class);
        toLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(toLogin);
        if (refresh) {
            try {
                ((BaseActivity) context).refresh();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The app-level flags are reset every time so user-dependent screens reload; the skin, theme,
     * push alias and stored user are reset only while a web token is still stored, so a second
     * call does nothing more.
     */
    public void clearUserData(Context context) {
        MyApplication.getInstance().n3_a_d = "";
        UserStateManager.getInstance().needsRefresh = true;
        UserCenterFragment.setForcePlaylistReload(true);
        VipRecommendFragment.setNeedRefresh(true);
        if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
            SkinManager.getInstance().restoreDefaultTheme();
            PrefsStore.setCanUseTheme(context, false);
            if (Main.instance != null) {
                Main.instance.refreshTabStates(true);
            }
            // The alias is removed for the user id still stored, before the blank user below
            // overwrites it.
            PushAgent.getInstance(context).removeAlias(PrefsStore.loadUserInfoFromAppContext().getUser_id(),
                "UserId", new UTrack
                    .ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {
                    }
                });
            // A fresh UserInfo is saved, so unlike logoutUser this does not carry over the
            // telephone and password that enable automatic re-login.
            currentUser = new UserInfo();
            currentUser.setUser_id(MyApplication.MAC_ADDRESS);
            currentUser.setUser_level_begin_time("");
            currentUser.setUser_level_end_time("");
            currentUser.setUser_growth_value("");
            currentUser.setNns_vip_level("");
            currentUser.setNns_vip_name("");
            currentUser.setNns_img_h("");
            currentUser.setNns_status("");
            PrefsStore.saveUserInfo(currentUser);
            StatisticsSdk.setTrackingInfo("", false, "");
        }
    }

    /**
     * 注销
     */
    private void logoutRemote(final Context context) {
        clearUserData(context);

        String baseUrl = MyApplication.getInstance().getN1Entity().getN215_a().getUrl() + AppConfig
            .queryWithPrefix;
        String url = baseUrl + "&nns_func=scaaa_user_logout"
            + "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id()
            + "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token()
            + "&nns_mac_id=" + MyApplication.MAC_ADDRESS
            + "&nns_device_id=" + MyApplication.MAC_ADDRESS;
        // The dialog shown here is dismissed in both callbacks below.
        ProgressDialogHelper.getInstance().showProgress(context, true);
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (MyApplication.isUnicomUser == 1) {//如果是联通用户的话，默认为非联通用户
                    UiUtils.showToast(context, context.getString(R.string.order_type_change_no_flow_area));
                    MyApplication.isUnicomUser = 0;
                }
                ProgressDialogHelper.getInstance().dismissProgress();
            }

            @Override
            public void onFailure(okhttp3.Call request, Exception e) {
                ProgressDialogHelper.getInstance().dismissProgress();
                UiUtils.showToast(context, context.getString(R.string.request_error));
            }
        });
    }

    /**
     * True only when both strings are non-empty.
     */
    private boolean hasCredentials(String telephone, String password) {
        return (!telephone.equals("") && !password.equals(""));
    }

    /**
     * 登录结果处理
     */
    private class LoginResultHandler implements ToggleListener, HttpClient.JsonCallback {
        /**
         * In the token-refresh constructor telephone, password, loginType and listener all stay
         * null.
         */
        private Context context;
        private String telephone, password;
        private LoginType loginType;
        private TextListener listener;

        /**
         * 自动登录（刷新token）时使用，只需context
         */
        LoginResultHandler(Context context) {
            this.context = context;
        }

        /**
         * 登录请求时使用，保存登录参数及回调
         */
        LoginResultHandler(Context context, String telephone, String password, LoginType loginType,
                           TextListener listener) {
            this.context = context;
            this.telephone = telephone;
            this.password = password;
            this.loginType = loginType;
            this.listener = listener;
        }

        /**
         * Receives the token-refresh outcome; on false it logs in again with currentUser's stored
         * credentials and this handler's loginType, which is null for a refresh handler.
         */
        @Override
        public void onToggled(boolean result) {
            if (!result) {
                // 结果为false时，用保存的账号密码重新登录
                String telephone = currentUser.getTelephone();
                String password = currentUser.getPassword();
                if (!telephone.equals("") && !password.equals("")) {
                    doLogin(context, telephone, password, null, null, loginType);
                }
            }
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // A null object is reported to the listener as json_error.
            if (jsonObject == null) {
                if (listener != null) {
                    listener.onTextChanged("json_error");
                }
            } else {
                // Reapplies the user's chosen skin, if any, by loading the file named after the
                // theme id plus .skin.
                if (!PrefsStore.getOnUsingThemeId(context).equals("")) {
                    SkinManager.getInstance().loadSkin("" +
                        "" + PrefsStore.getOnUsingThemeId(context) + ".skin", null);
                }
                PushAgent mPushAgent = PushAgent.getInstance(context);
                // Only the two success codes below take the success branch; any other sub_state,
                // including a missing one, is treated as failure.
                JSONObject resultObj = jsonObject.optJSONObject("result");
                String subState = resultObj.optString("sub_state");
                // sub_state为300001或300000时表示登录成功
                if (subState.equals("300001") || subState.equals("300000")) {
                    UserCenterFragment.setForcePlaylistReload(true);
                    VipRecommendFragment.setNeedRefresh(true);
                    JSONObject userObj = jsonObject.optJSONObject("user");
                    JSONObject authObj = jsonObject.optJSONObject("auth");
                    // Token and id are written to the app-context user first, because the
                    // STCBigData and push alias calls read the id back from there.
                    PrefsStore.loadUserInfoFromAppContext().setWeb_token(authObj.optString("web_token", ""));
                    PrefsStore.loadUserInfoFromAppContext().setUser_id(userObj.optString("id", ""));
                    STCBigData.updateUserInfo(PrefsStore.loadUserInfoFromAppContext().getUser_id());
                    mPushAgent.addAlias(PrefsStore.loadUserInfoFromAppContext().getUser_id(), "UserId", new UTrack
                        .ICallBack() {

                        @Override
                        public void onMessage(boolean isSuccess, String message) {
                            Log.e(message, message);
                        }
                    });
                    currentUser = new UserInfo();
                    currentUser.setUser_id(userObj.optString("id", ""));
                    currentUser.setWeb_token(authObj.optString("web_token", ""));
                    currentUser.setTelephone(userObj.optString("telephone", ""));
                    // The password is the one this handler was built with; the response does not
                    // supply it.
                    currentUser.setPassword(password);
                    currentUser.setUser_type(loginType);
                    currentUser.setLogin_name(userObj.optString("name", ""));
                    currentUser.setSex(userObj.optString("sex", ""));
                    currentUser.setAge(userObj.optString("age", ""));
                    currentUser.setJob(userObj.optString("occupation", ""));
                    currentUser.setAddress(userObj.optString("addr", ""));
                    currentUser.setHeader(userObj.optString("headimgurl", ""));
                    //等级信息
                    currentUser.setUser_level_begin_time(userObj.optString("user_level_begin_time", ""));
                    currentUser.setUser_level_end_time(userObj.optString("user_level_end_time", ""));
                    currentUser.setUser_growth_value(userObj.optString("user_growth_value", ""));
                    // optJSONObject returns null when the key is missing, and the resulting
                    // NullPointerException leaves the four VIP fields at their UserInfo defaults.
                    try {
                        JSONObject userVipObj = userObj.optJSONObject("user_vip_level_detail_info");
                        currentUser.setNns_vip_level(userVipObj.optString("nns_vip_level", ""));
                        currentUser.setNns_vip_name(userVipObj.optString("nns_vip_name", ""));
                        currentUser.setNns_img_h(userVipObj.optString("nns_img_h", ""));
                        currentUser.setNns_status(userVipObj.optString("nns_status", ""));
                    } catch (NullPointerException e) {
                        // 没有VIP等级信息时忽略
                    }
                    // Example: an id starting with qq is tracked as qq, one starting with wx as
                    // webchat, and any other as phone.
                    String userType = "phone";
                    if (currentUser.getUser_id().startsWith("qq")) {
                        userType = "qq";
                    } else if (currentUser.getUser_id().startsWith("wx")) {
                        userType = "webchat";
                    }
                    StatisticsSdk.setTrackingInfo(currentUser.getUser_id(), true, userType);
                    // 存上token覆盖原有用户信息
                    PrefsStore.saveUserInfo(currentUser);
                    if (listener != null) {
                        listener.onTextChanged("success");
                    }
                    // Success clears needLogin and forces shouldRefresh, so navigateAfterLogout
                    // refreshes the current activity rather than opening Login.
                    needLogin = false;
                    shouldRefresh = true;
                    navigateAfterLogout(context);
                } else {
                    if (listener != null) {
                        // Failure codes become listener strings: 300201 user_not_existed, 300203
                        // password_error, 300202 or 300204 cant_use, and any other code is passed
                        // on raw.
                        if (subState.equals("300201")) {
                            listener.onTextChanged("user_not_existed");
                        } else if (subState.equals("300203")) {
                            listener.onTextChanged("password_error");
                        } else if (subState.equals("300202") || subState.equals("300204")) {
                            listener.onTextChanged("cant_use");
                        } else {
                            listener.onTextChanged(subState);
                        }
                    }
                    StatsReporter.getInstance().sendError("AAA\u8ba4\u8bc1", "100301", "\u767b\u5f55\u5931\u8d25",
                        jsonObject.optJSONObject("result").optString("sub_state"));
                    // A failed login clears user data, then navigates using whatever needLogin and
                    // shouldRefresh the entry point set.
                    clearUserData(context);
                    navigateAfterLogout(context);
                }
                // Cleared after any non-null response, success or failure; onFailure clears it
                // too.
                loginInProgress = false;
            }
        }

        @Override
        public void onFailure(okhttp3.Call request, Exception e) {
            // Transport errors and the failure paths of HttpClient.get arrive here; the listener
            // hears on_error and the stored user is left unchanged.
            if (listener != null) {
                listener.onTextChanged("on_error");
            }
            loginInProgress = false;
        }
    }
}
