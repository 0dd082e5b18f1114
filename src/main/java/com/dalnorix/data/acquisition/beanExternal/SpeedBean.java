/*
 * Wraps a list of SpeedJsonBean speed-test records under the speed_log name. The constructor
 * stores the list reference as given, in a public field.
 */
package com.dalnorix.data.acquisition.beanExternal;

import java.util.List;

/**
 * 采集测速
 *
 */
public class SpeedBean implements BaseBeanExternal {

    public List<SpeedJsonBean> speed_log;

    public SpeedBean(List<SpeedJsonBean> speed_log) {
        this.speed_log = speed_log;

    }

    @Override
    public String toString() {
        return "SpeedBean{" +
                "speed_log=" + speed_log +
                '}';
    }
}
