/*
 * Top-level report input: the chart kind and period, the baby, the review day, section items and
 * other activities. Both lists start empty.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;
import java.util.Date;

public class ChartReportParam
{
	public ChartViewType chartViewType;
	public ChartPeriodType periodType;
	public ArrayList<ChartReportItemParam> itemList = new ArrayList<ChartReportItemParam>();
	public ArrayList<Activity> otherList = new ArrayList<Activity>();
	public Baby baby;
	public Date reviewDay;
}
