package cn.obrinex.kznk.base;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/** The app object: set-up that nothing else does. */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
    }
}
