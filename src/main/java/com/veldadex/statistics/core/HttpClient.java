/*
 * Posts one "data" form field to the report server with OkHttp, choosing the path from the event
 * type and passing the outcome asynchronously to an optional callback. All state is static: the
 * test or production choice is applied each time getInstance runs, so post uses the base URL set
 * by the most recent getInstance call.
 */
package com.veldadex.statistics.core;

import com.veldadex.statistics.config.ServerUrls;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    private static HttpClient instance;

    private static String baseUrl = ServerUrls.PRODUCTION_URL;
    /**
     * Defaults to true, so reports go to the test address until init passes false.
     */
    public static Boolean useTestServer = true;

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        // read on every call, so the setting applies whenever it is changed
        if (useTestServer) {
            baseUrl = ServerUrls.TEST_URL;
        } else {
            baseUrl = ServerUrls.PRODUCTION_URL;
        }

        return instance;
    }

    /**
     * A new OkHttpClient is built per call. An unknown or empty type adds nothing, so the request
     * goes to the bare base URL ending in "type="; "page" gives the base plus "KZPBPageSequence".
     */
    public void post(String eventId, String data, String type, final ResponseCallback callback) {
        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("data", data)
                .build();
        String url = baseUrl;

        switch (type) {
            case "click":
                url += "KZPBSequence";
                break;
            case "exposure":
                url += "KZPBExposureSequence";
                break;
            case "page":
                url += "KZPBPageSequence";
                break;
            case "heart":
                url += "KZPBHeartSequence";
                break;
            case "customer":
                url += "KZPBCustomer";
                break;
            case "error":
                url += "KZPBErrorSequence";
                break;
        }

        // the event id is carried as the request tag so callbacks can identify the cached entry
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .tag(eventId)
                .build();

        // enqueue runs the request on OkHttp's dispatcher threads, so callbacks run off the
        // calling thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (callback != null) {
                        callback.onResponse(call, response);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    public interface ResponseCallback {
        void onResponse(Call call, Response response);
        void onFailure(Call call, IOException e);
    }
}
