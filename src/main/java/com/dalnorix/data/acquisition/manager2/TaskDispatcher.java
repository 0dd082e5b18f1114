package com.dalnorix.data.acquisition.manager2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the HTTP callbacks one at a time, in order, on their own thread, off the request pool.
 */
public class TaskDispatcher {
    private static volatile TaskDispatcher instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskDispatcher getInstance() {
        if (instance == null) {
            synchronized (TaskDispatcher.class) {
                if (instance == null) {
                    instance = new TaskDispatcher();
                }
            }
        }
        return instance;
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
