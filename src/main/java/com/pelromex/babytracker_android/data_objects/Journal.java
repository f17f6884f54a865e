/*
 * Free-text journal activity: its review text is simply the note inherited from BabyActivity, and
 * it reports ActivityTypeJournal.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import java.util.Date;

public class Journal extends BabyActivity {
    public Journal() {
        super();
    }

    public Journal(String id) {
        super(id);
    }

    public Journal(Journal other) {
        super(other);
    }

    public Journal(Cursor cursor) {
        super(cursor);
    }

    /**
     * Creates an entry for baby b, timed at the moment of construction.
     */
    public Journal(Baby b) {
        Baby myBaby = b;

        this.setBaby(myBaby);
        this.setTime(new Date());
    }


    @Override
    public ActivityType getActivityType() {
        return ActivityType.ActivityTypeJournal;
    }

    @Override
    public String toReviewString(Context c) {

        return this.getNote();
    }
}
