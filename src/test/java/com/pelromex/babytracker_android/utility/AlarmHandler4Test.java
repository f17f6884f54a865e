/*
 * Follows alarms from the point where they are set: through the diaper alarm screens or directly
 * through AlarmHandler and AlarmHandler4. It then checks the trigger time Robolectric's
 * AlarmManager holds, fires it, and checks what the receiver or service does. Every set time has
 * its seconds removed, so expected trigger times are whole minutes. Most tests depend on the wall
 * clock, and some avoid the end of a minute.
 */
package com.pelromex.babytracker_android.utility;

import static com.pelromex.babytracker_android.activities.SettingsTestSupport.tap;
import static com.pelromex.babytracker_android.activities.SettingsTestSupport.top;
import static com.pelromex.babytracker_android.activities.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TimePicker;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.AlarmActivity;
import com.pelromex.babytracker_android.activities.AlarmEditDiaper4;
import com.pelromex.babytracker_android.activities.AlarmSelectionDiaper4;
import com.pelromex.babytracker_android.activities.MainActivity4;
import com.pelromex.babytracker_android.activities.SettingsTestSupport;
import com.pelromex.babytracker_android.data_objects.Alarm4;
import com.pelromex.babytracker_android.data_objects.AlarmType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;

/**
 * Alarms as the user sets them: scheduled through AlarmManager, fired into their receiver or
 * service, shown, and snoozed.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmHandler4Test {

    @Test
    public void alarmSetOnItsScreenIsScheduledAndItsReceiverPostsTheNotification() throws Exception {
        // Posting the notification needs POST_NOTIFICATIONS, and scheduling needs exact alarms
        // allowed.
        MainActivity4 main = SettingsTestSupport.startMain();
        shadowOf(SettingsTestSupport.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Tapping the diaper clock opens the alarm list, and Add opens the editor; tap returns the
        // screen each tap leads to.
        AlarmSelectionDiaper4 selection = tap(main, top(main).getView().findViewById(R.id.main_diaper_clock), AlarmSelectionDiaper4.class);
        AlarmEditDiaper4 edit = tap(main, selection.getView().findViewById(R.id.alarm_select_add), AlarmEditDiaper4.class);
        // The next whole minute, so that firing now falls in the receiver's one-minute window; not
        // at a minute's end, where that minute is gone by the time the screen saves it.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55) Thread.sleep(200);
        // At 10:42:20 this gives 10:43. The picker takes only the hour and minute, so the saved
        // alarm is 10:43:00.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MINUTE, 1);
        TimePicker picker = edit.getView().findViewById(R.id.alarm_edit_time_wheel);
        picker.setCurrentHour(next.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(next.get(Calendar.MINUTE));
        // OK saves the alarm and returns to the list.
        tap(main, edit.getView().findViewById(R.id.input_ok), AlarmSelectionDiaper4.class);

        AlarmManager alarmManager = (AlarmManager) SettingsTestSupport.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertNotNull("no alarm scheduled", scheduled);
        // The expected trigger is the saved minute with its seconds removed.
        Date expected = BTDateTime.removeSecPart(next.getTime());
        assertEquals(expected.getTime(), scheduled.getTriggerAtMs());
        // The pending intent must target AlarmReceiverDiaper4 for the diaper alarm to reach its
        // receiver.
        Intent fired = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(AlarmReceiverDiaper4.class.getName(), fired.getComponent().getClassName());

        // The alarm fires before its minute has started, which is still inside the receiver's
        // one-minute window.
        shadowOf(alarmManager).fireAlarm(scheduled);
        NotificationManager nm = (NotificationManager) SettingsTestSupport.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The What's Next notification may be up as well; the alarm's has its own channel.
        waitUntil("notification", () -> shadowOf(nm).getAllNotifications().stream().anyMatch(x -> "ALARM_CHANNEL_ID".equals(x.getChannelId())));
        Notification n = shadowOf(nm).getAllNotifications().stream().filter(x -> "ALARM_CHANNEL_ID".equals(x.getChannelId())).findFirst().get();
        assertEquals(main.getString(R.string.diaper_alarm), shadowOf(n).getContentTitle().toString());
        // The receiver schedules the next alarm of its type again; fired ahead of its minute, that
        // is still this one.
        assertEquals(expected.getTime(), shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void snoozeOnTheAlarmScreenSchedulesTheAlarmAgainLater() throws Exception {
        SettingsTestSupport.startServices();
        AlarmManager alarmManager = (AlarmManager) SettingsTestSupport.app.getSystemService(Context.ALARM_SERVICE);
        // Ten minutes ahead, with the seconds removed so it matches what gets scheduled.
        Date time = BTDateTime.removeSecPart(new Date(System.currentTimeMillis() + 10 * 60000));
        AlarmHandler handler = BabyTrackerApplication.getInstance().getAlarmHandler();
        // The 5 matches the five minutes that the snooze check at the end expects.
        handler.addAlarm(SettingsTestSupport.baby.getObjectID(), "Ann", AlarmType.AlarmTypeDiaper, time, 0, 5, false);
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(time.getTime(), scheduled.getTriggerAtMs());

        // Fired: the service shows the alarm screen.
        shadowOf(alarmManager).fireAlarm(scheduled);
        Intent fired;
        do {
            fired = shadowOf(SettingsTestSupport.app).getNextStartedService();
        } while (fired != null && !AlarmService.class.getName().equals(fired.getComponent().getClassName()));
        assertNotNull("the alarm service was not started", fired);
        // Robolectric does not run started services, so AlarmService is built from the fired
        // intent and run here.
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);
        Intent screen = shadowOf(SettingsTestSupport.app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, screen).setup().get();
        activity.findViewById(R.id.AlarmSnooze).performClick();
        waitUntil("snoozed alarm", () -> shadowOf(alarmManager).peekNextScheduledAlarm() != null);
        // The snooze counts from the alarm's time, not from now: time plus 300,000 ms.
        assertEquals(time.getTime() + 5 * 60000, shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());
    }

    /** The app's AlarmHandler4, with its services started and exact alarms allowed. */
    private static AlarmHandler4 startAlarmHandler4() throws Exception {
        // Allowing exact alarms makes every AlarmHandler4 test schedule through AlarmManager.
        SettingsTestSupport.startServices();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        return SingletoneHolder.getInstance(SettingsTestSupport.app).getAlarmHandler4();
    }

    /**
     * Returns the earliest alarm AlarmManager holds, or null when none is scheduled.
     */
    private static ShadowAlarmManager.ScheduledAlarm nextScheduledAlarm() {
        AlarmManager alarmManager = (AlarmManager) SettingsTestSupport.app.getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarmManager).peekNextScheduledAlarm();
    }

    /** An enabled diaper alarm for the test baby at the given time. */
    private static Alarm4 diaperAlarm(Date time) {
        Alarm4 alarm = new Alarm4();
        alarm.alarmType = Alarm4.AlarmType4.AlarmTypeDiaper;
        alarm.babyID = SettingsTestSupport.baby.getObjectID();
        alarm.babyName = "Ann";
        alarm.alarmTime = time;
        // Set to enabled explicitly, so the alarm is scheduled.
        alarm.setDisabled(false);
        return alarm;
    }

    @Test
    public void deletedAlarmIsNoLongerScheduled() throws Exception {
        AlarmHandler4 handler = startAlarmHandler4();
        Alarm4 alarm = diaperAlarm(BTDateTime.removeSecPart(new Date(System.currentTimeMillis() + 10 * 60000)));
        handler.addAlarm(alarm);
        assertNotNull(nextScheduledAlarm());

        // Deleting the only alarm cancels its scheduled trigger.
        handler.deleteAlarm(alarm);
        assertNull(nextScheduledAlarm());
    }

    @Test
    public void earlierOfTwoAlarmsIsScheduled() throws Exception {
        AlarmHandler4 handler = startAlarmHandler4();
        long now = System.currentTimeMillis();
        // A daily alarm, set a month ago for two hours from now on the clock.
        Alarm4 daily = diaperAlarm(BTDateTime.removeSecPart(new Date(now - 30L * 24 * 3600000 + 2 * 3600000)));
        // Repeating every day, so its next trigger is two hours from now.
        daily.repeatDay = EnumSet.allOf(Alarm4.RepeatDay.class);
        handler.addAlarm(daily);
        Date soon = BTDateTime.removeSecPart(new Date(now + 10 * 60000));
        handler.addAlarm(diaperAlarm(soon));

        // The one-off alarm in ten minutes comes before the daily one in two hours, so it is the
        // one scheduled.
        assertEquals(soon.getTime(), nextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void alarmRepeatingOnTomorrowsWeekdayIsScheduledForTomorrow() throws Exception {
        AlarmHandler4 handler = startAlarmHandler4();
        // Twenty-four hours ahead, at the same clock time as now.
        Date tomorrow = BTDateTime.removeSecPart(new Date(System.currentTimeMillis() + 24L * 3600000));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(tomorrow);
        Alarm4 weekly = diaperAlarm(tomorrow);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, and getRepeatDayFor receives it as 0 to 6.
        weekly.repeatDay = EnumSet.of(Alarm4.RepeatDay.getRepeatDayFor(calendar.get(Calendar.DAY_OF_WEEK) - 1));
        handler.addAlarm(weekly);

        // The alarm repeats only on tomorrow's weekday, so its first trigger is tomorrow at that
        // minute.
        assertEquals(tomorrow.getTime(), nextScheduledAlarm().getTriggerAtMs());
    }
}
