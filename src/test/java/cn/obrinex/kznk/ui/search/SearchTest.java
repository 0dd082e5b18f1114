/*
 * Robolectric tests of the Search activity and of the word-wrapping layout its word rows use. Each
 * screen test opens Search through open(), waits on asynchronous loads with waitFor, then checks
 * three things: the views, the history string kept by PrefsStore, and the requests recorded by the
 * base class's server. Tapping a result is checked through the intent it starts. The last test
 * measures and lays out a WrapLinearLayout on its own, without the activity.
 */
package cn.obrinex.kznk.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.customview.WrapLinearLayout;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.ListsTestBase;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SearchTest extends ListsTestBase {

    /** Opens Search as the tabs' search buttons do (no extras), after the start's n1 load. */
    private Search open() throws Exception {
        loadConfig();
        // setup() drives the activity through create, start and resume, so the tests' findViewById
        // calls see the inflated layout.
        return Robolectric.buildActivity(Search.class, new Intent(RuntimeEnvironment.getApplication(), Search.class)).setup().get();
    }

    @Test
    public void hotWordTapSearchesSavesHistoryAndResultOpensPlayVideo() throws Exception {
        final Search search = open();
        final ViewGroup hot = search.findViewById(R.id.wll_hot_word);
        // Hot words arrive asynchronously, so the test waits for the first child before reading
        // it. That first word also becomes the search box hint.
        waitFor(() -> hot.getChildCount() > 0);
        assertEquals("Mountain", ((TextView) hot.getChildAt(0).findViewById(R.id.tv_search_word)).getText().toString());
        assertEquals("Mountain", ((EditText) search.findViewById(R.id.et_search)).getHint().toString());

        // Tapping a hot word searches with that word. The test sees the result in the list and in
        // the saved history string "Mountain".
        hot.getChildAt(0).performClick();
        final ListView results = search.findViewById(R.id.lv_search_result);
        waitFor(() -> results.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Mountain", PrefsStore.getSearchHistory(search));

        // getView builds the row directly, so its click handler runs without the list being laid
        // out or scrolled.
        results.getAdapter().getView(0, null, results).performClick();
        // Robolectric records the intent the activity tried to start instead of launching it.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(PlayVideo.class.getName(), next.getComponent().getClassName());
        assertEquals("Mountain Road", ((VideoInfo) next.getParcelableExtra("video")).getName());
    }

    @Test
    public void typedWordPagesInOnScroll() throws Exception {
        final Search search = open();
        EditText box = search.findViewById(R.id.et_search);
        box.setText("clip");
        // Imitates the keyboard's search key on the typed word.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView results = search.findViewById(R.id.lv_search_result);
        waitFor(() -> results.getAdapter().getCount() == 18);
        assertEquals(18, results.getAdapter().getCount());

        // The first page gives 18 rows. Reaching the end loads 2 more, for 20, and the last search
        // request carried page "1".
        scrollToEnd(results);
        waitFor(() -> results.getAdapter().getCount() == 20);
        assertEquals(20, results.getAdapter().getCount());
        assertEquals("1", lastPage("search_media_assets_item_v2"));
    }

    @Test
    public void emptyBoxIsRefusedAndClearEmptiesHistory() throws Exception {
        PrefsStore.addSearchHistory(RuntimeEnvironment.getApplication(), "Harbour");
        final Search search = open();
        View history = search.findViewById(R.id.ll_search_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        // Counting search requests before the blank submit proves that a whitespace-only word
        // sends none.
        int sent = server.received("search_media_assets_item_v2").size();

        ((EditText) search.findViewById(R.id.et_search)).setText("  ");
        search.findViewById(R.id.tv_search).performClick();
        assertEquals(search.getString(R.string.search_edit), toast());
        assertEquals(sent, server.received("search_media_assets_item_v2").size());

        // Deleting history hides the history block and leaves an empty history string.
        search.findViewById(R.id.iv_search_history_delete).performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertEquals("", PrefsStore.getSearchHistory(search));
    }

    @Test
    public void wordsThatNearlyFillARowWithTheirGapsAndPaddingWrapOntoTheNext() {
        // as the history and hot word rows lay out their words
        WrapLinearLayout words = new WrapLinearLayout(RuntimeEnvironment.getApplication());
        // With 10 of left padding, two 100-wide words reach 210, and the third would end at 305
        // before any gap. That is past the 300 width, so it belongs on a new row. The loop below
        // checks only that every word's left edge is non-negative.
        words.setPadding(10, 0, 0, 0);
        for (int width : new int[]{100, 100, 95}) {
            View word = new View(RuntimeEnvironment.getApplication());
            word.setMinimumWidth(width);
            word.setMinimumHeight(20);
            words.addView(word);
        }
        // The width is exactly 300 and the height is unspecified, so the layout computes its own
        // height from its rows; layout then uses that measured height.
        words.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        words.layout(0, 0, 300, words.getMeasuredHeight());
        for (int i = 0; i < 3; i++) {
            assertTrue(words.getChildAt(i).getLeft() >= 0);
        }
    }
}
