/*
 * Stats for one other activity: a name, its daily summaries and a prev list of the same type.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartOtherActivityStatsItem4 extends ChartStatsBase
{
	public String name;
	public ArrayList<StatOtherActivityDailySummary> dataList;
	public ArrayList<StatOtherActivityDailySummary> prevDataList;
}
