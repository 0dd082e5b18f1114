/*
 * Enumerates player events from api and ready through buffer, drag, error, play, pause, stop and
 * finish.
 */
package com.dalnorix.data.acquisition.bean.type;

/**
 * 播放事件类型
 *
 */
public enum PlayEventType {
    api, ready, buffer, drag, error, play, pause, stop ,finish
}
