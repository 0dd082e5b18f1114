package cn.obrinex.kznk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.obrinex.kznk.config.AppConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Shared test base: the stand-in server on 127.0.0.1, AppConfig's addresses pointed at it (the
 * entry points at its routes, any other address with host and port replaced), and a wait for
 * answers that come back on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @Before
    public void pointConfigAtServer() throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        for (Field f : AppConfig.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                f.set(null, ((String) f.get(null)).replaceFirst("^https?://[^/?]+", server.url()));
            }
        }
        AppConfig.epgServerUrl = server.url() + "/epg/n1_a";
        AppConfig.adBaseUrl = server.url() + "/epg/n7_a";
        AppConfig.bigdataApiUrl = server.url() + "/bigdata/api/";
    }

    /** Runs the main looper until done is true, for at most 5 s. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
