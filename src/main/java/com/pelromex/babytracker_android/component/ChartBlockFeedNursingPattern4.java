/*
 * Draws a day pattern of feedings. showData points the chart at the review day and period, clears
 * it, and adds one colored bar set for each non-empty list in ChartNursingStats. The first three
 * sets take their colors from theme attributes, the supplement set from a color resource. A null
 * stats object, or lists that are all empty, leave the chart cleared with no bars.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartNursingStats;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Feeding pattern block: nursing, pumped milk, formula and supplement times over the day, one bar
 * set each, added in that order.
 */
public class ChartBlockFeedNursingPattern4 extends ChartBlockBase4 {

    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockFeedNursingPattern4.class);

    /**
     * Looked up once in initChildView and shared by every showData call.
     */
    private ChartBaseView pattern;

    public ChartBlockFeedNursingPattern4(Context context) {
        super(context);
    }

    public ChartBlockFeedNursingPattern4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_feed_nursing_pattern4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeFeedNursingPattern;
    }

    @Override
    protected void initChildView(View view) {
        log.entry("initChildView");
        this.pattern = (ChartBaseView) this.findViewById(R.id.chart_feed_nursing_pattern_chart);
    }

    /**
     * Data may be null; the pattern is then drawn without bars.
     */
    @Override
    public void showData(ChartStatsBase data, Date day, ChartPeriodType periodType) {
        log.entry("showData");

        // A stats object of another type throws ClassCastException; null passes the cast and
        // returns after the reset below.
        ChartNursingStats stats = (ChartNursingStats) data;

        // Review day and period are applied before the null check, so an empty chart still covers
        // the requested range.
        this.pattern.setReviewDay(day);
        this.pattern.setPeriodType(periodType);

        // Cleared before adding so earlier bars don't stay when the data or period changes.
        this.pattern.clearBarChartData();

        if (stats == null) {
            return;
        }

        // Holds only the sets whose lists have items, so a category with nothing recorded adds
        // nothing to the chart.
        ArrayList<BTBarChartData> barChartDataArray = new ArrayList<BTBarChartData>();

        // Nursing
        if (stats.nursingPatternList != null && stats.nursingPatternList.size() > 0) {
            BTBarChartData barData = new BTBarChartData();
            barData.dataList = Utility.cloneBarViewData(stats.nursingPatternList, getContext());
            barData.barColor = Utility.getAttributeColor(R.attr.feeding, getContext());
            barChartDataArray.add(barData);
        }

        // Pumped
        if (stats.pumpedPatternList != null && stats.pumpedPatternList.size() > 0) {
            BTBarChartData barData = new BTBarChartData();
            barData.dataList = Utility.cloneBarViewData(stats.pumpedPatternList, getContext());
            barData.barColor = Utility.getAttributeColor(R.attr.pumped, getContext());
            barChartDataArray.add(barData);
        }

        // Formula
        if (stats.formulaPatternList != null && stats.formulaPatternList.size() > 0) {
            BTBarChartData barData = new BTBarChartData();
            barData.dataList = Utility.cloneBarViewData(stats.formulaPatternList, getContext());
            barData.barColor = Utility.getAttributeColor(R.attr.formula, getContext());
            barChartDataArray.add(barData);
        }

        // Supplement
        if (stats.supplementPatternList != null && stats.supplementPatternList.size() > 0) {
            BTBarChartData barData = new BTBarChartData();
            barData.dataList = Utility.cloneBarViewData(stats.supplementPatternList, getContext());
            // Unlike the other three sets, this color is read from a color resource with
            // ContextCompat instead of a theme attribute.
            barData.barColor = ContextCompat.getColor(getContext(), R.color.chart_pattern_supplement);
            barChartDataArray.add(barData);
        }

        // Added in the order built; with no non-empty lists the loop does nothing and the chart
        // stays empty after the clear.
        for (BTBarChartData barData : barChartDataArray) {
            this.pattern.addBarChartData(barData);
        }
    }
}
