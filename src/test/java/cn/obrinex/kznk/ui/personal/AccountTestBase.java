/*
 * Shared setup and helpers for the account-screen tests, run under Robolectric. Before each test
 * it refreshes the user configuration and waits for the n1 entity; after each one it stops the
 * code countdown and lets one second pass. The helpers call the AAA endpoint directly with OkHttp,
 * register and log in users, open and follow activities, type into and click views by id, and read
 * toasts and dialogs. A test calls them in order: configuration first, then account set-up through
 * aaa, registered or loggedIn, then screens opened with open and reached with follow.
 */
package cn.obrinex.kznk.ui.personal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrinex.kznk.AppTestBase;
import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.utils.CountdownTimer;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.UserConfigLoader;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account screens' tests: the n1 configuration loaded as the start loads it, and screen helpers. */
public abstract class AccountTestBase extends AppTestBase {

    @Before
    public void loadConfiguration() throws Exception {
        UserConfigLoader.getInstance().refreshConfig();
        // Screens read server addresses from the n1 entity, so a screen opened before this wait
        // ends could find none.
        waitFor(() -> MyApplication.getInstance().getN1Entity() != null);
    }

    /**
     * The code countdown of the screens left open is stopped (closing them would), and answers still
     * on their way are let in before the next test.
     */
    @After
    public void settle() throws Exception {
        CountdownTimer.stopCountdown();
        // The deadline is fixed one second from now; the waitFor below serves only as a sleep,
        // since its condition turns true once that time passes.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** An AAA call straight to the stand-in, for what a test needs beforehand. */
    static String aaa(String query) throws Exception {
        // The query is appended as given, joined with & by the caller, and nothing here encodes
        // it.
        Request request = new Request.Builder().url(server.url() + "/epg/n217_a?" + query).build();
        // The status code is not checked, so a failing call shows up only in the body the caller
        // parses or searches.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    static void registered(String phone, String password) throws Exception {
        // The code requested first is read back through server.verifyCode, so registration can
        // send it without any screen.
        aaa("nns_func=scaaa_get_verify_code_by_mobile&nns_user_telephone=" + phone);
        aaa("nns_func=scaaa_register_user&nns_user_telephone=" + phone + "&nns_user_password=" + password
                + "&nns_verify_code=" + server.verifyCode(phone));
    }

    /** Logged in through the app's LoginManager, as the login screen does. */
    static void loggedIn(String phone, String password, String ticket) throws Exception {
        // The callback does nothing; the end of login is found by polling the stored web token
        // below. A null ticket selects phone login and any other ticket selects QQ login.
        LoginManager.getInstance().login(MyApplication.getInstance(), phone, password, result -> { }, ticket,
                ticket == null ? LoginManager.LoginType.phone : LoginManager.LoginType.qq);
        // Login finishes later than this call returns, and a non-empty web token in the stored
        // user info is the sign that it did.
        waitFor(() -> !PrefsStore.loadUserInfoFromAppContext().getWeb_token().isEmpty());
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The screen the given one started, opened with the intent it used. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Robolectric hands out each started intent once, so a second call sees the next screen
        // started, not this one again.
        return follow(from, screen, shadowOf(from).getNextStartedActivity());
    }

    static <T extends Activity> T follow(Activity from, Class<T> screen, Intent intent) {
        // Fails before building anything if the screen that was started is not the one the test
        // expected.
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Waits until the latest toast (the app's own toast view) shows something starting with text. */
    /** Logs in on the Login screen as its user does; the screen closes once the login is accepted. */
    static void logIn(Login login, String phone, String password) throws Exception {
        type(login, R.id.et_telephone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.bt_login);
        // The assert after the wait makes the test fail at this point if the screen never
        // finished.
        waitFor(login::isFinishing);
        assertTrue(login.isFinishing());
    }

    static String toastAfter(Runnable action) throws Exception {
        // Resetting first keeps a toast left by an earlier action from being read as this action's
        // answer.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The text is read from the app's txt_toast view inside the toast's custom view, and null
        // is returned if no toast has arrived.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast)).getText().toString();
    }

    /** Waits for the dialog holding the view, then clicks that view. */
    static Dialog clickInDialog(int id) throws Exception {
        // The latest dialog must exist and must already hold the view, so a dialog without that
        // view keeps the wait going.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }
}
