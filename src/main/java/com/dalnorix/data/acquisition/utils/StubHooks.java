/*
 * Times nested steps per thread with a ThreadLocal stack of nanoTime starts. Each opening call
 * pushes a start, and each closing call pops the newest one and logs the microseconds since then.
 * Calls made in the order init(); init(); end("b"); end("a") therefore time b inside a. begin, end
 * and record are aliases for the same two operations.
 */
package com.dalnorix.data.acquisition.utils;

import java.util.ArrayDeque;

/**
 * Timing hooks around the SDK's internal steps. init()/begin() open a step on this thread;
 * init(name), end(name) and record(name) close the innermost open step and log its duration.
 */
public class StubHooks {
    /**
     * initialValue gives every thread its own empty deque on first use, so threads never share or
     * disturb each other's starts.
     */
    private static final ThreadLocal<ArrayDeque<Long>> STARTS = new ThreadLocal<ArrayDeque<Long>>() {
        @Override
        protected ArrayDeque<Long> initialValue() {
            return new ArrayDeque<>();
        }
    };

    public static void init() {
        STARTS.get().push(System.nanoTime());
    }

    public static void begin() {
        init();
    }

    public static void init(String name) {
        // push adds at the head and poll takes from the head, which makes the deque LIFO. On an
        // empty stack poll gives null and nothing is logged.
        Long start = STARTS.get().poll();
        if (start != null) {
            LogUtil.debug("STCLOG", name + " took " + (System.nanoTime() - start) / 1000L + " us");
        }
    }

    public static void end(String name) {
        init(name);
    }

    public static void record(String name) {
        init(name);
    }
}
