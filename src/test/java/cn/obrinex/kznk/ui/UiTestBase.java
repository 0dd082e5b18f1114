/*
 * Supplies the shared steps of the start and tab tests. These launch the app from Launcher and
 * find the shown tab fragment, views by their text and dialogs by an id they contain. They also
 * read started activities in order, prepare a logged-in or VIP user, and send touches and HTTP
 * calls. opened is cleared at each launch and tab tap, so it lists only the screens started since
 * then. The database singleton is dropped after each test so the next app object does not reuse
 * it.
 */
package cn.obrinex.kznk.ui;

import static cn.obrinex.kznk.AppHost.follow;
import static cn.obrinex.kznk.AppHost.images;
import static cn.obrinex.kznk.AppHost.opened;
import static cn.obrinex.kznk.AppHost.start;
import static cn.obrinex.kznk.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrinex.kznk.AppTestBase;
import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.ui.adv.ImageAdv;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.PrefsStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The start and Main's tabs as a user reaches them: the app launched, its screens found and tapped. */
abstract class UiTestBase extends AppTestBase {
    /** The app's local database belongs to the app object of one test (a new process each time). */
    @After
    public void closeDatabase() {
        ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
    }

    /** The app launched as Android launches it (not its first run: no guide), followed to its screen. */
    static Activity launch() throws Exception {
        PrefsStore.setVersionInfo(RuntimeEnvironment.getApplication(), 1);
        Activity shown = follow(launcher(), 3000);
        // A start after the first shows the splash ad the one before cached, until it runs out.
        return shown instanceof ImageAdv ? follow(shown, 3000) : shown;
    }

    static Activity launcher() {
        opened.clear();
        images();
        // The same action and category a home screen uses to start an app.
        return start(Launcher.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static int count(Class<?> c) {
        int n = 0;
        // Compares classes by identity, so subclasses of c are not counted.
        for (Class<?> o : opened) n += o == c ? 1 : 0;
        return n;
    }

    /** Main's tab of a kind (recommandtemplate, or template_id where that is empty), tapped. */
    static void tap(Main main, String kind) throws Exception {
        RadioGroup bar = main.findViewById(R.id.radioGroup1);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Each button's tag is a map whose "param" entry is a map of that tab's settings; a
            // button without such a tag fails here.
            Map<?, ?> param = (Map<?, ?>) ((Map<?, ?>) bar.getChildAt(i).getTag()).get("param");
            if (kind.equals(param.get("recommandtemplate")) || kind.equals(param.get("template_id"))) {
                // Cleared so that tests can read opened.get(0) as the first screen this tap
                // started.
                opened.clear();
                bar.getChildAt(i).performClick();
                follow(main, 1500);
                return;
            }
        }
        throw new AssertionError("no tab " + kind);
    }

    /** The tab fragment on screen. */
    static Fragment shown(Main main) {
        // The fragment manager's list may contain null entries, hence the check; the first visible
        // fragment is returned, and null if none is visible.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) return f;
        }
        return null;
    }

    /** The visible views under root whose text is text. */
    static List<View> withText(View root, String text) {
        List<View> out = new ArrayList<>();
        // A view that is INVISIBLE or GONE is skipped with its whole subtree, so the text in a
        // hidden page is never matched.
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) out.add(root);
            if (root instanceof ViewGroup) {
                // The search is depth-first in child order, so get(0) is the first match in layout
                // order.
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(withText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return out;
    }

    /** Taps the nearest clickable view holding this text. */
    static void tapText(View root, String text) {
        View v = withText(root, text).get(0);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** The dialog on screen holding a view with this id. */
    static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Already-dismissed dialogs can be in the shown list, so isShowing is checked as well.
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        throw new AssertionError("no dialog with " + id);
    }

    static Intent next(Activity a, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk the started
        // activities in order; with none left, i is null and the next line throws.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The stored user, a VIP until days from today. */
    static void vipUntil(int days) {
        UserInfo user = PrefsStore.loadUserInfoFromAppContext();
        // The long literal keeps the sum from overflowing int; for example, 3 days adds 259200000
        // ms, and only the yyyy-MM-dd date is stored.
        user.setUser_level_end_time(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L)));
        PrefsStore.saveUserInfo(user);
    }

    /** A phone user registered on the stand-in and logged in through the app's LoginManager. */
    static void login(String phone) throws Exception {
        // Registration bypasses the app: the account calls go directly to n1's n217 address with
        // the app's query prefix, and the verify code is read back from the server.
        String aaa = MyApplication.getInstance().getN1Entity().getN217_a().getUrl() + AppConfig.queryWithPrefix;
        call(aaa + "&nns_func=scaaa_get_verify_code_by_mobile&nns_user_telephone=" + phone);
        call(aaa + "&nns_func=scaaa_register_user&nns_user_password=pw1234&nns_user_telephone=" + phone
                + "&nns_verify_code=" + server.verifyCode(phone));
        // No callbacks are passed; success is noticed when the stored user gets a non-empty web
        // token.
        LoginManager.getInstance().login(RuntimeEnvironment.getApplication(), phone, "pw1234", null, null, null);
        until(() -> !PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals(""));
        assertTrue(!PrefsStore.loadUserInfoFromAppContext().getUser_id().equals(""));
    }

    static String call(String url) throws Exception {
        // A blocking call on the calling thread that returns the whole response body as text.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** A finger drawn down (positive dy) or up over a view. */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // Downward drags start 10 px below the top and upward ones 10 px above the bottom; for
        // example, dy -400 on an 800 px view moves from y 790 to 390.
        float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
        // Down, two moves and up are spaced 50 ms apart, with a halfway move, so the view receives
        // a gradual drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static StubServer.Received last(String func) {
        List<StubServer.Received> all = server.received(func);
        // Throws IndexOutOfBoundsException if no request with that func was received.
        return all.get(all.size() - 1);
    }
}
