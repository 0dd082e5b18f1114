/*
 * Holds the application context in a static field for code without its own context. It is null
 * until setContext runs, and storing an Application keeps no activity alive.
 */
package com.library.starcor.ad.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application context, set once by STCAd.init.
 */
public class ContextUtil {
    private static Context context;

    public static void setContext(Application application) {
        context = application;
    }

    public static Context getContext() {
        return context;
    }
}
