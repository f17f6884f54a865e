/*
 * Stats for one supplement: a name, a unit, a list of daily summaries and a prev list of the same
 * type.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartSupplementStatsItem extends ChartStatsBase
{
	public String name;
	public ArrayList<StatSupplementDailySummary> dataList;
	public ArrayList<StatSupplementDailySummary> prevDataList;
	public String unit;
}
