/*
 * Shows one medication's statistics for a review period: its name and unit, the average, minimum
 * and maximum of daily times and amount, how each compares with the previous period, and two bar
 * charts. initChildView binds the labels and charts from the layout that getLayoutID names.
 * showData stores the stats, review day and period type, gets figures from getStateInfo, fills the
 * labels, then calls showChart to draw bars. The fields stats, reviewDay, periodType,
 * maxValueTimes and maxValueAmount are written by showData and read by showChart. Each daily
 * summary serves both measures: setQueryIndex(0) is used before the times figures and
 * setQueryIndex(1) before the amount figures.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartMedicationStatsItem4;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatsMedicationDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartBlockOthersMedicationItem4 extends ChartBlockBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockFeedSupplementItem4.class);

    /**
     * Result of getStateInfo: current-period and previous-period figures for both measures, plus
     * the upper bound for each chart. Times are truncated to int; amounts keep their float value.
     */
    public static class StatInfo {
        public int timesAvg;
        public int timesMin;
        public int timesMax;

        public int timesAvgPrev;
        public int timesMinPrev;
        public int timesMaxPrev;


        /**
         * Chart upper bounds; getStateInfo never sets them below 5.
         */
        public int timesMaxValue;
        public int amountMaxValue;

        public float amountAvg;
        public float amountMin;
        public float amountMax;
        public float amountAvgPrev;
        public float amountMinPrev;
        public float amountMaxPrev;
    }
    private ChartMedicationStatsItem4 stats = null;
    private Date reviewDay;
    private ChartPeriodType periodType;
    /**
     * Chart maxima start at 5; showData resets them to 5 and may raise them, and showChart passes
     * them to setMax.
     */
    private int maxValueTimes = 5;
    private int maxValueAmount = 5;

    private TextView textName;
    private TextView textTimesAvg;
    private TextView textTimesMin;
    private TextView textTimesMax;

    private TextView textTimesAvgPrev;
    private TextView textTimesMinPrev;
    private TextView textTimesMaxPrev;


    private TextView textAmountAvg;
    private TextView textAmountMin;
    private TextView textAmountMax;

    private TextView textAmountAvgPrev;
    private TextView textAmountMinPrev;
    private TextView textAmountMaxPrev;

    private TextView textAmountUnit;
    private ChartBaseView chartTimes;
    private ChartBaseView chartAmount;

    public ChartBlockOthersMedicationItem4(Context context) {
        super(context);
    }

    public ChartBlockOthersMedicationItem4(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_others_medication_item4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeOthersMedicationItem;
    }

    @Override
    protected void initChildView(View v) {
        log.entry("initChildView");
        // Defaults of today and a weekly period hold until showData supplies real values.
        reviewDay = new Date();
        periodType = ChartPeriodType.ChartPeriodTypeWeekly;

        textName = (TextView)v.findViewById(R.id.chart_others_medication_item_name);

        textTimesAvg = (TextView)v.findViewById(R.id.chart_others_medication_item_times_average_value);
        textTimesMin = (TextView)v.findViewById(R.id.chart_others_medication_item_times_min_value);
        textTimesMax = (TextView)v.findViewById(R.id.chart_others_medication_item_times_max_value);

        textTimesAvgPrev = (TextView)v.findViewById(R.id.chart_others_medication_item_times_average_prev);
        textTimesMinPrev = (TextView)v.findViewById(R.id.chart_others_medication_item_times_min_prev);
        textTimesMaxPrev = (TextView)v.findViewById(R.id.chart_others_medication_item_times_max_prev);


        chartTimes = (ChartBaseView)v.findViewById(R.id.chart_others_medication_item_times_chart);

        textAmountAvg = (TextView)v.findViewById(R.id.chart_others_medication_item_amount_average_value);
        textAmountMin = (TextView)v.findViewById(R.id.chart_others_medication_item_amount_min_value);
        textAmountMax = (TextView)v.findViewById(R.id.chart_others_medication_item_amount_max_value);

        textAmountAvgPrev = (TextView)v.findViewById(R.id.chart_others_medication_item_amount_average_prev);
        textAmountMinPrev = (TextView)v.findViewById(R.id.chart_others_medication_item_amount_min_prev);
        textAmountMaxPrev = (TextView)v.findViewById(R.id.chart_others_medication_item_amount_max_prev);

        chartAmount = (ChartBaseView)v.findViewById(R.id.chart_others_medication_item_amount_chart);
        textAmountUnit = (TextView)v.findViewById(R.id.chart_others_medication_item_amount_unit);
    }

    @Override
    public void showData(ChartStatsBase dataStats, Date reviewDay, ChartPeriodType periodType) {
        log.entry("showData");
        // dataStats may be null, handled below; any non-null object of another ChartStatsBase
        // subtype makes this cast throw ClassCastException.
        stats = (ChartMedicationStatsItem4)dataStats;
        this.reviewDay = reviewDay;
        this.periodType = periodType;

        // Both charts get the same day and period that showChart uses to compute the period's
        // first day, so bars and parity colors line up.
        chartTimes.setReviewDay(reviewDay);
        chartTimes.setPeriodType(periodType);

        chartAmount.setReviewDay(reviewDay);
        chartAmount.setPeriodType(periodType);

        ArrayList<StatsMedicationDailySummary> dataList = null;
        if (stats != null) {
            dataList = stats.dataList;
            textName.setText(stats.name);
            textAmountUnit.setText(stats.unit);
        } else {
            // With no stats the Supplement string is shown, the unit is blank, and dataList stays
            // null, so the final branch writes zeros and dashes.
            textName.setText(getResources().getString(R.string.Supplement));
            textAmountUnit.setText("");
        }

        // Reset before each display so a maximum raised by earlier data does not carry over to a
        // period without data.
        maxValueTimes = 5;
        maxValueAmount = 5;

        if (dataList != null && dataList.size() > 0) {
            // stats.prevDataList is passed unchecked; getStateInfo loops over it, so it must be
            // non-null whenever dataList has entries.
            StatInfo stat = getStateInfo(dataList, stats.prevDataList, getContext());

            textTimesAvg.setText(String.format("%d", stat.timesAvg));
            textTimesMin.setText(String.format("%d", stat.timesMin));
            textTimesMax.setText(String.format("%d", stat.timesMax));

            // Each comparison label is built by Utility.compareString from the current value and
            // the previous-period value.
            textTimesAvgPrev.setText(Utility.compareString(stat.timesAvg, stat.timesAvgPrev));
            textTimesMinPrev.setText(Utility.compareString(stat.timesMin, stat.timesMinPrev));
            textTimesMaxPrev.setText(Utility.compareString(stat.timesMax, stat.timesMaxPrev));

            // Uses the default locale's number format with at most two decimals, so an average of
            // 2.3333 shows as "2.33" in an English locale.
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setMaximumFractionDigits(2);

            textAmountAvg.setText(formatter.format(stat.amountAvg));
            textAmountMin.setText(formatter.format(stat.amountMin));
            textAmountMax.setText(formatter.format(stat.amountMax));

            textAmountAvgPrev.setText(Utility.compareString(stat.amountAvg, stat.amountAvgPrev));
            textAmountMinPrev.setText(Utility.compareString(stat.amountMin, stat.amountMinPrev));
            textAmountMaxPrev.setText(Utility.compareString(stat.amountMax, stat.amountMaxPrev));

            // Bounds from getStateInfo include today's entry even though the figures above leave
            // it out, because showChart still draws today's bar.
            maxValueTimes = stat.timesMaxValue;
            maxValueAmount = stat.amountMaxValue;
        } else if (dataList != null && dataList.size() == 0 && stats.prevDataList != null && stats.prevDataList.size() > 0) {
            textTimesAvg.setText("0");
            textTimesMin.setText("0");
            textTimesMax.setText("0");

            textTimesAvgPrev.setText("↓ 100%");
            textTimesMinPrev.setText("↓ 100%");
            textTimesMaxPrev.setText("↓ 100%");
            
            textAmountAvg.setText("0");
            textAmountMin.setText("0");
            textAmountMax.setText("0");

            textAmountAvgPrev.setText("↓ 100%");
            textAmountMinPrev.setText("↓ 100%");
            textAmountMaxPrev.setText("↓ 100%");
        } else {
            // Neither period has data, or stats is null: zeros with "-" in place of a comparison.
            textTimesAvg.setText("0");
            textTimesMin.setText("0");
            textTimesMax.setText("0");

            textTimesAvgPrev.setText("-");
            textTimesMinPrev.setText("-");
            textTimesMaxPrev.setText("-");


            textAmountAvg.setText("0");
            textAmountMin.setText("0");
            textAmountMax.setText("0");

            textAmountAvgPrev.setText("-");
            textAmountMinPrev.setText("-");
            textAmountMaxPrev.setText("-");
        }

        // Runs last so the charts see the maxima set above.
        showChart();
    }


    /**
     * Computes a StatInfo from the current and previous daily lists, leaving every item of both
     * lists at query index 1. A null or empty current list only sets both bounds to 5 and leaves
     * the other fields at 0. Otherwise an entry for today at the end of the list is left out of
     * the figures, because the day is still running, but its value can still raise the bound. Each
     * bound is the larger of the rounded-up maximum and 5.
     */
    public static StatInfo getStateInfo(ArrayList<StatsMedicationDailySummary> data, ArrayList<StatsMedicationDailySummary> prevData, Context context) {
        int maxValue;

        StatInfo info = new StatInfo();
        if (data != null && data.size() > 0) {
            // Only the last element is compared with the current date.
            StatsMedicationDailySummary lastData = data.get(data.size() - 1);
            Date lastDay = lastData.getDay();
            // Float.MIN_VALUE is the smallest positive float, not the most negative. When there is
            // no entry for today and the maximum is 0, this value still wins the comparison below,
            // then rounds up to 1, and the floor of 5 applies.
            float todayTimes = Float.MIN_VALUE;
            float todayAmount = Float.MIN_VALUE;

            // today's entry is excluded from the stats but may still raise the chart maximum
            if (BTDateTime.isSameDay(new Date(), lastDay)) {
                // Copies the sublist so the caller's list, which showChart draws from, keeps
                // today's entry.
                data = new ArrayList<StatsMedicationDailySummary>(data.subList(0, data.size() - 1));

                todayTimes = lastData.getTimes();
                todayAmount = lastData.getAmount();
            }
            for (StatsMedicationDailySummary item : data) {
                item.setQueryIndex(0);
            }
            StatData statTimes = Utility.getStat(data, context);
            float maxTimes = statTimes.max;
            // Example: today 7, earlier maximum 3.2, gives 7; today 2 with the same maximum gives
            // ceil(3.2) = 4.
            maxTimes = todayTimes > maxTimes ? todayTimes : (int) Math.ceil(maxTimes);

            for (StatsMedicationDailySummary item : data) {
                item.setQueryIndex(1);
            }
            StatData statAmount = Utility.getStat(data, context);

            float maxAmount = statAmount.max;
            maxAmount = todayAmount > maxAmount ? todayAmount : (int) Math.ceil(maxAmount);

            // The previous period is measured the same way but keeps all its entries, since it
            // holds no entry for today.
            for (StatsMedicationDailySummary item : prevData) {
                item.setQueryIndex(0);
            }
            StatData statTimesPrev = Utility.getStat(prevData, context);


            for (StatsMedicationDailySummary item : prevData) {
                item.setQueryIndex(1);
            }
            StatData statAmountPrev = Utility.getStat(prevData, context);


            // Casting truncates, so an average of 2.8 times is shown as 2.
            info.timesAvg = (int)statTimes.average;
            info.timesMin = (int)statTimes.min;
            info.timesMax = (int)statTimes.max;
            info.timesAvgPrev = (int)statTimesPrev.average;
            info.timesMinPrev = (int)statTimesPrev.min;
            info.timesMaxPrev = (int)statTimesPrev.max;

            info.amountAvg = statAmount.average;
            info.amountMin = statAmount.min;
            info.amountMax = statAmount.max;
            info.amountAvgPrev = statAmountPrev.average;
            info.amountMinPrev = statAmountPrev.min;
            info.amountMaxPrev = statAmountPrev.max;


            // Example: a maximum of 4 is raised to 5, while 8 stays 8.
            maxValue = (int) Math.ceil(maxTimes);
            maxValue = maxValue > 5 ? maxValue : 5;
            if (maxValue == 0 || maxValue == Integer.MIN_VALUE) {
                maxValue = 5;
            }

            info.timesMaxValue = maxValue;

            maxValue = (int) Math.ceil(maxAmount);
            maxValue = maxValue > 5 ? maxValue : 5;
            if (maxValue == 0 || maxValue == Integer.MIN_VALUE) {
                maxValue = 5;
            }
            info.amountMaxValue = maxValue;

        } else {
            // Without current data both bounds fall back to 5.
            info.timesMaxValue = 5;
            info.amountMaxValue = 5;
        }

        return info;
    }

    /**
     * Clears the old bars, applies the maxima set in showData, and, when stats has entries, adds
     * two bar series to each chart. The series are split by whether a day's distance from the
     * period's first day is even or odd. All entries are drawn, including today's.
     */
    private void showChart() {
        log.entry("showChart");
        chartTimes.clearBarChartData();
        chartTimes.setMax(maxValueTimes);

        chartAmount.clearBarChartData();
        chartAmount.setMax(maxValueAmount);

        if (stats != null && stats.dataList != null && stats.dataList.size() > 0) {
            Date firstDay = BTDateTime.periodStartDay(reviewDay, periodType);
            // bars alternate colors between odd and even days of the period
            ArrayList dataTimesOdd = new ArrayList();
            ArrayList dataTimesEven = new ArrayList();
            for (StatsMedicationDailySummary item : stats.dataList) {
                // Index 0 is set before makeBarViewData so the times chart draws the times values.
                item.setQueryIndex(0);
                // A day that is 0, 2, 4… days after the period start goes to the even series and
                // gets the times50 color; the others get the times color.
                if ((BTDateTime.daysBetween(firstDay, item.getDay()) % 2) == 0) {
                    dataTimesEven.add(item);
                } else {
                    dataTimesOdd.add(item);
                }
            }
            BTBarChartData sumDataOdd = new BTBarChartData();
            ArrayList viewDataList = Utility.makeBarViewData(dataTimesOdd, getContext());
            sumDataOdd.dataList = viewDataList;
            sumDataOdd.barColor = Utility.getAttributeColor(R.attr.times, getContext());
            chartTimes.addBarChartData(sumDataOdd);

            BTBarChartData sumDataEven = new BTBarChartData();
            viewDataList = Utility.makeBarViewData(dataTimesEven, getContext());
            sumDataEven.dataList = viewDataList;
            sumDataEven.barColor = Utility.getAttributeColor(R.attr.times50, getContext());
            chartTimes.addBarChartData(sumDataEven);

            ArrayList dataAmountOdd = new ArrayList();
            ArrayList dataAmountEven = new ArrayList();
            for (StatsMedicationDailySummary item : stats.dataList) {
                // Index 1 is set before the amount series are built, so items stay at index 1
                // after drawing.
                item.setQueryIndex(1);
                if ((BTDateTime.daysBetween(firstDay, item.getDay()) % 2) == 0) {
                    dataAmountEven.add(item);
                } else {
                    dataAmountOdd.add(item);
                }
            }
            sumDataOdd = new BTBarChartData();
            viewDataList = Utility.makeBarViewData(dataAmountOdd, getContext());
            sumDataOdd.dataList = viewDataList;
            // The amount chart uses the hours and hours50 colors for its odd and even series.
            sumDataOdd.barColor = Utility.getAttributeColor(R.attr.hours, getContext());
            chartAmount.addBarChartData(sumDataOdd);

            sumDataEven = new BTBarChartData();
            viewDataList = Utility.makeBarViewData(dataAmountEven, getContext());
            sumDataEven.dataList = viewDataList;
            sumDataEven.barColor = Utility.getAttributeColor(R.attr.hours50, getContext());
            chartAmount.addBarChartData(sumDataEven);
        }
    }
}
