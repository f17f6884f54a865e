/*
 * Holds the fields shared by every kind of activity record: when it happened, a text note, a list
 * of attached pictures, and the device's raw zone offset taken at construction. Records are built
 * empty, copied from another record, or read from a database cursor. putValues writes them back to
 * ContentValues in the same units, with time in seconds. After a cursor read the pictures may stay
 * unloaded; isHasPictureNote then reports true until loadPictureNote fills the list and marks it
 * loaded.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Subclasses supply the activity kind and its review text; natural order is by time alone.
 */
public abstract class Activity extends BCObject implements Comparable<Activity> {

    public abstract String toReviewString(Context context);
    public abstract ActivityType getActivityType();

    /**
     * May be null when read from a cursor whose stored time is zero or negative.
     */
    private Date time;
    private String note;
    private ArrayList<Picture> pictureNote;

    /**
     * While false, pictureNote is null from the id and cursor constructors, and isHasPictureNote
     * assumes pictures exist.
     */
    private boolean pictureLoaded;

    /**
     * Raw offset of the device default zone in seconds, for example UTC+2 gives 7200000 ms / 1000
     * = 7200; the raw offset leaves out daylight saving, and every constructor re-reads it rather
     * than copying it.
     */
    private int timezone ;

    public Activity() {
        super();

        note = "";
        time = new Date();
        // Passing null gives an empty list and marks pictures loaded, so a new activity counts as
        // having no pictures.
        loadPictureNote(null);

        timezone = TimeZone.getDefault().getRawOffset() / 1000;
    }

    /**
     * Only the id is set; time, note and pictures stay null, with pictures unloaded.
     */
    public Activity(String objectID) {
        super(objectID);

        timezone = TimeZone.getDefault().getRawOffset() / 1000;
    }

    public Activity(Activity object) {
        super(object);

        note = object.getNote();
        // Copies the Date so the two records never share one mutable instance.
        time = object.getTime() == null ? null : new Date(object.getTime().getTime());
        // Pictures are copied only when the source had them loaded; otherwise this copy stays
        // unloaded too.
        if (object.isPictureLoaded()) {
            loadPictureNote(object.getPictureNote());
        }

        timezone = TimeZone.getDefault().getRawOffset() / 1000;
    }

    public Activity(Cursor cursor) {
        super(cursor);

        // Column 2 holds seconds as a double, the unit putValues writes; for example 1.5 becomes
        // 1500 ms. A stored 0, which putValues writes for a null time, comes back as null.
        long t = (long)(cursor.getDouble(2) * 1000.0);
        if (t > 0) {
            time = new Date(t);
        }
        else {
            time = null;
        }
        note = cursor.getString(3);

        // Column 4 is the HasPicture flag written by putValues: 0 means none, so an empty loaded
        // list is set; any other value leaves the pictures unloaded for a later loadPictureNote.
        if (cursor.getInt(4) == 0) {
            loadPictureNote(new ArrayList<>());
        }

        timezone = TimeZone.getDefault().getRawOffset() / 1000;
    }

    public int getTimezone() {
        return timezone;
    }

    public Date getTime() { return time; }
    public void setTime(Date time) {
        // Stores a copy of the argument, so a null argument throws NullPointerException.
        this.time = new Date(time.getTime());
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Counts only pictures not flagged deleted, so a list holding only deleted pictures reads as
     * none; when the list isn't loaded it assumes pictures exist.
     */
    public boolean isHasPictureNote() {
        if (isPictureLoaded()) {
            boolean empty = true;
            for (Picture p : pictureNote) {
                if (!p.isDeleted()) {
                    empty = false;
                    break;
                }
            }
            return !empty;
        }
        return true;
    }

    public boolean isPictureLoaded() {
        return pictureLoaded;
    }

    public void setPictureLoaded(boolean loaded) {
        pictureLoaded = loaded;
    }

    public ArrayList<Picture> getPictureNote() {
        return pictureNote;
    }

    public void loadPictureNote(ArrayList<Picture> pictureNotes) {
        if (pictureNotes != null) {
            // Each Picture is copied, marked attached and tagged with this activity's ID, so the
            // caller's list and objects are left as they were.
            pictureNote = new ArrayList<>(pictureNotes.size());

            for (Picture pic : pictureNotes) {
                Picture pict = new Picture(pic);
                pict.setAttached(true);
                pict.setActivityID(getObjectID());
                pictureNote.add(pict);
            }
        }
        else {
            pictureNote = new ArrayList<>();
        }
        pictureLoaded = true;
    }

    /**
     * The type label is empty for kinds that ActivityType.toString has no case for.
     */
    public String toReportString(Context context) {
        return this.getActivityType().toString(context) + " " + this.toReviewString(context);
    }

    @Override
    public void putValues(ContentValues cv) {
        super.putValues(cv);

        if (time != null) {
            // Milliseconds become fractional seconds, the inverse of the cursor constructor's
            // conversion.
            cv.put("Time", time.getTime() / 1000.0);
        }
        else {
            cv.put("Time", 0.0);
        }

        if (note != null) {
            cv.put("Note", note);
        }
        else {
            cv.put("Note", "");
        }

        // Because unloaded pictures count as present, such a record is stored as 1 and keeps the
        // flag it was read with.
        cv.put("HasPicture", isHasPictureNote() ? 1:0);
    }

    @Override
    public int compareTo(Activity act) {
        return time.compareTo(act.getTime());
    }

    public ArrayList<ChartViewBarDataInterface> getBarChartData() {
        return new ArrayList<>();
    }

    /**
     * Keeps only bar items that are SleepPatternItemData; the base getBarChartData returns an
     * empty list, so the result is empty unless a subclass overrides it.
     */
    public ArrayList<SleepPatternItemData> getPatternData() {
        ArrayList<SleepPatternItemData> sleepItems = new ArrayList<>();
        ArrayList<ChartViewBarDataInterface> barItems = getBarChartData();

        for (ChartViewBarDataInterface cvi: barItems) {
            if (cvi instanceof SleepPatternItemData) {
                sleepItems.add((SleepPatternItemData) cvi);
            }
        }

        return sleepItems;
    }

    /**
     * Checks the base fields first, then treats a non-Activity as changed, then compares time and
     * note with null counting as different from any value, and last compares only whether each
     * side has pictures, not which ones.
     */
    @Override
    public boolean hasChanges(BCObject object) {
        if (super.hasChanges(object)) {
            return true;
        }
        if (!(object instanceof Activity)) {
            return true;
        }

        Activity another = (Activity) object;

        if ((time == null && another.time != null) || (time != null && another.time == null)) {
            return true;
        }
        else if (time != null && another.time != null) {
            if (!time.equals(another.time)) {
                return true;
            }
        }

        if ((note == null && another.note != null) || (note != null && another.note == null)) {
            return true;
        }
        else if (note != null && another.note != null) {
            if (!note.equals(another.note)) {
                return true;
            }
        }

        if (isHasPictureNote() != another.isHasPictureNote()) {
            return true;
        }

        return false;
    }
}
