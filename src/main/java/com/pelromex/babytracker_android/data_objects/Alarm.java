/*
 * A plain mutable alarm record with public fields and a copy constructor.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.Date;

public class Alarm {
    public int id;
    public AlarmType alarmType;
    public String babyID;
    public String babyName;
    public Date alarmTime;
    public int interval;
    public int snoozeMin;
    public boolean vibration;


    public Alarm() {

    }

    /**
     * Copies every field and gives the copy its own Date; alarmTime must be non-null here.
     */
    public Alarm(Alarm alarm) {
        this.id = alarm.id;
        this.alarmType = alarm.alarmType;
        this.babyID = alarm.babyID;
        this.babyName = alarm.babyName;
        this.alarmTime = new Date(alarm.alarmTime.getTime());
        this.interval = alarm.interval;
        this.snoozeMin = alarm.snoozeMin;
        this.vibration = alarm.vibration;
    }
}
