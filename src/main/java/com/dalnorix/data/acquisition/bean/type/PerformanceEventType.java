/*
 * Enumerates page timing events, ready and loaded, plus an undefine fallback.
 */
package com.dalnorix.data.acquisition.bean.type;

/**
 * 页面事件类型
 *
 */
public enum PerformanceEventType {
    ready_page, loaded_page, undefine
}
