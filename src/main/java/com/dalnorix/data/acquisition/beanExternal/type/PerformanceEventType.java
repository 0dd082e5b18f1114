/*
 * Lists three performance event kinds, written as lowercase constant names.
 */
package com.dalnorix.data.acquisition.beanExternal.type;

public enum PerformanceEventType {
    ready_page,loaded_page,undefine;
}
