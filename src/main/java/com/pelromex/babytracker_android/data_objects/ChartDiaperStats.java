/*
 * Holds current and previous diaper daily summaries with separate wet, dirty and mixed pattern
 * item lists for a diaper chart.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartDiaperStats extends ChartStatsBase {
    public ArrayList<StatDiaperDailySummary> statList;
    public ArrayList<StatDiaperDailySummary> prevStatList;

    public ArrayList<SleepPatternItemData> wetPatternItemList;
    public ArrayList<SleepPatternItemData> dirtyPatternItemList;
    public ArrayList<SleepPatternItemData> mixedPatternItemList;

    /**
     * All five lists start empty rather than null.
     */
    public ChartDiaperStats() {
        statList = new ArrayList<>();
        prevStatList = new ArrayList<>();
        wetPatternItemList = new ArrayList<>();
        dirtyPatternItemList = new ArrayList<>();
        mixedPatternItemList = new ArrayList<>();
    }
}
