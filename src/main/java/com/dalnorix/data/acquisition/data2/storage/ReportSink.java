/*
 * Receives report beans, singly or as a list, together with a class and a boolean flag.
 */
package com.dalnorix.data.acquisition.data2.storage;

import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;

import java.util.List;

public interface ReportSink {
    void enqueueAll(List<BaseBean_SDKPrivate> dataList, Class clazz, boolean retryTimes);
    void enqueue(BaseBean_SDKPrivate data, Class clazz, boolean dropOnReject);
}
