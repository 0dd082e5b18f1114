/*
 * Base report addresses; HttpClient picks one and appends an event-specific path after "type=".
 */
package com.veldadex.statistics.config;

public class ServerUrls {

    public static String PRODUCTION_URL = "http://stats.example:9094/apiReportController?type=";
    public static String TEST_URL = "http://203.0.113.10:9797/apiReportController?type=";
}
