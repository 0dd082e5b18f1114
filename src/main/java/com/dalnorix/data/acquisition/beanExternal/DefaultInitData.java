/*
 * Supplies device details for the SDK init data and fills each one lazily. Each getter checks its
 * cached field and, when that field is empty, asks Tools for the value, using AppContextHolder's
 * context where one is needed, then keeps the result. Subclasses can preset the protected fields
 * to skip the lookups. They must also implement the IInitData methods this abstract class leaves
 * open, such as getApkVersion and getUserId.
 */
package com.dalnorix.data.acquisition.beanExternal;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.beanExternal.type.ClientType;
import com.dalnorix.data.acquisition.utils.Tools;
import com.dalnorix.data.acquisition.utils.AppContextHolder;

import java.util.Map;

/**
 * 初始化类接口实现类，可以不实现提供，内部可自行获取
 *
 */
public abstract class DefaultInitData implements IInitData {

    /**
     * 设备ID
     */
    protected String deviceId = "";

    /**
     * Mac地址
     */
    protected String macId = "";

    /**
     * 客户端类型
     */
    protected ClientType clientType = ClientType.PHONE;

    /**
     * 系统版本
     */
    protected String systemVersion = "";

    /**
     * 网络类型
     */
    protected String netWorkType = "";


    @Override
    public String getDeviceId() {
        // TextUtils.isEmpty treats null and "" alike, so a lookup that returns nothing is tried
        // again on the next call.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Tools.getUniqueId(AppContextHolder.getContext());
        }
        return deviceId;
    }

    @Override
    public String getMacId() {
        if (TextUtils.isEmpty(macId)) {
            macId = Tools.getMacAddress();
        }
        return macId;
    }

    @Override
    public ClientType getClientType() {
        // clientType starts as PHONE, so this branch runs only if a subclass sets it to null. The
        // name is matched with valueOf, which throws IllegalArgumentException when this enum has
        // no constant of that name.
        if (clientType == null) {
            clientType = ClientType
                    .valueOf(Tools.getClientType(AppContextHolder.getContext()).name());
        }
        return clientType;
    }

    @Override
    public String getSystemVersion() {
        if (TextUtils.isEmpty(systemVersion)) {
            systemVersion = Tools.getSystemVersion();
        }
        return systemVersion;
    }

    @Override
    public String getNetWorkType() {
        if (TextUtils.isEmpty(netWorkType)) {
            netWorkType = Tools.getNetworkType(AppContextHolder.getContext());
        }
        return netWorkType;
    }

    @Override
    public String getSystemName() {
        return "Android";
    }

    @Override
    public Map<String, Object> getExtInfo() {
        // No extra info by default, so callers must handle a null map.
        return null;
    }
}
