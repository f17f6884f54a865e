/*
 * One day in the review list: its date, the activities shown under its header, and summaries per
 * activity category.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;
import java.util.Date;

public class ReviewDataItem4{
    public Date day;
    public ArrayList<Activity> activityList;
    public StatDiaperInfo diaperSummary;
    public StatFeedInfo feedSummary;
    public StatPumpInfo4 pumpSummary;
    public StatSleepInfo sleepSummary;
}
