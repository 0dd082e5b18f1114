/*
 * Tracks one page session at a time in static fields: onPageStart opens a Session, resume stamps a
 * resume time, and onPageEnd closes it and queues a SessionInfo through ReportSender. The
 * sessionId argument names the session at start and is ignored by the other two methods.
 */
package com.veldadex.statistics.core;

import com.veldadex.statistics.config.CommonParams;
import com.veldadex.statistics.proto.ProtoMessages;

public class SessionTimer {

    private static ProtoMessages.Session.Builder session;
    private static long startTime;
    private static long stopTime;
    private static long resumeTime;

    public static void onPageStart(String sessionId) {
        startTime = System.currentTimeMillis();
        session = ProtoMessages.Session.newBuilder();
        session.setName(sessionId);
        // Identical for every page in a run; startTime "1000" and installation id "abc" give
        // "1000abc".
        session.setSessionId(CommonParams.startTime + CommonParams.installationId);
        session.setStartTime(startTime);
        session.setResumeTime(0L);
    }

    public static void onPageEnd(String sessionId)  {
        stopTime = System.currentTimeMillis();
        // Without a prior onPageStart nothing happens. The builder is kept, so a second onPageEnd
        // queues the same session again with a new end time.
        if (session != null && session.getStartTime() != 0) {
            session.setEndTime(stopTime);

            ProtoMessages.SessionInfo.Builder sessionInfoBuilder = ProtoMessages.SessionInfo.newBuilder();
            sessionInfoBuilder.setSession(session.build());
            sessionInfoBuilder.setTimestamp(System.currentTimeMillis());
            ReportSender.getInstance().sendSessionInfo(sessionInfoBuilder.build());
        }
    }

    public static void resume(String sessionId) {
        resumeTime = System.currentTimeMillis();
        if (session != null && session.getStartTime() != 0) {
            session.setResumeTime(resumeTime);
        }
    }
}
