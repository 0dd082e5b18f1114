/*
 * Keeps programme-reminder alarms in AlarmManager in step with the appointment rows in
 * AppDatabase. refresh compares the database's pipe-joined keys with the keys this process has
 * scheduled. It cancels the keys that vanished and schedules the new ones, rebuilding an Intent
 * from each key in applyAlarm. addAlarm can also be called directly: it inserts a database row
 * when none exists, registers a callback in Receiver.callbacks and sets a wake-up alarm.
 * cancelAlarm and removeAlarm undo these steps, finding the PendingIntent again through the same
 * request code.
 */
package cn.obrinex.kznk.utils.alarmUtils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.utils.TimeFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * 发送闹钟程序
 */
public class AlarmScheduler {

    private static AlarmScheduler instance;
    /**
     * Keys of alarms set by this process, in buildKey's nine-field form. It starts null and is
     * created on the first refresh or addAlarm, so it is empty after a process restart.
     */
    private Set<String> scheduledKeys;
    /**
     * Last key set read from the database in refresh; null when the database returns none.
     */
    private Set<String> latestKeys;

    public static AlarmScheduler getInstance() {
        if (instance == null)
            synchronized (AlarmScheduler.class) {
                if (instance == null)
                    instance = new AlarmScheduler();
            }
        return instance;
    }

    /**
     * A key in scheduledKeys but not in the database is cancelled, and a key in the database but
     * not in scheduledKeys is scheduled. For example, scheduled {A, B} against database {B, C}
     * cancels A, schedules C and leaves {B, C}.
     */
    @SuppressLint("SimpleDateFormat")
    public void refresh(Context context) {
        if (scheduledKeys == null) scheduledKeys = new HashSet<>();
        // A null result goes to the else branch below, as if every appointment were gone.
        latestKeys = AppDatabase.getInstance().getAppointmentKeys();
        if (latestKeys != null) {
            if (scheduledKeys.size() > 0) {
                for (String scheduledKey : scheduledKeys) {
                    if (!latestKeys.contains(scheduledKey))
                        applyAlarm(context, scheduledKey, true);
                }
            }
            if (latestKeys.size() > 0) {
                for (String latestKey : latestKeys) {
                    if (scheduledKeys.size() > 0) {
                        if (!scheduledKeys.contains(latestKey))
                            applyAlarm(context, latestKey, false);
                    } else {
                        applyAlarm(context, latestKey, false);
                    }
                }
                // Replacing the whole set keeps it equal to the database snapshot, so the next
                // refresh acts only on differences.
                scheduledKeys.clear();
                scheduledKeys.addAll(latestKeys);
            }
        } else {
            // No database keys: every alarm this process set is cancelled and the set is emptied.
            if (scheduledKeys.size() > 0) {
                for (String scheduledKey : scheduledKeys) {
                    applyAlarm(context, scheduledKey, true);
                }
                scheduledKeys.clear();
            }
        }
    }

    /**
     * Rebuilds the alarm Intent from a key of the form
     * id|channelId|channelName|videoId|videoName|appointDate|appointTime|assetId|categoryId, split
     * on the literal pipe; the id must parse as an int.
     */
    private void applyAlarm(Context context, String scheduledKey, boolean isCancel) {
        String[] keys = scheduledKey.split("\\|");
        Intent intent = new Intent(context, Receiver.class);
        intent.putExtra("id", Integer.parseInt(keys[0]));
        intent.putExtra("channelId", keys[1]);
        intent.putExtra("channelName", keys[2]);
        // Cancelling reads only id, channelId, channelName and appointTime. Scheduling indexes all nine fields.
        if (!isCancel) {
            intent.putExtra("videoId", keys[3]);
            intent.putExtra("videoName", keys[4]);
            intent.putExtra("appointDate", keys[5]);
            intent.putExtra("appointTime", keys[6]);    // "HHmmss" : String
            intent.putExtra("assetId", keys[7]);
            intent.putExtra("categoryId", keys[8]);
            // The key's id is already in the Intent, so addAlarm neither looks it up nor inserts a
            // row.
            scheduleAlarm(context, intent);
        } else {
            intent.putExtra("appointTime", keys[6]);    // 请求码需要开始时间
            cancelAlarm(context, intent);
        }
    }

    private void scheduleAlarm(Context context, Intent intent) {
        addAlarm(context, intent, null);
    }

    /**
     * Intent参数
     * "id"->数据库记录ID
     * "channelId"->频道id
     * "channelName"->频道名称
     * "videoId"->视频id
     * "videoName"->视频名称
     * "appointDate"->节目日期
     * "appointTime"->节目开始时间
     * "assetId"->资产id
     * "categoryId"->资产类别id
     */
    public void addAlarm(Context context, Intent intent, AlarmCallback callback) {
        if (scheduledKeys == null) scheduledKeys = new HashSet<>();
        String appointTime = intent.getStringExtra("appointTime");    // 开始时间值
        String videoId = intent.getStringExtra("videoId");            // 视频ID
        String channelId = intent.getStringExtra("channelId");        // 频道ID
        // If any of the three fields is null or empty, nothing is stored or scheduled.
        if (appointTime == null || appointTime.equals("") || videoId == null || videoId.equals("") || channelId == null || channelId.equals("")) {
            return;
        }
        int id = intent.getIntExtra("id", -2);   // 数据库与id对应；-2:从数据库中获取id；-1:新增
        if (id == -2)
            id = AppDatabase.getInstance().getAppointmentId(channelId, videoId);    // 从数据库中获取id
        // Only a freshly inserted row adds its key to scheduledKeys, and the id returned by the
        // insert replaces -1.
        if (id == -1) {   // 如果数据库中没有，则添加
            id = AppDatabase.getInstance().insertAppointment(new String[]{
                    intent.getStringExtra("channelId"), intent.getStringExtra("channelName"),
                    intent.getStringExtra("videoId"), intent.getStringExtra("videoName"),
                    intent.getStringExtra("appointDate"), intent.getStringExtra("appointTime"),
                    intent.getStringExtra("assetId"), intent.getStringExtra("categoryId")
            });
            scheduledKeys.add(buildKey(intent, id));
        }
        // 将回调按频道id+视频id放入回调集合
        if (callback != null)
            Receiver.callbacks.put(channelId + videoId, callback);
        else
            Receiver.callbacks.put(channelId + videoId, "null");
        // Receiver reads this id for the notification, and cancellation reads it to rebuild the
        // request code.
        intent.putExtra("id", id);    // 返回的id
        Calendar calendar = Calendar.getInstance();      // 当前时间
        long currentTime = System.currentTimeMillis();
        long datetimeZoneOffset = TimeFormatter.getInstance().getOffset(context);   // 差的毫秒
        // The whole days of the offset, which the shift below drops.
        long offsetDays = datetimeZoneOffset / (1000 * 60 * 60 * 24);
        // Example: an offset of 90,000,000 ms (one day plus one hour) gives offsetDays 1 and
        // todayOffset = now + 3,600,000. After the next line the remaining offset is 3,600,000, so
        // the alarm lands one day and one hour before the GMT+8 programme time. Integer division
        // truncates toward zero, so a negative offset splits the same way, with both parts
        // negative.
        long todayOffset = datetimeZoneOffset + currentTime - (datetimeZoneOffset / (1000 * 60 * 60 * 24)) * 1000 * 60 * 60 * 24;
        datetimeZoneOffset = datetimeZoneOffset - (datetimeZoneOffset / (1000 * 60 * 60 * 24)) * 1000 * 60 * 60 * 24;
        // This starting instant survives only in fields the block below does not reach, such as
        // the date when appointDate fails to parse.
        calendar.setTimeInMillis(todayOffset);
        // Changing the zone keeps the instant, so appointTime and appointDate are read as a GMT+8
        // wall-clock time.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            // appointTime needs six leading digits in HHmmss form, appointDate eight. A malformed
            // value is only logged, and the alarm is still set from whichever fields were applied.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(appointTime.substring(0, 2)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(appointTime.substring(2, 4)));
            calendar.set(Calendar.SECOND, Integer.parseInt(appointTime.substring(4, 6)));
            // The programme's date (yyyyMMdd), less the whole days of the offset.
            String appointDate = intent.getStringExtra("appointDate");
            calendar.set(Integer.parseInt(appointDate.substring(0, 4)), Integer.parseInt(appointDate.substring(4, 6)) - 1, Integer.parseInt(appointDate.substring(6, 8)));
            calendar.add(Calendar.DAY_OF_MONTH, (int) -offsetDays);
            // 时区调整
            calendar.setTime(new Date(calendar.getTimeInMillis() - datetimeZoneOffset));
        } catch (Exception e) {
            e.printStackTrace();
        }
        calendar.set(Calendar.MILLISECOND, 0);

        // Example: a programme at 19:00:00 computed for today, when it is already 20:00, moves to
        // 19:00:00 tomorrow.
        if (currentTime > calendar.getTimeInMillis()) {      // 当前时间 > 直播指定时间
            // 本地设备时间(小时：分钟：秒)大于直播时间:取到明天这个时间的毫秒数
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The request code is the hash of appointTime followed by id (the digits alone can pass
        // the int range). cancelAlarm must build the same number to match this PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), (appointTime + id).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);    // 获取AlarmManager对象
        // RTC_WAKEUP wakes the device at the wall-clock time. Setting again with an equal
        // PendingIntent replaces the earlier alarm.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);  // 设置闹钟
    }

    /**
     * The Intent needs appointTime and either id or channelId and videoId. The database row,
     * callback and key are removed before the alarm itself is cancelled.
     */
    public void cancelAlarm(Context context, Intent intent) {
        String appointTime = intent.getStringExtra("appointTime");    // 开始时间值
        int id = removeAlarm(intent);
        // When no database id is known, no request code can be rebuilt and AlarmManager is left
        // alone.
        if (id != -1 && id != -2)
            try {
                // 请求码与新建时相同，才能取消对应的闹钟
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), (appointTime + id).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // PendingIntent matching ignores extras, so this Intent, which carries fewer
                // extras, still matches the scheduled one with the same Receiver and request code.
                am.cancel(pendingIntent);
            } catch (Exception e) { }
    }

    /**
     * Clears the database row when an id is known, the callback entry under channelId plus
     * videoId, and the matching scheduled key, then returns the id it used. Receiver calls this
     * after a callback has run.
     */
    int removeAlarm(Intent intent) {
        String videoId = intent.getStringExtra("videoId");
        String channelId = intent.getStringExtra("channelId");
        int id = intent.getIntExtra("id", -2);    // -2:从数据库中获取id；-1:新增
        if (id == -2)
            id = AppDatabase.getInstance().getAppointmentId(channelId, videoId);
        if (id != -1)
            AppDatabase.getInstance().deleteAppointment(channelId, videoId);
        // 从回调集合中移除相应项
        if (Receiver.callbacks.containsKey(channelId + videoId))
            Receiver.callbacks.remove(channelId + videoId);
        String key = buildKey(intent, id);
        if (scheduledKeys.contains(key))
            scheduledKeys.remove(key);
        return id;
    }

    /**
     * Joins the id and eight extras with pipes, in the order applyAlarm splits them; a missing
     * extra becomes the text "null". For example, id 15 with channelId c1 starts "15|c1|".
     */
    private String buildKey(Intent intent, int id) {
        return id + "|"
                + intent.getStringExtra("channelId") + "|"
                + intent.getStringExtra("channelName") + "|"
                + intent.getStringExtra("videoId") + "|"
                + intent.getStringExtra("videoName") + "|"
                + intent.getStringExtra("appointDate") + "|"
                + intent.getStringExtra("appointTime") + "|"
                + intent.getStringExtra("assetId") + "|"
                + intent.getStringExtra("categoryId");
    }
}
