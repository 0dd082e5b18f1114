/*
 * Fills the shared CommonParams fields from device queries and caller arguments, then sets the
 * logging and server flags. init must run first, because it stores the Context that
 * StatisticsStore reads through getContext. initModules then resends cached entries and starts the
 * heartbeat. Caller values replace device-queried ones only when they are non-empty, and the
 * location is whatever LocationTracker holds at the moment init runs.
 */
package com.veldadex.statistics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.veldadex.statistics.config.CommonParams;
import com.veldadex.statistics.core.CachedEventUploader;
import com.veldadex.statistics.core.DeviceUtils;
import com.veldadex.statistics.core.HeartbeatTimer;
import com.veldadex.statistics.core.HttpClient;
import com.veldadex.statistics.core.InstallationId;
import com.veldadex.statistics.core.LocationTracker;

import java.net.URLEncoder;

public class StatisticsSdk {
    private static Context appContext;
    /**
     * Order matters: setAppInfo runs after DeviceUtils.getDeviceId, so a non-empty deviceId
     * argument replaces the queried id, while a null or empty one keeps it.
     */
    public static void init(@NonNull Context context, Boolean debugMode, Boolean isTestServer,
                            @NonNull String appVersion, @Nullable String deviceId, String osVersion,
                            @Nullable String userId, Boolean tracking, @Nullable String address) {
        appContext = context;
        LocationTracker.init(context);
        CommonParams.networkType = DeviceUtils.getNetworkType(context);
        CommonParams.systemVersion = DeviceUtils.getSystemVersion();
        CommonParams.installationId = new InstallationId(context).getId();
        // The model name is URL-encoded before storage, so spaces become "+".
        CommonParams.model = URLEncoder.encode(DeviceUtils.getModel());
        CommonParams.deviceId = DeviceUtils.getDeviceId(context);
        // Copies the current string once; later fixes written by LocationReceiver reach
        // CommonParams only through setLocation.
        CommonParams.location = LocationTracker.location;
        // Milliseconds since the epoch as text; SessionTimer prefixes it to the installation id to
        // form the session id.
        CommonParams.startTime = String.valueOf(System.currentTimeMillis());
        setAppInfo(appVersion, deviceId, osVersion);
        setTrackingInfo(userId, tracking, address);
        setDebugMode(debugMode);
        setTestServer(isTestServer);
    }

    /**
     * Needs init first, since uploadCached reads preferences through the stored Context.
     */
    public static void initModules(@NonNull Context context){
        CachedEventUploader.uploadCached(context);
        HeartbeatTimer.getInstance().start();
    }

    public static Context getContext() {
        return appContext;
    }

    public static void setLocation(String location){
        CommonParams.location = location;
    }

    private static void setDebugMode(Boolean isDebug) {
        DebugLog.enabled =  isDebug;
    }

    private static void setTestServer(Boolean isTestServer) {
        HttpClient.useTestServer = isTestServer;
    }

    private static void setAppInfo(String appVersion, String deviceId, String osVersion) {
        if (!TextUtils.isEmpty(appVersion)) {
            CommonParams.appVersion = appVersion;
        }
        if (!TextUtils.isEmpty(deviceId)) {
            CommonParams.deviceId = deviceId;
        }
        if (!TextUtils.isEmpty(osVersion)) {
            CommonParams.osVersion = osVersion;
        }
    }

    /**
     * Unlike setAppInfo, this assigns null or empty values as given, so a later call overwrites
     * all three fields.
     */
    public static void setTrackingInfo(String userId, Boolean tracking, String address) {
        CommonParams.tracking = tracking;
        CommonParams.userId = userId;
        CommonParams.address = address;
    }
}
