/*
 * Groups the progress summary: a list of recent records plus feed, pump, diaper and sleep totals,
 * all as public fields.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class ProgressData {
    public ArrayList<ProgressLast> lastList;
    public ProgressFeed feed;
    public ProgressPump pump;
    public ProgressDiaper diaper;
    public ProgressSleep sleep;
}
