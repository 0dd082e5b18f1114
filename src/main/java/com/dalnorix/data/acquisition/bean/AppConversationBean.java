/*
 * Request payload for an app session: besides the device and app fields captured by BaseBean, it
 * records the session id current in the data center when the bean is built.
 */
package com.dalnorix.data.acquisition.bean;

import com.dalnorix.data.acquisition.core.AcquisitionFacade;

/**
 * app会话请求数据
 */
public class AppConversationBean extends BaseBean {

    //会话ID
    private String session_id;

    public AppConversationBean() {
        this.session_id = AcquisitionFacade.getInstance().getDataCenter().getSessionId();
    }


    public String getSession_id() {
        return session_id;
    }


    @Override
    public String toString() {
        // BaseBean does not override toString, so the prefix is Object's class-name-and-hash form.
        return super.toString() + "AppConversationBean{" +
                "session_id='" + session_id + '\'' +
                '}';
    }
}
