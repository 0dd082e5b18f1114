/*
 * Declares the single hook run when a scheduled reminder alarm fires.
 */
package cn.obrinex.kznk.utils.alarmUtils;

/**
 *
 * 重写onAlarm()方法实现闹钟触发后内容
 */
public interface AlarmCallback {
    void onAlarm();
}
