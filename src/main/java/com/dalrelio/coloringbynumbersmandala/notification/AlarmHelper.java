/*
 * Schedules weekly reminder alarms while the app is not in the foreground and shows a reminder
 * when one fires. A single instance from getInstance holds the AlarmManager and two broadcast
 * PendingIntents aimed at this same receiver. Registered as a lifecycle observer, it sets
 * repeating Monday and Friday 17:00 alarms on pause and cancels them on resume. When an alarm
 * fires, the system creates a receiver through the no-argument constructor, and onReceive posts
 * the notification.
 */
package com.dalrelio.coloringbynumbersmandala.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Calendar;

public class AlarmHelper extends BroadcastReceiver implements LifecycleObserver {
    private PendingIntent mondayPendingIntent;
    private PendingIntent fridayPendingIntent;
    private AlarmManager alarmMgr;
    private static AlarmHelper alarmHelperSingleton;
    private static final int MONDAY = Calendar.MONDAY;
    private static final int FRIDAY = Calendar.FRIDAY;
    private static final int HOUR_OF_DAY = 17;
    private static final int MINUTE = 0;
    /**
     * One week in milliseconds: 1000 × 60 × 60 × 24 × 7 = 604,800,000.
     */
    private static final long PERIOD = 1000L * 60L * 60L * 24L * 7L;

    /**
     * The system uses this constructor to deliver a broadcast. In that instance every field stays
     * null, and onReceive needs none of them.
     */
    public AlarmHelper() {}

    /**
     * Only the first call's context is used to build the alarm state; later contexts are ignored.
     */
    public static AlarmHelper getInstance(Context context) {
        if (alarmHelperSingleton == null) {
            alarmHelperSingleton = new AlarmHelper(context);
        }
        return alarmHelperSingleton;
    }

    private AlarmHelper(Context context) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmHelper.class);
        // The two intents are identical, so the different request codes 1 and 2 are what keep the
        // two PendingIntents apart. They can then be set and cancelled independently.
        mondayPendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
        fridayPendingIntent = PendingIntent.getBroadcast(context, 2, intent, 0);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void cancelAlarm() {
        // The null check skips instances made through the public constructor, where alarmMgr was
        // never set.
        if (alarmMgr != null) {
            alarmMgr.cancel(mondayPendingIntent);
            alarmMgr.cancel(fridayPendingIntent);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void initAlarm() {
        if (alarmMgr != null) {
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarmTime(MONDAY), PERIOD, mondayPendingIntent);
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarmTime(FRIDAY), PERIOD, fridayPendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ReminderNotifications notifications = new ReminderNotifications();
        notifications.initNotification(context);
    }

    /**
     * Moves a calendar to the given weekday in the current week at 17:00:00.000. If that moment is
     * already past, it adds seven days. Example: on a Wednesday, asking for MONDAY first gives
     * this week's Monday, which is earlier, so the result is next Monday 17:00. Now is compared
     * with its seconds zeroed, so a preset equal to now is not pushed forward.
     */
    private long nextAlarmTime(int day) {
        Calendar presetTimer = Calendar.getInstance();
        presetTimer.set(Calendar.DAY_OF_WEEK, day);
        presetTimer.set(Calendar.HOUR_OF_DAY, HOUR_OF_DAY);
        presetTimer.set(Calendar.MINUTE, MINUTE);
        presetTimer.set(Calendar.SECOND, 0);
        presetTimer.set(Calendar.MILLISECOND, 0);

        Calendar nowTimer = Calendar.getInstance();
        nowTimer.set(Calendar.SECOND, 0);
        nowTimer.set(Calendar.MILLISECOND, 0);

        if (presetTimer.before(nowTimer)) {
            presetTimer.add(Calendar.DATE, 7);
        }

        return presetTimer.getTimeInMillis();
    }
}
