/*
 * The stand-in server's content, read with gson from data.json beside this file ({base} there is the
 * server's own base URL). Part of the stand-in for the app's servers; see StubServer.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Data {
    static final class Item { String id, name; }
    static final class LabelGroup { String name; List<Item> il; }
    static final class Asset { String id, name, category; List<Item> categories; List<LabelGroup> labels; }
    static final class Clip { String id, name; int len; }
    static final class Video {
        String id, name, py, asset, category, director = "", actor = "", area = "", kind = "", year = "", score, summary = "",
                focus = "", online;
        int episodes, len, clicks, free, preview;
        List<String> labels, products = Collections.emptyList();
        List<Clip> clips = Collections.emptyList();
    }
    static final class Channel { String id, name, category; }
    static final class Product { String product_id, product_name, price, favor_price, product_fee_id, product_intro, group_id = ""; int days; }
    static final class Theme { String theme_id, category; }
    static final class ThemeCategory { String category_id, category_name; }
    static final class Message { String id, time, name, content; }
    static final class Ad { String type, title; int duration; }
    static final class EpgAd { String id, name, event, kind; }
    static final class Page { String title, text; boolean form; List<List<Object>> load, buttons; }
    static final class Row { String name = "", img = "", img_select, action = "", video; Map<String, String> args; }

    String latest_version;
    Map<String, String> params;
    List<String> hot_words, root;
    List<Asset> assets;
    List<Video> videos;
    Map<String, List<String>> specials;
    List<Channel> channels;
    List<List<String>> schedule;
    List<Product> products;
    List<ThemeCategory> theme_categories;
    List<Theme> themes;
    List<Message> messages;
    Map<String, Ad> ads;
    List<EpgAd> epg_ads;
    Map<String, Page> pages;
    Map<String, List<Row>> meta;
    Map<String, Map<String, List<Row>>> templates;

    static Data load(String base) {
        StringBuilder sb = new StringBuilder();
        try (Reader r = new InputStreamReader(Data.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            char[] buf = new char[8192];
            for (int n; (n = r.read(buf)) > 0; ) sb.append(buf, 0, n);
        } catch (Exception e) {
            throw new IllegalStateException("stubserver/data.json not on the class path", e);
        }
        return new Gson().fromJson(sb.toString().replace("{base}", base), Data.class);
    }

    Video video(String id) {
        for (Video v : videos) if (v.id.equals(id)) return v;
        return null;
    }

    Video videoOfClip(String clipId) {
        for (Video v : videos) for (Clip c : v.clips) if (c.id.equals(clipId)) return v;
        return null;
    }

    Asset asset(String id) {
        for (Asset a : assets) if (a.id.equals(id)) return a;
        return null;
    }

    Channel channel(String id) {
        for (Channel c : channels) if (c.id.equals(id)) return c;
        return null;
    }

    Product product(String id) {
        for (Product p : products) if (p.product_id.equals(id)) return p;
        return null;
    }

    List<Video> videosOf(String assetId) {
        List<Video> out = new ArrayList<>();
        for (Video v : videos) if (v.asset.equals(assetId)) out.add(v);
        return out;
    }
}
