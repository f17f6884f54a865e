/*
 * Loads the medication chart statistics for one baby, covering both the period that holds the
 * reference date and the period before it. loadData first runs the base-class load and then works
 * out four time bounds from the reference date and the period type. It asks the database service
 * for the stats asynchronously and passes the result to afterLoadDataCallback, which it inherits.
 * The listener gets onLoadData before the query starts and onLoadDataDone when the query returns.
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

public class ChartViewOthersMedicationPage4 extends ChartViewPageBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(ChartViewOthersMedicationPage4.class);

    @Override
    public String screenName() {
        return "Chart Medication";
    }

    public ChartViewOthersMedicationPage4(Context context) {
        super(context);
    }

    public ChartViewOthersMedicationPage4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeOtherMedication;
    }

    @Override
    public void loadData(Baby baby, Date referenceDate, ChartPeriodType periodType, BTDatabaseService dbService) {
        super.loadData(baby, referenceDate, periodType, dbService);
        log.entry("loadData");
        // super.loadData has already run at this point, so only the query and the listener
        // notifications are skipped when no service is given.
        if (dbService == null) {
            return;
        }

        // The current and previous bounds all come from the same reference date and period type,
        // so the two periods the query receives are always consistent with each other.
        Date currentStartTime = BTDateTime.periodStartTime(referenceDate, periodType);
        Date currentEndTime = BTDateTime.periodEndTime(referenceDate, periodType);
        Date prevStartTime = BTDateTime.periodPrevStartTime(referenceDate, periodType);
        Date prevEndTime = BTDateTime.periodPrevEndTime(referenceDate, periodType);

        if (listener != null) {
            listener.onLoadData();
        }
        // The listener hears that the load is done before afterLoadDataCallback handles the
        // result, whatever the result code is.
        dbService.getChartMedicationStatsForBabyAsync(baby, currentStartTime, currentEndTime, prevStartTime, prevEndTime, new DatabaseCallback() {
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
