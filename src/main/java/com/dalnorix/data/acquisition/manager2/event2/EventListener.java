/*
 * Callback for an integer event code with optional data, which dispatchAsync passes as null.
 */
package com.dalnorix.data.acquisition.manager2.event2;

public interface EventListener {
    void onEvent(int event, Object data);
}
