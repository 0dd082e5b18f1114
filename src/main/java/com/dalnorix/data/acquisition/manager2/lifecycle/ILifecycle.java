/*
 * Contract for attaching and detaching lifecycle tracking through an Android Context.
 */
package com.dalnorix.data.acquisition.manager2.lifecycle;

import android.content.Context;

public interface ILifecycle {
    void register(Context context);
    void unregister(Context context);
}
