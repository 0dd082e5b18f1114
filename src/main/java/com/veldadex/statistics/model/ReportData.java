/*
 * Plain holder for the four values that ReportSender.sendReport copies into an Event. Fields start
 * null and the protobuf setters reject null, so callers set all four before sending.
 */
package com.veldadex.statistics.model;

import com.veldadex.statistics.proto.ProtoMessages;

public class ReportData {
    private ProtoMessages.DataType dataType;
    private String seatId;
    private String targetId;
    private ProtoMessages.EventType eventType;

    public ProtoMessages.DataType getDataType() {
        return dataType;
    }

    public void setDataType(ProtoMessages.DataType dataType) {
        this.dataType = dataType;
    }

    public String getSeatId() {
        return seatId;
    }

    public void setSeatId(String seatId) {
        this.seatId = seatId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public ProtoMessages.EventType getEventType() {
        return eventType;
    }

    public void setEventType(ProtoMessages.EventType eventType) {
        this.eventType = eventType;
    }
}
