/*
 * Chart page for pumping. loadData works out the current and the previous period bounds from the
 * review day and period type, then requests pumping stats over both ranges. The async result goes
 * to the shared base handler, which refreshes the pager. The listener is told when loading begins
 * and ends.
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

public class ChartViewPumpPage4 extends ChartViewPageBase4 {
    public String screenName() { return "Chart Pump"; }

    public ChartViewPumpPage4(Context context) {
        super(context);
    }

    public ChartViewPumpPage4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeFeedingPump;
    }

    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService db) {
        // The base loadData runs before the null check, so it still runs when no database service
        // is given.
        super.loadData( baby, reviewDay, periodType, db);
        log.entry("loadData");

        if (db == null){
            return;
        }

        Date startDate = BTDateTime.periodStartTime(reviewDay, periodType);
        Date endDate = BTDateTime.periodEndTime(reviewDay, periodType);
        Date prevStartDate = BTDateTime.periodPrevStartTime(reviewDay, periodType);
        Date prevEndDate = BTDateTime.periodPrevEndTime(reviewDay, periodType);

        // onLoadData fires before the query and onLoadDataDone fires inside the callback,
        // bracketing the async wait.
        if (this.listener != null) {
            this.listener.onLoadData();
        }
        // Unlike the other-activity page, no baby is passed here; the pumping query takes only the
        // four date bounds.
        db.getChartPumpingStatsForBabyAsync4(startDate, endDate, prevStartDate, prevEndDate, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                if (listener != null) {
                    listener.onLoadDataDone();
                }
                afterLoadDataCallback(result);
            }
        }, null);
    }
}
