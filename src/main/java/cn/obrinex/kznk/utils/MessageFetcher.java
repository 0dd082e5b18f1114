/*
 * Fetches message info for the current device and user, one request at a time, from the message
 * URL in the N1 configuration. fetchMessage builds the query from that URL, the shared query
 * prefix, the device MAC (sent as both mac and device id), the stored user id and the caller's
 * time value. It then hands the JSON reply to the callback.
 */
package cn.obrinex.kznk.utils;

import okhttp3.Call;

import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;

import org.json.JSONObject;

public class MessageFetcher {

    private static MessageFetcher instance;

    public static MessageFetcher getInstance() {
        if (instance == null) {
            synchronized (MessageFetcher.class) {
                if (instance == null) {
                    instance = new MessageFetcher();
                }
            }
        }
        return instance;
    }
    public interface MessageCallback {
        void onResult(JSONObject result);
    }

    /**
     * True while a request is under way: fetchMessage sends nothing more until it is answered.
     */
    public boolean requesting;

    public void fetchMessage(String time, MessageCallback callback) {
        String messageUrl = MyApplication.getInstance().getN1Entity().getN40_e().getUrl();
        // While a request is pending, or when the configured URL is null or empty, the call is
        // dropped and the callback never runs.
        if (!requesting && messageUrl != null && !messageUrl.equals("")) {
            requesting = true;
            messageUrl = messageUrl + AppConfig.queryWithPrefix +
                    "&nns_func=get_message_info&nns_mac=" + MyApplication.MAC_ADDRESS +
                    "&nns_device_id=" + MyApplication.MAC_ADDRESS +
                    "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id() +
                    "&nns_time=" + time;
            HttpClient.getInstance().get(messageUrl, new HttpClient.JsonCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    requesting = false;
                    callback.onResult(json);
                }

                @Override
                public void onFailure(Call request, Exception e) {
                    requesting = false;
                }
            });
        }
    }

}
