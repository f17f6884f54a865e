/*
 * Models a reminder for a baby activity that fires once, on chosen weekdays, or every fixed number
 * of minutes, with a random string id, snooze minutes, vibration and a disabled flag. A non-zero
 * interval takes priority over repeat days, and an alarm with interval zero and no repeat days
 * fires once. enable and isDisabled move an alarm in and out of service, and getNextOffTimeForTime
 * computes when it next fires. canMergeWith, equals and hashCode compare alarms by type, baby and
 * minute of the day rather than by id. getJson serializes the object with Gson and writes dates in
 * UTC.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.typeadapters.UtcDateTypeAdapter;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.EnumSet;
import java.util.Objects;
import java.util.UUID;

public class Alarm4 implements Comparable<Alarm4> {
    public AlarmType4 alarmType;
    public String babyID;
    public String babyName;
    public Date alarmTime;
    /**
     * Empty or null both mean no weekly repeat in enable and in getNextOffTimeForTime.
     */
    public EnumSet<RepeatDay> repeatDay;
    /**
     * Minutes between firings; 0 means the alarm is not periodic.
     */
    public int interval;
    public int snoozeMin;
    public boolean vibration;
    public boolean isNew;
    /**
     * Read through isDisabled, which can also switch it on.
     */
    private boolean disabled;
    /**
     * Not compared by equals or hashCode.
     */
    public String id;

    public enum RepeatDay {
        RepeatDaySun(0),
        RepeatDayMon(1),
        RepeatDayTue(2),
        RepeatDayWed(3),
        RepeatDayThu(4),
        RepeatDayFri(5),
        RepeatDaySat(6);

        private int val;

        RepeatDay(int v) {
            val = v;
        }

        /**
         * Indexes values() by position, which equals val here; v must be 0 to 6.
         */
        public static RepeatDay getRepeatDayFor(int v) {
            return values()[v];
        }

        public int getValue() {
            return val;
        }

        public String getTypeID() {
            switch (this) {
                default:
                case RepeatDaySun:
                    return "Sun";
                case RepeatDayMon:
                    return "Mon";
                case RepeatDayTue:
                    return "Tue";
                case RepeatDayWed:
                    return "Wed";
                case RepeatDayThu:
                    return "Thu";
                case RepeatDayFri:
                    return "Fri";
                case RepeatDaySat:
                    return "Sat";
            }
        }
    }

    public enum AlarmType4 {
        AlarmTypeNursing(0),
        AlarmTypePumped(1),
        AlarmTypeFormula(2),
        AlarmTypeSupplements(3),
        AlarmTypeDiaper(4),
        AlarmTypeSleep(5),
        AlarmTypePump(6),
        AlarmTypeTemperature(7),
        AlarmTypeMedicine(8),
        AlarmTypeOthers(9)
        ;

        private int val;

        AlarmType4(int v) {
            val = v;
        }

        public int getValue() {
            return val;
        }

        public String getTypeID() {
            switch (this) {
                default:
                case AlarmTypeNursing:
                    return "Nursing";
                case AlarmTypePumped:
                    return "Pumped";
                case AlarmTypeFormula:
                    return "Formula";
                case AlarmTypeSupplements:
                    return "Supplements";
                case AlarmTypeDiaper:
                    return "Diaper";
                case AlarmTypeSleep:
                    return "Sleep";
                case AlarmTypePump:
                    return "Pump";
                case AlarmTypeTemperature:
                    return "Temperature";
                case AlarmTypeMedicine:
                    return "Medicine";
                case AlarmTypeOthers:
                    return "Others";
            }
        }
    }

    /**
     * A new alarm starts disabled, with no time, no repeat days, no interval and a fresh random
     * id.
     */
    public Alarm4() {
        alarmType = AlarmType4.AlarmTypeNursing;
        babyID = null;
        babyName = null;
        alarmTime = null;
        repeatDay = EnumSet.noneOf(RepeatDay.class);
        interval = 0;
        disabled = true;
        isNew = false;
        id = UUID.randomUUID().toString();
    }

    /**
     * Keeps the same id and copies alarmTime and repeatDay, so the copy can be edited without
     * touching the original's Date or set.
     */
    public Alarm4(Alarm4 alarm) {
        this.id = alarm.id;
        this.alarmType = alarm.alarmType;
        this.babyID = alarm.babyID;
        this.babyName = alarm.babyName;
        this.alarmTime = (alarm.alarmTime == null) ? null : new Date(alarm.alarmTime.getTime());
        this.repeatDay = alarm.repeatDay != null ? EnumSet.copyOf(alarm.repeatDay) : null;
        this.interval = alarm.interval;
        this.disabled = alarm.disabled;
        this.isNew = alarm.isNew;
        this.snoozeMin = alarm.snoozeMin;
        this.vibration = alarm.vibration;
    }

    public void setDisabled(boolean b) {
        this.disabled = b;
    }

    /**
     * An alarm with interval 0, a non-null empty repeat set, and a time that is missing or already
     * past is switched off here as a side effect and stays off until enable is called; a null
     * repeat set skips this check.
     */
    public boolean isDisabled() {
        if (!this.disabled) {
            if (this.interval == 0) {
                if (this.repeatDay != null && this.repeatDay.isEmpty()) {
                    if (this.alarmTime == null || this.alarmTime.getTime() < (new Date()).getTime()) {
                        this.disabled = true;
                    }
                }
            }
        }
        return this.disabled;
    }

    /**
     * Does nothing if already enabled. An interval alarm restarts its cycle from the current
     * minute with seconds dropped. A one-time alarm keeps its minute of the day and moves to the
     * next such moment: at 07:30, enabled at 09:00 it moves to tomorrow 07:30, and enabled at
     * 06:00 to today 07:30. Weekly alarms only clear the flag.
     */
    public void enable() {
        if (this.disabled) {
            this.disabled = false;
            if (interval != 0) {
                this.alarmTime = BTDateTime.removeSecPart(new Date());
            }
            else if (this.repeatDay == null || this.repeatDay.isEmpty()) {
                // one time alarm
                int min = BTDateTime.minutesFrom(BTDateTime.startTimeOfTheDay(this.alarmTime), this.alarmTime);
                Date today = new Date();
                Date alarmToday = BTDateTime.timeOfTheDay(today, min);
                // An equal time counts as passed, so the alarm is never set for the current
                // instant.
                if (alarmToday.getTime() <= today.getTime()) {
                    // already passed today, move to the next day
                    alarmToday = BTDateTime.nextdaySameTime(alarmToday);
                    this.alarmTime = alarmToday;
                }
                else {
                    this.alarmTime = alarmToday;
                }
            }
        }
    }

    /**
     * Qualifies only alarms without an interval, of one type, for one baby (any baby for pump
     * alarms), and both timed at the same minute of the day. Repeat days aren't compared, so 07:30
     * Monday and 07:30 Friday can merge. An alarm never merges with itself, and two untimed alarms
     * don't merge.
     */
    public boolean canMergeWith(Alarm4 alarmToCheck) {
        if (alarmToCheck == null) {
            return false;
        }
        if (this == alarmToCheck) {
            return false;
        }
        if (this.interval > 0 || alarmToCheck.interval > 0) {
            return false;
        }

        if (this.alarmType != alarmToCheck.alarmType) {
            return false;
        }

        if (this.alarmType != AlarmType4.AlarmTypePump) {
            if (!this.babyID.equals(alarmToCheck.babyID)) {
                return false;
            }
        }

        if ((this.alarmTime != null && alarmToCheck.alarmTime == null) ||
                (this.alarmTime == null && alarmToCheck.alarmTime != null)) {
            return false;
        }
        else if (!(this.alarmTime == null || alarmToCheck.alarmTime == null)) {
            int minSrc = BTDateTime.minutesFrom(BTDateTime.startTimeOfTheDay(this.alarmTime), this.alarmTime);
            int minItem = BTDateTime.minutesFrom(BTDateTime.startTimeOfTheDay(alarmToCheck.alarmTime), alarmToCheck.alarmTime);
            return minSrc == minItem;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Alarm4 element = (Alarm4) o;
        // Pump alarms ignore babyID, and both sides must be pump. Interval alarms compare
        // interval, type, repeat days and whether each has a time; alarms without an interval also
        // need the same minute of the day, so times on different dates can be equal.
        if (element.alarmType == AlarmType4.AlarmTypePump || this.alarmType == AlarmType4.AlarmTypePump) {
            return element.alarmType == this.alarmType && this.interval == element.interval && this.alarmType == element.alarmType &&  this.repeatDay.equals(element.repeatDay) &&  !((this.alarmTime == null && element.alarmTime != null) || (this.alarmTime != null && element.alarmTime == null)) && (this.interval != 0 || (this.alarmTime != null && element.alarmTime != null && BTDateTime.minutesFrom(BTDateTime.startTimeOfTheDay(this.alarmTime), this.alarmTime) == BTDateTime.minutesFrom(BTDateTime.startTimeOfTheDay(element.alarmTime), element.alarmTime)));
        }

        return this.interval == element.interval && this.alarmType == element.alarmType && this.babyID.equals(element.babyID) &&  this.repeatDay.equals(element.repeatDay) &&  !((this.alarmTime == null && element.alarmTime != null) || (this.alarmTime != null && element.alarmTime == null)) && (this.interval != 0 || (this.alarmTime != null && element.alarmTime != null && BTDateTime.minutesFrom(BTDateTime.startTimeOfTheDay(this.alarmTime), this.alarmTime) == BTDateTime.minutesFrom(BTDateTime.startTimeOfTheDay(element.alarmTime), element.alarmTime)));
    }

    @Override
    public int hashCode() {
        // Hashes only what equals compares: the minute of the day for non-interval alarms, and no
        // baby for pump alarms.
        int min = (interval == 0 && alarmTime != null) ? BTDateTime.minutesFrom(BTDateTime.startTimeOfTheDay(alarmTime), alarmTime) : -1;
        return Objects.hash(alarmType, alarmType == AlarmType4.AlarmTypePump ? null : babyID, alarmTime == null, min, repeatDay, interval);
    }

    /**
     * Orders by interval first, shorter first, then by time; if either time is null the two
     * compare as equal.
     */
    @Override
    public int compareTo(Alarm4 another) {

        if (this.interval == another.interval) {
            if (this.alarmTime == null || another.alarmTime == null) {
                return 0;
            }
            return this.alarmTime.compareTo(another.alarmTime);
        }
        if (this.interval < another.interval) {
            return -1;
        }
        return 1;
    }

    /**
     * Returns null when disabled, when either time is null, or for a one-time alarm whose time has
     * passed.
     */
    public Date getNextOffTimeForTime(Date time) {
        if (this.disabled || time == null || this.alarmTime == null) {
            return null;
        }
        if (this.interval > 0) {
            // passed is how far time has got into the current cycle. For example, alarmTime 08:00,
            // interval 90 and time 10:00 give 120 minutes elapsed, passed 30, and a result of
            // 10:00 + 60 = 11:00. If time lands exactly on a firing, passed is 0 and the result is
            // one full interval later.
            long passed = (time.getTime() - this.alarmTime.getTime()) % (this.interval * 60000);
            return new Date(time.getTime() + (this.interval * 60000 - passed));

        }
        else if (this.repeatDay != null && !this.repeatDay.isEmpty()) {
            // repeats
            int alarmTimeMin = BTDateTime.minutesFrom(BTDateTime.startTimeOfTheDay(this.alarmTime), this.alarmTime);
            // weekday returns 1 for Monday through 7 for Sunday; it is turned into 1 for Sunday
            // through 7 for Saturday, so checkDay - 1 gives the RepeatDay index. It wraps once
            // past Saturday and scans today plus seven days.
            int theCalendarDay = BTDateTime.weekday(time) % 7 + 1;
            // For example, time Wednesday 10:00, alarm 08:00, days Wednesday and Friday: index 0
            // is Wednesday but 08:00 has passed, and index 2 is Friday, so the result is Friday
            // 08:00.
            for (int index = 0; index <= 7; index ++) {
                int checkDay = theCalendarDay + index;
                if (checkDay > 7) {
                    checkDay -= 7;
                }
                RepeatDay repeatDay = RepeatDay.getRepeatDayFor(checkDay - 1);
                if (this.repeatDay.contains(repeatDay)) {
                    // found
                    Date result = null;
                    if (index != 0) {
                        // Moves index days ahead, then sets the alarm's minute of the day on that
                        // date.
                        result = BTDateTime.nextdaySameTime(time, index);
                        return BTDateTime.timeOfTheDay(result, alarmTimeMin);
                    }
                    else {
                        // Today counts only if the minute is still ahead. Otherwise the loop goes
                        // on, and if today is the only day set it returns the same time next
                        // week.
                        result = BTDateTime.timeOfTheDay(time, alarmTimeMin);
                        if (result.getTime() > time.getTime()) {
                            return result;
                        }
                    }
                }
            }
            return null;
        }
        else {
            // once
            if (time.getTime() > this.alarmTime.getTime()) {
                return null;
            }
            return this.alarmTime;
        }
    }

    /**
     * Gson writes fields by reflection, so the private disabled flag is included, and
     * UtcDateTypeAdapter writes Dates in UTC.
     */
    public String getJson() {
        Type type = new TypeToken<Alarm4>() {
        }.getType();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new UtcDateTypeAdapter());
        Gson gson = gsonBuilder.create();

        String json = gson.toJson(this, type);
        return json;
    }

    /**
     * Localized title for each alarm type; every AlarmType4 constant has a case.
     */
    public String getAlarmTitle(Context context) {
        switch (this.alarmType) {
            case AlarmTypeNursing:
                return context.getString(R.string.nursing_alarm);
            case AlarmTypePumped:
                return context.getString(R.string.pumped_alarm);
            case AlarmTypeFormula:
                return context.getString(R.string.formula_alarm);
            case AlarmTypeSupplements:
                return context.getString(R.string.supplement_alarm);
            case AlarmTypeDiaper:
                return context.getString(R.string.diaper_alarm);
            case AlarmTypeSleep:
                return context.getString(R.string.sleep_alarm);
            case AlarmTypePump:
                return context.getString(R.string.pumping_alarm);
            case AlarmTypeTemperature:
                return context.getString(R.string.temperature_alarm);
            case AlarmTypeMedicine:
                return context.getString(R.string.medication_alarm);
            case AlarmTypeOthers:
                return context.getString(R.string.other_activity_alarm);
        }
        return "";
    }

    /**
     * Appends the baby name, or nothing when it is null; pump alarms show only the pumping title
     * with no name, in line with canMergeWith and equals not tying them to a baby.
     */
    public String getAlarmContent(Context context) {
        String name = (this.babyName != null) ? this.babyName : "";
        switch (this.alarmType) {
            case AlarmTypeNursing:
                return context.getString(R.string.nursing_alarm_for) + name;
            case AlarmTypePumped:
                return context.getString(R.string.pumped_alarm_for) + name;
            case AlarmTypeFormula:
                return context.getString(R.string.formula_alarm_for) + name;
            case AlarmTypeSupplements:
                return context.getString(R.string.supplement_alarm_for) + name;
            case AlarmTypeDiaper:
                return context.getString(R.string.diaper_change_alarm_for_409cf435ec85be3932c8a895da9b961d) + name;
            case AlarmTypeSleep:
                return context.getString(R.string.sleep_alarm_for_c8f17f03b12765562b7c4524be3684c9) + name;
            case AlarmTypePump:
                return context.getString(R.string.pumping_alarm);
            case AlarmTypeTemperature:
                return context.getString(R.string.temperature_alarm_for) + name;
            case AlarmTypeMedicine:
                return context.getString(R.string.medication_alarm_for) + name;
            case AlarmTypeOthers:
                return context.getString(R.string.other_activity_alarm_for) + name;
        }
        return "";
    }
}
