/*
 * Posts the encoded user info as a "heart" report at once and then every 300000 ms (five minutes)
 * on a java.util.Timer thread, through a lazily created singleton. Responses and failures are
 * ignored.
 */
package com.veldadex.statistics.core;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

public class HeartbeatTimer {

    private static HeartbeatTimer instance = null;
    private Timer timer;

    public static HeartbeatTimer getInstance() {
        if (instance == null) {
            instance = new HeartbeatTimer();
        }

        return instance;
    }

    /**
     * Each call schedules another task on the same timer, so two calls send two heartbeats per
     * period; stop cancels them all and drops the timer so a later start creates a new one.
     */
    public void start() {
        if (timer == null) {
            timer = new Timer();
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // send heartbeat
                HttpClient.getInstance().post("", ReportSender.getInstance().getEncodedUserInfo(), "heart", new HttpClient.ResponseCallback() {
                    @Override
                    public void onResponse(Call call, Response response) {

                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                    }
                });
            }
        }, 0, 300000);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
