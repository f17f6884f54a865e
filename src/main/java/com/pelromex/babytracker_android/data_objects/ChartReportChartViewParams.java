/*
 * One chart in a report: general and growth chart params, both null by default, plus an HTML
 * title.
 */
package com.pelromex.babytracker_android.data_objects;

public class ChartReportChartViewParams
{
    public ChartViewParams chartViewParams = null;
    public ChartGrowthViewParams growthViewParams = null;
    public String chartTitleHtml;
}
