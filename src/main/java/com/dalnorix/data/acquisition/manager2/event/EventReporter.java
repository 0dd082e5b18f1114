/*
 * Contract for logging a named event with a source, a target and extra key-value data.
 */
package com.dalnorix.data.acquisition.manager2.event;

import java.util.Map;

/**
 * 统计事件接口
 */
public interface EventReporter {

    void logEvent(String event_name, String event_source, String event_target, Map<String, Object> map);
}
