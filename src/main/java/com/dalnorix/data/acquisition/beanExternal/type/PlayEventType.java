/*
 * Lists nine player event kinds, written as lowercase constant names.
 */
package com.dalnorix.data.acquisition.beanExternal.type;

public enum PlayEventType {
    api,ready,buffer,drag,error,play,pause,stop,finish
}
