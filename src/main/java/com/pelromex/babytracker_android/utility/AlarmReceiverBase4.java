/*
 * Common broadcast handling for the per-type alarm receivers. It parses the alarm JSON from a
 * BT_ALARM_ACTION intent and checks it against the handler's stored copy. If the alarm is due, it
 * posts a high-priority notification. It then asks the handler to schedule the next alarm of that
 * type. The AlarmHandler4 comes from SingletoneHolder, so the receiver reads the same in-memory
 * list that the app edits. Re-pushing after each parsed broadcast keeps alarms chained, since only
 * one is scheduled per type.
 */
package com.pelromex.babytracker_android.utility;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.typeadapters.UtcDateTypeAdapter;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.activities.MainActivity4;
import com.pelromex.babytracker_android.data_objects.Alarm4;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class AlarmReceiverBase4  extends BroadcastReceiver {
    static final XLogger log = XLoggerFactory.getXLogger(AlarmReceiverBase4.class);
    @Override
    public void onReceive(Context context, Intent intent) {
        log.entry("onReceive");

        // Broadcasts with another action, or without alarm JSON, are ignored, and nothing is
        // re-scheduled for them.
        if (intent.getAction().equals("BT_ALARM_ACTION") == false) {
            return;
        }

        String jsonStr = intent.getStringExtra("BT_ALARM_EXTRA");
        if (jsonStr == null || jsonStr.length() == 0) {
            return;
        }

        Alarm4 alarm = null;
        GsonBuilder gSonBuilder = new GsonBuilder();
        gSonBuilder.registerTypeAdapter(Date.class, new UtcDateTypeAdapter());
        Gson gSon = gSonBuilder.create();
        Type typeOfObjectsList = new TypeToken<Alarm4>() {
        }.getType();

        try {
            // A parse failure leaves alarm null, which skips both the notification and the
            // re-schedule.
            alarm = gSon.fromJson(jsonStr, typeOfObjectsList);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String messageToLog = e.getMessage() + "\r\n" + sw.toString();
            log.error(messageToLog);
        }

        if (null != alarm) {
            // make extra check to see if actual alarm has worked, then decide if shall get alarm
            AlarmHandler4 handler = SingletoneHolder.getInstance(context).getAlarmHandler4();
            // Timing uses the stored copy found by ID. If the alarm was deleted or moved to
            // another type since scheduling, no notification is shown, though the type is still
            // re-scheduled.
            Alarm4 storedAlarm = handler.findAlarmByID(alarm.id);
            if (null != storedAlarm && storedAlarm.alarmType == alarm.alarmType ) {
                Date currentTime = new Date();
                // The next time is computed from one minute ago, so a slightly late delivery can
                // still find its own due time.
                Date checkingTime = new Date(currentTime.getTime() - 60000);
                Date workedTime = storedAlarm.getNextOffTimeForTime(checkingTime);
                if (null != workedTime) {
                    long delta = currentTime.getTime() - workedTime.getTime();
                    log.info("dlt: " + delta);
                    // has exact worked ,trigger alarm
                    if (delta <= 60000 && delta > -60000) {
                        log.info("get alarm");

                        Uri defalutAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                        if (defalutAlarmUri == null) {
                            defalutAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            if (defalutAlarmUri == null) {
                                defalutAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                            }
                        }

                        Intent notificationIntent = new Intent(context, MainActivity4.class);
                        // NEW_TASK is needed to start an activity from a receiver context.
                        // CLEAR_TASK opens the main screen as a fresh task.
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (alarm.babyID != null) {
                            notificationIntent.putExtra("kMainIntentBabyIDParam", alarm.babyID);
                        }

                        PendingIntent pending;
                        // The type value is the request code, so each type keeps its own content
                        // intent. FLAG_UPDATE_CURRENT refreshes the baby ID extra.
                        pending = PendingIntent.getActivity(context,
                                alarm.alarmType.getValue(), notificationIntent,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(context, "ALARM_CHANNEL_ID")
                                        .setSmallIcon(R.drawable.alarm_small)
                                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                                        .setContentTitle(alarm.getAlarmTitle(context))
                                        .setContentText(alarm.getAlarmContent(context))
                                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                                        .setCategory(NotificationCompat.CATEGORY_ALARM)
                                        .setContentIntent(pending)
                                        .setAutoCancel(true);

                        if (defalutAlarmUri != null) {
                            mBuilder.setSound(defalutAlarmUri, AudioManager.STREAM_ALARM);
                        }
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                            // The type value is the notification ID, so a newer alarm of the same
                            // type replaces the earlier notification. Without POST_NOTIFICATIONS
                            // nothing is shown, but re-scheduling still happens.
                            notificationManager.notify(alarm.alarmType.getValue(), mBuilder.build());
                        }
                    }
                }
            }
            // Runs for every parsed alarm, whether or not it was due, to schedule the next alarm
            // of this type.
            handler.pushAlarm(alarm.alarmType);
        }
    }
}
