/*
 * Runs the bind-then-unbind flow for an account that has no phone. A QQ ticket fetched from the
 * server logs the user in, Setting leads to ThirdBindPhone, and the verify code read back from the
 * server completes each step. After each step three things must agree: the text the screen shows,
 * the stored user info, and the server's answer to scaaa_user_exist.
 */
package cn.obrinex.kznk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.utils.PrefsStore;

import org.json.JSONObject;
import org.junit.Test;

public class BindPhoneTest extends AccountTestBase {

    @Test
    public void bindAPhoneToAnAccountWithoutOneThenUnbindIt() throws Exception {
        // A QQ account: signed in with a ticket, no phone and no password stored.
        String ticket = new JSONObject(aaa("nns_func=scaaa_get_login_scan_code&nns_type=qq_app&nns_extend_param=q1"))
                .getJSONObject("data").getString("ticket");
        // An empty phone and password with a ticket make loggedIn choose QQ login.
        loggedIn("", "", ticket);
        Setting setting = open(Setting.class);
        assertEquals(setting.getString(R.string.no_bind), ((TextView) setting.findViewById(R.id.txt_phone_num)).getText().toString());
        click(setting, R.id.ll_bind_phone);
        ThirdBindPhone bind = follow(setting, ThirdBindPhone.class);
        type(bind, R.id.et_telephone, "13911000030");
        // The verify code is read only after this toast, so the server has already issued one for
        // the next line to fetch.
        assertEquals(bind.getString(R.string.get_verify_code_success), toastAfter(() -> click(bind, R.id.bt_get_verify)));
        type(bind, R.id.et_verify_code, server.verifyCode("13911000030"));
        click(bind, R.id.bt_certain);
        // Binding finishes only after the follow-up dialog is answered with no_change_pwd, and the
        // screen is expected to be finishing as soon as that click returns.
        clickInDialog(R.id.no_change_pwd);
        assertTrue(bind.isFinishing());
        assertEquals("13911000030", PrefsStore.loadUserInfo(bind).getTelephone());
        assertTrue(aaa("nns_func=scaaa_user_exist&nns_user_id=13911000030").contains("309004"));

        Setting again = open(Setting.class);
        // The bound number is shown masked: the first three and last four digits of 13911000030
        // around four stars.
        assertEquals("139****0030", ((TextView) again.findViewById(R.id.txt_phone_num)).getText().toString());
        click(again, R.id.ll_bind_phone);
        ThirdBindPhone unbind = follow(again, ThirdBindPhone.class);
        // Once a phone is stored, the same ThirdBindPhone screen opens in unbind mode, as its
        // title shows.
        assertEquals(unbind.getString(R.string.unbind_phone), ((TextView) unbind.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(unbind.getString(R.string.get_verify_code_success), toastAfter(() -> click(unbind, R.id.bt_get_verify)));
        type(unbind, R.id.et_verify_code, server.verifyCode("13911000030"));
        click(unbind, R.id.bt_certain);
        waitFor(unbind::isFinishing);
        // After unbinding, the stored telephone is the empty string, the same state the QQ account
        // had before binding.
        assertEquals("", PrefsStore.loadUserInfo(unbind).getTelephone());
        assertTrue(aaa("nns_func=scaaa_user_exist&nns_user_id=13911000030").contains("309006"));
    }
}
