/*
 * Chart stats holding one item per medication, in a list that starts empty rather than null.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartMedicationStats4 extends ChartStatsBase
{
	public ArrayList<ChartMedicationStatsItem4> statsList = new ArrayList<ChartMedicationStatsItem4>();
}
