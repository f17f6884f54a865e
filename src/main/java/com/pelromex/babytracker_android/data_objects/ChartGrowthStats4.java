/*
 * Carries a baby and its list of growth records as a chart stats object.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartGrowthStats4 extends ChartStatsBase
{
	public ArrayList<Growth> growthList;
	public Baby baby;
}
