/*
 * A concrete bar entry that stores a day and fixed start and end values. It can be built empty and
 * filled through setters, or copied from another bar entry or from a single-value entry.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import java.util.Date;

public class ChartViewBarDataObject implements ChartViewBarDataInterface
{
    private Context context;
    private Date day;
    private float startData;
    private float endData;

    /**
     * Stores the application Context instead of the one passed in, so the object does not keep a
     * shorter-lived Context such as an activity alive.
     */
    public ChartViewBarDataObject(Context c)
    {
        context = c.getApplicationContext();
    }

    public ChartViewBarDataObject(ChartViewBarDataInterface srcData, Context c)
    {
        // Makes a fresh Date so later changes to the source's Date do not reach this copy; a null
        // day stays null. The start and end values are read once here, using the caller's Context.
        day = srcData.getDay() == null?null:new Date(srcData.getDay().getTime());
        startData = srcData.getStartData(c);
        endData = srcData.getEndData(c);
        context = c.getApplicationContext();
    }

    /**
     * Turns a single value into a bar rising from 0: a source getData of 5 gives start 0 and end
     * 5.
     */
    public ChartViewBarDataObject(ChartViewDataInterface srcData, Context c)
    {
        context = c.getApplicationContext();
        day = srcData.getDay() == null?null:new Date(srcData.getDay().getTime());
        this.startData = 0;
        this.endData = srcData.getData(context);
    }

    public Date getDay()
    {
        return day;
    }

    /**
     * The Context argument is ignored because the values were fixed when the object was built.
     */
    public float getStartData(Context c)
    {
        return this.startData;
    }

    public float getEndData(Context c)
    {
        return this.endData;
    }

    public void setStartData(float startData)
    {
        this.startData = startData;
    }

    public void setEndData(float endData)
    {
        this.endData = endData;
    }

    /**
     * Unlike the constructors, this stores the given Date reference itself, not a copy.
     */
    public void setDay(Date day) {
        this.day = day;
    }
}
