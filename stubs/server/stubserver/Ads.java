/*
 * The stand-in's ad server: the ad SDK POSTs {"aid":[group ids], ...} to /ad/ and gets Native JSON
 * (splash, banner, feed-flow groups) or VMAP/VAST XML (pre-roll, mid-roll, post-roll, pause,
 * video-floating), one data.json entry per group; an unknown group gets no ad. Impressions, clicks
 * and errors come back to /ad/track. Part of the stand-in; see StubServer.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.json;
import static stubserver.StubServer.obj;

final class Ads {
    private static final String[] NATIVE = {"splash", "banner", "feed-flow"};
    private static final String[] VAST = {"pre-roll", "mid-roll", "post-roll", "pause", "video-floating"};
    private final StubServer server;

    Ads(StubServer server) {
        this.server = server;
    }

    StubServer.Resp handle(StubServer.Req q) {
        if (q.path.startsWith("/ad/track")) return json(obj("state", "0"));
        List<String> aid = new ArrayList<>();
        try {
            JsonObject body = JsonParser.parseString(new String(q.body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : body.getAsJsonArray("aid")) aid.add(e.getAsString());
        } catch (RuntimeException e) {
            return StubServer.text(400, "text/plain", "expected a JSON body with aid");
        }
        boolean vast = false;
        for (String id : aid) {
            if (kind(id, NATIVE) != null) vast = false;
            if (kind(id, VAST) != null) vast = true;
        }
        return vast ? StubServer.text(200, "application/xml; charset=utf-8", vmap(aid)) : json(nativeAds(aid));
    }

    private static String kind(String group, String[] kinds) {
        for (String k : kinds) if (group.contains(k)) return k;
        return null;
    }

    private String track(String event, String group) {
        return server.base + "/ad/track?ev=" + event + "&pos=" + group + "&code=%5BERRORCODE%5D&ts=%5BTIMESTAMP%5D";
    }

    private String mediaUrl(String group, Data.Ad ad) {
        return ad.type.equals("video") ? server.base + "/media/ad/" + group + ".mp4" : server.base + "/img/ad_" + group + "_h.png";
    }

    private Map<String, Object> nativeAds(List<String> aid) {
        List<Object> ads = new ArrayList<>();
        for (String group : aid) {
            Data.Ad ad = server.data.ads.get(group);
            String kind = kind(group, NATIVE);
            if (ad == null || kind == null) continue;
            boolean video = ad.type.equals("video");
            Map<String, Object> media = obj("mime", video ? "video/mp4" : "image/png", "url", mediaUrl(group, ad), "w", "640", "h", "360",
                    "width", "640", "height", "360", "duration", String.valueOf(ad.duration), "isPlay", "true", "isplay", "true",
                    "text", ad.title, "native_url", "");
            ads.add(obj("id", "ad_" + group, "impid", group, "flowid", "f_" + group, "adtempid", "tmp1", "advertiser", "Stand-in advertiser",
                    "adpostype", kind.equals("splash") ? "5" : kind.equals("banner") ? "6" : "8", "seq", "1",
                    "errorlink", new Object[]{track("error", group)}, "imptrackers", new Object[]{track("impression", group)},
                    "assets", new Object[]{obj("sequence", "1", "required", "1",
                            "link", obj("url", server.base + "/web/ad.html?pos=" + group, "clicktrackers", new Object[]{track("click", group)}),
                            video ? "video" : "img", media)}));
        }
        return obj("state", ads.isEmpty() ? "1" : "0", "errorlink", new Object[]{track("noad", String.join(",", aid))}, "native", ads);
    }

    private String vmap(List<String> aid) {
        StringBuilder x = new StringBuilder();
        for (String group : aid) {
            Data.Ad ad = server.data.ads.get(group);
            if (ad == null || kind(group, VAST) == null) continue;
            String click = esc(server.base + "/web/ad.html?pos=" + group), url = esc(mediaUrl(group, ad));
            // Every break gets timeOffset 00:00:00.000 and no breakType, so mid-roll and post-roll
            // breaks are not placed apart from pre-rolls; VMAP 1.0 gives each AdBreak a breakType
            // and can mark post-rolls with timeOffset "end".
            x.append("<AdBreak breakId=\"").append(esc(group)).append("\" timeOffset=\"00:00:00.000\">")
                    .append("<AdSource id=\"").append(esc(group)).append("\" followRedirects=\"false\"><VASTAdData><VAST version=\"4.0\">")
                    .append("<Ad id=\"").append(esc(group)).append("\" sequence=\"1\"><InLine><AdTitle>").append(esc(ad.title))
                    .append("</AdTitle><Description>").append(esc(ad.title)).append("</Description><Advertiser>Stand-in advertiser</Advertiser>")
                    .append("<Error>").append(esc(track("error", group))).append("</Error>")
                    .append("<Impression>").append(esc(track("impression", group))).append("</Impression>")
                    .append("<Creatives><Creative sequence=\"1\">");
            if (ad.type.equals("video")) {
                x.append("<Linear><Duration>").append(String.format("00:00:%02d.000", ad.duration)).append("</Duration><TrackingEvents>")
                        .append("<Tracking event=\"start\">").append(esc(track("start", group))).append("</Tracking>")
                        .append("<Tracking event=\"complete\">").append(esc(track("complete", group))).append("</Tracking></TrackingEvents>")
                        .append("<VideoClicks><ClickThrough>").append(click).append("</ClickThrough><ClickTracking>")
                        .append(esc(track("click", group))).append("</ClickTracking></VideoClicks><MediaFiles>")
                        .append("<MediaFile id=\"mf_").append(esc(group)).append("\" type=\"video/mp4\" codec=\"H.264\" width=\"640\" height=\"360\" ")
                        .append("bitrate=\"500\" isPlay=\"true\">").append(url).append("</MediaFile></MediaFiles></Linear>");
            } else {
                x.append("<NonLinearAds><TrackingEvents><Tracking event=\"creativeView\">").append(esc(track("view", group)))
                        .append("</Tracking></TrackingEvents><NonLinear><StaticResource creativeType=\"image/png\">").append(url)
                        .append("</StaticResource></NonLinear></NonLinearAds>");
            }
            x.append("</Creative></Creatives></InLine></Ad></VAST></VASTAdData></AdSource></AdBreak>");
        }
        if (x.length() == 0) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"4.0\"><Error>"
                    + esc(track("noad", String.join(",", aid))) + "</Error></VAST>";
        }
        // The root is a bare VMAP element, without the vmap prefix and IAB namespace that VMAP 1.0
        // documents carry.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VMAP version=\"1.0\">" + x + "</VMAP>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
