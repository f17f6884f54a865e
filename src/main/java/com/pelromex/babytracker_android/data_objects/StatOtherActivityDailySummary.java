/*
 * Holds one day's count and minute totals for another activity, read from cursor columns 0 to 2,
 * and returns either one as a chart value chosen by queryIndex.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatOtherActivityDailySummary implements ChartViewDataInterface {
	
	private int countSum = 0;
	private int minutesSum = 0;
	private Date day;
	// 0 count, 1 minutes
	private int queryIndex = 0;
	
	public StatOtherActivityDailySummary() {
		day = new Date();
	}
	
	public StatOtherActivityDailySummary(Cursor c) {
		super();
		countSum = c.getInt(0);
		minutesSum = c.getInt(1);
		// Column 2 carries the day as yyyy-MM-dd text; text that does not parse leaves day null.
		String d = c.getString(2);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			day = sdf.parse(d);
		} catch (Exception e) {
			day = null;
		}
	}
	
	public StatOtherActivityDailySummary(StatOtherActivityDailySummary src) {
		super();
		// Clones the Date so that the copy and the source never share the same mutable day object.
		this.day = src.day == null ? null : new Date(src.day.getTime());
		this.countSum = src.countSum;
		this.minutesSum = src.minutesSum;
		this.queryIndex = src.queryIndex;
	}
	
	public Date getDay() {
		return day;
	}
	
	public float getData(Context context) {
		if (queryIndex == 0) {
			return (float) countSum;
		} else {
			// Any index other than 0 is treated as minutes, shown here in hours (120 minutes gives
			// 2.0) but returned raw by getStatData.
			return (float) minutesSum / 60.f;
		}
	}
	
	public float getStatData(Context context) {
		if (queryIndex == 0) {
			return (float) countSum;
		} else {
			return (float) minutesSum;
		}
	}


	public int getQueryIndex() {
		return queryIndex;
	}

	public void setQueryIndex(int queryIndex) {
		this.queryIndex = queryIndex;
	}

	public int getCountSum() {
		return countSum;
	}

	public int getMinutesSum() {
		return minutesSum;
	}

}
