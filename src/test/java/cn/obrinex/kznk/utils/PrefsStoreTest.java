package cn.obrinex.kznk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.obrinex.kznk.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void keepsTheLoginUserSearchHistoryAndSwitches() {
        // The app object gave PrefsStore its context: the user is stored without one.
        UserInfo user = new UserInfo();
        user.setUser_id("u1");
        user.setWeb_token("token1");
        user.setTelephone("13800000000");
        user.setUser_type(LoginManager.LoginType.phone);
        PrefsStore.saveUserInfo(user);
        UserInfo stored = PrefsStore.loadUserInfoFromAppContext();
        assertEquals("token1", stored.getWeb_token());
        assertEquals("13800000000", stored.getTelephone());
        assertEquals(LoginManager.LoginType.phone, stored.getUser_type());
        assertEquals("", stored.getHeader());

        // A key searched again moves to the end, once.
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore.addSearchHistory(context, "a");
        PrefsStore.addSearchHistory(context, "b");
        PrefsStore.addSearchHistory(context, "a");
        assertEquals("bsplit\uff5ekys\uff5esplita", PrefsStore.getSearchHistory(context));
        PrefsStore.clearSearchHistory(context);
        assertEquals("", PrefsStore.getSearchHistory(context));

        assertTrue(PrefsStore.getIfPlayFlowToast(context));
        PrefsStore.setIfPlayFlowToast(context, false);
        assertFalse(PrefsStore.getIfPlayFlowToast(context));
        PrefsStore.setIfSkipHeadTail(context, "true");
        assertEquals("true", PrefsStore.getIfSkipHeadTail(context));
    }
}
