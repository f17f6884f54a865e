/*
 * A diaper chart page that loads stats for the current period and for the one before it in a
 * single asynchronous call. It tells the listener when loading starts and ends, and hands the
 * result to afterLoadDataCallback in the base class.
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

public class ChartViewDiaperPage4 extends ChartViewPageBase4 {
    @Override
    public String screenName() {
        // A fixed name for this screen, returned by screenName.
        return "Chart Diaper";
    }
    public ChartViewDiaperPage4(Context context) {
        super(context);
    }

    public ChartViewDiaperPage4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeDiaper;
    }

    @Override
    public void loadData(Baby baby, Date endDate, ChartPeriodType periodType, BTDatabaseService dbService) {
        // The base call runs first, even when there is no database service.
        super.loadData(baby, endDate, periodType, dbService);
        log.entry("loadData");

        // With no service it returns at once, and the listener gets neither onLoadData nor
        // onLoadDataDone.
        if (dbService == null) {
            return;
        }

        final Date startDate = BTDateTime.periodStartTime(endDate, periodType);
        final Date finalEndDate = BTDateTime.periodEndTime(endDate, periodType);
        // The previous-period bounds come from the same endDate and periodType, so the query can
        // cover both periods.
        final Date prevStartDate = BTDateTime.periodPrevStartTime(endDate, periodType);
        final Date prevEndDate = BTDateTime.periodPrevEndTime(endDate, periodType);

        if (listener != null) {
            // onLoadData is sent only after the service check passes, and just before the query
            // starts.
            listener.onLoadData();
        }

        DatabaseCallback p = new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                if (listener != null) {
                    listener.onLoadDataDone();
                }
                // The listener is notified before the result is handed on, and
                // afterLoadDataCallback receives every result whatever its code.
                ChartViewDiaperPage4.this.afterLoadDataCallback(result);
            }
        };

        dbService.getDiaperStatsForBabyAsync(baby, startDate, finalEndDate, prevStartDate, prevEndDate, p, null);
    }
}
