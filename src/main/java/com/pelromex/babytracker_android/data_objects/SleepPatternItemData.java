/*
 * Holds one sleep interval and turns it into chart bar edges, in hours within a single day.
 * getDay, getStartData and getEndData each need both times set and on the same calendar day;
 * otherwise they give null or 0, so an interval that crosses midnight gives 0 for both edges. A
 * flip-pattern flag read through SingletoneHolder chooses whether hours count forward from the
 * day's start or back from its end.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.Date;

public class SleepPatternItemData  implements ChartViewBarDataInterface {

    private Date startTime;
    private Date endTime;

    public SleepPatternItemData() {
        this.startTime = null;
        this.endTime = null;
    }

    /**
     * Rejects a missing time by throwing ExceptionInInitializerError, while the setters below
     * accept null.
     */
    public SleepPatternItemData(Date startTime, Date endTime) {
        if (startTime == null || endTime == null) {
            throw new ExceptionInInitializerError();
        }
        this.startTime = startTime;
        this.endTime = endTime;

    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the start of the sleep's day, or null when either time is missing or the two times
     * fall on different days.
     */
    public Date getDay() {
        if (this.startTime != null
                && this.endTime != null
                && BTDateTime.isSameDay(this.startTime, this.endTime)) {
            return BTDateTime.startTimeOfTheDay(this.startTime);
        }
        return null;
    }

    /**
     * With the flip flag on, this is the hours from the day's start to startTime; with it off, the
     * hours from endTime to the day's end, so the bar is measured back from the day's end. The
     * float cast happens before dividing by 60, so fractions survive: 90 minutes give 1.5.
     */
    public float getStartData(Context context) {
        if (this.startTime == null
                || this.endTime == null
                || BTDateTime.isSameDay(startTime, endTime) == false) {
            return 0;
        }
        if (SingletoneHolder.getInstance(
                context).getConfiguration().isFlipPattern()) {
            float data = (float) BTDateTime.minutesFrom(
                    BTDateTime.startTimeOfTheDay(this.startTime),
                    this.startTime) / (float) 60.0;
            return data;
        } else {
            float data = (float) BTDateTime.minutesFrom(
                    this.endTime,
                    BTDateTime.endTimeofTheDay(this.endTime)) / (float) 60.0;
            return data;
        }
    }

    /**
     * Mirrors getStartData: with the flag on, the hours from the day's start to endTime; with it
     * off, the hours from startTime to the day's end. If minutesFrom returns elapsed minutes, a
     * 13:00 to 15:30 sleep with the flag on gives a start of 13.0 and an end of 15.5.
     */
    public float getEndData(Context context) {
        if (this.startTime == null
                || this.endTime == null
                || BTDateTime.isSameDay(startTime, endTime) == false) {
            return 0;
        }
        if (SingletoneHolder.getInstance(
                context).getConfiguration().isFlipPattern()) {
            float data = (float) BTDateTime.minutesFrom(
                    BTDateTime.startTimeOfTheDay(this.startTime),
                    this.endTime) / (float) 60.0;
            return data;
        } else {
            float data = (float) BTDateTime.minutesFrom(
                    this.startTime,
                    BTDateTime.endTimeofTheDay(this.endTime)) / (float) 60.0;
            return data;
        }
    }
}
