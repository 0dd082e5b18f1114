/*
 * Runs submitted work on one background thread through a Handler bound to that thread's Looper,
 * created on the first getInstance call.
 */
package com.dalnorix.data.acquisition.manager2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Posted tasks run one at a time, in order, on the single thread dalnorix_bigdata, which is never
 * quit.
 */
public class BackgroundExecutor {

    private static volatile BackgroundExecutor instance = null;

    private HandlerThread thread = null;

    private Handler handler;

    private BackgroundExecutor() {
        thread = new HandlerThread("dalnorix_bigdata");
        // The thread is started before getLooper is called, because getLooper waits until the
        // thread's looper exists.
        thread.start();

        handler = new Handler(thread.getLooper());
    }

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Lets callers build their own handlers that share the same queue and thread.
     */
    public Looper getLooper() {
        return thread.getLooper();
    }
}
