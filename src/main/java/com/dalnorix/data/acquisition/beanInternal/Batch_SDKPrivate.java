/*
 * Adds nothing to the base record, so its log_type stays null.
 */
package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.data2.SessionInfo;

public class Batch_SDKPrivate extends BaseBean_SDKPrivate {

    public Batch_SDKPrivate(SessionInfo sessionInfo){
        super(sessionInfo);
    }
}
