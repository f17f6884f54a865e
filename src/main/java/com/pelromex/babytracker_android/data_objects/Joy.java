/*
 * Joy activity with no data of its own beyond BabyActivity; both review and report text are the
 * localized Joy label, and it reports ActivityTypeJoy.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;

import java.util.Date;

public class Joy extends BabyActivity {
    public Joy() {
        super();
    }

    public Joy(String id) {
        super(id);
    }

    public Joy(Joy other) {
        super(other);
    }

    public Joy(Cursor cursor) {
        super(cursor);
    }

    /**
     * Records a joy for baby b at the current time.
     */
    public Joy(Baby b) {
        Baby myBaby = b;

        this.setBaby(myBaby);
        this.setTime(new Date());
    }


    @Override
    public ActivityType getActivityType() {
        return ActivityType.ActivityTypeJoy;
    }

    @Override
    public String toReviewString(Context c) {
        return c.getString(R.string.Joy);
    }

    /**
     * Report text equals review text, so no extra prefix is added.
     */
    @Override
    public String toReportString(Context c) {
        return this.toReviewString(c);
    }
}
