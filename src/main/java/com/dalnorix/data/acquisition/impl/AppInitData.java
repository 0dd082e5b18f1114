/*
 * App-side initialization data that extends DefaultInitData and answers its getters from fields
 * set here. apkVersion and spId come from the constructor. User, region, location and platform
 * values start as "" and change through setters, while device id, MAC id, client type and system
 * version are written into fields inherited from DefaultInitData.
 */
package com.dalnorix.data.acquisition.impl;

import com.dalnorix.data.acquisition.beanExternal.type.ClientType;
import com.dalnorix.data.acquisition.beanExternal.DefaultInitData;

/**
 * App初始化数据
 */
public class AppInitData extends DefaultInitData {

    private String userId = "";
    private String apkVersion = "";
    private String spId = "";

    private String regionCode = "";
    private String latitude = "";
    private String longitude = "";

    private String platformId = "";

    /**
     * Every other field keeps its initial value until the matching setter runs, so getters called
     * earlier return "" or whatever the parent class initialized.
     */
    public AppInitData(String apkVersion, String spId) {
        this.apkVersion = apkVersion;
        this.spId = spId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getApkVersion() {
        return apkVersion;
    }

    @Override
    public String getSpId() {
        return spId;
    }

    @Override
    public String getRegionCode() {
        return regionCode;
    }

    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    @Override
    public String getPlatformId() {
        return platformId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    /**
     * Writes an inherited field of DefaultInitData, since no deviceId is declared in this class.
     */
    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
    }

    public void setMacId(String macId){
        this.macId = macId;
    }

    /**
     * Looks up the ClientType constant with the same name as the argument, so the stored value
     * matches the one passed in. A null argument fails with NullPointerException at type.name().
     */
    public void setClientType(ClientType type){
        this.clientType = com.dalnorix.data.acquisition.beanExternal.type.ClientType.valueOf(type.name());
    }

    public void setSystemVersion(String systemVersion){
        this.systemVersion = systemVersion;
    }
}
