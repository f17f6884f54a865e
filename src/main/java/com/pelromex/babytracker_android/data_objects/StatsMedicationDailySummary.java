/*
 * Holds one day's medication dose count and amount from cursor columns 0 to 2 and returns one of
 * them as the chart value according to queryIndex.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatsMedicationDailySummary implements ChartViewDataInterface {

	private float amount = 0;
	private int times = 0;
	private Date day = null;
	private int queryIndex = 0;
	
	public StatsMedicationDailySummary() {
		super();
		amount = 0;
		times = 0;
		day = new Date();
		queryIndex = 0;
	}
	
	public StatsMedicationDailySummary(Cursor c) {
		super();
		times = c.getInt(0);
		// The amount is read as a double and narrowed to float; day text that does not parse
		// leaves day null.
		amount = (float) c.getDouble(1);
		String d = c.getString(2);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			day = sdf.parse(d);
		} catch (Exception e) {
			day = null;
		}
	}

	public float getAmount() {
		return amount;
	}

	public int getTimes() {
		return times;
	}

	public Date getDay() {
		return day;
	}

	public float getData(Context context) {
		// Index 1 selects the amount; 0 and any other value select the count, and getStatData
		// returns this same value without conversion.
		switch (queryIndex) {
		case 0:
			return (float) times;
		case 1:
			return amount;
		}
		return times;
	}


	public int getQueryIndex() {
		return queryIndex;
	}

	public void setQueryIndex(int 	queryIndex) {
		this.queryIndex = queryIndex;
	}

	public float getStatData(Context context) {
		return getData(context);
	}

}
