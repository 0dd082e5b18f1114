package cn.obrinex.kznk.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.support.v4.content.FileProvider;

import cn.obrinex.kznk.config.AppConfig;

import com.dalnorix.data.acquisition.manager2.heartbeat.HeartbeatManager;
import com.facebook.soloader.SoLoader;
import com.library.starcor.ad.External.STCAdConfig;
import com.veldadex.statistics.config.ServerUrls;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import stubserver.StubServer;

/**
 * The app as Robolectric hosts it: the stand-in server is started and the settings point at it
 * before the app starts; Robolectric's host lacks a native library folder, so SoLoader is told so.
 * As Android does at install for this target, the permissions the manifest asks for are granted; as
 * in a new process, the analytics heartbeat starts anew (the last one ran on a main looper since emptied),
 * and so do FileProvider's cached roots (each test has files dirs of its own).
 */
public class TestMyApplication extends MyApplication {
    public static StubServer server;

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ReflectionHelpers.setStaticField(HeartbeatManager.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        pointSettingsAtServer();
        super.onCreate();
    }

    /** AppConfig's addresses (host and port replaced), the entry points and each SDK's own setting. */
    public static void pointSettingsAtServer() {
        try {
            if (server == null) {
                server = StubServer.start();
            }
            for (Field f : AppConfig.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class && f.get(null) != null) {
                    f.set(null, ((String) f.get(null)).replaceFirst("^https?://[^/?]+", server.url()));
                }
            }
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        AppConfig.epgServerUrl = server.url() + "/epg/n1_a";
        AppConfig.adBaseUrl = server.url() + "/epg/n7_a";
        AppConfig.bigdataApiUrl = server.url() + "/bigdata/api/";
        STCAdConfig.AD_HOST = server.url() + "/ad/";
        ServerUrls.TEST_URL = server.url() + "/apiReportController?type=";
        ServerUrls.PRODUCTION_URL = ServerUrls.TEST_URL;
    }
}
