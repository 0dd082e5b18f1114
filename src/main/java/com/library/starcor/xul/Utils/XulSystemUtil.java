/*
 * Reads the app's version name and code from PackageManager, with fallbacks when the package is
 * not found, and tells whether the caller runs on the main thread.
 */
package com.library.starcor.xul.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

public class XulSystemUtil {

	/**
	 * The app's version name, "" when unknown.
	 */
	public static String getAppVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName can be null in a package, and it is returned as "".
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The app's version code, 0 when unknown.
	 */
	public static int getCurrentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean isMainThread() {
		// A thread without a looper gets null from myLooper, which never equals the main looper,
		// so the result is false.
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
