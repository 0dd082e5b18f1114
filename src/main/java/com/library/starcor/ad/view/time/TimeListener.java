/*
 * Receives a timer's elapsed time and total on each tick, then once more at the end.
 */
package com.library.starcor.ad.view.time;

/**
 * Ticks of a timer: the time so far and the total, and the end.
 */
public interface TimeListener {
    void time(long time, long duration);

    void finish(long time, long duration);
}
