/*
 * Static lookups that return system facts as plain strings: connectivity class, OS release, model,
 * and the ANDROID_ID secure setting.
 */
package com.veldadex.statistics.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/** What the reports tell of the device. */
public class DeviceUtils {

    /** "wifi", "mobile", "other" or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected still counts as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Types other than Wi-Fi and mobile, such as ethernet or Bluetooth, are all reported as
        // other.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI: return "wifi";
            case ConnectivityManager.TYPE_MOBILE: return "mobile";
            default: return "other";
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null; an absent id becomes an empty string.
        return id == null ? "" : id;
    }
}
