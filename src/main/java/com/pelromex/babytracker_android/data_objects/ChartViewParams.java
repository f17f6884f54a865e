/*
 * Settings for one line and bar chart: the period and review day, the title layout and text, the
 * base-line count, the Y-axis range, whether Y is a time and its format string, and lists of line
 * and bar data. Both lists start empty.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;
import java.util.Date;

public class ChartViewParams
{
    public ChartPeriodType chartPeriodType;
    public Date chartReviewDay;
    public int titleLayoutID;
    public String titleUnitString = null;
    public String titleString = null;
    public int chartBaseLineCount = 8;
    public int chartMaxValue = 0;
    public int chartMinValue = 0;
    public boolean chartYIsTime = false;
    public String chartYFormatString = null;
    public ArrayList<BTLineChartData> lineChartDataList = new ArrayList<BTLineChartData>();
    public ArrayList<BTBarChartData> barChartDataList = new ArrayList<BTBarChartData>();

}
