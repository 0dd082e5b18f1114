/*
 * Shows and hides one shared full-screen loading dialog with a frame animation. showProgress does
 * nothing while a dialog is already showing. dismissProgress stops the animation and drops the
 * dialog, so the next showProgress builds a fresh one for the caller's context.
 */
package cn.obrinex.kznk.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.obrinex.kznk.R;

public class ProgressDialogHelper {

	private Dialog dialog;
	private static ProgressDialogHelper instance;
	private AnimationDrawable animation;

	/**
	 * 单例创建
	 * 
	 * @return
	 */
	public static ProgressDialogHelper getInstance() {
		if (instance == null) {
			synchronized (ProgressDialogHelper.class) {
				if (instance == null) {
					instance = new ProgressDialogHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * 显示载入对话框
	 * @param context
	 */
	public void showProgress(Context context, boolean cancelable) {
		try {
			// Repeated calls while the dialog is visible leave the existing dialog in place.
			if (dialog != null && dialog.isShowing()) {

			} else {
				View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);

				ImageView iv_progress = (ImageView) view.findViewById(R.id.iv_progress);
				// The ImageView's drawable must be an AnimationDrawable, or the cast throws and
				// the catch below silently skips the dialog.
				animation = (AnimationDrawable) iv_progress.getDrawable();
				animation.start();

				dialog = new Dialog(context, R.style.dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(view);
				dialog.setTitle(null);
				dialog.setOnCancelListener(null);
				dialog.setCanceledOnTouchOutside(false); // Sets whether this
															// dialog is
															// canceled when
															// touched
															// outside the
															// window's
															// bounds. If
															// setting to
															// true, the
															// dialog is set
															// to be
															// cancelable if
															// not already
															// set.
				dialog.setCancelable(cancelable); // Sets whether this dialog is
													// cancelable with the
													// BACK key.
				dialog.show();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 隐藏对话框
	 */
	public void dismissProgress() {
		// Only a showing dialog is dismissed and cleared. Exceptions from stop or dismiss are
		// ignored, and the reference is still dropped.
		if (dialog != null && dialog.isShowing()) {
			try {
				if (animation != null && animation.isRunning())
					animation.stop();
				dialog.dismiss();
			} catch (Exception ex) {
			}
			dialog = null;
		}
	}
}
