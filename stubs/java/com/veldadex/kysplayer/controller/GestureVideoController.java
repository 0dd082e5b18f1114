/*
 * Stand-in for the kysplayer library's GestureVideoController (com.veldadex.kysplayer.controller): a
 * controller that a tap shows or hides (hidden again after defaultTimeout ms) and a double tap plays
 * or pauses, with the shared state its subclasses use and the play / full-screen toggles.
 */
package com.veldadex.kysplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.veldadex.kysplayer.util.ActivityUtils;

import java.util.Locale;

public abstract class GestureVideoController extends BaseVideoController {

    protected boolean locked;
    protected boolean showing;
    protected boolean gestureEnabled;
    protected int defaultTimeout = 4000;

    /** Refreshes the progress each second while playing. */
    protected Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int position = updateProgress();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                postDelayed(this, 1000 - position % 1000);
            }
        }
    };

    protected Runnable fadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private GestureDetector gestureDetector;

    public GestureVideoController(Context context) {
        super(context);
    }

    public GestureVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (showing) {
                        hide();
                    } else {
                        show();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!locked) {
                        togglePlay();
                    }
                    return true;
                }
            });
        }
        return gestureDetector.onTouchEvent(event);
    }

    /** Position in ms, after showing it. */
    protected int updateProgress() {
        return 0;
    }

    public void show() {
    }

    public void hide() {
    }

    /** True when the back press was used here. */
    public boolean onBackPressed() {
        return false;
    }

    protected void togglePlay() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }

    protected void toggleFullScreen() {
        Activity activity = ActivityUtils.getActivity(getContext());
        if (mediaPlayer.isFullScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mediaPlayer.stopFullScreen();
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mediaPlayer.startFullScreen();
        }
    }

    /** "mm:ss", or "h:mm:ss" from an hour on. */
    protected String formatTime(int timeMs) {
        int seconds = Math.max(0, timeMs) / 1000;
        int hours = seconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
