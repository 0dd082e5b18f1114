/*
 * Tests the play-history (Record) and favourites (Favourite) screens. Entries are added by calling
 * the user's list endpoint directly; then the screen is built with Robolectric and each step waits
 * until the list adapter reflects the server's state. One helper, given the list kind and the
 * screen's view ids, runs the same open, play and delete flow for both screens. A third test
 * checks that the empty label hides once a favourite arrives between a pause and a resume.
 */
package cn.obrinex.kznk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.player.PlayVideo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HistoryAndFavouritesTest extends PersonalTestBase {

    /**
     * Three videos put on the user's list (as the player does) are shown newest first; a row opens
     * PlayVideo with its video; edit mode deletes the selected row, then "all".
     */
    private static void listOpenAndDelete(String kind, Class<? extends Activity> screen, int listId, int barId,
                                          int deleteId, int allId, String phone) throws Exception {
        start(phone);
        // The base request for the user's list calls; each call appends its own nns_func, e.g.
        // "add_playlist_v2" or "get_collect_v2".
        String n40 = n1().getN40_a().getUrl() + AppConfig.queryWithPrefix + "&nns_user_id=" + userId();
        // Added in the order v1, v2, v3, so the screen, newest first, lists v3, v2, v1.
        for (String video : new String[]{"v1", "v2", "v3"}) {
            call(n40 + "&nns_func=add_" + kind + "_v2&nns_video_index=0&nns_played_time_len=30&nns_video_id=" + video);
        }
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        final ListView list = activity.findViewById(listId);
        // The screen loads its list asynchronously, so the count is waited for rather than read.
        waitFor(() -> list.getAdapter().getCount() == 3);

        shadowOf(list).performItemClick(1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideo.class.getName(), play.getComponent().getClassName());
        // Row 1 is the second newest, v2.
        assertEquals("v2", ((VideoInfo) play.getParcelableExtra("video")).getId());

        activity.findViewById(R.id.img_titlebar_del).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(barId).getVisibility());
        // Edit mode shows the bar; row 0, the newest (v3), is the one selected.
        row(list, 0).findViewById(R.id.chk_video).performClick();
        activity.findViewById(deleteId).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The server's own list confirms that v3 is gone, not just the screen's list.
        assertFalse(call(n40 + "&nns_func=get_" + kind + "_v2").contains("\"video_id\":\"v3\""));

        activity.findViewById(allId).performClick();
        activity.findViewById(deleteId).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // Selecting all sends a single delete with the id "all" instead of one request per row.
        assertEquals("all", last("delete_" + kind + "_v2").param("nns_" + kind + "_id"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void history() throws Exception {
        listOpenAndDelete("playlist", Record.class, R.id.lv_record, R.id.record_layout, R.id.txt_record_del,
                R.id.txt_record_all_check, "13800000001");
    }

    @Test
    public void favourites() throws Exception {
        listOpenAndDelete("collect", Favourite.class, R.id.lv_favourite, R.id.favourite_layout, R.id.txt_favourite_del,
                R.id.txt_favourite_all_check, "13800000002");
        // the screen's page statistics, under the name the analytics know it by
        waitFor(() -> server.received("/bigdata/api/performance").stream().anyMatch(r -> r.bodyText().contains("page_Collection")));
        // Recent requests are searched for the screen's page name once the wait has seen it.
        assertTrue(server.received("/bigdata/api/performance").stream().anyMatch(r -> r.bodyText().contains("page_Collection")));
    }

    /** With no favourites the empty label shows; one added meanwhile hides it when the screen comes back. */
    @Test
    public void favouritesEmptyLabelHidesOnceRowsCome() throws Exception {
        // A fresh number, so this user has no favourites.
        start("13800000009");
        // The server keeps requests across tests, so only the loads after this count are waited
        // for.
        int lists = server.received("get_collect_list_v2").size();
        ActivityController<Favourite> screen = Robolectric.buildActivity(Favourite.class).setup();
        Favourite activity = screen.get();
        final ListView list = activity.findViewById(R.id.lv_favourite);
        // both first loads (create and resume) are answered empty before the favourite is added
        waitFor(() -> server.received("get_collect_list_v2").size() == lists + 2
                && activity.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty).getVisibility());

        call(n1().getN40_a().getUrl() + AppConfig.queryWithPrefix + "&nns_user_id=" + userId()
                + "&nns_func=add_collect_v2&nns_video_id=v1");
        // Resuming reloads the list from the server, which now has v1.
        screen.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_empty).getVisibility());
    }
}
