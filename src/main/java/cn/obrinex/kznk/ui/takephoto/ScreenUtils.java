/*
 * Static screen and storage helpers: screen width read from an Activity's default display,
 * dip-to-pixel conversion by display density, and a check of the external storage state.
 */
package cn.obrinex.kznk.ui.takephoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;

@SuppressLint("NewApi")
public class ScreenUtils {
	private static final String tag = "koznak";

	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Activity ac) 
	{
	    try {
	        int width = 0;
	        // API level 13 and above fills a Point through getSize; older levels fall back to the
	        // deprecated getWidth.
	        if (Build.VERSION.SDK_INT >= 13){
	            Point p = new Point();
	            ac.getWindowManager().getDefaultDisplay().getSize(p);
	            width = p.x;
	        }else{
	            width = ac.getWindowManager().getDefaultDisplay().getWidth();
	        }
	        return width;


	    } catch (NullPointerException e) {
	        e.printStackTrace();
	        return 0;
	    }
	}
	
	
	/***
     * 获得屏幕宽度
     */
    public static int getScreenWidth(Context act) {
        // The Context must be an Activity; the cast throws ClassCastException for any other
        // context, and only NullPointerException is caught below.
        try {
            int width = 0;
            if (Build.VERSION.SDK_INT >= 13) {
                Point p = new Point();
                ((Activity) act).getWindowManager().getDefaultDisplay()
                        .getSize(p);
                width = p.x;
            } else {
                width = ((Activity) act).getWindowManager().getDefaultDisplay()
                        .getWidth();
            }
            return width;

        } catch (NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }
	/**
	 * dip转化为px
	 */
	public static int dipToPx(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel, e.g. 3 dip at density 1.5
		// gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dipValue * scale + 0.5f);
	}
	
	/** 判断是否挂载了SD卡 */
	public static boolean isExternalStorageMounted() {
		String externalStorageMountedState = Environment.MEDIA_MOUNTED;
		String currentExternalStorageState = Environment.getExternalStorageState();
		// Only the exact MEDIA_MOUNTED state counts, so a read-only mount or a missing card
		// returns false.
		if (currentExternalStorageState.equals(externalStorageMountedState)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public static int getZeroValue(){
		return 0;
	}
}
