/*
 * A fixed single-value chart entry. When copied from another entry, it keeps only that entry's day
 * and getData value.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import java.util.Date;

public class ChartViewDataObject implements ChartViewDataInterface
{
    private Context context;
    private Date day;
    private float data;

    public ChartViewDataObject(Context c)
    {
        context = c.getApplicationContext();
    }

    public ChartViewDataObject(ChartViewDataInterface srcData, Context c)
    {
        context = c.getApplicationContext();
        // Copies the Date so that changes to the source do not alter this entry; a null day stays
        // null.
        day = srcData.getDay() == null?null:new Date(srcData.getDay().getTime());
        this.data = srcData.getData(context);
    }

    public Date getDay()
    {
        return day;
    }

    /**
     * No stat value is stored, so this always returns 0.
     */
    public float getStatData(Context context) { return 0; }

    public float getData(Context c)
    {
        return this.data;
    }

    /**
     * The query index is not stored: the setter does nothing and the getter always returns 0.
     */
    public int getQueryIndex() { return 0; }
    public void setQueryIndex(int queryIndex) {}
}
