/*
 * Speed test upload payload that holds a list of SpeedJsonBean results on top of the base fields
 * and offers a deep-copying clone.
 */
package com.dalnorix.data.acquisition.bean;

import java.util.ArrayList;
import java.util.List;

public class SpeedBean extends BaseBean {
    private List<SpeedJsonBean> speed_log;
    public SpeedBean(List<SpeedJsonBean> speed_log) {
        this.speed_log = speed_log;
    }

    @Override
    public String toString() {
        return "SpeedBean{" +
                "speed_log=" + speed_log.toString() +
                '}';
    }

    public List<SpeedJsonBean> getSpeed_log() {
        return speed_log;
    }


    /**
     * Builds a new SpeedBean instead of calling super.clone. Each list element is cloned, but the
     * base fields are read again from the data center by BaseBean's constructor rather than
     * copied. A null list stays null.
     */
    @Override
    public SpeedBean clone() {
        List<SpeedJsonBean> speed_log = null;

        if (this.speed_log != null) {
            speed_log = new ArrayList<>();
            for (SpeedJsonBean speedJsonBean : this.speed_log) {
                speed_log.add(speedJsonBean.clone());
            }
        }
        return new SpeedBean(speed_log);
    }
}
