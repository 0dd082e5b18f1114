/*
 * Checks PrefsStore's search history, a single string of keys joined by a fixed separator in the
 * order they were added. Adding a key again moves it to the end without duplicating it, and
 * clearing leaves an empty string. The earlier copy of a key is matched whole, so adding "a"
 * leaves "ab" intact.
 */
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
        // After a, b, a the history holds b then a: the second "a" removed the first.
        assertEquals("bsplit\uff5ekys\uff5esplita", PrefsStore.getSearchHistory(context));
        PrefsStore.clearSearchHistory(context);
        assertEquals("", PrefsStore.getSearchHistory(context));
    }

    @Test
    public void aKeyThatStartsAnEarlierKeyLeavesThatKeyWhole() {
        Context context = RuntimeEnvironment.getApplication();
        for (String key : new String[]{"x", "ab", "y", "a"}) {
            PrefsStore.addSearchHistory(context, key);
        }
        // Adding "a" removes nothing, because no whole earlier key equals it; "ab" stays and "a"
        // is appended.
        assertEquals("xsplit\uff5ekys\uff5esplitabsplit\uff5ekys\uff5esplitysplit\uff5ekys\uff5esplita", PrefsStore.getSearchHistory(context));
    }
}
