/*
 * The stand-in's EPG side: the n1/n3 configuration, the content tree, catalogue, search, live
 * playbills, playback authorisation (paid content answers "purchase needed" until paid), messages,
 * update, themes and the EPG-style ad calls. Answers are computed from data.json and from what the
 * server keeps while it runs. Part of the stand-in; see StubServer.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static stubserver.StubServer.date;
import static stubserver.StubServer.json;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.parseInt;

final class Epg {
    /** Every service key of the n1 reply (N1Entity); each one's url is /epg/KEY on this server. */
    private static final String[] N1_KEYS = ("n2_a n3_a_2 n7_a n21_a n22_a n23_a n24_a n26_a n31_a n35_a n36_a n38_a n39_a n40_a "
            + "n40_b n40_c n40_d n40_e n40_f n40_g n40_j n40_l n40_p n41_a n50_a n51_a n60_a n100_a n200_a n201_a n202_a n208_a "
            + "n209_a n211_a n212_a n212_b n215_a n217_a n219_a n224_a n650_a n651_a n800_a").split(" ");

    private final StubServer server;
    private final Data data;
    private final UserData users;
    /** Plays authorised per video id, added to its click count. */
    final Map<String, Integer> plays = new HashMap<>();

    Epg(StubServer server) {
        this.server = server;
        this.data = server.data;
        this.users = new UserData(server, this);
    }

    StubServer.Resp handle(StubServer.Req q) {
        if (q.path.startsWith("/epg/n1_a")) return json(n1());
        if (q.path.startsWith("/epg/n3_a_2")) {
            // n3_a_d carries its own query: the media list appends the shared one with '&'.
            return json(obj("result", ok(), "n3_a", obj("n3_a_d", obj("url", server.base + "/epg/n3_a_d?nns_from=n3", "url_backup", ""))));
        }
        String func = q.p("nns_func");
        switch (func) {
            case "get_init_meta_data": return json(meta(q.p("nns_instance_id")));
            case "hot_word_list": {
                List<Object> words = new ArrayList<>();
                for (String w : data.hot_words) words.add(obj("name", w));
                return json(obj("result", ok(), "hot_word_list", words));
            }
            case "search_media_assets_item_v2": return json(search(q));
            case "get_media_asset_list_v2": return json(assetList(q));
            case "get_media_assets_info_v2": {
                Data.Asset a = data.asset(q.p("nns_media_assets_id"));
                if (a == null) return json(obj("result", obj("state", "404", "reason", "no such media asset")));
                List<Object> cats = new ArrayList<>();
                for (Data.Item c : a.categories) cats.add(obj("id", c.id, "subname", c.name));
                return json(obj("result", obj("state", "200", "reason", "ok"), "arg_list", obj("category_list", cats)));
            }
            case "get_media_assets_bind_labels_v2": {
                Data.Asset a = data.asset(q.p("nns_media_assets_id"));
                List<Object> groups = new ArrayList<>();
                if (a != null) for (Data.LabelGroup g : a.labels) {
                    List<Object> il = new ArrayList<>();
                    for (Data.Item l : g.il) il.add(obj("id", l.id, "name", l.name));
                    groups.add(obj("name", g.name, "arg_list", obj("label_list", obj("il", il))));
                }
                return json(obj("result", ok(), "l", obj("il", groups)));
            }
            case "get_media_assets_item_by_labels": return json(byLabels(q));
            case "get_special_item_list": {
                List<Data.Video> all = new ArrayList<>();
                List<String> ids = data.specials.get(q.p("nns_special_id"));
                if (ids != null) for (String id : ids) all.add(data.video(id));
                return json(items(all, q, 18));
            }
            case "get_video_info_v3": return json(videoInfo(q.p("nns_video_id")));
            case "get_video_index_list": {
                Data.Video v = data.video(q.p("nns_video_id"));
                List<Object> index = new ArrayList<>();
                for (int i = 0; v != null && i < v.episodes; i++) {
                    index.add(obj("id", v.id + "_" + i, "index", String.valueOf(i), "name", v.name + " " + (i + 1),
                            "media_list", new Object[]{obj("type", "hd")}));
                }
                return json(obj("result", ok(), "il", obj("i", obj("id", q.p("nns_video_id"), "index_list", obj("index", index)))));
            }
            case "get_preview_list_by_video_id": return json(previews(q));
            case "get_dy_data_by_video_id": {
                List<Object> il = new ArrayList<>();
                for (String id : q.p("nns_video_ids").split(",")) {
                    if (data.video(id) != null) il.add(obj("id", id, "arg_list", dynamic(data.video(id))));
                }
                return json(obj("result", ok(), "l", obj("il", il)));
            }
            case "get_channel_list": {
                List<Object> il = new ArrayList<>();
                for (Data.Channel c : data.channels) {
                    if (q.p("nns_category_id").isEmpty() || c.category.equals(q.p("nns_category_id"))) {
                        il.add(obj("id", c.id, "name", c.name, "img_s", img(c.id, "s"), "img_h", img(c.id, "h"), "video_type", "1", "video_index", "0"));
                    }
                }
                return json(obj("result", ok(), "l", obj("il", il)));
            }
            case "get_playbill_by_days": return json(playbill(q));
            case "check_auth_and_get_media_by_media": return json(auth(q, false));
            case "check_auth_by_media": return json(auth(q, true));
            case "apply_preview_play": {
                Data.Video v = data.video(q.p("nns_video_id"));
                if (v == null || v.preview <= 0) return json(obj("result", obj("state", "1", "reason", "no preview")));
                String url = server.base + "/media/" + v.id + "/" + parseInt(q.p("nns_video_index"), 0) + ".m3u8?preview=" + v.preview;
                return json(obj("result", ok(), "video", obj("index", obj("media", obj("id", v.id, "url", url)))));
            }
            case "get_message_info": {
                List<Object> il = new ArrayList<>();
                for (Data.Message m : data.messages) {
                    if (m.time.compareTo(q.p("nns_time")) > 0) il.add(obj("id", m.id, "arg_list", obj("name", m.name, "content", m.content)));
                }
                return json(obj("result", ok(), "l", obj("il", il)));
            }
            case "get_ability_version_by_initial":
                return json(obj("result", ok(), "i", obj("ext_data", obj("is_unicom_custom_user", 0), "area_code", "0")));
            case "check_update": {
                boolean newer = compareVersions(data.latest_version, q.p("nns_version")) > 0;
                return json(obj("result", ok(), "version", obj("state", newer ? "0" : "1", "type", "normal", "ver", data.latest_version,
                        "desc", "Version " + data.latest_version, "url", server.base + "/files/app.apk")));
            }
            case "get_theme_category_list":
            case "get_theme_list":
            case "get_theme_list_detail":
            case "get_theme_download_url":
                return json(themes(func, q));
            case "get_event_ad_info":
            case "get_ad_info_by_ad_pos":
            case "get_ad_info_by_video_id":
                return json(epgAds(func, q));
            default:
                StubServer.Resp r = users.handle(func, q);
                return r != null ? r : server.aaa.handle(func, q);
        }
    }

    static Map<String, Object> ok() {
        return obj("state", "0", "reason", "ok");
    }

    private Map<String, Object> n1() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : N1_KEYS) m.put(key, obj("url", server.base + "/epg/" + key, "url_backup", ""));
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, String> e : data.params.entrySet()) params.add(obj(e.getKey(), e.getValue()));
        m.put("parameter_list", params); // last: UserConfigLoader cuts it out of the raw text
        return m;
    }

    // ---- content tree ----

    private List<Object> meta(String instance) {
        List<Object> out = new ArrayList<>();
        List<String> ids = instance.isEmpty() ? data.root : data.meta.containsKey(instance) ? Arrays.asList(instance) : new ArrayList<String>();
        List<String> templates = new ArrayList<>();
        for (String id : ids) {
            out.add(obj("id", id, "data", new Object[]{obj("id", id, "data", rows(data.meta.get(id)))}));
            for (Data.Row r : data.meta.get(id)) {
                String t = r.args == null ? null : r.args.get("template_id");
                if (t != null && data.templates.containsKey(t) && !templates.contains(t)) templates.add(t);
            }
        }
        for (String t : templates) {
            List<Object> instances = new ArrayList<>();
            for (Map.Entry<String, List<Data.Row>> e : data.templates.get(t).entrySet()) {
                instances.add(obj("id", e.getKey(), "data", rows(e.getValue())));
            }
            out.add(obj("id", t, "data", instances));
        }
        return out;
    }

    private List<Object> rows(List<Data.Row> rows) {
        List<Object> out = new ArrayList<>();
        for (Data.Row r : rows) {
            if (r.video != null) {
                Data.Video v = data.video(r.video);
                out.add(obj("name", v.name, "img_default", img(v.id, "h"), "data", obj("action", "m_open_detail_page", "arg_list",
                        args("video_id", v.id, "video_type", "0", "name", v.name, "media_asset_id", v.asset, "category_id", v.category, "subTitle", v.focus))));
                continue;
            }
            Map<String, Object> m = obj("name", r.name, "img_default", r.img);
            if (r.img_select != null) m.put("img_select", r.img_select);
            List<Object> argList = new ArrayList<>();
            if (r.args != null) for (Map.Entry<String, String> e : r.args.entrySet()) argList.add(obj("k", e.getKey(), "v", e.getValue()));
            m.put("data", obj("action", r.action, "arg_list", argList));
            out.add(m);
        }
        return out;
    }

    private static List<Object> args(String... kv) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) out.add(obj("k", kv[i], "v", kv[i + 1]));
        return out;
    }

    String img(String id, String shape) {
        return server.base + "/img/" + id + "_" + shape + ".png";
    }

    // ---- catalogue ----

    /** The score users gave, averaged, else the data's own. */
    String score(Data.Video v) {
        Float s = users.averageScore(v.id);
        return s != null ? String.format(Locale.ROOT, "%.1f", s) : v.score;
    }

    int clicks(Data.Video v) {
        Integer n = plays.get(v.id);
        return v.clicks + (n == null ? 0 : n);
    }

    Map<String, Object> dynamic(Data.Video v) {
        return obj("good", String.valueOf(users.praiseCount(v.id)), "collect_count", String.valueOf(users.collectCount(v.id)),
                "total_click", String.valueOf(clicks(v)));
    }

    Map<String, Object> item(Data.Video v) {
        boolean vip = v.products.contains("koznak_vip_auth");
        return obj("name", v.name, "director", v.director, "actor", v.actor, "desc", v.summary, "img_normal", img(v.id, "v"),
                "imgv", img(v.id, "v"), "video_id", v.id, "video_type", "0", "category_id", v.category, "media_assets_id", v.asset,
                "video_index", "0", "user_score", score(v), "all_index", String.valueOf(v.episodes),
                "corner_mark_img_1", vip ? server.base + "/img/corner_vip.png" : "", "corner_mark_img_2", "",
                "online_time", v.online, "new_index", String.valueOf(v.episodes - 1));
    }

    /** One page (nns_page_index from 0, nns_page_size) of videos as item[] with count_num and count_pages. */
    private Map<String, Object> items(List<Data.Video> all, StubServer.Req q, int defaultSize) {
        int size = Math.max(1, parseInt(q.p("nns_page_size"), defaultSize));
        List<Object> out = new ArrayList<>();
        for (Data.Video v : page(all, q, defaultSize)) out.add(item(v));
        return obj("result", ok(), "count_num", String.valueOf(all.size()), "count_pages", (all.size() + size - 1) / size, "item", out);
    }

    static <T> List<T> page(List<T> all, StubServer.Req q, int defaultSize) {
        int size = Math.max(1, parseInt(q.p("nns_page_size"), defaultSize)), from = Math.max(0, parseInt(q.p("nns_page_index"), 0)) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private Map<String, Object> search(StubServer.Req q) {
        String key = q.p("nns_search_key").trim().toLowerCase(Locale.ROOT), range = q.p("nns_media_assets_category_id");
        String types = q.p("nns_search_type");
        List<Data.Video> found = new ArrayList<>();
        for (Data.Video v : data.videos) {
            if (data.asset(range) != null && !v.asset.equals(range)) continue;
            boolean byName = (types.isEmpty() || types.contains("name")) && v.name.toLowerCase(Locale.ROOT).contains(key);
            boolean byLetters = (types.contains("pinyin") || types.contains("en")) && v.py.toLowerCase(Locale.ROOT).startsWith(key);
            if (!key.isEmpty() && (byName || byLetters)) found.add(v);
        }
        return items(found, q, 18);
    }

    private List<Data.Video> inAsset(StubServer.Req q, String assetKey) {
        Data.Asset a = data.asset(q.p(assetKey));
        String cat = q.p("nns_category_id");
        List<Data.Video> out = new ArrayList<>();
        if (a != null) for (Data.Video v : data.videosOf(a.id)) if (cat.isEmpty() || cat.equals(a.category) || cat.equals(v.category)) out.add(v);
        return out;
    }

    private Map<String, Object> byLabels(StubServer.Req q) {
        List<Data.Video> all = new ArrayList<>();
        for (Data.Video v : inAsset(q, "nns_media_assets_id")) {
            boolean match = true;
            for (String label : q.p("nns_video_label_id").split("\\|")) match &= label.isEmpty() || v.labels.contains(label);
            if (match) all.add(v);
        }
        if (q.p("nns_sort_type").equals("time")) all.sort(Comparator.comparing((Data.Video v) -> v.online).reversed());
        else all.sort(Comparator.comparingInt((Data.Video v) -> clicks(v)).reversed());
        return items(all, q, 18);
    }

    private Map<String, Object> assetList(StubServer.Req q) {
        List<Data.Video> all = inAsset(q, "nns_media_asset_id");
        List<Object> il = new ArrayList<>();
        for (Data.Video v : page(all, q, 12)) {
            Map<String, Object> args = obj("video_id", v.id, "video_type", "0", "media_assets_id", v.asset, "category_id", v.category);
            args.putAll(dynamic(v));
            il.add(obj("id", v.id, "name", v.name, "img_h", img(v.id, "h"), "img_v", img(v.id, "v"), "arg_list", args));
        }
        return obj("result", ok(), "l", obj("il", il, "page_ctrl", obj("total_count", all.size())));
    }

    private Map<String, Object> videoInfo(String id) {
        Data.Video v = data.video(id);
        if (v == null) return obj("result", obj("state", "404", "reason", "no such video"));
        Map<String, Object> vod = obj("area", v.area, "actor", v.actor, "summary", v.summary, "abstract", v.summary, "director", v.director,
                "kind", v.kind, "show_time", v.year, "index_count", String.valueOf(v.episodes), "play_count", String.valueOf(clicks(v)),
                "watch_focus", v.focus, "point", String.valueOf((int) Float.parseFloat(score(v))), "user_score", score(v),
                "asset_list", obj("asset", new Object[]{obj("asset_id", v.asset, "category_id", v.category)}));
        return obj("result", obj("state", "200", "reason", "ok"),
                "i", obj("id", v.id, "name", v.name, "img_v", img(v.id, "v"), "img_h", img(v.id, "h"), "arg_list", obj("vod_info", vod)));
    }

    private Map<String, Object> previews(StubServer.Req q) {
        List<Object> all = previewItems(data.video(q.p("nns_video_id")), q.p("nns_preview_type"));
        return obj("result", ok(), "l", obj("il", page(all, q, 18), "page_ctrl", obj("total_count", all.size())));
    }

    /** Type 3: the video's own clips; type 4: the other videos of its media asset. video_index is the place in this list. */
    private List<Object> previewItems(Data.Video v, String type) {
        List<Object> all = new ArrayList<>();
        if (v != null && type.equals("3")) for (Data.Clip c : v.clips) all.add(preview(c.id, c.name, c.len, 0, v.focus, type, all.size()));
        if (v != null && type.equals("4")) for (Data.Video o : data.videosOf(v.asset)) {
            if (!o.id.equals(v.id)) all.add(preview(o.id, o.name, o.len, clicks(o), o.focus, type, all.size()));
        }
        return all;
    }

    private Map<String, Object> preview(String id, String name, int len, int clicks, String focus, String type, int index) {
        return obj("id", id, "name", name, "img_v", img(id, "v"), "img_h", img(id, "h"), "img_s", img(id, "s"), "info", focus,
                "arg_list", obj("preview_type", type, "video_index", String.valueOf(index), "play_count", String.valueOf(clicks), "time_len", String.valueOf(len), "watch_focus", focus));
    }

    // ---- live ----

    /** The schedule of data.json for today and nns_before_day days back, in the server's zone (GMT+8); can_play 2 is on air now, 1 past. */
    private Map<String, Object> playbill(StubServer.Req q) {
        List<Object> il = new ArrayList<>();
        Data.Channel c = data.channel(q.p("nns_video_id"));
        long now = System.currentTimeMillis() + StubServer.clockOffset;
        for (int back = parseInt(q.p("nns_before_day"), 3); c != null && back >= 0; back--) {
            Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            day.setTimeInMillis(now);
            day.add(Calendar.DAY_OF_MONTH, -back);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            String dayText = String.format("%04d%02d%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
            for (int i = 0; i < data.schedule.size(); i++) {
                String begin = data.schedule.get(i).get(0);
                int from = seconds(begin), to = i + 1 < data.schedule.size() ? seconds(data.schedule.get(i + 1).get(0)) : 24 * 3600;
                long start = day.getTimeInMillis() + from * 1000L, end = day.getTimeInMillis() + to * 1000L;
                String canPlay = now >= start && now < end ? "2" : end <= now ? "1" : "0";
                il.add(obj("id", c.id + "_" + dayText + begin, "name", data.schedule.get(i).get(1), "arg_list",
                        obj("day", dayText, "begin_time", begin, "time_len", String.valueOf(to - from), "can_play", canPlay)));
            }
        }
        return obj("result", ok(), "l", obj("il", il));
    }

    private static int seconds(String hhmmss) {
        return parseInt(hhmmss.substring(0, 2), 0) * 3600 + parseInt(hhmmss.substring(2, 4), 0) * 60 + parseInt(hhmmss.substring(4, 6), 0);
    }

    // ---- playback authorisation ----

    private Map<String, Object> auth(StubServer.Req q, boolean withPreviewInfos) {
        if (server.aaa.expired(q)) return obj("result", obj("state", "38", "reason", "login again"));
        String id = q.p("nns_video_id");
        int index = parseInt(q.p("nns_video_index"), 0);
        if (id.startsWith("http://")) return playable(id, "0", id, 0);
        if (q.p("nns_video_type").equals("1")) {
            if (data.channel(id) == null) return obj("result", obj("state", "1", "reason", "no such channel"));
            String url = server.base + "/media/live/" + id + ".m3u8";
            if (q.has("nns_begin")) url += "?day=" + q.p("nns_day") + "&begin=" + q.p("nns_begin") + "&len=" + q.p("nns_time_len");
            return playable(id, "0", url, 0);
        }
        List<Object> items = previewItems(data.video(id), q.p("nns_video_type"));
        if (index >= 0 && index < items.size()) {
            // A related item (type 3 or 4) is named by its video and its place in that list.
            Object item = ((Map<?, ?>) items.get(index)).get("id");
            return playable(item + "_0", "0", server.base + "/media/" + item + "/0.m3u8", 0);
        }
        Data.Video owner = data.videoOfClip(id);
        if (owner != null) return playable(id, "0", server.base + "/media/" + id + "/0.m3u8", 0);
        Data.Video v = data.video(id);
        if (v == null || index < 0 || index >= v.episodes) return obj("result", obj("state", "1", "reason", "no such video"));
        Aaa.User user = server.aaa.session(q);
        Map<String, Object> out;
        if (server.aaa.entitled(user, v, index)) {
            if (!withPreviewInfos) plays.put(v.id, (plays.containsKey(v.id) ? plays.get(v.id) : 0) + 1);
            out = playable(v.id + "_" + index, String.valueOf(index), server.base + "/media/" + v.id + "/" + index + ".m3u8", v.len);
        } else {
            List<Object> products = new ArrayList<>();
            for (String p : v.products) products.add(obj("id", p));
            out = obj("result", obj("state", "1", "new_state", "31", "reason", "purchase needed"), "product_list", products,
                    "arg_list", obj("is_support_preview", v.preview > 0 ? "1" : "0", "preview_time", String.valueOf(v.preview),
                            "coupon_info", server.aaa.couponInfo(user)));
        }
        if (withPreviewInfos) {
            List<Object> infos = new ArrayList<>();
            for (String p : v.products) infos.add(obj("product_id", p, "free_index", String.valueOf(v.free)));
            if (!out.containsKey("arg_list")) out.put("arg_list", new LinkedHashMap<String, Object>());
            @SuppressWarnings("unchecked") Map<String, Object> argList = (Map<String, Object>) out.get("arg_list");
            argList.put("all_product_preview_infos", StubServer.GSON.toJson(infos));
        }
        return out;
    }

    private static Map<String, Object> playable(String indexId, String indexNum, String url, int len) {
        List<Object> metadata = new ArrayList<>();
        if (len > 10) {
            metadata.add(obj("type", "1", "begin", "0", "end", "5"));
            metadata.add(obj("type", "2", "begin", String.valueOf(len - 5), "end", String.valueOf(len)));
        }
        return obj("result", ok(), "video", obj("index", obj("id", indexId, "index_num", indexNum,
                "media", obj("id", "m_" + indexId, "url", url), "metadata", metadata)));
    }

    // ---- update, themes, EPG-style ads ----

    /** Compares the leading dotted numbers, e.g. "5.1.0" > "5.0.1.android_Media_release". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9.]")[0].split("\\."), y = b.split("[^0-9.]")[0].split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = parseInt(i < x.length ? x[i] : "0", 0) - parseInt(i < y.length ? y[i] : "0", 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private Map<String, Object> themes(String func, StubServer.Req q) {
        List<Object> il = new ArrayList<>();
        if (func.equals("get_theme_category_list")) {
            for (Data.ThemeCategory c : data.theme_categories) il.add(obj("category_id", c.category_id, "category_name", c.category_name));
        } else if (func.equals("get_theme_list")) {
            List<Object> all = new ArrayList<>();
            for (Data.Theme t : data.themes) {
                if (t.category.equals(q.p("nns_ids"))) all.add(obj("theme_id", t.theme_id, "theme_cover_img", img("theme_" + t.theme_id, "v")));
            }
            il.addAll(page(all, q, 1000));
        } else {
            String id = func.equals("get_theme_list_detail") ? q.p("nns_ids") : q.p("nns_id");
            for (Data.Theme t : data.themes) {
                if (!t.theme_id.equals(id)) continue;
                il.add(func.equals("get_theme_list_detail")
                        ? obj("theme_id", id, "theme_info_img", new Object[]{img("theme_" + id + "_1", "v"), img("theme_" + id + "_2", "v")})
                        : obj("theme_id", id, "theme_path", server.base + "/files/" + id + ".skin"));
            }
            if (il.isEmpty()) return obj("result", obj("state", "1", "reason", "no such theme"));
        }
        return obj("result", ok(), "l", obj("il", il));
    }

    private Object epgAds(String func, StubServer.Req q) {
        if (func.equals("get_event_ad_info")) {
            List<Object> events = new ArrayList<>();
            for (Data.EpgAd a : data.epg_ads) {
                if (!a.event.equals("launch")) continue;
                events.add(obj("nns_alive_time", "5", "0", obj("nns_ad_position_id", a.id, "nns_ad_name", a.name,
                        "nns_end_date", date("yyyy-MM-dd", System.currentTimeMillis() + 30 * Aaa.DAY),
                        "nns_ad_show_begin_time", "00:00:00", "nns_ad_show_end_time", "23:59:59")));
            }
            return obj("result", ok(), "event_list", events);
        }
        if (func.equals("get_ad_info_by_video_id")) {
            List<Object> out = new ArrayList<>();
            for (Data.EpgAd a : data.epg_ads) {
                if (data.video(q.p("nns_video_id")) != null && !a.event.equals("launch")) {
                    out.add(obj("id", a.id, "name", a.name, "event", a.event, "begin_time", "0", "alive_time", "5", "is_vip_closed", "1", "w", "0", "h", "0"));
                }
            }
            return out;
        }
        for (Data.EpgAd a : data.epg_ads) {
            if (!a.id.equals(q.p("nns_ad_pos_id"))) continue;
            String link = server.base + "/web/ad.html?pos=" + a.id;
            Map<String, Object> info = obj("id", a.id, "name", a.name, "provider_name", "Stand-in", "provider_id", "p1");
            if (a.kind.equals("video")) {
                info.put("video_list", obj("videos", new Object[]{obj("video_id", server.base + "/media/ad/" + a.id + ".mp4", "video_type", "0", "link", link)}));
            } else {
                info.put("image_list", obj("images", new Object[]{obj("url", img("ad_" + a.id, "h"), "link", link)}));
            }
            return obj("result", ok(), "ad_info", info);
        }
        return obj("result", obj("state", "1", "reason", "no ad for this position"));
    }
}
