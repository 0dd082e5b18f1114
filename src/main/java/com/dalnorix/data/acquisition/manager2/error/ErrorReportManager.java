/*
 * Turns a caller's error description into an internal error record, adds the current page and
 * user, and hands it to the base manager's send path. A single shared instance is created lazily,
 * and it keeps the session info and sink from the first getInstance call.
 */
package com.dalnorix.data.acquisition.manager2.error;

import com.dalnorix.data.acquisition.beanExternal.ErrorBean;
import com.dalnorix.data.acquisition.beanInternal.ErrorBean_SDKPrivate;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.data2.storage.ReportSink;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;

public class ErrorReportManager extends BaseDataManager implements ErrorReporter {

    /**
     * Volatile so that the double-checked creation below hands other threads a fully constructed
     * instance.
     */
    private static volatile ErrorReportManager instance;

    private ErrorReportManager(SessionInfo sessionInfo, ReportSink reportSink) {
        super(sessionInfo, reportSink);
    }

    /**
     * Only the first call's arguments are used; later calls return the existing instance whatever
     * they pass.
     */
    public static ErrorReportManager getInstance(SessionInfo sessionInfo, ReportSink reportSink) {
        if (instance == null) {
            synchronized (ErrorReportManager.class) {
                if (instance == null) {
                    instance = new ErrorReportManager(sessionInfo, reportSink);
                }
            }
        }
        return instance;
    }

    @Override
    public void report(ErrorBean errorBean) {
        ErrorBean_SDKPrivate errorBean_sdk = new ErrorBean_SDKPrivate(
                SessionInfo.getInstance());

        errorBean_sdk.setError_code(errorBean.getError_code());
        errorBean_sdk.setError_desc(errorBean.getError_desc());
        errorBean_sdk.setError_info(errorBean.getError_info());
        errorBean_sdk.setError_type(errorBean.getError_type());
        // Page id, page sid and user id are read from the shared store when report runs, not from
        // the caller's bean, so they reflect the page current at that moment.
        errorBean_sdk.setPage_id(getStore().getPageId());
        errorBean_sdk.setPage_sid(getStore().getPageSid());
        errorBean_sdk.setUser_id(getStore().getUserId());

        sendBean(errorBean_sdk, ErrorBean_SDKPrivate.class);
    }
}
