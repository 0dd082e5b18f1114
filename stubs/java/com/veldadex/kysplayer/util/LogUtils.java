/*
 * Stand-in for the kysplayer library's LogUtils (com.veldadex.kysplayer.util): debug log lines.
 */
package com.veldadex.kysplayer.util;

import android.util.Log;

public class LogUtils {

    public static void d(String message) {
        Log.d("KysPlayer", message);
    }
}
