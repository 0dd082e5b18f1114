/*
 * Measures frames per second by counting Choreographer frames and sampling the count once a
 * second. doFrame reposts itself on every frame and increments a shared atomic counter. FrameTask,
 * posted through the base collector's handler, opens a window on its first run; on later runs it
 * turns the count into a rate, reports it, resets the count and starts the next window. stop()
 * clears the window so that the next start begins afresh.
 */
package com.dalnorix.data.acquisition.manager2.fps;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Choreographer;

import com.dalnorix.data.acquisition.beanInternal.FPS_SDKPrivate;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.manager2.collector.BaseCollector;
import com.dalnorix.data.acquisition.manager2.collector.CollectorCallback;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 帧率采集
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FrameRateMonitor extends BaseCollector implements Choreographer.FrameCallback {
    private Choreographer choreographer;
    private long lastSampleTime = 0L;
    private long windowStart = 0L;
    private AtomicInteger frameCounter;

    public FrameRateMonitor(String tag) {
        super(tag);
        // Choreographer.getInstance() belongs to the calling thread and needs a Looper on that
        // thread.
        choreographer = Choreographer.getInstance();
        frameCounter = new AtomicInteger();
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        choreographer.postFrameCallback(this);

        frameCounter.incrementAndGet();
    }

    @Override
    public void start(SessionInfo dataContext, CollectorCallback callback, int interval) {
        super.start(dataContext, callback, interval);
        // The interval the caller passes is replaced, so each sample covers about one second.
        this.interval = 1000;    //  固定1s，检测帧/s
        choreographer.postFrameCallback(this);
        handler.postDelayed(task, this.interval);
    }

    @Override
    public void stop() {
        lastSampleTime = 0L;
        windowStart = 0L;
        frameCounter.set(0);
        choreographer.removeFrameCallback(this);
        super.stop();
    }

    @Override
    protected Runnable createTask() {
        return new FrameTask();
    }

    private class FrameTask implements Runnable {
        @Override
        public void run() {
            if (!isRunning())
                return;
            // The first run only opens the window; frames counted before it are dropped by the
            // reset.
            if (windowStart == 0) {
                windowStart = System.currentTimeMillis();

                handler.postDelayed(task, interval);
                frameCounter.set(0);

                return;
            }

            int frames = frameCounter.get();
            frameCounter.set(0);

            long sampleTime = System.currentTimeMillis();

            // Frames are divided by the elapsed milliseconds and scaled to seconds: 57 frames in
            // 950 ms gives 60.0.
            double elapsed = (double) (frames * 1000) / (sampleTime - windowStart);

            if (callback != null) {
                FPS_SDKPrivate fps = new FPS_SDKPrivate(dataContext, windowStart, sampleTime, elapsed);
                callback.onData(FrameRateMonitor.this, fps);
            }
            windowStart = sampleTime;
            scheduleNext();
        }
    }
}
