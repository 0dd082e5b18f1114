/*
 * Opens the Special topic screen the way the app does: an ActionParser click listener handles an
 * m_open_special_page action, and the test builds the activity from the intent that the listener
 * started. The test then pages the grid once, checks the no-more toast at its end, and taps the
 * last item to open PlayVideo. The name parameter becomes the screen's title.
 */
package cn.obrinex.kznk.ui.videolist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.ListsTestBase;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.utils.ActionParser;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SpecialTest extends ListsTestBase {

    @Test
    public void topicFromAnActionPagesInOnScrollAndATapOpensPlayVideo() throws Exception {
        loadConfig();
        // A plain Activity serves as the listener's context, and its shadow records the intent the
        // listener starts.
        Activity host = Robolectric.setupActivity(Activity.class);
        Map<String, String> params = new HashMap<>();
        params.put("action", "m_open_special_page");
        params.put("watch_focus", "s2");
        params.put("name", "Short clips");
        new ActionParser.ActionClickListener(host, params).onClick(null);
        // The captured intent is passed to buildActivity, so Special gets exactly the extras the
        // action produced.
        Special topic = Robolectric.buildActivity(Special.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Short clips", ((TextView) topic.findViewById(R.id.tv_title)).getText().toString());

        final GridView grid = topic.findViewById(R.id.search_all_list);
        waitFor(() -> grid.getAdapter().getCount() == 18);
        assertEquals(18, grid.getAdapter().getCount());
        // Page 1 brings the last 2 items, taking 18 to 20. A second scroll to the end finds
        // nothing more and shows the no-more toast.
        scrollToEnd(grid);
        waitFor(() -> grid.getAdapter().getCount() == 20);
        assertEquals(20, grid.getAdapter().getCount());
        assertEquals("1", lastPage("get_special_item_list"));
        scrollToEnd(grid);
        assertEquals(topic.getString(R.string.videolist_no_more), toast());

        // Position 19 is the last of the 20 items, so the PlayVideo intent must carry "Clip 20".
        grid.performItemClick(null, 19, 0);
        Intent next = shadowOf(topic).getNextStartedActivity();
        assertEquals(PlayVideo.class.getName(), next.getComponent().getClassName());
        assertEquals("Clip 20", ((VideoInfo) next.getParcelableExtra("video")).getName());
    }
}
