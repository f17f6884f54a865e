/*
 * Stats for one medication: a name, a unit, a list of daily summaries and a prev list of the same
 * type; neither list is created here.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartMedicationStatsItem4 extends ChartStatsBase
{
	public String name;
	public ArrayList<StatsMedicationDailySummary> dataList;
	public ArrayList<StatsMedicationDailySummary> prevDataList;
	public String unit;
}
