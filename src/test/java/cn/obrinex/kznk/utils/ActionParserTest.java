/*
 * Checks that each content-row action, parsed by ActionParser.parseTemplateArgs into a click
 * listener and tapped on a plain host Activity, starts the expected screen with the expected
 * extras. tap builds the {action, arg_list} JSON that the adapters receive, fires the listener and
 * returns the intent Robolectric recorded. assertOpens compares that intent's component class
 * name. The login test depends on call order: it taps once before any user is stored, then saves a
 * user id and web token through PrefsStore so that the same action and its sibling actions get
 * past the login gate.
 */
package cn.obrinex.kznk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.SecRecommend;
import cn.obrinex.kznk.ui.ListsTestBase;
import cn.obrinex.kznk.ui.personal.BuyProduct;
import cn.obrinex.kznk.ui.personal.Favourite;
import cn.obrinex.kznk.ui.personal.Login;
import cn.obrinex.kznk.ui.personal.Record;
import cn.obrinex.kznk.ui.player.PlayLive;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.ui.videolist.Special;
import cn.obrinex.kznk.ui.videolist.VideoListActivity;
import cn.obrinex.kznk.ui.web.JsWebview;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ActionParserTest extends ListsTestBase {
    /**
     * Built per test instance, so the queue of started activities that tap reads from starts empty
     * for each test.
     */
    private final Activity host = Robolectric.setupActivity(Activity.class);

    /** A content row's data ({action, arg_list}) parsed as the adapters parse it, then tapped. */
    private Intent tap(String action, String... kv) throws Exception {
        JSONArray args = new JSONArray();
        // kv alternates keys and values, so ("video_id", "v1", "name", "X") becomes [{k:video_id,
        // v:v1}, {k:name, v:X}]. An odd-length kv throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) args.put(new JSONObject().put("k", kv[i]).put("v", kv[i + 1]));
        // The listener is given null as its view. These tests rely only on it starting an activity
        // on host.
        new ActionParser.ActionClickListener(host, ActionParser.getInstance().parseTemplateArgs(
                new JSONObject().put("action", action).put("arg_list", args), "recommendPageList")).onClick(null);
        // Pops the oldest recorded intent, so each tap reads only its own intent. It is null if
        // nothing was started, and assertOpens then fails with a NullPointerException.
        return shadowOf(host).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void eachActionOpensTheScreenItNames() throws Exception {
        Intent i = tap("m_open_detail_page", "video_id", "v1", "name", "Mountain Road", "media_asset_id", "movie", "category_id", "1001");
        assertOpens(PlayVideo.class, i);
        assertEquals("v1", ((VideoInfo) i.getParcelableExtra("video")).getId());
        i = tap("m_open_player", "video_id", "c1", "video_type", "1", "name", "News One");
        assertOpens(PlayLive.class, i);
        assertEquals("c1", ((VideoInfo) i.getParcelableExtra("live")).getId());
        i = tap("m_open_asset_page", "category_id", "1000", "media_asset_id", "movie", "name", "Movies");
        assertOpens(VideoListActivity.class, i);
        assertEquals("movie", i.getStringExtra("media_asset_id"));
        i = tap("m_open_special_page", "watch_focus", "s1", "name", "Best of the year");
        assertOpens(Special.class, i);
        assertEquals("s1", i.getStringExtra("special_id"));
        i = tap("m_open_home_recommend_page", "recommandID", "home", "name", "More to watch");
        assertOpens(SecRecommend.class, i);
        assertEquals("home", i.getStringExtra("recommandID"));
        i = tap("m_open_web", "ex_url", server.url() + "/web/help.html", "name", "Help");
        assertOpens(JsWebview.class, i);
        assertEquals("web", i.getStringExtra("from"));
        i = tap("m_open_ad", "ex_url", server.url() + "/web/ad.html", "ad_pos_id", "p1", "name", "Advert");
        assertOpens(JsWebview.class, i);
        assertEquals("p1", i.getStringExtra("nns_ad_pos_id"));
    }

    @Test
    public void historyFavouritesAndOrdersAskForLoginFirst() throws Exception {
        // No user id or token is stored yet, so the playlist action opens Login instead of Record.
        assertOpens(Login.class, tap("m_open_playlist_page"));
        // Loads the stored user, fills in an id and token and saves it. From here on, the three
        // account actions open their own screens.
        UserInfo user = PrefsStore.loadUserInfoFromAppContext();
        user.setUser_id("u1");
        user.setWeb_token("token1");
        PrefsStore.saveUserInfo(user);
        assertOpens(Record.class, tap("m_open_playlist_page"));
        assertOpens(Favourite.class, tap("m_open_collect_page"));
        assertOpens(BuyProduct.class, tap("m_open_order_page"));
    }
}
