/*
 * Sleep chart data: daily summaries, a prev list and bar pattern items typed by
 * ChartViewBarDataInterface. Every list starts empty, and the class does not extend
 * ChartStatsBase.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartSleepStats
{
	public ArrayList<StatSleepDailySummary> statList = new ArrayList<StatSleepDailySummary>(); 
	public ArrayList<StatSleepDailySummary> prevStatList = new ArrayList<StatSleepDailySummary>(); 
	public ArrayList<ChartViewBarDataInterface> patternItemList = new ArrayList<ChartViewBarDataInterface>();
}
