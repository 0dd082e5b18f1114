/*
 * Samples this process's memory and the device's overall memory at the collector interval, and
 * reports each sample through the callback. The process id and ActivityManager are fetched once,
 * at construction. Each MemoryTask run queries them, builds one report, and then calls
 * scheduleNext().
 */
package com.dalnorix.data.acquisition.manager2.memory;

import android.app.ActivityManager;
import android.app.Service;
import android.os.Build;
import android.os.Debug;

import com.dalnorix.data.acquisition.beanInternal.MemoryInfo_SDKPrivate;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.manager2.collector.BaseCollector;
import com.dalnorix.data.acquisition.manager2.collector.CollectorCallback;
import com.dalnorix.data.acquisition.utils.AppContextHolder;

/**
 * 内存采集类
 *
 */
public class MemoryMonitor extends BaseCollector {
    int pid;
    ActivityManager activityManager;

    public MemoryMonitor(String tag) {
        super(tag);
        activityManager = (ActivityManager) AppContextHolder.getContext().getSystemService(Service.ACTIVITY_SERVICE);
        pid = android.os.Process.myPid();
    }

    @Override
    public void start(SessionInfo dataContext, CollectorCallback callback, int interval) {
        super.start(dataContext, callback, interval);
        handler.postDelayed(task, this.interval);
    }

    @Override
    protected Runnable createTask() {
        return new MemoryTask();
    }

    class MemoryTask implements Runnable {
        @Override
        public void run() {
            if (!running)
                return;

            int[] pids = {pid};
            // Only one pid is passed, so index 0 of the returned array holds this process.
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);

            //  这里对于api版本兼容处理
            long uss = 0;
            long rss = 0;

            // The private and shared totals are read only on API 19 and above; below that, uss and
            // rss stay 0.
            if (Build.VERSION.SDK_INT >= 19) {
                uss = memoryInfo[0].getTotalPrivateDirty() + memoryInfo[0].getTotalPrivateClean();
                // rss adds the shared clean and shared dirty pages to the private ones that make
                // up uss.
                rss = memoryInfo[0].getTotalPrivateDirty() + memoryInfo[0].getTotalPrivateClean() +
                        memoryInfo[0].getTotalSharedClean() + memoryInfo[0].getTotalSharedDirty();
            }

            long pss = memoryInfo[0].getTotalPss();
            ActivityManager.MemoryInfo sysMemInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(sysMemInfo);

            if (callback != null) {
                // Debug.MemoryInfo values are already in kB, while the system figures are bytes
                // and are divided by 1024. The slot that the procrank collector fills with VSS
                // gets 0 here.
                MemoryInfo_SDKPrivate info = new MemoryInfo_SDKPrivate(
                        dataContext, System.currentTimeMillis(), 0, rss, pss, uss,
                        sysMemInfo.availMem / 1024, sysMemInfo.lowMemory, sysMemInfo.threshold / 1024, sysMemInfo.totalMem / 1024
                );
                callback.onData(MemoryMonitor.this, info);
            }

            scheduleNext();
        }
    }

}
