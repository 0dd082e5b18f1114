/*
 * Exercises the live TV player screen against a test server whose clock runs a day ahead of the
 * device, in another zone. open shifts that clock, loads the n1 configuration, makes one guide
 * request through HttpClient and builds PlayLive with a channel intent. The tests then await
 * playback and the guide before checking authorisation requests, guide tabs, catch-up, reminders
 * kept in the database and alarms, the first-visit hint, gestures, orientation, casting and an
 * unknown channel. Every activity built is kept in screens, so leave can tear them all down and
 * restore the clocks, zone and database singleton.
 */
package cn.obrinex.kznk.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obrinex.kznk.AppTestBase;
import cn.obrinex.kznk.R;
import cn.obrinex.kznk.data.AppDatabase;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.TimeFormatter;
import cn.obrinex.kznk.utils.UserConfigLoader;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/** Live TV: PlayLive opened with the intent LiveFragment builds for a channel, against the stand-in server. */
public class PlayLiveTest extends AppTestBase {
    /**
     * The Robolectric application, which every system service and started-activity check reads
     * from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the screen opened last; configuration changes are sent through it.
     */
    private ActivityController<PlayLive> controller;
    /**
     * Every controller built, including the one opened from a notification, so that leave destroys
     * each one.
     */
    private final List<ActivityController<PlayLive>> screens = new ArrayList<>();
    /**
     * Activity of the screen opened last; the view helpers below read from it.
     */
    private PlayLive live;
    /** The server's clock, in its zone (GMT+8): tomorrow at 10:00, so Documentary (09:00) is on air and Noon News is to come. */
    private final Calendar serverNow = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
    /**
     * The default zone as it was before open changed it. It is captured at construction and put
     * back in leave.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    /**
     * The server clock is shifted before any request is made, so every answer is stamped at the
     * server's tomorrow 10:00. That includes the answer HttpClient reads the time offset from.
     */
    private void open(String id, String name, String cid, boolean firstVisit) throws Exception {
        // The device outside the server's zone, on the same date at the hours used here.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // serverNow starts at the real time in GMT+8. Adding a day and zeroing the smaller fields
        // gives tomorrow at 10:00:00.000 there. For example, a real time of 15:30 on the 3rd gives
        // 10:00 on the 4th.
        serverNow.add(Calendar.DAY_OF_MONTH, 1);
        serverNow.set(Calendar.HOUR_OF_DAY, 10);
        serverNow.set(Calendar.MINUTE, 0);
        serverNow.set(Calendar.SECOND, 0);
        serverNow.set(Calendar.MILLISECOND, 0);
        // The offset handed to the server is the gap between that instant and the real clock now.
        // leave sets it back to 0.
        server.setClockOffset(serverNow.getTimeInMillis() - System.currentTimeMillis());
        // Only the hint test passes true. Every other test opens the screen as a returning
        // visitor, so no hint blocks the stream.
        PrefsStore.setFirstGoLive(app, firstVisit);
        // As at the start: n1 loaded, and an answer read through HttpClient.getString sets the server's time offset.
        final AtomicBoolean loaded = new AtomicBoolean(), answered = new AtomicBoolean();
        // The callback's flag is ignored, so any answer from loadConfig counts as loaded.
        UserConfigLoader.getInstance().loadConfig(flag -> loaded.set(true));
        await(loaded::get);
        HttpClient.getInstance().getString(server.url() + "/epg/n1_a?nns_tag=29", new HttpClient.NetCallback() {
            @Override
            public void onSuccess(String response) {
                answered.set(true);
            }

            // A failed answer leaves answered false. await then gives up after 20 s, and the test
            // fails on its own later checks.
            @Override
            public void onFailure(Call request, Exception e) {
            }
        });
        await(answered::get);
        // The channel carries only id, name and type "1". The tests expect the auth request to
        // echo the id and type back.
        VideoInfo channel = new VideoInfo();
        channel.setId(id);
        channel.setName(name);
        channel.setType("1");
        Intent intent = new Intent(app, PlayLive.class);
        intent.putExtra("live", channel);
        intent.putExtra("cid", cid);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        show(intent);
    }

    /**
     * setup runs the activity through create, start and resume, so loading may begin before show
     * returns. The controller is recorded for leave.
     */
    private void show(Intent intent) {
        controller = Robolectric.buildActivity(PlayLive.class, intent).setup();
        screens.add(controller);
        live = controller.get();
    }

    /** Leaves every screen opened (their statistics pages stay open otherwise), puts the clocks back and drops the
     * database singleton (the bookings it holds belong to this test's app). */
    @After
    public void leave() {
        for (ActivityController<PlayLive> screen : screens) {
            // Each screen goes through pause, stop and destroy in that order, the order an
            // activity's lifecycle expects.
            screen.pause().stop().destroy();
        }
        ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
        server.setClockOffset(0);
        TimeZone.setDefault(deviceZone);
    }

    /** Like waitFor, for up to 20 s (a loaded host answers slowly), and the main looper's clock runs meanwhile. */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is tested before each pause, so one that already holds returns at once. On
        // timeout the method just returns, and the caller's asserts report the failure.
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Idling the main looper 10 ms on each pass lets posted and delayed work run while the
            // real clock waits for network answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Playing, with the guide loaded. */
    private boolean ready() {
        return video().isPlaying() && guide().getCount() > 0;
    }

    private IjkVideoView video() {
        return live.findViewById(R.id.player_surface);
    }

    private ListView guide() {
        return live.findViewById(R.id.epg_list);
    }

    private String text(int id) {
        return ((TextView) live.findViewById(id)).getText().toString();
    }

    /**
     * Takes the newest request the server recorded for the endpoint, the last element of its
     * received list.
     */
    private static StubServer.Received last(String endpoint) {
        List<StubServer.Received> all = server.received(endpoint);
        return all.get(all.size() - 1);
    }

    /**
     * Formats the server date that lies before days back from serverNow as yyyyMMdd, in the
     * server's zone. The clone leaves serverNow unchanged. With serverNow at 10:00 on the 4th,
     * day(1) is the 3rd's date.
     */
    private String day(int before) {
        Calendar c = (Calendar) serverNow.clone();
        c.add(Calendar.DAY_OF_MONTH, -before);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setTimeZone(serverNow.getTimeZone());
        return f.format(c.getTime());
    }

    /** Taps a row of the programme guide as shown. */
    private void tapProgramme(int position) {
        guide().getAdapter().getView(position, null, guide()).performClick();
        // Idling runs whatever the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down time and event time are both now, and the event goes through the activity's dispatch,
     * so the screen's own touch handling sees it.
     */
    private void touch(int action, float x, float y) {
        live.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void liveChannelIsAuthorisedAndPlayedOnTheServersClock() throws Exception {
        open("c1", "News One", "1000123", false);
        await(this::ready);

        StubServer.Received auth = last("check_auth_and_get_media_by_media");
        assertEquals("c1", auth.param("nns_video_id"));
        assertEquals("1", auth.param("nns_video_type"));
        // The live request has no nns_begin. Catch-up requests add it, as the guide test checks.
        assertFalse(auth.query.contains("nns_begin"));
        assertTrue(video().isPlaying());
        assertEquals("News One", text(R.id.player_overlay_title));
        // The clock and today's tab show the server's time, a day ahead of the device.
        assertEquals(DateFormat.getTimeFormat(live).format(serverNow.getTime()), text(R.id.player_overlay_systime));
        assertEquals(new SimpleDateFormat("MM/dd", Locale.US).format(serverNow.getTime()), text(R.id.epg));

        // Back in portrait stops the stream and leaves.
        live.onBackPressed();
        assertFalse(video().isPlaying());
        assertTrue(live.isFinishing());
    }

    @Test
    public void channelListInLandscapeListsTheGroupsAndATapSwitchesChannel() throws Exception {
        open("c1", "News One", "1000123", false);
        await(this::ready);
        // The landscape qualifier changes the resources' configuration, and configurationChange
        // delivers it. The test goes on using the same live instance afterwards.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(app.getResources().getConfiguration());
        View channels = live.findViewById(R.id.img_play_channel);
        assertEquals(View.VISIBLE, channels.getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.overlay_content).getVisibility());

        channels.performClick();
        // The channel list opens as a popup window, and the shadow application keeps the latest
        // one shown.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.list);
        // The groups arrive after the popup opens. Their four names are compared as a set, so
        // their order is not part of the check.
        await(() -> list.getAdapter().getCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("News One", "Sports One", "Province TV", "City TV")), new HashSet<>(names));

        // The row is found by its name, so the tap hits Province TV whatever order the rows come
        // in.
        list.getAdapter().getView(names.indexOf("Province TV"), null, list).performClick();
        await(() -> "c3".equals(last("check_auth_and_get_media_by_media").param("nns_video_id")) && video().isPlaying());
        assertTrue(video().isPlaying());
        assertEquals("Province TV", text(R.id.player_overlay_title));
        // Switching channel is also expected to reload the guide for c3 through
        // get_playbill_by_days.
        await(() -> "c3".equals(last("get_playbill_by_days").param("nns_video_id")));
        assertEquals("c3", last("get_playbill_by_days").param("nns_video_id"));
    }

    @Test
    public void guideShowsFourDaysAndPlaysPastProgrammesAsCatchUpAndTheLiveOneAsLive() throws Exception {
        open("c1", "News One", "1000123", false);
        await(this::ready);
        SimpleDateFormat tab = new SimpleDateFormat("MM/dd", Locale.US);
        // Tab ids in order of days back: today, then one, two and three days before.
        int[] tabs = {R.id.epg, R.id.back1, R.id.back2, R.id.back3};
        for (int before = 0; before < 4; before++) {
            // Each expected MM/dd label comes from day(before), so labels and dates are both taken
            // from the server's calendar, not the device's.
            assertEquals(tab.format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(day(before))), text(tabs[before]));
        }
        // Eight programmes per day. Row 2 is Documentary, the one on air at the server's 10:00.
        assertEquals(8, guide().getCount());
        assertEquals("Documentary", ((TextView) guide().getAdapter().getView(2, null, guide()).findViewById(R.id.name)).getText().toString());

        // Yesterday's Noon News: a catch-up of that day and time, seekable.
        ((RadioButton) live.findViewById(R.id.back1)).performClick();
        assertEquals(8, guide().getCount());
        // Row 3 on yesterday's tab is Noon News, which has ended and so plays as catch-up.
        tapProgramme(3);
        await(() -> last("check_auth_and_get_media_by_media").query.contains("nns_begin") && video().isPlaying());
        StubServer.Received catchUp = last("check_auth_and_get_media_by_media");
        // The catch-up asks for 12:00:00 on yesterday's date for 7200 seconds, that is two hours.
        assertEquals("120000", catchUp.param("nns_begin"));
        assertEquals(day(1), catchUp.param("nns_day"));
        assertEquals("7200", catchUp.param("nns_time_len"));
        assertFalse(live.isLiveMode);
        // A tap brings up the overlay. Running the looper 700 ms lets its delayed work finish
        // before the seek bar is read.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        SeekBar seekBar = live.findViewById(R.id.player_overlay_seekbar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertTrue(seekBar.getMax() > 0);
        // A drag over half the width seeks a minute on; a double tap pauses.
        Thread.sleep(250);
        int position = video().getCurrentPosition();
        touch(MotionEvent.ACTION_DOWN, 40, 70);
        touch(MotionEvent.ACTION_UP, 200, 70);
        // The 1000 ms tolerance absorbs playback that runs between reading the position and the
        // seek landing.
        assertEquals(position + 60000, video().getCurrentPosition(), 1000);
        Thread.sleep(250);
        // Two down/up pairs with nothing between them make the double tap.
        touch(MotionEvent.ACTION_DOWN, 100, 70);
        touch(MotionEvent.ACTION_UP, 100, 70);
        touch(MotionEvent.ACTION_DOWN, 100, 70);
        touch(MotionEvent.ACTION_UP, 100, 70);
        assertFalse(video().isPlaying());

        // Today's Documentary is on air: back to the live stream.
        ((RadioButton) live.findViewById(R.id.epg)).performClick();
        // The count is taken before the tap, so the await needs a new auth request and cannot be
        // satisfied by the catch-up one.
        int requests = server.received("check_auth_and_get_media_by_media").size();
        tapProgramme(2);
        await(() -> server.received("check_auth_and_get_media_by_media").size() > requests && video().isPlaying());
        assertTrue(video().isPlaying());
        // Playing the on-air row sends a request without nns_begin and puts the screen back in
        // live mode.
        assertFalse(last("check_auth_and_get_media_by_media").query.contains("nns_begin"));
        assertTrue(live.isLiveMode);
    }

    @Test
    public void futureProgrammesReminderIsStoredFiresANotificationThatOpensTheChannelAndCanBeCancelled() throws Exception {
        open("c1", "News One", "1000123", false);
        await(this::ready);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Alarms already scheduled are counted first, so the checks below only see the change this
        // tap makes.
        int before = alarms.getScheduledAlarms().size();
        View noon = guide().getAdapter().getView(3, null, guide());
        // Row 3 of today is Noon News, still to come, so it shows the not-booked icon and a tap
        // books it.
        assertEquals(View.VISIBLE, noon.findViewById(R.id.iv_not_appointment).getVisibility());
        noon.performClick();

        // A booking id joins the channel id, the server date and the start time: "c1_" + yyyyMMdd
        // + "120000".
        String noonId = "c1_" + day(0) + "120000";
        assertTrue(AppDatabase.getInstance().getAppointmentVideoIds("c1").contains(noonId));
        assertEquals(View.VISIBLE, noon.findViewById(R.id.iv_appointment).getVisibility());
        assertEquals(before + 1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // start is 12:00 on the server's day, two hours after serverNow's 10:00.
        Calendar start = (Calendar) serverNow.clone();
        start.set(Calendar.HOUR_OF_DAY, 12);
        // The programme's start on the device's clock, by the offset the app read from the server.
        assertEquals(start.getTimeInMillis() - TimeFormatter.getInstance().getOffset(app), alarm.triggerAtTime, 1000);

        // Firing the alarm and idling delivers its PendingIntent. The test expects this to post
        // the reminder, drop the booking and turn the row's icon back.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is read as the first notification posted; its text begins with the channel
        // name, a colon and the programme name.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("News One:Noon News"));
        assertFalse(AppDatabase.getInstance().getAppointmentVideoIds("c1").contains(noonId));
        assertEquals(View.VISIBLE, noon.findViewById(R.id.iv_not_appointment).getVisibility());

        // Sending the contentIntent records an activity start in the shadow application. show then
        // builds that intent as a second screen, replacing live and controller.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayLive.class.getName(), opened.getComponent().getClassName());
        show(opened);
        await(this::ready);
        assertEquals("c1", last("check_auth_and_get_media_by_media").param("nns_video_id"));

        // A second tap on a booked programme cancels it.
        View evening = guide().getAdapter().getView(5, null, guide());
        // Row 5 is a later programme of today. The first tap books it and the second cancels it,
        // so the alarm count returns to its baseline.
        evening.performClick();
        assertEquals(before + 1, alarms.getScheduledAlarms().size());
        evening.performClick();
        assertEquals(before, alarms.getScheduledAlarms().size());
        // Noon News was cleared when its reminder fired and the evening one was cancelled, so no
        // booking is left for c1.
        assertTrue(AppDatabase.getInstance().getAppointmentVideoIds("c1").isEmpty());
    }

    @Test
    public void remindersStoredBeforeAreScheduledWhenTheScreenOpens() throws Exception {
        // Booked on an earlier visit: the server's today's Noon News (12:00).
        Calendar serverDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // Built like serverNow in open, a day ahead in GMT+8, so date is the server's today.
        serverDay.add(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setTimeZone(serverDay.getTimeZone());
        String date = f.format(serverDay.getTime());
        // Both rows are written before the screen opens, so only PlayLive's start-up can have
        // scheduled their alarms.
        AppDatabase.getInstance().insertAppointment("c1", "News One", "c1_" + date + "120000", "Noon News", date, "120000", "kznklive", "1000");
        // and the next day's, which is set for that day
        serverDay.add(Calendar.DAY_OF_MONTH, 1);
        String next = f.format(serverDay.getTime());
        AppDatabase.getInstance().insertAppointment("c1", "News One", "c1_" + next + "120000", "Noon News", next, "120000", "kznklive", "1000");
        open("c1", "News One", "1000123", false);
        await(this::ready);

        // The alarm read first is expected to be today's booking, whose saved intent carries its
        // id and start time.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("c1_" + date + "120000", reminder.getStringExtra("videoId"));
        assertEquals("120000", reminder.getStringExtra("appointTime"));
        // Now is 10:00 on the server, so 12:00 is 2 × 3600000 ms later. The app's offset then maps
        // that to device time.
        assertEquals(serverNow.getTimeInMillis() + 2 * 3600000 - TimeFormatter.getInstance().getOffset(app), alarm.triggerAtTime, 1000);
        long nextAt = 0;
        // Finds the alarm whose intent carries the next day's id. nextAt stays 0 if none matches,
        // which fails the check below.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (("c1_" + next + "120000").equals(shadowOf(a.operation).getSavedIntent().getStringExtra("videoId"))) nextAt = a.triggerAtTime;
        }
        // The next day's booking is expected exactly 24 hours after today's, within a second.
        assertEquals(alarm.triggerAtTime + 24 * 3600000, nextAt, 1000);
        // The guide shows it booked.
        assertEquals(View.VISIBLE, guide().getAdapter().getView(3, null, guide()).findViewById(R.id.iv_appointment).getVisibility());
    }

    @Test
    public void firstVisitShowsTheHintAndATapOnItStartsTheStream() throws Exception {
        // Counting before open shows that opening with the hint sends no auth request until the
        // hint is tapped.
        int requests = server.received("check_auth_and_get_media_by_media").size();
        open("c2", "Sports One", "1000123", true);
        View hint = live.findViewById(R.id.iv_first_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(requests, server.received("check_auth_and_get_media_by_media").size());

        hint.performClick();
        await(() -> video().isPlaying());
        assertTrue(video().isPlaying());
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals("c2", last("check_auth_and_get_media_by_media").param("nns_video_id"));
        // The tap is expected to clear the stored first-visit flag, so the hint shows only once.
        assertFalse(PrefsStore.isFirstGoLive(app));
    }

    @Test
    public void fullScreenLockAndGestures() throws Exception {
        open("c1", "News One", "1000123", false);
        await(this::ready);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Portrait: a drag up on the right half of the player raises the volume, on the left the brightness.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // Volume is first set to 0 so the rise can be checked as an exact level. A 160 px drag up
        // on the right half is expected to reach 7.
        touch(MotionEvent.ACTION_DOWN, 300, 170);
        touch(MotionEvent.ACTION_MOVE, 300, 10);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The info line joins the volume label and the level with a no-break space.
        assertEquals(live.getString(R.string.volume) + "\u00A07", text(R.id.player_overlay_info));
        touch(MotionEvent.ACTION_UP, 300, 10);
        touch(MotionEvent.ACTION_DOWN, 20, 170);
        touch(MotionEvent.ACTION_MOVE, 20, 10);
        // The window's brightness is the negative "no override" value until set, so any value
        // above 0 shows the drag changed it.
        assertTrue(live.getWindow().getAttributes().screenBrightness > 0);
        touch(MotionEvent.ACTION_UP, 20, 10);

        // Full screen: the size button turns the screen; in landscape the player fills it.
        live.findViewById(R.id.player_overlay_size).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(live.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        controller.configurationChange(app.getResources().getConfiguration());
        assertEquals(View.GONE, live.findViewById(R.id.overlay_content).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, live.findViewById(R.id.overlay_player).getLayoutParams().height);

        // Locked, touches change nothing; unlocked they do again.
        ImageView lock = live.findViewById(R.id.lock_overlay_button);
        // The lock state is checked through the drawable the button shows: the lock icon when
        // locked, the unlock icon after a second tap.
        lock.performClick();
        assertEquals(R.drawable.live_lock_ico, shadowOf(lock.getDrawable()).getCreatedFromResId());
        touch(MotionEvent.ACTION_DOWN, 400, 250);
        touch(MotionEvent.ACTION_MOVE, 400, 50);
        // The same drag that raised the volume before leaves it at 7 while the screen is locked.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(MotionEvent.ACTION_UP, 400, 50);
        lock.performClick();
        assertEquals(R.drawable.live_unlock_ico, shadowOf(lock.getDrawable()).getCreatedFromResId());
        touch(MotionEvent.ACTION_DOWN, 400, 250);
        touch(MotionEvent.ACTION_MOVE, 400, 50);
        // Unlocked, the drag raises the volume above the 7 it had.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 7);

        // Back in landscape turns back to portrait instead of leaving.
        live.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        assertFalse(live.isFinishing());
    }

    @Test
    public void castFindsNoRendererHere() throws Exception {
        open("c1", "News One", "1000123", false);
        await(this::ready);
        live.findViewById(R.id.img_play_dlna).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(live.getString(R.string.refresh_dlna_devices), ((TextView) popup.findViewById(R.id.txt_select)).getText().toString());
        popup.findViewById(R.id.layout_refresh).performClick();
        // One second of looper time for the device search. No renderer answers under Robolectric,
        // so the list stays empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((ListView) popup.findViewById(R.id.mListView)).getAdapter().getCount());
        // Opening and refreshing the cast list leaves live playback running.
        assertTrue(video().isPlaying());
    }

    @Test
    public void aChannelTheServerDoesNotKnowIsNotPlayed() throws Exception {
        open("c9", "Gone TV", "1000126", false);
        // The await ends once the auth request for c9 has been seen and a toast has been shown.
        await(() -> "c9".equals(last("check_auth_and_get_media_by_media").param("nns_video_id")) && ShadowToast.getLatestToast() != null);
        // The toast uses a custom view, so its text is read from the txt_toast child.
        assertEquals(live.getString(R.string.player_error), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast)).getText().toString());
        assertFalse(video().isPlaying());
    }
}
