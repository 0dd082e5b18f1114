/*
 * Requests that a collector be started or replaced at a given interval.
 */
package com.dalnorix.data.acquisition.manager2.collector;

public interface CollectorListener {
    void schedule(Collector collector, int interval);
}
