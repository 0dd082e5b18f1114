/*
 * Receives location fixes from the Baidu location listener and stores each as a
 * "(longitude,latitude)" string in LocationTracker.location, which StatisticsSdk.init copies into
 * CommonParams once at start.
 */
package com.veldadex.statistics;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.veldadex.statistics.core.LocationTracker;

public class LocationReceiver extends BDAbstractLocationListener {
    @Override
    public void onReceiveLocation(BDLocation location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Longitude comes first, so longitude 116.4 and latitude 39.9 give "(116.4,39.9)".
        String address = "(" + longitude + "," + latitude + ")";

        LocationTracker.location = address;
        DebugLog.print("addr", LocationTracker.location);
    }
}
