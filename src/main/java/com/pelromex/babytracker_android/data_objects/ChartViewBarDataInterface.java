/*
 * A bar entry: a day plus start and end values, which implementers may compute from a Context.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import java.util.Date;

public interface ChartViewBarDataInterface
{
    Date getDay();

    float getStartData(Context context);

    float getEndData(Context context);
}
