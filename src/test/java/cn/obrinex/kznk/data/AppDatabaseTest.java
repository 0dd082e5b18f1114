/*
 * Exercises the AppDatabase singleton through favourites, play records, downloads, praise, scores
 * and appointments, following each write with the read that should reflect it. Each step uses its
 * own video ids, so no step reads rows another step wrote.
 */
package cn.obrinex.kznk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.obrinex.kznk.entity.VideoInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * Builds a minimal VideoInfo with only an id, type "0" and a name derived from the id.
     */
    private static VideoInfo video(String id) {
        VideoInfo video = new VideoInfo();
        video.setId(id);
        video.setType("0");
        video.setName("name " + id);
        return video;
    }

    @Test
    public void storesAndReadsBackFavouritesRecordsDownloadsPraiseAndScores() {
        AppDatabase db = AppDatabase.getInstance();

        db.insertFavorite("v1", "fav9");
        assertEquals("fav9", db.getFavoriteName("v1"));
        db.deleteFavorite("fav9");
        // A favourite is deleted by its name, not by the video id; afterwards the lookup gives an
        // empty string, not null.
        assertEquals("", db.getFavoriteName("v1"));

        // A second record of the same video replaces the first.
        VideoInfo played = video("v2");
        played.setIndex(3);
        played.setViewingProgress(120);
        db.savePlayRecord(played);
        played.setViewingProgress(300);
        db.savePlayRecord(played);
        List<VideoInfo> records = db.getPlayRecords();
        assertEquals(1, records.size());
        assertEquals(300, records.get(0).getViewingProgress());
        // getPlayRecord finds the stored row by the video and returns the index saved with it,
        // here 3.
        assertEquals(3, db.getPlayRecord(played).getIndex());

        db.insertDownloadVideo("0", 0, 10, 20, "v3", "name v3", "img", "http://127.0.0.1/v3.m3u8");
        assertTrue(db.isDownloadExist("v3", "0"));
        // A new download row starts with downloadSucceed as the string "-1";
        // getFinishedDownloadVideos counts it only once that value becomes "1".
        assertEquals("-1", db.getDownloadString("v3", "0", "downloadSucceed"));
        assertEquals(0, db.getFinishedDownloadVideos("v3").size());
        db.updateDownloadString("v3", "0", "downloadSucceed", "1");
        assertEquals(1, db.getFinishedDownloadVideos("v3").size());

        db.insertPraise(played);
        assertTrue(db.isPraised(played));
        // When a praise exists for the id, getPraisedId returns that same id.
        assertEquals("v2", db.getPraisedId("v2"));
        db.insertScore(played);
        assertTrue(db.isScored(played));
        // v4 was never scored, so this shows the score lookup is per video.
        assertFalse(db.isScored(video("v4")));
    }

    @Test
    public void appointmentKeysKeepTheTimeDigitsAndTextIds() {
        AppDatabase db = AppDatabase.getInstance();
        // insertAppointment returns the new row id, which begins the key checked next.
        int id = db.insertAppointment("c1", "Channel", "v5", "Show", "20991231", "083000", "kznklive", "cat1");
        // Each key joins the row id and the eight fields with "|" in the order given, with the
        // time text kept as written, e.g. "083000" and not "83000".
        assertTrue(db.getAppointmentKeys().contains(id + "|c1|Channel|v5|Show|20991231|083000|kznklive|cat1"));
    }
}
