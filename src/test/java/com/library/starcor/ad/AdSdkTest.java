/*
 * Runs STCAd.init, fetchAdData and report against a JDK HttpServer started per test on a free
 * local port. respond serves three kinds of path. The ad endpoint /AD/v1/ reads the POSTed "aid"
 * array, which chooses the answer in adAnswer. /img/ paths get a text body naming the path. Every
 * other path gets an empty answer, status 500 under /t/fail and 200 otherwise. Each handled
 * request is logged as method, URI and media-id header, which receivedStarting polls for. fetch
 * and report turn the SDK's callbacks into return values through await.
 */
package com.library.starcor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.obrinex.kznk.utils.AdManager;

import com.library.starcor.ad.External.STCAd;
import com.library.starcor.ad.External.bean.InitData;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.External.bean.STCAdMediaType;
import com.library.starcor.ad.External.bean.STCAdType;
import com.library.starcor.ad.External.bean.UserInfo;
import com.library.starcor.ad.External.bean.VideoInfo;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.utils.Action;
import com.library.starcor.ad.utils.Action2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The ad SDK as AdManager drives it: STCAd.init, fetchAdData, report, against a small ad server
 * in the test (native JSON for splash/banner groups, VMAP for video groups, a no-ad VAST for pause).
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private HttpServer server;
    private String base;
    /**
     * A concurrent list, because the server thread appends while the test thread iterates.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // hostUrl ends in /AD/v1/, the exact path respond treats as the ad endpoint. media1 is
        // expected back in the SC-ADX-MEDIA-ID header of the SDK's requests.
        STCAd.init(RuntimeEnvironment.getApplication(), new InitData().setAdMediaId("media1").setAdMediaToken("token1").setHostUrl(base + "/AD/v1/"));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Any exception while building the answer, such as a body that is not JSON, becomes a 500 with
     * no body, so the exchange never stays open.
     */
    private void answer(HttpExchange ex) throws java.io.IOException {
        try {
            respond(ex);
        } catch (Exception e) {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    private void respond(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        // The \A delimiter makes the whole body one token. An empty body has no token, so body
        // becomes "".
        Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = in.hasNext() ? in.next() : "";
        String out = "";
        int code = path.startsWith("/t/fail") ? 500 : 200;
        if (path.equals("/AD/v1/")) {
            out = adAnswer(new JSONObject(body).getJSONArray("aid"));
        } else if (path.startsWith("/img/")) {
            out = "PNG-" + path;
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer that no body follows, which is used for the empty
        // answers.
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        // Logged only after the answer is written, so once receivedStarting sees an entry, that
        // answer has already gone out. A missing header is logged as "null".
        received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("SC-ADX-MEDIA-ID"));
    }

    private String adAnswer(JSONArray aid) {
        // Only the first group picks the format. "starc_adv_player_banner" gives native JSON with
        // adpostype 6, impid "starc_adv_player_banner-1" and an image at
        // /img/starc_adv_player_banner.png. A group containing "noimp" omits imptrackers.
        String g = aid.optString(0);
        if (g.contains("splash") || g.contains("banner")) {
            return "{\"state\":\"0\",\"errorlink\":[\"" + base + "/t/noad\"],\"native\":[{\"id\":\"c1\",\"impid\":\"" + g
                    + "-1\",\"adpostype\":\"" + (g.contains("splash") ? 5 : 6) + "\",\"seq\":\"1\",\"errorlink\":[\"" + base
                    + "/t/err?code=[ERRORCODE]\"]," + (g.contains("noimp") ? "" : "\"imptrackers\":[\"" + base + "/t/imp?pos=" + g + "\"],")
                    + "\"assets\":[{\"sequence\":\"1\","
                    + "\"required\":\"1\",\"link\":{\"url\":\"http://click.example/\",\"clicktrackers\":[\"" + base + "/t/click?pos=" + g
                    + "\"]},\"img\":{\"url\":\"" + base + "/img/" + g + ".png\",\"mime\":\"image/png\",\"duration\":\"3\","
                    + "\"w\":\"640\",\"h\":\"360\",\"width\":\"640\",\"height\":\"360\"}}]}]}";
        }
        if (g.equals("pause")) {
            // A VAST with an Error link and no Ad. The [ERRORCODE] placeholder is left for the SDK
            // to fill in.
            return "<VAST version=\"4.0\"><Error><![CDATA[" + base + "/t/noad?code=[ERRORCODE]]]></Error></VAST>";
        }
        // One AdBreak per group, all at offset zero. Break i carries Ad id "group-1", sequence i +
        // 1 and a 15 s mp4 at /v/i.mp4, so for ("pre-roll", "post-roll") the second break links
        // /v/1.mp4.
        StringBuilder vmap = new StringBuilder("<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">");
        for (int i = 0; i < aid.length(); i++) {
            vmap.append("<vmap:AdBreak breakId=\"").append(aid.optString(i)).append("\" timeOffset=\"00:00:00.000\">")
                    .append("<vmap:AdSource><vmap:VASTAdData><VAST version=\"4.0\"><Ad id=\"").append(aid.optString(i))
                    .append("-1\" sequence=\"").append(i + 1).append("\"><InLine><AdTitle>ad ").append(i)
                    .append("</AdTitle><Impression>").append(base).append("/t/imp</Impression><Creatives><Creative sequence=\"1\">")
                    .append("<Linear><Duration>00:00:15.000</Duration><MediaFiles><MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">")
                    .append(base).append("/v/").append(i).append(".mp4</MediaFile></MediaFiles></Linear></Creative></Creatives>")
                    .append("</InLine></Ad></VAST></vmap:VASTAdData></vmap:AdSource></vmap:AdBreak>");
        }
        return vmap.append("</vmap:VMAP>").toString();
    }

    private List<STCAdInfoBean> fetch(String... groups) throws Exception {
        final AtomicReference<List<STCAdInfoBean>> result = new AtomicReference<>();
        STCAd.fetchAdData(groups, new VideoInfo(false, false, 100).setVideoId("v1"), new UserInfo("u1"),
                new Action2<List<STCAdInfoBean>, FailReason>() {
                    @Override
                    public void call(List<STCAdInfoBean> ads, FailReason reason) {
                        // A null list becomes an empty list, so await sees a value and stops. The
                        // FailReason is dropped.
                        result.set(ads == null ? Collections.<STCAdInfoBean>emptyList() : ads);
                    }
                });
        return await(result);
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s. Returns null if
     * nothing arrived in that time.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /**
     * Polls the log for about 5 s and returns true as soon as any entry starts with the prefix.
     */
    private boolean receivedStarting(String start) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (String r : received) {
                if (r.startsWith(start)) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void fetchesNativeAndVmapAdsOfAPosition() throws Exception {
        List<STCAdInfoBean> banner = fetch("starc_adv_player_banner");
        assertTrue(receivedStarting("POST /AD/v1/ media1"));
        assertEquals(1, banner.size());
        STCAdInfoBean ad = banner.get(0);
        assertEquals(STCAdType.BANNER_AD, ad.adType);
        assertEquals("starc_adv_player_banner-1", ad.posId);
        STCAdInfoBean.MediaFile img = ad.creatives.get(0).mediaFiles.get(0);
        assertEquals(STCAdMediaType.Image, img.mediaType);
        assertEquals(base + "/img/starc_adv_player_banner.png", img.mediaUrl);
        // The image's "3" seconds comes back as 3000 ms, just as the VAST 00:00:15.000 below
        // becomes 15000.
        assertEquals(3000, img.duration);

        List<STCAdInfoBean> video = fetch("pre-roll", "post-roll");
        assertEquals(2, video.size());
        assertEquals(STCAdType.PRE_ROLL_AD, video.get(0).adType);
        assertEquals(STCAdType.POST_ROLL_AD, video.get(1).adType);
        STCAdInfoBean.MediaFile mp4 = video.get(1).creatives.get(0).mediaFiles.get(0);
        assertEquals(STCAdMediaType.Video, mp4.mediaType);
        assertEquals(base + "/v/1.mp4", mp4.mediaUrl);
        assertEquals(15000, mp4.duration);
        assertEquals(Collections.singletonList(base + "/t/imp"), video.get(0).impressionUrls);
    }

    @Test
    public void positionWithoutAdAnswersNoAdAndReportsIt() throws Exception {
        assertTrue(fetch("pause").isEmpty());
        // The SDK filled the error link's placeholder with 100 and requested it.
        assertTrue(receivedStarting("GET /t/noad?code=100"));
    }

    @Test
    public void splashAdIsCachedForTheNextStart() throws Exception {
        // The first fetch returns nothing because no splash has been cached yet.
        assertTrue("first start: nothing cached yet", fetch("splash").isEmpty());
        assertTrue(receivedStarting("POST /AD/v1/"));
        Thread.sleep(300); // the answer is parsed and handed to the cache
        // Advances the main looper 11 s so that delayed tasks run. After that the splash image
        // must have been fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(receivedStarting("GET /img/splash.png"));
        // Polls the persistent cache entry "[splash]" for up to about 5 s until it is stored.
        for (int i = 0; i < 500 && CacheManager.getPersistent("[splash]") == null; i++) {
            Thread.sleep(10);
        }

        // Re-initialising without a host URL means the next fetch must be served from the cache,
        // as on a later app start.
        STCAd.init(RuntimeEnvironment.getApplication(), new InitData().setAdMediaId("media1").setAdMediaToken("token1"));
        List<STCAdInfoBean> next = fetch("splash");
        assertEquals(1, next.size());
        assertEquals("splash-1", next.get(0).posId);
        STCAdInfoBean.MediaFile img = next.get(0).creatives.get(0).mediaFiles.get(0);
        assertEquals(base + "/img/splash.png", img.mediaUrl);
        // mediaNativeUrl names the cached local copy, whose bytes match what the server sent for
        // the image.
        assertEquals("PNG-/img/splash.png", new String(Files.readAllBytes(new File(img.mediaNativeUrl).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void reportsTrackingToTheAnswersUrls() throws Exception {
        STCAdInfoBean ad = fetch("banner-home").get(0);
        // The map is keyed by every reported URL. A null value means that URL was sent without
        // failure, which is why the error URL is checked with containsKey.
        assertNull(report(ad.impressionUrls).get(base + "/t/imp?pos=banner-home"));
        assertNull(report(ad.creatives.get(0).adActions.clickTracking).get(base + "/t/click?pos=banner-home"));
        // The caller replaces [ERRORCODE] itself before reporting, here with 402.
        String error = ad.errorUrls.get(0).replace("[ERRORCODE]", "402");
        assertTrue(report(Collections.singletonList(error)).containsKey(error));
        assertTrue(receivedStarting("GET /t/imp?pos=banner-home"));
        assertTrue(receivedStarting("GET /t/click?pos=banner-home"));
        assertTrue(receivedStarting("GET /t/err?code=402"));

        // The 500 answer from /t/fail comes back as a NETWORK_DENIED FailReason carrying code 500.
        FailReason failed = report(Collections.singletonList(base + "/t/fail")).get(base + "/t/fail");
        assertNotNull(failed);
        assertEquals(FailReason.FailType.NETWORK_DENIED, failed.getType());
        assertEquals(500, failed.getErrorCode());
    }

    @Test
    public void imageAdWithoutImpressionTrackersIsShownWithoutAReport() throws Exception {
        STCAdInfoBean ad = fetch("banner-noimp").get(0);
        assertTrue(ad.impressionUrls.isEmpty());
        // as AdManager's image callback reports the impression once the picture is shown
        AdManager.getInstance().reportWithRetry(0, ad.impressionUrls, "", "", "", "");
    }

    private HashMap<String, FailReason> report(List<String> urls) throws Exception {
        final AtomicReference<HashMap<String, FailReason>> result = new AtomicReference<>();
        STCAd.report(urls, new Action<HashMap<String, FailReason>>() {
            @Override
            public void call(HashMap<String, FailReason> map) {
                result.set(map);
            }
        });
        return await(result);
    }
}
