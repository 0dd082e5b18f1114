/*
 * Stand-in for the DLNA library's DeviceFilter (com.veldadex.dlna.controller.model.upnp; the app also
 * knew it as controller.model.device.DlnaSearchRequest): asks a device list for the media renderers.
 */
package com.veldadex.dlna.controller.model.upnp;

public class DeviceFilter {
}
