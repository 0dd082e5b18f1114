/*
 * Carries a list of beans, the bean class used to pick a report URL, and a retry flag. When
 * sending fails, dispatch turns the request into an ErrorRecord for the reporter.
 */
package com.dalnorix.data.acquisition.manager2.request;

import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.errors.ErrorRecord;
import com.dalnorix.data.acquisition.manager2.ErrorReporter;

import java.util.List;

public class BaseRequest {
    /**
     * Stays true unless the three-argument constructor sets it; the no-arg constructor also leaves
     * beans and type null.
     */
    protected boolean retryable = true;
    protected List<BaseBean_SDKPrivate> beans;
    protected Class type;

    public BaseRequest() {

    }

    public BaseRequest(List<BaseBean_SDKPrivate> beans, Class type, boolean retryable) {
        this.beans = beans;
        this.type = type;
        this.retryable = retryable;
    }

    public List<BaseBean_SDKPrivate> getBeans() {
        return beans;
    }

    public Class getType() {
        return type;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public void dispatch(ErrorReporter reporter) {
        // 发送失败，记录错误上报
        reporter.addError(new ErrorRecord(getType(), getBeans()));
    }

}
