/*
 * Stand-in for the JS bridge library's BridgeWebView (com.veldadex.jswebviewlib), not served by any
 * registry: a WebView whose pages and app pass messages both ways.
 * - App side: registerHandler(name, handler) for calls from the page; callHandler(name, data, callback)
 *   calls the page's handler, and the callback gets the page's answer.
 * - Page side (set up in every page once it has loaded, then the event WebViewJavascriptBridgeReady is
 *   fired on document): WebViewJavascriptBridge.callHandler(name, data, function(answer){...}) and
 *   WebViewJavascriptBridge.registerHandler(name, function(data, answer){...}). Data travel as strings
 *   (objects are sent as JSON).
 * Messages sent before a page has finished loading wait for it. A thin bar shows loading progress.
 */
package com.veldadex.jswebviewlib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** Name under which the page reaches the app. */
    static final String PORT_NAME = "AppBridge";

    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},n=0;function s(d){return d==null?'':(typeof d==='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){h[name]=fn;},"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='js_'+(++n);c[id]=cb;}" + PORT_NAME + ".send(name,s(data),id);},"
            + "_fromNative:function(m){var fn=h[m.handlerName],id=m.callbackId;"
            + "if(fn)fn(m.data,function(d){if(id)" + PORT_NAME + ".answer(id,s(d));});},"
            + "_answer:function(id,d){var f=c[id];delete c[id];if(f)f(d);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, JsCallback> callbacks = new HashMap<String, JsCallback>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Messages waiting for the page; null while a loaded page takes them at once. */
    private List<String> waiting = new ArrayList<String>();
    private int lastCallbackId;
    private final ProgressBar progressBar;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Port(), PORT_NAME);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(GONE);
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * getResources().getDisplayMetrics().density), 0, 0));
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setProgressBarColor(Drawable drawable) {
        progressBar.setProgressDrawable(drawable);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls the page's handler; the callback (may be null) gets its answer. */
    public void callHandler(String handlerName, String data, JsCallback callback) {
        String callbackId = "";
        if (callback != null) {
            callbackId = "native_" + (++lastCallbackId);
            callbacks.put(callbackId, callback);
        }
        try {
            send("WebViewJavascriptBridge._fromNative(" + new JSONObject().put("handlerName", handlerName)
                    .put("data", data).put("callbackId", callbackId) + ");");
        } catch (JSONException e) {
            callbacks.remove(callbackId);
        }
    }

    @Override
    public void loadUrl(String url) {
        holdMessages();
        super.loadUrl(url);
    }

    @Override
    public void reload() {
        holdMessages();
        super.reload();
    }

    private void holdMessages() {
        if (waiting == null) {
            waiting = new ArrayList<String>();
        }
    }

    private void send(String script) {
        if (waiting != null) {
            waiting.add(script);
        } else {
            evaluateJavascript(script, null);
        }
    }

    void pageStarted() {
        holdMessages();
        progressBar.setProgress(10);
        progressBar.setVisibility(VISIBLE);
    }

    void pageFinished() {
        progressBar.setProgress(100);
        progressBar.setVisibility(GONE);
        evaluateJavascript(BRIDGE_JS, null);
        List<String> messages = waiting;
        waiting = null;
        if (messages != null) {
            for (String script : messages) {
                evaluateJavascript(script, null);
            }
        }
    }

    /** What the page's script calls; calls arrive off the main thread and are handed to it. */
    public class Port {

        /** The page calls the app's handler; callbackId is "" when the page wants no answer. */
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    if (handler != null) {
                        handler.handle(data, new JsCallback() {
                            @Override
                            public void onCallBack(String answer) {
                                if (callbackId != null && !callbackId.isEmpty()) {
                                    BridgeWebView.this.send("WebViewJavascriptBridge._answer("
                                            + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ");");
                                }
                            }
                        });
                    }
                }
            });
        }

        /** The page answers a callHandler call of the app. */
        @JavascriptInterface
        public void answer(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JsCallback callback = callbacks.remove(callbackId);
                    if (callback != null) {
                        callback.onCallBack(data);
                    }
                }
            });
        }
    }
}
