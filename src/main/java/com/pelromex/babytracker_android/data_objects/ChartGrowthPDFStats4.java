/*
 * Holds four growth data sets, one each for weight, length, head and BMI.
 */
package com.pelromex.babytracker_android.data_objects;

public class ChartGrowthPDFStats4 extends ChartStatsBase
{
	public ChartGrowthData4 weightData;
	public ChartGrowthData4 lengthData;
	public ChartGrowthData4 headData;
	public ChartGrowthData4 bmiData;
}
