/*
 * Drives Main and its tabs the way a user would: each test launches Main, taps tabs or views, and
 * then checks three things: what the shown fragment displays, which activity Intent was queued
 * next, and which requests reached the server. Counts, titles and ids such as "Night Train", "v3"
 * or "h1" come from the server's canned answers, so they are fixed by that data and not computed
 * here. Steps often wait with until or run, because the screens load their data asynchronously and
 * would otherwise be checked before their lists were filled.
 */
package cn.obrinex.kznk.ui;

import static cn.obrinex.kznk.AppHost.opened;
import static cn.obrinex.kznk.AppHost.run;
import static cn.obrinex.kznk.AppHost.start;
import static cn.obrinex.kznk.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.adv.PopAdv;
import cn.obrinex.kznk.ui.adv.VideoAdv;
import cn.obrinex.kznk.ui.personal.BuyProduct;
import cn.obrinex.kznk.ui.personal.Favourite;
import cn.obrinex.kznk.ui.personal.Login;
import cn.obrinex.kznk.ui.personal.MyCoupon;
import cn.obrinex.kznk.ui.personal.MyDownloadVideo;
import cn.obrinex.kznk.ui.personal.Record;
import cn.obrinex.kznk.ui.personal.Setting;
import cn.obrinex.kznk.ui.personal.ThemeMall;
import cn.obrinex.kznk.ui.player.PlayLive;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.ui.player.utils.VideoDetailManager;
import cn.obrinex.kznk.ui.search.Search;
import cn.obrinex.kznk.ui.videolist.VideoListActivity;
import cn.obrinex.kznk.ui.web.JsWebview;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Main and its tabs, reached from the start as a user reaches them. */
public class MainTabsTest extends UiTestBase {

    @Test
    public void tabBarFromStoredTabDataEachTabOpensItsFragmentAndTheWebTabItsPage() throws Exception {
        Main main = (Main) launch();
        // Seven buttons: the five tabs walked below, the web tab, and the user-centre tab that is
        // checked at start. A bar built twice would have more, which the user-centre test checks
        // after a resume.
        assertEquals(7, ((RadioGroup) main.findViewById(R.id.radioGroup1)).getChildCount());
        assertTrue(shown(main) instanceof UserCenterFragment); // the last tab is checked at start
        // Each pair is a tab button's name and the simple class name of the fragment it should
        // show. The fragments are compared by name, so they need no import here.
        String[][] tabs = {{"tabbarhome", "HomeRecommendFragment"}, {"tabbarFocus", "FocusFragment"},
                {"tabbarlive", "LiveFragment"}, {"tabbarclass", "LocalFragment"}, {"tabbarVIP", "VipRecommendFragment"}};
        for (String[] t : tabs) {
            tap(main, t[0]);
            assertEquals(t[1], shown(main).getClass().getSimpleName());
        }
        tap(main, "tabbarweb");
        assertEquals(JsWebview.class, opened.get(0));
        assertTrue(shown(main) instanceof VipRecommendFragment); // the web tab leaves the tab shown
    }

    @Test
    public void homeShowsItsStripAndPagesItsButtonsAndRowsOpenTheirScreensAndAPopUpAd() throws Exception {
        Main main = (Main) launch();
        tap(main, "tabbarhome");
        // The home tab's first visit brings up the pop-up ad screen before any other screen.
        assertEquals(PopAdv.class, opened.get(0));
        View ad = dialogWith(R.id.img_adv).findViewById(R.id.img_adv);
        // The ad's click listener is set only once its content has loaded, so a click made earlier
        // would do nothing.
        until(ad::hasOnClickListeners);
        ad.performClick();
        // The ad's link carries a pos parameter naming the slot it was shown in.
        assertEquals(server.url() + "/web/ad.html?pos=pop-up-splash", next(main, JsWebview.class).getStringExtra("url"));
        View home = shown(main).getView();
        assertEquals(1, withText(home, "Featured").size());
        assertEquals(1, withText(home, "Series").size());
        // The recommendation pager holds two pages for this data.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vp_rec_pager)).getAdapter().getCount());
        home.findViewById(R.id.function).performClick();
        next(main, Search.class);
        home.findViewById(R.id.download).performClick();
        next(main, MyDownloadVideo.class);
        home.findViewById(R.id.img_game).performClick();
        assertEquals(server.url() + "/web/game.html?from=Recommend", next(main, JsWebview.class).getStringExtra("url"));
        tapText(home, "Night Train");
        // Tapping a row by its title plays that row's video, passed as the "video" extra.
        assertEquals("v3", ((VideoInfo) next(main, PlayVideo.class).getParcelableExtra("video")).getId());
    }

    @Test
    public void aCancelledPopUpAdClosesItsScreen() throws Exception {
        Main main = (Main) launch();
        tap(main, "tabbarhome");
        assertEquals(PopAdv.class, opened.get(0));
        Dialog pop = dialogWith(R.id.img_adv);
        until(pop.findViewById(R.id.img_adv)::hasOnClickListeners);
        // The dialog's context wraps the PopAdv activity, so unwrapping it gives the ad screen
        // whose finishing is checked below.
        PopAdv ad = (PopAdv) ((ContextWrapper) pop.getContext()).getBaseContext();
        pop.cancel(); // as the back key or a tap outside the ad does
        // Lets the main looper handle the cancel, which finishes the screen.
        run(100);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void homeWarnsOfAVipEndingWithinAWeekElseShowsTheNewMessages() throws Exception {
        Main main = (Main) launch();
        // The VIP ends three days from now, which is inside the one-week warning window.
        vipUntil(3);
        // This flag is static and so survives between launches within a test; it is cleared so
        // earlier state cannot stop the warning from showing.
        MyApplication.isVipExpireShow = false;
        tap(main, "tabbarhome");
        Dialog expiry = dialogWith(R.id.txt_vip_expire);
        // The warning text carries the number of days left, 3 here.
        assertTrue(((TextView) expiry.findViewById(R.id.txt_vip_expire)).getText().toString().contains("3"));
        expiry.findViewById(R.id.txt_go_buy).performClick();
        assertEquals(AppConfig.vipIndexUrl, next(main, JsWebview.class).getStringExtra("url"));

        // A fresh Main with 30 days left is past the week, so the home tab shows the new-messages
        // dialog instead, opening on its first message.
        main = (Main) launch();
        vipUntil(30);
        tap(main, "tabbarhome");
        Dialog messages = dialogWith(R.id.messageVP);
        assertEquals("Welcome", ((TextView) messages.findViewById(R.id.message_name)).getText().toString());
    }

    @Test
    public void focusFeedPagesInRefreshesPlaysARowInlineAndFavouritesAndPraisesIt() throws Exception {
        Main main = (Main) launch();
        login("13900000001");
        tap(main, "tabbarFocus");
        View focus = shown(main).getView();
        RecyclerView list = focus.findViewById(R.id.recyclerView);
        // Three rows in the first page of the feed as the server answers it.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Morning Run", ((TextView) list.getChildAt(0).findViewById(R.id.txt_video_name)).getText().toString());
        View refresh = focus.findViewById(R.id.list_refresh);
        // A positive drag pulls the list down to refresh, which asks again for page 0.
        drag(refresh, 400);
        run(1000);
        assertEquals("0", last("get_media_asset_list_v2").param("nns_page_index"));
        list = focus.findViewById(R.id.recyclerView);
        list.scrollToPosition(2);
        run(200);
        // With the list scrolled to its end, an upward drag loads more, which asks for page 1.
        drag(refresh, -400);
        run(1000);
        assertEquals("1", last("get_media_asset_list_v2").param("nns_page_index"));

        list.scrollToPosition(0);
        run(200);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.img_play).performClick();
        run(1000);
        // Playing inline first asks the server to check access to the row's video, h1.
        assertEquals("h1", last("check_auth_and_get_media_by_media").param("nns_video_id"));
        // The inline player is added as the only child of the row's player layout.
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.layout_hot_player)).getChildCount());
        ImageView good = row.findViewById(R.id.img_good);
        assertEquals(R.drawable.like, shadowOf(good.getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.layout_collect).performClick();
        row.findViewById(R.id.layout_good).performClick();
        run(1000);
        // After the praise the thumb drawable changes; both the favourite and praise counts go
        // from 0 to 1.
        assertEquals(R.drawable.hotscreen_praise, shadowOf(good.getDrawable()).getCreatedFromResId());
        assertEquals("h1", last("add_collect_v2").param("nns_video_id"));
        assertEquals("h1", last("set_video_zan").param("nns_video_id"));
        assertEquals("1", ((TextView) row.findViewById(R.id.txt_collect)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.txt_good)).getText().toString());
        // The praised row's view, bound again to an unpraised row, shows it unpraised.
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        // Rebinding the same holder at position 1 must reset the drawable; otherwise a recycled
        // view would carry over the praised state.
        assertEquals(R.drawable.like, shadowOf(good.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void liveShowsItsFourChannelGroupsAndATapPlaysThatChannel() throws Exception {
        Main main = (Main) launch();
        tap(main, "tabbarlive");
        View live = shown(main).getView();
        int[] grids = {R.id.cctvList, R.id.provincialList, R.id.localCLList, R.id.localCnList};
        int[] channels = {2, 1, 1, 0};
        for (int i = 0; i < 4; i++) {
            ListAdapter a = ((GridView) live.findViewById(grids[i])).getAdapter();
            // A group with no channels may have no adapter at all, so null counts as zero.
            assertEquals(channels[i], a == null ? 0 : a.getCount());
        }
        ((RadioGroup) live.findViewById(R.id.liveGroup)).check(R.id.cctv_channel);
        GridView cctv = live.findViewById(R.id.cctvList);
        // Checking the CCTV button flips the ViewFlipper to that group's grid.
        assertEquals(cctv, ((ViewFlipper) live.findViewById(R.id.viewflipper)).getCurrentView());
        // Taps the second channel (position 1), which is c2, and passes its cid along.
        cctv.performItemClick(null, 1, 1);
        Intent play = next(main, PlayLive.class);
        assertEquals("c2", ((VideoInfo) play.getParcelableExtra("live")).getId());
        assertEquals("1000123", play.getStringExtra("cid"));
    }

    @Test
    public void localShowsItsCategoriesAndATapListsOne() throws Exception {
        Main main = (Main) launch();
        tap(main, "tabbarclass");
        GridView grid = shown(main).getView().findViewById(R.id.grid_local);
        assertEquals(2, grid.getAdapter().getCount());
        // The click listener is on the cell view the adapter builds, so cell 1 is built and
        // clicked directly.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent list = next(main, VideoListActivity.class);
        // The title and both ids are joined, so one assert shows all three.
        assertEquals("Series/series/1000", list.getStringExtra("title") + "/" + list.getStringExtra("media_asset_id")
                + "/" + list.getStringExtra("nns_category_id"));
    }

    @Test
    public void aRecommendRowWithARecommandIdOpensTheSecondLevelPage() throws Exception {
        Main main = (Main) launch();
        tap(main, "tabbarhome");
        ViewPager pages = shown(main).getView().findViewById(R.id.vp_rec_pager);
        View rowsView = withText(pages, "Hot films").get(0);
        while (!(rowsView instanceof ListView)) rowsView = (View) rowsView.getParent();
        ListView rows = (ListView) rowsView;
        // ListView lays out only the rows in view, so it is scrolled to its end before the "More
        // to watch" row can be found.
        rows.setSelection(rows.getCount() - 1);
        run(200);
        ((View) withText(pages, "More to watch").get(0).getParent()).findViewById(R.id.imgView_movieList).performClick();
        // The row's recommandID, "home", decides which second-level page opens.
        Intent sec = next(main, SecRecommend.class);
        assertEquals("home", sec.getStringExtra("recommandID"));
        // The queued Intent is started as a real activity so that its loaded views can be checked.
        Activity page = start(SecRecommend.class, sec);
        run(1500);
        assertEquals("More to watch", ((TextView) page.findViewById(R.id.txt_webview_title)).getText().toString());
        assertEquals(1, withText(page.findViewById(R.id.ll_recommend_classify), "Series").size());
        assertEquals(2, ((ViewPager) page.findViewById(R.id.vp_rec_pager)).getAdapter().getCount());
    }

    @Test
    public void vipShowsItsPagesOpensTheVipPageAndLogsInFromItsHeader() throws Exception {
        Main main = (Main) launch();
        tap(main, "tabbarVIP");
        View vip = shown(main).getView();
        assertEquals(1, ((ViewPager) vip.findViewById(R.id.vp_rec_pager)).getAdapter().getCount());
        assertEquals(1, withText(vip, "Night Train").size());
        // Drops the starts queued so far, so that next sees only the one from the tap below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        vip.findViewById(R.id.layout_open_vip).performClick();
        assertEquals(AppConfig.vipIndexUrl, next(main, JsWebview.class).getStringExtra("url"));
        vip.findViewById(R.id.txt_user_name).performClick();
        next(main, Login.class);
    }

    @Test
    public void userCentreLoggedOutOffersLoginAndItsSettingReplaysTheStartVideo() throws Exception {
        Main main = (Main) launch();
        View me = shown(main).getView();
        // Logged out, the prompt shows and the logged-in header is hidden.
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_not_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.ll_login).getVisibility());
        me.findViewById(R.id.tv_not_login).performClick();
        next(main, Login.class);
        // Favourites needs an account, so it also leads to Login.
        me.findViewById(R.id.ll_favorite).performClick();
        next(main, Login.class);
        // Back from that login prompt Main loads its init data again and builds its bar anew: one button a tab.
        int loads = server.received("get_init_meta_data").size();
        // Pausing and resuming Main by hand stands for coming back from the login screen; the wait
        // below holds until a new init request has arrived.
        Instrumentation android = new Instrumentation();
        android.callActivityOnPause(main);
        android.callActivityOnResume(main);
        until(() -> server.received("get_init_meta_data").size() > loads);
        run(1000);
        // Still seven buttons after the rebuild, not a second set added to the first.
        assertEquals(7, ((RadioGroup) main.findViewById(R.id.radioGroup1)).getChildCount());
        me.findViewById(R.id.ll_vip).performClick();
        assertEquals(AppConfig.vipIndexUrl, next(main, JsWebview.class).getStringExtra("url"));
        me.findViewById(R.id.ll_setting).performClick();
        // Started from its queued Intent so that its own views can be clicked.
        Activity setting = start(Setting.class,
                next(main, Setting.class));
        setting.findViewById(R.id.ll_review_launcher_video).performClick();
        Activity video = start(VideoAdv.class,
                next(setting, VideoAdv.class));
        video.onBackPressed();
        next(video, Main.class);
        // Back from the replayed video returns to Main and finishes the video screen.
        assertTrue(video.isFinishing());
    }

    @Test
    public void userCentreLoggedInShowsTheUserVipStateAndHistoryAndEachEntryOpensItsScreen() throws Exception {
        // Logs in and adds v3 through VideoDetailManager.
        launch();
        login("13900000002");
        VideoInfo played = new VideoInfo();
        played.setId("v3");
        VideoDetailManager.getInstance().addCollect(RuntimeEnvironment.getApplication(), played,
                AppDatabase.getInstance());
        // The wait holds until the server has an add_playlist_v2 request, so the relaunched Main
        // finds one history row.
        until(() -> server.received("add_playlist_v2").size() > 0);
        Main main = (Main) launch();
        View me = shown(main).getView();
        assertEquals(View.VISIBLE, me.findViewById(R.id.ll_login).getVisibility());
        assertEquals("13900000002", ((TextView) me.findViewById(R.id.tv_telephone)).getText().toString());
        // This account has no VIP, so its status reads as not opened.
        assertEquals(main.getString(R.string.koznak_vip_no_open), ((TextView) me.findViewById(R.id.txt_vip_level_status)).getText().toString());
        RecyclerView history = me.findViewById(R.id.record_list);
        assertEquals(1, history.getAdapter().getItemCount());
        tapText(history, "Night Train");
        assertEquals("v3", ((VideoInfo) next(main, PlayVideo.class).getParcelableExtra("video")).getId());
        // Each entry view's id paired with the activity it should start.
        Object[][] entries = {{R.id.ll_record, Record.class},
                {R.id.ll_favorite, Favourite.class}, {R.id.ll_my_order, BuyProduct.class},
                {R.id.ll_viewing_coupon, MyCoupon.class}, {R.id.ll_theme, ThemeMall.class},
                {R.id.ll_download, MyDownloadVideo.class}, {R.id.ll_setting, Setting.class}};
        for (Object[] e : entries) {
            me.findViewById((Integer) e[0]).performClick();
            next(main, (Class<?>) e[1]);
        }
        // Entries that open web pages, paired with the exact URL JsWebview should get. The game
        // link adds its own from parameter.
        Object[][] pages = {{R.id.ll_game, AppConfig.gameIndexUrl + "?from=user_center"}, {R.id.per_follow, AppConfig.followUsUrl},
                {R.id.ll_help_center, AppConfig.helperUrl}, {R.id.ll_invitation_code, AppConfig.invitationCodeUrl},
                {R.id.ll_exempt_flow, AppConfig.freeDataUrl}, {R.id.ll_app_shop, AppConfig.bazirimWapUrl}};
        for (Object[] p : pages) {
            me.findViewById((Integer) p[0]).performClick();
            assertEquals(p[1], next(main, JsWebview.class).getStringExtra("url"));
        }
    }
}
