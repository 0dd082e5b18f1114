package cn.obrinex.kznk;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric is the app's host. It does the host's part only.
 * Launcher is not in the build yet: the app object is started and that is said.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        assertNotNull(RuntimeEnvironment.getApplication());
        System.out.println("The app object started; ui.Launcher is not in the build yet.");
    }
}
