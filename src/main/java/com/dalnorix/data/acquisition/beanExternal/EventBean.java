package com.dalnorix.data.acquisition.beanExternal;

import java.util.Map;

/**
 * 事件bean
 *
 */
public class EventBean implements BaseBeanExternal {
    /**
     * 事件名称
     */
    public String eventName = "";
    /**
     * 事件起始页面
     */
    public String eventSource = "";
    /**
     * 事件结束页面
     */
    public String eventTarget = "";
    /**
     * 事件携带的参数
     */
    public Map<String, String> valueMap;


}
