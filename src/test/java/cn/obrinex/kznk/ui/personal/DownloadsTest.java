/*
 * Tests downloads end to end: episodes are queued from the grid or straight through
 * M3u8Downloader, their state is read from AppDatabase and their segment files from disk, and the
 * test server's request log shows what was fetched. Each test starts from reset singletons: the
 * database instance is cleared by reflection, the downloader queue is cancelled and the notifier
 * is dropped. The same reset runs again after every screen opened through open has been destroyed.
 * FullScreenPlay is checked through LocalPlayServer, with the main looper idled to move playback
 * forward.
 */
package cn.obrinex.kznk.ui.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrinex.kznk.AppTestBase;
import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.ui.player.FullScreenPlay;
import cn.obrinex.kznk.utils.DownloadNotifier;
import cn.obrinex.kznk.utils.LocalPlayServer;
import cn.obrinex.kznk.utils.M3u8Downloader;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.UserConfigLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/**
 * Downloads against the stand-in server: the episode grid queues a download, the episode list
 * follows it, my downloads lists videos, episodes pause, resume and are deleted with their files;
 * FullScreenPlay plays them offline through the app's local server.
 */
public class DownloadsTest extends AppTestBase {

    /**
     * Each test runs as a fresh start of the app: its own database and no downloads queued or
     * observed (the singletons outlive Robolectric's application).
     */
    @Before
    public void freshState() throws Exception {
        // The static instance field is private, so reflection is needed to set it to null; the
        // next getInstance then builds a new database.
        Field db = AppDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // Cancelling every queued download keeps a download from an earlier test from writing into
        // this test's rows and folders.
        M3u8Downloader.cancelAll();
        // Dropping the notifier also drops observers added by earlier tests, such as the progress
        // recorder in aWaitingEpisodePausesAndResumes.
        DownloadNotifier.instance = null;
        // positionTime is static on MyApplication and would otherwise carry a play position from
        // one test into the next.
        MyApplication.positionTime = 0;
    }

    /** The screens opened are closed as the user leaves them, so their pages and observers go. */
    @After
    public void closeScreens() throws Exception {
        // Every controller goes through pause, stop and destroy, in the order its screen was
        // opened.
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        // The reset runs again after destroy, so anything the destroy callbacks left behind is
        // cleared as well.
        freshState();
    }

    /**
     * Only screens built through open are recorded here and destroyed by closeScreens; a screen
     * built another way would stay open.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @Before
    public void loadConfig() throws Exception {
        // As the Launcher does: the n1 configuration names the servers the screens use.
        UserConfigLoader.getInstance().refreshConfig();
        waitFor(() -> MyApplication.getInstance().getN1Entity() != null);
    }

    /** Downloads one episode through the app's downloader and waits until its segments are stored. */
    static void download(String videoId, String index) throws Exception {
        String url = server.url() + "/media/" + videoId + "/" + index + ".m3u8";
        // The row is inserted before the download is queued, and its name, "name " followed by the
        // id, matches the videoName extra that episodes() sends.
        AppDatabase.getInstance().insertDownloadVideo(index, 0, 0, 0, videoId, "name " + videoId, "", url);
        M3u8Downloader.enqueue(url, videoId, index);
        // Both the state "1" and six full-size files are required, so the wait ends only when the
        // database and the disk agree.
        waitFor(() -> "1".equals(state(videoId, index)) && stored(videoId, index));
        assertTrue(stored(videoId, index));
    }

    static String state(String videoId, String index) {
        // Returns the downloadSucceed column as text; in these tests "1" follows a finished
        // download, "3" a paused one and "0" a failed one.
        return AppDatabase.getInstance().getDownloadString(videoId, index, "downloadSucceed");
    }

    /** The six segments of a 60 s episode written and shifted: 376 bytes each plus the 5-character tail. */
    static boolean stored(String videoId, String index) {
        // Worked: 376 + 5 = 381 bytes for each of segments 0 to 5, and the first segment with any
        // other length makes the whole check false.
        for (int i = 0; i < 6; i++) {
            if (segment(videoId, index, i).length() != 381) {
                return false;
            }
        }
        return true;
    }

    static File segment(String videoId, String index, int n) {
        // For example, segment 3 of episode 0 of v5 is stored at downloadPathBae/ts/v5&0/ts3.ts.
        return new File(MyApplication.downloadPathBae + "/ts/" + videoId + "&" + index + "/ts" + n + ".ts");
    }

    /** The episode list of a video, opened as MyDownloadVideo opens it. */
    static Intent episodes(String videoId) {
        return new Intent(RuntimeEnvironment.getApplication(), DownloadVideoInfo.class).putExtra("videoId", videoId)
                .putExtra("videoName", "name " + videoId).putExtra("videoImg", "");
    }

    static TextView rowText(ListView list, int position, int id) {
        // A new row view is built from the adapter on every call, so the text reflects the
        // adapter's data at that moment, not a view already on screen.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    static void clickRow(AdapterView<?> list, int position) {
        // The freshly built row is passed with its position and id 0, so the click handler gets
        // the same position a user's tap would give it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void episodeGridDownloadsAnEpisodeFromTheServerThatTheEpisodeListShowsDone() throws Exception {
        DownloadVideoInfo info = open(DownloadVideoInfo.class, episodes("v5"));
        info.findViewById(R.id.ll_more).performClick();
        // The test builds the grid screen from the intent ll_more started, so that screen is
        // tracked in opened and closed after the test.
        DownloadMoreVideo more = open(DownloadMoreVideo.class, shadowOf(info).getNextStartedActivity());
        AdapterView<?> grid = (AdapterView<?>) more.findViewById(R.id.mGridView);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());

        // The requests are counted before the click, so only those made by this download are
        // compared below.
        int requests = server.received("/media/v5/1").size();
        clickRow(grid, 1);
        waitFor(() -> "1".equals(state("v5", "1")) && stored("v5", "1"));
        // The grid row's tag changes to "1" once its episode is downloaded.
        assertEquals("1", grid.getAdapter().getView(1, null, grid).getTag());
        // The playlist and its six segments.
        assertEquals(requests + 7, server.received("/media/v5/1").size());
        // The stored playlist now names the local server, under the download folder.
        String playlist = new String(Files.readAllBytes(new File(MyApplication.downloadPathBae + "/m3u8/v5&1.m3u8").toPath()));
        // The port is followed directly by the download folder's path; ts5.ts is the last of the
        // six segments, counted from ts0.
        assertTrue(playlist.contains("http://127.0.0.1:" + LocalPlayServer.port + MyApplication.downloadPathBae + "/ts/v5&1/ts5.ts"));

        more.onBackPressed();
        // Back from the grid starts the episode list again, and that intent opens a new
        // DownloadVideoInfo.
        DownloadVideoInfo list = open(DownloadVideoInfo.class, shadowOf(more).getNextStartedActivity());
        ListView rows = (ListView) list.findViewById(R.id.mListView);
        // A finished episode's status text is empty, and one never played shows not_watch.
        assertEquals("", rowText(rows, 0, R.id.txt_video_succeed).getText().toString());
        assertEquals(list.getString(R.string.not_watch), rowText(rows, 0, R.id.txt_video_play_time).getText().toString());
    }

    @Test
    public void myDownloadsListsVideosAndOpensTheirEpisodes() throws Exception {
        download("v5", "0");
        download("v5", "2");
        download("v1", "0");
        MyDownloadVideo mine = open(MyDownloadVideo.class, null);
        ListView videos = (ListView) mine.findViewById(R.id.mListView);
        assertEquals(2, videos.getAdapter().getCount());
        // Row order is not assumed: whichever row is named "name v5" is used.
        int v5 = rowText(videos, 0, R.id.txt_video_name).getText().toString().equals("name v5") ? 0 : 1;
        // Episodes 0 and 2 of v5 give a count of "2" followed by the video_num text.
        assertEquals("2" + mine.getString(R.string.video_num), rowText(videos, v5, R.id.txt_video_count).getText().toString());

        clickRow(videos, v5);
        Intent row = shadowOf(mine).getNextStartedActivity();
        assertEquals("v5", row.getStringExtra("videoId"));
        DownloadVideoInfo info = open(DownloadVideoInfo.class, row);
        ListView episodes = (ListView) info.findViewById(R.id.mListView);
        assertEquals(2, episodes.getAdapter().getCount());
        // Episodes 0 and 2 are labelled 1_ and 3_, so the label is the index plus one.
        assertTrue(rowText(episodes, 0, R.id.txt_video_index).getText().toString().matches("[13]_.*"));
    }

    @Test
    public void aWaitingEpisodePausesAndResumes() throws Exception {
        for (String index : new String[]{"0", "1"}) {
            // The two rows are put in as paused, with state "3", and are not queued, so nothing
            // downloads until a row is clicked.
            AppDatabase.getInstance().insertDownloadVideo(index, 0, 0, 0, "v5", "name v5", "", server.url() + "/media/v5/" + index + ".m3u8");
            AppDatabase.getInstance().updateDownloadString("v5", index, "downloadSucceed", "3");
        }
        DownloadVideoInfo info = open(DownloadVideoInfo.class, episodes("v5"));
        ListView rows = (ListView) info.findViewById(R.id.mListView);
        // The row labelled 2_ is episode "1"; the other row is episode "0".
        int second = rowText(rows, 0, R.id.txt_video_index).getText().toString().startsWith("2_") ? 0 : 1;
        int requests = server.received("/media/v5/1").size();
        // Both resumed: the first downloads, the second waits behind it; then the second is paused.
        clickRow(rows, 1 - second);
        clickRow(rows, second);
        assertEquals(info.getString(R.string.wait_download), rowText(rows, second, R.id.txt_video_succeed).getText().toString());
        // A second click on the waiting row pauses it again, which puts its state back to "3".
        clickRow(rows, second);
        assertEquals("3", state("v5", "1"));
        assertEquals(info.getString(R.string.continue_download), rowText(rows, second, R.id.txt_download_state).getText().toString());
        // The first episode finishes; the paused one is not started after it.
        waitFor(() -> "1".equals(state("v5", "0")));
        assertEquals("3", state("v5", "1"));
        // An unchanged request count shows the paused episode's playlist was never fetched.
        assertEquals(requests, server.received("/media/v5/1").size());

        // Resumed, its row follows the download: downloading, then each segment's share, then done.
        final int row = second;
        List<String> shown = new ArrayList<>();
        // The observer runs on each notification and records the row's status and progress as the
        // adapter builds them at that moment.
        DownloadNotifier.getInstance().addObserver((id, index, n) -> shown.add(rowText(rows, row, R.id.txt_video_succeed).getText()
                + " " + rowText(rows, row, R.id.txt_video_progress).getText()));
        clickRow(rows, second);
        waitFor(() -> "1".equals(state("v5", "1")) && stored("v5", "1"));
        assertTrue(stored("v5", "1"));
        String downloading = info.getString(R.string.download_ing);
        // Worked: the shares fall out of six segments with the fraction cut off, 2/6 = 33%, 3/6 =
        // 50%, 4/6 = 66%, 5/6 = 83%; the last entry is an empty status and an empty progress
        // joined by the space.
        assertEquals(Arrays.asList(downloading + " 0%", downloading + " 0%", downloading + " 33%", downloading + " 50%",
                downloading + " 66%", downloading + " 83%", " "), shown);
    }

    @Test
    public void selectedEpisodesAndWholeVideosAreDeletedWithTheirFiles() throws Exception {
        download("v5", "0");
        download("v5", "1");
        download("v1", "0");
        DownloadVideoInfo info = open(DownloadVideoInfo.class, episodes("v5"));
        ListView rows = (ListView) info.findViewById(R.id.mListView);
        // The delete icon switches the list into edit mode, which shows del_layout.
        info.findViewById(R.id.img_titlebar_del).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.del_layout).getVisibility());
        View row = rows.getAdapter().getView(0, null, rows);
        // The row's second_tag holds its episode index, so the test does not assume which episode
        // is listed first.
        String index = row.getTag(R.id.second_tag).toString();
        row.findViewById(R.id.chk_video).performClick();
        info.findViewById(R.id.txt_del).performClick();
        assertEquals(1, rows.getAdapter().getCount());
        assertFalse(AppDatabase.getInstance().isDownloadExist("v5", index));
        // Deleting an episode removes its database row, its segment folder and its stored
        // playlist.
        assertFalse(segment("v5", index, 0).getParentFile().exists());
        assertFalse(new File(MyApplication.downloadPathBae + "/m3u8/v5&" + index + ".m3u8").exists());
        String other = index.equals("0") ? "1" : "0";
        // The other episode of the same video keeps its files.
        assertTrue(segment("v5", other, 0).exists());

        MyDownloadVideo mine = open(MyDownloadVideo.class, null);
        ListView videos = (ListView) mine.findViewById(R.id.mListView);
        mine.findViewById(R.id.img_titlebar_del).performClick();
        int v5 = rowText(videos, 0, R.id.txt_video_name).getText().toString().equals("name v5") ? 0 : 1;
        // Ticking v5 in my downloads and deleting it removes every episode of v5 and leaves the v1
        // download in place.
        videos.getAdapter().getView(v5, null, videos).findViewById(R.id.chk_video).performClick();
        mine.findViewById(R.id.txt_del).performClick();
        assertEquals(1, videos.getAdapter().getCount());
        assertTrue(AppDatabase.getInstance().getDownloadVideos("v5").isEmpty());
        assertFalse(segment("v5", other, 0).getParentFile().exists());
        assertTrue(segment("v1", "0", 0).exists());
    }

    @Test
    public void aFailedPlaylistMarksItsEpisodeFailedAndTheNextQueuedOneDownloads() throws Exception {
        String missing = server.url() + "/media/v5/9.m3u8", url = server.url() + "/media/v5/0.m3u8";
        AppDatabase.getInstance().insertDownloadVideo("9", 0, 0, 0, "v5", "name v5", "", missing);
        AppDatabase.getInstance().insertDownloadVideo("0", 0, 0, 0, "v5", "name v5", "", url);
        DownloadVideoInfo info = open(DownloadVideoInfo.class, episodes("v5"));
        // Episode 9 is queued ahead of episode 0, so episode 0 finishing shows that the queue
        // moved on after the failure.
        M3u8Downloader.enqueue(missing, "v5", "9");
        M3u8Downloader.enqueue(url, "v5", "0");
        waitFor(() -> "1".equals(state("v5", "0")) && stored("v5", "0"));
        assertEquals("0", state("v5", "9"));
        ListView rows = (ListView) info.findViewById(R.id.mListView);
        // Episode 9 is labelled 10_, following the index-plus-one rule.
        int failed = rowText(rows, 0, R.id.txt_video_index).getText().toString().startsWith("10_") ? 0 : 1;
        assertEquals(info.getString(R.string.download_failed), rowText(rows, failed, R.id.txt_video_succeed).getText().toString());
    }

    @Test
    public void aFailedSegmentMarksItsEpisodeFailedAndTheNextQueuedOneDownloads() throws Exception {
        String broken = server.url() + "/media/v5/1.m3u8", url = server.url() + "/media/v5/0.m3u8";
        AppDatabase.getInstance().insertDownloadVideo("1", 0, 0, 0, "v5", "name v5", "", broken);
        AppDatabase.getInstance().insertDownloadVideo("0", 0, 0, 0, "v5", "name v5", "", url);
        // Episode 1 was stopped with its playlist stored; one of its segments the server no longer has.
        String gone = server.url() + "/old/v5/1/3.ts";
        // The replacement segment URL is checked to answer 404 before it is written into the
        // playlist.
        assertEquals(404, get(gone).code());
        File playlist = new File(MyApplication.downloadPathBae + "/m3u8/v5&1.m3u8");
        playlist.getParentFile().mkdirs();
        // The stored playlist is the server's own, except that segment 3's URL is replaced by the
        // one that answers 404.
        Files.write(playlist.toPath(), new String(fetch(broken)).replace(server.url() + "/media/v5/1/3.ts", gone).getBytes());
        AppDatabase.getInstance().updateDownloadInt("v5", "1", "tsTag", 0);
        M3u8Downloader.enqueue(broken, "v5", "1");
        M3u8Downloader.enqueue(url, "v5", "0");
        waitFor(() -> "1".equals(state("v5", "0")) && stored("v5", "0"));
        assertEquals("1", state("v5", "0"));
        assertEquals("0", state("v5", "1"));
    }

    static Response get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
    }

    static byte[] fetch(String url) throws Exception {
        try (Response response = get(url)) {
            // Any answer other than 200 fails the test, so the bytes compared are always from a
            // successful response.
            assertEquals(200, response.code());
            return response.body().bytes();
        }
    }

    @Test
    public void aDownloadedEpisodePlaysOfflineResumesMovesOnAndStoresItsPosition() throws Exception {
        download("v5", "0");
        download("v5", "1");
        // playTime is stored in seconds: 30 here is checked below as a position of at least 30000
        // ms.
        AppDatabase.getInstance().updateDownloadInt("v5", "0", "playTime", 30);
        DownloadVideoInfo info = open(DownloadVideoInfo.class, episodes("v5"));
        ListView rows = (ListView) info.findViewById(R.id.mListView);
        // Clicks the row for episode 0, the one labelled 1_.
        clickRow(rows, rowText(rows, 0, R.id.txt_video_index).getText().toString().startsWith("1_") ? 0 : 1);
        FullScreenPlay player = open(FullScreenPlay.class, shadowOf(info).getNextStartedActivity());

        // Through the local server: the stored playlist as it is, a segment as the stand-in sent it.
        String local = "http://127.0.0.1:" + LocalPlayServer.port + MyApplication.downloadPathBae;
        assertEquals(local + "/m3u8/v5&0.m3u8", player.playUrl);
        // The playlist served is byte for byte the file on disk.
        assertArrayEquals(Files.readAllBytes(new File(MyApplication.downloadPathBae + "/m3u8/v5&0.m3u8").toPath()), fetch(player.playUrl));
        // Stored segments are 381 bytes each, yet what the local server sends must equal the
        // original bytes from the server.
        assertArrayEquals(fetch(server.url() + "/media/v5/0/3.ts"), fetch(local + "/ts/v5&0/ts3.ts"));
        // Nothing outside the download folder is served.
        assertEquals(404, get("http://127.0.0.1:" + LocalPlayServer.port + new File(MyApplication.downloadPathBae).getParent()
                + "/databases/" + "x").code());

        // Resumed at the stored 30 s; at the end the next downloaded episode plays.
        IjkVideoView video = (IjkVideoView) player.findViewById(R.id.player_surface);
        // Worked: the stored 30 s becomes a starting position of at least 30000 ms.
        assertTrue(video.getCurrentPosition() >= 30000);
        // Idling the main looper for the view's whole duration plays the episode to its end, which
        // moves playUrl to the next downloaded episode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IjkVideoView.DURATION_MS));
        assertEquals(local + "/m3u8/v5&1.m3u8", player.playUrl);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        int seconds = video.getCurrentPosition() / 1000;
        // Twenty seconds of looper time moves the second episode to at least 20 s.
        assertTrue(seconds >= 20);
        player.onBackPressed();
        // A difference of one second is allowed, since the position is read before back stores it.
        assertEquals(seconds, AppDatabase.getInstance().getPlayTime("v5", "1"), 1);
        // Back also leaves the record Home's continue tip reads.
        assertEquals(1, PrefsStore.getVideoRecord(player).getIndex());
        // Started without isBack, back opens the v5 episode list again instead of just closing.
        Intent back = shadowOf(player).getNextStartedActivity();
        assertEquals(DownloadVideoInfo.class.getName(), back.getComponent().getClassName());
        assertEquals("v5", back.getStringExtra("videoId"));
    }

    @Test
    public void homesContinueTipOpensTheOfflinePlayerAtTheStoredPosition() throws Exception {
        download("v5", "2");
        AppDatabase.getInstance().updateDownloadInt("v5", "2", "playTime", 40);
        // The intent HomeRecommendFragment's continue tip builds when the record has a stored position.
        Intent tip = new Intent(RuntimeEnvironment.getApplication(), FullScreenPlay.class).putExtra("videoId", "v5")
                .putExtra("videoIndex", "2").putExtra("isBack", true);
        // The player is opened with isBack set, which makes back finish it without starting
        // another screen.
        FullScreenPlay player = open(FullScreenPlay.class, tip);
        IjkVideoView video = (IjkVideoView) player.findViewById(R.id.player_surface);
        assertTrue(video.isPlaying());
        // The stored 40 s gives a starting position of at least 40000 ms.
        assertTrue(video.getCurrentPosition() >= 40000);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int seconds = video.getCurrentPosition() / 1000;
        player.onBackPressed();
        // Stored in whole seconds as back reads the position (the clock may tick during back).
        assertEquals(seconds, AppDatabase.getInstance().getPlayTime("v5", "2"), 1);
        // Back returns to Home: nothing new is opened.
        assertTrue(player.isFinishing());
        assertEquals(null, shadowOf(player).getNextStartedActivity());
    }
}
