/* Stand-in for okhttputils' Callback (see OkHttpUtils): parse on okhttp's thread, answer on the main thread. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** Download progress in percent (0-100) of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }
}
