/*
 * Holds one day's supplement amount from cursor columns 0 (amount, narrowed from double) and 1
 * (yyyy-MM-dd day) and offers it as the only chart value.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatSupplementDailySummary implements ChartViewDataInterface {

	private Date day = null;
	private float amount = 0;
	
	public StatSupplementDailySummary() {
		super();
		amount = 0;
		day = new Date();
	}
	
	public StatSupplementDailySummary(Cursor c) {
		amount = (float) c.getDouble(0);
		String d = c.getString(1);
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

	public float getData(Context context) {
		return amount;
	}


	public int getQueryIndex() {
		// There is a single series: the index is fixed at 0, setQueryIndex does nothing, and
		// getStatData equals getData.
		return 0;
	}

	public void setQueryIndex(int queryIndex) {
	}

	public float getStatData(Context context) {
		return getData(context);
	}

}
