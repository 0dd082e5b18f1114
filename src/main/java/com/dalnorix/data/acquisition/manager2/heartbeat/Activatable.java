/*
 * Single hook for switching a component on.
 */
package com.dalnorix.data.acquisition.manager2.heartbeat;

public interface Activatable {
    void activate();
}
