/*
 * The stand-in's web pages (/web/NAME.html, from data.json "pages"): each one calls the JS bridge
 * handlers its screen (JsWebview) registers, through WebViewJavascriptBridge.callHandler, on load and
 * from its buttons, and registers jsFunc_ReceiveParam for what the app sends. A POST (the feedback
 * form) is kept like every request and thanked. Part of the stand-in; see StubServer.
 */
package stubserver;

import java.util.List;

final class Pages {
    private static final String BRIDGE = "function bridge(f){if(window.WebViewJavascriptBridge){f(WebViewJavascriptBridge)}"
            + "else{document.addEventListener('WebViewJavascriptBridgeReady',function(){f(WebViewJavascriptBridge)},false)}}\n"
            + "function show(t){document.getElementById('out').textContent=t||''}\n"
            + "function call(h,d){bridge(function(b){b.callHandler(h,d,show)})}\n"
            + "bridge(function(b){b.registerHandler('jsFunc_ReceiveParam',function(d,cb){show(d);if(cb)cb('ok')});"
            + "b.registerHandler('jsFunc_receivedCurrentSize',function(d,cb){show(d);if(cb)cb('ok')})});\n";

    private Pages() {
    }

    static StubServer.Resp handle(StubServer server, StubServer.Req q) {
        String name = q.path.substring(5).replace(".html", "");
        Data.Page page = server.data.pages.get(name);
        if (page == null) return StubServer.text(404, "text/html; charset=utf-8", "<html><body>No such page</body></html>");
        if (q.method.equals("POST")) return html(page.title, "<p>Thank you, " + esc(q.p("content")) + "</p>");
        StringBuilder body = new StringBuilder("<h1>").append(esc(page.title)).append("</h1><p>").append(esc(page.text)).append("</p>\n");
        if (page.form) {
            body.append("<form method=\"post\"><textarea name=\"content\"></textarea><input type=\"hidden\" name=\"user\" id=\"user\">")
                    .append("<button type=\"submit\">Send</button></form>\n");
        }
        for (List<Object> b : page.buttons) {
            body.append("<button onclick='call(").append(js(b.get(1))).append(',').append(js(b.get(2))).append(")'>")
                    .append(esc(String.valueOf(b.get(0)))).append("</button>\n");
        }
        body.append("<pre id=\"out\"></pre>\n<script>").append(BRIDGE);
        for (List<Object> call : page.load) body.append("call(").append(js(call.get(0))).append(',').append(js(call.get(1))).append(");\n");
        return html(page.title, body.append("</script>").toString());
    }

    private static StubServer.Resp html(String title, String body) {
        return StubServer.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>\n" + body + "\n</body></html>");
    }

    /** A handler's data as a JS string literal: text as it is, an object as its JSON text. */
    private static String js(Object value) {
        String text = value instanceof String ? (String) value : StubServer.GSON.toJson(value);
        return StubServer.GSON.toJson(text).replace("'", "\\u0027").replace("<", "\\u003c");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }
}
