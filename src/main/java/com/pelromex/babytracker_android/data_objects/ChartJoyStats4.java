/*
 * A chart stats object that wraps a list of activity records.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartJoyStats4 extends ChartStatsBase
{
	public ArrayList<Activity> list;
}
