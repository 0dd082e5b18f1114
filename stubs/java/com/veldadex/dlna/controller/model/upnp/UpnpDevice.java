/*
 * Stand-in for the DLNA library's UpnpDevice (com.veldadex.dlna.controller.model.upnp; the app also
 * knew it as controller.model.device.RemoteDevice): a renderer found on the network.
 */
package com.veldadex.dlna.controller.model.upnp;

public class UpnpDevice {

    private final String friendlyName;

    public UpnpDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
