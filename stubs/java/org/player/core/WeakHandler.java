/*
 * Stand-in for the player-control library's WeakHandler (org.player.core): a Handler that holds its
 * owner weakly, so a pending message does not keep a finished activity alive; getOwner() is then null.
 */
package org.player.core;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {

    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        this.owner = new WeakReference<T>(owner);
    }

    public T getOwner() {
        return owner.get();
    }
}
