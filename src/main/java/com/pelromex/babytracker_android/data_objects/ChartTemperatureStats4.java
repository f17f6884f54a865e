/*
 * Temperature chart stats for two views, last 24 hours and daily. Each view has its own review
 * day, set to the creation time, and its own list of readings, which starts empty.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;
import java.util.Date;

public class ChartTemperatureStats4 extends ChartStatsBase
{
	public Date last24ReviewDay = new Date();
	public Date dailyReviewDay = new Date();

	public ArrayList<Temperature> last24List = new ArrayList<Temperature>();
	public ArrayList<Temperature> dailyList = new ArrayList<Temperature>();
}
