/*
 * Error report payload. The caller supplies type, code, description and detail text, and the
 * constructor adds the page sid and page id current in the data center, alongside the base device
 * fields captured by BaseBean.
 */
package com.dalnorix.data.acquisition.bean;

import com.dalnorix.data.acquisition.core.AcquisitionFacade;

/**
 * 错误消息
 */
public class ErrorBean extends BaseBean {
    //错误类型
    //错误码
    //错误描述
    //错误信息
    private String error_type;
    private String error_code;
    private String error_desc;
    private String error_info;
    private String page_sid;
    private String page_id;


    /**
     * The four arguments are stored as given, null included. page_sid and page_id are read after
     * BaseBean's constructor has already taken its own snapshot.
     */
    public ErrorBean(String error_type, String error_code, String error_desc, String error_info) {
        this.error_type = error_type;
        this.error_code = error_code;
        this.error_desc = error_desc;
        this.error_info = error_info;
        this.page_sid = AcquisitionFacade.getInstance().getDataCenter().getPageSid();
        this.page_id = AcquisitionFacade.getInstance().getDataCenter().getPageId();
    }


    /**
     * 获取 page_sid
     */
    public String getPage_sid() {
        return page_sid;
    }

    public String getPage_id() {
        return page_id;
    }

    public String getError_type() {
        return error_type;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_desc() {
        return error_desc;
    }

    public String getError_info() {
        return error_info;
    }

    @Override
    public String toString() {
        // Lists only the four error fields; the page ids and the inherited base fields are left
        // out of the text.
        return "ErrorBean{" +
                "error_type='" + error_type + '\'' +
                ", error_code='" + error_code + '\'' +
                ", error_desc='" + error_desc + '\'' +
                ", error_info='" + error_info + '\'' +
                '}';
    }
}
