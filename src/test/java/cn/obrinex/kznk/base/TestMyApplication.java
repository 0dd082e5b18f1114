package cn.obrinex.kznk.base;

import com.facebook.soloader.SoLoader;

/** Robolectric's host lacks a native library folder: SoLoader is told so before the app starts. */
public class TestMyApplication extends MyApplication {
    @Override public void onCreate() { SoLoader.setInTestMode(); super.onCreate(); }
}
