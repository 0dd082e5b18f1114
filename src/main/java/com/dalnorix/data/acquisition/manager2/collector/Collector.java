/*
 * Contract for a named sampler that is started with a session, callback and delay, then stopped.
 */
package com.dalnorix.data.acquisition.manager2.collector;

import com.dalnorix.data.acquisition.data2.SessionInfo;

public interface Collector {
    String getName();

    void start(SessionInfo context, CollectorCallback callback, int interval);

    void stop();

    boolean isRunning();
}
