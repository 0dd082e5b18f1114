/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location): with no location service
 * behind it, it finds no location, so its listeners are never called.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {

    public LocationClient(Context context) {
    }

    /**
     * The listener is dropped here, where the SDK's client keeps it to call with each location.
     */
    public void registerLocationListener(BDAbstractLocationListener listener) {
    }

    public void start() {
    }
}
