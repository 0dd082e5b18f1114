package com.dalnorix.data.acquisition.http.wrapper;

import com.dalnorix.data.acquisition.http.HttpRequestSender;
import com.dalnorix.data.acquisition.http.callback.HttpCallback;
import com.dalnorix.data.acquisition.http.request.HttpRequest;

/**
 * A built request, ready to be sent by HttpRequestSender.
 */
public class RequestWrapper {
    private final HttpRequest request;

    public RequestWrapper(HttpRequest request) {
        this.request = request;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public void enqueue(HttpCallback callback) {
        HttpRequestSender.getInstance().sendRequest(this, callback);
    }
}
