package cn.obrinex.kznk.utils;

import android.content.Context;
import android.os.PowerManager;

import cn.obrinex.kznk.base.MyApplication;

/**
 * Keeps the screen on while the full-screen player is in front.
 */
public class ScreenWakeLock {

    private static PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public static synchronized void acquire() {
        if (wakeLock == null) {
            PowerManager power = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "kznk:player");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
