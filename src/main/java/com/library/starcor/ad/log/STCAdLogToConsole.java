/*
 * Package-private writer behind STCAdLog's console flag; each level method maps to the
 * android.util.Log call of the same level.
 */
package com.library.starcor.ad.log;

import android.util.Log;

class STCAdLogToConsole {

    private STCAdLogToConsole() {
        throw new AssertionError();
    }

    public static void d(String tag, Object object) {
        // Repeats STCAdLog's null-to-empty conversion, so a direct caller inside the package that
        // passes null still logs an empty line.
        String realMsg = object == null ? "" : object.toString();
        Log.d(tag, realMsg);
    }

    public static void e(String tag, Object object) {
        String realMsg = object == null ? "" : object.toString();
        Log.e(tag, realMsg);
    }

    public static void i(String tag, Object object) {
        String realMsg = object == null ? "" : object.toString();
        Log.i(tag, realMsg);
    }

    public static void v(String tag, Object object) {
        String realMsg = object == null ? "" : object.toString();
        Log.v(tag, realMsg);
    }

}
