/*
 * Tracks four check flags and runs the device ability check that settles them. checkAbility sends
 * the stored user id and web token to the ability URL from the N1 configuration. From the reply it
 * sets MyApplication.isUnicomUser and possibly RegionCode, syncs the user's order state in
 * AppDatabase, and marks all four flags checked. UserConfigLoader starts this through refresh
 * after a successful n3 fetch.
 */
package cn.obrinex.kznk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.telephony.TelephonyManager;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.FlagListener;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.entity.UserInfo;

import org.json.JSONObject;

public class UserStateManager {

    @SuppressLint("StaticFieldLeak")
    private static UserStateManager instance;

    public static UserStateManager getInstance() {
        if (instance == null) {
            synchronized (UserStateManager.class) {
                if (instance == null) {
                    instance = new UserStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * These four public flags are read elsewhere; markAllChecked sets all of them together.
     */
    public boolean abilityChecked;
    public boolean orderChecked;
    public boolean userChecked;
    public boolean configChecked;
    /**
     * Cleared by clearNeedsRefresh only when all four check flags are false.
     */
    public boolean needsRefresh;
    private int refreshCount = 0;

    /**
     * The config argument is not read; every call runs checkAbility without a listener.
     */
    public void refresh(boolean config) {
        checkAbility(null);
    }

    public void markAllChecked() {
        abilityChecked = orderChecked = userChecked = configChecked = true;
    }

    public void clearNeedsRefresh() {
        if (!abilityChecked && !orderChecked && !userChecked && !configChecked) {
            needsRefresh = false;
        }
    }

    /**
     * 查询设备 能力
     */
    public void checkAbility(FlagListener listener) {
        UserInfo userInfo = PrefsStore.loadUserInfo(MyApplication.getInstance());
        String abilityUrl = MyApplication.getInstance().getN1Entity().getN41_a().getUrl();
        // With a null or empty ability URL nothing is sent and no listener is told.
        if (abilityUrl != null && !abilityUrl.equals("")) {
            abilityUrl = abilityUrl + AppConfig.queryWithPrefix +
                    "&nns_func=get_ability_version_by_initial" +
                    "&nns_user_id=" + userInfo.getUser_id() +
                    "&nns_webtoken=" + userInfo.getWeb_token();
            HttpClient.getInstance().get(abilityUrl, new HttpClient.JsonCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    // A null body, or a missing i or ext_data object, sets isUnicomUser to 0.
                    // RegionCode is taken from area_code only while it is still unset.
                    if (json == null) {
                        MyApplication.isUnicomUser = 0;
                    } else {
                        try {
                            MyApplication.isUnicomUser = json.optJSONObject("i").optJSONObject("ext_data").optInt("is_unicom_custom_user", 0);
                            if (MyApplication.RegionCode == null || MyApplication.RegionCode.equals("")) {
                                MyApplication.RegionCode = json.optJSONObject("i").optString("area_code", "");
                            }
                        } catch (NullPointerException e) {
                            MyApplication.isUnicomUser = 0;
                        }
                        // Order state is synced only for a user with an id: a stored state of
                        // 10000 leads to inserting a row with isUnicomUser, and any other state is
                        // updated in place.
                        if (userInfo.getUser_id() != null && !userInfo.getUser_id().equals("")) {
                            int orderState = AppDatabase.getInstance().getUnicomOrderState(userInfo.getUser_id());
                            if (orderState == 10000) {
                                AppDatabase.getInstance().insertUnicomFlow(userInfo.getUser_id(), MyApplication.isUnicomUser);
                            } else {
                                // A toast warns a user whose stored state is 1 or 2 once
                                // isUnicomUser has become 0.
                                if ((orderState == 1 || orderState == 2) && MyApplication.isUnicomUser == 0) {
                                    UiUtils.showToast(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.order_type_change_no_flow_area));
                                }
                                try {
                                    // A locked database skips this update without notice.
                                    AppDatabase.getInstance().updateUnicomOrderState(userInfo.getUser_id(), MyApplication.isUnicomUser);
                                } catch (SQLiteDatabaseLockedException e) {
                                }
                            }
                        }
                    }
                    // Config, user and order state are all known now: the screens waiting on them load.
                    markAllChecked();
                }

                @Override
                public void onFailure(Call request, Exception e) {
                    // On failure the flags stay as they were; the listener is only ever told of
                    // failures, never of success.
                    if (listener != null) {
                        listener.onToggle(false);
                    }
                }
            });
        }
    }

    /**
     * 检测 运营商
     */
    public void updateSimType() {
        // Same mapping as UserConfigLoader.detectSimOperator, also accepting one more code each
        // for nud 2 and 3; a null or unlisted code leaves nud unchanged.
        TelephonyManager telephonyManager = ((TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE));
        String IMSI = telephonyManager.getSimOperator();
        if (IMSI != null) {
            if (IMSI.equals("46000") || IMSI.equals("46002") || IMSI.equals("46007")) {
//                移动
                MyApplication.nud = 1;
            } else if (IMSI.equals("46001") || IMSI.equals("46006")) {
//                联通
                MyApplication.nud = 2;
            } else if (IMSI.equals("46003") || IMSI.equals("46011")) {
//                电信
                MyApplication.nud = 3;
            }
        }
    }
}
