/*
 * Samples CPU usage on the collector's thread. The first run stores process, system and idle time
 * readings as a baseline. Each later run turns the difference from the previous readings into a
 * process rate and an overall rate, reports them as a bean, then stores the new readings. A
 * reading of -1 is treated as unavailable: a missing baseline fires onError, while later bad
 * readings just skip one report.
 */
package com.dalnorix.data.acquisition.manager2.collector.cpu;

import com.dalnorix.data.acquisition.beanInternal.CPURate_SDKPrivate;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.manager2.collector.BaseCollector;
import com.dalnorix.data.acquisition.manager2.collector.CollectorCallback;
import com.dalnorix.data.acquisition.utils.CpuTimeUtil;

public class CpuCollector extends BaseCollector {
    /**
     * prevRateA holds the last process CPU time, prevRateB the last system time and prevRateC the
     * last idle time; -1 means no baseline yet.
     */
    float prevRateA = -1;
    float prevRateB = -1;
    float prevRateC = -1;

    public CpuCollector(String name) {
        super(name);
    }

    @Override
    public void start(SessionInfo store, CollectorCallback callback, int interval) {
        super.start(store, callback, interval);
        // The base start posts nothing, so the first sample is queued here after one interval.
        handler.postDelayed(task, this.interval);
    }

    @Override
    protected Runnable createTask() {
        return new SampleTask();
    }

    class SampleTask implements Runnable {
        @Override
        public void run() {
            if (!isRunning()) {
                return;
            }
            if (prevRateA == -1 && prevRateB == -1) {
                prevRateA = CpuTimeUtil.getProcessCpuTime();
                prevRateB = CpuTimeUtil.getSystemCpuTime();
                prevRateC = CpuTimeUtil.getIdleTime();
                if (prevRateA != -1 && prevRateB != -1) {
                    scheduleNext();
                } else {
                    if (callback != null && running) {
                        // callback error
                        callback.onError(CpuCollector.this);
                    }
                }
                return;
            } else {
                float systemCpuTime = CpuTimeUtil.getSystemCpuTime();
                float processCpuTime = CpuTimeUtil.getProcessCpuTime();
                float idleTime = CpuTimeUtil.getIdleTime();
                float process_cpu_rate;
                float cpu_rate;
                try {
                    if (systemCpuTime == -1 || processCpuTime == -1 || idleTime == -1
                            || prevRateA == -1 || prevRateB == -1 || prevRateC == -1
                            || systemCpuTime - prevRateB <= 0) {
                        throw new ArithmeticException();
                    }
                    // With process time rising 50 and system time rising 1000 since the last run,
                    // this gives 100 * 50 / 1000 = 5.
                    process_cpu_rate = 100 * (processCpuTime - prevRateA) / (systemCpuTime - prevRateB);
                    // Busy time is system minus idle: with previous 10000 and 8000 and now 11000
                    // and 8600, busy grows from 2000 to 2400, so 100 * 400 / 1000 = 40.
                    cpu_rate = 100 * (systemCpuTime - idleTime - (prevRateB - prevRateC)) / (systemCpuTime - prevRateB);
                } catch (Exception e) {
                    // Readings are still stored so the next run measures from this point rather
                    // than from an older or missing baseline.
                    scheduleNext();
                    prevRateA = processCpuTime;
                    prevRateB = systemCpuTime;
                    prevRateC = idleTime;
                    return;
                }
                if (callback != null && isRunning()) {
                    long ts = System.currentTimeMillis();
                    CPURate_SDKPrivate bean = new CPURate_SDKPrivate(dataContext, ts, cpu_rate, process_cpu_rate);
                    callback.onData(CpuCollector.this, bean);
                }
                prevRateA = processCpuTime;
                prevRateB = systemCpuTime;
                prevRateC = idleTime;
                // scheduleNext
                scheduleNext();
            }
        }
    }
}
