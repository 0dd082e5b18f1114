/*
 * Counts hours of use with a self-repeating Handler message and shows a centered rest toast from
 * the second hour on. startTimer queues the first message an hour ahead; each delivery increments
 * hourCount, may show the toast and queues the next one. stopTimer resets the count and drops the
 * pending message. The Handler binds to the Looper of the thread that first calls getInstance.
 */
package cn.obrinex.kznk.utils;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;

/**
 * 使用此类监听将要提示休息时的提醒，并将展示提醒事件，
 */
public class RestReminder {

    public int hourCount = 0;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour between deliveries.
     */
    public static final  int REST_INTERVAL_MS = 60 * 60 * 1000;
    public static final  int REST_MSG_WHAT = 3600;
    public static RestReminder instance;


    public static RestReminder getInstance() {
        if (instance == null) {
            synchronized (RestReminder.class) {
                if (instance == null) {
                    instance = new RestReminder();
                }
            }
        }

        return instance;
    }

    public void startTimer() {
        // Each call queues another message, so calling it twice without stopTimer starts two
        // chains and hourCount then grows twice per hour.
        timerHandler.sendEmptyMessageDelayed(REST_MSG_WHAT,
                REST_INTERVAL_MS);
    }

    public void stopTimer() {
        hourCount = 0;
        timerHandler.removeMessages(REST_MSG_WHAT);
    }

    public void showRestToast() {
        // Exceptions from building the toast are swallowed so handleMessage still reaches its
        // re-post and the chain keeps running.
        try {
            View view = LayoutInflater.from(MyApplication.getInstance())
                    .inflate(R.layout.toast_rest, null);
            TextView textView = (TextView) view.findViewById(R.id
                    .txt_toast);
            // "XX" in the string resource is replaced by hourCount; for example, it becomes "3"
            // after the third delivery.
            textView.setText(MyApplication.getInstance().getResources()
                    .getString(R.string.toast_rest_txt).replace("XX", "" +
                            hourCount));
            Toast toast = new Toast(MyApplication.getInstance());
            toast.setGravity(Gravity.CENTER, toast
                    .getXOffset() / 2, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
            toast.show();
        } catch (IllegalStateException ignored) {
        } catch (NullPointerException ignored) {
        }
    }

    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REST_MSG_WHAT:
                    hourCount += 1;
                    // The first delivery (count 1) shows nothing. The toast first appears at count
                    // 2, two hours after startTimer, and then every hour.
                    if (hourCount >= 2) {
                        showRestToast();
                    }
                    timerHandler.sendEmptyMessageDelayed(REST_MSG_WHAT,
                            REST_INTERVAL_MS);
                    break;
            }
        }
    };
}
