package com.dalnorix.data.acquisition.http.request;

import com.dalnorix.data.acquisition.http.wrapper.RequestWrapper;

/**
 * A report request: a JSON body POSTed to a URL.
 */
public class HttpRequest {
    private String url = "";
    private String content = "";
    private String contentType = "application/json; charset=UTF-8";
    private String method = "POST";

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest body(String content) {
        this.content = content;
        return this;
    }

    public RequestWrapper build() {
        return new RequestWrapper(this);
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getMethod() {
        return method;
    }
}
