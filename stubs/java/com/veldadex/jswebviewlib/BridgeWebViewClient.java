/*
 * Stand-in for the JS bridge library's BridgeWebViewClient (com.veldadex.jswebviewlib): tells its
 * BridgeWebView when a page starts and finishes loading, so the bridge is set up in each page and
 * messages waiting for the page are delivered. Subclasses keep this as long as they call super.
 */
package com.veldadex.jswebviewlib;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.pageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.pageFinished();
    }
}
