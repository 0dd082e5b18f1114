package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.data2.SessionInfo;

/**
 * A heartbeat log (log_type "heartbeat"): what is on screen or playing, and where.
 */
public class HeartBeatBean_SDKSDKPrivate extends VideoBean_SDKPrivate {
    private String heartbeat_type;
    private String latitude;
    private String longitude;

    public HeartBeatBean_SDKSDKPrivate(SessionInfo sessionInfo) {
        super(sessionInfo);
        this.log_type = "heartbeat";
    }

    public void setHeartbeat_type(String heartbeat_type) {
        this.heartbeat_type = heartbeat_type;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
