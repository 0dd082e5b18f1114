/*
 * Network speed test record: a test sid and a list of per-URL actions, each with content type,
 * download speed, delay, packet loss and a log holding trace and ping detail. clone copies the
 * record down to the Log level, and the nested types are inner classes tied to an enclosing
 * SpeedJsonBean.
 */
package com.dalnorix.data.acquisition.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络测速数据实体
 */

public class SpeedJsonBean implements Serializable {

    public String t_sid;
    public List<ActionList> action_list;

    @Override
    public String toString() {
        return "SpeedJsonBean{" +
                "t_sid='" + t_sid + '\'' +
                ", action_list=" + action_list.toString() +
                '}';
    }

    /**
     * Gives the copy its own list and its own ActionList and Log objects, so edits to those in the
     * copy do not touch the original. A null action_list stays null.
     */
    @Override
    public SpeedJsonBean clone() {
        SpeedJsonBean speedJsonBean = new SpeedJsonBean();
        speedJsonBean.t_sid = this.t_sid;
        List<ActionList> actionLists = null;
        if (action_list != null) {
            actionLists = new ArrayList<>();
            for (ActionList actionList : this.action_list) {
                // Created inside this instance method, so the new ActionList and Log objects have
                // the original SpeedJsonBean as their enclosing instance, not the copy.
                ActionList newActionList = new ActionList();
                newActionList.url = actionList.url;
                newActionList.content_type = actionList.content_type;
                newActionList.download_speed = actionList.download_speed;
                newActionList.delay_time = actionList.delay_time;
                newActionList.packet_loss_rate = actionList.packet_loss_rate;
                Log log = new Log();
                // Ping and Trace objects are shared by reference between the original and the
                // copy, so a change to their detail text is seen by both.
                log.ping = actionList.log.ping;
                log.trace = actionList.log.trace;
                newActionList.log = log;

                actionLists.add(newActionList);
            }
        }

        speedJsonBean.action_list = actionLists;
        return speedJsonBean;
    }

    /**
     * Non-static inner class, so an instance can only be created through an enclosing
     * SpeedJsonBean.
     */
    public  class ActionList {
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
        public Trace trace;
        public Ping ping;
    }

    public class Trace {
        public String detail;
    }

    public class Ping {
        public String detail;
    }

}
