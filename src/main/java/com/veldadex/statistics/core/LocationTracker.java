/*
 * The first init starts one location client for the whole process, and later calls do nothing.
 * location stays empty until the listener writes a result.
 */
package com.veldadex.statistics.core;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.veldadex.statistics.LocationReceiver;

/** Asks the location service for the device's place; LocationReceiver writes it to location. */
public class LocationTracker {

    public static String location = "";

    private static LocationClient client;

    public static void init(Context context) {
        if (client == null) {
            // The application context keeps the static client from holding on to an activity.
            client = new LocationClient(context.getApplicationContext());
            client.registerLocationListener(new LocationReceiver());
            client.start();
        }
    }
}
