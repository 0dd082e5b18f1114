/*
 * Sends one HTTP request per report URL of a ReportableData. For each URL it calls transform,
 * which expands the URL and fills the parameter map, and uses the text before '?' as the request
 * target. It then either POSTs the parameters as a JSON body or GETs with them as query
 * parameters, as getReportMethod decides from the transformed URL. Each response goes to the one
 * ReportCallback, with curReportUrl set to the untransformed URL.
 */
package com.library.starcor.ad.report;

import android.text.TextUtils;

import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.xul.http.XulHttpRequest;
import com.library.starcor.xul.http.XulHttpResponse;
import com.library.starcor.xul.http.XulHttpStack;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * data report solution
 */
public class DataReporter {

    private static final String TAG = DataReporter.class.getSimpleName();

    public static void reportData(final ReportableData data, final ReportCallback callback) {
        if (data == null) {
            return;
        }
        List<String> urlList = data.getReportUrls();
        if (urlList == null || urlList.size() <= 0) {
            STCAdLog.e(TAG, "reportData (" + data.getDesc() + ") didn't has reportUrl, JUST DISCARD!!!");
        } else {
            for (String finalUrl : urlList) {
                String url = "";
                String host = "";
                Map<String, String> params = null;
                // If transform throws, url and host stay empty and the URL is dropped below.
                // getReportData returns the instance's own map, so keys added for an earlier URL
                // are still present for later ones.
                try {
                    url = data.transform(finalUrl);
                    host = getHost(url);
                    params = data.getReportData();

                } catch (Exception e) {
                    STCAdLog.e(TAG, "reportData e" + e);
                }
                if (!TextUtils.isEmpty(host)) {
                    XulHttpStack.XulHttpTask task = XulHttpStack.newTask(host);
                    task.setConnectTimeout(8 * 1000);

                    XulHttpStack.XulHttpResponseHandler responseHandler =
                            new XulHttpStack.XulHttpResponseHandler() {
                                @Override
                                public int onResult(XulHttpStack.XulHttpTask task, XulHttpRequest request, XulHttpResponse response) {
                                    if (callback != null) {
                                        // One callback serves every URL of this call, so the lock
                                        // keeps curReportUrl together with the onSuccess or onFail
                                        // that reads it when responses arrive on different
                                        // threads.
                                        synchronized (callback) {
                                            callback.curReportUrl = finalUrl;
                                            // Only 200 counts as success; 204 or 302, for example,
                                            // go to onFail with the code and message.
                                            if (response.code == 200) {
                                                STCAdLog.d(TAG, "report data(" + data.getDesc() + ") success, code: " + response.code + ", url:" + request.toString());
                                                callback.onSuccess(data);
                                            } else {
                                                STCAdLog.d(TAG, "report data(" + data.getDesc() + ") fail, code: " + response.code + ", url:" + request.toString());
                                                callback.onFail(data, response.code, response.message);
                                            }
                                        }
                                    }
                                    return 0;
                                }
                            };
                    if (data.getReportMethod(url) == ReportMethod.POST) {
                        // A POST with no parameters is still sent, just without a body.
                        if (params != null && !params.isEmpty()) {
                            String jsonString = toJSONString(params);
                            STCAdLog.i(TAG, "report data(" + data.getDesc() + ") url:" + host + ", body: " + jsonString);
                            task.setBody(jsonString.getBytes());
                        }
                        task.post(responseHandler);
                    } else {
                        if (params != null && !params.isEmpty()) {
                            for (Map.Entry<String, String> entry : params.entrySet()) {
                                task.addQuery(entry.getKey(), entry.getValue());
                            }
                        }
                        task.get(responseHandler);
                    }
                } else {
                    STCAdLog.e(TAG, "reportData (" + data.getDesc() + ") didn't has reportUrl, JUST DISCARD!!!");
                }
            }
        }
    }

    /**
     * Base callback with no-op methods, so callers override only what they need. curReportUrl
     * holds the URL from getReportUrls for the response being delivered and is meaningful only
     * inside those methods.
     */
    public static class ReportCallback {
        public String curReportUrl;
        public void onSuccess(ReportableData data) {
        }

        public void onFail(ReportableData data, int errorCode, String errorMsg) {
        }
    }

    public enum ReportMethod {
        POST,
        GET
    }

    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String[] hosts = null;
        if (!TextUtils.isEmpty(url)) {
            hosts = url.split("\\?");
        }
        // A URL such as "?" splits into an empty array, hence the length check.
        if (hosts != null && hosts.length > 0) {
            return hosts[0];
        }
        return "";
    }

    /**
     * Builds a flat JSON object of string values, e.g. {a=1} becomes {"a":"1"}; null or empty
     * input, or a put that throws, yields "".
     */
    public static String toJSONString(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : entrySet) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

}
