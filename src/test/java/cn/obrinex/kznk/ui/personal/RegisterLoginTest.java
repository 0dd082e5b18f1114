/*
 * Runs registration and login through the real screens against the stub server. The first test
 * starts at Launcher and builds each activity the app starts until Main shows a user-centre tab.
 * It then goes from the not-logged-in label to Login and Register, and after login checks that
 * Main shows the phone. The other tests cover an ampersand in the password, refusals for a taken
 * phone, mismatched passwords, a wrong code and a wrong password, and the toasts shown when QQ or
 * WeChat sign-in does not happen.
 */
package cn.obrinex.kznk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.ui.Launcher;
import cn.obrinex.kznk.ui.Main;
import cn.obrinex.kznk.utils.PrefsStore;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class RegisterLoginTest extends AccountTestBase {

    /** The user centre tab of Main. */
    private static View userCentreTab(View view) {
        // A match is a RadioButton tagged with a map whose param map has recommandtemplate equal
        // to Main.tabMySpace; any other view is searched depth first through its children, and
        // null comes back when nothing matches.
        if (view instanceof RadioButton && view.getTag() instanceof Map
                && ((Map<?, ?>) ((Map<?, ?>) view.getTag()).get("param")).get("recommandtemplate").equals(Main.tabMySpace)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View tab = userCentreTab(((ViewGroup) view).getChildAt(i));
            if (tab != null) return tab;
        }
        return null;
    }

    @Test
    public void registerANewPhoneWithTheSmsCodeThenLogIn() throws Exception {
        // The app's start: Launcher, then the screens it opens, up to Main with its tabs.
        PrefsStore.setVersionInfo(RuntimeEnvironment.getApplication(), 1); // not the first start (that shows the guide)
        // ACTION_MAIN starts Launcher the way the system would.
        Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN)).setup();
        ActivityController<Main> home = null;
        // At most 300 rounds, each advancing the looper 100 ms and sleeping 20 ms; every round
        // builds the activity started next, so the start screens run in order, and the loop stops
        // once Main exists and shows its tab.
        for (int i = 0; i < 300 && (home == null || userCentreTab(home.get().getWindow().getDecorView()) == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(Main.class.getName())) {
                home = Robolectric.buildActivity(Main.class, next).setup();
            } else if (next != null) {
                // Screens other than Main are built from their intent so that each can start the
                // next one.
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            }
        }
        View root = home.get().getWindow().getDecorView();
        userCentreTab(root).performClick();
        // The user centre's views appear only after the tab click, so the test waits for the
        // label.
        waitFor(() -> root.findViewById(R.id.tv_not_login) != null);
        root.findViewById(R.id.tv_not_login).performClick();
        Login login = follow(home.get(), Login.class);
        click(login, R.id.tv_register);
        register(follow(login, Register.class), "13911000001", "pw1");

        logIn(login, "13911000001", "pw1");
        assertFalse(PrefsStore.loadUserInfoFromAppContext().getWeb_token().isEmpty());
        // Pausing and resuming Main makes the user centre show the stored login: the label is
        // hidden and the phone is shown.
        home.pause().resume();
        assertEquals(View.GONE, root.findViewById(R.id.tv_not_login).getVisibility());
        assertEquals("13911000001", ((TextView) root.findViewById(R.id.tv_telephone)).getText().toString());
    }

    @Test
    public void aPasswordWithAnAmpersandIsRegisteredWholeAndLogsIn() throws Exception {
        register(open(Register.class), "13911000005", "p&w123");
        logIn(open(Login.class), "13911000005", "p&w123");
    }

    @Test
    public void takenPhoneWrongCodeAndTwoPasswordsAreRefused() throws Exception {
        registered("13911000002", "pw");
        Register register = open(Register.class);
        type(register, R.id.et_telephone, "13911000002");
        // A phone that is already registered is refused at the code request, and the server's code
        // is appended to the message.
        assertEquals(register.getString(R.string.user_been_existed) + "309004", toastAfter(() -> click(register, R.id.bt_get_verify)));

        type(register, R.id.et_telephone, "13911000003");
        // The toast is only awaited, which ensures a code exists for 13911000003 before the next
        // steps.
        toastAfter(() -> click(register, R.id.bt_get_verify));
        // The leading x makes the code wrong while it still contains the real one.
        type(register, R.id.et_verify_code, "x" + server.verifyCode("13911000003"));
        type(register, R.id.et_password, "pw1");
        type(register, R.id.et_password_again, "pw2");
        // Mismatched passwords are refused first; once the passwords match, the wrong code is
        // refused with the server's code.
        assertEquals(register.getString(R.string.two_password_not_match), toastAfter(() -> click(register, R.id.bt_register)));
        type(register, R.id.et_password_again, "pw1");
        assertEquals(register.getString(R.string.verify_code_wrong) + "309009", toastAfter(() -> click(register, R.id.bt_register)));
        // The server's user-existence reply for 13911000003 carries 309006 after the refused
        // registration.
        assertTrue(aaa("nns_func=scaaa_user_exist&nns_user_id=13911000003").contains("309006"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        registered("13911000004", "pw");
        Login login = open(Login.class);
        type(login, R.id.et_telephone, "13911000004");
        type(login, R.id.et_password, "bad");
        // A refused login keeps Login open and leaves the stored token empty.
        assertEquals(login.getString(R.string.password_error), toastAfter(() -> click(login, R.id.bt_login)));
        assertFalse(login.isFinishing());
        assertTrue(PrefsStore.loadUserInfoFromAppContext().getWeb_token().isEmpty());
    }

    @Test
    public void qqAndWeChatSignInSayWhyTheyDidNotHappen() throws Exception {
        Login login = open(Login.class);
        // Each third-party sign-in ends with a toast giving its reason, and Login stays open.
        assertEquals(login.getString(R.string.auth_canceled), toastAfter(() -> click(login, R.id.iv_qq_login)));
        assertEquals(login.getString(R.string.acct_wechat_not_installed), toastAfter(() -> click(login, R.id.iv_weChat_login)));
        assertFalse(login.isFinishing());
    }

    /** Gets the SMS code, fills in the form and confirms, as a new user does. */
    private void register(Register register, String phone, String password) throws Exception {
        type(register, R.id.et_telephone, phone);
        assertEquals(register.getString(R.string.get_verify_code_success), toastAfter(() -> click(register, R.id.bt_get_verify)));
        type(register, R.id.et_verify_code, server.verifyCode(phone));
        type(register, R.id.et_password, password);
        type(register, R.id.et_password_again, password);
        click(register, R.id.bt_register);
        // Confirming the dialog completes the registration, after which Register finishes.
        clickInDialog(R.id.tv_confirm);
        assertTrue(register.isFinishing());
    }
}
