/*
 * Checks that the Robolectric application is the one MyApplication.getInstance returns, with
 * Fresco initialised and the version and download path constants set. It then runs a plain
 * activity through stop and restart, checking that MyApplication.isBackground turns on at stop,
 * records appInBgTime, and turns off again at resume.
 */
package cn.obrinex.kznk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsAndTracksGoingToTheBackgroundAndBack() {
        MyApplication app = MyApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertTrue(Fresco.hasBeenInitialized());
        assertEquals("1.0.0", MyApplication.APK_VERSION);
        assertEquals(app.getExternalFilesDir("").getPath(), MyApplication.downloadPathBae);

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(MyApplication.isBackground);
        // The time is read before pause and stop, so any time the app stamps on going to the
        // background must be at least this value.
        long before = System.currentTimeMillis();
        screen.pause().stop();
        assertTrue(MyApplication.isBackground);
        assertTrue(MyApplication.appInBgTime >= before);
        screen.restart().start().resume();
        assertFalse(MyApplication.isBackground);
    }
}
