/*
 * Checks the reminders the splash screen schedules through AlarmManager when it pauses and cancels
 * when it resumes, and what a fired reminder posts. AlarmHelper's singleton is dropped before each
 * test so it is rebuilt for this test's application. The alarm manager is read through its
 * Robolectric shadow, which lists scheduled alarms and can fire them.
 */
package com.dalrelio.coloringbynumbersmandala.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalrelio.coloringbynumbersmandala.NewProcess;
import com.dalrelio.coloringbynumbersmandala.ui.activity.AppStart;
import com.dalrelio.coloringbynumbersmandala.ui.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The weekly reminders: set while the app is in the background, posted when they fire, opening the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private ActivityController<SplashScreenActivity> splash;
    private ShadowAlarmManager alarms;

    @Before
    public void startApp() throws Exception {
        NewProcess.dropSingleton(AlarmHelper.class, "alarmHelperSingleton");
        splash = AppStart.splash();
        alarms = shadowOf((AlarmManager) splash.get().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void pauseSetsMondayAndFridayRemindersResumeCancelsThem() {
        // A resumed splash screen has nothing scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        splash.pause();
        List<ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        Calendar at = Calendar.getInstance();
        Set<Integer> days = new TreeSet<>();
        for (ScheduledAlarm alarm : set) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // Each alarm wakes the device on wall-clock time, repeats every 7 * 24 * 60 * 60 *
            // 1000 = 604 800 000 ms, and first fires in the future at 17:00 local time; the two
            // fall on Monday and Friday in either order, so the days are compared as a set.
            assertEquals(7L * 24 * 60 * 60 * 1000, alarm.getIntervalMs());
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
            days.add(at.get(Calendar.DAY_OF_WEEK));
        }
        assertEquals(Set.of(Calendar.MONDAY, Calendar.FRIDAY), days);

        splash.resume();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedReminderOpensTheSplashScreen() throws Exception {
        splash.pause();
        // Firing runs the alarm's pending intent, and idle lets the resulting work post the
        // notification looked up below by its id 102.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();

        Context app = RuntimeEnvironment.getApplication();
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102);
        assertEquals("Your mandalas are waiting", reminder.extras.getString(Notification.EXTRA_TITLE));
        // Sending the notification's content intent must start the splash screen, which is
        // recorded on the application's shadow.
        reminder.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
    }
}
