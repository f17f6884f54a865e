/*
 * One start or stop mark in a timer list, holding a time and a start flag; NursingSession and
 * OtherActivitySession pair these marks to compute durations.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.Date;

public class NursingSessionTimestamp {
    /** Actual timestamp when start/stop breast */
    private Date time;
    /** Is this timestamp starting item */
    private boolean startItem;

    /**
     * Defaults to a stop mark at the current time.
     */
    public NursingSessionTimestamp() {
        time = new Date();
        startItem = false;
    }

    public NursingSessionTimestamp(boolean startItem) {
        this.time = new Date();
        this.startItem = startItem;
    }

    public NursingSessionTimestamp(boolean startItem, Date time) {
        setTime(time);
        this.startItem = startItem;
    }

    /**
     * A null source leaves time null and startItem false.
     */
    public NursingSessionTimestamp(NursingSessionTimestamp timestamp) {
        if (timestamp != null) {
            this.time = timestamp.getTime() == null ? null : new Date(timestamp.getTime().getTime());
            this.startItem = timestamp.isStartItem();
        }
    }

    public Date getTime() {
        return time;
    }

    /**
     * Stores its own copy of the date, so later changes to the caller's Date do not move the mark;
     * the date must not be null.
     */
    public void setTime(Date time) {
        this.time = new Date(time.getTime());
    }

    public boolean isStartItem() {
        return startItem;
    }

    public void setStartItem(boolean startItem) {
        this.startItem = startItem;
    }
}
