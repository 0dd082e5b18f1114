/*
 * Payload for a single user event. The constructor fills the session id from the data center,
 * stamps the creation time, assigns a new page sid, and turns null name, source and target into
 * empty strings; the event value map is kept as passed. Every field has a setter, so a caller can
 * overwrite any of them afterwards, and eventId stays null until setEventId is called.
 */
package com.dalnorix.data.acquisition.bean;

import com.dalnorix.data.acquisition.core.AcquisitionFacade;
import com.dalnorix.data.acquisition.utils.Tools;

import java.util.Map;

/**
 * 事件请求数据
 */
public class EventBean extends BaseBean {
    //会话ID
    private String session_id;
    //页面SID
    private String page_sid;
    //事件名称
    private String event_name;
    //事件源
    private String event_source;
    //事件目标
    private String event_target;
    //事件时间
    private long event_time;
    //事件值
    private Map<String, String> event_value;

    //事件ID
    private String eventId;


    public EventBean(String event_name, String event_source, String event_target, Map<String, String> event_value) {
        this.session_id = AcquisitionFacade.getInstance().getDataCenter().getSessionId();
        // Null becomes "" for source, name and target, so their getters return non-null unless a
        // setter later stores null.
        this.event_source = event_source == null ? "" : event_source;
        this.event_name = event_name == null ? "" : event_name;
        // Stored by reference with no null check or copy, so later changes the caller makes to the
        // map show up in this bean.
        this.event_value = event_value;
        // Milliseconds since the epoch at construction time.
        this.event_time = System.currentTimeMillis();
        // Each event gets its own id from Tools.getUUID() rather than the page sid held in the
        // data center.
        this.page_sid = Tools.getUUID();
        this.event_target = event_target == null ? "" : event_target;
    }


    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getPage_sid() {
        return page_sid;
    }

    public void setPage_sid(String page_sid) {
        this.page_sid = page_sid;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getEvent_source() {
        return event_source;
    }

    public void setEvent_source(String event_source) {
        this.event_source = event_source;
    }

    public String getEvent_target() {
        return event_target;
    }

    public void setEvent_target(String event_target) {
        this.event_target = event_target;
    }

    public long getEvent_time() {
        return event_time;
    }

    public void setEvent_time(long event_time) {
        this.event_time = event_time;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Map<String, String> getEvent_value() {
        return event_value;
    }

    public void setEvent_value(Map<String, String> event_value) {
        this.event_value = event_value;
    }
}
