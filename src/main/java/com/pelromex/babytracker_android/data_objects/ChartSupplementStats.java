/*
 * Chart stats holding one entry per supplement; the list starts null.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartSupplementStats extends ChartStatsBase
{
	public ArrayList<ChartSupplementStatsItem> supplementStatsList;
}
