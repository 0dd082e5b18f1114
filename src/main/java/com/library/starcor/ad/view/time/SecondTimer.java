/*
 * Counts elapsed time in 1000 ms steps on a main-thread Handler, calling time on each step and
 * finish once the count reaches duration. start takes effect only when not already started. pause
 * and resume remove and repost the pending step, and stop clears both flags so start can begin a
 * fresh count. Each resume waits a full 1000 ms again, so part of a second before a pause is lost.
 * For example, duration 2500 ticks at 1000, 2000 and 3000, and finishes at 3000.
 */
package com.library.starcor.ad.view.time;

import android.os.Handler;
import android.os.Looper;

/**
 * 秒计数器
 */
public class SecondTimer {
    private Handler handler;
    private TimeListener timeListener;
    private boolean isRunning;
    private boolean isStart;
    private long duration;
    private long current;

    public SecondTimer() {
        // Bound to the main looper, so listener calls run on the UI thread whichever thread
        // created the timer.
        handler = new Handler(Looper.getMainLooper());
    }

    public void start(long duration) {
        if (!isStart) {
            isStart = true;
            isRunning = true;
            this.duration = duration;
            this.current = 0;
            startRunnable();
        }
    }

    public void pause() {
        if(isStart && isRunning){
            isRunning = false;
            stopRunnable();
        }
    }

    public void resume() {
        if(isStart && !isRunning){
            isRunning = true;
            startRunnable();
        }
    }

    public void stop() {
        if (isStart) {
            isRunning = false;
            isStart = false;
            handler.removeCallbacks(secondRunnable);
        }
    }

    public long time() {
        return current;
    }

    public long duration() {
        return duration;
    }

    public void setTimeListener(TimeListener timeListener) {
        this.timeListener = timeListener;
    }

    private void startRunnable() {
        // Removing first keeps at most one pending tick.
        handler.removeCallbacks(secondRunnable);
        handler.postDelayed(secondRunnable, 1000);
    }

    private void stopRunnable(){
        handler.removeCallbacks(secondRunnable);
    }

    private Runnable secondRunnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before the check; stop at the end removes it again once the
            // duration is reached.
            handler.postDelayed(this, 1000);
            current += 1000;
            if (timeListener != null) timeListener.time(current, duration);
            // A duration of 0 or less finishes on the first tick, with current at 1000.
            if (current >= duration) {
                stop();
                if(timeListener != null) timeListener.finish(current, duration);
            }
        }
    };
}
