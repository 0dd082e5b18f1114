/*
 * Receives each sample bean a collector produces, or a notice that its collection failed.
 */
package com.dalnorix.data.acquisition.manager2.collector;

import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;

public interface CollectorCallback {
    void onError(Collector collector);

    void onData(Collector collector, BaseBean_SDKPrivate data);
}
