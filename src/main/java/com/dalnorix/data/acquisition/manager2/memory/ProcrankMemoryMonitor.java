/*
 * Reads this app's VSS, RSS, PSS and USS by running procrank through a shell and parsing its
 * output line. It then adds system-wide memory figures from ActivityManager and reports both
 * through the callback. A run that reaches the end calls scheduleNext(). Any exception goes to
 * onError instead, without scheduling.
 */
package com.dalnorix.data.acquisition.manager2.memory;

import android.app.ActivityManager;
import android.app.Service;

import com.dalnorix.data.acquisition.beanInternal.MemoryInfo_SDKPrivate;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.manager2.collector.BaseCollector;
import com.dalnorix.data.acquisition.manager2.collector.CollectorCallback;
import com.dalnorix.data.acquisition.utils.AppContextHolder;
import com.dalnorix.data.acquisition.utils.RootShell;

/**
 * procrank 获取内存使用信息
 *
 */
public class ProcrankMemoryMonitor extends BaseCollector {
    ActivityManager activityManager;

    public ProcrankMemoryMonitor(String tag) {
        super(tag);
        activityManager = (ActivityManager) AppContextHolder.getContext().getSystemService(Service.ACTIVITY_SERVICE);
    }

    @Override
    public void start(SessionInfo dataContext, CollectorCallback callback, int interval) {
        super.start(dataContext, callback, interval);
        handler.postDelayed(task, this.interval);
    }

    @Override
    protected Runnable createTask() {
        return new ProcrankTask();
    }

    class ProcrankTask implements Runnable {
        //  VSS：总虚拟内存
        //  RSS：当前常驻内存(实际使用的物理内存)
        //  PSS：分摊共享内存(比例分配的共享库占用的内存)
        //  USS：独占内存
        @Override
        public void run() {
            if (!isRunning())
                return;

            try {
                // The output is filtered by the package name with grep, and whether root is
                // available is passed along to the shell helper.
                RootShell.CommandResult result = RootShell.exec4("procrank |grep " + AppContextHolder.getContext().getPackageName(),
                        RootShell.isRootAvailable());

                if (result.exitCode != 0) {
                    if (callback != null && running)
                        callback.onError(ProcrankMemoryMonitor.this);
                }

                // Columns are split on whitespace and index 0 is skipped. For "1234 45000K 30000K
                // 12000K 10000K pkg", indexes 1 to 4 give VSS, RSS, PSS and USS.
                String[] resultArray = result.successMsg.trim().split("\\s+");

                String s_vss = resultArray[1];
                // A trailing K is stripped before parsing, so "45000K" and "45000" both yield
                // 45000.
                long vss = Long.parseLong(s_vss.endsWith("K") ? s_vss.substring(0, s_vss.length() - 1) : s_vss);

                String s_rss = resultArray[2];
                long rss = Long.parseLong(s_rss.endsWith("K") ? s_rss.substring(0, s_rss.length() - 1) : s_rss);

                String s_pss = resultArray[3];
                long pss = Long.parseLong(s_pss.endsWith("K") ? s_pss.substring(0, s_pss.length() - 1) : s_pss);

                String s_uss = resultArray[4];
                long uss = Long.parseLong(s_uss.endsWith("K") ? s_uss.substring(0, s_uss.length() - 1) : s_uss);


                // The system-wide figures from ActivityManager are in bytes and are divided by
                // 1024 in the report.
                ActivityManager.MemoryInfo sysMemInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(sysMemInfo);

                // Running is checked again because the shell call can take a while, and stop() may
                // have happened in the meantime.
                if (callback != null && isRunning()) {
                    MemoryInfo_SDKPrivate info = new MemoryInfo_SDKPrivate(
                            dataContext, System.currentTimeMillis(), vss, rss, pss, uss,
                            sysMemInfo.availMem / 1024, sysMemInfo.lowMemory, sysMemInfo.threshold / 1024, sysMemInfo.totalMem / 1024
                    );
                    callback.onData(ProcrankMemoryMonitor.this, info);
                }

                scheduleNext();
            } catch (Exception e) {
                if (callback != null && running)
                    callback.onError(ProcrankMemoryMonitor.this);
            }
        }
    }

}
