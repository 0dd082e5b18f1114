/*
 * Package-private writer behind STCAdLog's file flag; each level method turns null into an empty
 * string and hands the text to the matching android.util.Log call.
 */
package com.library.starcor.ad.log;

import android.util.Log;

class STCAdLogToFile {

    /**
     * Throws if constructed; only the static methods are used.
     */
    private STCAdLogToFile() {
        throw new AssertionError();
    }

    public static void d(String tag, Object object) {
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
