/*
 * Handles the broadcast sent when a reminder alarm fires. It posts a notification that opens
 * PlayLive for the channel, then runs the AlarmCallback registered under channelId plus videoId,
 * if one is stored. AlarmScheduler fills the shared callbacks map and the Intent extras read here,
 * and removeAlarm is called back once a real callback has run.
 */
package cn.obrinex.kznk.utils.alarmUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.player.PlayLive;

import java.util.HashMap;
import java.util.Map;

/**
 * Receiver来接闹钟信息
 */
public class Receiver extends BroadcastReceiver {

    private NotificationManager notificationManager;
    /**
     * Values are AlarmCallback objects, or the string "null" for alarms set without one. The map
     * is static, so its entries last only as long as the process.
     */
    public static Map<String, Object> callbacks = new HashMap<>();
    private VideoInfo videoInfo;

    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context, intent);
        Object callback = callbacks.get(intent.getStringExtra("channelId") + intent.getStringExtra("videoId"));
        // String concatenation turns both a missing entry and the "null" placeholder into "null",
        // so only a stored AlarmCallback is run; a failing cast or callback is just logged.
        if (!("" + callback).equals("null"))
            try {
                ((AlarmCallback) callback).onAlarm();
                // The appointment is removed only after its callback ran without throwing.
                AlarmScheduler.getInstance().removeAlarm(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * 发送消息
     */
    public void showNotification(Context context, Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker("ئالدىن زاكاس قىلىش ئەسكەرتىشى");   // icon旁显示的提示消息
        builder.setContentTitle("ئالدىن زاكاس قىلىش ئەسكەرتىشى"); // 下拉框内显示的标题
        builder.setContentText(intent.getStringExtra("channelName") + ":" + intent.getStringExtra("videoName") + "باشلىنىپ بولدى");
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

        Intent notificationIntent = new Intent(context, PlayLive.class);
        // Type "1" is set on every VideoInfo built here; the channel's id, name, asset and
        // category come from the alarm extras.
        videoInfo = new VideoInfo();
        videoInfo.setId(intent.getStringExtra("channelId"));
        videoInfo.setName(intent.getStringExtra("channelName"));
        videoInfo.setAssetsId(intent.getStringExtra("assetId"));
        videoInfo.setCategoryId(intent.getStringExtra("categoryId"));
        videoInfo.setType("1");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("live", videoInfo);
        // The request code and the notification id are the hash of appointTime followed by id,
        // as in AlarmScheduler.
        builder.setContentIntent(PendingIntent.getActivity(context, (intent.getStringExtra("appointTime") + intent.getIntExtra("id", 0)).hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setDefaults(Notification.DEFAULT_ALL);   // 提示灯、震动、声音同时播放
        Notification notification = builder.build();
        // The manager is fetched once and then cached on this receiver instance.
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // A later alarm with the same appointTime and id replaces this notification instead of
        // adding another.
        notificationManager.notify((intent.getStringExtra("appointTime") + intent.getIntExtra("id", 0)).hashCode(), notification);
    }
}
