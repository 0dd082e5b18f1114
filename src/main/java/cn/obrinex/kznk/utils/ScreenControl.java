/*
 * Turns the length of a vertical swipe into volume and window brightness changes. Both scale the
 * length by the screen height, let a negative length raise the level, and clamp the result.
 * Brightness is set on this window's layout parameters and leaves the system setting alone.
 */
package cn.obrinex.kznk.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.WindowManager;

public class ScreenControl
{
    /**
     * 调节音量大小
     * @param activity          Activity对象
     * @param involvedLength    滑动的总长度
     * @param screenHeight      屏幕的高度
     * @param maxVolume         最大音量
     * @param originVolume      初始音量
     * @param audioManager      AudioManager对象
     * @return  设置过的音量，如果是0，说明没有改变，否则就是改变以后的音量大小
     */
    public static int adjustVolume(Activity activity, float involvedLength, int screenHeight, int maxVolume, float originVolume, AudioManager audioManager)
    {
        //根据滑动长度占屏幕高度的比例求出音量改变的常数，再用初始音量加上改变的音量常数
        int changeValue = (int) -(involvedLength / screenHeight * maxVolume);
        //得到改变过后的音量
        int targetValue = (int) Math.min(Math.max(changeValue + originVolume, 0), maxVolume);
        int returnValue = 0;
        // For example, length -540 on a 1080-pixel screen with maximum 15 gives 7.5, truncated to
        // 7, and origin 4 then sets 11. A swipe worth less than one step truncates to 0 and leaves
        // the volume untouched.
        if (changeValue != 0)
        {
            returnValue = targetValue;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, returnValue, 0);
        }

        return returnValue;
    }

    public static void loadSystemBrightness(Activity activity)
    {
        float systemBrightness = 0.01F;
        try
        {
            // The system value runs from 0 to 255 and is scaled to the window's 0 to 1 range; if
            // it cannot be read, 0.01 is used.
            systemBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0F;
        }
        catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }

        WindowManager.LayoutParams lp1 = activity.getWindow().getAttributes();
        lp1.screenBrightness = systemBrightness;
        activity.getWindow().setAttributes(lp1);
    }

    /**
     * Pass isInit true on the first call of a gesture so the window starts from the system
     * brightness; otherwise a fresh window's -1 (no override) plus the change clamps to 0.01.
     */
    public static float adjustBrightness(Activity activity, float involvedLength, boolean isInit, int screenHeight)
    {
        /*
         * 当有了如下这行代码的时候，亮度就不再是系统亮度了，调节以后系统亮度依然保持不变
         * 更改的也不是系统亮度，而是Activity亮度
         */
        if (isInit) loadSystemBrightness(activity);

        //设置亮度调节整体大小，这里是0.07
        float adjustBrightness = -involvedLength / screenHeight * 0.07F;
        // For example, a -540 swipe on a 1080-pixel screen adds 0.035 to the current window
        // brightness.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        //亮度控制只在0.01-1.0之间
        lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + adjustBrightness, 0.01F), 1.0F);
        activity.getWindow().setAttributes(lp);
        return lp.screenBrightness;
    }
}
