/*
 * Pumping chart stats with daily summaries, a prev list and pattern items. All three lists are
 * created empty, so callers can add to them without null checks.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartPumpingStats4 extends ChartStatsBase
{
	public ArrayList<StatPumpingDailySummary4> statList = new ArrayList<StatPumpingDailySummary4>(); 
	public ArrayList<StatPumpingDailySummary4> prevStatList = new ArrayList<StatPumpingDailySummary4>(); 
	public ArrayList<SleepPatternItemData> patternItemList = new ArrayList<SleepPatternItemData>();
}
