/*
 * Bundles an index with user, session, page and event context in a plain mutable holder built
 * through three constructors. Depending on the constructor, unset string fields are either empty
 * or null, so readers must handle both. The index has a getter but no setter, so it stays fixed
 * once the object is built.
 */
package com.dalnorix.data.acquisition.beanInternal;

/**
 * desc: 用来对数据采集SDK全局检测使用的bean对象，用来缓存一些信息检测标记该错误请求是否需要放入持久化队列
 */

public class GlobalDetect_SDKPrivate {
    protected int index; //对应上报路由器的key值
    protected String user_id; //用户ID
    protected String session_id;  //会话ID
    protected long last_action_time;  //最后一次行为事件时间
    protected String main_apk_version;   //主程序版本
    protected String page_sid;      //当前页手
    protected String page_id;       //当前页面
    protected String event_source;  // page值 ，该对象的主体，需要保存触发该事件的page值或者player值

    /**
     * Defaults: index 1001, six empty strings, and last_action_time -1, which differs from the 0
     * left by the three-argument constructor.
     */
    public GlobalDetect_SDKPrivate() {
        index = 1001;
        // One chained assignment gives all six strings the same empty value.
        user_id = session_id = main_apk_version = page_sid = page_id = event_source = "";
        last_action_time = -1L;
    }

    /**
     * Fields not passed stay at Java defaults: the five other strings are null and
     * last_action_time is 0.
     */
    public GlobalDetect_SDKPrivate(int index, String user_id, String session_id) {
        this.index = index;
        this.user_id = user_id;
        this.session_id = session_id;
    }

    public GlobalDetect_SDKPrivate(int index, String user_id, String session_id, long last_action_time, String main_apk_version, String page_sid, String page_id, String event_source) {
        this.index = index;
        this.user_id = user_id;
        this.session_id = session_id;
        this.last_action_time = last_action_time;
        this.main_apk_version = main_apk_version;
        this.page_sid = page_sid;
        this.page_id = page_id;
        this.event_source = event_source;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public long getLast_action_time() {
        return last_action_time;
    }

    public void setLast_action_time(long last_action_time) {
        this.last_action_time = last_action_time;
    }

    public String getMain_apk_version() {
        return main_apk_version;
    }

    public void setMain_apk_version(String main_apk_version) {
        this.main_apk_version = main_apk_version;
    }

    public String getPage_sid() {
        return page_sid;
    }

    public void setPage_sid(String page_sid) {
        this.page_sid = page_sid;
    }

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public String getEvent_source() {
        return event_source;
    }

    public void setEvent_source(String event_source) {
        this.event_source = event_source;
    }

    public int getIndex() {
        return index;
    }


    /**
     * Lists six fields; index and user_id are omitted, and last_action_time is printed in quotes
     * like the strings.
     */
    @Override
    public String toString() {
        return "GlobalDetect_SDKPrivate{" +
                "session_id='" + session_id + '\'' +
                ", last_action_time='" + last_action_time + '\'' +
                ", main_apk_version='" + main_apk_version + '\'' +
                ", page_sid='" + page_sid + '\'' +
                ", page_id='" + page_id + '\'' +
                ", event_source='" + event_source + '\'' +
                '}';
    }
}
