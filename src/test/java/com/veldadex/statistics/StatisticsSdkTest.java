/*
 * Runs the statistics SDK under Robolectric against a local StubServer and checks the protobuf
 * messages it uploads. Before each test, the report URL is pointed at the server and the SDK is
 * initialised with fixed device and user ids, which the assertions later look for in the decoded
 * messages. One test fills the SDK's cache and checks that initModules posts events, page sessions
 * and a heartbeat and then empties the cache. The other checks that a click event is posted
 * straight away. Both read uploads through posted(), which polls the server's received requests by
 * type and decodes their form bodies.
 */
package com.veldadex.statistics;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.veldadex.statistics.config.ServerUrls;
import com.veldadex.statistics.core.HeartbeatTimer;
import com.veldadex.statistics.core.ReportSender;
import com.veldadex.statistics.core.SessionTimer;
import com.veldadex.statistics.model.ReportData;
import com.veldadex.statistics.proto.ProtoMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsSdkTest {
    private StubServer server;
    private Context app;

    @Before
    public void pointAtStandIn() throws Exception {
        server = StubServer.start();
        // posted() matches a request only when its query is exactly type= plus the message kind,
        // which is what this prefix ends in.
        ServerUrls.TEST_URL = server.url() + "/apiReportController?type=";
        app = RuntimeEnvironment.getApplication();
        StatisticsSdk.init(app, false, true, "1.0.0", "device-1", "9", "user-1", true, "Urumqi");
    }

    @After
    public void stop() {
        HeartbeatTimer.getInstance().stop();
        server.stop();
    }

    @Test
    public void initModulesPostsCachedEventsAndStartsHeartbeat() throws Exception {
        // what the app caches: Login's report and Launcher's page time, saved by Main.onDestroy
        ReportData report = new ReportData();
        report.setEventType(ProtoMessages.EventType.EVENT_CLICK_LOGIN);
        report.setDataType(ProtoMessages.DataType.DATA_LOGIN);
        report.setSeatId("13800000000");
        ReportSender.getInstance().sendReport(report);
        SessionTimer.onPageStart("Launcher");
        SessionTimer.onPageEnd("Launcher");
        // Keys "0" and "5" hold the encoded device and app info as strings, saved alongside the
        // report and page session made above.
        StatisticsStore.saveData("0", ReportSender.getInstance().getEncodedDeviceInfo());
        StatisticsStore.saveData("5", ReportSender.getInstance().getEncodedAppInfo());

        StatisticsSdk.initModules(app);

        String events = ProtoMessages.EventSequence.parseFrom(posted("KZPBSequence")).toString();
        assertTrue(events, events.contains("event_type: EVENT_CLICK_LOGIN") && events.contains("seat_id: \"13800000000\""));
        String pages = ProtoMessages.SessionSequence.parseFrom(posted("KZPBPageSequence")).toString();
        assertTrue(pages, pages.contains("name: \"Launcher\""));
        String heart = ProtoMessages.UserInfo.parseFrom(posted("KZPBHeartSequence")).toString();
        assertTrue(heart, heart.contains("user_id: \"user-1\"") && heart.contains("device_id: \"device-1\""));
        // an answered upload leaves the cache
        for (int i = 0; i < 500 && !StatisticsStore.getPreferences().getAll().isEmpty(); i++) Thread.sleep(10);
        assertTrue(StatisticsStore.getPreferences().getAll().isEmpty());
    }

    @Test
    public void clickEventIsPostedAtOnce() throws Exception {
        // as JsWebview reports a finished download
        ProtoMessages.ClickEvent.Builder event = ProtoMessages.ClickEvent.newBuilder();
        event.setEventType(ProtoMessages.EventType.EVENT_CLICK_DOWNLOAD);
        event.setTimestamp(System.currentTimeMillis());
        ProtoMessages.DataInfo.Builder info = ProtoMessages.DataInfo.newBuilder();
        info.setDataType(ProtoMessages.DataType.DATA_WEB);
        info.setAppId("42");
        info.setFileName("game.apk");
        event.setData(info);
        ReportSender.getInstance().sendClickEvent(event);

        String sent = ProtoMessages.EventSequence.parseFrom(posted("KZPBSequence")).toString();
        assertTrue(sent, sent.contains("EVENT_CLICK_DOWNLOAD") && sent.contains("app_id: \"42\"")
                && sent.contains("user_id: \"user-1\""));
    }

    /** The protobuf bytes of the first post of that type: form field data, Base64. */
    private byte[] posted(String type) throws Exception {
        // Up to 1000 rounds of 10 ms, about 10 s; each round scans every request received so far
        // and returns the first whose query equals type= plus the kind.
        for (int i = 0; i < 1000; i++) {
            for (StubServer.Received r : server.received()) {
                if (r.query.equals("type=" + type)) {
                    String form = r.bodyText();
                    // The body is a form field such as data=Cg%3D%3D: the text after the first '='
                    // is URL-decoded to Cg== and then Base64-decoded to the single byte 0x0A.
                    return Base64.decode(URLDecoder.decode(form.substring(form.indexOf('=') + 1), "UTF-8"), Base64.DEFAULT);
                }
            }
            Thread.sleep(10);
        }
        // The request count shows whether nothing arrived at all or only uploads of other kinds
        // did.
        throw new AssertionError("nothing posted for " + type + ": " + server.received().size() + " requests");
    }
}
