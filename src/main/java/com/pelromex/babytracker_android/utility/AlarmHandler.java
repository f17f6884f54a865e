/*
 * Keeps a stored list of baby alarms and arms at most one of them, the soonest future one, with
 * the system AlarmManager. Every change (addAlarm, removeAlarm, or getAlarm finding an expired
 * entry) rewrites the JSON alarm file through saveAlarmList and then calls setAlarm to pick the
 * soonest alarm again. The currentAlarm field links setAlarm and cancelAlarm. The pending intent
 * built for an alarm targets AlarmService, which shows the alarm and removes it. As a receiver for
 * boot broadcasts it reloads the file and re-arms, because system alarms do not survive a reboot.
 */
package com.pelromex.babytracker_android.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.typeadapters.UtcDateTypeAdapter;
import com.pelromex.babytracker_android.data_objects.Alarm;
import com.pelromex.babytracker_android.data_objects.AlarmType;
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
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AlarmHandler extends BroadcastReceiver {
    static final XLogger log = XLoggerFactory.getXLogger(AlarmHandler.class);
    /**
     * Keys for the intent extras written by createPendingIntent; AlarmService reads the type and
     * baby keys back and forwards all extras to AlarmActivity.
     */
    public static final String AlarmID = "AlarmID";
    public static final String AlarmBabyID = "AlarmBabyID";
    public static final String AlarmTypeID = "AlarmTypeID";
    public static final String AlarmBabyName = "AlarmBabyName";
    public static final String AlarmAlarmTime = "AlarmAlarmTime";
    public static final String AlarmAlarmInterval = "AlarmAlarmInterval";
    public static final String AlarmSnoozeMin = "AlarmSnoozeMin";
    public static final String AlarmVibration = "AlarmVibration";
    /**
     * The one alarm currently registered with AlarmManager, or null; cancelAlarm only acts on an
     * alarm that matches it.
     */
    private Alarm currentAlarm = null;
    private ArrayList<Alarm> alarmList;
    /**
     * Highest id seen so far: loadAlarmList sets it to the largest stored id and addAlarm
     * pre-increments it, so stored ids 3 and 7 make the next alarm 8. The id also serves as the
     * PendingIntent request code.
     */
    private int lastID = 0;

    /**
     * Used when the system creates the receiver; the context and list stay unset until onReceive
     * handles a boot action.
     */
    public AlarmHandler() {}

    /**
     * _context must be assigned before loading, because loadAlarmList gets the file path through
     * getContext.
     */
    public AlarmHandler(Context c) {
        _context = c;
        loadAlarmList();
        setAlarm();
    }

    private Context _context;
    private Context getContext() {
        return _context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log.entry("onReceive");

        // Only boot broadcasts are handled: they rebuild the state from the file and re-arm the
        // soonest alarm.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON")) {
            log.info("pushing alarm");
            _context = context;
            loadAlarmList();
            setAlarm();
        }
    }

    public Alarm getAlarm(Baby b, AlarmType t) {
        if(b == null){
            return null;
        }
        return getAlarm(b.getObjectID(), t);
    }
    /**
     * Returns the first alarm matching both baby id and type. If its time is now or earlier, it is
     * purged and null is returned, so callers never get an expired alarm.
     */
    public Alarm getAlarm(String babyID, AlarmType t) {
        if (babyID == null || t == null) {
            return null;
        }
        Alarm alarm = null;

        for (Alarm i : alarmList) {
            if (i != null && i.babyID != null && i.alarmType == t && i.babyID.equals(babyID)) {
                alarm = i;
                break;
            }
        }


        // compareTo <= 0 treats an alarm due exactly now as passed; this is the path taken when
        // AlarmService removes an alarm that has just fired.
        if (alarm != null && alarm.alarmTime.compareTo(new Date()) <= 0) {
            // if alarm time already passed, remove alarm
            ArrayList<Alarm> newList = new ArrayList<Alarm>();
            // Rebuilds the list without every entry for this baby and type, which also drops
            // duplicates, then saves and re-arms so that a stale currentAlarm is replaced.
            for(Alarm i : alarmList){
                if(i.alarmType == alarm.alarmType && i.babyID.equals(alarm.babyID)){
                    continue;
                }
                newList.add(i);
            }
            alarmList = newList;
            saveAlarmList();
            setAlarm();

            alarm = null;
        }
        return alarm;

    }

    /**
     * Updates the existing alarm for this baby and type in place, keeping its list position, or
     * appends a new one; invalid input is logged and ignored.
     */
    public void addAlarm(String babyID, String babyName, AlarmType t, Date alarmTime, int interval, int snoozeMIn, boolean vibration){

        if (babyID == null || babyID.length() == 0 || t == null || alarmTime == null) {
            log.error("wrong param on addAlarm");
            return;
        }

        Alarm newAlarm;

        // check exist alarms with same type and baby
        newAlarm = getAlarm( babyID, t);


        // cancelAlarm must run before the id is replaced below, because the PendingIntent it
        // rebuilds is matched by the old request code.
        if (newAlarm != null) {
            // has the same alarm, cancel first
            cancelAlarm(newAlarm);
        } else {
            // make a new alarm
            newAlarm = new Alarm();
            alarmList.add(newAlarm);
        }

        newAlarm.alarmType = t;
        newAlarm.babyID = babyID;
        newAlarm.babyName= babyName;
        // Each add gets a fresh id, even when an existing object is reused, so a rescheduled alarm
        // gets a new request code.
        newAlarm.id = ++ lastID;

        newAlarm.alarmTime = BTDateTime.removeSecPart(alarmTime);
        newAlarm.interval = interval;
        newAlarm.snoozeMin = snoozeMIn;
        newAlarm.vibration = vibration;

        saveAlarmList();
        setAlarm();
    }
    public void addAlarm(Baby b, AlarmType t, Date alarmTime, int interval, int snoozeMIn, boolean vibration) {
        addAlarm(b.getObjectID(), b.getName(), t, alarmTime, interval, snoozeMIn, vibration);
    }

    /**
     * A missing alarm makes both cancelAlarm and the rebuild do nothing. If getAlarm has already
     * purged an expired entry it returns null, so nothing more happens here.
     */
    public void removeAlarm(String babyID, AlarmType t) {

        Alarm alarm = getAlarm(babyID, t);
        cancelAlarm(alarm);

        if (alarm != null) {
            ArrayList<Alarm> newList = new ArrayList<Alarm>();
            for(Alarm i : alarmList){
                if(i.alarmType == alarm.alarmType && i.babyID.equals(alarm.babyID)){
                    continue;
                }
                newList.add(i);
            }
            alarmList = newList;
            saveAlarmList();
            setAlarm();
        }
    }
    public void removeAlarm(Baby b, AlarmType t) {
        removeAlarm(b.getObjectID(), t);
    }



    /**
     * Cancels whatever is armed, then scans for the alarm with the smallest time strictly after
     * now. For example, at 10:00 with alarms at 09:55, 10:30 and 10:15, the 10:15 one is armed. On
     * a tie the earlier list entry wins because the comparison is strict.
     */
    public void setAlarm() {
        if(currentAlarm != null){
            cancelAlarm(currentAlarm);
            currentAlarm = null;
        }

        if(alarmList.size() <= 0){
            return;
        }

        currentAlarm = null;


        long nowTime = new Date().getTime();
        long nearest = Long.MAX_VALUE;
        for(Alarm i: alarmList){
            long time = i.alarmTime.getTime();
            if( time > nowTime && time < nearest){
                currentAlarm = i;
                nearest = i.alarmTime.getTime();
            }
        }

        // Only past alarms remain, so nothing is armed; they stay in the list until getAlarm
        // purges them.
        if(currentAlarm == null){
            return;
        }



        PendingIntent alarmIntent = createPendingIntent(currentAlarm);
        AlarmManager alarmMgr = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        if(alarmMgr == null) {
            return;
        }
        // RTC_WAKEUP with setExactAndAllowWhileIdle fires at the wall-clock time even while the
        // device is idle.
        alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, currentAlarm.alarmTime.getTime(), alarmIntent);
    }

    /**
     * Only the alarm in currentAlarm is registered with AlarmManager, so any other alarm needs no
     * cancel. Alarms match by type and baby id, not by object identity.
     */
    private void cancelAlarm(Alarm alarm){

        if(alarm == null || currentAlarm == null || currentAlarm.alarmType != alarm.alarmType || !currentAlarm.babyID.equals(alarm.babyID)){
            return;
        }

        PendingIntent pi = createPendingIntent(alarm);
        AlarmManager alarmMgr = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);
        currentAlarm = null;

    }

    /**
     * The request code is the alarm id and the intent targets AlarmService, so a later call for
     * the same alarm yields a matching PendingIntent that AlarmManager.cancel can find;
     * FLAG_UPDATE_CURRENT refreshes the extras.
     */
    private PendingIntent createPendingIntent(Alarm alarm){
        Intent intent = new Intent(getContext(), AlarmService.class);
        intent.putExtra(AlarmID, alarm.id);
        intent.putExtra(AlarmBabyID, alarm.babyID);
        intent.putExtra(AlarmBabyName, alarm.babyName);
        intent.putExtra(AlarmTypeID, alarm.alarmType.getValue());
        intent.putExtra(AlarmAlarmTime, alarm.alarmTime.getTime());
        intent.putExtra(AlarmAlarmInterval, alarm.interval);
        intent.putExtra(AlarmSnoozeMin, alarm.snoozeMin);
        intent.putExtra(AlarmVibration, alarm.vibration);

        return PendingIntent.getService(getContext(), alarm.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Reads the whole file into one string with line breaks dropped, then parses it. A missing or
     * empty file gives an empty list, and read or parse failures fall back to the default-Gson
     * parse or an empty list instead of throwing.
     */
    private void loadAlarmList(){

        log.entry("loadAlarmList");

        StringBuilder jsonString = new StringBuilder();

        File appStorage = URLUtility.getAppAlarmFile(getContext());
        if(appStorage.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(appStorage));
                String line;
                while ((line = br.readLine()) != null) {
                    jsonString.append(line);
                }
            } catch (FileNotFoundException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                String errMsg = e.getMessage() + "\r\n" + exceptionAsString;

                log.error(errMsg);
            } catch (IOException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                String errMsg = e.getMessage() + "\r\n" + exceptionAsString;

                log.error(errMsg);
                // A read error partway through clears what was read, so a truncated document is
                // not parsed.
                jsonString.setLength(0);
            } finally {
                if(br != null){
                    try {
                        br.close();
                    } catch (Exception e) {
                        log.error("close exception: {}", e.getMessage());
                    }
                }
            }
        }

        if(jsonString.length() > 0) {
            String json =  jsonString.toString();
            Gson g;
            GsonBuilder builder = new GsonBuilder();
            // The UTC date adapter matches the one saveAlarmList writes with, so stored dates read
            // back unchanged.
            builder.registerTypeAdapter(Date.class, new UtcDateTypeAdapter());
            g = builder.create();
            Type type = new TypeToken<ArrayList<Alarm>>(){}.getType();
            try {
                // On a JsonParseException, the same text is retried with a plain Gson using its
                // default Date format.
                this.alarmList = g.fromJson(json, type);
            } catch(JsonParseException e) {
                // may be old version data
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                String errMsg = e.getMessage() + "\r\n" + exceptionAsString;

                log.info(errMsg);
                log.info("try to use old format");

                this.alarmList = fromOldFormate(json);

            }catch(Exception e){
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                String errMsg = e.getMessage() + "\r\n" + exceptionAsString;

                log.error(errMsg);
                this.alarmList = new ArrayList<>();
            }
        }else{
            this.alarmList = new ArrayList<>();
        }

        // find the last id
        for(Alarm i: this.alarmList){
            if(i.id > lastID){
                lastID = i.id;
            }
        }
    }


    /**
     * Parses with a default Gson, whose Date format differs from the UTC adapter's; returns an
     * empty list on any failure.
     */
    private ArrayList<Alarm> fromOldFormate(String json){
        ArrayList<Alarm> alarmList = null;
        Gson g;
        g = new Gson();
        Type type = new TypeToken<ArrayList<Alarm>>(){}.getType();
        try {
            alarmList = g.fromJson(json, type);
        }catch(Exception e){
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            String errMsg = e.getMessage() + "\r\n" + exceptionAsString;

            log.error(errMsg);
            alarmList = new ArrayList<>();
        }

        return alarmList;
    }


    /**
     * Serialises the whole list with the same UTC date adapter and overwrites the alarm file. A
     * write failure is only logged, so the in-memory list and the file can differ until the next
     * save.
     */
    private void saveAlarmList(){

        //!! Convert the alarm list to Json
        Gson g;
        Type type = new TypeToken<ArrayList<Alarm>>(){}.getType();
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new UtcDateTypeAdapter());
        g = builder.create();
        String jsonString = g.toJson(this.alarmList, type);



        //!! Write to the alarm file
        FileWriter fw;
        try {
            fw = new FileWriter(URLUtility.getAppAlarmFile(getContext()));
            fw.write(jsonString);
            fw.close();
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            String errMsg = e.getMessage() + "\r\n" + exceptionAsString;

            log.error(errMsg);
        }
    }

}
