/*
 * Enumerates video kinds, with NULL as a real constant rather than a null reference.
 */
package com.dalnorix.data.acquisition.bean.type;

/**
 * 影片类型
 *
 */
public enum VideoType {
    VOD, PLAYBACK, LIVE, TIMESHIFT, NULL
}
