/*
 * Bundles line-bar series, labelled reference lines, integer fields min, max, step and
 * baseLineCount, and a lastDay date for one growth chart.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;
import java.util.Date;

public class ChartGrowthData4 {
    public ArrayList<BTLineBarChartData> lineChartDataList;
    public ArrayList<BTGrowthReferenceLineData> referenceLineList;
    public int min;
    public int max;
    public int step;
    public int baseLineCount;
    public Date lastDay;
}
