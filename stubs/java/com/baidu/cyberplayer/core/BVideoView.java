/*
 * Stand-in for the Baidu cyberplayer's video view (com.baidu.cyberplayer.core), which no registry
 * serves: it decodes nothing and "plays" by advancing its position with the clock.
 */
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class BVideoView extends View {
    private volatile boolean playing;
    private volatile long positionMs;
    private volatile long startedAt;

    public BVideoView(Context context) {
        super(context);
    }

    public BVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (!playing) {
            startedAt = SystemClock.uptimeMillis();
            playing = true;
        }
    }

    public void pause() {
        positionMs = getCurrentPositionInMsec();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPositionInMsec() {
        // Grows with the uptime clock without end, where a real player's position stops at the end
        // of its media.
        return (int) (playing ? positionMs + SystemClock.uptimeMillis() - startedAt : positionMs);
    }
}
