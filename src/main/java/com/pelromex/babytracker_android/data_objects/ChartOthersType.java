/*
 * The four chart groups shown under Others. Each carries an integer code that equals its ordinal.
 */
package com.pelromex.babytracker_android.data_objects;

public enum ChartOthersType
{
    ChartOthersTypeGrowth(0),
    ChartOthersTypeMilestone(1),
    ChartOthersTypeJoy(2),
    ChartOthersTypeOthers(3);

    private int val;

    ChartOthersType(int val)
    {
        this.val = val;
    }

    public int getValue()
    {
        return val;
    }
}
