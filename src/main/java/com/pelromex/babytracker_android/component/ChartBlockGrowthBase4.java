/*
 * Shares the growth chart field and the last shown stats among the growth blocks. Each subclass
 * finds the chart in initChildView and sets stats in showData. getChartGrowthData then copies the
 * chart's current axis range, step, base line count, last day and lines into a ChartGrowthData4.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;

import com.pelromex.babytracker_android.data_objects.ChartGrowthData4;
import com.pelromex.babytracker_android.data_objects.ChartGrowthStats4;

import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Base for the growth blocks (length, weight, head, BMI): holds the growth chart and the stats it
 * last showed, and hands what the chart holds to the PDF report.
 */
abstract public class ChartBlockGrowthBase4 extends ChartBlockBase4 {

    final static XLogger log = XLoggerFactory.getXLogger(ChartBlockGrowthBase4.class);

    protected ChartGrowthView chart;
    /**
     * Set by the subclass's showData; null until the first call.
     */
    protected ChartGrowthStats4 stats;

    public ChartBlockGrowthBase4(Context context) {
        super(context);
    }

    public ChartBlockGrowthBase4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the axis, reference lines and growth lines the chart is drawing now.
     */
    public ChartGrowthData4 getChartGrowthData() {
        log.entry("getChartGrowthData");
        ChartGrowthData4 data = new ChartGrowthData4();
        data.min = chart.getMin();
        data.max = chart.getMax();
        data.step = chart.getStep();
        data.baseLineCount = chart.getBaseLineCount();
        data.lastDay = chart.getLastDay();
        // New ArrayLists, so later changes to the chart's own lists don't alter the returned ones;
        // the line entries themselves are shared.
        data.referenceLineList = new ArrayList<>(chart.getReferenceLineList());
        data.lineChartDataList = new ArrayList<>(chart.getLineChartDataList());
        return data;
    }
}
