/*
 * Stand-in for the JS bridge library's JsCallback (com.veldadex.jswebviewlib): carries one answer
 * across the bridge (from a handler to the page, or from the page to callHandler's caller).
 */
package com.veldadex.jswebviewlib;

public interface JsCallback {
    void onCallBack(String data);
}
