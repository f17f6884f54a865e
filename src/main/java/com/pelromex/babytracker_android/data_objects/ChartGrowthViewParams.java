/*
 * Settings for one growth chart: a title layout and unit, Y-axis bounds, the measured data line,
 * reference lines and the birth date. The reference list starts empty.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;
import java.util.Date;

public class ChartGrowthViewParams
{
    public int titleLayoutID;
    public String titleUnitString = null;
    public int chartMaxValue = 0;
    public int chartMinValue = 0;
    public BTLineBarChartData growthLineData;
    public ArrayList<BTGrowthReferenceLineData> referenceLineList = new ArrayList<BTGrowthReferenceLineData>();
    public Date birthDay;
}
