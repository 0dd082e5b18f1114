/*
 * Extends the shared base record with a session id and sets log_type to session; subclasses may
 * overwrite log_type after this constructor runs.
 */
package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.data2.SessionInfo;

public class AppSessionBean_SDKPrivate extends BaseBean_SDKPrivate {
    protected String session_id;

    public AppSessionBean_SDKPrivate(SessionInfo sessionInfo) {
        super(sessionInfo);
        this.log_type = "session";
        // Starts as an empty string, not null, until setSession_id supplies a value.
        session_id = "";
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}
