/*
 * Measures one call on the current thread. init() keeps a nanoTime start in a ThreadLocal, and
 * init(name) logs the elapsed time in microseconds. Both calls must run on the same thread,
 * because another thread sees no start. A second init() before init(name) overwrites the first
 * start. Removing the start after logging means a repeated init(name) logs nothing.
 */
package com.dalnorix.data.acquisition.utils;

/**
 * Times the public STCBigData entry points: init() marks the start, init(name) logs how long the
 * call named took on this thread.
 */
public class MethodMonitor {
    private static final ThreadLocal<Long> START = new ThreadLocal<>();

    public static void init() {
        START.set(System.nanoTime());
    }

    public static void init(String name) {
        Long start = START.get();
        if (start != null) {
            START.remove();
            // Nanoseconds are divided by 1000 with integer division, so 2,500,700 ns logs as "2500
            // us".
            LogUtil.debug("STCLOG", name + " took " + (System.nanoTime() - start) / 1000L + " us");
        }
    }
}
