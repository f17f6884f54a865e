/*
 * Chart page for the combined feeding, diaper and sleep view. It runs the same all-stats query as
 * ChartViewAll but hands the result to the base class's afterLoadDataCallback instead of drawing
 * it here. loadData tells the listener when loading starts and when it ends around the async call.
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

public class ChartViewAllPage4 extends ChartViewPageBase4 {
    
    public String screenName() {
        return "Chart All";
    }
    public ChartViewAllPage4(Context context) {
        super(context);
    }

    public ChartViewAllPage4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public ChartViewType getChartViewType()
    {
        return ChartViewType.ChartViewTypeAll;
    }
    
    /**
     * With no database service it returns without any listener call, whereas ChartViewAll still
     * signals done. Otherwise onLoadData fires before the query, and onLoadDataDone fires before
     * the result is passed on.
     */
    public void loadData(
            Baby baby, 
            Date reviewDay, 
            ChartPeriodType periodType,
            BTDatabaseService databaseService)
    {
        super.loadData(baby, reviewDay, periodType, databaseService);
        log.entry("loadData");
        
        if (databaseService == null) {
            return;
        }

        Date startTime = BTDateTime.periodStartTime(reviewDay, periodType);
        Date endTime = BTDateTime.periodEndTime(reviewDay, periodType);

        if (listener != null)
            listener.onLoadData();
        
        databaseService.getChartAllStatsForBabyAsync(baby, startTime, endTime, new DatabaseCallback() {

            @Override
            public void DatabaseDone(DatabaseResult result) {

                if (listener != null)
                    listener.onLoadDataDone();

                afterLoadDataCallback(result);
            }

        }, null);
    }
}
