package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.data2.SessionInfo;

/**
 * An error log (log_type "error") with the page it happened on.
 */
public class ErrorBean_SDKPrivate extends BaseBean_SDKPrivate {
    private String error_type;
    private String error_code;
    private String error_desc;
    private String error_info;
    private String page_id;
    private String page_sid;

    public ErrorBean_SDKPrivate(SessionInfo sessionInfo) {
        super(sessionInfo);
        this.log_type = "error";
    }

    public void setError_type(String error_type) {
        this.error_type = error_type;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setError_desc(String error_desc) {
        this.error_desc = error_desc;
    }

    public void setError_info(String error_info) {
        this.error_info = error_info;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public void setPage_sid(String page_sid) {
        this.page_sid = page_sid;
    }
}
