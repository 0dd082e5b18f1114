package cn.obrinex.kznk.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void aKeySearchedAgainMovesToTheEndOnce() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore.addSearchHistory(context, "a");
        PrefsStore.addSearchHistory(context, "b");
        PrefsStore.addSearchHistory(context, "a");
        assertEquals("bsplit\uff5ekys\uff5esplita", PrefsStore.getSearchHistory(context));
        PrefsStore.clearSearchHistory(context);
        assertEquals("", PrefsStore.getSearchHistory(context));
    }
}
