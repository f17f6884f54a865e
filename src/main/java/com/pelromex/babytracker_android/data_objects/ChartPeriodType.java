/*
 * Chart time spans, each with an integer code that equals its ordinal. toString(Context) turns a
 * span into a localized label through the app's string resources.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.pelromex.babytracker_android.R;

public enum ChartPeriodType
{
    ChartPeriodTypeWeekly(0),
    ChartPeriodTypeMonthly(1),
    ChartPeriodTypeLast7Days(2),
    ChartPeriodTypeLast30Days(3),
    ChartPeriodTypeDaily(4),
    ChartPeriodTypeLast24Hours(5),
    /**
     * None has no label of its own and falls through to the default case in toString(Context).
     */
    ChartPeriodTypeNone(6);

    private int val;

    ChartPeriodType(int val)
    {
        this.val = val;
    }

    public int getValue()
    {
        return val;
    }

    /**
     * Looks up the label from the given Context. ChartPeriodTypeNone reaches the default branch
     * and returns an empty string, so callers always get a non-null result. The context must not
     * be null, because each labelled case calls getString on it.
     */
    public String toString(Context context)
    {
        switch (this)
        {
            case ChartPeriodTypeWeekly:
                return context.getString(R.string.Weekly);
            case ChartPeriodTypeMonthly:
                return context.getString(R.string.Monthly);
            case ChartPeriodTypeLast7Days:
                return context.getString(R.string.last_7_days);
            case ChartPeriodTypeLast30Days:
                return context.getString(R.string.last_30_days);
            case ChartPeriodTypeDaily:
                return context.getString(R.string.Daily);
            case ChartPeriodTypeLast24Hours:
                return context.getString(R.string.last_24_hours);
            default:
                return "";
        }
    }
}
