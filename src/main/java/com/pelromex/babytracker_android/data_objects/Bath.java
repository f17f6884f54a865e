package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import java.util.Date;

/**
 * A bath has no fields beyond those of a baby activity.
 */
public class Bath extends BabyActivity {

    /**
     * Default Constructor
     */
    public Bath() {

    }

    /**
     * Default Constructor
     */
    public Bath(String objectId) {
        super(objectId);
    }

    /**
     * copy constructor
     */
    public Bath(Bath clone) {
        super(clone);
    }

    /**
     * Constructor
     *
     * @param c : the cursor of table
     */
    public Bath(Cursor c) {
        super(c);
    }

    /**
     * @param baby, the baby of this bath
     */
    public Bath(Baby baby) {
        // Defaults the time to now for a new bath entry.
        setBaby(baby);
        setTime(new Date());
    }

    /**
     * get activity type of this
     *
     * @return bath activity type
     */
    public ActivityType getActivityType() {
        return ActivityType.ActivityTypeBath;
    }

    /**
     * return a human readable string for this
     *
     * @return always an empty string
     */
    public String toReviewString(Context context) {

        // Baths have no review text.
        return "";
    }
}
