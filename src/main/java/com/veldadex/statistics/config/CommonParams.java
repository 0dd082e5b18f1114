/*
 * Holds the process-wide values that ReportSender stamps onto every payload; StatisticsSdk fills
 * them at init and through its setters.
 */
package com.veldadex.statistics.config;

public class CommonParams {

    public static String appVersion = "";
    public static String userId = "";
    public static String deviceId = "";
    /**
     * Stays "unknown" unless a non-empty osVersion is passed to init.
     */
    public static String osVersion = "unknown";
    public static String platform = "android";
    public static String systemVersion = "";
    public static String installationId = "";
    public static String model = "";
    public static String networkType = "";
    public static Boolean tracking = false;
    public static String address = "";
    public static String location = "";
    public static String deviceType = "phone";
    public static String startTime = "";
}
