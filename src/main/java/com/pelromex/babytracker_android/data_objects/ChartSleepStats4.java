/*
 * Sleep chart stats that keep daily summaries and a prev list, and split pattern items into a day
 * list and a night list. Each of the four lists is created empty, so adding to them needs no null
 * checks.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartSleepStats4 extends ChartStatsBase
{
	public ArrayList<StatSleepDailySummary4> statList = new ArrayList<StatSleepDailySummary4>(); 
	public ArrayList<StatSleepDailySummary4> prevStatList = new ArrayList<StatSleepDailySummary4>(); 
	public ArrayList<SleepPatternItemData> dayPatternItemList = new ArrayList<SleepPatternItemData>();
	public ArrayList<SleepPatternItemData> nightPatternItemList = new ArrayList<SleepPatternItemData>();
}
