/*
 * Bottle-feeding chart that queries a formula and pumped daily summary for the review period and
 * the period before it, and shows the result in an amount block and a times block. initChildView
 * finds both blocks. loadData computes the four period bounds from the review day and period type,
 * signals the listener, and fills both blocks when the asynchronous query calls back.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartFormulaStats;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewFeedBottle4 extends ChartViewBase4 {

    @Override
    public String screenName() {
        return "Chart Bottle";
    }

    final static XLogger log = XLoggerFactory.getXLogger(ChartViewFeedBottle4.class);

    public ChartViewFeedBottle4(Context context) {
        super(context);
    }

    public ChartViewFeedBottle4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_feed_bottle4;
    }

    @Override
    protected void initChildView(View base) {
        log.entry("initChildView");
        amountBlock = base.findViewById(R.id.chart_feed_bottle_amount);
        timesBlock = base.findViewById(R.id.chart_feed_bottle_times);
    }

    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeFeedingFormula;
    }

    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService dbService) {
        super.loadData(baby, reviewDay, periodType, dbService);
        log.entry("loadData");
        // Without a database service it returns before telling the listener that loading started,
        // so neither a start event nor a done event is sent.
        if (dbService == null) return;
        // Captured by the callback, which hands them to both blocks along with the query result.
        final Date viewDay = reviewDay;
        final ChartPeriodType viewPeriodType = periodType;
        Date startTime = BTDateTime.periodStartTime(reviewDay, periodType);
        Date endTime = BTDateTime.periodEndTime(reviewDay, periodType);
        // The previous-period bounds go into the same query alongside the current ones.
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
                ChartFormulaStats result = null;
                // Any non-zero resultCode counts as failure. The blocks then get null stats
                // instead of being skipped, and the listener has already been told loading is
                // done.
                if (databaseResult.resultCode == 0) {
                    result = (ChartFormulaStats) databaseResult.resultValue;
                }
                amountBlock.showData(result, viewDay, viewPeriodType);
                timesBlock.showData(result, viewDay, viewPeriodType);
            }
        }, null);
    }

    ChartBlockFeedBottleAmount4 amountBlock;
    ChartBlockFeedBottleTimes4 timesBlock;
}
