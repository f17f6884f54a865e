/*
 * Shows the sleep pattern chart, following the same steps as the pumping block. The base block
 * inflates the layout from getLayoutID, initChildView stores the ChartBaseView, and showData sets
 * day and period, clears old bars and adds the new series. Up to two series are built, one from
 * dayPatternItemList and one from nightPatternItemList, and each is added only when its list has
 * items. showData needs initChildView to have run, because it uses pattern without a null check.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartSleepStats4;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Sleep pattern block: day naps and night sleep over the day, naps first in the nap color, then
 * night sleep in the sleep color.
 */
public class ChartBlockSleepPattern4 extends ChartBlockBase4 {

    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockSleepPattern4.class);

    private ChartBaseView pattern;

    public ChartBlockSleepPattern4(Context context) {
        super(context);
    }

    public ChartBlockSleepPattern4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_sleep_pattern4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeSleepPattern;
    }

    @Override
    protected void initChildView(View view) {
        log.entry("initChildView");
        this.pattern = (ChartBaseView) this.findViewById(R.id.chart_sleep_pattern_chart);
    }

    /**
     * Data may be null; the pattern is then drawn without bars.
     */
    @Override
    public void showData(ChartStatsBase data, Date day, ChartPeriodType periodType) {
        log.entry("showData");

        // Only a ChartSleepStats4 or null is accepted; any other ChartStatsBase subtype throws
        // ClassCastException here.
        ChartSleepStats4 stats = (ChartSleepStats4) data;

        // Applied before the null check, so an empty chart still moves to the new day and period.
        this.pattern.setReviewDay(day);
        this.pattern.setPeriodType(periodType);

        // Cleared before adding so earlier bars don't stay when the data or period changes.
        this.pattern.clearBarChartData();

        if (stats == null) {
            return;
        }

        // Series are collected first and then handed to the view in list order; for example, an
        // empty nap list and a night list of three items give one series, in the sleep color.
        ArrayList<BTBarChartData> barChartDataArray = new ArrayList<BTBarChartData>();

        // Nap
        if (stats.dayPatternItemList != null && stats.dayPatternItemList.size() > 0) {
            BTBarChartData barData = new BTBarChartData();
            barData.dataList = Utility.cloneBarViewData(stats.dayPatternItemList, getContext());
            barData.barColor = Utility.getAttributeColor(R.attr.nap, getContext());
            barChartDataArray.add(barData);
        }

        // Night sleep
        if (stats.nightPatternItemList != null && stats.nightPatternItemList.size() > 0) {
            // Built independently of the nap series, so night sleep shows even when there are no
            // naps.
            BTBarChartData barData = new BTBarChartData();
            barData.dataList = Utility.cloneBarViewData(stats.nightPatternItemList, getContext());
            barData.barColor = Utility.getAttributeColor(R.attr.sleepSleep, getContext());
            barChartDataArray.add(barData);
        }

        for (BTBarChartData barData : barChartDataArray) {
            this.pattern.addBarChartData(barData);
        }
    }
}
