/*
 * Looks up the fixed description text for a report error code. The table is filled once when the
 * class loads and only read afterwards.
 */
package com.library.starcor.ad.report;

import java.util.HashMap;
import java.util.Map;

/**
 * The error codes sent in [ERRORCODE] (the VAST numbering) and the text sent with them in
 * [ERRORDESC].
 */
public class ReportErrorCode {
    private static final Map<String, String> DESC = new HashMap<>();

    static {
        DESC.put("100", "xml parsing error");
        DESC.put("102", "vast version not supported");
        DESC.put("300", "wrapper error");
        DESC.put("301", "wrapper timeout");
        DESC.put("400", "linear ad error");
        DESC.put("401", "media file not found");
        DESC.put("402", "media file timeout");
        DESC.put("405", "media file type not supported");
        DESC.put("500", "nonlinear ad error");
        DESC.put("502", "nonlinear resource not found");
        DESC.put("503", "nonlinear resource type not supported");
        DESC.put("900", "undefined error");
    }

    /**
     * An empty or unknown code gives "".
     */
    public static String getReportDesc(String code) {
        String desc = code == null ? null : DESC.get(code);
        // Example: "401" gives "media file not found", while "999", "" or null give "".
        return desc == null ? "" : desc;
    }
}
