/*
 * Base for lifecycle trackers whose four hooks each post a fixed numeric event asynchronously
 * through the EventDispatcher singleton: app start 0, app exit 1, background 16, foreground 17.
 */
package com.dalnorix.data.acquisition.manager2.lifecycle;

import com.dalnorix.data.acquisition.manager2.event2.EventDispatcher;

public abstract class AbsLifecycle implements ILifecycle {
    protected void onForeground() {
        EventDispatcher.getInstance().dispatchAsync(17);
    }

    protected void onBackground() {
        EventDispatcher.getInstance().dispatchAsync(16);

    }

    protected void onAppStart() {
        EventDispatcher.getInstance().dispatchAsync(0);

    }

    protected void onAppExit() {
        EventDispatcher.getInstance().dispatchAsync(1);
    }
}
