/*
 * Holds a list of SpeedJsonBean speed test results on top of the base fields; the list is kept as
 * passed, with no copy or clone.
 */
package com.dalnorix.data.acquisition.bean;

import java.util.List;

public class SpeedTestBean extends BaseBean{
    private List<SpeedJsonBean> speed_log;
    public SpeedTestBean(List<SpeedJsonBean> speed_log) {
        this.speed_log = speed_log;
    }

    public List<SpeedJsonBean> getSpeed_log() {
        return speed_log;
    }
}
