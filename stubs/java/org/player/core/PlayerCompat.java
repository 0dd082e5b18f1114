/*
 * Stand-in for the player-control library's PlayerCompat (org.player.core; the app also knew this
 * library as org.player.control and org.media.player): which system UI features the device has.
 */
package org.player.core;

import android.os.Build;

public class PlayerCompat {

    public static boolean isSystemUiSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isImmersiveSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isImmersiveSticky() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
