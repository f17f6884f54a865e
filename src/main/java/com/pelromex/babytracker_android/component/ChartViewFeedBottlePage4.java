/*
 * Bottle-feeding page that runs the formula and pumped summary query over the review period and
 * the one before it. It does not fill blocks itself. Once the query returns, it tells the listener
 * loading is done and then hands the raw result to the inherited afterLoadDataCallback.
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

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewFeedBottlePage4 extends ChartViewPageBase4 {

    @Override
    public String screenName() {
        return "Chart Bottle";
    }

    final static XLogger log = XLoggerFactory.getXLogger(ChartViewFeedBottlePage4.class);

    public ChartViewFeedBottlePage4(Context context) {
        super(context);
    }

    public ChartViewFeedBottlePage4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeFeedingFormula;
    }

    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService dbService) {
        super.loadData(baby, reviewDay, periodType, dbService);
        log.entry("loadData");
        // A null service ends the load silently, so neither onLoadData nor onLoadDataDone is sent.
        if (dbService == null) return;
        Date startTime = BTDateTime.periodStartTime(reviewDay, periodType);
        Date endTime = BTDateTime.periodEndTime(reviewDay, periodType);
        Date prevStartTime = BTDateTime.periodPrevStartTime(reviewDay, periodType);
        Date prevEndTime = BTDateTime.periodPrevEndTime(reviewDay, periodType);
        if (listener != null) {
            listener.onLoadData();
        }
        dbService.getFormulaPumpedDailySummaryForBabyAsync(baby, startTime, endTime, prevStartTime, prevEndTime, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult databaseResult) {
                if (listener != null) {
                    listener.onLoadDataDone();
                }
                // The raw result, including any failure code, is passed on without checking
                // resultCode.
                afterLoadDataCallback(databaseResult);
            }
        }, null);
    }
}
