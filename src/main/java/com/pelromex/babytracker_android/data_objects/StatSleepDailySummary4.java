/*
 * Holds one day's sleep split into day and night minutes and counts, filled in through setters
 * rather than from a cursor, and turns them into chart values chosen by queryIndex. getData and
 * getStatData cover indices 0 to 5, giving durations in hours and in raw minutes respectively.
 * getStartData and getEndData also cover 6 and 7, which draw stacked bars from the night part up
 * to the day-plus-night total.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import java.util.Date;

public class StatSleepDailySummary4 implements ChartViewDataInterface,ChartViewBarDataInterface {

	/**
	 * Holds the current time until setDay replaces it.
	 */
	private Date day = new Date();
	private int minutesDay = 0;
	private int minutesNight = 0;
	private int countDay = 0;
	private int countNight = 0;
	
	/**
	 * Unlisted indices yield 0, and so do 6 and 7 outside the bar methods.
	 */
	private int queryIndex = 0;
	
//		0: "Duration" (minutesDay+minutesNight),
//		1: "Duration Day" (minutesDay),
//		2: "Duration Night" (minutesNight),
//		3: "Count" (countDay+countNight),
//		4: "Count Day" (countDay),
//		5: "Count Night" (countNight),

	public void setCountDay(int countDay) {
		this.countDay = countDay;
	}

	public void setCountNight(int countNight) {
		this.countNight = countNight;
	}

	public void setMinutesDay(int minutesDay) {
		this.minutesDay = minutesDay;
	}

	public void setMinutesNight(int minutesNight) {
		this.minutesNight = minutesNight;
	}
	
	public int getTotalMinutes() {
		return minutesDay + minutesNight;
	}
	
	public int getTotalCount() {
		return countDay + countNight;
	}
	
	public Date getDay() {
		return this.day;
	}

	public void setDay(Date day) {
		this.day = day;
	}
	
	// 6: "Duration Night" (minutesNight),
	// 7: "Count Night" (countNight)
	public float getStartData(Context context) {
		// Every index except 6 and 7 starts its bar at 0.
		switch (queryIndex) {
		case 6:
			return (float) minutesNight / 60;
		case 7:
			return (float) countNight;
		}
		return 0;
	}
	
	// 0: "Duration" (minutesDay+minutesNight),
	// 1: "Duration Day" (minutesDay),
	// 2: "Duration Night" (minutesNight),
	// 3: "Count" (countDay+countNight),
	// 4: "Count Day" (countDay),
	// 5: "Count Night" (countNight),
	// 6: "Duration" (minutesDay+minutesNight),
	// 7: "Count" (countDay+countNight)
	public float getEndData(Context context) {
		switch (queryIndex) {
		case 0:
			return (float) (minutesDay+minutesNight) / 60.f;
		case 1:
			return (float) minutesDay / 60.f;
		case 2:
			return (float) minutesNight / 60.f;
		case 3:
			return (float) countDay + countNight;
		case 4:
			return (float) countDay;
		case 5:
			return (float) countNight;
		case 6:
			// For index 6 with 120 day minutes and 300 night minutes, the bar runs from 5.0 (night
			// hours) to 7.0.
			return (float) (minutesDay+minutesNight) / 60.f;
		case 7:
			return (float) (countDay+countNight);
		}
		return 0;
	}
	
	public float getData(Context context) {
		switch (queryIndex) {
		case 0:
			return (float) (minutesDay+minutesNight) / 60.f;
		case 1:
			return (float) minutesDay / 60.f;
		case 2:
			return (float) minutesNight / 60.f;
		case 3:
			return (float) countDay + countNight;
		case 4:
			return (float) countDay;
		case 5:
			return (float) countNight;
		}
		return 0;
	}
	
	public float getStatData(Context context) {
		switch (queryIndex) {
		case 0:
			// Durations stay in minutes here, so the same example gives 420 instead of 7.0.
			return (float) (minutesDay+minutesNight);
		case 1:
			return (float) minutesDay;
		case 2:
			return (float) minutesNight;
		case 3:
			return (float) countDay + countNight;
		case 4:
			return (float) countDay;
		case 5:
			return (float) countNight;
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
