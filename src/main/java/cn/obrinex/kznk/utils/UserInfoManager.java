/*
 * Fetches the current user's profile from the service whose URL comes from the application's
 * config entity, sending the stored user id, web token and device MAC address. It merges selected
 * fields into the UserInfo kept in preferences, but only when the reply's sub_state equals one
 * literal code. The merged object is saved back with PrefsStore.saveUserInfo and is also kept in a
 * static field.
 */
package cn.obrinex.kznk.utils;

import android.content.Context;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.UserInfo;

import org.json.JSONObject;

public class UserInfoManager {
    private static UserInfoManager instance;

    /**
     * Holds the last merged profile; it is written only by refreshUserInfo and only when the
     * sub_state check passes.
     */
    private static UserInfo userInfo;
    public static UserInfoManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    public void refreshUserInfo(final Context context) {
        String baseUrl = MyApplication.getInstance().getN1Entity().getN217_a().getUrl();
        String url = baseUrl + AppConfig.queryWithPrefix + "&nns_func=scaaa_get_user_info&nns_user_id=" +
                PrefsStore.loadUserInfoFromAppContext().getUser_id() + "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token() + "&nns_mac_id=" +
                MyApplication.MAC_ADDRESS + "&nns_device_id=" + MyApplication.MAC_ADDRESS;
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json == null) {
                    UiUtils.showToast(context, context.getString(R.string.request_error));
                } else {
                    try {
                        // A reply without a result object throws here, and the outer catch
                        // swallows it, so nothing is saved and no toast is shown.
                        String sub_state = json.optJSONObject("result").optString("sub_state");
                        JSONObject user = json.optJSONObject("user");
                        if (sub_state.equals("300001")) {
                            // Starts from the stored object, so fields the reply does not carry,
                            // such as the user id and web token, keep their saved values.
                            userInfo = PrefsStore.loadUserInfoFromAppContext();
                            userInfo.setTelephone(user.optString("telephone", ""));
                            userInfo.setLogin_name(user.optString("name", ""));
                            userInfo.setSex(user.optString("sex", ""));
                            userInfo.setAge(user.optString("age", ""));
                            userInfo.setHeader(user.optString("headimgurl", ""));
                            userInfo.setUser_level_begin_time(user.optString("user_level_begin_time", ""));
                            userInfo.setUser_level_end_time(user.optString("user_level_end_time", ""));
                            userInfo.setUser_growth_value(user.optString("user_growth_value", ""));
                            // The VIP block is optional: when it is absent the null dereference is
                            // caught, and the profile fields set above are still saved with the
                            // previous VIP values.
                            try {
                                JSONObject user_vip_level_detail_info = user.optJSONObject("user_vip_level_detail_info");
                                userInfo.setNns_vip_level(user_vip_level_detail_info.optString("nns_vip_level", ""));
                                userInfo.setNns_vip_name(user_vip_level_detail_info.optString("nns_vip_name", ""));
                                userInfo.setNns_img_h(user_vip_level_detail_info.optString("nns_img_h", ""));
                                userInfo.setNns_status(user_vip_level_detail_info.optString("nns_status", ""));
                            }catch (NullPointerException e) {
                            }
                            PrefsStore.saveUserInfo(userInfo);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onFailure(okhttp3.Call request, Exception exception) {
            }
        });
    }
}
