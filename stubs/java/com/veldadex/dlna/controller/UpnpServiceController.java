/*
 * Stand-in for the DLNA library's UPnP service controller (com.veldadex.dlna.controller), which
 * MyApplication holds as upnpServiceController. There is no UPnP network here: discovery finds no
 * renderer, so device lists stay empty, and selecting, pausing and resuming have nothing to act on.
 */
package com.veldadex.dlna.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.veldadex.dlna.controller.model.upnp.DeviceFilter;
import com.veldadex.dlna.controller.model.upnp.UpnpDevice;

import java.util.ArrayList;
import java.util.Collection;

public class UpnpServiceController {

    private final ServiceListener serviceListener = new ServiceListener();

    public ServiceListener getServiceListener() {
        return serviceListener;
    }

    public void setSelectedRenderer(UpnpDevice renderer) {
    }

    public void pause() {
    }

    public void resume(Context context) {
    }

    /** The link to the UPnP service and the devices it has found (none). */
    public static class ServiceListener {

        private final ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        public Collection<UpnpDevice> getFilteredDeviceList(DeviceFilter filter) {
            return new ArrayList<UpnpDevice>();
        }

        /** Searches again; no renderer answers. */
        public void refresh() {
        }

        public ServiceConnection getServiceConnection() {
            return serviceConnection;
        }
    }
}
