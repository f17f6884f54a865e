/*
 * Holds one day's pumping count and amount read from cursor columns 0 to 2 and returns either the
 * amount or the count as the chart value. Setters let callers fill in or adjust an entry built by
 * the no-argument constructor.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatPumpingDailySummary implements ChartViewDataInterface {

	private Date day = null;
	private float amountSum = 0;
	private int countSum = 0;
	private int queryIndex = 0;
	
	public StatPumpingDailySummary() {
		super();
		amountSum = 0;
		countSum = 0;
		day = new Date();
		queryIndex = 0;
	}
	
	public StatPumpingDailySummary(Cursor c) {
		countSum = c.getInt(0);
		// The amount column is read as a double and narrowed to float.
		amountSum = (float) c.getDouble(1);
		String d = c.getString(2);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			day = sdf.parse(d);
		} catch (Exception e) {
			day = null;
		}
	}
	
	public Date getDay() {
		return day;
	}

	public void setDay(Date day) {
		this.day = day;
	}

	public float getData(Context context) {
		// Index 0 selects the amount; every other index, not only 1, selects the count, and
		// getStatData returns this same value.
		if (queryIndex != 0) {
			return (float)getCountSum();
		}
		return getAmountSum();
	}

	public float getAmountSum() {
		return amountSum;
	}

	public void setAmountSum(float amountSum) {
		this.amountSum = amountSum;
	}
	
	public int getCountSum() {
		return countSum;
	}

	public void setCountSum(int countSum) {
		this.countSum = countSum;
	}

	public int getQueryIndex() {
		return queryIndex;
	}

	public void setQueryIndex(int queryIndex) {
		this.queryIndex = queryIndex;
	}

	public float getStatData(Context context) {
		return getData(context);
	}

}
