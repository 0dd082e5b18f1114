/*
 * Owns the performance collectors, keyed by name, and acts as both their scheduler and their
 * callback. The constructor only registers memory, CPU and, on API 16 and later, frame-rate
 * collectors. schedule stops any collector already under the same name, stores the new one and
 * starts it with this manager as callback. Samples flow from onData into sendBean with the
 * Batch_SDKPrivate class, and a failing procrank memory collector is swapped for the other memory
 * collector.
 */
package com.dalnorix.data.acquisition.manager2.collector;

import android.os.Build;

import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.Batch_SDKPrivate;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.data2.storage.ReportSink;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;
import com.dalnorix.data.acquisition.manager2.collector.cpu.CpuCollector;
import com.dalnorix.data.acquisition.manager2.fps.FrameRateMonitor;
import com.dalnorix.data.acquisition.manager2.memory.MemoryMonitor;
import com.dalnorix.data.acquisition.manager2.memory.ProcrankMemoryMonitor;
import com.dalnorix.data.acquisition.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class CollectorManager extends BaseDataManager implements CollectorCallback, CollectorListener {
    public static String memTag = "dalnorix_mem";
    public static String cpuTag = "dalnorix_cpu";
    public static String fpsTag = "dalnorix_fps";
    private static volatile CollectorManager instance;
    /**
     * Keyed by getName, so a later collector with the same tag replaces the earlier one.
     */
    private Map<String, Collector> collectors = new HashMap<>();

    public static CollectorManager getInstance(SessionInfo store, ReportSink sink) {
        if (instance == null) {
            synchronized (CollectorManager.class) {
                if (instance == null) {
                    instance = new CollectorManager(store, sink);
                }
            }
        }
        return instance;
    }

    public CollectorManager(SessionInfo store, ReportSink sink) {
        super(store, sink);

        Collector memCollector = new ProcrankMemoryMonitor(memTag);
        Collector cpuCollector = new CpuCollector(cpuTag);
        collectors.put(memCollector.getName(), memCollector);
        collectors.put(cpuCollector.getName(), cpuCollector);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Collector fpsCollector = new FrameRateMonitor(fpsTag);
            collectors.put(fpsCollector.getName(), fpsCollector);
        } else {
            LogUtil.error("-PERFORMANCE", "(Build.VERSION.SDK_INT >= 16) is false! fps do not report");
        }
    }

    @Override
    public void schedule(Collector collector, int interval) {
        if (collector == null) {
            return;
        }
        String name = collector.getName();
        // Stopping the old instance first cancels its pending samples and quits its thread before
        // it is dropped from the map.
        if (collectors.containsKey(name)) {
            collectors.get(name).stop();
        }
        collectors.put(name, collector);
        if (!collector.isRunning()) {
            // interval arrives in seconds and is converted to milliseconds, so 5 becomes 5000 ms
            // between samples.
            collector.start(getStore(), this, interval * 1000);
        }
    }

    @Override
    public synchronized void onData(Collector collector, BaseBean_SDKPrivate data) {
        sendBean(data, Batch_SDKPrivate.class);
    }

    @Override
    public void onError(Collector collector) {
        LogUtil.error("-PERFORMANCE", collector.getName() + " collect error ");
        collector.stop();
        // fall back to the alternative memory collector
        if (collector instanceof ProcrankMemoryMonitor) {
            // The replacement reuses memTag, so schedule stops and overwrites the failed entry,
            // and its interval comes in seconds from config.
            schedule(new MemoryMonitor(memTag), STCBigDataConfig.getIntervalPerformance());
        }
    }
}
