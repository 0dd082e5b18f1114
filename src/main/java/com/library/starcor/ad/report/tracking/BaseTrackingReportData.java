/*
 * transform URL-decodes each report URL, lets the subclass replace macros, then parses the query
 * into reportData. getReportMethod picks POST only when the URL contains the literal
 * "HTTPMETHOD=post". DataReporter calls transform before getReportMethod, so the flag is read from
 * the decoded, expanded URL.
 */
package com.library.starcor.ad.report.tracking;

import android.text.TextUtils;

import com.library.starcor.ad.report.DataReporter;
import com.library.starcor.ad.report.ReportableData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseTrackingReportData extends ReportableData {

    protected abstract String replaceUrlMacro(String url);

    @Override
    public DataReporter.ReportMethod getReportMethod(String url) {
        // The match is case-sensitive, so "HTTPMETHOD=POST" gives GET.
        if (!TextUtils.isEmpty(url) && url.contains("HTTPMETHOD=post")) {
            return DataReporter.ReportMethod.POST;
        }
        return DataReporter.ReportMethod.GET;
    }

    /**
     *  http 地址解码
     *
     * 1. 部分http协议转义
     * 2. 替换宏并解析请求参数。
     */
    @Override
    public  String transform(String url) {
        if (!TextUtils.isEmpty(url)) {
            String newUrl = url;
            try {
                newUrl = new String(newUrl.getBytes(), "utf-8");
                // Turns escapes into characters, e.g. "a%3Db+c" becomes "a=b c". A malformed '%'
                // escape throws IllegalArgumentException, which is not caught here and makes
                // DataReporter drop the URL.
                newUrl = URLDecoder.decode(newUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url = replaceUrlMacro(newUrl);
            //转化参数
            transformParam(url);
        }
        return url;
    }

    private void transformParam(String url) {
        Map<String, String> map = new HashMap();
        if (!TextUtils.isEmpty(url)) {
            // With no '?', indexOf returns -1 and the whole URL is parsed as parameters.
            String param = url.substring(url.indexOf("?") + 1, url.length());
            String[] entrys;
            // The escaped "&amp;" separator is used when present, otherwise a plain '&'.
            if (param.contains("&amp;")) {
                entrys = param.split("&amp;");
            } else {
                entrys = param.split("&");
            }
            if (entrys.length > 0) {
                for (String entry : entrys) {
                    if (!entry.contains("HTTPMETHOD")) {
                        // "a=" and "a=b=c" both give the value "", since only a two-part split
                        // keeps a value.
                        String[] splits = entry.split("=");
                        String key = splits[0];
                        String value = (splits.length == 2 ? splits[1] : "");
                        map.put(key, value);
                    }
                }
            }
        }
        // Merges into the existing map, so repeated keys are overwritten and earlier ones stay.
        reportData.putAll(map);
    }

}
