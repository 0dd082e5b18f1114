/*
 * Builds one report URL per bean type from a single base URL shared across threads. setReportUrl
 * may run on any thread, and getReportUrl appends the type code taken from BeanCodeMapper.
 */
package com.dalnorix.data.acquisition.utils;

import android.text.TextUtils;

/**
 * Report URLs: the base set by STCBigData.setReportUrl followed by the type's code, e.g.
 * http://host/bigdata/api/ + "behavior". Empty while no base is set.
 */
public class ReportUrlUtils {
    /**
     * Volatile so that a base set on one thread is seen by reporting threads. A null base is
     * stored as "".
     */
    private static volatile String baseUrl = "";

    public static void setReportUrl(String base) {
        baseUrl = base == null ? "" : base;
    }

    public static String getReportUrl(Class beanType) {
        if (TextUtils.isEmpty(baseUrl) || beanType == null) {
            return "";
        }
        return (baseUrl.endsWith("/") ? baseUrl : baseUrl + "/") + BeanCodeMapper.getTypeCode(beanType);
    }
}
