/*
 * Common device and app fields shared by the request payloads in this package. The protected
 * constructor reads each value from AcquisitionFacade's data center once, so a subclass instance
 * holds a snapshot taken when it was built, and later changes in the data center do not reach it.
 * system_name is fixed to "Android" by its initializer, and user_id is the only field with a
 * setter.
 */
package com.dalnorix.data.acquisition.bean;

import com.dalnorix.data.acquisition.core.AcquisitionFacade;

/**
 * 请求基本信息
 */
public class BaseBean {
    //用户ID
    protected String user_id;
    //设备ID
    protected String device_id;

    //MAC 地址
    protected String mac;

    //客户端类型
    protected String client_type;

    //网络类型
    protected String network_type;

    //应用版本
    protected String apk_version;

    //系统名
    protected String system_name = "Android";
    //系统版本
    protected String system_version;
    //地区代码
    protected String region_code;
    //sp_id
    protected String sp_id;

    //厂商ID
    protected String platform_id;


    /**
     * Runs before any subclass constructor body. getDataCenter() is dereferenced directly, so a
     * data center must exist before any bean is constructed.
     */
    protected BaseBean() {
        this.user_id = AcquisitionFacade.getInstance().getDataCenter().getUserId();
        this.device_id = AcquisitionFacade.getInstance().getDataCenter().getDeviceId();
        this.mac = AcquisitionFacade.getInstance().getDataCenter().getMacId();
        // The client type is turned into its string form and lowercased, so a value printing as
        // "Phone" is stored as "phone".
        this.client_type = AcquisitionFacade.getInstance().getDataCenter().getClientType().toString().toLowerCase();
        this.network_type = AcquisitionFacade.getInstance().getDataCenter().getNetWorkType();

        this.apk_version = AcquisitionFacade.getInstance().getDataCenter().getApkVersion();
        this.system_version = AcquisitionFacade.getInstance().getDataCenter().getSystemVersion();

        this.sp_id = AcquisitionFacade.getInstance().getDataCenter().getSpId();
        this.region_code = AcquisitionFacade.getInstance().getDataCenter().getRegionCode();

        this.platform_id = AcquisitionFacade.getInstance().getDataCenter().getPlatformId();

    }


    public String getUser_id() {
        return user_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getMac() {
        return mac;
    }

    public String getClient_type() {
        return client_type;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public String getApk_version() {
        return apk_version;
    }

    public String getSystem_name() {
        return system_name;
    }

    public String getSystem_version() {
        return system_version;
    }

    public String getRegion_code() {
        return region_code;
    }

    public String getSp_id() {
        return sp_id;
    }

    public String getPlatform_id() {
        return platform_id;
    }

    /**
     * The only way to change a snapshot value after construction; every other field stays as it
     * was read in the constructor.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }


}
