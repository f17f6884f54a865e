/*
 * A bottle record whose activity type is pumped milk; it reuses Bottle's storage and adds a quick
 * constructor, review and report text, and an empty pump link column.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;

import java.util.Date;

public class Pumped extends Bottle {
    public Pumped() {
        super();
    }

    public Pumped(String identifier)
    {
        super(identifier);
    }

    public Pumped(Pumped input)
    {
        super(input);
    }

    public Pumped(Cursor cursor){
        super(cursor);
    }

    /**
     * Stamps the record with the current time and builds its volume in the chosen measure from the
     * given value.
     */
    public Pumped(Baby baby, boolean englishMeasure, float value)
    {
        super();
        setBaby(baby);
        setTime(new Date());
        VolumeMeasure amount = new VolumeMeasure(englishMeasure);
        amount.setEnglishMeasure(englishMeasure);
        amount.setValue(value);
        setAmount(amount);
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.ActivityTypePumped;
    }

    @Override
    public String toReviewString(Context context) {
        // Without an amount the review text is empty, so the report text is just the feeding label
        // and a space.
        if (getAmount() == null) return "";
        return context.getString(R.string.Pumped) + String.format(" %s", getAmount().getValueStringOnSetting(context));
    }

    @Override
    public String toReportString(Context context) {
        return context.getString(R.string.Feeding) + " " + toReviewString(context);
    }

    @Override
    public void putValues(ContentValues values)
    {
        super.putValues(values);
        // Writes an empty PumpID after the parent's columns.
        values.put("PumpID", "");
    }

}
