/*
 * Drives the theme mall as a logged-in user. It opens settings and follows the theme-mall entry.
 * It then downloads and applies the first theme of the first category, and downloads a second
 * theme while that theme's row view is rebound to the first. Finally it goes back to the default
 * theme. Each step is checked against the row views, the stored preference for the theme in use
 * and the skin file written under the app's external files directory.
 */
package cn.obrinex.kznk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.ui.Main;
import cn.obrinex.kznk.utils.PrefsStore;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ThemeTest extends AccountTestBase {

    @Test
    public void listCategoriesDownloadAThemeUseItAndGoBackToTheDefault() throws Exception {
        open(Main.class);
        registered("13911000050", "pw");
        loggedIn("13911000050", "pw", null);
        Setting setting = open(Setting.class);
        click(setting, R.id.tv_theme_mall);
        ThemeMall mall = follow(setting, ThemeMall.class);
        ViewGroup sections = mall.findViewById(R.id.ll_theme_mall);
        // The sections fill in after the mall opens, so the test polls until both category views
        // exist before reading their names.
        waitFor(() -> sections.getChildCount() == 2);
        assertEquals("Classic", ((TextView) sections.getChildAt(0).findViewById(R.id.tv_theme_name)).getText().toString());
        assertEquals("Colour", ((TextView) sections.getChildAt(1).findViewById(R.id.tv_theme_name)).getText().toString());

        ListView themes = sections.getChildAt(0).findViewById(R.id.lv_theme);
        // The row is built straight from the adapter with no recycled view. The test therefore
        // does not depend on the list having been laid out.
        View row = themes.getAdapter().getView(0, null, themes);
        row.findViewById(R.id.tv_download).performClick();
        waitFor(() -> row.findViewById(R.id.tv_go_use).getVisibility() == View.VISIBLE);
        // The download is expected at skin/<theme id>.skin, here t1tc1. The same id is stored as
        // the theme in use once the row's use button is tapped.
        assertTrue(new File(mall.getExternalFilesDir(""), "skin/t1tc1.skin").isFile());
        row.findViewById(R.id.tv_go_use).performClick();
        assertEquals("t1tc1", PrefsStore.getOnUsingThemeId(mall));
        assertTrue(PrefsStore.canUseTheme(mall));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_on_using).getVisibility());

        // t2 downloads: a view bound to it again shows the download, and its first view, now bound
        // to t1, keeps t1's state when the download ends.
        View second = themes.getAdapter().getView(1, null, themes);
        second.findViewById(R.id.tv_download).performClick();
        assertEquals(View.VISIBLE, themes.getAdapter().getView(1, null, themes).findViewById(R.id.fl_on_downloading).getVisibility());
        // Passing second as the recycled view makes the adapter rebind it to position 0, t1, while
        // t2's download is still running.
        themes.getAdapter().getView(0, second, themes);
        // t1's details, opened meanwhile, keep showing t1.
        second.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_cancel_theme_preview) != null);
        TextView preview = ShadowDialog.getLatestDialog().findViewById(R.id.tv_on_downloading);
        // The test treats the t2tc1 entry leaving themeIndexMap as the end of t2's download.
        waitFor(() -> !ThemeMall.themeIndexMap.containsKey("t2tc1"));
        assertEquals(mall.getString(R.string.on_using), preview.getText().toString());
        assertTrue(new File(mall.getExternalFilesDir(""), "skin/t2tc1.skin").isFile());
        // second is bound to t1, which is in use, so it shows t1's in-use mark and not the state
        // of t2's finished download.
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_on_using).getVisibility());

        click(mall, R.id.fl_default_theme);
        assertEquals("", PrefsStore.getOnUsingThemeId(mall));
        // A fresh row for t1 offers to use it again, because it is still downloaded but no longer
        // in use.
        View again = themes.getAdapter().getView(0, null, themes);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_go_use).getVisibility());
    }
}
