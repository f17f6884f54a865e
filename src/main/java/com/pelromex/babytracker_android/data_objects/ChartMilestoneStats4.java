/*
 * A chart stats object that wraps a list of milestone records.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartMilestoneStats4 extends ChartStatsBase
{
	public ArrayList<Milestone> list;
}
