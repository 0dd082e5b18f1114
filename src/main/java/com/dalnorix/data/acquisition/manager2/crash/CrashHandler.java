/*
 * Installs itself as the process's default uncaught-exception handler and turns each crash into an
 * error report. It then passes the crash on to the handler that was installed before it.
 */
package com.dalnorix.data.acquisition.manager2.crash;

import android.app.Application;

import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.beanExternal.ErrorBean;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Field initialization runs before the constructor replaces the default, so this holds the
     * previous handler.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler(Application app) {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        reportCrash(t, e);
        defaultHandler.uncaughtException(t, e);
    }

    private void reportCrash(Thread t, Throwable e) {
        if (e == null) {
            return;
        }

        StringBuilder crashReport = new StringBuilder();
        // The text mirrors a printed stack trace: the exception string, then one tab-indented "at"
        // line per frame, with no causes.
        crashReport.append(e.toString() + "\n");

        StackTraceElement[] elements = e.getStackTrace();
        if (elements != null) {
            for (StackTraceElement item : elements) {
                crashReport.append("\tat " + item + "\n");
            }
        }

        //send
        STCBigData.sendErrorData(new ErrorBean("crash", "10010000", e.getClass().getName(), crashReport.toString()));
    }
}
