package com.dalnorix.data.acquisition.beanExternal;

import com.dalnorix.data.acquisition.beanExternal.type.ClientType;

import java.util.Map;

/**
 * 采集SDK初始化参数对象，可自行获取
 *
 */
public interface IInitData extends BaseBeanExternal {

    /**
     * 设备ID
     *
     * @return
     */
    String getDeviceId();

    /**
     * 获取mac地址，取有线网的mac地址
     *
     * @return
     */
    String getMacId();

    /**
     * 轻应用版本号
     *
     * @return
     */
    String getApkVersion();

    /**
     * 客户端类型：Phone、Pad、STB
     *
     * @return
     */
    ClientType getClientType();

    /**
     * 系统名称
     *
     * @return
     */
    String getSystemName();

    /**
     * 系统版本
     *
     * @return
     */
    String getSystemVersion();

    /**
     * 网络类型
     *
     * @return
     */
    String getNetWorkType();

    /**
     * 区域编码
     *
     * @return
     */
    String getRegionCode();

    /**
     * 纬度
     *
     * @return
     */
    String getLatitude();

    /**
     * 经度
     *
     * @return
     */
    String getLongitude();

    /**
     * 渠道编号：盒子必传
     *
     * @return
     */
    String getSpId();

    /**
     * 平台（Android，IOS）
     *
     * @return
     */
    String getPlatformId();

    /**
     * 用户ID
     *
     * @return
     */
    String getUserId();

    /**
     * 扩展信息
     *
     * @return
     */
    Map<String, Object> getExtInfo();
}
