/*
 * Provides the shared lifecycle for periodic collectors. start stores the session, callback and
 * delay, then creates a fresh HandlerThread named after the collector with a Handler on its
 * looper. Subclasses supply the sampling Runnable through createTask and call scheduleNext to
 * repeat it. stop clears pending posts and quits the thread, and running gates rescheduling.
 */
package com.dalnorix.data.acquisition.manager2.collector;

import android.os.Handler;
import android.os.HandlerThread;

import com.dalnorix.data.acquisition.data2.SessionInfo;

public abstract class BaseCollector implements Collector {
    protected String name;
    protected SessionInfo dataContext;
    protected Handler handler;
    protected HandlerThread thread;
    protected boolean running;
    protected CollectorCallback callback;
    /**
     * Delay in milliseconds between samples, passed straight to postDelayed.
     */
    protected int interval;
    protected Runnable task;

    public BaseCollector(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void start(SessionInfo context, CollectorCallback callback, int interval) {
        this.dataContext = context;
        this.callback = callback;
        this.interval = interval;
        if (thread != null && thread.isAlive()) {
            thread.quit();
        }
        running = true;
        task = createTask();
        thread = createThread();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (thread != null && thread.isAlive()) {
            thread.quit();
            thread = null;
        }
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    protected HandlerThread createThread() {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread;
    }

    protected void scheduleNext() {
        if (handler != null && task != null && running) {
            // Clearing every pending post first keeps at most one sample queued, even if
            // scheduleNext is called twice in one run.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(task, interval);
        }
    }

    protected abstract Runnable createTask();
}
