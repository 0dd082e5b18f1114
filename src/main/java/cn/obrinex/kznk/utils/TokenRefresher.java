/*
 * Refreshes the stored login by sending the saved user id and web token to a refresh-token
 * endpoint and reporting the outcome through a ToggleListener. refreshToken builds the GET URL
 * from the application's N1Entity and the values in PrefsStore, then hands the response to
 * LoginCallback. When sub_state is "300007", the callback rebuilds a UserInfo from the response
 * and saves it. Any other state clears user data, and a null body or a transport failure reports
 * false. PrefsStore.setContext must have run, since both reading and saving go through its static
 * appContext.
 */
package cn.obrinex.kznk.utils;

import android.content.Context;

import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.ToggleListener;
import cn.obrinex.kznk.config.AppConfig;
import okhttp3.Call;
import cn.obrinex.kznk.entity.UserInfo;

import org.json.JSONObject;

/**
 * 调用鉴权接口，刷新token
 */
public class TokenRefresher {

    private static TokenRefresher instance = null;

    public static TokenRefresher getInstance() {
        if (instance == null) {
            synchronized (TokenRefresher.class) {
                if (instance == null) {
                    instance = new TokenRefresher();
                }
            }
        }

        return instance;
    }

    /**
     * 执行刷新操作
     *
     * @param context   上下文
     * @param telephone 手机号
     * @param password  密码
     * @param listener  监听
     */
    public void refreshToken(Context context, String telephone, String
            password, ToggleListener listener) {
        // When getN1Entity() is null, the method returns without calling the listener, so a caller
        // waiting on onToggled gets no answer.
        if (MyApplication.getInstance().getN1Entity() != null) {
            String top1_url = MyApplication.getInstance().getN1Entity()
                    .getN215_a().getUrl();

            // Both the stored web token and the user id must be non-empty; with either missing, no
            // request is sent and the listener gets false at once.
            if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("") &&
                    !PrefsStore.loadUserInfoFromAppContext().getUser_id().equals("")) {
                // The query parameters follow AppConfig.queryWithPrefix, and the same MAC_ADDRESS
                // value is sent as both nns_mac_id and nns_device_id.
                String url = top1_url + AppConfig.queryWithPrefix + "&nns_func=scaaa_refresh_token" + "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext
                        ().getUser_id() + "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token() + "&nns_mac_id=" +
                        MyApplication.MAC_ADDRESS + "&nns_device_id=" + MyApplication.MAC_ADDRESS;
                HttpClient.getInstance().get(url, new LoginCallback(context, telephone,
                        password, listener));
            } else {
                listener.onToggled(false);
            }
        }
    }

    /**
     * Carries the caller's telephone and password into the saved UserInfo, since the response
     * supplies neither, and keeps the Context for clearing user data after a rejected state.
     */
    private class LoginCallback implements HttpClient.JsonCallback {

        private Context context;
        private String telephone, password;
        private ToggleListener listener;

        LoginCallback(Context context, String telephone, String password,
                      ToggleListener listener) {
            this.context = context;
            this.telephone = telephone;
            this.password = password;
            this.listener = listener;
        }

        @Override
        public void onSuccess(JSONObject json) {
            if (json == null) {
                listener.onToggled(false);
            } else {
                String state = json.optJSONObject("result").optString
                        ("sub_state");
                // Only this exact sub_state counts as success; every other value, including a
                // missing one that optString reads as "", goes to the else branch.
                if (state.equals("300007")) {
                    JSONObject jsonObject = json.optJSONObject("user");
                    JSONObject jsonObject1 = json.optJSONObject("auth");
                    // The new UserInfo never sets a user type, so saveUserInfo leaves the
                    // previously stored user_type untouched.
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUser_id(jsonObject.optString("id",
                            ""));
                    userInfo.setWeb_token(jsonObject1.optString("web_token",
                            ""));
                    userInfo.setTelephone(telephone);
                    userInfo.setPassword(password);
                    userInfo.setSex(jsonObject.optString("sex", ""));
                    userInfo.setAge(jsonObject.optString("age", ""));
                    userInfo.setJob(jsonObject.optString("occupation",
                            ""));
                    userInfo.setHeader(jsonObject.optString("headimgurl",
                            ""));
                    userInfo.setAddress(jsonObject.optString("addr",
                            ""));
                    userInfo.setLogin_name(jsonObject.optString("name", ""));
                    userInfo.setUser_level_begin_time(jsonObject.optString
                            ("user_level_begin_time", ""));
                    userInfo.setUser_level_end_time(jsonObject.optString
                            ("user_level_end_time", ""));
                    userInfo.setUser_growth_value(jsonObject.optString
                            ("user_growth_value", ""));
                    // If user_vip_level_detail_info is absent, optJSONObject yields null and the
                    // first call throws NullPointerException. That exception is caught, leaving
                    // all four VIP fields at UserInfo's defaults.
                    try {
                        JSONObject object = jsonObject.optJSONObject
                                ("user_vip_level_detail_info");
                        userInfo.setNns_vip_level(object.optString
                                ("nns_vip_level", ""));
                        userInfo.setNns_vip_name(object.optString
                                ("nns_vip_name", ""));
                        userInfo.setNns_img_h(object.optString
                                ("nns_img_h", ""));
                        userInfo.setNns_status(object.optString
                                ("nns_status", ""));
                    } catch (NullPointerException ignored) {
                    }
                    // Saving before notifying means a listener that reads PrefsStore already sees
                    // the refreshed token.
                    PrefsStore.saveUserInfo(userInfo);
                    listener.onToggled(true);
                } else {
                    listener.onToggled(false);
                    // The listener is told false before clearUserData runs.
                    LoginManager.getInstance().clearUserData(context);
                }
            }
        }

        @Override
        public void onFailure(Call request, Exception e) {
            // Transport errors report false but, unlike a rejected state, leave stored user data
            // in place.
            listener.onToggled(false);
        }
    }
}
