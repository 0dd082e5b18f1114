/*
 * Records a list of network speed results, storing for each given entry the object returned by its
 * clone method; log_type is not assigned, so it stays null.
 */
package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.beanExternal.SpeedJsonBean;
import com.dalnorix.data.acquisition.data2.SessionInfo;

import java.util.ArrayList;
import java.util.List;

public class SpeedBean_SDKPrivate extends BaseBean_SDKPrivate {
    private List<SpeedJsonBean> speed_log; //网络测速详情

    public SpeedBean_SDKPrivate(SessionInfo sessionInfo,List<SpeedJsonBean> speed_log) {
        super(sessionInfo);
        // A null list leaves speed_log null rather than empty; a null element throws
        // NullPointerException when clone is called on it.
        if(speed_log!=null) {
            this.speed_log = new ArrayList<>();
            for (SpeedJsonBean speedJsonBean: speed_log) {
                SpeedJsonBean speedJsonBean_new = speedJsonBean.clone();
                this.speed_log.add(speedJsonBean_new);
            }
        }
    }

    public List<SpeedJsonBean> getSpeed_log() {
        return speed_log;
    }

    /**
     * Stores the given list reference as is, without the per-entry cloning done by the
     * constructor.
     */
    public void setSpeed_log(List<SpeedJsonBean> speed_log) {
        this.speed_log = speed_log;
    }
}
