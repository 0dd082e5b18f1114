package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.data2.SessionInfo;

import java.util.Map;

/**
 * One stage of a play action (log_type "play"): the video plus the stage, its time, duration and
 * play positions.
 */
public class PlayActionBean_SDKSDKPrivate extends VideoBean_SDKPrivate {
    private Map<String, Object> ext_info;
    private String event_status;
    private String event_time;
    private String duration;
    private String event_type;
    private String report_time;
    private String start_play_pos;
    private String end_play_pos;

    public PlayActionBean_SDKSDKPrivate(SessionInfo sessionInfo) {
        super(sessionInfo);
        this.log_type = "play";
    }

    public void setExt_info(Map<String, Object> ext_info) {
        this.ext_info = ext_info;
    }

    public void setEvent_status(String event_status) {
        this.event_status = event_status;
    }

    public void setEvent_time(String event_time) {
        this.event_time = event_time;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setReport_time(String report_time) {
        this.report_time = report_time;
    }

    public void setStart_play_pos(String start_play_pos) {
        this.start_play_pos = start_play_pos;
    }

    public void setEnd_play_pos(String end_play_pos) {
        this.end_play_pos = end_play_pos;
    }
}
