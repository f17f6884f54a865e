/*
 * Shows one other activity's statistics for a review period: its name, the average, minimum and
 * maximum of daily counts and of daily durations, each compared with the previous period, plus a
 * bar chart for each. showData casts the stats, passes the review day and period type to both
 * charts and picks one of three display branches. It stores the two axis maxima in fields and then
 * calls showChart, which reads those fields and the stored stats. The static getStateInfo computes
 * every number from the current and previous daily summary lists. getStateInfo and showChart both
 * switch the same summary objects between query index 0 and 1, so each sets the index it needs
 * before reading.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartOtherActivityStatsItem4;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatOtherActivityDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartBlockOthersOtherActivityItem4 extends ChartBlockBase4 {

    /**
     * Null until showData runs; showChart draws bars only when this and its dataList are non-null
     * and non-empty.
     */
    private ChartOtherActivityStatsItem4 stats = null;

    private Date reviewDay;
    private ChartPeriodType periodType;

    private TextView textName;

    private TextView textTimesAvg;
    private TextView textTimesMin;
    private TextView textTimesMax;
    private TextView textTimesAvgPrev;
    private TextView textTimesMinPrev;
    private TextView textTimesMaxPrev;
    private ChartBaseView chartTimes;

    private TextView textHoursAvg;
    private TextView textHoursMin;
    private TextView textHoursMax;
    private TextView textHoursAvgPrev;
    private TextView textHoursMinPrev;
    private TextView textHoursMaxPrev;
    private ChartBaseView chartHours;

    /**
     * Y-axis maxima for the two charts. showData resets them to 5, then takes them from
     * getStateInfo or sets hours to 0 when there is no current data; an hours value of 0 hides the
     * hours section and skips its chart.
     */
    private int maxValueTimes = 5;
    private int maxValueHours = 5;

    private ConstraintLayout hoursView;

    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockOthersOtherActivityItem4.class);

    public ChartBlockOthersOtherActivityItem4(Context context) {
        super(context);
    }
    public ChartBlockOthersOtherActivityItem4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_others_other_activity_item4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeOthersOtherActivityItem;
    }

    @Override
    protected void initChildView(View v) {
        log.entry("initChildView");

        // Defaults, so the fields hold a day and a period before showData supplies real ones.
        reviewDay = new Date();
        periodType = ChartPeriodType.ChartPeriodTypeWeekly;

        textName = v.findViewById(R.id.chart_others_other_activity_item_name);

        textTimesAvg = v.findViewById(R.id.chart_others_other_activity_item_times_average_value);
        textTimesMin = v.findViewById(R.id.chart_others_other_activity_item_times_min_value);
        textTimesMax = v.findViewById(R.id.chart_others_other_activity_item_times_max_value);

        textTimesAvgPrev = v.findViewById(R.id.chart_others_other_activity_item_times_average_prev);
        textTimesMinPrev = v.findViewById(R.id.chart_others_other_activity_item_times_min_prev);
        textTimesMaxPrev = v.findViewById(R.id.chart_others_other_activity_item_times_max_prev);

        chartTimes = v.findViewById(R.id.chart_others_other_activity_item_times_chart);

        textHoursAvg = v.findViewById(R.id.chart_others_other_activity_item_hours_average_value);
        textHoursMin = v.findViewById(R.id.chart_others_other_activity_item_hours_min_value);
        textHoursMax = v.findViewById(R.id.chart_others_other_activity_item_hours_max_value);

        textHoursAvgPrev = v.findViewById(R.id.chart_others_other_activity_item_hours_average_prev);
        textHoursMinPrev = v.findViewById(R.id.chart_others_other_activity_item_hours_min_prev);
        textHoursMaxPrev = v.findViewById(R.id.chart_others_other_activity_item_hours_max_prev);

        chartHours = v.findViewById(R.id.chart_others_other_activity_item_hours_chart);

        // This container wraps the whole hours section, which showData hides whenever there are no
        // hours to chart.
        hoursView = v.findViewById(R.id.chart_others_other_activity_item_hours);
    }

    /**
     * statsBase must be a ChartOtherActivityStatsItem4 or null; null shows the generic activity
     * name and the all-zero branch.
     */
    @Override
    public void showData(ChartStatsBase statsBase, Date reviewDay, ChartPeriodType type) {
        log.entry("showData");
        stats = (ChartOtherActivityStatsItem4)statsBase;
        this.reviewDay = reviewDay;
        this.periodType = type;

        // Both charts need the review day and period before showChart adds their bars.
        chartTimes.setReviewDay(this.reviewDay);
        chartTimes.setPeriodType(this.periodType);

        chartHours.setReviewDay(this.reviewDay);
        chartHours.setPeriodType(this.periodType);

        ArrayList<StatOtherActivityDailySummary> dataList = null;
        if (stats != null) {
            dataList = stats.dataList;

            textName.setText(stats.name);
        } else {
            textName.setText(getResources().getString(R.string.other_activity));
        }

        // Reset on every call so maxima from an earlier showData never carry over.
        maxValueTimes = 5;
        maxValueHours = 5;
        // With current data every label comes from getStateInfo; stats is non-null here because
        // dataList was read from it.
        if (dataList != null && dataList.size() > 0) {
            StatInfo statInfo = ChartBlockOthersOtherActivityItem4.getStateInfo(dataList, stats.prevDataList, this.getContext());

            textTimesAvg.setText(String.format("%d", statInfo.timesAvg));
            textTimesMin.setText(String.format("%d", statInfo.timesMin));
            textTimesMax.setText(String.format("%d", statInfo.timesMax));

            // Each "Prev" label compares a current value with the same statistic from the previous
            // period.
            textTimesAvgPrev.setText(Utility.compareString(statInfo.timesAvg, statInfo.timesAvgPrev));
            textTimesMinPrev.setText(Utility.compareString(statInfo.timesMin, statInfo.timesMinPrev));
            textTimesMaxPrev.setText(Utility.compareString(statInfo.timesMax, statInfo.timesMaxPrev));

            textHoursAvg.setText(BTDateTime.durationShortStringShowZero(textHoursAvg.getContext(), statInfo.hoursAvg, true));
            textHoursMin.setText(BTDateTime.durationShortStringShowZero(textHoursMin.getContext(), statInfo.hoursMin, true));
            textHoursMax.setText(BTDateTime.durationShortStringShowZero(textHoursMax.getContext(), statInfo.hoursMax, true));

            textHoursAvgPrev.setText(Utility.compareString(statInfo.hoursAvg, statInfo.hoursAvgPrev));
            textHoursMinPrev.setText(Utility.compareString(statInfo.hoursMin, statInfo.hoursMinPrev));
            textHoursMaxPrev.setText(Utility.compareString(statInfo.hoursMax, statInfo.hoursMaxPrev));

            maxValueHours = statInfo.hoursMaxValue;
            maxValueTimes = statInfo.timesMaxValue;

            // A computed hours maximum of 0 means no duration to chart, so the section is hidden.
            hoursView.setVisibility(maxValueHours == 0 ? View.GONE : View.VISIBLE);
        } else if (dataList != null && dataList.size() == 0 && stats.prevDataList != null && stats.prevDataList.size() > 0) {
            textTimesAvg.setText("0");
            textTimesMin.setText("0");
            textTimesMax.setText("0");

            textTimesAvgPrev.setText("↓ 100%");
            textTimesMinPrev.setText("↓ 100%");
            textTimesMaxPrev.setText("↓ 100%");

            hoursView.setVisibility(View.GONE);

            textHoursAvg.setText("0");
            textHoursMin.setText("0");
            textHoursMax.setText("0");

            textHoursAvgPrev.setText("-");
            textHoursMinPrev.setText("-");
            textHoursMaxPrev.setText("-");

            maxValueHours = 0;
        } else {
            textTimesAvg.setText("0");
            textTimesMin.setText("0");
            textTimesMax.setText("0");

            textTimesAvgPrev.setText("-");
            textTimesMinPrev.setText("-");
            textTimesMaxPrev.setText("-");

            hoursView.setVisibility(View.GONE);

            textHoursAvg.setText("0");
            textHoursMin.setText("0");
            textHoursMax.setText("0");

            textHoursAvgPrev.setText("-");
            textHoursMinPrev.setText("-");
            textHoursMaxPrev.setText("-");

            maxValueHours = 0;
        }

        // showChart reads the maxima stored above, so it must run after the branches.
        showChart();
    }

    /**
     * Result holder for getStateInfo: the current and previous period's average, minimum and
     * maximum of counts and of durations, each truncated to int, plus the y-axis maxima for the
     * two charts.
     */
    static public class StatInfo {
        public int timesAvg;
        public int timesMin;
        public int timesMax;

        public int timesAvgPrev;
        public int timesMinPrev;
        public int timesMaxPrev;

        public int hoursAvg;
        public int hoursMin;
        public int hoursMax;

        public int hoursAvgPrev;
        public int hoursMinPrev;
        public int hoursMaxPrev;

        public int timesMaxValue;
        public int hoursMaxValue;
    }
    /**
     * Returns zeros with timesMaxValue 5 and hoursMaxValue 0 when dataList is null or empty. When
     * dataList has items, dataListPrev must be non-null, because it is iterated directly.
     */
    static public StatInfo getStateInfo(ArrayList<StatOtherActivityDailySummary> dataList, ArrayList<StatOtherActivityDailySummary> dataListPrev, Context context) {
        StatInfo ret = new StatInfo();

        int maxValueTimes = 5;
        int maxValueHours = 0;

        if (dataList != null && dataList.size() > 0) {
            // These stay at Float.MIN_VALUE unless today's summary sets them, so the comparisons
            // below then take the rounded-up maximum of the other days.
            float maxTimeSum = Float.MIN_VALUE;
            float maxMinutesSum = Float.MIN_VALUE;

            // Today's partial day is left out of the stats but still counts toward the chart maximum.
            StatOtherActivityDailySummary summary = dataList.get(dataList.size() - 1);
            if (BTDateTime.isSameDay(new Date(), summary.getDay())) {
                // Today's entry is dropped into a new list, so stats.dataList still holds it for
                // the bars in showChart.
                ArrayList<StatOtherActivityDailySummary> subList = new ArrayList<>(dataList.subList(0, dataList.size() - 1));

                maxTimeSum = summary.getCountSum();
                maxMinutesSum = summary.getMinutesSum();

                dataList = subList;
            }

            // Items are set to query index 0 before the times statistics and to 1 before the hours
            // ones, in both the current and the previous list.
            for (StatOtherActivityDailySummary item : dataList) {
                item.setQueryIndex(0);
            }
            StatData statForTimes = Utility.getStat(dataList, context);
            // Example: today has 6 and the other days' maximum is 4.3, which rounds up to 5, so 6
            // is kept; had today been 3, the result would be 5.
            maxTimeSum = maxTimeSum > statForTimes.max ? maxTimeSum : (int)Math.ceil(statForTimes.max);

            for (StatOtherActivityDailySummary item : dataList) {
                item.setQueryIndex(1);
            }
            StatData statForHours = Utility.getStat(dataList, false, context);
            maxMinutesSum = maxMinutesSum >= statForHours.max ? maxMinutesSum : (int)Math.ceil(statForHours.max);

            for (StatOtherActivityDailySummary item : dataListPrev) {
                item.setQueryIndex(0);
            }
            StatData statForTimesPrev = Utility.getStat(dataListPrev, context);
            for (StatOtherActivityDailySummary item : dataListPrev) {
                item.setQueryIndex(1);
            }
            StatData statForHoursPrev = Utility.getStat(dataListPrev, false, context);

            ret.timesAvg = (int)statForTimes.average;
            ret.timesMin = (int)statForTimes.min;
            ret.timesMax = (int)statForTimes.max;

            ret.timesAvgPrev = (int)statForTimesPrev.average;
            ret.timesMinPrev = (int)statForTimesPrev.min;
            ret.timesMaxPrev = (int)statForTimesPrev.max;

            ret.hoursAvg = (int)statForHours.average;
            ret.hoursMin = (int)statForHours.min;
            ret.hoursMax = (int)statForHours.max;

            ret.hoursAvgPrev = (int)statForHoursPrev.average;
            ret.hoursMinPrev = (int)statForHoursPrev.min;
            ret.hoursMaxPrev = (int)statForHoursPrev.max;

            // The times axis is the rounded-up maximum but never below 5: a maximum of 3.2 gives
            // 5, one of 7 gives 7.
            double log10 = Math.ceil(maxTimeSum);
            maxValueTimes = 5 < log10 ? (int)log10 : 5;
            if (maxValueTimes == 0 || maxValueTimes == Integer.MIN_VALUE) {
                maxValueTimes = 5;
            }

            if (maxMinutesSum != Float.MIN_VALUE) {
                // Minutes become whole hours, rounded up: 130 minutes give ceil(2.17) = 3; a
                // result of 0 stays 0, which hides the hours chart.
                log10 = Math.ceil(maxMinutesSum / 60.0);
                maxValueHours = 0 < log10 ? (int) log10 : 0;
                if (maxValueHours == 0 || maxValueHours == Integer.MIN_VALUE) {
                    maxValueHours = 0;
                }
            }
        }

        ret.timesMaxValue = maxValueTimes;
        ret.hoursMaxValue = maxValueHours;

        return ret;
    }

    private void showChart() {
        log.entry("showChart");

        // The times chart is always cleared and rescaled, the hours chart only when it will be
        // shown.
        chartTimes.clearBarChartData();
        chartTimes.setMax(maxValueTimes);

        if (maxValueHours > 0) {
            chartHours.clearBarChartData();
            chartHours.setMax(maxValueHours);
        }

        // Bars come from stats.dataList, which, unlike the statistics, still includes today's
        // entry.
        if (stats != null && stats.dataList != null && stats.dataList.size() > 0) {
            Date reviewStartDay = BTDateTime.periodStartDay(reviewDay, periodType);

            // Days alternate between two bar colours.
            ArrayList<StatOtherActivityDailySummary> oddList = new ArrayList<>();
            ArrayList<StatOtherActivityDailySummary> evenList = new ArrayList<>();
            for (StatOtherActivityDailySummary summary : stats.dataList) {
                summary.setQueryIndex(0);

                // Example for a period starting on a Monday: Monday and Wednesday are 0 and 2 days
                // in and go to evenList with the times50 colour; Tuesday is 1 day in and uses
                // times.
                long daysBetween = BTDateTime.daysBetween(reviewStartDay, summary.getDay());
                if (daysBetween % 2 == 0) {
                    evenList.add(summary);
                } else {
                    oddList.add(summary);
                }
            }

            BTBarChartData barChartData = new BTBarChartData();
            // The odd-day series is added before the even-day series, in both charts.
            barChartData.dataList = Utility.makeBarViewData(oddList, this.getContext());
            barChartData.barColor = Utility.getAttributeColor(R.attr.times, this.getContext());
            chartTimes.addBarChartData(barChartData);

            barChartData = new BTBarChartData();
            barChartData.dataList = Utility.makeBarViewData(evenList, this.getContext());
            barChartData.barColor = Utility.getAttributeColor(R.attr.times50, this.getContext());
            chartTimes.addBarChartData(barChartData);

            if (maxValueHours > 0) {
                oddList = new ArrayList<>();
                evenList = new ArrayList<>();
                for (StatOtherActivityDailySummary summary : stats.dataList) {
                    // Items are switched to query index 1, the same index getStateInfo uses for
                    // hours.
                    summary.setQueryIndex(1);

                    long daysBetween = BTDateTime.daysBetween(reviewStartDay, summary.getDay());
                    if (daysBetween % 2 == 0) {
                        evenList.add(summary);
                    } else {
                        oddList.add(summary);
                    }
                }

                barChartData = new BTBarChartData();
                barChartData.dataList = Utility.makeBarViewData(oddList, this.getContext());
                barChartData.barColor = Utility.getAttributeColor(R.attr.hours, this.getContext());
                chartHours.addBarChartData(barChartData);

                barChartData = new BTBarChartData();
                barChartData.dataList = Utility.makeBarViewData(evenList, this.getContext());
                barChartData.barColor = Utility.getAttributeColor(R.attr.hours50, this.getContext());
                chartHours.addBarChartData(barChartData);
            }
        }
    }
}
