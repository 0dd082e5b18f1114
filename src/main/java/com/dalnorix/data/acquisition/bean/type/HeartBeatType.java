/*
 * Enumerates the playback kinds a heartbeat request can report, plus VIEW.
 */
package com.dalnorix.data.acquisition.bean.type;

/**
 * 用于心跳请求的播放类型
 *
 */
public enum HeartBeatType {
    VOD, PLAYBACK, LIVE, TIMESHIFT, VIEW
}
