/*
 * Pumping daily summaries alongside a prev list of them; both start null.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartPumpingStat
{
	public ArrayList<StatPumpingDailySummary> statList;
	public ArrayList<StatPumpingDailySummary> prevStatList;
}
