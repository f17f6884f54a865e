/*
 * A single chart value for a day, with both a stat value and a plain value, plus a query index
 * that can be read and set.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import java.util.Date;

public interface ChartViewDataInterface
{
    Date getDay();

    float getStatData(Context context);

    float getData(Context context);

    int getQueryIndex();
    void setQueryIndex(int queryIndex);
}
