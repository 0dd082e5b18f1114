/*
 * Builds a performance record on top of the session record, with page and event descriptors as
 * strings and a free-form result map. The constructor sets log_type to performance, replacing the
 * session value set by the parent, and starts every string and the map empty. Callers add results
 * through the two put methods. getP_event_value returns the live map, so changes made through it
 * also land in the record.
 */
package com.dalnorix.data.acquisition.beanInternal;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.data2.SessionInfo;

import java.util.HashMap;
import java.util.Map;

public class PerformanceBean_SDKPrivate extends AppSessionBean_SDKPrivate {
    protected String page_sid; //当前页手
    protected String p_event_name; //事件名称
    protected String p_event_source; //事件对象
    protected String p_event_target; //事件对象
    protected String p_event_time; //事件发生时时间
    protected String p_event_duration; //持续时间
    protected Map<String, Object> p_event_value; // 结果对象

    public PerformanceBean_SDKPrivate(SessionInfo sessionInfo) {
        super(sessionInfo);
        this.log_type = "performance";
        page_sid = p_event_name = p_event_source = p_event_target = p_event_time = p_event_duration = "";
        p_event_value = new HashMap<String, Object>();
    }

    public String getPage_sid() {
        return page_sid;
    }

    public void setPage_sid(String page_sid) {
        this.page_sid = page_sid;
    }

    public String getP_event_name() {
        return p_event_name;
    }

    public void setP_event_name(String p_event_name) {
        this.p_event_name = p_event_name;
    }

    public String getP_event_source() {
        return p_event_source;
    }

    public void setP_event_source(String p_event_source) {
        this.p_event_source = p_event_source;
    }

    public String getP_event_target() {
        return p_event_target;
    }

    public void setP_event_target(String p_event_target) {
        this.p_event_target = p_event_target;
    }

    public String getP_event_time() {
        return p_event_time;
    }

    public void setP_event_time(String p_event_time) {
        this.p_event_time = p_event_time;
    }

    public String getP_event_duration() {
        return p_event_duration;
    }

    public void setP_event_duration(String p_event_duration) {
        this.p_event_duration = p_event_duration;
    }

    public Map<String, Object> getP_event_value() {
        return p_event_value;
    }
    /**
     * TextUtils.isEmpty treats null and an empty string alike, so such keys are dropped without
     * notice; a null value is still stored, and a repeated key replaces the earlier value.
     */
    public void putEventValue(String key, Object value){
        if(!TextUtils.isEmpty(key)){
            p_event_value.put(key,value);
        }
    }
    /**
     * A null map is ignored; otherwise entries are copied without any key check, so an empty key
     * from the given map is kept.
     */
    public void putEventValueAll(Map<String, Object> p_event_value){
        if(p_event_value != null){
            this.p_event_value.putAll(p_event_value);
        }
    }
}
