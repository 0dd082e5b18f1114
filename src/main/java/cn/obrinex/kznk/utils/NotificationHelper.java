/*
 * Checks whether the app may post notifications, asks the user through a dialog to enable them in
 * system Settings, and posts download notifications. requestNotificationPermission picks a check
 * by API level and calls hidden framework methods by reflection. It shows showSettingsDialog when
 * the check reports notifications as off. One shared instance comes from getInstance.
 */
package cn.obrinex.kznk.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import cn.obrinex.kznk.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationHelper {

	private Notification notification;
	private NotificationManager notificationManager;
	private static NotificationHelper instance;
	private final static String opPostNotificationName = "OP_POST_NOTIFICATION";
	private final static String checkOpMethodName = "checkOpNoThrow";

	/**
	 * Lazily creates the single instance without synchronization.
	 */
	public static NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper();
		}
		return instance;
	}

	public void requestNotificationPermission(Context context) {
		// The "notify" flag is stored as true before any check, so it is set whether or not the
		// dialog appears.
		PrefsStore.setThemeFlag(context, "notify", true);

		// On API 26 and above the notification-service check is used, on API 19 to 25 the app-ops
		// check is used, and below 19 nothing is shown.
		if (Build.VERSION.SDK_INT >= 26 && !areNotificationsEnabled(context)) {
            showSettingsDialog(context);
        }else if(Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 26 && !isNotificationOpAllowed(context)){
            showSettingsDialog(context);
        }
	}

	public void showSettingsDialog(final Context context) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		View inflate = View.inflate(context, R.layout.dialog_setting_notify, null);
		dialog.setContentView(inflate);
		inflate.findViewById(R.id.txt_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Opens the general system Settings screen, not an app-specific page.
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				context.startActivity(intent);
			}
		});
		
		inflate.findViewById(R.id.txt_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	@SuppressLint("NewApi")
	public static boolean isNotificationOpAllowed(Context context) {
		AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;
		boolean allow = false;
		try {
			Class<?> c = Class.forName(AppOpsManager.class.getName());
			Method m = c.getMethod(checkOpMethodName, new Class[] { int.class, int.class, String.class });
			Field field = c.getDeclaredField(opPostNotificationName);
			// The field is static, so the object passed to get is ignored.
			int value = (Integer) field.get(Integer.class);
			int result = (Integer) m.invoke(appOpsManager, new Object[] { value, uid, pkg });
			if (result == AppOpsManager.MODE_ALLOWED) {
				allow = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allow;
	}
	
	public static boolean areNotificationsEnabled(Context context) {
        // Defaults to true and swallows every failure, so unlike the app-ops check, a reflection
        // error means no dialog is shown.
        boolean value = true;
        ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Method getServiceMethod = mNotificationManager.getClass().getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            Object iNotificationManager = getServiceMethod.invoke(mNotificationManager);

            Method areNotificationsEnabledForPackageMethod = iNotificationManager.getClass().getDeclaredMethod("areNotificationsEnabledForPackage",String.class,int.class);
            areNotificationsEnabledForPackageMethod.setAccessible(true);
            value = (Boolean)areNotificationsEnabledForPackageMethod.invoke(iNotificationManager,pkg,uid);
        } catch (Exception e) {  

        } 
        return value;
	}

	@SuppressWarnings({ "unused", "deprecation" })
	public void showDownloadNotification(Context context, int downloadId, String title, String text) {
		Log.e("downloadId", "正在下载      " + downloadId);
		// downloadId is the notification id, so repeated calls with the same id replace the
		// earlier notification.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			String CHANNEL_ONE_ID = "Koznak";
			NotificationChannel notificationChannel = null;
			// The channel uses the fixed id "Koznak", low importance, and the current title as its
			// name.
			notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, title,
					NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(notificationChannel);
			Notification notification = new Notification.Builder(context, CHANNEL_ONE_ID)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
					.setContentTitle(title).setContentText(text)
					// 此处不设置进度
					.setAutoCancel(true).setOnlyAlertOnce(true).build();
			notificationManager.notify(downloadId, notification);
		} else {
			notification = new Notification(android.R.drawable.stat_sys_download, "", System.currentTimeMillis());
			notification.flags = Notification.FLAG_ONGOING_EVENT; // 设置常驻 Flag
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			Notification.Builder builder = new Notification.Builder(context);

			builder.setContentTitle(title);
			builder.setContentText(text);
			builder.setSmallIcon(R.drawable.ic_launcher);
			// Before API 26 no channel is needed; this builder call produces the notification that
			// is posted.
			Notification notification = builder.getNotification();

			notificationManager.notify(downloadId, notification);
		}

	}

}
