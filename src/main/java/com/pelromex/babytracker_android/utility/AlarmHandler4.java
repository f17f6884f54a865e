/*
 * Keeps the app's alarm list in memory, stores it as a Gson JSON array in the alarm file, and
 * keeps at most one AlarmManager broadcast scheduled per alarm type. Add, edit, delete, enable and
 * disable change the list and rewrite the whole file when the alarm is found, then cancel and
 * re-schedule the affected type from the earliest upcoming alarm of that type. Each scheduled
 * broadcast goes to the type's own receiver and carries the alarm as JSON. The receiver posts the
 * notification and calls pushAlarm again, which chains to the next alarm. Queries and scheduling
 * read only the in-memory list, never the file.
 */
package com.pelromex.babytracker_android.utility;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.typeadapters.UtcDateTypeAdapter;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Alarm4;
import com.pelromex.babytracker_android.data_objects.Baby;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AlarmHandler4 {
    /**
     * In-memory alarm store read by every query and by scheduling. It is assigned only in
     * loadAlarmList and clearAllAlarms, and stays null until loadAlarmList runs.
     */
    private ArrayList<Alarm4> alarmList;

    /**
     * Context used to locate the alarm file, obtain AlarmManager and NotificationManager, and
     * build the receiver intents.
     */
    private Context _context;

    private Context getContext() {
        return _context;
    }

    public AlarmHandler4(Context context) {
        _context = context;
        // The channel is created before anything is scheduled, so notifications posted by the
        // receivers have their channel. The list must be loaded before pushAllAlarm, because
        // scheduling iterates alarmList.
        createNotificationChannel();

        this.loadAlarmList();
        this.pushAllAlarm();
    }

    static final XLogger log = XLoggerFactory.getXLogger(AlarmHandler4.class);

    //public method for caller outside
    public ArrayList<Alarm4> getAlarmList(Baby baby, EnumSet<Alarm4.AlarmType4> alarmTypeSet) {
        // Filters by type and by the baby's object ID and returns a new list sorted by Alarm4's
        // natural order. A null baby or baby ID falls back to all babies, and alarms with a null
        // babyID never match a specific baby. The list holds the stored Alarm4 objects themselves,
        // not copies, so changing them changes the handler's state.
        log.entry("getAlarmList");

        if (baby == null || baby.getObjectID() == null) {
            return getAlarmList(alarmTypeSet);
        }

        ArrayList<Alarm4> resList = new ArrayList<>();

        if (alarmList == null || alarmTypeSet == null) {
            return resList;
        }

        for (Alarm4 alarm : alarmList) {
            if (alarmTypeSet.contains(alarm.alarmType) && alarm.babyID != null && alarm.babyID.equals(baby.getObjectID())){
                resList.add(alarm);
            }
        }

        // arrange res list
        Collections.sort(resList);
        return resList;
    }

    /**
     * Same filter without the baby condition. A null type set or an unloaded list gives an empty
     * list rather than null.
     */
    public ArrayList<Alarm4> getAlarmList(EnumSet<Alarm4.AlarmType4> alarmTypeSet) {

        log.entry("getAlarmList");

        ArrayList<Alarm4> resList = new ArrayList<>();

        if (alarmList == null || alarmTypeSet == null) {
            return resList;
        }

        for (Alarm4 alarm : alarmList) {
            if (alarmTypeSet.contains(alarm.alarmType)){
                resList.add(alarm);
            }
        }

        // arrange res list
        Collections.sort(resList);
        return resList;
    }

    //this method will try to overwrite old one at first, if not exist will add as new one, and check if is able to merge with exist alarm
    public boolean addAlarm(Alarm4 alarm4) {
        log.entry("addAlarm");

        // The copy is what gets stored, so the caller's object never enters the list. The caller's
        // alarm4 is still used for matching, merging and choosing the type to reschedule.
        Alarm4 op_alarm = new Alarm4(alarm4);
        // An alarm equal to the input under Alarm4.equals is replaced outright. Merging is tried
        // only when no such alarm exists.
        Alarm4 exist_alarm = this.existAlarm(alarm4);
        if (exist_alarm != null) {
            this.alarmList.remove(exist_alarm);
        } else {
            // see if can be merged
            Alarm4 mergeAlarm = this.canMergeAlarm(alarm4);
            if (null != mergeAlarm) {
                // update repeat day and remove old alarm
                op_alarm.repeatDay.addAll(mergeAlarm.repeatDay);
                this.alarmList.remove(mergeAlarm);
            }
        }
        // Cleared before storing, matching what loadAlarmList does for every loaded alarm.
        op_alarm.isNew = false;
        this.alarmList.add(op_alarm);
        // The return value reports only whether the file write succeeded, not whether scheduling
        // did.
        boolean ret = this.saveAlarmList();

        // Cancel comes before push because pushAlarm schedules nothing when the type has no
        // upcoming alarm. Without the cancel, a stale broadcast for that type could remain.
        this.cancelAlarm(alarm4.alarmType);
        this.pushAlarm(alarm4.alarmType);

        return ret;
    }

    public boolean editAlarm(Alarm4 alarm4) {
        log.entry("editAlarm");

        // this is to handle the case that the alarm type has been changed
        Alarm4 oldAlarm = this.findAlarmByID(alarm4.id);
        if (null != oldAlarm) {
            this.alarmList.remove(oldAlarm);
            if (oldAlarm.alarmType != alarm4.alarmType) {
                this.cancelAlarm(oldAlarm.alarmType);
                this.pushAlarm(oldAlarm.alarmType);
            }
        }

        return this.addAlarm(alarm4);
    }


    public boolean deleteAlarm(Alarm4 alarm4) {
        log.entry("deleteAlarm");
        // Returns true only when a matching alarm was removed and the file written. The type is
        // rescheduled even when nothing was found.
        boolean ret = false;
        Alarm4 exist_alarm = this.existAlarm(alarm4);
        if (exist_alarm != null) {
            this.alarmList.remove(exist_alarm);
            ret = this.saveAlarmList();
        } else {
            log.info("can not find alarm, delete");
        }
        this.cancelAlarm(alarm4.alarmType);
        this.pushAlarm(alarm4.alarmType);
        return ret;
    }

    public boolean disableAlarm(Alarm4 alarm4) {
        log.entry("disableAlarm");

        boolean ret = false;
        // The stored entry, found by ID, is changed in place and kept in the list and file rather
        // than removed. The type is rescheduled whether or not the ID was found.
        Alarm4 op_alarm = this.findAlarmByID(alarm4.id);
        if (op_alarm != null) {
            op_alarm.setDisabled(true);
            ret = this.saveAlarmList();
        } else {
            log.info("can not find alarm, disable");
        }
        this.cancelAlarm(alarm4.alarmType);
        this.pushAlarm(alarm4.alarmType);
        return ret;
    }

    public boolean enableAlarm(Alarm4 alarm4) {
        log.entry("enableAlarm");

        boolean ret = false;
        // Mirrors disableAlarm: the stored entry is re-enabled in place through enable(), saved,
        // and its type rescheduled.
        Alarm4 op_alarm = this.findAlarmByID(alarm4.id);
        if (op_alarm != null) {
            op_alarm.enable();
            ret = this.saveAlarmList();
        } else {
            log.info("can not find alarm, enable");
        }
        this.cancelAlarm(alarm4.alarmType);
        this.pushAlarm(alarm4.alarmType);
        return ret;
    }

    //internal helper method
    private Alarm4 existAlarm(Alarm4 target) {
        // Returns the first stored alarm equal to the target under Alarm4.equals. Returns null for
        // a null target or when nothing matches.
        Alarm4 res = null;
        log.entry("existAlarm");
        if (target == null) {
            return res;
        }

        for (Alarm4 alarm : this.alarmList) {
            if (target.equals(alarm)){
                res = alarm;
                break;
            }
        }

        return res;
    }


    private Alarm4 canMergeAlarm(Alarm4 target) {
        // Returns the first stored alarm that accepts the target through canMergeWith. Targets
        // with a positive interval never merge, so addAlarm stores them as separate entries.
        Alarm4 res = null;
        log.entry("canMergeAlarm");
        if (target.interval > 0) {  // can not merge alarm with timer
            return res;
        }

        for (Alarm4 alarm : this.alarmList) {
            if (alarm.canMergeWith(target)) {
                res = alarm;
                break;
            }
        }

        return res;
    }

    public Alarm4 findAlarmByID(String alarmID) {
        log.entry("findAlarmByID");

        if (alarmID == null) {
            return null;
        }

        // The scan never stops early, so with duplicate IDs the last match is returned. The
        // receiver uses this to check a fired alarm against the stored one.
        Alarm4 res = null;
        for (Alarm4 alarm : this.alarmList) {
            if (alarm.id.equals(alarmID)) {
                res = alarm;
            }
        }

        return res;
    }

    private void loadAlarmList() {
        log.entry("loadAlarmList");
        // Lines are joined without separators. JSON needs no line breaks between tokens, so the
        // parsed result is the same.
        StringBuilder jsonSB = new StringBuilder();
        File file = URLUtility.getAppAlarmFile4(this.getContext());
        // A missing file leaves the buffer empty, which leads to an empty list below.
        if (file.exists()) {
            BufferedReader br = null;
            String line;
            try {
                br = new BufferedReader(new FileReader(file));
                while ((line = br.readLine()) != null) {
                    jsonSB.append(line);
                }
            } catch (FileNotFoundException e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String messageToLog = e.getMessage() + "\r\n" + sw.toString();
                log.error(messageToLog);
            } catch (IOException e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String messageToLog = e.getMessage() + "\r\n" + sw.toString();
                log.error(messageToLog);
                // Content read before the failure is dropped, so truncated JSON is never parsed.
                jsonSB.setLength(0);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ignore) { // NOPMD
                        log.error("close exception: {}", ignore.getMessage());
                    }
                }
            }
        }
        if (jsonSB.length() > 0) {
            String json = jsonSB.toString();
            GsonBuilder gSonBuilder = new GsonBuilder();
            // saveAlarmList registers the same UtcDateTypeAdapter, so dates are written and read
            // in the same format.
            gSonBuilder.registerTypeAdapter(Date.class, new UtcDateTypeAdapter());
            Gson gSon = gSonBuilder.create();
            Type typeOfObjectsList = new TypeToken<ArrayList<Alarm4>>() {
            }.getType();

            try {
                this.alarmList = gSon.fromJson(json, typeOfObjectsList);
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String messageToLog = e.getMessage() + "\r\n" + sw.toString();
                log.error(messageToLog);
                // Unparseable JSON is logged and replaced by an empty list rather than failing
                // construction. The file keeps its content until the next save overwrites it.
                this.alarmList = new ArrayList<>();
            }
        } else {
            this.alarmList = new ArrayList<Alarm4>();
        }

        // reset new flag to false
        for (Alarm4 alarm : this.alarmList) {
            alarm.isNew = false;
        }
    }

    private boolean saveAlarmList() {
        log.entry("saveAlarmList");
        // Serializes the whole list and overwrites the file. Returns false only when an
        // IOException is raised while opening or writing.
        Type typeOfObjectsList = new TypeToken<ArrayList<Alarm4>>() {
        }.getType();
        GsonBuilder gSonBuilder = new GsonBuilder();
        gSonBuilder.registerTypeAdapter(Date.class, new UtcDateTypeAdapter());
        Gson gSon = gSonBuilder.create();
        String jsonString = gSon.toJson(this.alarmList, typeOfObjectsList);
        try {
            FileWriter resultFw = new FileWriter(URLUtility.getAppAlarmFile4(this.getContext()));
            resultFw.write(jsonString);
            resultFw.close();
            return true;
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String messageToLog = e.getMessage() + "\r\n" + sw.toString();
            log.error(messageToLog);
        }
        return false;
    }

    public void clearAllAlarms() {
        // Cancels every type's broadcast before emptying the list. The save result is not checked,
        // so if the write fails, the old file is reloaded on the next construction.
        Set<Alarm4.AlarmType4> all_type = EnumSet.allOf(Alarm4.AlarmType4.class);
        for (Alarm4.AlarmType4 alarmType: all_type) {
            this.cancelAlarm(alarmType);
        }
        this.alarmList = new ArrayList<>();
        this.saveAlarmList();
    }

    public void pushAllAlarm() {
        log.entry("pushAllAlarm");
        // Called by the constructor to rebuild all scheduled broadcasts from the loaded list, with
        // one cancel-and-push per type.
        Set<Alarm4.AlarmType4> all_type = EnumSet.allOf(Alarm4.AlarmType4.class);
        for (Alarm4.AlarmType4 alarmType: all_type) {
            this.cancelAlarm(alarmType);
            this.pushAlarm(alarmType);
        }
    }

    @SuppressLint("MissingPermission")
    public void pushAlarm(Alarm4.AlarmType4 alarmType) {
        log.entry("pushAlarm");
        // get next trigger time for provided alarm type
        Date currentTime = new Date();
        Alarm4 alarm = this.getNextOffAlarm(alarmType, currentTime);
        if (null != alarm) {
            AlarmManager alarmMgr = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr != null) {
                PendingIntent alarmIntent = this.createPendingIntent(alarmType, alarm);
                if (null != alarmIntent) {
                    // From API 31 (S), exact alarms need the user-granted permission. When
                    // canScheduleExactAlarms is false, this type is left unscheduled.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (alarmMgr.canScheduleExactAlarms()) {
                            // getNextOffTimeForTime is called again with the same currentTime, so
                            // it gives the time that made this alarm the earliest.
                            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                                    alarm.getNextOffTimeForTime(currentTime).getTime(),alarmIntent);
                        }
                    } else {
                        alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                                alarm.getNextOffTimeForTime(currentTime).getTime(),alarmIntent);
                    }

                }
            }
        }
    }

    public void cancelAlarm(Alarm4.AlarmType4 alarmType) {
        log.entry("cancelAlarm");
        AlarmManager alarmMgr = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            // AlarmManager matches on the intent's receiver class, action and the request code 0
            // used in createPendingIntent, not on extras. So this bare intent finds the broadcast
            // scheduled with the alarm JSON.
            Intent intent = createInitIntent(alarmType);
            if (null != intent) {
                intent.setAction("BT_ALARM_ACTION");
                PendingIntent alarmIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    alarmIntent = PendingIntent.getBroadcast(this.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                } else {
                    alarmIntent = PendingIntent.getBroadcast(this.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                }
                if (null != alarmIntent) {
                    alarmMgr.cancel(alarmIntent);
                    // The PendingIntent token is cancelled as well as the alarm, so no token for
                    // this type stays behind.
                    alarmIntent.cancel();
                }
            }
        }
    }

    private Intent createInitIntent(Alarm4.AlarmType4 alarmType) {
        log.entry("createInitIntent");
        // Each type maps to its own receiver class, which gives each type a distinct broadcast
        // identity and at most one scheduled alarm. An unmapped type gives null, and both callers
        // then do nothing.
        switch (alarmType) {
            case AlarmTypeNursing: {
                return new Intent(this.getContext(), AlarmReceiverNursing4.class);
            }
            case AlarmTypePumped: {
                return new Intent(this.getContext(), AlarmReceiverPumped4.class);
            }
            case AlarmTypeFormula: {
                return  new Intent(this.getContext(), AlarmReceiverFormula4.class);
            }
            case AlarmTypeSupplements: {
                return new Intent(this.getContext(), AlarmReceiverSupplement4.class);
            }
            case AlarmTypeDiaper: {
                return new Intent(this.getContext(), AlarmReceiverDiaper4.class);
            }
            case AlarmTypeSleep: {
                return new Intent(this.getContext(), AlarmReceiverSleep4.class);
            }
            case AlarmTypePump: {
                return new Intent(this.getContext(), AlarmReceiverPump4.class);
            }
            case AlarmTypeTemperature: {
                return new Intent(this.getContext(), AlarmReceiverTemperature4.class);
            }
            case AlarmTypeMedicine: {
                return new Intent(this.getContext(), AlarmReceiverMedication4.class);
            }
            case AlarmTypeOthers: {
                return new Intent(this.getContext(), AlarmReceiverOthers4.class);
            }
        }
        return null;
    }

    private PendingIntent createPendingIntent(Alarm4.AlarmType4 alarmType, Alarm4 alarm) {
        log.entry("createPendingIntent");
        Intent intent = createInitIntent(alarmType);
        if (intent ==  null){
            return null;
        }
        intent.setAction("BT_ALARM_ACTION");
        // The whole alarm travels as JSON. The receiver parses it again and checks it against the
        // stored copy by ID.
        intent.putExtra("BT_ALARM_EXTRA", alarm.getJson());
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_CANCEL_CURRENT replaces any existing token for this type, so the newly set
            // extras are the ones delivered.
            pendingIntent = PendingIntent.getBroadcast(this.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * The earliest is picked by comparing next off time with next off time. Alarms with no next
     * time are skipped.
     */
    public Alarm4 getNextOffAlarm(Baby baby, Alarm4.AlarmType4 alarmType, Date currentTime) {
        log.entry("getNextOffAlarm");
        // A null baby or baby ID falls back to the alarms of all babies. Ties keep the first alarm
        // found because the comparison is strict. For example, next times 9:00, 8:30 and 8:30
        // return the first 8:30 alarm.
        if (baby == null || baby.getObjectID() == null) {
            return getNextOffAlarm(alarmType, currentTime);
        }

        Alarm4 res = null;

        for (Alarm4 alarm : this.alarmList) {
            if (alarm.alarmType == alarmType && baby.getObjectID().equals(alarm.babyID)) {
                Date nextTime = alarm.getNextOffTimeForTime(currentTime);
                if (nextTime != null && (res == null || (res.getNextOffTimeForTime(currentTime).getTime() > nextTime.getTime()))) {
                    res = alarm;
                }
            }
        }
        return res;
    }

    public Alarm4 getNextOffAlarm(Alarm4.AlarmType4 alarmType, Date currentTime) {
        log.entry("getNextOffAlarm");
        // Same selection across every baby. The constant is not used.
        Alarm4 res = null;

        for (Alarm4 alarm : this.alarmList) {
            if (alarm.alarmType == alarmType) {
                Date nextTime = alarm.getNextOffTimeForTime(currentTime);
                if (nextTime != null && (res == null || (res.getNextOffTimeForTime(currentTime).getTime() > nextTime.getTime()))) {
                    res = alarm;
                }
            }
        }
        return res;
    }

    public Date getNextOffTime(Baby baby, Alarm4.AlarmType4 alarmType, Date currentTime) {
        log.entry("getNextOffTime");
        // Null when no alarm of the type, for that baby, has a next time.
        Alarm4 alarm = this.getNextOffAlarm(baby, alarmType, currentTime);
        if (null != alarm) {
            return alarm.getNextOffTimeForTime(currentTime);
        }
        return null;
    }

    public Date getNextOffTime(Alarm4.AlarmType4 alarmType, Date currentTime) {
        log.entry("getNextOffTime");
        Alarm4 alarm = this.getNextOffAlarm(alarmType, currentTime);
        if (null != alarm) {
            return alarm.getNextOffTimeForTime(currentTime);
        }
        return null;
    }

    public Date getNextOffTime(Baby baby, EnumSet<Alarm4.AlarmType4> alarmTypeSet, Date currentTime) {
        log.entry("getNextOffTime");
        // Earliest next time over the given types, or null when the set is empty or no type has
        // one. For example, nursing due at 10:00 and diaper due at 9:15 give 9:15.
        Date earliestAfterCurrentTime = null;

        for (Alarm4.AlarmType4 alarmType: alarmTypeSet) {
            Date nextTime = this.getNextOffTime(baby, alarmType, currentTime);
            if (null != nextTime && (earliestAfterCurrentTime == null || (earliestAfterCurrentTime.getTime() > nextTime.getTime()))) {
                earliestAfterCurrentTime = nextTime;
            }
        }
        return earliestAfterCurrentTime;
    }

    public Date getNextOffTime(EnumSet<Alarm4.AlarmType4> alarmTypeSet, Date currentTime) {
        log.entry("getNextOffTime");
        // Baby-independent form of the set query above.
        Date earliestAfterCurrentTime = null;

        for (Alarm4.AlarmType4 alarmType: alarmTypeSet) {
            Date nextTime = this.getNextOffTime(alarmType, currentTime);
            if (null != nextTime && (earliestAfterCurrentTime == null || (earliestAfterCurrentTime.getTime() > nextTime.getTime()))) {
                earliestAfterCurrentTime = nextTime;
            }
        }
        return earliestAfterCurrentTime;
    }

    private void createNotificationChannel() {
        log.entry("createNotificationChannel");
        // Create the NotificationChannel, only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This ID must match the one the receivers pass to NotificationCompat.Builder. Once a
            // channel exists, the system keeps its sound, vibration and DND settings, so
            // re-creating it on each construction can only update name and description.
            String channelID = "ALARM_CHANNEL_ID";
            CharSequence name = getContext().getString(R.string.Alarm);
            String description = getContext().getString(R.string.Alarm);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelID, name, importance);
            channel.setDescription(description);

            channel.enableVibration(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                channel.setAllowBubbles(true);
            }
            channel.setBypassDnd(true);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Falls back from the default alarm sound to the notification sound, then to the
            // ringtone. If none exists, the channel gets no sound. The receiver repeats this same
            // chain.
            Uri defalutAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (defalutAlarmUri == null) {
                defalutAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (defalutAlarmUri == null) {
                    defalutAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
            }
            if (defalutAlarmUri != null) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                channel.setSound(defalutAlarmUri,audioAttributes);
            }
            // Register the channel with the system
            NotificationManager notificationManager = getContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
