/*
 * Receives speed samples and forwards each one for reporting. It wraps the sample's speed_log
 * together with the SessionInfo singleton into a SpeedBean_SDKPrivate. The inherited sendBean then
 * takes that bean with its class as the report type.
 */
package com.dalnorix.data.acquisition.manager2.speed;

import com.dalnorix.data.acquisition.beanExternal.SpeedBean;
import com.dalnorix.data.acquisition.beanInternal.SpeedBean_SDKPrivate;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.data2.storage.ReportSink;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;

public class SpeedManager extends BaseDataManager implements SpeedListener {
    private static volatile SpeedManager instance;

    private SpeedManager(SessionInfo sessionInfo, ReportSink reportSink) {
        super(sessionInfo, reportSink);
    }

    /**
     * The arguments only take effect on the first call; later callers get the first instance
     * whatever they pass.
     */
    public static SpeedManager getInstance(SessionInfo sessionInfo, ReportSink reportSink) {
        if (null == instance) {
            synchronized (SpeedManager.class) {
                if (null == instance) {
                    instance = new SpeedManager(sessionInfo, reportSink);
                }
            }
        }
        return instance;
    }

    @Override
    public void uploadSpeed(SpeedBean speedBean) {
        // Reads SessionInfo.getInstance() rather than the session passed to the constructor; a
        // null bean throws NullPointerException when speed_log is read.
        sendBean(new SpeedBean_SDKPrivate(SessionInfo.getInstance(), speedBean.speed_log), SpeedBean_SDKPrivate.class);
    }
}
