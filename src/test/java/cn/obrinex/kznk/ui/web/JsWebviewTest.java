/*
 * Checks that JsWebview loads its url extra, shows the title bar and maps calls from the page's
 * JavaScript bridge to app screens and jobs. pageCalls() sends a handler name and its data through
 * the view's "AppBridge" interface, then idles the main looper so the handler's work runs.
 * started() then takes and checks the next launched activity. The payment test first registers and
 * logs in a user through aaa() on the same server, so the stored user holds a web_token before the
 * page opens.
 */
package cn.obrinex.kznk.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.ListsTestBase;
import cn.obrinex.kznk.ui.pay.Payment;
import cn.obrinex.kznk.ui.personal.Login;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.ui.videolist.VideoListActivity;
import cn.obrinex.kznk.utils.PrefsStore;

import com.veldadex.jswebviewlib.BridgeWebView;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class JsWebviewTest extends ListsTestBase {
    /**
     * The web field is set by open() and used by pageCalls() and started(), so those need open()
     * first.
     */
    private JsWebview web;

    /** Opens a stand-in page as the app's callers do: url, title and from. */
    private void open(String page, String title, String from) throws Exception {
        loadConfig();
        // The url joins server.url() with /web/ and the page name, so the page loads from the same
        // server that records requests.
        web = Robolectric.buildActivity(JsWebview.class, new Intent(RuntimeEnvironment.getApplication(), JsWebview.class)
                .putExtra("url", server.url() + "/web/" + page).putExtra("title", title).putExtra("from", from)).setup().get();
    }

    /** The page calls an app handler through WebViewJavascriptBridge.callHandler. */
    private void pageCalls(String handler, String data) {
        BridgeWebView view = web.findViewById(R.id.webView);
        ((BridgeWebView.Port) shadowOf(view).getJavascriptInterface("AppBridge")).send(handler, data, "");
        // Idling runs the work the handler posted, so started() sees the resulting intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started(Class<?> screen) {
        Intent next = shadowOf(web).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so consecutive calls check
        // successive launches.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void pageOpensWithItsTitleAndItsCallsOpenVideoListAndLogin() throws Exception {
        open("vip.html", "VIP", "vip");
        assertEquals(server.url() + "/web/vip.html", shadowOf((BridgeWebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        View bar = web.findViewById(R.id.red_titlebar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("VIP", ((TextView) bar.findViewById(R.id.txt_webview_title)).getText().toString());

        // The type field chooses the jump: 510001 opens PlayVideo with video_id, 200001 opens
        // VideoListActivity with media_assets_id as media_asset_id, and 100001 opens Login.
        // appFunc_Jump2Act with "1" also opens Login.
        pageCalls("appFunc_Jump2KoznakVip", "{\"type\":\"510001\",\"video_id\":\"v3\",\"name\":\"Night Train\",\"video_type\":\"0\",\"media_assets_id\":\"movie\"}");
        assertEquals("v3", ((VideoInfo) started(PlayVideo.class).getParcelableExtra("video")).getId());
        pageCalls("appFunc_Jump2KoznakVip", "{\"type\":\"200001\",\"nns_category_id\":\"1000\",\"media_assets_id\":\"movie\"}");
        assertEquals("movie", started(VideoListActivity.class).getStringExtra("media_asset_id"));
        pageCalls("appFunc_Jump2KoznakVip", "{\"type\":\"100001\"}");
        started(Login.class);
        pageCalls("appFunc_Jump2Act", "1");
        started(Login.class);
    }

    @Test
    public void payOrderFromThePageOpensPayment() throws Exception {
        String phone = "13900000010";
        // Registration needs the code sent to the phone first. server.verifyCode returns the code
        // the server issued, which the register call passes back.
        aaa("scaaa_get_verify_code_by_mobile&nns_user_telephone=" + phone);
        aaa("scaaa_register_user&nns_user_password=pw&nns_user_telephone=" + phone + "&nns_verify_code=" + server.verifyCode(phone));
        UserInfo user = PrefsStore.loadUserInfoFromAppContext();
        // The login reply carries auth.web_token. The test saves it with the user id before
        // opening the page, so requests made from the page find them.
        user.setUser_id(phone);
        user.setWeb_token(new JSONObject(aaa("scaaa_user_login&nns_user_password=pw&nns_login_type=aaa&nns_user_id=" + phone))
                .getJSONObject("auth").getString("web_token"));
        PrefsStore.saveUserInfo(user);
        open("vip.html", "VIP", "vip");

        // Type 800001 with product fields places an order over the network, so the test waits for
        // the launch. Payment then gets nns_product_id and an order id that starts with "o".
        pageCalls("appFunc_Jump2KoznakVip", "{\"type\":\"800001\",\"currency_type\":\"CNY\",\"product_id\":\"koznak_vip_auth\","
                + "\"product_name\":\"VIP month\",\"product_fee_id\":\"fee_vip\",\"rule_discount\":\"\",\"price\":\"15\",\"nns_rule_id\":\"\"}");
        waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent pay = started(Payment.class);
        assertEquals("koznak_vip_auth", pay.getStringExtra("nns_product_id"));
        assertTrue(pay.getStringExtra("id").startsWith("o"));
    }

    @Test
    public void shareSaveImageAndDownloadDoTheirJobs() throws Exception {
        open("shop.html", "Shop", "web");
        pageCalls("callAppFunc_WebShare", "{\"shareTitle\":\"Join me\",\"shareString\":\"Watch\",\"shareUrl\":\"" + server.url() + "/web/invite.html\"}");
        // In this environment the share ends with the share_cancel toast.
        assertEquals(web.getString(R.string.share_cancel), toast());

        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs(); // there on a device
        // The toast shows at once while the image saves in the background, so the test waits for a
        // non-empty file under DCIM/Koznak.
        pageCalls("appFunc_SaveImage", server.url() + "/img/qrcode.png");
        assertEquals(web.getString(R.string.download_wechat_code), toast());
        final File image = new File(Environment.getExternalStorageDirectory(), "DCIM/Koznak/qrcode.png");
        // Saved where the gallery looks; adding it to MediaStore needs a decoder Robolectric's host lacks.
        waitFor(() -> image.length() > 0);
        assertTrue(image.length() > 0);

        // The apk is saved under the external files directory's download folder. An intent typed
        // application/vnd.android.package-archive follows asynchronously, hence the wait.
        pageCalls("appFunc_startToDownload", "{\"appId\":\"app1\",\"url\":\"" + server.url() + "/files/app.apk\"}");
        waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent install = shadowOf(web).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(web.getExternalFilesDir(""), "download/app.apk").length() > 0);
    }

    @Test
    public void weixinAndAlipayLinksGoToTheSystem() throws Exception {
        open("help.html", "Help", "help_center");
        BridgeWebView view = web.findViewById(R.id.webView);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=p1"));
        assertEquals("weixin://wap/pay?prepayid=p1", shadowOf(web).getNextStartedActivity().getDataString());
        String alipay = "alipays://platformapi/startapp?appId=20000067";
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, alipay));
        assertEquals(alipay, shadowOf(web).getNextStartedActivity().getDataString());
    }

    private static String aaa(String funcAndParams) throws Exception {
        // The call goes to /epg/n217_a directly with OkHttp, outside the app, and the raw body is
        // returned. The function and parameters are appended without encoding, so callers pass a
        // ready query tail.
        Request request = new Request.Builder().url(server.url() + "/epg/n217_a?nns_output_type=json&nns_func=" + funcAndParams).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }
}
