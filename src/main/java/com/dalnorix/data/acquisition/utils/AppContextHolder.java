package com.dalnorix.data.acquisition.utils;

import android.content.Context;

/**
 * Holds the application context handed to STCBigData.init; the SDK reads it everywhere it needs one.
 */
public class AppContextHolder {
    private static volatile Context context;

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isInitialized() {
        return context != null;
    }
}
