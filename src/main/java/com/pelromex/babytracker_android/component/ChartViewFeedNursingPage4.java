/*
 * Defines the nursing chart page, which derives the current period and the period before it from
 * the review day and period type, then asks the database service for nursing stats over both
 * ranges in one async call. The listener, if set, is told when loading starts and again when the
 * result arrives, just before the result goes to the base-class handler afterLoadDataCallback. The
 * base loadData always runs first, so with a null database the base call still happens but no
 * query is made and no listener event fires.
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

public class ChartViewFeedNursingPage4 extends ChartViewPageBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(ChartViewFeedNursingPage4.class);
    @Override
    public String screenName() {
        return "Chart Nursing";
    }

    public ChartViewFeedNursingPage4(Context context) {
        super(context);
    }
    public ChartViewFeedNursingPage4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeFeedingNursing;
    }

    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService database) {
        super.loadData(baby, reviewDay, periodType, database);
        log.entry("loadData");

        if (database == null) return;

        // Four bounds are computed, the period containing reviewDay and the one before it, and
        // both ranges are passed to the same query.
        Date startTime = BTDateTime.periodStartTime(reviewDay, periodType);
        Date endTime = BTDateTime.periodEndTime(reviewDay, periodType);
        Date prevStartTime = BTDateTime.periodPrevStartTime(reviewDay, periodType);
        Date prevEndTime = BTDateTime.periodPrevEndTime(reviewDay, periodType);

        if (listener != null) listener.onLoadData();
        database.getChartNursingStatsForBabyAsync(baby, startTime, endTime, prevStartTime, prevEndTime,
                new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult result) {
                        // Done is signalled before the result is handed on, so the listener
                        // already sees completion even if afterLoadDataCallback throws.
                        if (listener != null) listener.onLoadDataDone();
                        afterLoadDataCallback(result);
                    }
                }, null);

    }
}
