/*
 * Integer message codes for event reporting and splash-ad completion, numbered consecutively from
 * 0x1000.
 */
package com.library.starcor.ad;

public class CommonMessage {
    public static final int EVENT_REPORT = 0x1000;
    public static final int SPLASH_AD_SHOW_FINISHED = 0x1001;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            hashCode();
        }
    };
}
