/*
 * Chart page for other activities. loadData works out the current and the previous period bounds
 * from the review day and period type, then asks the database service for this baby's
 * other-activity stats over both ranges. The async result goes to the shared base handler, which
 * fills the pager. The listener is told when loading starts and when the callback returns.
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

public class ChartViewOthersOtherActivityPage4 extends ChartViewPageBase4 {
    public String screenName() { return "Chart Other Activity"; }

    public ChartViewOthersOtherActivityPage4(Context context) {
        super(context);
    }

    public ChartViewOthersOtherActivityPage4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeOtherOthers;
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

        // Both ranges come from the same review day and period type, and all four bounds go to the
        // query together.
        Date startDate = BTDateTime.periodStartTime(reviewDay, periodType);
        Date endDate = BTDateTime.periodEndTime(reviewDay, periodType);
        Date prevStartDate = BTDateTime.periodPrevStartTime(reviewDay, periodType);
        Date prevEndDate = BTDateTime.periodPrevEndTime(reviewDay, periodType);

        // onLoadData fires before the query starts and onLoadDataDone fires inside the callback,
        // so a listener can track the whole async wait.
        if (this.listener != null) {
            this.listener.onLoadData();
        }
        db.getChartOtherActivityStatsForBabyAsync4(baby, startDate, endDate, prevStartDate, prevEndDate, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                if (listener != null) {
                    listener.onLoadDataDone();
                }
                // The base handler runs even when the query fails; in that case it clears the
                // stats rather than keeping the old ones.
                afterLoadDataCallback(result);
            }
        }, null);
    }
}
