/*
 * Exercises VideoListActivity opened with the extras a Local category tile passes, checking the
 * get_media_assets_item_by_labels requests it sends. These cover sorting, category, label filter,
 * load-more and pull-to-refresh. open() builds the activity and waits until the first row shows.
 * first() and item() read rows and bar items, and lastParam() reads values from the newest
 * recorded request. The configuration is loaded before every test, so each open() starts from the
 * same state.
 */
package cn.obrinex.kznk.ui.videolist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.ListsTestBase;
import cn.obrinex.kznk.ui.player.PlayVideo;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class VideoListActivityTest extends ListsTestBase {
    /**
     * The grid is set by open() and read by waitForFirst() and first(), so those helpers need
     * open() to have run.
     */
    private GridView grid;

    /** Opens the list as a Local category tile does (LocalVideoAdapter: its arg_list as extras). */
    @Before
    public void startLoadsTheConfiguration() throws Exception {
        loadConfig();
    }

    private VideoListActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .putExtra("title", "Clips").putExtra("name", "Clips")
                .putExtra("nns_category_id", "1000").putExtra("category_id", "1000")
                .putExtra("media_asset_id", "clips");
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        grid = list.findViewById(R.id.gv_video_list);
        // With the default order "Clip 20" comes first. Waiting for that name shows the first page
        // has arrived rather than just any rows.
        waitForFirst("Clip 20");
        return list;
    }

    private void waitForFirst(final String name) throws Exception {
        waitFor(() -> grid.getAdapter().getCount() > 0 && name.equals(first()));
        assertEquals(name, first());
        // Idling the main looper a further 100 ms runs work posted or delayed after the rows
        // appear, so the next action meets a settled screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String first() {
        return ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_video_name)).getText().toString();
    }

    /** A bar's item as the user sees it, in order (HScrollView holds one row of them). */
    private static View item(View bar, int index) {
        // The bar's only child is the row. Index 0 is the leftmost item.
        return ((ViewGroup) ((ViewGroup) bar).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void sortCategoryAndLabelChangeTheListAndARowOpensPlayVideo() throws Exception {
        VideoListActivity list = open();
        assertEquals(18, grid.getAdapter().getCount());

        // The first sort item sends nns_sort_type=click, and the list then starts with "Clip 01".
        item(list.findViewById(R.id.hsv_sort_type), 0).performClick();
        waitForFirst("Clip 01");
        assertEquals("click", lastParam("nns_sort_type"));

        // The second category item sends nns_category_id=3001, whose list holds 10 items.
        item(list.findViewById(R.id.hsv_category), 1).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 10);
        assertEquals("3001", lastParam("nns_category_id"));

        list.findViewById(R.id.ll_open_filter).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_all_filter).getVisibility());
        // Opening the filter shows ll_all_filter. The first item of the first filter row sends
        // nns_video_label_id=short and narrows the list to 2 items.
        item(((ViewGroup) list.findViewById(R.id.ll_filter_content)).getChildAt(0), 0).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("short", lastParam("nns_video_label_id"));

        // After filtering, row 1 is "Clip 03", which the PlayVideo intent must carry.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayVideo.class.getName(), next.getComponent().getClassName());
        assertEquals("Clip 03", ((VideoInfo) next.getParcelableExtra("video")).getName());
    }

    @Test
    public void loadMoreAndPullToRefreshPageThroughTheList() throws Exception {
        VideoListActivity list = open();
        // The first scroll fetches page 1 (18 + 2 = 20). The second scroll sends no request and
        // only shows the no-more toast, which the unchanged count confirms.
        scrollToEnd(grid);
        waitFor(() -> grid.getAdapter().getCount() == 20);
        assertEquals("1", lastPage("get_media_assets_item_by_labels"));
        int sent = server.received("get_media_assets_item_by_labels").size();
        scrollToEnd(grid);
        assertEquals(list.getString(R.string.videolist_no_more), toast());
        assertEquals(sent, server.received("get_media_assets_item_by_labels").size());

        // The grid must be back at its top before the pull view takes the drag. The events share
        // one timestamp and go DOWN at y 100, MOVE to 300 and 600, then UP at 600, a 500-pixel
        // pull that reloads page 0 with its 18 items.
        grid.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View pull = list.findViewById(R.id.ptrv_refresh_view);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        waitFor(() -> grid.getAdapter().getCount() == 18);
        assertEquals(18, grid.getAdapter().getCount());
        assertEquals("0", lastPage("get_media_assets_item_by_labels"));
    }

    @Test
    public void withoutTheListAddressN3IsFetchedFirst() throws Exception {
        // With n3_a_d empty, open() requests /epg/n3_a_2 once before the list loads, and /epg/n1_a
        // is not requested again.
        MyApplication.getInstance().n3_a_d = ""; // as after a logout
        int n1 = server.received("/epg/n1_a").size(), n3 = server.received("/epg/n3_a_2").size();
        open();
        assertEquals(18, grid.getAdapter().getCount());
        assertEquals(n3 + 1, server.received("/epg/n3_a_2").size());
        assertEquals(n1, server.received("/epg/n1_a").size());
    }

    private static String lastParam(String name) {
        // Returns the named parameter of the newest get_media_assets_item_by_labels request. If
        // none was sent, get(-1) throws.
        java.util.List<stubserver.StubServer.Received> sent = server.received("get_media_assets_item_by_labels");
        return sent.get(sent.size() - 1).param(name);
    }
}
