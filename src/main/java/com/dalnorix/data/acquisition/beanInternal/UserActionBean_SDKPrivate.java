/*
 * Builds a behavior record on top of the session record, with page and event strings and a result
 * map. The constructor sets log_type to behavior, replacing the parent's session value, and starts
 * all strings and the map empty. Compared with the performance bean it has no duration field.
 */
package com.dalnorix.data.acquisition.beanInternal;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.data2.SessionInfo;

import java.util.HashMap;
import java.util.Map;

public class UserActionBean_SDKPrivate extends AppSessionBean_SDKPrivate {
    protected String page_sid; //当前页手
    protected String event_name; //事件名称
    protected String event_source; //事件对象
    protected String event_target; //事件对象
    protected String event_time; //事件发生时时间
    protected Map<String, Object> event_value; // 结果对象

    public UserActionBean_SDKPrivate(SessionInfo sessionInfo) {
        super(sessionInfo);
        this.log_type = "behavior";
        page_sid = event_name = event_source = event_target = event_time = "";
        event_value = new HashMap<String, Object>();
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

    public String getEvent_time() {
        return event_time;
    }

    public void setEvent_time(String event_time) {
        this.event_time = event_time;
    }

    /**
     * Returns the live map, so edits made through it change this record.
     */
    public Map<String, Object> getEvent_value() {
        return event_value;
    }
    /**
     * Null or empty keys are dropped; null values are kept, and a repeated key overwrites the
     * earlier entry.
     */
    public void putEventValue(String key,Object value){
        if(!TextUtils.isEmpty(key)){
            event_value.put(key,value);
        }
    }

    /**
     * A null map is ignored; otherwise keys are not checked, so an empty key from the given map is
     * stored.
     */
    public void putEventValueAll(Map<String,Object> event_value){
        if(event_value != null){
            this.event_value.putAll(event_value);
        }
    }

}
