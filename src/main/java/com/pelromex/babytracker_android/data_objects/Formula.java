/*
 * Formula bottle feed: reports ActivityTypeFormula and renders the localized label with the amount
 * in the user's chosen unit; the report form puts the Feeding label in front.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;

import java.util.Date;

public class Formula extends Bottle {
    public Formula() {
        super();
    }

    public Formula(String id) {
        super(id);
    }

    public Formula(Formula other) {
        super(other);
    }

    public Formula(Cursor cursor) {
        super(cursor);
    }

    /**
     * Builds a feed for baby b timed now, with the amount stored in the given unit system.
     */
    public Formula(Baby b, boolean isEnglishMeasure, float amount) {
        Baby myBaby = b;

        this.setBaby(myBaby);
        this.setTime(new Date());

        VolumeMeasure vm = new VolumeMeasure(isEnglishMeasure);
        vm.setEnglishMeasure(isEnglishMeasure);
        vm.setValue(amount);

        this.setAmount(vm);
    }

    @Override
    public String toReviewString(Context c) {
        String s = c.getString(R.string.Formula);

        // The amount is optional; without it the text is just the label, otherwise the label, two
        // spaces and the amount.
        if (this.getAmount() != null) {
            s = s + String.format("  %s", this.getAmount().getValueStringOnSetting(c));
        }

        return s;
    }

    @Override
    public String toReportString(Context c) {
        String s = c.getString(R.string.Feeding) + " " + this.toReviewString(c);
        return s;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.ActivityTypeFormula;
    }
}
