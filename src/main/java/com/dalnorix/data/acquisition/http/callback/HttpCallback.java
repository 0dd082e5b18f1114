package com.dalnorix.data.acquisition.http.callback;

/**
 * A callback that takes the response body as it came.
 */
public abstract class HttpCallback implements ResponseCallback<String> {
    @Override
    public String parse(String body) {
        return body;
    }
}
