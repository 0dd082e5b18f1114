package cn.obrinex.kznk.utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * A plain GET whose raw answer text is handed on (the n1 configuration is cut from the raw text).
 */
public class HttpRequester {

    public interface RequestCallback {
        /** ok is false (and body null) when the request failed. */
        void onResult(Boolean ok, String body);
    }

    private static HttpRequester instance;

    public static synchronized HttpRequester getInstance() {
        if (instance == null) {
            instance = new HttpRequester();
        }
        return instance;
    }

    public void request(String url, final RequestCallback callback) {
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onResult(false, null);
            }

            @Override
            public void onResponse(String response, int id) {
                callback.onResult(true, response);
            }
        });
    }
}
