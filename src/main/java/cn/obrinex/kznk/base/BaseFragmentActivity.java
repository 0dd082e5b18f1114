/*
 * Base of the activity that hosts fragments: runs initData once on create and offers helpers for
 * theming and the colour of the status bar icons. The two status bar helpers reach vendor fields
 * and methods through reflection, so each one works only on its own system's builds. Success shows
 * in the return value: any reflection failure is caught and yields false.
 */
package cn.obrinex.kznk.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import lhl.skinchangerlib.manager.SkinManager;

/**
 * Base of the main screen (it holds the tab fragments): onCreate runs initData().
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    public void initData() {
    }

    /** Registers a view attribute (e.g. "background") that a theme replaces. */
    public void addSkinAttr(View view, String attrName, int resId) {
        SkinManager.getInstance().addSkinAttr(view, attrName, resId);
    }

    /** Dark status bar text on MIUI; false where the system has no such switch. */
    public boolean setMiuiStatusBarDarkMode(boolean darkmode) {
        Class<? extends Window> clazz = getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // The flag is a static int read from the vendor LayoutParams class; getInt ignores its
            // argument for a static field.
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask; the mask is the dark flag alone, so only
            // that bit is set (dark) or cleared (0) and other extra flags stay as they are.
            extraFlagField.invoke(getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Dark status bar text on Flyme; false where the system has no such switch. */
    public boolean setMeizuStatusBarDarkMode(boolean dark) {
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // A static field, so it is read with a null receiver.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Only the one bit changes: with value 0b0100 and bit 0b0001, dark gives 0b0101 and
            // light gives 0b0100.
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            // The edited attributes take effect only once they are set back on the window.
            getWindow().setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
