/*
 * Holds a list of SpeedJsonBean records that is set once by the constructor and has no setter. The
 * getter returns that same list.
 */
package com.dalnorix.data.acquisition.beanExternal;

import java.util.List;

/**
 * 测速
 *
 */
public class SpeedTestBean implements BaseBeanExternal {

    private List<SpeedJsonBean> speed_log;


    public SpeedTestBean(List<SpeedJsonBean> speed_log) {
        this.speed_log = speed_log;
    }


    public List<SpeedJsonBean> getSpeed_log() {
        return speed_log;
    }

}
