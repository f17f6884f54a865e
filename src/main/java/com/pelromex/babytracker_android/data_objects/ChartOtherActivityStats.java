/*
 * Wraps a list of stats items and does not extend ChartStatsBase.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartOtherActivityStats
{
	public ArrayList<ChartOtherActivityStatsItem> statsItemList;
}
