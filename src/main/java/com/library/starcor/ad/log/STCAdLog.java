/*
 * Static logging front end: each level converts the message to a string, using an empty string for
 * null, then forwards it to the console writer and the file writer as two static flags allow; the
 * one-argument overloads use the default tag.
 */
package com.library.starcor.ad.log;

public class STCAdLog {

    /**
     * Off by default, so nothing reaches the file writer until setLogoutToFile(true) is called.
     */
    private static boolean LOGOUT_TO_FILE = false;

    /**
     * On by default; the two flags are independent, so with both on a message is written twice,
     * and with both off it is dropped.
     */
    private static boolean LOGOUT_TO_CONSOLE = true;

    private static String LOGOUT_TAG = "stc_ad";

    public static void setLogoutToConsole(boolean logout) {
        LOGOUT_TO_CONSOLE = logout;
    }

    public static void setLogoutToFile(boolean logout) {
        LOGOUT_TO_FILE = logout;
    }

    /**
     * Blocks instantiation; even reflective access to this constructor gets an AssertionError.
     */
    private STCAdLog() {
        throw new AssertionError();
    }

    public static void d(String tag, Object object) {
        // toString runs even when both flags are off, and both writers receive the same text.
        String realMsg = object == null ? "" : object.toString();
        if(LOGOUT_TO_CONSOLE) {
            STCAdLogToConsole.d(tag, realMsg);
        }
        if(LOGOUT_TO_FILE) {
            STCAdLogToFile.d(tag, realMsg);
        }
    }

    public static void e(String tag, Object object) {
        String realMsg = object == null ? "" : object.toString();
        if(LOGOUT_TO_CONSOLE) {
            STCAdLogToConsole.e(tag, realMsg);
        }
        if(LOGOUT_TO_FILE) {
            STCAdLogToFile.e(tag, realMsg);
        }
    }

    public static void i(String tag, Object object) {
        String realMsg = object == null ? "" : object.toString();
        if(LOGOUT_TO_CONSOLE) {
            STCAdLogToConsole.i(tag, realMsg);
        }
        if(LOGOUT_TO_FILE) {
            STCAdLogToFile.i(tag, realMsg);
        }
    }

    public static void v(String tag, Object object) {
        String realMsg = object == null ? "" : object.toString();
        if(LOGOUT_TO_CONSOLE) {
            STCAdLogToConsole.v(tag, realMsg);
        }
        if(LOGOUT_TO_FILE) {
            STCAdLogToFile.v(tag, realMsg);
        }
    }

    public static void d( Object object) {
        d(LOGOUT_TAG , object);
    }

    public static void e( Object object) {
        e(LOGOUT_TAG , object);
    }

    public static void i( Object object) {
        i(LOGOUT_TAG , object);
    }

    public static void v( Object object) {
        v(LOGOUT_TAG , object);
    }

}
