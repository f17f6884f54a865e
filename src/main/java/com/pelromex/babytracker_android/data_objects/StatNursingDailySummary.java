/*
 * Holds one day's nursing totals read from a database cursor row and returns one of them, picked
 * by queryIndex, as a chart value. The cursor constructor maps columns 0 to 6 in a fixed order.
 * The copy constructor duplicates an entry, including its selected index. getData and getStatData
 * share the same index-to-field mapping and differ only in whether minute totals are divided by
 * 60.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Data object of daily nursing summary
 */

public class StatNursingDailySummary implements ChartViewDataInterface {

	private int countSum = 0;
	private int minutesSum = 0;
	private int leftMinutesSum = 0;
	private int rightMinutesSum = 0;
	private int countLeft = 0;
	private int countRight = 0;
	private Date day;
	/**
	 * Selects which total getData and getStatData return: 0 count, 1 minutes, 2 left minutes, 3
	 * right minutes, 4 left count, 5 right count; any other value falls back to the count.
	 */
	private int queryIndex = 0;
	
	public StatNursingDailySummary() {
		day = new Date();
	}
	
	public StatNursingDailySummary(Cursor c) {
		super();
		countSum = c.getInt(0);
		minutesSum = c.getInt(1);
		leftMinutesSum = c.getInt(2);
		rightMinutesSum = c.getInt(3);
		countLeft = c.getInt(4);
		countRight = c.getInt(5);
		String d = c.getString(6);
		// Parses the day text as midnight in the default time zone; if the text does not fit
		// yyyy-MM-dd, the catch leaves day null, so callers of getDay must handle null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			day = sdf.parse(d);
		} catch (Exception e) {
			day = null;
		}
	}
	
	public StatNursingDailySummary(StatNursingDailySummary src) {
		super();
		// Clones the Date instead of sharing it, so changing the copy's Date object leaves the
		// source unchanged.
		this.day = src.day == null ? null : new Date(src.day.getTime());
		this.countSum = src.countSum;
		this.minutesSum = src.minutesSum;
		this.leftMinutesSum = src.leftMinutesSum;
		this.rightMinutesSum = src.rightMinutesSum;
		this.countLeft = src.countLeft;
		this.countRight = src.countRight;
		this.queryIndex = src.queryIndex;
	}

	public Date getDay() {
		return day;
	}

	public float getData(Context context) {
		switch (queryIndex) {
		case 0:
			return (float) countSum;
		case 1:
			// Minute totals are divided by 60 for charting, so 90 minutes gives 1.5, while
			// getStatData returns the raw 90.
			return (float) minutesSum / 60.f;
		case 2:
			return (float) leftMinutesSum / 60.f;
		case 3:
			return (float) rightMinutesSum / 60.f;
		case 4:
			return (float) countLeft;
		case 5:
			return (float) countRight;
		}
		return (float) countSum;
	}
	
	public float getStatData(Context context) {
		switch (queryIndex) {
		case 0:
			return (float) countSum;
		case 1:
			return (float) minutesSum;
		case 2:
			return (float) leftMinutesSum;
		case 3:
			return (float) rightMinutesSum;
		case 4:
			return (float) countLeft;
		case 5:
			return (float) countRight;
		}
		return (float) countSum;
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

	public int getCountLeft() {
		return countLeft;
	}

	public int getCountRight() {
		return countRight;
	}

	public int getLeftMinutesSum() {
		return leftMinutesSum;
	}

	public int getRightMinutesSum() {
		return rightMinutesSum;
	}
}
