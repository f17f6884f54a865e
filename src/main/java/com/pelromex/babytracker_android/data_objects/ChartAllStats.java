/*
 * Collects the daily summaries and pattern items for feed, diaper, sleep and pump in one stats
 * object for an all-activity chart.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartAllStats extends ChartStatsBase {
    public ArrayList<StatFeedCountDailySummary> feedStatList;
    public ArrayList<StatDiaperCountDailySummary> diaperStatList;
    public ArrayList<StatSleepDailySummary> sleepStatList;
    public ArrayList<StatPumpCountDailySummary> pumpStatList;

    public ArrayList<SleepPatternItemData> sleepPatternItemList;
    public ArrayList<SleepPatternItemData> feedPatternItemList;
    public ArrayList<SleepPatternItemData> diaperPatternItemList;
    public ArrayList<SleepPatternItemData> pumpPatternItemList;

    /**
     * Every list starts empty rather than null, so callers can add to them or loop over them right
     * away.
     */
    public ChartAllStats() {
        feedStatList = new ArrayList<>();
        diaperStatList = new ArrayList<>();
        sleepStatList = new ArrayList<>();
        pumpStatList = new ArrayList<>();
        sleepPatternItemList = new ArrayList<>();
        feedPatternItemList = new ArrayList<>();
        diaperPatternItemList = new ArrayList<>();
        pumpPatternItemList = new ArrayList<>();
    }
}
