/*
 * Static UI helpers for the app: screen sizes and design-scale conversion, custom toasts, dialogs,
 * Fresco image loading, video info binding, skin reset and status-bar layout. Static fields share
 * state across calls. They hold the cached screen width and height used for scaling, the last
 * plain toast, and the last mobile-data warning dialog, which dismissDialog closes. Most toast
 * helpers, and showDialog, skip showing while MyApplication marks the app as in background.
 */
package cn.obrinex.kznk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.ui.Main;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

public class UiUtils {

    private static int cachedWidth = 0;
    private static int cachedHeight = 0;
    // The toast last shown by showToast(Context,String), so cancelToast can take it away.
    private static Toast lastToast;

    public static int getScreenWidth(Context context)
    {
        // The context must be an Activity or the cast throws ClassCastException; the size comes
        // back in pixels.
        Activity activity = (Activity) context;
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        int px = point.x;
        return px;
    }

    public static int getScreenHeight(Context context)
    {
        Activity activity = (Activity) context;
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        int px = point.y;
        return px;
    }

    /**
     * Scales a size from a 750-wide design, e.g. 100 on a 1080-wide screen gives 1080*100/750 =
     * 144. The width is read on first use and reused for every later call.
     */
    public static int scaleWidth(Context context, int size) {
        if (cachedWidth == 0) {
            cachedWidth = (int) getScreenWidth(context);
        }
        return cachedWidth * size / 750;
    }

    /**
     * Same as scaleWidth against a 1334-high design, e.g. 100 on a 1920-pixel screen gives 143
     * after integer division.
     */
    public static int scaleHeight(Context context, int size) {
        if (cachedHeight == 0) {
            cachedHeight = (int) getScreenHeight(context);
        }
        return cachedHeight * size / 1334;
    }
    @SuppressLint("InflateParams")
    public static void showToast(Context context,String content)
    {
	       
    	// Toasts use the dialog_toast layout, filled with the text, and are inflated and shown
    	// through the application rather than the passed context.
    	if(!MyApplication.isBackground) {
	        // An IllegalStateException or NullPointerException while building or showing drops the
	        // toast without notice.
	        try
	        {
	            LayoutInflater inflater = LayoutInflater.from(MyApplication.getInstance());
	            View view = inflater.inflate(R.layout.dialog_toast, null);
	            TextView txtToast = (TextView) view.findViewById(R.id.txt_toast);
	            txtToast.setText(content);
	            Toast toast = new Toast(MyApplication.getInstance());
	            toast.setDuration(Toast.LENGTH_LONG);
	            toast.setView(view);
	            toast.show();
	            // The other toast helpers do not set lastToast, so cancelToast cannot hide their
	            // toasts.
	            lastToast = toast;
	        }
	        catch (IllegalStateException e)
	        {
	        }
	        catch (NullPointerException e)
	        {
	
	        }
    	}
    }

    public static void cancelToast() {
        if (lastToast != null) {
            lastToast.cancel();
            // Cleared after cancelling so a second call does nothing.
            lastToast = null;
        }
    }

    @SuppressLint("InflateParams")
    public static void showToast(Context context,String content, int duration)
    {

        if(!MyApplication.isBackground) {
            try
            {
                LayoutInflater inflater = LayoutInflater.from(MyApplication.getInstance());
                View view = inflater.inflate(R.layout.dialog_toast, null);
                TextView txtToast = (TextView) view.findViewById(R.id.txt_toast);
                txtToast.setText(content);
                Toast toast = new Toast(MyApplication.getInstance());
                // duration goes straight to Toast, which takes Toast.LENGTH_SHORT or
                // Toast.LENGTH_LONG.
                toast.setDuration(duration);
                toast.setView(view);
                toast.show();
            }
            catch (IllegalStateException e)
            {
            }
            catch (NullPointerException e)
            {

            }
        }
    }
    
    @SuppressLint("InflateParams")
	public static void showCenteredToast(Context context,String content)
    {
	       
    	if(!MyApplication.isBackground) {
	        try
	        {
	            LayoutInflater inflater = LayoutInflater.from(MyApplication.getInstance());
	            View view = inflater.inflate(R.layout.dialog_toast, null);
	            TextView txtToast = (TextView) view.findViewById(R.id.txt_toast);
	            txtToast.setText(content);
	            Toast toast = new Toast(MyApplication.getInstance());
	    		// Centres the toast with half the default x offset and no y offset.
	    		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, 0);
	            toast.setDuration(Toast.LENGTH_LONG);
	            toast.setView(view);
	
	            toast.show();
	        }
	        catch (IllegalStateException e)
	        {
	        }
	        catch (NullPointerException e)
	        {
	
	        }
    	}
    }
    
    /**
     * Finishes the activity given at construction when the clicked view has the id iv_back; other
     * views do nothing. The context must be an Activity.
     */
    public static class BackClickListener implements View.OnClickListener
    {
        private Activity activity;

        public BackClickListener(Context context)
        {
            activity = (Activity) context;
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.iv_back:
                    activity.finish();
                    break;
            }
        }
    }
    public static int dpToPx(Context context, float dp)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Holds the dialog from showGprsWarning so its listeners and dismissDialog can close it; each
     * new warning replaces it.
     */
    private static Dialog loadingDialog = null;
    public static Dialog showDialog(Context context, View view, boolean needTouch, boolean canCancelByBack)
    {
        // The dialog is always created and returned, but it is set up and shown only when the app
        // is not in background.
        Dialog dialog = new Dialog(context, R.style.TransparentProgressDialog);
if (!MyApplication.isBackground) {
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(view);
    dialog.setCanceledOnTouchOutside(needTouch);
    dialog.setCancelable(canCancelByBack);
    dialog.show();
}
        return dialog;
    }

    public static void showGprsWarning(final Activity activity, String connectState, final IjkVideoView videoView) {
        //如果处于2G或者3G的状态，那么提示用户,并且暂停播放
        //弹出框，是否使用流量播放，是则继续播放，否则退出播放页面
            if (connectState.equals("gprs")&&!MyApplication.isShowedTip) {
                // Only the gprs state triggers the warning, and only while isShowedTip is false;
                // playback pauses until the user answers.
                videoView.pause();
                // Set before the dialog appears, so later calls skip the warning while the flag
                // stays set.
                MyApplication.isShowedTip=true;
                LayoutInflater inflater = LayoutInflater.from(activity);
                View dialogView = inflater.inflate(R.layout.dialog_confirm, null);
                TextView textView = (TextView) dialogView.findViewById(R.id.tv_confirm_message);
                textView.setText(activity.getString(R.string.if_use_gprs_play));
                // Outside touches do not close the dialog; the back key is handled by the key
                // listener below.
                loadingDialog = showDialog(activity, dialogView, false, true);
                dialogView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.dismiss();
                        // Confirming resumes the playback paused above.
                        videoView.start();
                    }
                });

                loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back closes the dialog and finishes the playing activity; returning true
                        // consumes the key so the dialog's own back handling does not also run.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            //finish当前Activity
                            activity.finish();
                            return true;
                        }
                        return false;
                    }
                });

            }

        }

    public static void dismissDialog()
    {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    public static void loadImage(SimpleDraweeView draweeView, String url)
    {
        loadImage(draweeView, url, null);
    }

    public static void loadImage(SimpleDraweeView draweeView, String url, ControllerListener listener)
    {
        // url must not be null; the two-argument overload passes a null listener to the builder.
        Uri uri = Uri.parse(url);
        // Auto-play makes animated images start as soon as they load.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        draweeView.setController(controller);
    }
    /**
     * Any view argument may be null to skip that part. A count of 0, a score of 0 or below, or an
     * empty URL hides the matching view; otherwise the view is shown and filled. updateState must
     * be non-null whenever a count or score is shown, and each URL must be non-null when its view
     * is given.
     */
    @SuppressLint("SetTextI18n")
    public static void bindVideoInfo(Context context, int totalCount, float score, String posterUrl, String thumbUrl,
                                     TextView txtCount, TextView txtScore, SimpleDraweeView imgPoster,
                                     SimpleDraweeView imgThumb, ImageView updateState, int updateImageId)
    {
        if (txtCount != null)
        {
            if (totalCount == 0) txtCount.setVisibility(View.GONE);
            else
            {
                txtCount.setVisibility(View.VISIBLE);
                // Shows the number followed by the update_series string, e.g. 12 and then that
                // suffix.
                txtCount.setText(totalCount + context.getResources().getString(R.string.update_series));
                updateState.setImageResource(updateImageId);
            }
        }
        if (txtScore != null)
        {
            if (score <= 0) txtScore.setVisibility(View.GONE);
            else
            {
                txtScore.setVisibility(View.VISIBLE);
                // The literal's 7.9 is a placeholder replaced by the score text, so a score of 8.5
                // shows 8.5 in its place.
                txtScore.setText("\u0646\u0648\u0645\u06c7\u06317.9".replace("7.9", "" + score));
                updateState.setImageResource(updateImageId);
            }
        }
        if (imgPoster != null)
        {
            if (posterUrl.equals("")) imgPoster.setVisibility(View.GONE);
            else
            {
                imgPoster.setVisibility(View.VISIBLE);
                loadImage(imgPoster, posterUrl);
                // The URL is kept as the view's tag so it can be read back from the view.
                imgPoster.setTag(posterUrl);
            }
        }
        if (imgThumb != null)
        {
            if (thumbUrl.equals("")) imgThumb.setVisibility(View.GONE);
            else
            {
                imgThumb.setVisibility(View.VISIBLE);
                loadImage(imgThumb, thumbUrl);
                imgThumb.setTag(thumbUrl);
            }
        }
    }

    /**
     * 正在使用的皮肤文件不存在时，将皮肤变成默认皮肤
     *
     * @param context
     */
    public static void resetSkin(Context context) {
        // Runs only when a theme id is stored and PrefsStore allows themes; the file is looked up
        // as skin/<id>.skin under the app's external files folder.
        try {
            if (!PrefsStore.getOnUsingThemeId(context).equals("") && PrefsStore.canUseTheme(context)) {
                File oldFileSDPath = new File(context.getExternalFilesDir("") + File.separator
                        + "skin" + File.separator + PrefsStore.getOnUsingThemeId(context) + ".skin");
                if (!oldFileSDPath.exists()
                        || !oldFileSDPath.isFile()) {
                    // When that file is missing or not a regular file, the default theme is
                    // restored, the stored id is cleared and the main screen's tabs are refreshed;
                    // any exception in these steps is swallowed.
                    lhl.skinchangerlib.manager.SkinManager.getInstance().restoreDefaultTheme();

                    PrefsStore.setOnUsingThemeId(
                            context.getApplicationContext(),
                            "");
                    Main.instance
                            .refreshTabStates(true);
                }
            }
        } catch (Exception e) {

        }

    }

    public static int getBarHeight(Context mActivity) {
        // A 128-unit bar on the 1334-high design, e.g. 128*1920/1334 gives 184 on a 1920-pixel
        // screen.
        return (int) (128 * getScreenHeight(mActivity) / 1334);
    }

    /**
     * Centred like showCenteredToast but uses the toast_video_score layout with the icon resId,
     * and shows even while the app is in background.
     */
    public static void showVideoScoreToast(Activity context, String content,int resId){

        try
        {
            LayoutInflater inflater = LayoutInflater.from(MyApplication.getInstance());
            View view = inflater.inflate(R.layout.toast_video_score, null);
            TextView txtScore = (TextView) view.findViewById(R.id.txt_toast);
            txtScore.setText(content);

            ImageView imageView = (ImageView)view.findViewById(R.id.img_toast);

            imageView.setImageResource(resId);

            Toast toast = new Toast(MyApplication.getInstance());
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);

            toast.show();
        }
        catch (IllegalStateException e)
        {
        }
        catch (NullPointerException e)
        {

        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name and returns 0 when no such
        // resource exists.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static long daysBetween(String smdate,String bdate) {
        long between_days=0;
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(smdate);
            long day1 = date.getTime();
            long time2 = sdf.parse(bdate).getTime();

            // Both dates parse as yyyy-MM-dd in the default time zone. The difference is divided
            // by 86,400,000 ms a day, a product that fits in int, so dates two days apart give 2.
            // A later first date gives a negative count, and a parse failure returns 0.
            between_days=(time2-day1)/(1000*3600*24);
        }catch(Exception e){
            e.printStackTrace();
        }
        return between_days;
    }
    /**
     * 根据application获取的padding statusbarheight属性
     * @return
     */
    public static int getAppStatusBarHeight(){
        // Same lookup as getStatusBarHeight but through the application's resources, so no context
        // is needed.
        int resourceId = MyApplication.getInstance().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? MyApplication.getInstance().getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 根据view高度及手机statusbarheight控制子view摆放布局
     * @param view
     */
    public static void adjustForStatusBar(final View view){
        // Acts only on API 23 and above. It waits for a layout pass so the view's height is known,
        // then adds the status bar height to that height and pads the top by the same amount.
        if (Build.VERSION.SDK_INT>=23)
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the layout caused by the height
                        // change below does not run it again.
                        view.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        int toMeasure = view.getHeight();
                        int status_bar_Height=0;
                        int resourceId = MyApplication.getInstance().getResources()
                                .getIdentifier("status_bar_height", "dimen", "android");
                        if (resourceId > 0) {
                            status_bar_Height = MyApplication.getInstance().getResources()
                                    .getDimensionPixelSize(resourceId);
                        }
                        int top = status_bar_Height;
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        // For example, a 150 px view with a 72 px status bar becomes 222 px tall
                        // with 72 px top padding.
                        params.height=toMeasure+top;
                        view.setLayoutParams(params);
                        view.setPadding(0,top,0,0);
                    }

                });
}

    /**
     * On API 23 and above, sets the light status bar flag, which draws dark status bar icons;
     * darkMode true also lays content out under the bar. Each call replaces the decor view's whole
     * set of system UI flags. Below API 23 nothing changes and it returns false.
     */
    public static boolean setStatusBarDarkMode(Activity activity, boolean darkMode) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkMode){
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            return true;
        }

        return false;

    }
}
