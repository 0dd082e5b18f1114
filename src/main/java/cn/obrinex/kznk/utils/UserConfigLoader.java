/*
 * Loads the startup configuration from the EPG server and spreads it over shared static settings.
 * loadConfig parses the body into an N1Entity and walks parameter_list to copy known keys into
 * AppConfig and MyApplication. It may then detect the SIM operator and swap host names before
 * storing the entity, starting an automatic login, and fetching n3 info if that is still unset.
 * fetchN3Info reads its URL from the stored entity and calls loadConfig itself when the URL is
 * missing, with a flag keeping it to one fetch at a time. Callers learn the outcome as true or
 * false through a FlagListener.
 */
package cn.obrinex.kznk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import okhttp3.Call;

import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.FlagListener;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.N1Entity;

import com.google.gson.Gson;
import com.dalnorix.data.acquisition.STCBigData;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigLoader {

    @SuppressLint("StaticFieldLeak")
    private static UserConfigLoader instance;

    public static UserConfigLoader getInstance() {
        if (instance == null) {
            synchronized (UserConfigLoader.class) {
                if (instance == null) {
                    instance = new UserConfigLoader();
                }
            }
        }
        return instance;
    }

    private boolean initialized = false;

    /**
     * 通过 epg n1 接口获取配置
     */
    public void loadConfig(FlagListener listener) {
        // The callback gets a success flag and the raw body text.
        HttpRequester.getInstance().request(AppConfig.epgServerUrl, new HttpRequester.RequestCallback() {
            @Override
            public void onResult(Boolean requestState, String requestMsg) {
                N1Entity n1 = null;
                // A failed or empty response skips all parsing and reports false, leaving earlier
                // settings and the stored entity as they were.
                if (requestState && requestMsg != null && !requestMsg.equals("")) {
                    Gson gson = new Gson();
                    n1 = gson.fromJson(requestMsg, N1Entity.class);

                    // 从 parameter_list 获取
                    try {

                        // The list is cut from the raw text: everything after the key, minus the
                        // last character, is parsed as the array. For a body ending in
                        // "parameter_list":[{...}]} this drops the outer closing brace, so the key
                        // must appear once and its array must close the top-level object.
                        String[] arr = requestMsg.split("\"parameter_list\":");
                        // A missing key raises JSONException so it ends in the same catch as a
                        // malformed array; no key is copied, and the rest of loadConfig still
                        // runs.
                        if (arr.length < 2) {
                            throw new JSONException("parameter_list missing");
                        }
                        String jsonArr = arr[1].substring(0, arr[1].length() - 1);
                        LogUtils.debug("array",  jsonArr);

                        JSONArray jsonArray = new JSONArray(jsonArr);
                        // Each element is an object whose keys are matched by name; one element
                        // may hold several keys, unknown keys are skipped, and absent values
                        // become empty strings.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.optJSONObject(i);
                            Iterator<String> it = jsonObj.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                switch (key) {
                                    case "starc_adv_player_banner":
                                        AppConfig.advPlayerBannerTable = jsonObj.optString(key, "");
                                        break;
                                    case "starc_adv_table_plaque":
                                        AppConfig.advTablePlaqueTable = jsonObj.optString(key, "");
                                        break;
                                    case "HOT_ADV_POSID":
                                        // Split on commas, so "a,b" becomes {"a","b"} and an empty
                                        // value gives one empty element.
                                        MyApplication.Hot_Adv_PosId = jsonObj.optString(key, "").split(",");
                                        break;
                                    case "wxId":
                                        MyApplication.wxId = jsonObj.optString(key, "");
                                        break;
                                    case "SHOP_URL":
                                        AppConfig.bazirimWapUrl = jsonObj.optString(key, "");
                                        break;
                                    case "OPEN_VIP_URL":
                                        AppConfig.vipIndexUrl = jsonObj.optString(key, "");
                                        break;
                                    case "GAME_URL_NEW":
                                        AppConfig.gameIndexUrl = jsonObj.optString(key, "");
                                        break;
                                    case "STATISTICS_URL":
                                        AppConfig.statApiUrl = jsonObj.optString(key, "");
                                        break;
                                    case "STARC_ADV_URL":
                                        AppConfig.starcAdvApiUrl = jsonObj.optString(key, "");
                                        // The new URL is also set on MyApplication.mInitData when
                                        // that object exists; otherwise only AppConfig holds it.
                                        if (MyApplication.mInitData != null) {
                                            MyApplication.mInitData.setHostUrl(AppConfig.starcAdvApiUrl);
                                        }
                                        break;
                                    case "STARC_REPORT_URL":
                                        AppConfig.bigdataApiUrl = jsonObj.optString(key, "");
                                        // 更新大数据上报API地址
                                        STCBigData.setReportUrl(AppConfig.bigdataApiUrl);
                                        break;
                                    case "USER_RESPONSE":
                                        AppConfig.userResponseUrl = jsonObj.optString(key, "");
                                        break;
                                    case "PER_SIGN":
                                        AppConfig.personalSignUrl = jsonObj.optString(key, "");
                                        break;
                                    case "PER_UGC":
                                        AppConfig.personalUgcUrl = jsonObj.optString(key, "");
                                        break;
                                    case "EXEMPT_FLOW":
                                        AppConfig.freeDataUrl = jsonObj.optString(key, "");
                                        break;
                                    case "BIND_PHONE_GOV":
                                        AppConfig.bindNoticeUrl = jsonObj.optString(key, "");
                                        break;
                                    case "ABOUT_US":
                                        AppConfig.aboutUsUrl = jsonObj.optString(key, "");
                                        break;
                                    case "HELP_CENTER":
                                        AppConfig.helperUrl = jsonObj.optString(key, "");
                                        break;
                                    case "PER_FOLLOW":
                                        AppConfig.followUsUrl = jsonObj.optString(key, "");
                                        break;
                                    case "INVITE_PRIZE":
                                        AppConfig.invitationCodeUrl = jsonObj.optString(key, "");
                                        break;
                                    case "unicom_url":
                                        AppConfig.unicomHost = jsonObj.optString(key, "");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Detection runs only while nud is still 0 and unicomHost is set; it can set
                    // nud to 2, which the next check acts on in this same call.
                    if (MyApplication.nud == 0 && !AppConfig.unicomHost.equals("")) {
                        detectSimOperator();
                    }
                    // For nud 2, the three fixed host names in the raw body are replaced by
                    // unicomHost and the entity is parsed again; values already copied from
                    // parameter_list keep their original hosts.
                    if (MyApplication.nud == 2 && AppConfig.unicomHost != null && !AppConfig.unicomHost.equals("")) {
                        requestMsg = requestMsg.replace("epg.koznak.tv", AppConfig.unicomHost).replace("adv.koznak.tv", AppConfig.unicomHost).replace("aaa.koznak.tv", AppConfig.unicomHost);
                        n1 = gson.fromJson(requestMsg, N1Entity.class);
                    }
                    // Stored before the n3 fetch below, because fetchN3Info reads its URL from
                    // this entity.
                    MyApplication.getInstance().setN1Entity(n1);
                    // Logs in again with the stored user (token refresh or saved password); the result is not awaited.
                    LoginManager.getInstance().autoLogin(MyApplication.getInstance());

                    // Fetched only when n3_a_d is null, empty or the text "null"; with no listener
                    // passed, its result is not reported here.
                    if (MyApplication.getInstance().n3_a_d == null || MyApplication.getInstance().n3_a_d.equals("") || MyApplication.getInstance().n3_a_d.equals("null")) {
                        fetchN3InfoDefault();
                    }
                    // True is reported once the entity is stored, without waiting for the login or
                    // n3 fetch.
                    if (listener != null) {
                        listener.onToggle(true);
                    }

                } else {
                    if (listener != null) {
                        listener.onToggle(false);
                    }
                }
            }
        });
    }

    /**
     * Reloads with no listener, so the outcome is not reported.
     */
    public void refreshConfig() {
        loadConfig(null);
    }

    public void fetchN3InfoDefault() {
        fetchN3Info(null);
    }

    /**
     * Set from the start of a fetch until its request or triggered reload ends; a fetchN3Info call
     * in that time gets false at once.
     */
    private boolean n3Loading = false;

    public void fetchN3Info(FlagListener listener) {
        if (n3Loading) {
            if (listener != null) {
                listener.onToggle(false);
            }
        } else {
            n3Loading = true;
            // With no n3 URL, the configuration is reloaded and the fetch retried once that
            // succeeds with a URL. The flag stays set until the reload ends.
            String n3Url = MyApplication.getInstance().getN1Entity().getN3_a_2().getUrl();
            if (n3Url == null || n3Url.equals("")) {
                // Inside this reload, loadConfig's own fetchN3InfoDefault call finds n3Loading
                // still set and returns, so only the retry below fetches.
                loadConfig(new FlagListener() {
                    @Override
                    public void onToggle(boolean requestState) {
                        n3Loading = false;
                        String url = MyApplication.getInstance().getN1Entity().getN3_a_2().getUrl();
                        // The retry needs the reloaded entity to have a URL, so a configuration
                        // without one ends in false rather than reloading again.
                        if (requestState && url != null && !url.equals("")) {
                            fetchN3Info(listener);
                        } else if (listener != null) {
                            listener.onToggle(false);
                        }
                    }
                });
            } else {
                // Only the shared query prefix is appended; no user or device parameters are sent.
                n3Url = n3Url + AppConfig.queryWithPrefix;
                HttpClient.getInstance().get(n3Url, new HttpClient.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        n3Loading = false;
                        // A null body counts as failure.
                        if (json == null) {
                            if (listener != null) {
                                listener.onToggle(false);
                            }
                        } else {
                            JSONObject n3_a;
                            try {
                                // Reads n3_a.n3_a_d.url; a missing n3_a or n3_a_d object throws
                                // NullPointerException, reports false and skips the state refresh,
                                // while a missing url stores "".
                                n3_a = json.optJSONObject("n3_a");
                                MyApplication.getInstance().n3_a_d = n3_a.optJSONObject("n3_a_d").optString("url", "");
                            } catch (NullPointerException e) {
                                if (listener != null) {
                                    listener.onToggle(false);
                                }
                                return;
                            }
                            if (listener != null) {
                                listener.onToggle(true);
                            }
                            // A successful fetch ends by refreshing user state, which reruns the
                            // device ability check.
                            UserStateManager.getInstance().refresh(false);
                        }
                    }

                    @Override
                    public void onFailure(Call request, Exception e) {
                        n3Loading = false;
                        if (listener != null) {
                            listener.onToggle(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * 检测 运营商
     */
    public void detectSimOperator() {
        // Maps the SIM operator code onto MyApplication.nud as 1, 2 or 3 as the comments below
        // mark; a null or unlisted code leaves nud unchanged. UserStateManager.updateSimType
        // accepts two codes more.
        TelephonyManager telephonyManager = ((TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE));
        String IMSI = telephonyManager.getSimOperator();
        if (IMSI != null) {
            if (IMSI.equals("46000") || IMSI.equals("46002") || IMSI.equals("46007")) {
//                移动
                MyApplication.nud = 1;
            } else if (IMSI.equals("46001")) {
//                联通
                MyApplication.nud = 2;
            } else if (IMSI.equals("46003")) {
//                电信
                MyApplication.nud = 3;
            }
        }
    }

}
