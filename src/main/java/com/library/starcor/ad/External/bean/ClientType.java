/*
 * Device kinds with a fixed integer code each, which getValue returns unchanged.
 */
package com.library.starcor.ad.External.bean;

/**
 * 终端类型; the value is the device type sent in the ad request (device.devicetype).
 */
public enum ClientType {
	PHONE(4),
	TABLET(5),
	STB(7);

	private final int value;

	ClientType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
