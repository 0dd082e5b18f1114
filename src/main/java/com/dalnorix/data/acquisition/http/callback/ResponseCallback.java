package com.dalnorix.data.acquisition.http.callback;

/**
 * Result of a request sent by HttpRequestSender: parse turns the body into T, then onSuccess gets
 * it; any failure goes to onFailure.
 */
public interface ResponseCallback<T> {
    T parse(String body);

    void onSuccess(T response);

    void onFailure(Exception e);
}
