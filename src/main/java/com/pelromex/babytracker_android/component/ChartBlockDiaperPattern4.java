/*
 * Draws a day pattern of diaper changes. showData points the chart at the review day and period,
 * clears it, and adds one colored bar set for each of the wet, dirty and mixed lists in
 * ChartDiaperStats that has items. Each set's entries pass through Utility.cloneBarViewData before
 * they reach the chart.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartDiaperStats;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Diaper pattern block: the times of wet, dirty and mixed changes over the day, one bar set each.
 */
public class ChartBlockDiaperPattern4 extends ChartBlockBase4 {

    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockDiaperPattern4.class);

    /**
     * Found once in initChildView and reused by every showData call.
     */
    private ChartBaseView pattern;

    public ChartBlockDiaperPattern4(Context context) {
        super(context);
    }

    public ChartBlockDiaperPattern4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_diaper_pattern4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeDiaperPattern;
    }

    @Override
    protected void initChildView(View view) {
        log.entry("initChildView");
        this.pattern = (ChartBaseView) this.findViewById(R.id.chart_diaper_pattern_chart);
    }

    /**
     * Data may be null; the pattern is then drawn without bars.
     */
    @Override
    public void showData(ChartStatsBase data, Date day, ChartPeriodType periodType) {
        log.entry("showData");

        // Any other stats type throws ClassCastException; null passes the cast and is handled
        // after the chart reset.
        ChartDiaperStats stats = (ChartDiaperStats) data;

        // Set before the null check, so even an empty chart shows the requested day and period.
        this.pattern.setReviewDay(day);
        this.pattern.setPeriodType(periodType);

        // Cleared before adding so earlier bars don't stay when the data or period changes.
        this.pattern.clearBarChartData();

        if (stats == null) {
            return;
        }

        // Collects only the non-empty sets, so a missing or empty list adds no set at all rather
        // than an empty one.
        ArrayList<BTBarChartData> barChartDataArray = new ArrayList<BTBarChartData>();

        // Wet
        if (stats.wetPatternItemList != null && stats.wetPatternItemList.size() > 0) {
            BTBarChartData barData = new BTBarChartData();
            barData.dataList = Utility.cloneBarViewData(stats.wetPatternItemList, getContext());
            // Each color is resolved from the current theme's wet, dirty or mixed attribute on
            // every call.
            barData.barColor = Utility.getAttributeColor(R.attr.wet, getContext());
            barChartDataArray.add(barData);
        }

        // Dirty
        if (stats.dirtyPatternItemList != null && stats.dirtyPatternItemList.size() > 0) {
            BTBarChartData barData = new BTBarChartData();
            barData.dataList = Utility.cloneBarViewData(stats.dirtyPatternItemList, getContext());
            barData.barColor = Utility.getAttributeColor(R.attr.dirty, getContext());
            barChartDataArray.add(barData);
        }

        // Mixed
        if (stats.mixedPatternItemList != null && stats.mixedPatternItemList.size() > 0) {
            BTBarChartData barData = new BTBarChartData();
            barData.dataList = Utility.cloneBarViewData(stats.mixedPatternItemList, getContext());
            barData.barColor = Utility.getAttributeColor(R.attr.mixed, getContext());
            barChartDataArray.add(barData);
        }

        // Sets are added in wet, dirty, mixed order; with all three lists empty nothing is added
        // and the cleared chart stays blank.
        for (BTBarChartData barData : barChartDataArray) {
            this.pattern.addBarChartData(barData);
        }
    }
}
