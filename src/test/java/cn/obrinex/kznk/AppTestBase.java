/*
 * Base class for Robolectric tests. Before each test it repoints the settings and refreshes the
 * shared server reference. After each test it idles the main looper until the server's request
 * count holds steady. waitFor gives a bounded wait for main-thread results.
 */
package cn.obrinex.kznk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.obrinex.kznk.base.TestMyApplication;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Shared test base: the stand-in server that the app was started with (TestMyApplication), the
 * settings pointed at it again before each test, and a wait for answers that come back on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @Before
    public void pointConfigAtServer() {
        TestMyApplication.pointSettingsAtServer();
        // Static and reassigned for every test from the application's own field.
        server = TestMyApplication.server;
    }

    /** Lets the requests a test left in flight come back while its app still exists, not in the next test. */
    @After
    public void drainRequests() throws Exception {
        // Starting at -1 means the first pass never stops the loop.
        int seen = -1;
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = server.received().size();
            // Stops once no new request arrives during one 200 ms sleep, or after 3 s of wall
            // time.
            if (now == seen) {
                break;
            }
            seen = now;
        }
        // One final idle runs callbacks posted after the last count.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done is true, for at most 5 s. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Checks done before each sleep. On timeout it returns silently, so the caller must assert
        // its condition itself.
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
