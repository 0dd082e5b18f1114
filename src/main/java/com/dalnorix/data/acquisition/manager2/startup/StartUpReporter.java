/*
 * Reports app start-up time at most once per app run. reportStartUp validates the durations, fills
 * a StartUpBean_SDKPrivate with extra device fields from the stored init data, and hands it to
 * sendBean. It then sets uploaded so later calls are refused. Dispatcher event 0 records a start
 * timestamp and event 1 clears both uploaded and that timestamp, so a report is accepted again
 * after the next start.
 */
package com.dalnorix.data.acquisition.manager2.startup;

import com.dalnorix.data.acquisition.beanInternal.StartUpBean_SDKPrivate;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.data2.storage.ReportSink;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;
import com.dalnorix.data.acquisition.utils.LogUtil;

import java.util.Map;

public class StartUpReporter extends BaseDataManager implements StartUpListener {
    private static volatile StartUpReporter instance;

    private StartUpReporter(SessionInfo sessionInfo, ReportSink reportSink) {
        super(sessionInfo, reportSink);
    }

    /**
     * Only the first call's arguments construct the instance.
     */
    public static StartUpReporter getInstance(SessionInfo sessionInfo, ReportSink reportSink) {
        if (instance == null) {
            synchronized (StartUpReporter.class) {
                if (instance == null) {
                    instance = new StartUpReporter(sessionInfo, reportSink);
                }
            }
        }
        return instance;
    }

    /**
     * Set only after a successful validation and send; cleared only by reset.
     */
    boolean uploaded;    //上报标识 true 已经上报，不再上报
    /**
     * Holds the System.nanoTime value from markStart; -1 means no start has been marked since
     * creation or the last reset.
     */
    long startNanos = -1;

    @Override
    public void reportStartUp(long totalDuration, long adDuration) {
        if (uploaded) {
            LogUtil.error("-STARTUP ", "has upload start up");
            return;
        }
        // Requires 0 <= ad < total: total 3000 with ad 500 passes, total 500 with ad 500 fails,
        // and total 0 always fails because ad cannot be below 0.
        if (totalDuration < 0 || adDuration < 0 || adDuration >= totalDuration) {
            LogUtil.error("-STARTUP ", "upload start up error--->total_duration=" + totalDuration + ",ad_duration=" + adDuration);
            return;
        }
        StartUpBean_SDKPrivate subsdkp = new StartUpBean_SDKPrivate(getStore());
        subsdkp.setAd_duration(String.valueOf(adDuration));
        subsdkp.setDuration(String.valueOf(totalDuration));
        // Falls back to null when either the init data or its ext info is missing, which skips
        // every device field below.
        Map map = getStore().getInitDataValue() != null && getStore().getInitDataValue().getExtInfo() != null ? getStore().getInitDataValue().getExtInfo() : null;
        if (map != null) {
            // Each field uses the map value's toString or an empty string when the key is absent
            // or null, so missing keys never leave a setter unset.
            subsdkp.setFactory_id(map.get("factory_id") == null ? "" : map.get("factory_id").toString());
            subsdkp.setDevice_version(map.get("device_version") == null ? "" : map.get("device_version").toString());
            subsdkp.setSoft_version(map.get("soft_version") == null ? "" : map.get("soft_version").toString());
            subsdkp.setSerial_number(map.get("serial_number") == null ? "" : map.get("serial_number").toString());
            subsdkp.setCa_number(map.get("ca_number") == null ? "" : map.get("ca_number").toString());
            subsdkp.setAc_code(map.get("ac_code") == null ? "" : map.get("ac_code").toString());
            subsdkp.setCpu_type(map.get("cpu_type") == null ? "" : map.get("cpu_type").toString());
            subsdkp.setRelease_date(map.get("release_date") == null ? "" : map.get("release_date").toString());
            subsdkp.setLauncher_version(map.get("launcher_version") == null ? "" : map.get("launcher_version").toString());
            subsdkp.setGpu(map.get("gpu") == null ? "" : map.get("gpu").toString());
            subsdkp.setCpu(map.get("cpu") == null ? "" : map.get("cpu").toString());
            subsdkp.setFrequency(map.get("frequency") == null ? "" : map.get("frequency").toString());
            subsdkp.setMemory_size(map.get("memory_size") == null ? "" : map.get("memory_size").toString());
            subsdkp.setStorage(map.get("storage") == null ? "" : map.get("storage").toString());
        }
        sendBean(subsdkp, StartUpBean_SDKPrivate.class);
        // Set after sendBean returns, so an exception inside sendBean leaves the flag clear and a
        // later call can retry.
        uploaded = true;
    }

    @Override
    public void onEvent(int events, Object data) {
        // The inherited handler runs before this class reacts to codes 0 and 1, the codes
        // AbsLifecycle sends for app start and exit.
        super.onEvent(events, data);
        switch (events) {
            case 0:
                markStart();
                break;
            case 1:
                reset();
                break;
        }
    }

    void markStart() {
        startNanos = System.nanoTime();
    }

    /**
     * Allows one more start-up report and clears the start mark.
     */
    void reset() {
        uploaded = false;
        startNanos = -1L;
    }
}
