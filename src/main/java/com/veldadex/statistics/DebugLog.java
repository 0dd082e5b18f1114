/*
 * Writes to Logcat at debug level, but only once the public flag enabled has been set true; it
 * starts false.
 */
package com.veldadex.statistics;

import android.util.Log;

/** The SDK's log, printed only in debug mode (StatisticsSdk.init). */
public class DebugLog {

    public static Boolean enabled = false;

    public static void print(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
