/*
 * Tracking report whose URLs carry bracketed macros filled from this object's fields. Three static
 * factories set different fields and post the instance under tag 4096, where DataCollector picks
 * it up and calls report(). getReportUrls returns dataReportUrls, while errorReportUrls is only
 * printed by toString.
 */
package com.library.starcor.ad.report.tracking;

import android.text.TextUtils;

import com.library.starcor.ad.report.ReportErrorCode;
import com.library.starcor.xul.message.XulMessageCenter;

import java.util.List;
import java.util.UUID;

public final class TrackingEventData extends BaseTrackingReportData {

    public String playAssetUri = "";
    public long playOffsetTime = 0;
    public String errorCode = "";
    public String errorExtMsg = "";
    public List<String> dataReportUrls;
    public List<String> errorReportUrls;

    @Override
    public List<String> getReportUrls() {
        return dataReportUrls;
    }

    @Override
    protected String replaceUrlMacro(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Runs after URL decoding, once per URL, so [TIMESTAMP] and [CACHEBUSTING] can differ
            // between URLs. For example, playOffsetTime 1500 turns [CONTENTPLAYHEAD] into "1500",
            // and [CACHEBUSTING] becomes the first 8 hex digits of a random UUID. [ERRORDESC]
            // becomes the code's description plus "/" plus errorExtMsg, which no factory here
            // sets, so it ends in "/".
            return url.replace("[ERRORCODE]", errorCode)
                    .replace("[ERRORDESC]", ReportErrorCode.getReportDesc(errorCode) + "/" + errorExtMsg)
                    .replace("[ASSETURI]", playAssetUri)
                    .replace("[CONTENTPLAYHEAD]", String.valueOf(playOffsetTime))
                    .replace("[TIMESTAMP]", System.currentTimeMillis() + "")
                    .replace("[CACHEBUSTING]", UUID.randomUUID().toString().replace("-", "").substring(0, 8));
        }
        return url;
    }

    @Override
    public String toString() {
        return "TrackingEventData{" +
                "playAssetUri='" + playAssetUri + '\'' +
                ", playOffsetTime='" + playOffsetTime + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", dataReportUrls=" + dataReportUrls +
                ", errorReportUrls=" + errorReportUrls +
                '}';
    }

    /**
     * A null list posts nothing; an empty one is posted but DataReporter discards it. The error
     * fields stay "", so error macros expand to empty text.
     */
    public static void reportTracking(List<String> dataReportUrls) {
        if (dataReportUrls != null) {
            TrackingEventData reportData = new TrackingEventData();
            reportData.dataReportUrls = dataReportUrls;
            XulMessageCenter.buildMessage()
                    .setData(reportData)
                    .setTag(4096)
                    .post();
        }
    }

    public static void reportPlayAdError(List<String> dataReportUrls, String errorCode, String playAssetUri, long playOffsetTime) {
        if (dataReportUrls != null) {
            TrackingEventData reportData = new TrackingEventData();
            // String.replace throws on a null replacement, so a null playAssetUri or errorCode
            // makes transform fail and DataReporter drop that URL.
            reportData.playAssetUri = playAssetUri;
            reportData.playOffsetTime = playOffsetTime;
            reportData.dataReportUrls = dataReportUrls;
            reportData.errorCode = errorCode;
            XulMessageCenter.buildMessage()
                    .setData(reportData)
                    .setTag(4096)
                    .post();
        }
    }

    public static void reportAPIError(List<String> dataReportUrls, String errorCode) {
        if (dataReportUrls != null) {
            TrackingEventData reportData = new TrackingEventData();
            reportData.dataReportUrls = dataReportUrls;
            reportData.errorCode = errorCode;
            XulMessageCenter.buildMessage()
                    .setData(reportData)
                    .setTag(4096)
                    .post();
        }
    }

}
