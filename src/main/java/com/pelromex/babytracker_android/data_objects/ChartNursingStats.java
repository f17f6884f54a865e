/*
 * Nursing chart stats: daily summaries and a prev list of them, plus four pattern-item lists for
 * nursing, formula, pumped and supplement entries. Every field starts null, so the caller must
 * assign the lists before use.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartNursingStats extends ChartStatsBase
{
	public ArrayList<StatNursingDailySummary> statList;
	public ArrayList<StatNursingDailySummary> prevStatList;
	public ArrayList<SleepPatternItemData> nursingPatternList;
	public ArrayList<SleepPatternItemData> formulaPatternList;
	public ArrayList<SleepPatternItemData> pumpedPatternList;
	public ArrayList<SleepPatternItemData> supplementPatternList;
}
