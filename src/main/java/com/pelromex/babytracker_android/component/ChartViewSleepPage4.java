/*
 * Sleep chart page that queries the database service's "4" variant of the sleep-stats call for the
 * current and previous period. It signals the listener when loading starts and when it ends, and
 * passes each result, whatever its code, to the inherited afterLoadDataCallback.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;

import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.Date;

public class ChartViewSleepPage4 extends ChartViewPageBase4 {
    @Override
    public String screenName() {
        return "Chart Sleep";
    }

    public ChartViewSleepPage4(Context context) {
        super(context);
    }

    public ChartViewSleepPage4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeSleep;
    }

    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService dbService) {
        super.loadData(baby, reviewDay, periodType, dbService);
        log.entry("loadData");
        if (dbService == null)
            return;
        Date startTime = BTDateTime.periodStartTime(reviewDay, periodType);
        Date endTime = BTDateTime.periodEndTime(reviewDay, periodType);

        Date prevStartTime = BTDateTime.periodPrevStartTime(reviewDay, periodType);
        Date prevEndTime = BTDateTime.periodPrevEndTime(reviewDay, periodType);

        // The start is signalled before the async query. The callback reports completion before
        // handing the result on for display.
        if (listener != null)
            listener.onLoadData();

        dbService.getChartSleepStatsForBabyAsync4(baby, startTime, endTime, prevStartTime, prevEndTime, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                if (listener != null)
                    listener.onLoadDataDone();
                afterLoadDataCallback(result);
            }
        }, null);
    }
}
