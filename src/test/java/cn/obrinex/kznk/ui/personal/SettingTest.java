/*
 * Tests the Setting screen: logging out both locally and on the server, storing two switches,
 * clearing Fresco's disk cache, offering and installing a newer app version, and opening the
 * about-us and feedback pages. Each test opens the screen through the AccountTestBase helpers and
 * clicks views by id. It then checks the stored prefs, the server's answer through aaa(...), or
 * the next started activity.
 */
package cn.obrinex.kznk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.PrefsStore;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;

public class SettingTest extends AccountTestBase {

    @Test
    public void logOutEndsTheSessionHereAndOnTheServer() throws Exception {
        registered("13911000010", "pw");
        loggedIn("13911000010", "pw", null);
        // Read before logging out, so that the old session can be checked against the server
        // afterwards.
        String user = PrefsStore.loadUserInfoFromAppContext().getUser_id();
        String token = PrefsStore.loadUserInfoFromAppContext().getWeb_token();
        Setting setting = open(Setting.class);
        click(setting, R.id.ll_exit_login);
        waitFor(setting::isFinishing);
        assertTrue(setting.isFinishing());
        assertEquals("", PrefsStore.loadUserInfoFromAppContext().getWeb_token());
        // The token is empty whether read through the app context or the activity's own context.
        assertEquals("", PrefsStore.loadUserInfo(setting).getWeb_token());
        // The server now answers a user-info request made with the old token with 300104.
        assertTrue(aaa("nns_func=scaaa_get_user_info&nns_user_id=" + user + "&nns_webtoken=" + token).contains("300104"));
        // Logged out, the settings that need an account lead to the login screen.
        Setting again = open(Setting.class);
        click(again, R.id.iv_skip_video_head_tail);
        assertEquals(Login.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchesAreStoredAndTheImageCacheIsCleared() throws Exception {
        registered("13911000011", "pw");
        loggedIn("13911000011", "pw", null);
        Setting setting = open(Setting.class);
        // The first click turns head-and-tail skipping on; the second turns the flow toast off.
        click(setting, R.id.iv_skip_video_head_tail);
        click(setting, R.id.iv_play_flow_toast);
        // The skip setting is stored as the string "true", while the flow toast is a boolean.
        assertEquals("true", PrefsStore.getIfSkipHeadTail(setting));
        assertFalse(PrefsStore.getIfPlayFlowToast(setting));
        // Something in Fresco's disk cache.
        Fresco.getImagePipelineFactory().getMainFileCache().insert(new SimpleCacheKey("img"), out -> out.write(new byte[4096]));
        Setting reopened = open(Setting.class);
        // The reopened screen draws each switch from the stored values.
        assertEquals(R.drawable.switchon, shadowOf(((ImageView) reopened.findViewById(R.id.iv_skip_video_head_tail)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.switchoff, shadowOf(((ImageView) reopened.findViewById(R.id.iv_play_flow_toast)).getDrawable()).getCreatedFromResId());
        TextView size = reopened.findViewById(R.id.tv_cache_size);
        assertNotEquals("0MB", size.getText().toString());
        click(reopened, R.id.ll_clean_cache);
        // Waits for both the text and the visibility, since the size is updated asynchronously
        // after the clean.
        waitFor(() -> size.getText().toString().equals("0MB") && size.isShown());
        assertEquals("0MB", size.getText().toString());
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        // The server is shared across tests, so the raised version is put back to 5.0.1 in
        // finally.
        server.setLatestVersion("9.0.0");
        try {
            Setting setting = open(Setting.class);
            TextView version = setting.findViewById(R.id.tv_version_info);
            waitFor(() -> version.getText().toString().equals(setting.getString(R.string.your_version_can_update)));
            click(setting, R.id.ll_version_check);
            clickInDialog(R.id.bt_update_now);
            waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
            Intent install = shadowOf(setting).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // read through the app's FileProvider, as the installer reads it
            try (Cursor apk = setting.getContentResolver().query(install.getData(), null, null, null, null)) {
                apk.moveToFirst();
                assertEquals("koznak.apk", apk.getString(apk.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                assertTrue(apk.getLong(apk.getColumnIndex(OpenableColumns.SIZE)) > 0);
            }
        } finally {
            server.setLatestVersion("5.0.1");
        }
    }

    @Test
    public void aboutUsAndFeedbackPagesOpen() throws Exception {
        Setting setting = open(Setting.class);
        click(setting, R.id.tv_about_us);
        JsWebview about = follow(setting, JsWebview.class);
        assertEquals(AppConfig.aboutUsUrl, shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
        // AppConfig's addresses were rewritten at app start to point at the server.
        assertTrue(AppConfig.aboutUsUrl.startsWith(server.url()));

        // Feedback needs an account, so the test logs in while the screen is already open.
        registered("13911000012", "pw");
        loggedIn("13911000012", "pw", null);
        click(setting, R.id.tv_user_suggestion);
        JsWebview feedback = follow(setting, JsWebview.class);
        assertEquals(AppConfig.userResponseUrl, shadowOf((WebView) feedback.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
