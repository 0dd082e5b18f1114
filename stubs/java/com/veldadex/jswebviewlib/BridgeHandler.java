/*
 * Stand-in for the JS bridge library's BridgeHandler (com.veldadex.jswebviewlib): a named handler that
 * a page calls through BridgeWebView; it answers the page through the JsCallback.
 */
package com.veldadex.jswebviewlib;

public interface BridgeHandler {
    void handle(String data, JsCallback callback);
}
