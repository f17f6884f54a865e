/*
 * Describes one stats series: its type (other activity or medication), a name, a unit and a list
 * of chart data points of any ChartViewDataInterface implementation.
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChartOtherActivityStatsItem
{
    /**
     * The SerializedName values make Gson read and write each constant as its numeric string,
     * which matches getValue.
     */
    public enum OtherActivityStatsType
    {
        @SerializedName("0") OtherActivityStatsTypeOtherActivity(0),
        @SerializedName("1") OtherActivityStatsTypeMedication(1);

        private int val;

        OtherActivityStatsType(int val)
        {
            this.val = val;
        }

        public int getValue()
        {
            return val;
        }
    }

    public OtherActivityStatsType type;
    public String name;
    /**
     * The wildcard lets the list hold any implementation, but elements can then only be read from
     * it, not added.
     */
    public ArrayList<? extends ChartViewDataInterface> dataList;
    public String unit;
}
