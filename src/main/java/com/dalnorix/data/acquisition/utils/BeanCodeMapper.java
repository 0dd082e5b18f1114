package com.dalnorix.data.acquisition.utils;

import com.dalnorix.data.acquisition.beanInternal.AppSessionBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.Batch_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.ErrorBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.HeartBeatBean_SDKSDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.PerformanceBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.PlayActionBean_SDKSDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.SpeedBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.StartUpBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.UserActionBean_SDKPrivate;

import java.util.HashMap;
import java.util.Map;

/**
 * The code of each report type: the last path segment of its report URL and the "method" of a
 * signed request.
 */
public class BeanCodeMapper {
    private static final Map<Class, String> CODES = new HashMap<>();

    static {
        CODES.put(AppSessionBean_SDKPrivate.class, "session");
        CODES.put(UserActionBean_SDKPrivate.class, "behavior");
        CODES.put(PerformanceBean_SDKPrivate.class, "performance");
        CODES.put(StartUpBean_SDKPrivate.class, "start");
        CODES.put(PlayActionBean_SDKSDKPrivate.class, "play");
        CODES.put(HeartBeatBean_SDKSDKPrivate.class, "heartbeat");
        CODES.put(ErrorBean_SDKPrivate.class, "error");
        CODES.put(SpeedBean_SDKPrivate.class, "speed");
        CODES.put(Batch_SDKPrivate.class, "batch");
    }

    public static String getTypeCode(Class beanType) {
        String code = CODES.get(beanType);
        return code != null ? code : beanType.getSimpleName().toLowerCase();
    }
}
