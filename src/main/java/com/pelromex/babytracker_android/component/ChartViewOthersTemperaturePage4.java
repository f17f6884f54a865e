/*
 * Chart page for temperature. It always reports a daily period type, and loadData queries this
 * baby's temperature stats keyed on the review day alone rather than on computed period ranges.
 * The async result goes through the shared base handler, with the listener told when loading
 * begins and ends.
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

import java.util.Date;

public class ChartViewOthersTemperaturePage4 extends ChartViewPageBase4 {
    public String screenName() { return "Chart Temperature"; }

    public ChartViewOthersTemperaturePage4(Context context) {
        super(context);
    }

    public ChartViewOthersTemperaturePage4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The base handler reads this value after each load. Daily is neither last-7-days nor
     * last-30-days, so the pager moves to the middle page 1.
     */
    @Override
    public ChartPeriodType getPeriodType() {
        return ChartPeriodType.ChartPeriodTypeDaily;
    }

    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeOtherTemperature;
    }

    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService db) {
        super.loadData(baby, reviewDay, periodType, db);
        log.entry("loadData");

        // The base loadData has already run when a null database service ends the call here.
        if (db == null){
            return;
        }

        if (this.listener != null) {
            this.listener.onLoadData();
        }
        // The periodType argument is not sent to this query; only the baby and reviewDay are.
        db.getChartTemperatureStatsForBabyAsync(baby, reviewDay, new DatabaseCallback() {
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
