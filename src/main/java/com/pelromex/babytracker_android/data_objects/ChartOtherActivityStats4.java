/*
 * Chart stats holding a list of other-activity items that starts empty, not null.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartOtherActivityStats4 extends ChartStatsBase
{
	public ArrayList<ChartOtherActivityStatsItem4> statsList = new ArrayList<ChartOtherActivityStatsItem4>();
}
