/*
 * Holds one day's sleep minutes from cursor columns 0 (minutes) and 1 (yyyy-MM-dd day), charts
 * them in hours and reports them as a labelled duration. The query index is fixed at 0 and
 * setQueryIndex ignores its argument, so there is only one series.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatSleepDailySummary implements ChartViewDataInterface,
		ReportDataInterface {

	private Date day = new Date();
	private int minutesSum = 0;

	public StatSleepDailySummary() {
		super();
		day = new Date();
		minutesSum = 0;
	}
	
	public StatSleepDailySummary(Cursor c) {
		super();
		minutesSum = c.getInt(0);
		String d = c.getString(1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			day = sdf.parse(d);
		} catch (Exception e) {
			day = null;
		}
	}

	public int getMinutesSum() {
		return minutesSum;
	}

	public void setMinutesSum(int minutesSum) {
		this.minutesSum = minutesSum;
	}

	public void setDay(Date day) {
		this.day = day;
	}
	
	public String toReportString(Context context) {
		String s = "";
		// A zero or negative total gives an empty string instead of a zero duration.
		if (minutesSum > 0) {
			String d = BTDateTime.durationString(context, minutesSum);
			s = context.getString(R.string.Sleep) + ": ";
			s += d;
		}
		return s;
	}
	
	public Date getDay() {
		return day;
	}

	public float getData(Context context) {
		// The chart value is in hours (450 minutes gives 7.5), while getStatData returns the raw
		// minutes.
		return (float) minutesSum / 60.f;
	}

	public int getQueryIndex() {
		return 0;
	}

	public void setQueryIndex(int queryIndex) {

	}

	public float getStatData(Context context) {
		return minutesSum;
	}

}
