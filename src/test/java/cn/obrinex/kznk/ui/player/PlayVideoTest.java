/*
 * Exercises the video detail and player screen, PlayVideo, against the test server. It covers
 * details, the pre-roll ad and countdown, episode choice and moving on, paid previews and the buy
 * panel, favourite and follow, praise and scoring, paged comments, play records, related lists,
 * downloads, GIF capture, casting, gestures and failures. Before each test the n1 configuration is
 * loaded. open starts the screen with a VideoInfo carrying only an id, and playback is followed by
 * reading the player's private path and polling until a stream with the expected part plays.
 * endStream runs the current stream out so the next one in the chain starts.
 */
package cn.obrinex.kznk.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.obrinex.kznk.AppTestBase;
import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.UserConfigLoader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

public class PlayVideoTest extends AppTestBase {
    /**
     * Screen opened last; every helper reads its views from it.
     */
    private PlayVideo page;
    /**
     * Player view of that screen, looked up again on each open.
     */
    private IjkVideoView video;

    /** The n1 configuration, loaded as the start does. */
    @Before
    public void loadConfig() throws Exception {
        final AtomicBoolean loaded = new AtomicBoolean();
        // loaded takes the callback's flag, so a load reporting false keeps waitFor waiting.
        UserConfigLoader.getInstance().loadConfig(flag -> loaded.set(flag));
        waitFor(loaded::get);
    }

    /** The database singleton outlives the test's application: the next test gets its own. */
    @org.junit.After
    public void dropDatabase() throws Exception {
        Field f = cn.obrinex.kznk.data.AppDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Opens PlayVideo as a list row does: a VideoInfo with the row's id in the "video" extra. */
    private void open(String id) throws Exception {
        VideoInfo row = new VideoInfo();
        row.setId(id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideo.class).putExtra("video", row);
        // setup runs the lifecycle up to resume, so the detail and ad requests start before open
        // returns.
        page = Robolectric.buildActivity(PlayVideo.class, intent).setup().get();
        video = page.findViewById(R.id.player_surface);
    }

    /** Opens PlayVideo as a VIP user, whom the ads skip, and waits for the video's stream. */
    private void openAsVip(String id) throws Exception {
        // The VIP level is written into the stored user before the screen opens, so the screen
        // reads it at start.
        cn.obrinex.kznk.entity.UserInfo user = PrefsStore.loadUserInfoFromAppContext();
        user.setNns_vip_level("1");
        PrefsStore.saveUserInfo(user);
        open(id);
        // Ads are skipped, so the episode stream itself is awaited rather than the pre-roll.
        waitForPath("/media/" + id + "/0.m3u8");
    }

    /** Logs in through LoginManager as the login screen does, registering the phone once. */
    private static void login() throws Exception {
        // Asks for a code, registers with the code the server reports for that phone, then logs
        // in. Both responses are closed without being read.
        String phone = "13800000014", aaa = server.url() + "/epg/aaa?nns_user_telephone=" + phone + "&nns_func=";
        OkHttpClient http = new OkHttpClient();
        http.newCall(new Request.Builder().url(aaa + "scaaa_get_verify_code_by_mobile").build()).execute().close();
        http.newCall(new Request.Builder().url(aaa + "scaaa_register_user&nns_user_password=pw14&nns_verify_code="
                + server.verifyCode(phone)).build()).execute().close();
        // The login callback is empty. Completion is detected by polling for a non-empty web token
        // in the stored user.
        LoginManager.getInstance().login(RuntimeEnvironment.getApplication(), phone, "pw14", t -> { }, null,
                LoginManager.LoginType.phone);
        waitFor(() -> !PrefsStore.loadUserInfoFromAppContext().getWeb_token().isEmpty());
    }

    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Gives an empty string when no toast has been shown, so comparisons fail instead of
        // throwing.
        return t == null ? "" : ((TextView) t.getView().findViewById(R.id.txt_toast)).getText().toString();
    }

    /** The last request of an nns_func. */
    private static stubserver.StubServer.Received last(String func) {
        java.util.List<stubserver.StubServer.Received> sent = server.received(func);
        return sent.get(sent.size() - 1);
    }

    private static VideoInfo video(String id) {
        VideoInfo v = new VideoInfo();
        v.setId(id);
        return v;
    }

    private int icon(int id) {
        return shadowOf(((android.widget.ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The stream handed to the video view. */
    private String path() throws Exception {
        // path is private in IjkVideoView, so it is read by reflection. String.valueOf turns a
        // null path into the text "null", so contains checks fail rather than throw.
        Field f = IjkVideoView.class.getDeclaredField("path");
        f.setAccessible(true);
        return String.valueOf(f.get(video));
    }

    private void waitForPath(String part) throws Exception {
        // The assert repeats the condition with the path as its message, so a timeout reports
        // which stream was playing.
        waitFor(() -> path().contains(part) && video.isPlaying());
        assertTrue(path(), path().contains(part) && video.isPlaying());
    }

    private static android.view.MotionEvent touch(int action, float x, float y) {
        // Down time 0 with event time now. The drag helper hands these events straight to
        // onTouchEvent.
        return android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** A drag over the player, as onTouchEvent gets it (a tap within 300 ms of wall time is a double tap). */
    private void drag(float x0, float y0, float x1, float y1) throws InterruptedException {
        // Sleeping 310 ms of wall time keeps this drag's down from pairing with the previous
        // gesture as a double tap.
        Thread.sleep(310);
        page.onTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, x0, y0));
        page.onTouchEvent(touch(android.view.MotionEvent.ACTION_MOVE, x1, y1));
        page.onTouchEvent(touch(android.view.MotionEvent.ACTION_UP, x1, y1));
        // Running the looper 700 ms lets the overlay and seek work posted by the gesture finish.
        advance(700);
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the stream playing now run to its end. */
    private void endStream() {
        // Seeks to 50 ms before DURATION_MS, so 200 ms of looper time carries the stream past its
        // end and the next stream in the chain starts.
        video.seekTo(IjkVideoView.DURATION_MS - 50);
        advance(200);
    }

    @Test
    public void detailThenPreRollWithCountdownThenTheAuthorisedEpisodePlays() throws Exception {
        open("v5");
        waitFor(() -> "City Lights".equals(text(R.id.txt_summary_title)));
        assertEquals("Three nights downtown.", text(R.id.tv_desc));
        // The score string holds the placeholder XX, replaced here with the video's score.
        assertEquals(page.getString(R.string.video_score).replace("XX", "7.2"), text(R.id.txt_score));
        // The pre-roll ad plays before the episode.
        waitForPath("/ad/pre-roll");
        // After 1.5 s the ad controls are shown and the countdown text ends in S.
        advance(1500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_adv_controll).getVisibility());
        assertTrue(text(R.id.txt_count_down_time), text(R.id.txt_count_down_time).endsWith("S"));
        GridView grid = page.findViewById(R.id.gV_tv_series);
        // v5 has three episodes in the grid.
        assertEquals(3, grid.getAdapter().getCount());
        // Skipping the ad while logged out opens Login instead.
        page.findViewById(R.id.framelayout_skip).performClick();
        assertEquals(cn.obrinex.kznk.ui.personal.Login.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // When the ad ends, episode 0 plays after a check_auth_and_get_media_by_media request for
        // v5.
        endStream();
        waitForPath("/media/v5/0.m3u8");
        assertEquals("v5", last("check_auth_and_get_media_by_media").param("nns_video_id"));
    }

    @Test
    public void aVipUserSkipsTheAds() throws Exception {
        openAsVip("v1");
        assertEquals(page.getString(R.string.vip_skip_adv), toast());
    }

    @Test
    public void anotherEpisodePlaysAndTheNextStartsAtTheEndOnlyWhenLoggedIn() throws Exception {
        open("v5");
        waitForPath("/ad/pre-roll");
        GridView grid = page.findViewById(R.id.gV_tv_series);
        // Choosing episode index 1 plays another pre-roll first, then episode 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        waitForPath("/ad/pre-roll");
        endStream();
        waitForPath("/media/v5/1.m3u8");
        // At the end of episode 1 while logged out, the next episode does not start and a toast
        // asks to log in.
        endStream();
        assertEquals(page.getString(R.string.login_play_nex_index), toast());
        // Favourite while logged out also opens Login.
        page.findViewById(R.id.play_favorite).performClick();
        assertEquals(cn.obrinex.kznk.ui.personal.Login.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // After login the screen is expected to replay the ad and episode 1. At episode 1's end it
        // moves on to episode 2 after another ad.
        login();
        waitForPath("/ad/pre-roll");
        endStream();
        waitForPath("/media/v5/1.m3u8");
        endStream();
        waitForPath("/ad/pre-roll");
        endStream();
        waitForPath("/media/v5/2.m3u8");
    }

    @Test
    public void paidContentPlaysItsPreviewThenShowsTheBuyPanelLeadingToBuyCouponAndVip() throws Exception {
        login();
        // The user is given card ct1 on the server, so the coupon offer has a card number to pass
        // on.
        server.addCard(PrefsStore.loadUserInfoFromAppContext().getUser_id(), "ct1");
        open("v2");
        waitForPath("/ad/pre-roll");
        endStream();
        // The paid video plays a preview stream whose path carries preview=30, with the look-at
        // banner shown.
        waitForPath("/media/v2/0.m3u8?preview=30");
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_look_at).getVisibility());
        // After 31 s of looper time the preview is over and the buy panel replaces the player.
        advance(31000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_buy_auth).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_player).getVisibility());
        page.findViewById(R.id.money_buy_video).performClick();
        Intent buy = shadowOf(page).getNextStartedActivity();
        assertEquals(cn.obrinex.kznk.ui.personal.BuyProduct.class.getName(), buy.getComponent().getClassName());
        // The products extra is a comma-terminated list of two product ids.
        assertEquals("p_movie,koznak_vip_auth,", buy.getStringExtra("products"));
        page.findViewById(R.id.coupon_buy_video).performClick();
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("coupon_info").contains("nns_card_sn"));
        page.findViewById(R.id.putvip_btn).performClick();
        // The VIP button opens a page whose url extra is AppConfig.vipIndexUrl.
        assertEquals(cn.obrinex.kznk.config.AppConfig.vipIndexUrl, shadowOf(page).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void favouriteAndFollowToggleAndSurviveReopening() throws Exception {
        login();
        open("v6");
        waitFor(() -> "Desert Song".equals(text(R.id.txt_summary_title)));
        page.findViewById(R.id.play_favorite).performClick();
        // The favourite icon changing drawable is the sign the request completed.
        waitFor(() -> icon(R.id.play_favorite) == R.drawable.live_coll_b);
        page.findViewById(R.id.play_floow).performClick();
        // Follow state is read from the button's tag: non-null means followed.
        waitFor(() -> page.findViewById(R.id.play_floow).getTag() != null);
        assertEquals(R.drawable.floow_ico, icon(R.id.play_floow));
        // The screen is finished and opened again, so both states must be restored when the detail
        // loads.
        page.finish();
        open("v6");
        waitFor(() -> icon(R.id.play_favorite) == R.drawable.live_coll_b && page.findViewById(R.id.play_floow).getTag() != null);
        assertEquals(R.drawable.live_coll_b, icon(R.id.play_favorite));
        assertEquals(R.drawable.floow_ico, icon(R.id.play_floow));
        // Tapping both again clears them: grey icons and a null follow tag.
        page.findViewById(R.id.play_favorite).performClick();
        page.findViewById(R.id.play_floow).performClick();
        waitFor(() -> icon(R.id.play_favorite) == R.drawable.live_coll_g && page.findViewById(R.id.play_floow).getTag() == null);
        assertEquals(R.drawable.live_coll_g, icon(R.id.play_favorite));
        assertEquals(R.drawable.floow_g_ico, icon(R.id.play_floow));
    }

    @Test
    public void praiseCountsOnceAndTheRatingPopupSubmitsTheScore() throws Exception {
        login();
        // Counted before, so only this test's praise requests are compared.
        int before = server.received("set_video_zan").size();
        open("h1");
        waitFor(() -> "0".equals(text(R.id.txt_praise)));
        page.findViewById(R.id.play_praise).performClick();
        waitFor(() -> "1".equals(text(R.id.txt_praise)));
        waitFor(() -> server.received("set_video_zan").size() > before);
        // A second tap sends nothing more: set_video_zan stays one above the count before, and the
        // database keeps h1 marked as praised.
        page.findViewById(R.id.play_praise).performClick();
        advance(500);
        assertEquals(before + 1, server.received("set_video_zan").size());
        assertTrue(cn.obrinex.kznk.data.AppDatabase.getInstance().isPraised(video("h1")));

        page.findViewById(R.id.txt_go_score).performClick();
        View popup = page.scorePopup.getContentView();
        ((android.widget.RatingBar) popup.findViewById(R.id.MyRatingBar)).setRating(4);
        // Four stars are shown as 8.0, twice the rating, and 8.0 is the score sent.
        assertEquals("8.0", ((TextView) popup.findViewById(R.id.txt_score)).getText().toString());
        popup.findViewById(R.id.txt_push).performClick();
        waitFor(() -> !page.scorePopup.isShowing());
        assertEquals("8.0", last("set_video_score").param("nns_score"));
        assertEquals(page.getString(R.string.push_success), toast());
        // Once scored, the go-score link hides and the database marks h1 as scored.
        assertEquals(View.GONE, page.findViewById(R.id.txt_go_score).getVisibility());
        assertTrue(cn.obrinex.kznk.data.AppDatabase.getInstance().isScored(video("h1")));
    }

    @Test
    public void commentsPageInOnScrollAndOneIsWrittenRepliedToAndLiked() throws Exception {
        login();
        OkHttpClient http = new OkHttpClient();
        // Eleven comments from users u1 to u11 are posted directly, so the list needs a second
        // page after the first ten.
        for (int i = 1; i <= 11; i++) {
            http.newCall(new Request.Builder().url(server.url() + "/epg/n40_j?nns_func=add_review_content&nns_third_id=v3&nns_type=1"
                    + "&nns_user_id=u" + i + "&nns_content=c" + i).build()).execute().close();
        }
        open("v3");
        final android.widget.LinearLayout box = page.findViewById(R.id.linearlayout_list_comment);
        // The first page shows 10 rows while the counter shows all 11.
        waitFor(() -> box.getChildCount() == 10);
        assertEquals("11", text(R.id.text_comment_num));
        advance(100);
        // Scrolling to the bottom loads the 11th comment.
        page.findViewById(R.id.scroll).scrollTo(0, 100000);
        waitFor(() -> box.getChildCount() == 11);

        page.findViewById(R.id.txt_comment).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Sending an empty comment leaves the dialog open.
        dialog.findViewById(R.id.btn_comment).performClick();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.edit_comment)).setText("Nice");
        dialog.findViewById(R.id.btn_comment).performClick();
        waitFor(() -> box.getChildCount() == 12);
        // A new comment is inserted at the top of the list.
        assertEquals("Nice", ((TextView) box.getChildAt(0).findViewById(R.id.txt_comment_desc)).getText().toString());

        View c11 = box.getChildAt(1);
        // Tapping a comment opens a popup whose comment action writes a reply. The reply goes to
        // add_review_reply and is confirmed by a toast.
        c11.findViewById(R.id.layout_comment).performClick();
        page.commentPopup.getContentView().findViewById(R.id.txt_comment).performClick();
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_comment)).setText("Agreed");
        dialog.findViewById(R.id.btn_comment).performClick();
        waitFor(() -> page.getString(R.string.comment_success).equals(toast()));
        assertEquals("Agreed", last("add_review_reply").param("nns_content"));

        // Liking the comment raises its count to 1.
        c11.findViewById(R.id.layout_praise).performClick();
        waitFor(() -> "1".equals(((TextView) c11.findViewById(R.id.txt_praise_times)).getText().toString()));
        assertEquals("1", ((TextView) c11.findViewById(R.id.txt_praise_times)).getText().toString());

        page.findViewById(R.id.txt_comment).performClick();
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_comment)).setText("Tom & Jerry 2");
        dialog.findViewById(R.id.btn_comment).performClick();
        waitFor(() -> box.getChildCount() == 13);
        // Content with an ampersand arrives at the server unchanged, so the parameter must be
        // encoded on the way.
        assertEquals("Tom & Jerry 2", last("add_review_content").param("nns_content"));
    }

    @Test
    public void leavingSavesThePlayRecordAndReopeningResumesFromIt() throws Exception {
        login();
        open("v5");
        waitForPath("/ad/pre-roll");
        endStream();
        waitForPath("/media/v5/0.m3u8");
        // The episode plays for 70 s of looper time before the screen is left.
        advance(70000);
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // Leaving sends add_playlist_v2 with the played length in seconds, at least 70, and stores
        // the same value locally.
        waitFor(() -> !server.received("add_playlist_v2").isEmpty() && last("add_playlist_v2").param("nns_video_id").equals("v5"));
        int saved = Integer.parseInt(last("add_playlist_v2").param("nns_played_time_len"));
        assertTrue("" + saved, saved >= 70);
        assertEquals(saved, cn.obrinex.kznk.data.AppDatabase.getInstance().getPlayRecord(video("v5")).getViewingProgress());

        open("v5");
        waitForPath("/ad/pre-roll");
        endStream();
        waitForPath("/media/v5/0.m3u8");
        advance(100);
        // Reopening resumes at or after the saved seconds times 1000 ms and shows the history-skip
        // text.
        assertTrue("" + video.getCurrentPosition(), video.getCurrentPosition() >= saved * 1000);
        assertEquals(page.getString(R.string.play_show_history), text(R.id.tv_preload_his_skip));
    }

    @Test
    public void relatedListsPlayTheirItemsAndTheInfoPopupAndShareWork() throws Exception {
        open("v1");
        waitForPath("/ad/pre-roll");
        endStream();
        waitForPath("/media/v1/0.m3u8");
        final android.support.v7.widget.RecyclerView trailers = page.findViewById(R.id.prevue_video_list);
        final android.support.v7.widget.RecyclerView around = page.findViewById(R.id.list_round_video);
        // v1 has three trailers and one related video, and the related section is shown.
        waitFor(() -> trailers.getAdapter().getItemCount() == 3 && around.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_round_video).getVisibility());
        advance(100);
        // Tapping the related item plays v1t; tapping the second trailer plays v3.
        around.getChildAt(0).performClick();
        waitForPath("/media/v1t/0.m3u8");
        trailers.getChildAt(1).performClick();
        waitForPath("/media/v3/0.m3u8");

        page.findViewById(R.id.layout_prevue_video_more).performClick();
        android.widget.ListView more = page.prevuePopup.getContentView().findViewById(R.id.mListView);
        waitFor(() -> more.getAdapter().getCount() == 3);
        assertEquals(3, more.getAdapter().getCount());
        // A scroll that comes to rest asks for the next page, which holds no more: still three rows.
        final AtomicBoolean redrawn = new AtomicBoolean();
        // The observer flags the adapter's next change, which tells the test the page request has
        // finished.
        more.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn.set(true);
            }
        });
        ((android.widget.AbsListView.OnScrollListener) org.robolectric.util.ReflectionHelpers.getField(more, "mOnScrollListener"))
                .onScrollStateChanged(more, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Waits for the change caused by calling the list's scroll listener by hand, with
        // SCROLL_STATE_IDLE, through AbsListView's private mOnScrollListener field.
        waitFor(redrawn::get);
        assertEquals(3, more.getAdapter().getCount());

        page.findViewById(R.id.layout_video_desc).performClick();
        View info = page.infoPopup.getContentView();
        // The info popup shows director, actors and score from the video's detail.
        assertEquals("Li Ming", ((TextView) info.findViewById(R.id.tv_director)).getText().toString());
        assertEquals("Wang Fang", ((TextView) info.findViewById(R.id.tv_main_actors)).getText().toString());
        assertEquals(page.getString(R.string.video_score).replace("XX", "8.2"), ((TextView) info.findViewById(R.id.txt_score)).getText().toString());

        page.findViewById(R.id.play_share).performClick();
        // Sharing is expected to end with the share-cancel toast.
        assertEquals(page.getString(R.string.share_cancel), toast());
    }

    @Test
    public void downloadListCastWithNoRendererAndGifCapture() throws Exception {
        login();
        open("v5");
        waitForPath("/ad/pre-roll");
        endStream();
        waitForPath("/media/v5/0.m3u8");

        page.findViewById(R.id.play_download).performClick();
        View list = page.downloadPopup.getContentView();
        GridView grid = list.findViewById(R.id.mGridView);
        advance(100);
        // Queuing episode index 1 records a download for v5 episode "1" in the database.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        waitFor(() -> page.getString(R.string.add_download_queue).equals(toast()));
        assertTrue(cn.obrinex.kznk.data.AppDatabase.getInstance().isDownloadExist("v5", "1"));
        list.findViewById(R.id.ll_my_download).performClick();
        assertEquals(cn.obrinex.kznk.ui.personal.MyDownloadVideo.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.downloadPopup.dismiss();

        page.findViewById(R.id.image_gif).performClick();
        // Capture runs for 9 s of looper time. A single GIF over 10000 bytes in gif/ and the share
        // popup are then expected.
        advance(9000);
        java.io.File dir = new java.io.File(page.getExternalFilesDir(""), "gif");
        waitFor(() -> dir.list() != null && dir.list().length == 1 && page.findViewById(R.id.popup_gif_share).isShown());
        assertTrue(page.findViewById(R.id.popup_gif_share).isShown());
        assertTrue(new java.io.File(dir, dir.list()[0]).length() > 10000);
        page.findViewById(R.id.img_play_dlna).performClick();
        View cast = page.dlnaPopup.getContentView();
        assertEquals(0, ((android.widget.ListView) cast.findViewById(R.id.mListView)).getAdapter().getCount());
        assertEquals(page.getString(R.string.refresh_dlna_devices), ((TextView) cast.findViewById(R.id.txt_select)).getText().toString());

    }

    @Test
    public void lockFullScreenBackSeekBarAndVolumeBrightnessAndSeekGestures() throws Exception {
        openAsVip("v1");
        // w is the display width. y is a quarter of it and serves as the row for every drag.
        int w = page.getResources().getDisplayMetrics().widthPixels, y = w / 4;
        android.media.AudioManager audio = (android.media.AudioManager) page.getSystemService(android.content.Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);

        page.findViewById(R.id.lock_overlay_button).performClick();
        assertEquals(R.drawable.live_lock_ico, icon(R.id.lock_overlay_button));
        // A 100 px drag up on the right quarter. Locked it changes nothing; unlocked it raises the
        // volume.
        drag(w * 3 / 4, y + 100, w * 3 / 4, y);
        assertEquals(volume, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        page.findViewById(R.id.lock_overlay_button).performClick();
        assertEquals(R.drawable.live_unlock_ico, icon(R.id.lock_overlay_button));

        drag(w * 3 / 4, y + 100, w * 3 / 4, y);
        assertTrue(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) > volume);
        // The same drag on the left quarter changes brightness, as the info text shows.
        drag(w / 4, y + 100, w / 4, y);
        assertTrue(text(R.id.player_overlay_info), text(R.id.player_overlay_info).startsWith(page.getString(R.string.brightness)));
        int at = video.getCurrentPosition();
        drag(0, y, w / 2, y);
        assertTrue(at + " " + video.getCurrentPosition(), Math.abs(video.getCurrentPosition() - at - 60700) < 100);
        android.widget.SeekBar bar = page.findViewById(R.id.player_overlay_seekbar);
        // The seek bar's listener is driven by hand: start tracking, set progress to 300000, stop
        // tracking. The player should then sit within a second of 300000 ms.
        android.widget.SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(300000);
        seek.onStopTrackingTouch(bar);
        assertTrue("" + video.getCurrentPosition(), Math.abs(video.getCurrentPosition() - 300000) < 1000);

        page.findViewById(R.id.player_overlay_size).performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        // The display reports a 90-degree rotation, so back returns to portrait instead of
        // leaving.
        shadowOf(page.getWindowManager().getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_90);
        page.onBackPressed();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void aDetailFailureLeavesNothingPlayingAndAStaleSessionGoesBackToLogin() throws Exception {
        // An id the server does not know leads to the timeout toast, and nothing plays.
        open("nosuch");
        waitFor(() -> page.getString(R.string.net_timeout).equals(toast()));
        assertEquals(page.getString(R.string.net_timeout), toast());
        advance(1000);
        assertTrue(!video.isPlaying());

        login();
        // The stored token is replaced with one the server does not accept, and VIP level 1 is set
        // so ads are skipped.
        cn.obrinex.kznk.entity.UserInfo user = PrefsStore.loadUserInfoFromAppContext();
        user.setWeb_token("stale");
        user.setNns_vip_level("1");
        PrefsStore.saveUserInfo(user);
        open("v1");
        // The screen asks to log in again and opens Login, leaving nothing playing.
        waitFor(() -> page.getString(R.string.login_again).equals(toast()));
        assertEquals(cn.obrinex.kznk.ui.personal.Login.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!video.isPlaying());
    }
}
