package com.dalnorix.data.acquisition.manager2.startup;

/**
 * Receives the app startup time and the part of it spent on ads.
 */
public interface StartUpListener {
    /**
     * 上报启动耗时
     * @param totalDuration 总时长
     * @param adDuration 广告时长，须小于总时长
     */
    void reportStartUp(long totalDuration, long adDuration);
}
