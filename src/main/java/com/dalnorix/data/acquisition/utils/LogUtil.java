/*
 * Writes SDK log lines under the single tag "STCBigData", with the caller's tag and a space put
 * before the message, so debug("Net", "ok") logs "Net ok". Debug lines check the config's debug
 * switch on every call; errors are written whatever the switch says.
 */
package com.dalnorix.data.acquisition.utils;

import android.util.Log;

import com.dalnorix.data.acquisition.STCBigDataConfig;

/**
 * SDK log: debug lines only while STCBigDataConfig.isDebug(), errors always.
 */
public class LogUtil {
    private static final String TAG = "STCBigData";

    public static void debug(String tag, String msg) {
        if (STCBigDataConfig.isDebug()) {
            Log.d(TAG, tag + " " + msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }
}
