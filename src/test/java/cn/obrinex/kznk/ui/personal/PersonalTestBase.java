/*
 * Shared setup for the personal-screen tests. start loads the app configuration as the app's start
 * does, and when given a phone it also registers that user on the stub server and logs in through
 * LoginManager. After that, n1, userId and token read the current state from MyApplication and
 * PrefsStore. call sends raw GET requests to the server, last picks the newest recorded request
 * for a function, and row lays out a ListView so its row views exist. start must run before the
 * other helpers, because n1() stays null until the configuration has loaded.
 */
package cn.obrinex.kznk.ui.personal;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import cn.obrinex.kznk.AppTestBase;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.N1Entity;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.UserConfigLoader;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.List;

import stubserver.StubServer;

/**
 * The user's side of the app as it starts: the n1 configuration loaded as the start loads it, and a
 * phone user of the stand-in logged in through LoginManager.
 */
abstract class PersonalTestBase extends AppTestBase {

    static N1Entity n1() {
        return MyApplication.getInstance().getN1Entity();
    }

    static String userId() {
        return PrefsStore.loadUserInfoFromAppContext().getUser_id();
    }

    static String token() {
        return PrefsStore.loadUserInfoFromAppContext().getWeb_token();
    }

    /** Loads the configuration; with a phone, registers that user on the stand-in and logs in. */
    static void start(String phone) throws Exception {
        UserConfigLoader.getInstance().loadConfig(null);
        // The configuration arrives asynchronously, and waiting here keeps n1() from being null
        // for the caller.
        waitFor(() -> n1() != null);
        if (phone == null) return;
        String aaa = n1().getN217_a().getUrl() + AppConfig.queryWithPrefix;
        // Requesting a code first makes the server hold one, which verifyCode(phone) returns for
        // the registration call.
        call(aaa + "&nns_func=scaaa_get_verify_code_by_mobile&nns_user_telephone=" + phone);
        call(aaa + "&nns_func=scaaa_register_user&nns_user_password=pw1234&nns_user_telephone=" + phone
                + "&nns_verify_code=" + server.verifyCode(phone));
        LoginManager.getInstance().login(MyApplication.getInstance(), phone, "pw1234", null, null, null);
        // The login completes asynchronously and an empty token means logged out, so waiting for a
        // non-empty token ensures userId and token are set.
        waitFor(() -> !token().equals(""));
    }

    /** A GET to the stand-in, as another part of the app (or a payment notice) would send it. */
    static String call(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** The last request that reached an nns_func (the stand-in is shared by the tests). */
    static StubServer.Received last(String func) {
        List<StubServer.Received> all = server.received(func);
        // Throws when the function was never called, because the list is empty and index -1 is
        // invalid.
        return all.get(all.size() - 1);
    }

    /** Lays the list out and returns the row at a position. */
    static View row(ListView list, int position) {
        // An exact 1080 by 1920 measure and layout give the list room for its visible rows, which
        // populateItems then creates; getChildAt returns a row only inside that visible range.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }
}
