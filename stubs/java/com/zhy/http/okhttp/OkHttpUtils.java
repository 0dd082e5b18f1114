/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which no registry serves: the app's request
 * builders, sent through the real okhttp3 client, with the answer handed to the callback on the
 * main thread. Only the members the app calls.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) instance = new OkHttpUtils();
        return instance;
    }

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    /** Cancels every queued or running call made with this tag; its callback gets "Canceled". */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) if (tag.equals(call.request().tag())) call.cancel();
        for (Call call : client.dispatcher().runningCalls()) if (tag.equals(call.request().tag())) call.cancel();
    }

    public static class RequestBuilder {
        private final boolean post;
        private String url;
        private Object tag;
        private Map<String, String> params;
        private String fileKey, fileName;
        private File file;

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * Only one file is kept here, so a second addFile replaces the first, unlike okhttputils,
         * which collects every added file into the multipart body.
         */
        public RequestBuilder addFile(String key, String fileName, File file) {
            this.fileKey = key;
            this.fileName = fileName;
            this.file = file;
            return this;
        }

        public RequestCall build() {
            Request.Builder builder = new Request.Builder().url(url).tag(tag);
            // Params are used only on a POST here, so on a GET they are dropped, unlike
            // okhttputils, whose GET builder appends them to the URL as a query string.
            if (post) {
                RequestBody body;
                if (file != null) {
                    MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    if (params != null) for (Map.Entry<String, String> e : params.entrySet()) multipart.addFormDataPart(e.getKey(), e.getValue());
                    // Every file part is sent as application/octet-stream here, unlike
                    // okhttputils, which guesses the type from the file name and falls back to
                    // that.
                    body = multipart.addFormDataPart(fileKey, fileName,
                            RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
                } else {
                    FormBody.Builder form = new FormBody.Builder();
                    if (params != null) for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
                    body = form.build();
                }
                builder.post(body);
            }
            return new RequestCall(getInstance(), builder.build());
        }
    }

    public static class RequestCall {
        private final OkHttpUtils utils;
        private final Request request;

        RequestCall(OkHttpUtils utils, Request request) {
            this.utils = utils;
            this.request = request;
        }

        /** Sends the request; parsing runs on okhttp's thread, the callback on the main thread. */
        public <T> void execute(final Callback<T> callback) {
            utils.client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    utils.sendError(callback, call, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (call.isCanceled()) throw new IOException("Canceled");
                        if (!response.isSuccessful()) throw new IOException("request failed, response code " + response.code());
                        final T result = callback.parseNetworkResponse(response, 0);
                        utils.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, 0);
                            }
                        });
                    } catch (Exception e) {
                        utils.sendError(callback, call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    void sendError(final Callback<?> callback, final Call call, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
            }
        });
    }
}
