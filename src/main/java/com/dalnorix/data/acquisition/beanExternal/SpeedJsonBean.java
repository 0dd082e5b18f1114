/*
 * Models one speed-test record: a t_sid and a list of ActionList entries. Each entry has url,
 * content_type, download_speed, delay_time and packet_loss_rate strings plus a Log of ping and
 * trace details. clone builds a partly deep copy.
 */
package com.dalnorix.data.acquisition.beanExternal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 测速json
 *
 */
public class SpeedJsonBean implements Serializable {

    public String t_sid = "";

    public List<ActionList> action_list;

    @Override
    public String toString() {
        return "SpeedJsonBean{" +
                "t_sid='" + t_sid + '\'' +
                ", action_list=" + action_list +
                '}';
    }

    /**
     * Overrides Object.clone with a public version that returns SpeedJsonBean and never calls
     * super.clone. No Cloneable check therefore applies, and no CloneNotSupportedException can
     * arise.
     */
    @Override
    public SpeedJsonBean clone() {
        SpeedJsonBean bean = new SpeedJsonBean();
        bean.t_sid = this.t_sid;

        // A null action_list stays null in the copy.
        if (this.action_list != null) {
            List<ActionList> listTemp = new ArrayList<>();
            for (ActionList action_list : this.action_list) {
                // Every element and its log must be non-null, or this loop throws
                // NullPointerException. As inner classes, the new ActionList and Log objects are
                // bound to this source bean as their enclosing instance, not to the copy.
                ActionList actionList = new ActionList();
                actionList.url = action_list.url;
                actionList.content_type = action_list.content_type;
                actionList.download_speed = action_list.download_speed;
                actionList.delay_time = action_list.delay_time;
                actionList.packet_loss_rate = action_list.packet_loss_rate;

                // The copy goes only one level deeper: the ping and trace references are shared,
                // so editing ping.detail on the copy also changes the source.
                Log logTemp = new Log();
                logTemp.ping = action_list.log.ping;
                logTemp.trace = action_list.log.trace;
                actionList.log = logTemp;

                listTemp.add(actionList);
            }
            bean.action_list = listTemp;

        }

        return bean;
    }

    public class ActionList {
        public String url;
        public String content_type;
        public String download_speed;
        public String delay_time;
        public String packet_loss_rate;

        public Log log;

        @Override
        public String toString() {
            return "ActionList{" +
                    "url='" + url + '\'' +
                    ", content_type='" + content_type + '\'' +
                    ", download_speed='" + download_speed + '\'' +
                    ", delay_time='" + delay_time + '\'' +
                    ", packet_loss_rate='" + packet_loss_rate + '\'' +
                    ", log=" + log +
                    '}';
        }
    }

    public class Log {
        public Ping ping;
        public Trace trace;

    }

    public class Ping {
        public String detail;
    }

    public class Trace {

        public String detail;

    }
}
