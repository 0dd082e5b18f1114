/*
 * Fans integer events out to listeners held through weak references, so registering does not keep
 * a listener alive. register and dispatchAsync both post their work to the shared background
 * executor. dispatch runs every live listener on the calling thread and prunes references whose
 * listener has been collected.
 */
package com.dalnorix.data.acquisition.manager2.event2;

import com.dalnorix.data.acquisition.manager2.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventDispatcher {
    private static volatile EventDispatcher instance;
    private List<WeakReference<EventListener>> listeners;

    private EventDispatcher() {
        listeners = new ArrayList<>();
    }

    public static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }
        return instance;
    }

    public void dispatch(int event, Object data) {
        Iterator<WeakReference<EventListener>> it = listeners.iterator();
        while (it.hasNext()) {
            WeakReference<EventListener> weak = it.next();
            // Removing through the iterator lets cleared entries be pruned mid-loop without a
            // ConcurrentModificationException.
            if (weak == null || weak.get() == null) {
                // remove null listener
                it.remove();
            } else {
                weak.get().onEvent(event, data);
            }
        }
    }

    public void dispatchAsync(final int event) {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                dispatch(event, null);
            }
        });
    }

    /**
     * The add happens later on the executor thread, so an event dispatched before that post runs
     * does not reach this listener.
     */
    public void register(final EventListener listener) {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                listeners.add(new WeakReference<>(listener));
            }
        });
    }
}
