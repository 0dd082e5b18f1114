/*
 * Receives connectivity broadcasts and classifies the device as on Wi-Fi, on mobile data or
 * disconnected. It stores that code in the static currentState and passes it to the static
 * callback's onProgress; Wi-Fi is checked first, so a device with both connected reports
 * STATE_WIFI.
 */
package cn.obrinex.kznk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.ProgressListener;

/**
 * 网络连接状态监听类
 */

public class ConnectionChangeUtil extends BroadcastReceiver {

    /**
     * Set from outside and null until then; once set, every broadcast is forwarded, even when the
     * state has not changed.
     */
    public static ProgressListener callback = null;

    public static int currentState;

    public static int STATE_MOBILE = 1;

    public static int STATE_WIFI = 2;

    public static int STATE_DISCONNECTED = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        try {
            // A null Wi-Fi NetworkInfo raises a NullPointerException that is caught, so no state
            // is reported. Reaching Wi-Fi also clears two MyApplication flags.
            if (wifiNetInfo.isConnected()) {
                MyApplication.isFirstUnicomPlay = false;
                MyApplication.isShowedTip = false;
                notifyState(STATE_WIFI);
            } else if (mobNetInfo != null && mobNetInfo.isConnected()) {
                if (mobNetInfo.isConnected()) {
                    notifyState(STATE_MOBILE);
                }
            } else {
                notifyState(STATE_DISCONNECTED);
            }
        } catch (NullPointerException ne) {

        }
    }

    private void notifyState(int newState) {
        // currentState always ends equal to newState; the comparison only skips a redundant write.
        if (newState != currentState) {
            currentState = newState;
        }
        /* notify */
        if (callback != null) {
            callback.onProgress(newState);
        }
    }
}
