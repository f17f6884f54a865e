/*
 * One report section: its chart entries, in a list that starts empty, and stats text held as HTML.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ChartReportItemParam
{
    public ArrayList<ChartReportChartViewParams> chartList = new ArrayList<ChartReportChartViewParams>();
    public String statInfoHtml;
}
