package cn.obrinex.kznk.utils;

import android.app.Activity;

import cn.obrinex.kznk.base.MyApplication;

/**
 * Tells the players whether the China Unicom free-data order covers this user, from the
 * is_unicom_custom_user value the ability check stored (1 = ordered).
 */
public class UnicomFlowChecker {

    public interface Callback {
        void onResult(boolean free);
    }

    private static UnicomFlowChecker instance;

    public static synchronized UnicomFlowChecker getInstance() {
        if (instance == null) {
            instance = new UnicomFlowChecker();
        }
        return instance;
    }

    public void check(Activity activity, Callback callback) {
        callback.onResult(MyApplication.isUnicomUser == 1);
    }
}
