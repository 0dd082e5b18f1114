/*
 * Collects the app-supplied settings for the ad library through chained setters, each of which
 * returns this same instance, and hands them back through getters. The fields start with usable
 * defaults: empty strings, location type 2, client type STB and the system player. So a caller
 * that sets nothing still reads non-null values. setHostUrl is the exception: it writes a static
 * setting shared by the whole library rather than a field of this object.
 */
package com.library.starcor.ad.External.bean;

import android.text.TextUtils;

import com.library.starcor.ad.External.STCAdConfig;
import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.utils.Tools;

public class InitData {
	/**
	 * These are the values meant for setMediaPlayerLib, but that setter stores whatever int it is
	 * given without checking it against them.
	 */
	public static final int PLAYER_LIB_SYSTEM = 0;
	public static final int PLAYER_LIB_EXO = 1;

	private String apkVersion = ""; //  应用版本号
	private String apkPackage = ""; //  应用包名
	private int locationType = 2; // 位置确定方式 Defaut 2
	private String regionCode = ""; // 用户所在地区代码
	private ClientType clientType = ClientType.STB; // ClientType
	private String adMediaId = ""; // 该产品在广告服务器上的渠道标识
	private String adMediaToken = ""; // 该产品在广告服务器上的渠道authToken
	private int mediaPlayerLib = PLAYER_LIB_SYSTEM; // 是否使用了Exo播放库

	// 非空时覆盖广告服务器地址
	public InitData setHostUrl(String url) {
		// A null or empty url leaves the current global host unchanged, so such a call does
		// nothing except return this.
		if (!TextUtils.isEmpty(url)) {
			STCAdLog.d("setAdHost() called with: url = [" + url + "]");
			// AD_HOST is static, so the last non-empty call from any instance wins for all code
			// that reads it.
			STCAdConfig.AD_HOST = url;
		}
		return this;
	}

	//  应用版本号
	public String getApkVersion() {
		return apkVersion;
	}

	//  应用包名
	public String getApkPackage() {
		return apkPackage;
	}

	// 位置确定方式 Defaut 2
	public int getLocationType() {
		return locationType;
	}

	// 用户所在地区代码
	public String getRegionCode() {
		return regionCode;
	}

	// ClientType
	public ClientType getClientType() {
		// When the field is null, it is filled from Tools.getClientType() by matching the enum
		// constant name. Enum.valueOf throws IllegalArgumentException if no constant has that
		// name.
		if (clientType == null) {
			clientType = ClientType.valueOf(Tools.getClientType().name());
		}
		return clientType;
	}

	// 该产品在广告服务器上的渠道标识
	public String getAdMediaId() {
		return adMediaId;
	}

	// 该产品在广告服务器上的渠道authToken
	public String getAdMediaToken() {
		return adMediaToken;
	}

	// 播放器标识
	public int getMediaPlayerLib() {
		return mediaPlayerLib;
	}

	/**
	 * 应用版本号
	 */
	public InitData setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
		return this;
	}

	/**
	 * 应用包名
	 */
	public InitData setApkPackage(String apkPackage) {
		this.apkPackage = apkPackage;
		return this;
	}

	/**
	 * 位置确定方式 Defaut 2
	 */
	public InitData setLocationType(int locationType) {
		this.locationType = locationType;
		return this;
	}

	/**
	 * 用户所在地区代码
	 */
	public InitData setRegionCode(String regionCode) {
		this.regionCode = regionCode;
		return this;
	}

	/**
	 * 客户端类型
	 */
	public InitData setClientType(ClientType clientType) {
		// Copies the constant by name into this enum. A null argument throws NullPointerException
		// at name().
		this.clientType = ClientType.valueOf(clientType.name());
		return this;
	}

	/**
	 * 该产品在广告服务器上的渠道标识
	 */
	public InitData setAdMediaId(String adMediaId) {
		this.adMediaId = adMediaId;
		return this;
	}

	/**
	 * 该产品在广告服务器上的渠道authToken
	 */
	public InitData setAdMediaToken(String adMediaToken) {
		this.adMediaToken = adMediaToken;
		return this;
	}

	/**
	 * 播放器标识, {@link InitData#PLAYER_LIB_SYSTEM}、{@link #PLAYER_LIB_EXO}
	 */
	public InitData setMediaPlayerLib(int mediaPlayerLibType) {
		this.mediaPlayerLib = mediaPlayerLibType;
		return this;
	}
}
