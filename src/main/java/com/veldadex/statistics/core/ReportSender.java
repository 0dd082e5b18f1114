/*
 * Builds protobuf payloads, Base64-encodes them, and either posts them at once or collects them in
 * three static builders. Click events go out immediately as a one-event EventSequence; other
 * events, session records and network records are appended to deviceInfo, appInfo and networkInfo.
 * The getEncoded methods stamp the current CommonParams onto a builder, snapshot it and clear its
 * list. The builders exist only after the first getInstance call, so every method must be reached
 * through it.
 */
package com.veldadex.statistics.core;

import android.util.Base64;

import com.veldadex.statistics.config.CommonParams;
import com.veldadex.statistics.model.ReportData;
import com.veldadex.statistics.proto.ProtoMessages;

public class ReportSender {

    private static ReportSender instance;

    /**
     * Collects events added by enqueue until getEncodedDeviceInfo drains them.
     */
    private static ProtoMessages.EventSequence.Builder deviceInfo;
    private static ProtoMessages.SessionSequence.Builder appInfo;
    private static ProtoMessages.NetworkSequence.Builder networkInfo;

    /**
     * Creates the instance and the three shared builders together, on the first call only.
     */
    public static ReportSender getInstance() {
        if (instance == null) {
            instance = new ReportSender();

            deviceInfo = ProtoMessages.EventSequence.newBuilder();
            appInfo = ProtoMessages.SessionSequence.newBuilder();
            networkInfo = ProtoMessages.NetworkSequence.newBuilder();
        }

        return instance;
    }

    /**
     * Uses a fresh builder rather than the shared deviceInfo, so queued events are neither
     * included nor cleared; the result is posted with an empty id and no callback, so its outcome
     * is dropped.
     */
    public void sendClickEvent(ProtoMessages.ClickEvent.Builder eventBuilder){

        ProtoMessages.EventSequence.Builder deviceInfoBuilder = ProtoMessages.EventSequence.newBuilder();
        deviceInfoBuilder.setOsVersion(CommonParams.osVersion);
        deviceInfoBuilder.setAppVersion(CommonParams.appVersion);
        deviceInfoBuilder.setDeviceId(CommonParams.deviceId);
        deviceInfoBuilder.setInstallationId(CommonParams.installationId);
        deviceInfoBuilder.setModel(CommonParams.model);
        deviceInfoBuilder.setNetworkType(CommonParams.networkType);
        deviceInfoBuilder.setPlatform(CommonParams.platform);
        deviceInfoBuilder.setSystemVersion(CommonParams.systemVersion);
        deviceInfoBuilder.setTracking(CommonParams.tracking);
        deviceInfoBuilder.setUserId(CommonParams.userId);
        deviceInfoBuilder.setLocation(CommonParams.location);
        deviceInfoBuilder.setAddress(CommonParams.address);
        deviceInfoBuilder.setDeviceType(CommonParams.deviceType);

        deviceInfoBuilder.addClickEvent(eventBuilder);

        ProtoMessages.EventSequence deviceInfo = deviceInfoBuilder.build();
        // Base64.DEFAULT wraps the output at 76 characters and ends it with a newline, and those
        // line breaks are part of the posted string.
        byte[] bs = Base64.encode(deviceInfo.toByteArray(), Base64.DEFAULT);

        HttpClient.getInstance().post("", new String(bs), "click", null);
    }

    /**
     * Turns a ReportData into an Event timestamped now and queues it without sending. The protobuf
     * setters reject null, so every ReportData field must be set.
     */
    public void sendReport(ReportData reportData) {
        ProtoMessages.EventData.Builder dataBuilder = ProtoMessages.EventData.newBuilder();
        dataBuilder.setDataType(reportData.getDataType());
        dataBuilder.setSeatId(reportData.getSeatId());
        dataBuilder.setTargetId(reportData.getTargetId());
        ProtoMessages.EventData data = dataBuilder.build(); // build the data

        ProtoMessages.Event.Builder eventBuilder = ProtoMessages.Event.newBuilder();
        eventBuilder.setTimestamp(System.currentTimeMillis());

        eventBuilder.setEventType(reportData.getEventType());
        eventBuilder.setData(data);

        ProtoMessages.Event event = eventBuilder.build(); // event completed

        enqueue(event);
    }

    public void enqueue(ProtoMessages.Event event) {
        deviceInfo.addEvent(event);
    }

    public void addNetworkInfo(ProtoMessages.NetworkInfo netinfo) {
        networkInfo.addNetworkInfo(netinfo);
    }

    public void sendSessionInfo(ProtoMessages.SessionInfo sessionInfo) {
        appInfo.addSessionInfo(sessionInfo);
    }

    public String getEncodedDeviceInfo() {
        String device_data = "";

        // Returns "" when nothing is queued, so callers can tell there is nothing to send.
        if(deviceInfo != null && deviceInfo.getEventCount() >= 1) {

            deviceInfo.setOsVersion(CommonParams.osVersion);
            deviceInfo.setAppVersion(CommonParams.appVersion);
            deviceInfo.setDeviceId(CommonParams.deviceId);
            deviceInfo.setInstallationId(CommonParams.installationId);
            deviceInfo.setModel(CommonParams.model);
            deviceInfo.setNetworkType(CommonParams.networkType);
            deviceInfo.setPlatform(CommonParams.platform);
            deviceInfo.setSystemVersion(CommonParams.systemVersion);
            deviceInfo.setTracking(CommonParams.tracking);
            deviceInfo.setUserId(CommonParams.userId);
            deviceInfo.setLocation(CommonParams.location);
            deviceInfo.setAddress(CommonParams.address);
            deviceInfo.setDeviceType(CommonParams.deviceType);

            // build snapshots the list before clearEvent, so events queued afterwards go into the
            // next payload; the header fields stay on the builder and are overwritten next time.
            ProtoMessages.EventSequence device = deviceInfo.build();
            deviceInfo.clearEvent();
            byte[] device_bytes = Base64.encode(device.toByteArray(), Base64.DEFAULT);
            device_data = new String(device_bytes);
        }

        return device_data;
    }

    public String getEncodedAppInfo() {
        String data = "";

        // Same pattern for session records: "" when none are pending.
        if(appInfo != null && appInfo.getSessionInfoCount() >= 1) {

            appInfo.setOsVersion(CommonParams.osVersion);
            appInfo.setAppVersion(CommonParams.appVersion);
            appInfo.setDeviceId(CommonParams.deviceId);
            appInfo.setInstallationId(CommonParams.installationId);
            appInfo.setModel(CommonParams.model);
            appInfo.setNetworkType(CommonParams.networkType);
            appInfo.setPlatform(CommonParams.platform);
            appInfo.setSystemVersion(CommonParams.systemVersion);
            appInfo.setTracking(CommonParams.tracking);
            appInfo.setUserId(CommonParams.userId);
            appInfo.setLocation(CommonParams.location);
            appInfo.setAddress(CommonParams.address);
            appInfo.setDeviceType(CommonParams.deviceType);

            ProtoMessages.SessionSequence info = appInfo.build();
            appInfo.clearSessionInfo();
            byte[] bytes = Base64.encode(info.toByteArray(), Base64.DEFAULT);
            data = new String(bytes);
        }

        return data;
    }

    /**
     * Unlike the other two, this neither checks for emptiness nor clears the list, so each call
     * returns every network record added so far, and an empty builder is still encoded.
     */
    public String getEncodedNetworkInfo() {
        byte[] bytes = Base64.encode(networkInfo.build().toByteArray(), Base64.DEFAULT);
        return new String(bytes);
    }

    /**
     * Builds a new UserInfo from CommonParams on every call; HeartbeatTimer posts this string.
     */
    public String getEncodedUserInfo() {
        ProtoMessages.UserInfo.Builder userInfoBuilder = ProtoMessages.UserInfo.newBuilder();

        userInfoBuilder.setOsVersion(CommonParams.osVersion);
        userInfoBuilder.setAppVersion(CommonParams.appVersion);
        userInfoBuilder.setDeviceId(CommonParams.deviceId);
        userInfoBuilder.setInstallationId(CommonParams.installationId);
        userInfoBuilder.setModel(CommonParams.model);
        userInfoBuilder.setNetworkType(CommonParams.networkType);
        userInfoBuilder.setPlatform(CommonParams.platform);
        userInfoBuilder.setSystemVersion(CommonParams.systemVersion);
        userInfoBuilder.setTracking(CommonParams.tracking);
        userInfoBuilder.setUserId(CommonParams.userId);
        userInfoBuilder.setLocation(CommonParams.location);
        userInfoBuilder.setAddress(CommonParams.address);
        userInfoBuilder.setDeviceType(CommonParams.deviceType);

        ProtoMessages.UserInfo userInfo = userInfoBuilder.build();
        byte[] bs = Base64.encode(userInfo.toByteArray(), Base64.DEFAULT);

        return new String(bs);
    }
}
