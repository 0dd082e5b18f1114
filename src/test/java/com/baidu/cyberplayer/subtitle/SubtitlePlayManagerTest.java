/*
 * Plays a two-cue SRT file through SubtitlePlayManager on a BVideoView and checks which cue the
 * SubtitleView is told to show as the clock advances. The anonymous view records each
 * setCurrentCue call into shown, mapping null to "", and still delegates to the real view. The
 * manager's subtitle thread follows the shadowed system clock, so advancing the clock drives the
 * cue changes. The advances add up: 1.5 s, then 3.5 s, then 4.5 s of playback.
 */
package com.baidu.cyberplayer.subtitle;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.internal.SubtitleCue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SubtitlePlayManagerTest {

    @Test
    public void showsTheCueForThePlayersPosition() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File srt = new File(context.getCacheDir(), "film.srt");
        try (FileOutputStream out = new FileOutputStream(srt)) {
            // The first cue spans 1.0 to 2.5 s. The second spans 3.0 to 4.0 s and has two lines,
            // which reach the view joined by a newline.
            out.write(("1\r\n00:00:01,000 --> 00:00:02,500\r\nHello\r\n\r\n"
                    + "2\r\n00:00:03,000 --> 00:00:04,000\r\nSecond\r\nline\r\n").getBytes(StandardCharsets.UTF_8));
        }
        final AtomicReference<String> shown = new AtomicReference<>();
        // Subclassed in the test's own package because setCurrentCue is package-private.
        SubtitleView view = new SubtitleView(context) {
            @Override
            void setCurrentCue(SubtitleCue cue) {
                shown.set(cue == null ? "" : cue.getText().toString());
                super.setCurrentCue(cue);
            }
        };
        BVideoView video = new BVideoView(context);
        SubtitlePlayManager manager = new SubtitlePlayManager(context, video, view, null);
        manager.loadLocalSubtitle(srt.getPath());
        video.start();

        assertShownAfter(shown, 1500, "Hello");   // 1.5 s into the film
        assertShownAfter(shown, 2000, "Second\nline");   // 3.5 s
        assertShownAfter(shown, 1000, "");   // 4.5 s: the last cue has ended, the view is cleared
        manager.release();
    }

    /** Moves the clock on by ms; the subtitle thread shows the cue expected ("" for none) within 3 s. */
    private static void assertShownAfter(AtomicReference<String> shown, long ms, String expected) throws InterruptedException {
        // Clearing shown first makes the poll wait for a fresh setCurrentCue call, instead of
        // accepting the value left by the previous step.
        shown.set(null);
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        // Up to 300 rounds of 10 ms, about 3 s, ending early once the expected text appears.
        for (int i = 0; i < 300 && !expected.equals(shown.get()); i++) Thread.sleep(10);
        assertEquals(expected, shown.get());
    }
}
