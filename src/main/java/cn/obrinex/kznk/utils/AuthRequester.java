/*
 * Sends an authenticated GET: it adds the shared query parameters, the stored user id and web
 * token and the current time in milliseconds to a URL, and reports through AuthCallback a success
 * flag with either the response body or the error message.
 */
package cn.obrinex.kznk.utils;

import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.UserInfo;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;

public class AuthRequester {
    private static AuthRequester instance;

    public static AuthRequester getInstance() {
        if (instance == null) {
            instance = new AuthRequester();
        }
        return instance;
    }

    private AuthRequester() {

    }

    public interface AuthCallback {
        void onResult(Boolean success, String response);
    }

    void requestWithAuth(String url, final AuthCallback callback) {
        // A URL that fails the check ends with (false, null) and no request is sent.
        if (!TimeFormatter.getInstance().isValidUrl(url)) {
            callback.onResult(false, null);
            return;
        }
        long timeNow = Calendar.getInstance().getTimeInMillis();
        UserInfo prefUserInfo = PrefsStore.loadUserInfoFromAppContext();
        StringBuilder sb = new StringBuilder(url);
        if (url.contains("?")) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        sb.append(AppConfig.queryParams)
                .append("&nns_user_id=").append(prefUserInfo.getUser_id())
                .append("&nns_webtoken=").append(prefUserInfo.getWeb_token())
                .append("&systemTime=").append(timeNow);

        OkHttpUtils.get().url(sb.toString()).build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call request, Exception e, int id) {
                // On failure the response string is the exception's message, which may itself be
                // null.
                callback.onResult(false, e.getMessage());
            }

            @Override
            public void onResponse(String s, int id) {
                callback.onResult(true, s);
            }
        });
    }
}
