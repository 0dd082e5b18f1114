/*
 * Covers password flows on the account screens: resetting a forgotten password with an SMS code,
 * changing it while logged in, and handling a stored web token that the server rejects. Each test
 * registers its own phone number and drives the screens with the AccountTestBase helpers. It then
 * proves the result by logging in through the screen or by querying the server directly with
 * aaa(...). Checks on the request query show that passwords are kept out of the URL.
 */
package cn.obrinex.kznk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.utils.PrefsStore;

import org.junit.Test;

public class PasswordTest extends AccountTestBase {

    @Test
    public void resetAForgottenPasswordWithAnSmsCodeThenLogInWithTheNewOne() throws Exception {
        registered("13911000020", "old");
        Login login = open(Login.class);
        click(login, R.id.ll_reset_password);
        ResetPassword reset = follow(login, ResetPassword.class);
        type(reset, R.id.et_telephone, "13911000020");
        // The toast captured after the tap confirms that the code request succeeded.
        assertEquals(reset.getString(R.string.get_verify_code_success), toastAfter(() -> click(reset, R.id.bt_get_verify)));
        // The server reports the code it issued for this number, so the test types what the SMS
        // would carry.
        type(reset, R.id.et_verify_code, server.verifyCode("13911000020"));
        type(reset, R.id.et_password, "new");
        type(reset, R.id.et_password_again, "new");
        click(reset, R.id.bt_reset_password);
        clickInDialog(R.id.tv_confirm);
        // The reset password is not in the request's query string.
        assertFalse(PersonalTestBase.last("scaaa_confirm_reset_user_password").query.contains("nns_user_password"));
        // Once the reset is confirmed, the reset screen closes.
        assertTrue(reset.isFinishing());

        // Logging in with "new" proves the reset took effect.
        logIn(login, "13911000020", "new");
    }

    @Test
    public void changeThePasswordWhileLoggedInButNotWithAWrongOldOne() throws Exception {
        registered("13911000021", "old");
        loggedIn("13911000021", "old", null);
        Setting setting = open(Setting.class);
        click(setting, R.id.ll_change_password);
        ChangePassword change = follow(setting, ChangePassword.class);
        type(change, R.id.et_old_password, "wrong");
        type(change, R.id.et_new_password, "new");
        type(change, R.id.et_new_password_again, "new");
        // A wrong old password is refused with a toast made of the message with 309007 appended.
        assertEquals(change.getString(R.string.old_password_wrong) + "309007", toastAfter(() -> click(change, R.id.bt_certain)));

        type(change, R.id.et_old_password, "old");
        click(change, R.id.bt_certain);
        clickInDialog(R.id.tv_confirm);
        // Changed: logged out here, and the login screen takes the new password.
        assertEquals("", PrefsStore.loadUserInfoFromAppContext().getWeb_token());
        Login login = follow(change, Login.class);
        logIn(login, "13911000021", "new");
    }

    @Test
    public void aNewPasswordWithAnAmpersandAndASpaceLogsInAfterTheChange() throws Exception {
        registered("13911000023", "old");
        loggedIn("13911000023", "old", null);
        ChangePassword change = open(ChangePassword.class);
        type(change, R.id.et_old_password, "old");
        // The ampersand and space would split or corrupt a query parameter, so a login with them
        // after the change shows they arrived intact.
        type(change, R.id.et_new_password, "n&w pw");
        type(change, R.id.et_new_password_again, "n&w pw");
        click(change, R.id.bt_certain);
        clickInDialog(R.id.tv_confirm);
        // The passwords travel in the request's body, not in its URL.
        assertFalse(PersonalTestBase.last("scaaa_modify_user_password").query.contains("nns_user_new_password"));
        Login login = follow(change, Login.class);
        logIn(login, "13911000023", "n&w pw");
    }

    @Test
    public void anExpiredTokenIsRenewedWithTheStoredPasswordOrSendsTheUserToLogin() throws Exception {
        registered("13911000022", "old");
        loggedIn("13911000022", "old", null);
        // The stored token is replaced so that the server rejects the next request made with it.
        setToken("expired");
        ChangePassword change = open(ChangePassword.class);
        type(change, R.id.et_old_password, "old");
        type(change, R.id.et_new_password, "new");
        type(change, R.id.et_new_password_again, "new");
        click(change, R.id.bt_certain);
        // 300104: logged in again with the stored phone and password, then the change is retried.
        clickInDialog(R.id.tv_confirm);
        // A direct login with the new password yields 300000; the second half checks that this is
        // absent when the change did not happen.
        assertTrue(aaa("nns_func=scaaa_user_login&nns_login_type=aaa&nns_user_id=13911000022&nns_user_password=new").contains("300000"));

        loggedIn("13911000022", "new", null);
        UserInfo user = PrefsStore.loadUserInfoFromAppContext();
        // With no stored password the token cannot be renewed, so the app sends the user to Login
        // instead.
        user.setPassword("");
        PrefsStore.saveUserInfo(user);
        setToken("expired");
        ChangePassword again = open(ChangePassword.class);
        type(again, R.id.et_old_password, "new");
        type(again, R.id.et_new_password, "newer");
        type(again, R.id.et_new_password_again, "newer");
        click(again, R.id.bt_certain);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The change was not made, so "newer" does not log in.
        assertFalse(aaa("nns_func=scaaa_user_login&nns_login_type=aaa&nns_user_id=13911000022&nns_user_password=newer").contains("300000"));
    }

    /**
     * Loads the stored user, replaces only its token and saves it back; the screens read this
     * stored token on their next request.
     */
    private static void setToken(String token) {
        UserInfo user = PrefsStore.loadUserInfoFromAppContext();
        user.setWeb_token(token);
        PrefsStore.saveUserInfo(user);
    }
}
