/*
 * Groups the feeding, diaper, sleep and pumping statistics shown for a review.
 */
package com.pelromex.babytracker_android.data_objects;

public class ReviewStatInfo {
    public StatFeedInfo statFeedInfo;
    public StatDiaperInfo statDiaperInfo;
    public StatSleepInfo statSleepInfo;
    public StatPumpingDailySummary statPumpingInfo;
}
