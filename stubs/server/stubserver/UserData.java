/*
 * The stand-in's per-user data (n40 calls): favourites, play history, follows, scores, praise and
 * reviews with replies and votes, kept per nns_user_id while the server runs. A request carrying a
 * stale token for a known user answers sub_state 300104. Part of the stand-in; see StubServer.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.date;
import static stubserver.StubServer.json;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.parseInt;

final class UserData {
    static final class Entry {
        String id, videoId;
        int index;
        long time, played;
    }

    static final class Review {
        String id, videoId, videoName, user, content;
        long time;
        int good, bad;
        final List<Map<String, Object>> replies = new ArrayList<>();
    }

    private final StubServer server;
    private final Epg epg;
    /** "collect", "playlist", "catch" → user id → entries, newest first. */
    private final Map<String, Map<String, List<Entry>>> lists = new HashMap<>();
    private final Map<String, Float> scores = new HashMap<>();
    private final Set<String> praise = new HashSet<>(), votes = new HashSet<>();
    private final List<Review> reviews = new ArrayList<>();
    private int nextId = 1;

    UserData(StubServer server, Epg epg) {
        this.server = server;
        this.epg = epg;
    }

    /** Answers a user-data call, or null when func is not one. */
    StubServer.Resp handle(String func, StubServer.Req q) {
        String[] parts = func.split("_");
        boolean listCall = func.endsWith("_v2") && parts.length >= 3 && Arrays.asList("collect", "playlist", "catch").contains(parts[1]);
        boolean other = Arrays.asList("set_video_score", "get_video_score_list", "set_video_zan", "get_video_zan_list", "get_review_list",
                "add_review_content", "add_review_reply", "add_zan_or_cai_on_review").contains(func);
        if (!listCall && !other) return null;
        if (server.aaa.expired(q)) return json(obj("result", obj("state", "0", "sub_state", "300104", "reason", "login again"), "l", obj("il", new ArrayList<>())));
        String user = q.p("nns_user_id");
        if (listCall) return json(list(parts[0], parts[1], user, q));
        Data.Video v = server.data.video(q.p(func.contains("review") ? "nns_third_id" : "nns_video_id"));
        String key = user + "/" + (v == null ? "" : v.id);
        switch (func) {
            case "get_video_score_list":
            case "get_video_zan_list": {
                List<Object> il = new ArrayList<>();
                for (Data.Video o : server.data.videos) {
                    String k = user + "/" + o.id;
                    if ((v == null || v == o) && (func.contains("score") ? scores.containsKey(k) : praise.contains(k))) il.add(obj("id", o.id));
                }
                return json(obj("result", Epg.ok(), "l", obj("il", il)));
            }
            case "get_review_list":
                return json(reviewList(v, q));
            default:
                break;
        }
        if (user.isEmpty() || v == null) return json(failed("log in and name a video"));
        switch (func) {
            case "set_video_score": {
                float score = Float.parseFloat("0" + q.p("nns_score").replaceAll("[^0-9.]", ""));
                if (scores.containsKey(key) || score > 10) return json(failed(score > 10 ? "score out of range" : "already scored"));
                scores.put(key, score);
                return json(obj("result", Epg.ok()));
            }
            case "set_video_zan":
                return json(praise.add(key) ? obj("result", Epg.ok()) : failed("already praised"));
            case "add_review_content": {
                Review r = new Review();
                r.id = "r" + nextId++;
                r.videoId = v.id;
                r.videoName = q.p("nns_name");
                r.user = user;
                r.content = q.p("nns_content");
                r.time = System.currentTimeMillis();
                if (r.content.trim().isEmpty()) return json(failed("empty review"));
                reviews.add(0, r);
                return json(obj("result", Epg.ok(), "id", r.id));
            }
            default: {
                Review r = null;
                for (Review k : reviews) if (k.id.equals(q.p("nns_review_id")) && k.videoId.equals(v.id)) r = k;
                if (r == null) return json(failed("no such review"));
                if (func.equals("add_review_reply")) {
                    if (q.p("nns_content").trim().isEmpty()) return json(failed("empty reply"));
                    r.replies.add(obj("nns_user_id", user, "nns_user_name", name(user), "nns_user_headimgurl", head(user),
                            "nns_create_time", date("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()), "nns_content", q.p("nns_content"), "nns_status", "1"));
                    return json(obj("result", Epg.ok()));
                }
                if (!votes.add(user + "/" + r.id)) return json(failed("already voted"));
                if (q.p("nns_zan_or_cai").equals("1")) r.good++;
                else r.bad++;
                return json(obj("result", Epg.ok()));
            }
        }
    }

    private static Map<String, Object> failed(String reason) {
        return obj("result", obj("state", "1", "reason", reason));
    }

    /** add_, get_ and delete_ of the collect, playlist and catch lists; each answer carries the list. */
    private Map<String, Object> list(String op, String kind, String user, StubServer.Req q) {
        Map<String, List<Entry>> byUser = lists.get(kind);
        if (byUser == null) lists.put(kind, byUser = new HashMap<>());
        List<Entry> entries = byUser.get(user);
        if (entries == null) byUser.put(user, entries = new ArrayList<>());
        String state = "0";
        if (op.equals("add")) {
            Data.Video v = server.data.video(q.p("nns_video_id"));
            if (user.isEmpty() || v == null) return failed("log in and name a video");
            Entry e = null;
            for (Entry k : entries) if (k.videoId.equals(v.id)) e = k;
            if (e != null && !kind.equals("playlist")) state = "10001";
            if (e == null) {
                e = new Entry();
                e.id = kind.charAt(0) + String.valueOf(nextId++);
                e.videoId = v.id;
            }
            entries.remove(e);
            entries.add(0, e);
            e.index = parseInt(q.p("nns_video_index"), 0);
            e.played = parseInt(q.p("nns_played_time_len"), 0);
            e.time = System.currentTimeMillis();
        } else if (op.equals("delete")) {
            String ids = q.p("nns_" + kind + "_id");
            List<String> chosen = Arrays.asList(ids.split(","));
            for (int i = entries.size() - 1; i >= 0; i--) if (ids.equals("all") || chosen.contains(entries.get(i).id)) entries.remove(i);
        }
        List<Object> il = new ArrayList<>();
        for (Entry e : entries) {
            Data.Video v = server.data.video(e.videoId);
            il.add(obj("id", e.id, "name", v.name, "img_v", epg.img(v.id, "v"), "img_h", epg.img(v.id, "h"), "arg_list",
                    obj("video_id", v.id, "video_index", String.valueOf(e.index), "video_type", "0", "media_assets_id", v.asset,
                            "category_id", v.category, "video_director", v.director, "video_kind", v.kind, "video_actor", v.actor,
                            "user_score", epg.score(v), "add_time", date("yyyy-MM-dd HH:mm:ss", e.time),
                            "played_time_len", String.valueOf(e.played), "video_all_index", String.valueOf(v.episodes),
                            "is_show_new_index", v.episodes > 1 ? "1" : "0", "video_new_index", String.valueOf(v.episodes - 1))));
        }
        return obj("result", obj("state", state, "reason", "ok"), "l", obj("il", il));
    }

    /** A page of a video's reviews, newest first ("time") or most praised first ("click"). */
    private Map<String, Object> reviewList(Data.Video v, StubServer.Req q) {
        List<Review> all = new ArrayList<>();
        for (Review r : reviews) if (v != null && r.videoId.equals(v.id)) all.add(r);
        if (q.p("nns_sort_type").equals("click")) all.sort((a, b) -> b.good - a.good);
        List<Object> il = new ArrayList<>();
        for (Review r : Epg.page(all, q, 10)) {
            Float score = scores.get(r.user + "/" + r.videoId);
            il.add(obj("nns_id", r.id, "nns_third_id", r.videoId, "nns_type", "1", "nns_name", r.videoName, "nns_user_id", r.user,
                    "nns_content", r.content, "nns_status", "1", "nns_good_count", String.valueOf(r.good), "nns_bad_count", String.valueOf(r.bad),
                    "nns_create_time", date("yyyy-MM-dd HH:mm:ss", r.time), "nns_user_name", name(r.user), "nns_user_headimgurl", head(r.user),
                    "nns_score", score == null ? "" : String.valueOf(score), "nns_review_reply", r.replies));
        }
        return obj("result", Epg.ok(), "l", obj("il", il, "page_ctrl", obj("total_count", all.size())));
    }

    private String name(String user) {
        Aaa.User u = server.aaa.users.get(user);
        return u == null ? user : u.name;
    }

    private String head(String user) {
        Aaa.User u = server.aaa.users.get(user);
        return u == null ? server.base + "/img/head_guest.png" : u.head;
    }

    Float averageScore(String videoId) {
        float sum = 0;
        int n = 0;
        for (Map.Entry<String, Float> e : scores.entrySet()) {
            if (e.getKey().endsWith("/" + videoId)) {
                sum += e.getValue();
                n++;
            }
        }
        return n == 0 ? null : sum / n;
    }

    int praiseCount(String videoId) {
        int n = 0;
        for (String k : praise) if (k.endsWith("/" + videoId)) n++;
        return n;
    }

    int collectCount(String videoId) {
        int n = 0;
        Map<String, List<Entry>> byUser = lists.get("collect");
        if (byUser != null) for (List<Entry> l : byUser.values()) for (Entry e : l) if (e.videoId.equals(videoId)) n++;
        return n;
    }
}
