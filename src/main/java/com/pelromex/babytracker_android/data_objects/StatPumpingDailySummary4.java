/*
 * Holds one day's pumping totals, overall and per side, read from a nine-column cursor row that
 * has the day text first, and turns them into chart values picked by queryIndex. getData and
 * getStatData give single values, with durations in hours for charts and raw for statistics.
 * getStartData and getEndData give the low and high ends of bars; indices 11 to 13 make stacked
 * bars that run from the left-side value up to the left-plus-right total.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatPumpingDailySummary4 implements ChartViewDataInterface,ChartViewBarDataInterface {

	private Date day = new Date();
	private int count;
	private float amount;
	private float amountLeft;
	private float amountRight;
	private int durationLeft;
	private int durationRight;
	private int countLeft;
	private int countRight;
	/**
	 * Indices 0 to 8 and 10 are plain series, 11 to 13 have meaning only for the bar methods, and
	 * any unlisted index yields 0.
	 */
	private int queryIndex = 0;
	
	public StatPumpingDailySummary4(Cursor cur) {
		String d = cur.getString(0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// When the day text does not parse, day becomes null and replaces the new Date the
			// field started with.
			day = sdf.parse(d);
		} catch (Exception e) {
			day = null;
		}
		count = cur.getInt(1);
		amount = (float)cur.getDouble(2);
		amountLeft = (float)cur.getDouble(3);
		amountRight = (float)cur.getDouble(4);
		durationLeft = cur.getInt(5);
		durationRight = cur.getInt(6);
		countLeft = cur.getInt(7);
		countRight = cur.getInt(8);
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCountLeft() {
		return countLeft;
	}

	public void setCountLeft(int countLeft) {
		this.countLeft = countLeft;
	}

	public int getCountRight() {
		return countRight;
	}

	public void setCountRight(int countRight) {
		this.countRight = countRight;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getAmountLeft() {
		return amountLeft;
	}

	public void setAmountLeft(float amountLeft) {
		this.amountLeft = amountLeft;
	}

	public float getAmountRight() {
		return amountRight;
	}

	public void setAmountRight(float amountRight) {
		this.amountRight = amountRight;
	}

	public int getDuration() {
		// Adds the two sides together, unlike count and amount, which each come from their own
		// cursor column.
		return durationLeft+durationRight;
	}
	
	public int getDurationLeft() {
		return durationLeft;
	}

	public void setDurationLeft(int duration) {
		this.durationLeft = duration;
	}

	public int getDurationRight() {
		return durationRight;
	}

	public void setDurationRight(int duration) {
		this.durationRight = duration;
	}
	
	// 11-13: left side is the start of a stacked bar whose end is the left+right total
	public float getStartData(Context context) {
		// For indices other than 11 to 13 the bar starts at 0, so it spans from 0 to the
		// getEndData value.
		switch (queryIndex) {
		case 11:
			return amountLeft;
		case 12:
			return (float) durationLeft / 60.f;
		case 13:
			return (float) countLeft;
		}
		return 0;
	}
	
	public float getEndData(Context context) {
		switch (queryIndex) {
		case 0:
			return amount;
		case 1:
			return amountLeft;
		case 2:
			return amountRight;
		case 3:
			return (float) (durationLeft+durationRight) / 60.f;
		case 4:
			return (float) durationLeft / 60.f;
		case 5:
			return (float) durationRight / 60.f;
		case 6:
			return (float) count;
		case 7:
			return (float) countLeft;
		case 8:
			return (float) countRight;
		case 10:
			// Indices 10 and 11 share the same end; for index 11 with 60 left and 40 right, the
			// bar runs from 60 to 100.
			return amountLeft+amountRight;
		case 11:
			return amountLeft+amountRight;
		case 12:
			// Duration ends are in hours, as in getData, so 30 plus 60 minutes gives 1.5.
			return (float) (durationLeft+durationRight) / 60.f;
		case 13:
			return (float) (countLeft+countRight);
		}
		return 0;
	}
	
	public Date getDay() {
		return day;
	}

	public void setDay(Date day) {
		this.day = day;
	}
	
	// 0-2: amount (total, left, right), 3-5: duration in hours (total, left, right),
	// 6-8: count (total, left, right), 10: left + right amount
	public float getData(Context context) {
		// Indices 11 to 13 return 0 here, because only the bar methods handle them.
		switch (queryIndex) {
		case 0:
			return amount;
		case 1:
			return amountLeft;
		case 2:
			return amountRight;
		case 3:
			return (float) (durationLeft+durationRight) / 60.f;
		case 4:
			return (float) durationLeft / 60.f;
		case 5:
			return (float) durationRight / 60.f;
		case 6:
			return (float) count;
		case 7:
			return (float) countLeft;
		case 8:
			return (float) countRight;
		case 10:
			return amountLeft+amountRight;
		}
		return 0;
	}
	
	public float getStatData(Context context) {
		switch (queryIndex) {
		case 0:
			return amount;
		case 1:
			return amountLeft;
		case 2:
			return amountRight;
		case 3:
			// Same mapping as getData, but durations are not divided by 60, so 90 minutes gives 90
			// instead of 1.5.
			return (float) (durationLeft+durationRight);
		case 4:
			return (float) durationLeft;
		case 5:
			return (float) durationRight;
		case 6:
			return (float) count;
		case 7:
			return (float) countLeft;
		case 8:
			return (float) countRight;
		case 10:
			return amountLeft+amountRight;
		}
		return 0;
	}
	
	public int getQueryIndex() {
		return queryIndex;
	}

	public void setQueryIndex(int queryIndex) {
		this.queryIndex = queryIndex;
	}

}
