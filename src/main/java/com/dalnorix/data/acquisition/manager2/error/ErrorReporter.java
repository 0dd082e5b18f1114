/*
 * Contract for reporting an error record; ErrorReportManager implements it.
 */
package com.dalnorix.data.acquisition.manager2.error;

import com.dalnorix.data.acquisition.beanExternal.ErrorBean;

/**
 * 错误信息事件接口
 */
public interface ErrorReporter {
    void report(ErrorBean errorBean);
}
