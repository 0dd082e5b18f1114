/*
 * Holds one shared store for the ad SDK's init data and forwards log switches to STCAdLog.
 * getInitData returns null until init has run, and a later init replaces the data.
 */
package com.library.starcor.ad.External;

import com.library.starcor.ad.External.bean.InitData;
import com.library.starcor.ad.log.STCAdLog;

/**
 * Holds the SDK's init data and its log switches.
 */
class Dispatcher {
    private static final Dispatcher INSTANCE = new Dispatcher();
    /**
     * Volatile so data set by init on one thread is seen by readers on others.
     */
    private volatile InitData initData;

    static Dispatcher getInstance() {
        return INSTANCE;
    }

    void init(InitData initData) {
        this.initData = initData;
    }

    InitData getInitData() {
        return initData;
    }

    void logToConsole(boolean yes) {
        STCAdLog.setLogoutToConsole(yes);
    }

    void logToFile(boolean yes) {
        STCAdLog.setLogoutToFile(yes);
    }
}
