/*
 * Static wrappers that pass a tag and message to the matching android.util.Log level, plus print,
 * which writes to standard output.
 */
package cn.obrinex.kznk.utils;

import android.util.Log;

public class LogUtils {

	private static LogUtils instance;
	private LogUtils() {}
	
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
	
	public static void print(String msg) {
		System.out.println("" + msg);
	}
}
