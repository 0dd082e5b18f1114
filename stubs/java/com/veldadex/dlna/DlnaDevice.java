/*
 * Stand-in for the DLNA library's DlnaDevice (com.veldadex.dlna): a renderer as the device list shows
 * it, by its friendly name.
 */
package com.veldadex.dlna;

import com.veldadex.dlna.controller.model.upnp.UpnpDevice;

public class DlnaDevice {

    private final UpnpDevice device;

    public DlnaDevice(UpnpDevice device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return device.getFriendlyName();
    }
}
