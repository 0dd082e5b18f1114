/*
 * Asks the service whose URL comes from the application's config entity to send a verification SMS
 * to a phone number, then reduces the JSON reply to one status text for a StringListener. Success
 * and the phone error each get a fixed word, any other sub_state code is passed on as the raw
 * code, and every non-success code is also reported through StatsReporter.
 */
package cn.obrinex.kznk.utils;

import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.StringListener;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.utils.stats.StatsReporter;

import org.json.JSONObject;

public class VerifyCodeSender {
    private static VerifyCodeSender instance;

    public static VerifyCodeSender getInstance() {
        if (instance == null) {
            synchronized (VerifyCodeSender.class) {
                if (instance == null) {
                    instance = new VerifyCodeSender();
                }
            }
        }
        return instance;
    }

    /**
     * Inner class that binds one listener per request, so overlapping sends each report to their
     * own listener.
     */
    private class VerifyCodeCallback implements HttpClient.JsonCallback {
        private StringListener listener;

        VerifyCodeCallback(StringListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(JSONObject json) {
            if (json == null) {
                listener.onText("json_error");
            } else {
                // A reply without a result object throws here, and the listener gets no text.
                String subCode = json.optJSONObject("result").optString("sub_state");
                // The statuses are "json_error" for a null reply, "success" for one code,
                // "phone_error" for another, the raw code for anything else, and "on_error" for a
                // transport failure.
                switch (subCode) {
                    case "300009":
                        listener.onText("success");
                        break;
                    case "309001":
                        StatsReporter.getInstance().sendError("AAA认证", "100305", "短信发送失败", subCode);
                        listener.onText("phone_error");
                        break;
                    default:
                        StatsReporter.getInstance().sendError("AAA认证", "100305", "短信发送失败", subCode);
                        listener.onText(subCode);
                        break;
                }
            }
        }

        @Override
        public void onFailure(okhttp3.Call request, Exception exception) {
            listener.onText("on_error");
        }
    }

    public void sendVerifyCode(String phone, StringListener listener) {
        String baseUrl = MyApplication.getInstance().getN1Entity().getN217_a().getUrl();
        String reqUrl = baseUrl + AppConfig.queryWithPrefix + "&nns_func=scaaa_get_verify_code_by_mobile&nns_user_telephone=" + phone;
        // The phone number is appended as given, and the reply is handled asynchronously through
        // the callback above.
        HttpClient.getInstance().get(reqUrl, new VerifyCodeCallback(listener));
    }
}
