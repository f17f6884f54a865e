/*
 * Records a baby activity with a selectable description and an optional duration in minutes, on
 * top of the inherited baby and time. Instances are built from a database Cursor and written back
 * into ContentValues by putValues. hasChanges compares them field by field, and toReviewString
 * renders them for display.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.Date;

public class OtherActivity extends BabyActivity {
    /** Description */
    private OtherActivityDescription desc;
    /** Duration (if any, in minutes) */
    private int duration;

    public OtherActivity() {
        super();
    }

    public OtherActivity(String objectID) {
        super(objectID);
    }

    public OtherActivity(OtherActivity otherActivity) {
        super(otherActivity);
        if (otherActivity != null) {
            if (otherActivity.getDesc() != null) {
                this.desc = new OtherActivityDescription(otherActivity.getDesc());
            } else {
                this.desc = null;
            }
            this.duration = otherActivity.getDuration();
        }
    }

    /**
     * Column 6 is taken as the description's object ID and column 8 as the duration.
     */
    public OtherActivity(Cursor cursor) {
        super(cursor);
        desc = new OtherActivityDescription(cursor.getString(6));
        duration = cursor.getInt(8);
    }
    
    /**
     * Starts a new activity for the given baby, stamped with the current time.
     */
    public OtherActivity(Baby baby) {
        super();
        setBaby(baby);
        setTime(new Date());
    }

    // Properties
    public OtherActivityDescription getDesc() {
        return desc;
    }

    /**
     * Stores a copy, so later edits to the passed description do not reach this activity.
     */
    public void setDesc(OtherActivityDescription desc) {
        this.desc = new OtherActivityDescription(desc);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    // Override functions
    @Override
    public ActivityType getActivityType() {
        return ActivityType.ActivityTypeOtherActivity;
    }

    @Override
    public String toReviewString(Context context) {
        // Falls back to the generic label when there is no description. A positive duration is
        // appended after two spaces: a duration of 15 adds whatever BTDateTime.durationString
        // returns for 15.
        String strReview = (getDesc() != null) ? getDesc().getName(context) : context.getString(R.string.other_activity);
        if (getDuration() > 0) {
            strReview += String.format("  %s", BTDateTime.durationString(context, getDuration()));
        }
        return strReview;
    }

    // Override for this class
    @Override
    public void putValues(ContentValues obj) {
        super.putValues(obj);

        // Writes the description's ID, an empty LocationID and the minutes, so a description must
        // be set before saving.
        obj.put("DescID", this.desc.getObjectID());
        obj.put("LocationID", "");
        obj.put("Duration", this.duration);
    }

    @Override
    public boolean hasChanges(BCObject obj) {
        // A difference at parent level or an object of another class counts as changed. After
        // that, a change is reported for a description present on only one side, a description
        // whose hasChanges is true, or a different duration.
        if (super.hasChanges(obj)) {
            return true;
        }
        if (obj instanceof OtherActivity == false) {
            return true;
        }
        OtherActivity otherActivityObj = (OtherActivity) obj;

        if ((this.desc == null && otherActivityObj.getDesc() != null) || (this.desc != null && otherActivityObj.getDesc() == null)) {
            return true;
        } else {
            if (this.desc != null && otherActivityObj.getDesc() != null) {
                if (this.desc.hasChanges(otherActivityObj.getDesc())) {
                    return true;
                }
            }
        }

        if (this.duration != otherActivityObj.duration) {
            return true;
        }

        return false;
    }
}
