/*
 * Holds the fields common to the reported records, read from a SessionInfo in the constructor,
 * plus two timestamps taken at that moment. Subclasses call this constructor first and then assign
 * log_type and their own fields. log_type itself is never set here, so a subclass that does not
 * assign it leaves it null. Every field has a plain getter and setter, and implementing
 * Serializable lets subclass instances be serialized with these fields included.
 */
package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.data2.SessionInfo;

import java.io.Serializable;

public abstract class BaseBean_SDKPrivate implements Serializable {
    protected String user_id; //用户ID
    protected String device_id; //设备ID
    protected String mac; //MAC
    protected String client_type; //终端类型
    protected String network_type; //网络类型
    protected String apk_version; //主程序版本
    protected String system_name;//操作系统
    protected String system_version;//系统版本
    protected String region_code; //地区
    protected String sp_id;  //运营商ID
    protected String platform_id;   //平台ID
    protected String sdk_version;  //埋点系统版本
    /**
     * Left null by this class; subclass constructors that need a type assign it after super
     * returns.
     */
    protected String log_type;  //日志类型
    protected long create_time;  //埋点时间
    protected long counter; //counter时间

    /**
     * Reads the session values once at construction; a null sessionInfo throws
     * NullPointerException on the first getter call.
     */
    public BaseBean_SDKPrivate(SessionInfo sessionInfo) {
        user_id = sessionInfo.getUserId();
        device_id = sessionInfo.getDeviceId();
        mac = sessionInfo.getMacId();
        // Stores the enum constant name in lowercase, e.g. PHONE becomes phone; a null client type
        // throws NullPointerException here.
        client_type = sessionInfo.getClientType().name().toLowerCase();
        network_type = sessionInfo.getNetWorkType();
        apk_version = sessionInfo.getApkVersion();
        system_name = sessionInfo.getSystemName();
        system_version = sessionInfo.getSystemVersion();
        region_code = sessionInfo.getRegionCode();
        sp_id = sessionInfo.getSpId();
        platform_id = sessionInfo.getPlatformId();
        sdk_version = sessionInfo.getSdkVersion();
        // Wall-clock epoch milliseconds at construction.
        create_time = System.currentTimeMillis();
        // Monotonic System.nanoTime converted to milliseconds by integer division, e.g. 2500000 ns
        // gives 2; nanoTime has an arbitrary origin, so only differences between two counters
        // carry meaning.
        counter = System.nanoTime() / 1000000;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getClient_type() {
        return client_type;
    }

    public void setClient_type(String client_type) {
        this.client_type = client_type;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public String getApk_version() {
        return apk_version;
    }

    public void setApk_version(String apk_version) {
        this.apk_version = apk_version;
    }

    public String getSystem_name() {
        return system_name;
    }

    public void setSystem_name(String system_name) {
        this.system_name = system_name;
    }

    public String getSystem_version() {
        return system_version;
    }

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }

    public String getRegion_code() {
        return region_code;
    }

    public void setRegion_code(String region_code) {
        this.region_code = region_code;
    }

    public String getSp_id() {
        return sp_id;
    }

    public void setSp_id(String sp_id) {
        this.sp_id = sp_id;
    }

    public String getPlatform_id() {
        return platform_id;
    }

    public void setPlatform_id(String platform_id) {
        this.platform_id = platform_id;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public long getCreate_time() {
        return create_time;
    }

    /**
     * Replaces the construction time captured by the constructor.
     */
    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getCounter() {
        return counter;
    }

    /**
     * Replaces the monotonic reading captured by the constructor.
     */
    public void setCounter(long counter) {
        this.counter = counter;
    }

    public String getLog_type() {
        return log_type;
    }

    public void setLog_type(String log_type) {
        this.log_type = log_type;
    }
}
