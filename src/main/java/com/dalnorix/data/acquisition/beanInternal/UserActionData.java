/*
 * Carries user action fields as public members for callers to fill directly; the map starts empty,
 * and putAllEventValue merges entries into it, ignoring a null map, with later keys overwriting
 * earlier ones.
 */
package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.beanExternal.BaseBeanExternal;

import java.util.HashMap;
import java.util.Map;

/**
 * desc: 用户行为事件的调用包裹数据结构
 */

public class UserActionData implements BaseBeanExternal {
    public String event_name;
    public String page_sid;
    public String event_source;
    public String event_target;
    public String event_time;
    public Map<String, Object> event_value = new HashMap<String, Object>();

    public void putAllEventValue(Map<String, Object> map) {
        if (map != null) {
            this.event_value.putAll(map);
        }
    }

}
