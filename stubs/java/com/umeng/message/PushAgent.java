/*
 * Stand-in for Umeng push's PushAgent (com.umeng.message): there is no push service here, so aliases
 * are not registered; each call answers that it failed.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        callback.onMessage(false, "no push service");
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callback) {
        callback.onMessage(false, "no push service");
    }
}
