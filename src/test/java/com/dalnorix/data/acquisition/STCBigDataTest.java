/*
 * Tests of the STCBigData analytics SDK, reporting to a local StubServer that is started once for
 * the whole class. Before each test, init and setReportUrl point every report at server.url() plus
 * /bigdata/api/ and a report code. Each test then drives pages, play actions, events, errors or
 * the global content provider. awaitBeans polls the server's recorded POSTs and returns the JSON
 * beans of reports carrying a test's marker. Because the server keeps every report from earlier
 * tests, each test builds its marker from a random UUID so only its own reports match.
 */
package com.dalnorix.data.acquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.utils.stats.StatsReporter;

import com.dalnorix.data.acquisition.beanExternal.PageEventValue;
import com.dalnorix.data.acquisition.beanExternal.PageParams;
import com.dalnorix.data.acquisition.beanExternal.PlayParams;
import com.dalnorix.data.acquisition.beanExternal.type.VideoType;
import com.dalnorix.data.acquisition.impl.AppInitData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer;

/** The analytics SDK as the app uses it: its reports reach the stand-in big-data server. */
@RunWith(RobolectricTestRunner.class)
public class STCBigDataTest {
    /**
     * One server serves all tests, and its received list keeps growing across them.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void initSdk() {
        // init runs again before every test, and setReportUrl must follow it so reports go to the
        // server and not elsewhere.
        STCBigData.init(RuntimeEnvironment.getApplication(), new AppInitData("5.0.1", ""));
        STCBigData.setReportUrl(server.url() + "/bigdata/api/");
    }

    /** The beans POSTed to /bigdata/api/{code} whose JSON holds the marker, once count of them came. */
    private static List<JsonObject> awaitBeans(String code, String marker, int count) throws InterruptedException {
        // Polls for up to 15 seconds, sleeping 50 ms between passes. Each pass rebuilds the list
        // from everything received, so earlier passes are never double-counted.
        long end = System.currentTimeMillis() + 15000;
        List<JsonObject> beans = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            beans.clear();
            for (StubServer.Received r : server.received()) {
                if (r.method.equals("POST") && r.path.equals("/bigdata/api/" + code) && r.bodyText().contains(marker)) {
                    // Each matching POST body is a JSON array that is flattened into beans. One
                    // POST holding two beans and two POSTs holding one bean each both count as 2.
                    for (JsonElement e : JsonParser.parseString(r.bodyText()).getAsJsonArray()) {
                        beans.add(e.getAsJsonObject());
                    }
                }
            }
            if (beans.size() >= count) {
                return beans;
            }
            Thread.sleep(50);
        }
        // fail throws, so the null return is never reached.
        fail("no " + code + " report with " + marker + " reached the server: " + beans);
        return null;
    }

    @Test
    public void pageReportsReadyAndLoadedInOneBatch() throws Exception {
        // previous is derived from source, so it is unique too and still contains the source
        // marker.
        String source = "page_" + UUID.randomUUID(), previous = "prev_" + source;
        // the page the user comes from: open_page links it to the new one
        STCBigData.pageCreate(() -> new PageParams(previous, previous, new PageEventValue("3"))).pageReady();
        ISTCPage page = STCBigData.pageCreate(() -> new PageParams(source, source, new PageEventValue("3")));
        page.pageReady();
        page.pageLoaded();
        page.pageLeave();

        // Expects ready_page then loaded_page. pageLeave adds no third performance bean, since
        // exactly 2 are asserted.
        List<JsonObject> perf = awaitBeans("performance", source, 2);
        assertEquals(2, perf.size());
        assertEquals("ready_page", perf.get(0).get("p_event_name").getAsString());
        assertEquals("loaded_page", perf.get(1).get("p_event_name").getAsString());
        for (JsonObject bean : perf) {
            assertEquals("performance", bean.get("log_type").getAsString());
            assertEquals(source, bean.get("p_event_source").getAsString());
            assertEquals("3", bean.getAsJsonObject("p_event_value").get("page_type").getAsString());
        }
        // Both performance beans share a page_sid. The open_page behavior bean carries the same
        // sid and links previous to source.
        assertEquals(perf.get(0).get("page_sid"), perf.get(1).get("page_sid"));
        JsonObject open = awaitBeans("behavior", source, 1).get(0);
        assertEquals("open_page", open.get("event_name").getAsString());
        assertEquals(previous, open.get("event_source").getAsString());
        assertEquals(source, open.get("event_target").getAsString());
        assertEquals(perf.get(0).get("page_sid"), open.get("page_sid"));
    }

    @Test
    public void theAppsStartOpensTheSessionItsReportsCarryAndTheHeartbeatBeatsEachMinute() throws Exception {
        String source = "page_" + UUID.randomUUID();
        ISTCPage page = STCBigData.pageCreate(() -> new PageParams(source, source, new PageEventValue("3")));
        page.pageReady();
        page.pageLoaded();
        // Reports already carry a non-empty session_id without any explicit session call in the
        // test.
        assertFalse(awaitBeans("performance", source, 1).get(0).get("session_id").getAsString().isEmpty());
        int beats = server.received("/bigdata/api/heartbeat").size();
        // idleFor advances the main looper's clock by 60 seconds, running tasks scheduled in that
        // time. The POST then arrives asynchronously, so the loop waits up to 300 × 50 ms = 15 s
        // for a new heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        for (int i = 0; i < 300 && server.received("/bigdata/api/heartbeat").size() == beats; i++) Thread.sleep(50);
        assertTrue(server.received("/bigdata/api/heartbeat").size() > beats);
    }

    @Test
    public void playActionReportsEachStage() throws Exception {
        String video = "video_" + UUID.randomUUID();
        // created while a page is current: its reports carry that page's sid
        ISTCPage page = STCBigData.pageCreate(() -> new PageParams(video, video, new PageEventValue("3")));
        page.pageReady();
        page.pageLoaded();
        // The video id is the third PlayParams argument, so the play beans contain the marker.
        ISTCPlayAction play = STCBigData.playActionCreate(() -> new PlayParams("asset", "category", video,
                VideoType.VOD, "1", "media", 0, 0, "name", "", "", "page_PlayVideo", 0));
        play.startApi();
        play.endApi();
        play.startPrepare();
        play.endPrepare();
        play.play();
        play.startBuffer();
        play.endBuffer();
        play.close();

        // Eight calls must yield at least six play beans. All share one play_sid and the page's
        // sid. Only the presence of the six event types is checked, not their order.
        List<JsonObject> stages = awaitBeans("play", video, 6);
        List<String> types = new ArrayList<>();
        // The sid comes from the page created before the play action.
        JsonElement pageSid = awaitBeans("performance", video, 1).get(0).get("page_sid");
        for (JsonObject bean : stages) {
            assertEquals(pageSid, bean.get("page_sid"));
            types.add(bean.get("event_type").getAsString());
            assertEquals("vod", bean.get("video_type").getAsString());
            assertEquals(stages.get(0).get("play_sid"), bean.get("play_sid"));
        }
        assertTrue(types.toString(), types.containsAll(java.util.Arrays.asList("api", "ready", "play", "buffer", "stop", "finish")));
    }

    @Test
    public void aVideoPageReportCarriesTheVideo() throws Exception {
        VideoInfo video = new VideoInfo();
        video.setId("video_" + UUID.randomUUID());
        video.setAssetsId("asset1");
        // as PlayVideo names its page
        ISTCPage page = STCBigData.pageCreate(() -> StatsReporter.getInstance().createVideoPageParams("page_PlayVideo", "page_PlayVideo", video));
        page.pageReady();
        page.pageLoaded();
        JsonObject value = awaitBeans("performance", video.getId(), 1).get(0).getAsJsonObject("p_event_value");
        assertEquals("asset1", value.get("asset_id").getAsString());
    }

    @Test
    public void userEventAndErrorAreReported() throws Exception {
        String key = "key_" + UUID.randomUUID();
        Map<String, Object> params = new HashMap<>();
        params.put("page_type", "search");
        params.put("search_key", key);
        // The search key inside params acts as the marker for the behavior bean.
        STCBigData.onEvent("search", "Search", "Search", params);
        // an ops error report as the players send it
        StatsReporter.getInstance().sendError("播放错误", "1001", "视频播放失败", key);

        JsonObject event = awaitBeans("behavior", key, 1).get(0);
        assertEquals("search", event.get("event_name").getAsString());
        assertEquals("Search", event.get("event_source").getAsString());
        assertEquals(key, event.getAsJsonObject("event_value").get("search_key").getAsString());
        JsonObject error = awaitBeans("error", key, 1).get(0);
        assertEquals("error", error.get("log_type").getAsString());
        assertEquals("1001", error.get("error_code").getAsString());
        assertEquals("播放错误", error.get("error_type").getAsString());
    }

    @Test
    public void globalProviderAnswersQueries() throws Exception {
        Uri uri = Uri.parse("content://com.dalnorix.GDProvider/global");
        ContentValues values = new ContentValues();
        values.put("user_id", "u1");
        long end = System.currentTimeMillis() + 5000;
        // The provider fills its single row on the SDK's background thread.
        while (RuntimeEnvironment.getApplication().getContentResolver().update(uri, values, null, null) == 0) {
            assertTrue("the global row never appeared", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The query returns exactly one row, with id 101, and its user_id shows the value just
            // written by update.
            assertEquals(101, c.getInt(c.getColumnIndex("id")));
            assertEquals("u1", c.getString(c.getColumnIndex("user_id")));
        }
    }
}
