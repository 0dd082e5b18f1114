/*
 * Base for data that DataReporter can send: subclasses supply the report URLs, a per-URL transform
 * and the HTTP method, and fill reportData, which becomes the request parameters. report() sends
 * this object with a callback that only logs.
 */
package com.library.starcor.ad.report;

import com.library.starcor.ad.log.STCAdLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ReportableData {

    /**
     * Uses the runtime subclass name, so logs show the concrete type.
     */
    public final String TAG = getClass().getSimpleName();

    /**
     * Returned as-is by getReportData and read by DataReporter right after each transform call.
     */
    protected Map<String, String> reportData = new HashMap<>();

    /**
     * 上报地址
     *
     * @return
     */
    public abstract List<String> getReportUrls();

    /**
     * 替换关键字
     *
     * @param url
     * @return
     */
    public abstract String transform(String url);

    /**
     * 根据地址获取请求方式
     *
     * @param url
     * @return
     */
    public abstract DataReporter.ReportMethod getReportMethod(String url);

    /**
     * 获取请求参数
     * @return
     */
    public final Map<String, String> getReportData() {
        return reportData;
    }

    public void report() {
        DataReporter.reportData(this, new DataReporter.ReportCallback() {
            @Override
            public void onSuccess(ReportableData data) {
                STCAdLog.i(TAG, "report data(" + data.getDesc() + ") success");
            }

            @Override
            public void onFail(ReportableData data, int errorCode, String errorMsg) {
                STCAdLog.i(TAG, "report data(" + data.getDesc() + ") fail");
            }
        });
    }

    /**
     * 获取描述（简单描述一下类型，方便看log）
     *
     * @return
     */
    public String getDesc() {
        // Empty by default, so log lines read "report data()" unless a subclass overrides it.
        return "";
    }

}
