package cn.obrinex.kznk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.utils.PrefsStore;

import org.junit.Test;

public class RegisterLoginTest extends AccountTestBase {

    @Test
    public void registerANewPhoneWithTheSmsCodeThenLogIn() throws Exception {
        Login login = open(Login.class);
        click(login, R.id.tv_register);
        Register register = follow(login, Register.class);
        type(register, R.id.et_telephone, "13911000001");
        assertEquals(register.getString(R.string.get_verify_code_success), toastAfter(() -> click(register, R.id.bt_get_verify)));
        type(register, R.id.et_verify_code, server.verifyCode("13911000001"));
        type(register, R.id.et_password, "pw1");
        type(register, R.id.et_password_again, "pw1");
        click(register, R.id.bt_register);
        clickInDialog(R.id.tv_confirm);
        assertTrue(register.isFinishing());

        type(login, R.id.et_telephone, "13911000001");
        type(login, R.id.et_password, "pw1");
        click(login, R.id.bt_login);
        waitFor(login::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals("13911000001", PrefsStore.loadUserInfoFromAppContext().getTelephone());
        assertFalse(PrefsStore.loadUserInfoFromAppContext().getWeb_token().isEmpty());
    }

    @Test
    public void takenPhoneWrongCodeAndTwoPasswordsAreRefused() throws Exception {
        registered("13911000002", "pw");
        Register register = open(Register.class);
        type(register, R.id.et_telephone, "13911000002");
        assertEquals(register.getString(R.string.user_been_existed) + "309004", toastAfter(() -> click(register, R.id.bt_get_verify)));

        type(register, R.id.et_telephone, "13911000003");
        toastAfter(() -> click(register, R.id.bt_get_verify));
        type(register, R.id.et_verify_code, "x" + server.verifyCode("13911000003"));
        type(register, R.id.et_password, "pw1");
        type(register, R.id.et_password_again, "pw2");
        assertEquals(register.getString(R.string.two_password_not_match), toastAfter(() -> click(register, R.id.bt_register)));
        type(register, R.id.et_password_again, "pw1");
        assertEquals(register.getString(R.string.verify_code_wrong) + "309009", toastAfter(() -> click(register, R.id.bt_register)));
        assertTrue(aaa("nns_func=scaaa_user_exist&nns_user_id=13911000003").contains("309006"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        registered("13911000004", "pw");
        Login login = open(Login.class);
        type(login, R.id.et_telephone, "13911000004");
        type(login, R.id.et_password, "bad");
        assertEquals(login.getString(R.string.password_error), toastAfter(() -> click(login, R.id.bt_login)));
        assertFalse(login.isFinishing());
        assertTrue(PrefsStore.loadUserInfoFromAppContext().getWeb_token().isEmpty());
    }

    @Test
    public void qqAndWeChatSignInSayWhyTheyDidNotHappen() throws Exception {
        Login login = open(Login.class);
        assertEquals(login.getString(R.string.auth_canceled), toastAfter(() -> click(login, R.id.iv_qq_login)));
        assertEquals(login.getString(R.string.acct_wechat_not_installed), toastAfter(() -> click(login, R.id.iv_weChat_login)));
        assertFalse(login.isFinishing());
    }
}
