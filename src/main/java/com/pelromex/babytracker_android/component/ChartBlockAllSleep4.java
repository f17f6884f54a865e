/*
 * Fills the sleep block: it reads the sleep daily summaries out of a ChartAllStats and shows their
 * average, minimum and maximum as labels and as daily bars. getStatInfo does the arithmetic and is
 * static, so it can be called without a block. showData calls it first. It then resets the chart,
 * sets the labels and the axis maximum, and only after that splits the days into two bar sets by
 * their distance from the period start. The chart gets its review day and period type before any
 * bar is added.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartAllStats;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatSleepDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Sleep summary block: average, min and max sleep per day as durations plus a two-tone daily bar
 * chart in hours.
 */
public class ChartBlockAllSleep4 extends ChartBlockBase4 {

    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockAllSleep4.class);

    /**
     * Filled once in initChildView, which the base constructor calls, and reused by every showData
     * call.
     */
    private TextView textAvg;
    private TextView textMin;
    private TextView textMax;
    private ChartBaseView chart;

    public ChartBlockAllSleep4(Context context) {
        super(context);
    }

    public ChartBlockAllSleep4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_all_sleep4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeAllSleep;
    }

    @Override
    protected void initChildView(View view) {
        log.entry("initChildView");
        this.textAvg = (TextView) this.findViewById(R.id.chart_all_sleep_average_value);
        this.textMin = (TextView) this.findViewById(R.id.chart_all_sleep_min_value);
        this.textMax = (TextView) this.findViewById(R.id.chart_all_sleep_max_value);
        this.chart = (ChartBaseView) this.findViewById(R.id.chart_all_sleep_chart);
    }

    /**
     * Data may be null; the labels and chart maximum still get set from the empty-list defaults.
     */
    @Override
    public void showData(ChartStatsBase data, Date day, ChartPeriodType periodType) {
        log.entry("showData");

        // Any other stats type throws ClassCastException here; null passes through the cast.
        ChartAllStats statData = (ChartAllStats) data;

        ArrayList<StatSleepDailySummary> statList = null;

        if (statData != null) {
            statList = statData.sleepStatList;
        }

        chart.setReviewDay(day);
        chart.setPeriodType(periodType);

        // Cleared on every call so the bars of an earlier day or period don't stay when the new
        // data is empty.
        chart.clearBarChartData();

        // Passed the full list, today included, because getStatInfo removes today's entry itself.
        StatInfo statInfo = getStatInfo(statList, this.getContext());
        // The three figures are whole minutes from getStatInfo, shown as short durations; an empty
        // or null list shows 0 for each.
        this.textAvg.setText(BTDateTime.durationShortStringShowZero(getContext(), statInfo.avg, true));
        this.textMax.setText(BTDateTime.durationShortStringShowZero(getContext(), statInfo.max, true));
        this.textMin.setText(BTDateTime.durationShortStringShowZero(getContext(), statInfo.min, true));
        // Set before any bar is added, so an empty or null list still gets the 5-hour maximum.
        this.chart.setMax(statInfo.maxValue);

        if (statList != null && statList.size() > 0) {

            // Day 0 of the parity count, taken from the same period the chart was given.
            Date startDay = BTDateTime.periodStartDay(day, periodType);
            ArrayList<StatSleepDailySummary> statList1 = new ArrayList<StatSleepDailySummary>();
            ArrayList<StatSleepDailySummary> statList2 = new ArrayList<StatSleepDailySummary>();

            // Days alternate color by parity of their distance from the period start. Even
            // distances go to sleep50, and odd ones go to the full sleep color.
            for (StatSleepDailySummary item : statList) {
                int daysBetween = BTDateTime.daysBetween(startDay, item.getDay());
                if (daysBetween % 2 == 0) {
                    statList2.add(item);
                } else {
                    statList1.add(item);
                }
            }

            // The odd-day set is added first in the full sleep color, then the even-day set in
            // sleep50; both are added even when one side is empty, e.g. a one-day list on the
            // period's first day.
            BTBarChartData barChartData = new BTBarChartData();

            barChartData.dataList = Utility.makeBarViewData(statList1, getContext());
            barChartData.barColor = Utility.getAttributeColor(R.attr.sleep, this.getContext());

            chart.addBarChartData(barChartData);

            barChartData = new BTBarChartData();

            barChartData.dataList = Utility.makeBarViewData(statList2, getContext());
            barChartData.barColor = Utility.getAttributeColor(R.attr.sleep50, this.getContext());

            chart.addBarChartData(barChartData);

        }

    }

    /**
     * avg, min and max are minutes; maxValue is the chart maximum in whole hours.
     */
    static public class StatInfo {

        /**
         * Minutes, truncated from the float statistics.
         */
        public int avg = 0;
        public int min = 0;
        public int max = 0;
        /**
         * Hours; 5 when there is no data.
         */
        public int maxValue = 0;

    }

    /**
     * Returns the displayed stats plus a chart maximum that is never 0; an empty or null list
     * yields 0/0/0 with a maximum of 5.
     */
    static public StatInfo getStatInfo(ArrayList<StatSleepDailySummary> statList, Context context) {

        StatInfo resultData = new StatInfo();
        // Axis maximum in hours, used when the list is empty or the computed maximum rounds to 0.
        int minimumChartValue = 5;

        if (statList == null || statList.size() == 0) {
            resultData.avg = 0;
            resultData.max = 0;
            resultData.min = 0;
            resultData.maxValue = minimumChartValue;
            return resultData;
        }

        // today's value is kept out of the statistics but still counts for the chart maximum
        StatSleepDailySummary latestData = statList.get(statList.size() - 1);

        // Raised below to today's minutes or to the statistics maximum, whichever is larger; it
        // feeds only the chart maximum, never the labels.
        float maxToday = Float.MIN_VALUE;

        if (latestData != null) {
            // Only the last entry is checked, so today, if present, is expected at the end of a
            // day-ordered list.
            if (BTDateTime.isSameDay(new Date(), latestData.getDay())) {
                // A copy without the last item, so the caller's list is not modified.
                ArrayList<StatSleepDailySummary> orgStatList = new ArrayList<StatSleepDailySummary>(statList.subList(0, statList.size() - 1));
                // Today's minutes, e.g. 540 for a day so far with nine hours of sleep.
                maxToday = latestData.getStatData(context);
                statList = orgStatList;
            }
        } else {
            // A null last entry drops the whole list from the statistics.
            statList = null;
        }

        // The statistics are in minutes (getStatData).
        StatData statData = Utility.getStat(statList, context);

        // Example: today at 540 and a past maximum of 610 leave maxToday at 610.
        if (maxToday < statData.max) {
            maxToday = statData.max;
        }

        // Casting to int drops the fraction, so 612.8 minutes shows as 612.
        resultData.max = (int)statData.max;
        resultData.min = (int)statData.min;
        resultData.avg = (int)statData.average;

        // The bars are drawn in hours, so the minutes are turned into whole hours, rounding up.
        int maxDisplay = (int) Math.ceil(maxToday / 60.0);

        // 0 falls back to the minimum of 5, as in the other summary blocks.
        if (maxDisplay == 0) {
            maxDisplay = minimumChartValue;
        }

        // Example: a 610-minute maximum gives ceil(10.17) = 11 hours for the top of the axis.
        resultData.maxValue = maxDisplay;

        return resultData;

    }
}
