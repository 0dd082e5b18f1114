/*
 * Starts the app from Launcher under different conditions: a normal start, a newer version on
 * offer, an unreachable n1, unreachable init data, a cached splash ad, and a first run. Each case
 * sets its state (latest version, stored version info, addresses) before launching. Because the
 * server is shared by all tests, any server setting is restored in finally.
 */
package cn.obrinex.kznk.ui;

import static cn.obrinex.kznk.AppHost.follow;
import static cn.obrinex.kznk.AppHost.opened;
import static cn.obrinex.kznk.AppHost.run;
import static cn.obrinex.kznk.AppHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.ui.adv.ImageAdv;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.PrefsStore;

import com.library.starcor.ad.CacheManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The start: Launcher, its update dialog and refresh button, the splash ad, the guide. */
public class StartTest extends UiTestBase {
    @Test
    public void startLoadsConfigAndInitDataAndOpensMainOnce() throws Exception {
        assertTrue(launch() instanceof Main);
        // Exactly one Main is started, even though the start passes through several loads.
        assertEquals(1, count(Main.class));
        assertTrue(server.received("check_update").size() > 0);
        assertTrue(PrefsStore.getRecommend(RuntimeEnvironment.getApplication(), "androidtabbar").contains("tabbarhome"));
        assertEquals(server.url() + "/web/game.html", AppConfig.gameIndexUrl);
    }

    @Test
    public void newerVersionOffersUpdateAndLaterGoesOn() throws Exception {
        // 9.0.0 is newer than the app's 1.0.0, so an update dialog is offered.
        server.setLatestVersion("9.0.0");
        try {
            // Stored version info of 1 marks a start after the first, so no guide is shown.
            PrefsStore.setVersionInfo(RuntimeEnvironment.getApplication(), 1);
            Activity launcher = follow(launcher(), 1500);
            Dialog update = ShadowDialog.getLatestDialog();
            // Nothing has been started while the offer is showing.
            assertTrue(update.isShowing() && opened.isEmpty());
            assertEquals("Version 9.0.0", ((TextView) update.findViewById(R.id.tv_update_info)).getText().toString());
            update.findViewById(R.id.bt_update_later).performClick();
            assertTrue(follow(launcher, 3000) instanceof Main);
        } finally {
            // Restored in finally so that a failure here does not leave an update offer for later
            // tests.
            server.setLatestVersion("5.0.1");
        }
    }

    @Test
    public void serverDownShowsRefreshAndATapRetries() throws Exception {
        String n1 = AppConfig.epgServerUrl;
        // An address nothing answers on, so loading n1 fails.
        AppConfig.epgServerUrl = "http://127.0.0.1:1/epg/n1_a";
        PrefsStore.setVersionInfo(RuntimeEnvironment.getApplication(), 1);
        Activity launcher = follow(launcher(), 1500);
        View refresh = launcher.findViewById(R.id.img_refresh);
        assertTrue(refresh.getVisibility() == View.VISIBLE && opened.isEmpty());
        // The working address is put back before the tap, so the retry can succeed.
        AppConfig.epgServerUrl = n1;
        refresh.performClick();
        assertTrue(follow(launcher, 3000) instanceof Main);
    }

    @Test
    public void initDataUnreachableShowsRefreshAndATapRetries() throws Exception {
        server.setLatestVersion("9.0.0");
        try {
            PrefsStore.setVersionInfo(RuntimeEnvironment.getApplication(), 1);
            Activity launcher = follow(launcher(), 1500);
            // The update offer waits with n1 loaded; only the init data's address is made unreachable.
            MyApplication.getInstance().getN1Entity().getN36_a().setUrl("http://127.0.0.1:1/epg/n36_a");
            // The version is reset once the offer is up, so the retry's check offers no update.
            server.setLatestVersion("5.0.1");
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_update_later).performClick();
            follow(launcher, 1500);
            View refresh = launcher.findViewById(R.id.img_refresh);
            assertTrue(refresh.getVisibility() == View.VISIBLE && opened.isEmpty());
            // The retry loads n1 again, which names the stand-in for the init data.
            refresh.performClick();
            Activity shown = follow(launcher, 3000);
            // The splash ad the first try cached may show first, as after any start.
            assertTrue((shown instanceof ImageAdv ? follow(shown, 3000) : shown) instanceof Main);
        } finally {
            server.setLatestVersion("5.0.1");
        }
    }

    @Test
    public void cachedSplashAdCountsDownSkipOpensMainAndATapOpensItsPage() throws Exception {
        launch();
        // Eleven seconds are run for the SDK to cache the ad, then the persistent entry is polled
        // for up to 200 × 10 ms, two seconds in all.
        run(11000); // the ad SDK caches the splash ad for the next start
        for (int i = 0; i < 200 && CacheManager.getPersistent("[splash]") == null; i++) Thread.sleep(10);
        Activity ad = follow(launcher(), 3000);
        assertTrue(ad instanceof ImageAdv);
        run(1000);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.framelayout_skip).getVisibility());
        // Its impression is reported with the tracking URL's time macro filled in.
        List<StubServer.Received> tracked = server.received("/ad/track");
        assertEquals("impression", tracked.get(tracked.size() - 1).param("ev"));
        // ts must be all digits, meaning the time macro was replaced with a number.
        assertTrue(tracked.get(tracked.size() - 1).param("ts").matches("\\d+"));
        // The intent is kept so a fresh ad screen can be started after the tap below leaves this
        // one.
        Intent shown = ad.getIntent();
        ad.findViewById(R.id.img_go).performClick();
        Intent page = shadowOf(ad).getNextStartedActivity();
        assertEquals(JsWebview.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/web/ad.html?pos=splash", page.getStringExtra("url"));

        // A new ImageAdv from the same intent, so skip is tested apart from the tap.
        ad = start(ImageAdv.class, shown);
        run(1000);
        ad.findViewById(R.id.framelayout_skip).performClick();
        assertEquals(Main.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartShowsTheGuideWhoseTapsPageOnAndTheLastOpensMain() throws Exception {
        Activity guide = follow(launcher(), 3000);
        // With no version info stored this is a first run, and Guide is the only screen opened.
        assertTrue(guide instanceof Guide && opened.size() == 1);
        ViewPager pages = guide.findViewById(R.id.viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        // Child 0 of the pager is taken as the page on screen; tapping its first child moves from
        // page i to i+1, and the third tap finishes the guide.
        for (int i = 0; i < 3; i++) {
            assertEquals(i, pages.getCurrentItem());
            ((ViewGroup) pages.getChildAt(0)).getChildAt(0).performClick();
        }
        assertTrue(guide.isFinishing());
        assertTrue(follow(guide, 500) instanceof Main);
        assertEquals(1, PrefsStore.getVersionInfo(guide)); // the next start goes straight on
    }
}
