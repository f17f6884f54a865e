/*
 * Shows sleep figures for a period as a block of total, night and day numbers, each compared with
 * a previous period, and draws a per-day bar chart for whichever series the user selects. showData
 * stores the stats, review day and period type, fills the figures through getStateInfo, then calls
 * showChart, which relies on the maxValue just computed. Clicks on the three check boxes go
 * through sendSignal, which moves showType between five states, then showShowType updates the
 * check marks and showChart redraws. The summary items are shared with the stats object, and each
 * reader sets their query index just before reading them.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartSleepStats4;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatSleepDailySummary4;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartBlockSleepTimes4 extends ChartBlockBase4{
    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockSleepTimes4.class);

    /**
     * Result of getStateInfo: each figure is a float statistic cast to int, so fractions are
     * dropped (7.8 becomes 7), and the Prev fields hold the same figures for the previous list so
     * they can be compared.
     */
    public static class StatInfo {
        public int totalAvg;
        public int totalMin;
        public int totalMax;
        public int totalAvgPrev;
        public int totalMinPrev;
        public int totalMaxPrev;
        public int sleepAvg;
        public int sleepMin;
        public int sleepMax;
        public int sleepAvgPrev;
        public int sleepMinPrev;
        public int sleepMaxPrev;
        public int napAvg;
        public int napMin;
        public int napMax;
        public int napAvgPrev;
        public int napMinPrev;
        public int napMaxPrev;
        /**
         * Chart ceiling, at least 5; it is the larger of today's total and the highest total among
         * the remaining days, rounded up.
         */
        public int maxValue;
    }
    /**
     * Which series the chart and the highlighted figures show; ShowNightDay shows night and day
     * together, and ShowNothing shows an empty chart that keeps its scale.
     */
    private enum ShowType {
        ShowTotal,
        ShowNight,
        ShowDay,
        ShowNightDay,
        ShowNothing
    }
    /**
     * Which of the three check boxes was clicked; sendSignal turns it into a new ShowType.
     */
    private enum Signal {
        Total,
        Night,
        Day,
    }

    /**
     * Current-period figures are CheckedTextViews so their checked state can follow showType; the
     * Prev views only show comparison text and are never checked.
     */
    private CheckedTextView textTotalAvg;
    private CheckedTextView textTotalMin;
    private CheckedTextView textTotalMax;
    private TextView textTotalAvgPrev;
    private TextView textTotalMinPrev;
    private TextView textTotalMaxPrev;
    private CheckedTextView textNightAvg;
    private CheckedTextView textNightMin;
    private CheckedTextView textNightMax;
    private TextView textNightAvgPrev;
    private TextView textNightMinPrev;
    private TextView textNightMaxPrev;
    private CheckedTextView textDayAvg;
    private CheckedTextView textDayMin;
    private CheckedTextView textDayMax;
    private TextView textDayAvgPrev;
    private TextView textDayMinPrev;
    private TextView textDayMaxPrev;

    private CheckBox checkTotal;
    private CheckBox checkNight;
    private CheckBox checkDay;

    private ChartBaseView chart;

    /**
     * Starts as ShowTotal and is reset to it in initChildView; only sendSignal changes it
     * afterwards.
     */
    private ShowType showType = ShowType.ShowTotal;
    /**
     * Together with periodType, fixes the period start day that the chart methods use to split
     * days into two shades.
     */
    private Date reviewDay;
    private ChartPeriodType periodType;
    /**
     * Reset to 5 on every showData and replaced only when the current list has entries.
     */
    private int maxValue = 5;

    /**
     * Stays null until showData runs; every chart method checks for null or an empty list before
     * drawing.
     */
    private ChartSleepStats4 stats = null;

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeSleepTimes;
    }

    public ChartBlockSleepTimes4(Context context) {
        super(context);
    }

    public ChartBlockSleepTimes4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected int getLayoutID() {
        return R.layout.chart_sleep_times4;
    }

    /**
     * Resets the display state, looks up every figure, check box and chart view in v, and wires
     * the check boxes; all later methods assume these lookups succeeded.
     */
    @Override protected void initChildView(View v) {
        log.entry("initChildView");
        // Puts the mode back to its default so a new view always starts on the total series,
        // matching the check marks set by showShowType below.
        showType = ShowType.ShowTotal;
        reviewDay = new Date();
        periodType = ChartPeriodType.ChartPeriodTypeWeekly;

        textTotalAvg = v.findViewById(R.id.chart_sleep_times_total_average_value);
        textTotalMin = v.findViewById(R.id.chart_sleep_times_total_min_value);
        textTotalMax = v.findViewById(R.id.chart_sleep_times_total_max_value);
        textTotalAvgPrev = v.findViewById(R.id.chart_sleep_times_total_average_prev);
        textTotalMinPrev = v.findViewById(R.id.chart_sleep_times_total_min_prev);
        textTotalMaxPrev = v.findViewById(R.id.chart_sleep_times_total_max_prev);

        textNightAvg = v.findViewById(R.id.chart_sleep_times_night_average_value);
        textNightMin = v.findViewById(R.id.chart_sleep_times_night_min_value);
        textNightMax = v.findViewById(R.id.chart_sleep_times_night_max_value);
        textNightAvgPrev = v.findViewById(R.id.chart_sleep_times_night_average_prev);
        textNightMinPrev = v.findViewById(R.id.chart_sleep_times_night_min_prev);
        textNightMaxPrev = v.findViewById(R.id.chart_sleep_times_night_max_prev);

        textDayAvg = v.findViewById(R.id.chart_sleep_times_day_average_value);
        textDayMin = v.findViewById(R.id.chart_sleep_times_day_min_value);
        textDayMax = v.findViewById(R.id.chart_sleep_times_day_max_value);
        textDayAvgPrev = v.findViewById(R.id.chart_sleep_times_day_average_prev);
        textDayMinPrev = v.findViewById(R.id.chart_sleep_times_day_min_prev);
        textDayMaxPrev = v.findViewById(R.id.chart_sleep_times_day_max_prev);

        checkTotal = v.findViewById(R.id.chart_sleep_times_total_icon);
        // Each listener forwards only its Signal, so the new mode depends on the current showType
        // and not on the box's own toggled state.
        checkTotal.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {sendSignal(Signal.Total);}});
        checkNight = v.findViewById(R.id.chart_sleep_times_night_icon);
        checkNight.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {sendSignal(Signal.Night);}});
        checkDay = v.findViewById(R.id.chart_sleep_times_day_icon);
        checkDay.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {sendSignal(Signal.Day);}});

        chart = v.findViewById(R.id.chart_sleep_times_chart);

        // Syncs the check boxes and figure highlighting with the default mode; no chart is drawn
        // until showData supplies stats.
        showShowType();
    }

    /**
     * The stats argument must be a ChartSleepStats4 or null, since it is cast directly; a
     * different subtype throws ClassCastException.
     */
    @Override public void showData(ChartStatsBase stats, final Date reviewDay, final ChartPeriodType periodType) {
        log.entry("showData");
        this.stats = (ChartSleepStats4)stats;
        this.reviewDay = reviewDay;
        this.periodType = periodType;

        // The chart gets the review day and period type before any bars are added by showChart at
        // the end.
        chart.setReviewDay(reviewDay);
        chart.setPeriodType(periodType);

        // A null stats object is treated the same as a null list and falls through to the last
        // branch.
        ArrayList<StatSleepDailySummary4> list = this.stats != null ? this.stats.statList : null;

        // Resetting here means the two fallback branches draw with the minimum ceiling of 5 rather
        // than a value left over from earlier data.
        maxValue = 5;
        if(list != null && list.size() > 0){
            // The figures leave out today's entry, as getStateInfo drops it, but the chart methods
            // still draw every entry of stats.statList.
            StatInfo stateInfo = getStateInfo(list, this.stats.prevStatList, getContext());

            textTotalAvg.setText(String.format("%d",stateInfo.totalAvg));
            textTotalMin.setText(String.format("%d",stateInfo.totalMin));
            textTotalMax.setText(String.format("%d",stateInfo.totalMax));
            // Each Prev view shows text built by Utility.compareString from the current figure and
            // the same figure from the previous list.
            textTotalAvgPrev.setText(Utility.compareString(stateInfo.totalAvg, stateInfo.totalAvgPrev));
            textTotalMinPrev.setText(Utility.compareString(stateInfo.totalMin, stateInfo.totalMinPrev));
            textTotalMaxPrev.setText(Utility.compareString(stateInfo.totalMax, stateInfo.totalMaxPrev));

            textNightAvg.setText(String.format("%d",stateInfo.sleepAvg));
            textNightMin.setText(String.format("%d",stateInfo.sleepMin));
            textNightMax.setText(String.format("%d",stateInfo.sleepMax));
            textNightAvgPrev.setText(Utility.compareString(stateInfo.sleepAvg, stateInfo.sleepAvgPrev));
            textNightMinPrev.setText(Utility.compareString(stateInfo.sleepMin, stateInfo.sleepMinPrev));
            textNightMaxPrev.setText(Utility.compareString(stateInfo.sleepMax, stateInfo.sleepMaxPrev));

            textDayAvg.setText(String.format("%d",stateInfo.napAvg));
            textDayMin.setText(String.format("%d",stateInfo.napMin));
            textDayMax.setText(String.format("%d",stateInfo.napMax));
            textDayAvgPrev.setText(Utility.compareString(stateInfo.napAvg, stateInfo.napAvgPrev));
            textDayMinPrev.setText(Utility.compareString(stateInfo.napMin, stateInfo.napMinPrev));
            textDayMaxPrev.setText(Utility.compareString(stateInfo.napMax, stateInfo.napMaxPrev));

            // Taken from getStateInfo so the chart scale also covers today's total, even though
            // today is left out of the figures.
            maxValue = stateInfo.maxValue;
        } else if(list != null && list.size() == 0 && this.stats.prevStatList != null && this.stats.prevStatList.size() > 0) {
            textTotalAvg.setText("0");
            textTotalMin.setText("0");
            textTotalMax.setText("0");
            textTotalAvgPrev.setText("↓ 100%");
            textTotalMinPrev.setText("↓ 100%");
            textTotalMaxPrev.setText("↓ 100%");

            textNightAvg.setText("0");
            textNightMin.setText("0");
            textNightMax.setText("0");
            textNightAvgPrev.setText("↓ 100%");
            textNightMinPrev.setText("↓ 100%");
            textNightMaxPrev.setText("↓ 100%");

            textDayAvg.setText("0");
            textDayMin.setText("0");
            textDayMax.setText("0");
            textDayAvgPrev.setText("↓ 100%");
            textDayMinPrev.setText("↓ 100%");
            textDayMaxPrev.setText("↓ 100%");
        } else {
            textTotalAvg.setText("0");
            textTotalMin.setText("0");
            textTotalMax.setText("0");
            textTotalAvgPrev.setText("-");
            textTotalMinPrev.setText("-");
            textTotalMaxPrev.setText("-");

            textNightAvg.setText("0");
            textNightMin.setText("0");
            textNightMax.setText("0");
            textNightAvgPrev.setText("-");
            textNightMinPrev.setText("-");
            textNightMaxPrev.setText("-");

            textDayAvg.setText("0");
            textDayMin.setText("0");
            textDayMax.setText("0");
            textDayAvgPrev.setText("-");
            textDayMinPrev.setText("-");
            textDayMaxPrev.setText("-");
        }

        // Must run last so the chart uses the maxValue set above and the current showType.
        showChart();
    }

    /**
     * Computes total, night and day average, minimum and maximum for list and prevList, plus the
     * chart ceiling; with a null or empty list every figure stays 0 and maxValue is 5.
     */
    static public StatInfo getStateInfo(ArrayList<StatSleepDailySummary4> list, ArrayList<StatSleepDailySummary4> prevList, Context context) {
        StatInfo output = new StatInfo();

        int maxValue = 5;
        if(list != null && list.size() > 0) {
            // Summaries are in day order, with the most recent last, so only the final entry can
            // be today's.
            StatSleepDailySummary4 recentStat = list.get(list.size() - 1);

            // Float.MIN_VALUE is the smallest positive float, not a negative one, so any real
            // maximum of zero or more replaces it at the check below when today is absent.
            float recentTotal = Float.MIN_VALUE;

            // Today's entry is left out of the statistics but still counts for the chart maximum
            if (BTDateTime.isSameDay(new Date(), recentStat.getDay())) {
                recentTotal = recentStat.getTotalCount();
                // Takes a copy without the last element, so the caller's list keeps today's entry
                // for the chart.
                list = new ArrayList<>(list.subList(0, list.size() - 1));
            }
            // Index 3 selects the value that feeds the total figures, 5 the night figures and 4
            // the day figures; the list is re-indexed before each getStat call because all three
            // read the same items.
            for(StatSleepDailySummary4 stat : list) stat.setQueryIndex(3);
            StatData totalStateTotal = Utility.getStat(list, context);
            // Keeps whichever is larger: today's total, or the highest total of the other days
            // rounded up. For example, today 9.2 with others at most 7.5 keeps 9.2, while today 6
            // gives 8.
            if(!(recentTotal > totalStateTotal.max)) recentTotal = (int)Math.ceil(totalStateTotal.max);
            for(StatSleepDailySummary4 stat : list) stat.setQueryIndex(5);
            StatData statSleep = Utility.getStat(list, false, context);
            for(StatSleepDailySummary4 stat : list) stat.setQueryIndex(4);
            StatData statNap = Utility.getStat(list, false, context);

            // The same three passes run over the previous list, with the loops skipped when it is
            // null.
            if(prevList != null) for(StatSleepDailySummary4 stat : prevList) stat.setQueryIndex(3);
            StatData prevTotalStateTotal = Utility.getStat(prevList, context);
            if(prevList != null) for(StatSleepDailySummary4 stat : prevList) stat.setQueryIndex(5);
            StatData prevStatSleep = Utility.getStat(prevList, false, context);
            if(prevList != null) for(StatSleepDailySummary4 stat : prevList) stat.setQueryIndex(4);
            StatData prevStatNap = Utility.getStat(prevList, false, context);

            // Casting truncates toward zero, so an average of 6.9 is shown as 6 and compared as 6.
            output.totalAvg = (int)totalStateTotal.average;
            output.totalMin = (int)totalStateTotal.min;
            output.totalMax = (int)totalStateTotal.max;
            output.totalAvgPrev = (int)prevTotalStateTotal.average;
            output.totalMinPrev = (int)prevTotalStateTotal.min;
            output.totalMaxPrev = (int)prevTotalStateTotal.max;
            output.sleepAvg = (int)statSleep.average;
            output.sleepMin = (int)statSleep.min;
            output.sleepMax = (int)statSleep.max;
            output.sleepAvgPrev = (int)prevStatSleep.average;
            output.sleepMinPrev = (int)prevStatSleep.min;
            output.sleepMaxPrev = (int)prevStatSleep.max;
            output.napAvg = (int)statNap.average;
            output.napMin = (int)statNap.min;
            output.napMax = (int)statNap.max;
            output.napAvgPrev = (int)prevStatNap.average;
            output.napMinPrev = (int)prevStatNap.min;
            output.napMaxPrev = (int)prevStatNap.max;

            // Rounds up and raises small values to 5: 9.2 gives 10, and 3.4 gives 4, which becomes
            // 5.
            maxValue = (int) Math.ceil(recentTotal);
            if (maxValue < 5) maxValue = 5;
            if (maxValue == 0 || maxValue == Integer.MIN_VALUE) maxValue = 5;
        }
        output.maxValue = maxValue;

        return output;
    }

    /**
     * Night and day act as separate on/off toggles, with ShowTotal counting as neither, while the
     * Total box switches between total and night-plus-day. For example, ShowDay plus Night gives
     * ShowNightDay, and ShowNightDay plus Night leaves ShowDay.
     */
    private void sendSignal(Signal signal) {
        log.entry("sendSignal");
        ShowType newType = showType;
        switch (signal) {
            // From ShowTotal the Total box switches to both parts; from any other state it returns
            // to ShowTotal.
            case Total:
                switch (showType){
                    case ShowDay:      newType = ShowType.ShowTotal; break;
                    case ShowNothing:  newType = ShowType.ShowTotal; break;
                    case ShowNight:    newType = ShowType.ShowTotal; break;
                    case ShowTotal:    newType = ShowType.ShowNightDay; break;
                    case ShowNightDay: newType = ShowType.ShowTotal; break;
                }
                break;
            // Turns the night part on or off while keeping the day part as it is; turning it off
            // while only night is shown leaves ShowNothing.
            case Night:
                switch (showType){
                    case ShowDay:      newType = ShowType.ShowNightDay; break;
                    case ShowNothing:  newType = ShowType.ShowNight; break;
                    case ShowNight:    newType = ShowType.ShowNothing; break;
                    case ShowTotal:    newType = ShowType.ShowNight; break;
                    case ShowNightDay: newType = ShowType.ShowDay; break;
                }
                break;
            case Day:
                switch (showType){
                    case ShowDay:      newType = ShowType.ShowNothing; break;
                    case ShowNothing:  newType = ShowType.ShowDay; break;
                    case ShowNight:    newType = ShowType.ShowNightDay; break;
                    case ShowTotal:    newType = ShowType.ShowDay; break;
                    case ShowNightDay: newType = ShowType.ShowNight; break;
                }
                break;
        }
        // The new mode is stored before both refreshes, which read showType rather than taking it
        // as an argument.
        showType = newType;

        showShowType();
        showChart();
    }

    /**
     * Mirrors showType onto the check boxes and checks exactly the figure views of the shown
     * series. ShowNightDay checks both the night and day rows, and ShowNothing clears everything.
     */
    private void showShowType() {
        log.entry("showShowType");
        switch (showType){
            case ShowTotal:
                checkTotal.setChecked(true);
                checkNight.setChecked(false);
                checkDay.setChecked(false);

                textTotalAvg.setChecked(true);
                textTotalMin.setChecked(true);
                textTotalMax.setChecked(true);
                textNightAvg.setChecked(false);
                textNightMin.setChecked(false);
                textNightMax.setChecked(false);
                textDayAvg.setChecked(false);
                textDayMin.setChecked(false);
                textDayMax.setChecked(false);
                break;
            case ShowNight:
                checkTotal.setChecked(false);
                checkNight.setChecked(true);
                checkDay.setChecked(false);

                textTotalAvg.setChecked(false);
                textTotalMin.setChecked(false);
                textTotalMax.setChecked(false);
                textNightAvg.setChecked(true);
                textNightMin.setChecked(true);
                textNightMax.setChecked(true);
                textDayAvg.setChecked(false);
                textDayMin.setChecked(false);
                textDayMax.setChecked(false);
                break;
            case ShowDay:
                checkTotal.setChecked(false);
                checkNight.setChecked(false);
                checkDay.setChecked(true);

                textTotalAvg.setChecked(false);
                textTotalMin.setChecked(false);
                textTotalMax.setChecked(false);
                textNightAvg.setChecked(false);
                textNightMin.setChecked(false);
                textNightMax.setChecked(false);
                textDayAvg.setChecked(true);
                textDayMin.setChecked(true);
                textDayMax.setChecked(true);
                break;
            case ShowNightDay:
                checkTotal.setChecked(false);
                checkNight.setChecked(true);
                checkDay.setChecked(true);

                textTotalAvg.setChecked(false);
                textTotalMin.setChecked(false);
                textTotalMax.setChecked(false);
                textNightAvg.setChecked(true);
                textNightMin.setChecked(true);
                textNightMax.setChecked(true);
                textDayAvg.setChecked(true);
                textDayMin.setChecked(true);
                textDayMax.setChecked(true);
                break;
            case ShowNothing:
                checkTotal.setChecked(false);
                checkNight.setChecked(false);
                checkDay.setChecked(false);

                textTotalAvg.setChecked(false);
                textTotalMin.setChecked(false);
                textTotalMax.setChecked(false);
                textNightAvg.setChecked(false);
                textNightMin.setChecked(false);
                textNightMax.setChecked(false);
                textDayAvg.setChecked(false);
                textDayMin.setChecked(false);
                textDayMax.setChecked(false);
                break;
        }
    }

    /**
     * Sends drawing to the method for the current mode; each of them clears the chart and sets its
     * maximum first, so no bars from an earlier mode stay on screen.
     */
    private void showChart() {
        log.entry("showChart");
        switch (showType){
            case ShowTotal:    showTotalChart(); break;
            case ShowNight:    showNightChart(); break;
            case ShowDay:      showDayChart(); break;
            case ShowNightDay: showNightDayChart(); break;
            // The scale is still set so that switching back to a series does not change the axis.
            case ShowNothing:  chart.clearBarChartData(); chart.setMax(maxValue); break;
        }
    }

    /**
     * Draws each day's total as two data sets, split by whether the day's offset from the period
     * start is odd or even.
     */
    private void showTotalChart() {
        log.entry("showTotalChart");
        // Clearing and setting the scale before the empty check leaves an empty chart with the
        // right axis when there is no data.
        chart.clearBarChartData();
        chart.setMax(maxValue);

        if(stats == null || stats.statList == null || stats.statList.size() <= 0) return;

        // Offsets are counted from the start of the period that holds reviewDay, so the shading
        // pattern restarts with each period.
        Date startDay = BTDateTime.periodStartDay(reviewDay, periodType);

        // Alternate days are drawn in a lighter shade
        ArrayList<StatSleepDailySummary4> list1 = new ArrayList<>();
        ArrayList<StatSleepDailySummary4> list2 = new ArrayList<>();
        for(StatSleepDailySummary4 item : stats.statList) {
            item.setQueryIndex(3);
            // An even offset, including 0 for the start day itself, goes into list2 with the
            // lighter color; for example, start day, +2 and +4 are light, and +1 and +3 use the
            // full color.
            if(BTDateTime.daysBetween(startDay, item.getDay()) % 2 == 0) list2.add(item);
            else list1.add(item);
        }

        // The full-color set is added before the lighter one.
        BTBarChartData chartData1 = new BTBarChartData();
        chartData1.dataList = Utility.makeBarViewData(list1, getContext());
        chartData1.barColor = Utility.getAttributeColor(R.attr.sleep, getContext());
        chart.addBarChartData(chartData1);

        BTBarChartData chartData2 = new BTBarChartData();
        chartData2.dataList = Utility.makeBarViewData(list2, getContext());
        chartData2.barColor = Utility.getAttributeColor(R.attr.sleep50, getContext());
        chart.addBarChartData(chartData2);
    }

    /**
     * Same split as the total chart, but the items are read with index 5 and drawn in the night
     * colors.
     */
    private void showNightChart() {
        log.entry("showNightChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);

        if(stats == null || stats.statList == null || stats.statList.size() <= 0) return;

        Date startDay = BTDateTime.periodStartDay(reviewDay, periodType);

        ArrayList<StatSleepDailySummary4> list1 = new ArrayList<>();
        ArrayList<StatSleepDailySummary4> list2 = new ArrayList<>();
        for(StatSleepDailySummary4 item : stats.statList) {
            item.setQueryIndex(5);
            if(BTDateTime.daysBetween(startDay, item.getDay()) % 2 == 0) list2.add(item);
            else list1.add(item);
        }

        BTBarChartData chartData1 = new BTBarChartData();
        chartData1.dataList = Utility.makeBarViewData(list1, getContext());
        chartData1.barColor = Utility.getAttributeColor(R.attr.sleepSleep, getContext());
        chart.addBarChartData(chartData1);

        BTBarChartData chartData2 = new BTBarChartData();
        chartData2.dataList = Utility.makeBarViewData(list2, getContext());
        chartData2.barColor = Utility.getAttributeColor(R.attr.sleepSleep50, getContext());
        chart.addBarChartData(chartData2);
    }

    /**
     * Same split as the total chart, but the items are read with index 4 and drawn in the day
     * colors.
     */
    private void showDayChart() {
        log.entry("showDayChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);

        if(stats == null || stats.statList == null || stats.statList.size() <= 0) return;

        Date startDay = BTDateTime.periodStartDay(reviewDay, periodType);

        ArrayList<StatSleepDailySummary4> list1 = new ArrayList<>();
        ArrayList<StatSleepDailySummary4> list2 = new ArrayList<>();
        for(StatSleepDailySummary4 item : stats.statList) {
            item.setQueryIndex(4);
            if(BTDateTime.daysBetween(startDay, item.getDay()) % 2 == 0) list2.add(item);
            else list1.add(item);
        }

        BTBarChartData chartData1 = new BTBarChartData();
        chartData1.dataList = Utility.makeBarViewData(list1, getContext());
        chartData1.barColor = Utility.getAttributeColor(R.attr.nap, getContext());
        chart.addBarChartData(chartData1);

        BTBarChartData chartData2 = new BTBarChartData();
        chartData2.dataList = Utility.makeBarViewData(list2, getContext());
        chartData2.barColor = Utility.getAttributeColor(R.attr.nap50, getContext());
        chart.addBarChartData(chartData2);
    }

    /**
     * Adds four data sets: night values as plain bars, then day values as start/end bars, each
     * split into full and light shades by the parity of the day offset.
     */
    private void showNightDayChart() {
        log.entry("showNightDayChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);

        if(stats == null || stats.statList == null || stats.statList.size() <= 0) return;

        Date startDay = BTDateTime.periodStartDay(reviewDay, periodType);

        ArrayList<StatSleepDailySummary4> list1 = new ArrayList<>();
        ArrayList<StatSleepDailySummary4> list2 = new ArrayList<>();
        for(StatSleepDailySummary4 item : stats.statList) {
            item.setQueryIndex(5);
            if(BTDateTime.daysBetween(startDay, item.getDay()) % 2 == 0) list2.add(item);
            else list1.add(item);
        }

        BTBarChartData chartData1 = new BTBarChartData();
        chartData1.dataList = Utility.makeBarViewData(list1, getContext());
        chartData1.barColor = Utility.getAttributeColor(R.attr.sleepSleep, getContext());
        chart.addBarChartData(chartData1);

        BTBarChartData chartData2 = new BTBarChartData();
        chartData2.dataList = Utility.makeBarViewData(list2, getContext());
        chartData2.barColor = Utility.getAttributeColor(R.attr.sleepSleep50, getContext());
        chart.addBarChartData(chartData2);

        // The index is set again to 7 before the second pass, because the first pass left every
        // shared item at 5.
        ArrayList<StatSleepDailySummary4> list3 = new ArrayList<>();
        ArrayList<StatSleepDailySummary4> list4 = new ArrayList<>();
        for(StatSleepDailySummary4 item : stats.statList) {
            item.setQueryIndex(7);
            if(BTDateTime.daysBetween(startDay, item.getDay()) % 2 == 0) list4.add(item);
            else list3.add(item);
        }

        BTBarChartData chartData3 = new BTBarChartData();
        // Unlike the other sets, these go through makeBarViewDataWithStartEnd, which is built from
        // the values read at index 7.
        chartData3.dataList = Utility.makeBarViewDataWithStartEnd(list3, getContext());
        chartData3.barColor = Utility.getAttributeColor(R.attr.nap, getContext());
        chart.addBarChartData(chartData3);

        BTBarChartData chartData4 = new BTBarChartData();
        chartData4.dataList = Utility.makeBarViewDataWithStartEnd(list4, getContext());
        chartData4.barColor = Utility.getAttributeColor(R.attr.nap50, getContext());
        chart.addBarChartData(chartData4);
    }
}
