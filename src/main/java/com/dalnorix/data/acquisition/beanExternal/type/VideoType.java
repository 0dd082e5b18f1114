/*
 * Lists video kinds, including a NULL constant that is not a Java null.
 */
package com.dalnorix.data.acquisition.beanExternal.type;

public enum VideoType {
    VOD,PLAYBACK, LIVE, TIMESHIFT, NULL
}
