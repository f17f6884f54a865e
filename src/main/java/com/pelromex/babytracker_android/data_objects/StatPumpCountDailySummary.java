/*
 * Holds one day's pump count from cursor columns 0 (count) and 1 (yyyy-MM-dd day) and offers it as
 * the only chart value.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatPumpCountDailySummary implements ChartViewDataInterface {

	private Date day = null;
	private int count = 0;
	
	public StatPumpCountDailySummary() {
		day = new Date();
		count = 0;
	}
	
	public StatPumpCountDailySummary(Cursor c) {
		count = c.getInt(0);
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
		return count;
	}

	public int getQueryIndex() {
		// There is a single series, so the index is fixed at 0 and setQueryIndex ignores its
		// argument.
		return 0;
	}

	public void setQueryIndex(int queryIndex) {

	}

	public float getStatData(Context context) {
		return getData(context);
	}

}
