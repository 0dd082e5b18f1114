/*
 * Listens on the message center for messages tagged 4096 and calls report() on any
 * BaseTrackingReportData payload. initReport creates one shared instance, whose constructor
 * registers it. release unregisters and clears that instance, so a later initReport registers a
 * fresh one.
 */
package com.library.starcor.ad.report;

import com.library.starcor.ad.report.tracking.BaseTrackingReportData;
import com.library.starcor.xul.message.XulMessageCenter;
import com.library.starcor.xul.message.XulSubscriber;
import com.library.starcor.xul.message.XulThreadMode;

/**
 * 数据收集
 */

public class DataCollector {

    public static final String TAG = DataCollector.class.getSimpleName();

    private static DataCollector dataReport;

    public DataCollector() {
        //注册订阅的事件
        XulMessageCenter.getDefault().register(this);
    }

    /**
     * 初始化
     */
    public static void initReport() {
        if (dataReport == null) {
            dataReport = new DataCollector();
        }
    }

    /**
     * 反注册
     */
    public static void release() {
        if (dataReport != null) {
            XulMessageCenter.getDefault().unregister(dataReport);
            dataReport = null;
        }
    }

    /**
     * The tag matches the one the tracking data factories post with; payloads of any other type
     * are ignored.
     */
    @XulSubscriber(tag = 4096, mode = XulThreadMode.ASYNC)
    private void eventReport(Object msgData) {
        if (msgData == null) {
            return;
        }
        if (msgData instanceof BaseTrackingReportData) {
            ((BaseTrackingReportData)msgData).report();
        }
    }

}
