/*
 * Sends a list of URLs, decoded but without macro replacement, and hands the caller one result per
 * URL once all have answered. The static report sets the counter to the list size and posts the
 * instance under tag 4096. DataCollector then calls report(), and each onSuccess or onFail stores
 * a result under curReportUrl and decrements the counter, calling the Action when it reaches zero.
 */
package com.library.starcor.ad.report.tracking;

import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.report.DataReporter;
import com.library.starcor.ad.report.ReportableData;
import com.library.starcor.ad.utils.Action;
import com.library.starcor.xul.message.XulMessageCenter;

import java.util.HashMap;
import java.util.List;

public class ExtTrackingEventData extends BaseTrackingReportData{

    private List<String> mDataReportUrls;
    private HashMap<String, FailReason> mResultMap;
    private Action<HashMap<String, FailReason>> mCallback;
    /**
     * Decremented only inside the synchronized checkReportFinished.
     */
    private volatile int mReportTaskNum;

    @Override
    public List<String> getReportUrls() {
        return mDataReportUrls;
    }

    @Override
    protected String replaceUrlMacro(String url) {
        return url;
    }

    @Override
    public void report() {
        DataReporter.reportData(this, new DataReporter.ReportCallback() {

            @Override
            public void onSuccess(ReportableData data) {
                STCAdLog.i(TAG, "report data(" + data.getDesc() + ") success " + curReportUrl);
                // A null value marks success in the result map.
                mResultMap.put(curReportUrl, null);
                checkReportFinished();
            }

            @Override
            public void onFail(ReportableData data, int errorCode, String errorMsg) {
                STCAdLog.i(TAG, "report data(" + data.getDesc() + ") fail " + curReportUrl);
                // Any non-200 response is recorded as NETWORK_DENIED, carrying the HTTP code.
                FailReason reason = new FailReason(errorCode, FailReason.FailType.NETWORK_DENIED, new Throwable("网路异常"));
                mResultMap.put(curReportUrl, reason);
               checkReportFinished();
            }
        });
    }

    private synchronized void checkReportFinished() {
        mReportTaskNum--;
        // Zero is reached only after every listed URL has called back; a URL that DataReporter
        // discards never does. Duplicate URLs count twice but share one map key.
        if (mReportTaskNum == 0) {
            if (mCallback != null) {
                mCallback.call(mResultMap);
            }
            STCAdLog.i(TAG, "report end");
        }
    }

    public static void report(List<String> dataReportUrls, Action<HashMap<String, FailReason>> callback) {
        STCAdLog.i("ExtTrackingEventData", "report start.");
        // A null list does nothing, not even the callback; an empty one calls back at once with an
        // empty map and posts nothing.
        if (dataReportUrls != null) {
            if (dataReportUrls.isEmpty()) {
                if (callback != null) {
                    callback.call(new HashMap<String, FailReason>());
                }
                return;
            }
            ExtTrackingEventData reportData = new ExtTrackingEventData();
            reportData.mCallback = callback;
            reportData.mResultMap = new HashMap<>();
            reportData.mReportTaskNum = dataReportUrls.size();
            reportData.mDataReportUrls = dataReportUrls;
            XulMessageCenter.buildMessage()
                    .setData(reportData)
                    .setTag(4096)
                    .post();
        }
    }

}
