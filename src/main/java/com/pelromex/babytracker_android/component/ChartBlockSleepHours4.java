/*
 * Shows a sleep block with summary text for total, night and nap sleep and a bar chart. Each row
 * shows the average, minimum and maximum, and each value is compared with the previous period.
 * showData stores the stats, review day and period, fills the text from getStateInfo, and then
 * draws bars through showChart. The three icon checkboxes call sendSignal, which steps a ShowType
 * state machine and redraws through showShowType and then showChart. Every StatSleepDailySummary4
 * is read through a query index that the code sets before each stats or bar call, so the same
 * objects give total, night and nap figures in turn.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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

/**
 * Keeps the display mode, review day, period, stats and y-axis maximum between calls. showData
 * replaces all of these except showType, so a mode the user picked stays in place when new data
 * arrives.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class ChartBlockSleepHours4 extends ChartBlockBase4 {

    // One logger is shared by all instances, and each method logs its entry through it.
    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockSleepHours4.class);
    // View
    private CheckBox checkTotal, checkNight, checkDay;
    // showShowType sets the checked state of these value views to mark which rows the chart is
    // drawing.
    private CheckedTextView textTotalAvg, textTotalMin, textTotalMax;
    // These show Utility.compareString of the current value against the previous one, or fixed
    // text when the current period has no entries.
    private TextView textTotalAvgPrev, textTotalMinPrev, textTotalMaxPrev;
    private CheckedTextView textNightAvg, textNightMin, textNightMax;
    private TextView textNightAvgPrev, textNightMinPrev, textNightMaxPrev;
    private CheckedTextView textDayAvg, textDayMin, textDayMax;
    private TextView textDayAvgPrev, textDayMinPrev, textDayMaxPrev;
    // onLayout compares its right edge with the left edge of textUnit to decide whether to shrink
    // the total row.
    private View maxBG; // for adjusting text size if needed
    private View nightMaxBG; // for adjusting text size if needed
    private View dayMaxBG; // for adjusting text size if needed
    private TextView textUnit;
    private ChartBaseView chart;
    // data
    private ShowType showType = ShowType.ShowTotal;
    private Date reviewDay;
    private ChartPeriodType periodType;
    // This is the chart's y-axis maximum in hours. showData resets it to 5 and then takes the
    // value from getStateInfo, which never goes below 5.
    private int maxValue = 5;

    // It stays null until showData runs. Each chart method clears the bars and returns early while
    // it is null or its list is empty.
    private ChartSleepStats4 stats = null;

    public ChartBlockSleepHours4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartBlockSleepHours4(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_sleep_hours4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeSleepHours;
    }

    // Resets the block to total mode, today and a weekly period, looks up all child views and
    // wires the icons. It applies the highlight through showShowType, but no bars are drawn until
    // showData runs.
    @Override
    protected void initChildView(View v) {
        log.entry("initChildView");
        showType = ShowType.ShowTotal;
        reviewDay = new Date();
        periodType = ChartPeriodType.ChartPeriodTypeWeekly;

        textTotalAvg = v.findViewById(R.id.chart_sleep_hours_total_average_value);
        textTotalMin = v.findViewById(R.id.chart_sleep_hours_total_min_value);
        textTotalMax = v.findViewById(R.id.chart_sleep_hours_total_max_value);
        textTotalAvgPrev = v.findViewById(R.id.chart_sleep_hours_total_average_prev);
        textTotalMinPrev = v.findViewById(R.id.chart_sleep_hours_total_min_prev);
        textTotalMaxPrev = v.findViewById(R.id.chart_sleep_hours_total_max_prev);
        maxBG = v.findViewById(R.id.chart_sleep_hours_total_max);

        textNightAvg = v.findViewById(R.id.chart_sleep_hours_night_average_value);
        textNightMin = v.findViewById(R.id.chart_sleep_hours_night_min_value);
        textNightMax = v.findViewById(R.id.chart_sleep_hours_night_max_value);
        textNightAvgPrev = v.findViewById(R.id.chart_sleep_hours_night_average_prev);
        textNightMinPrev = v.findViewById(R.id.chart_sleep_hours_night_min_prev);
        textNightMaxPrev = v.findViewById(R.id.chart_sleep_hours_night_max_prev);
        nightMaxBG = v.findViewById(R.id.chart_sleep_hours_night_max);

        textDayAvg = v.findViewById(R.id.chart_sleep_hours_day_average_value);
        textDayMin = v.findViewById(R.id.chart_sleep_hours_day_min_value);
        textDayMax = v.findViewById(R.id.chart_sleep_hours_day_max_value);
        textDayAvgPrev = v.findViewById(R.id.chart_sleep_hours_day_average_prev);
        textDayMinPrev = v.findViewById(R.id.chart_sleep_hours_day_min_prev);
        textDayMaxPrev = v.findViewById(R.id.chart_sleep_hours_day_max_prev);
        dayMaxBG = v.findViewById(R.id.chart_sleep_hours_day_max);

        checkTotal = v.findViewById(R.id.chart_sleep_hours_total_icon);
        // A click first toggles the CheckBox on its own, and then sendSignal calls showShowType,
        // which overwrites the checked state. The icon therefore always ends up matching showType
        // rather than the raw toggle.
        checkTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignal(Signal.Total);
            }
        });
        checkNight = v.findViewById(R.id.chart_sleep_hours_night_icon);
        checkNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignal(Signal.Night);
            }
        });
        checkDay = v.findViewById(R.id.chart_sleep_hours_day_icon);
        checkDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignal(Signal.Day);
            }
        });

        chart = v.findViewById(R.id.chart_sleep_hours_chart);
        textUnit = v.findViewById(R.id.chart_sleep_hours_unit);

        showShowType();
    }

    // The cast needs a ChartSleepStats4. A null passes the cast and ends in the all-dash branch,
    // and any other subtype throws ClassCastException.
    @Override
    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {

        log.entry("showData");
        // Data
        this.stats = (ChartSleepStats4) stats;
        this.reviewDay = reviewDay;
        this.periodType = periodType;

        // Chart
        chart.setReviewDay(reviewDay);
        chart.setPeriodType(periodType);

        // View
        ArrayList<StatSleepDailySummary4> statList = null;
        if (this.stats != null) {
            statList = this.stats.statList;
        }
        // Value text goes back to 14 sp before new values are set, so onLayout's step-by-step
        // shrinking starts again from the default size for the new strings.
        maxValue = 5;
        this.textTotalAvg.setTextSize(14);
        this.textTotalMin.setTextSize(14);
        this.textTotalMax.setTextSize(14);
        this.textNightAvg.setTextSize(14);
        this.textNightMin.setTextSize(14);
        this.textNightMax.setTextSize(14);
        this.textDayAvg.setTextSize(14);
        this.textDayMin.setTextSize(14);
        this.textDayMax.setTextSize(14);
        // There are three cases. With current entries, the text is computed. With no current
        // entries but some previous ones, the text shows zeros with a full drop. When both lists
        // are empty or null, or stats is null, the text shows zeros and dashes.
        if (statList != null && statList.size() > 0) {
            // getStateInfo may leave today's entry out of these figures, while the bars below
            // still use the full stats.statList.
            StatInfo statInfo = getStateInfo(statList, this.stats.prevStatList, getContext());
            this.textTotalAvg.setText(BTDateTime.durationShortStringShowZero(this.textTotalAvg.getContext(), statInfo.totalAvg, true));
            this.textTotalMin.setText(BTDateTime.durationShortStringShowZero(this.textTotalMin.getContext(), statInfo.totalMin, true));
            this.textTotalMax.setText(BTDateTime.durationShortStringShowZero(this.textTotalMax.getContext(), statInfo.totalMax, true));
            // compareString takes the current value first and the previous value second, so the
            // arrow reads from the current figure's point of view.
            this.textTotalAvgPrev.setText(Utility.compareString(statInfo.totalAvg, statInfo.totalAvgPrev));
            this.textTotalMinPrev.setText(Utility.compareString(statInfo.totalMin, statInfo.totalMinPrev));
            this.textTotalMaxPrev.setText(Utility.compareString(statInfo.totalMax, statInfo.totalMaxPrev));
            this.textNightAvg.setText(BTDateTime.durationShortStringShowZero(this.textNightAvg.getContext(), statInfo.sleepAvg, true));
            this.textNightMin.setText(BTDateTime.durationShortStringShowZero(this.textNightMin.getContext(), statInfo.sleepMin, true));
            this.textNightMax.setText(BTDateTime.durationShortStringShowZero(this.textNightMax.getContext(), statInfo.sleepMax, true));
            this.textNightAvgPrev.setText(Utility.compareString(statInfo.sleepAvg, statInfo.sleepAvgPrev));
            this.textNightMinPrev.setText(Utility.compareString(statInfo.sleepMin, statInfo.sleepMinPrev));
            this.textNightMaxPrev.setText(Utility.compareString(statInfo.sleepMax, statInfo.sleepMaxPrev));
            this.textDayAvg.setText(BTDateTime.durationShortStringShowZero(this.textDayAvg.getContext(), statInfo.napAvg, true));
            this.textDayMin.setText(BTDateTime.durationShortStringShowZero(this.textDayMin.getContext(), statInfo.napMin, true));
            this.textDayMax.setText(BTDateTime.durationShortStringShowZero(this.textDayMax.getContext(), statInfo.napMax, true));
            this.textDayAvgPrev.setText(Utility.compareString(statInfo.napAvg, statInfo.napAvgPrev));
            this.textDayMinPrev.setText(Utility.compareString(statInfo.napMin, statInfo.napMinPrev));
            this.textDayMaxPrev.setText(Utility.compareString(statInfo.napMax, statInfo.napMaxPrev));
            // In the two branches without data, maxValue keeps the 5 set above.
            maxValue = statInfo.maxValue;
        } else if (statList != null && statList.size() == 0 && this.stats.prevStatList != null && this.stats.prevStatList.size() > 0) {
            this.textTotalAvg.setText("0");
            this.textTotalMin.setText("0");
            this.textTotalMax.setText("0");
            this.textTotalAvgPrev.setText("↓ 100%");
            this.textTotalMinPrev.setText("↓ 100%");
            this.textTotalMaxPrev.setText("↓ 100%");
            this.textNightAvg.setText("0");
            this.textNightMin.setText("0");
            this.textNightMax.setText("0");
            this.textNightAvgPrev.setText("↓ 100%");
            this.textNightMinPrev.setText("↓ 100%");
            this.textNightMaxPrev.setText("↓ 100%");
            this.textDayAvg.setText("0");
            this.textDayMin.setText("0");
            this.textDayMax.setText("0");
            this.textDayAvgPrev.setText("↓ 100%");
            this.textDayMinPrev.setText("↓ 100%");
            this.textDayMaxPrev.setText("↓ 100%");
        } else {
            this.textTotalAvg.setText("0");
            this.textTotalMin.setText("0");
            this.textTotalMax.setText("0");
            this.textTotalAvgPrev.setText("-");
            this.textTotalMinPrev.setText("-");
            this.textTotalMaxPrev.setText("-");
            this.textNightAvg.setText("0");
            this.textNightMin.setText("0");
            this.textNightMax.setText("0");
            this.textNightAvgPrev.setText("-");
            this.textNightMinPrev.setText("-");
            this.textNightMaxPrev.setText("-");
            this.textDayAvg.setText("0");
            this.textDayMin.setText("0");
            this.textDayMax.setText("0");
            this.textDayAvgPrev.setText("-");
            this.textDayMinPrev.setText("-");
            this.textDayMaxPrev.setText("-");
        }
        // Redraws the bars with the current showType, so the chart follows both the new data and
        // the user's last toggle.
        showChart();
    }

    // Computes the average, min and max of total, night and nap sleep for the current and previous
    // lists, plus the chart maximum in whole hours with a floor of 5. It sets the query index on
    // every entry of both lists and leaves them at 1 (nap). Example with today's entry present:
    // today's total is 500 and the earlier maximum is 430.2, so maxMinute stays 500, ceil(500/60)
    // = 9, and maxValue is 9. A null or empty list returns all zeros with maxValue 5.
    public static StatInfo getStateInfo(ArrayList<StatSleepDailySummary4> statList, ArrayList<StatSleepDailySummary4> prevStatList, Context context) {
        StatInfo statInfo = new StatInfo();
        // maxValue start with 5
        int maxValue = 5;
        if (statList != null && statList.size() > 0) {
            // today's entry is left out of the stats; its total only seeds the max
            float maxMinute;
            // Takes the last element as the latest day, so it relies on the list being in day
            // order.
            StatSleepDailySummary4 today = statList.get(statList.size() - 1);
            if (BTDateTime.isSameDay(new Date(), today.getDay())) {
                maxMinute = today.getTotalMinutes();
                // Copies the shortened list instead of cutting the caller's list, so
                // stats.statList keeps today's entry for the bars.
                statList = new ArrayList<>(statList.subList(0, statList.size() - 1));
            } else {
                // Float.MIN_VALUE is the smallest positive float, so any total.max above zero
                // replaces it in the next step. Example: a total.max of 250.5 gives 251,
                // ceil(251/60) = 5, and maxValue is 5.
                maxMinute = Float.MIN_VALUE;
            }

            // query index: 0 total, 2 night, 1 nap
            for (StatSleepDailySummary4 e : statList)
                e.setQueryIndex(0);
            StatData total = Utility.getStat(statList, context);
            // Today's total sets the axis only when it is strictly larger than the maximum of the
            // earlier days. Otherwise that maximum is rounded up to whole minutes.
            if (!(maxMinute > total.max))
                maxMinute = (int) Math.ceil(total.max);

            for (StatSleepDailySummary4 e : statList)
                e.setQueryIndex(2);
            // Query index 2 switches the same entries to night figures before this pass, and index
            // 1 below switches them to nap figures.
            StatData sleep = Utility.getStat(statList, false, context);

            for (StatSleepDailySummary4 e : statList)
                e.setQueryIndex(1);
            StatData nap = Utility.getStat(statList, false, context);

            // prevStatList may be null. These loops skip it in that case, and it is still passed
            // to getStat as it is.
            if (prevStatList != null)
                for (StatSleepDailySummary4 e : prevStatList)
                    e.setQueryIndex(0);
            StatData totalPrev = Utility.getStat(prevStatList, context);

            if (prevStatList != null)
                for (StatSleepDailySummary4 e : prevStatList)
                    e.setQueryIndex(2);
            StatData sleepPrev = Utility.getStat(prevStatList, false, context);

            if (prevStatList != null)
                for (StatSleepDailySummary4 e : prevStatList)
                    e.setQueryIndex(1);
            StatData napPrev = Utility.getStat(prevStatList, false, context);

            // The int casts truncate toward zero, so an average of 431.8 is stored as 431.
            statInfo.totalAvg = (int) total.average;
            statInfo.totalMin = (int) total.min;
            statInfo.totalMax = (int) total.max;
            statInfo.totalAvgPrev = (int) totalPrev.average;
            statInfo.totalMinPrev = (int) totalPrev.min;
            statInfo.totalMaxPrev = (int) totalPrev.max;
            statInfo.sleepAvg = (int) sleep.average;
            statInfo.sleepMin = (int) sleep.min;
            statInfo.sleepMax = (int) sleep.max;
            statInfo.sleepAvgPrev = (int) sleepPrev.average;
            statInfo.sleepMinPrev = (int) sleepPrev.min;
            statInfo.sleepMaxPrev = (int) sleepPrev.max;
            statInfo.napAvg = (int) nap.average;
            statInfo.napMin = (int) nap.min;
            statInfo.napMax = (int) nap.max;
            statInfo.napAvgPrev = (int) napPrev.average;
            statInfo.napMinPrev = (int) napPrev.min;
            statInfo.napMaxPrev = (int) napPrev.max;

            // maxMinute is in minutes. Dividing by 60 and rounding up gives whole hours, so 301
            // minutes becomes 6 hours, which is above 5 and is used.
            double maxHours = Math.ceil(maxMinute / 60.0);
            int newMax = 5.0 < maxHours ? (int) maxHours : 5;
            if (newMax != 0 && newMax != Integer.MIN_VALUE)
                maxValue = newMax;
        }
        // When the list is empty or null, only maxValue is set, and every other field stays 0.
        statInfo.maxValue = maxValue;
        return statInfo;
    }

    // Maps an icon click and the current mode to a new mode. Total switches between ShowTotal and
    // ShowNightDay, and it returns to ShowTotal from any other mode. Night toggles the night
    // series: Total goes to Night, Night to Nothing, Day to NightDay, NightDay to Day and Nothing
    // to Night. Day mirrors this for naps.
    private void sendSignal(Signal s) {
        log.entry("sendSignal");
        // Starts from the current mode, so a mode without a case keeps its value.
        ShowType t = this.showType;
        switch (s) {
            case Total:
                switch (showType) {
                    case ShowTotal:
                        t = ShowType.ShowNightDay;
                        break;
                    default:
                        t = ShowType.ShowTotal;
                        break;
                }
                break;
            case Night:
                switch (showType) {
                    case ShowTotal:
                        t = ShowType.ShowNight;
                        break;
                    case ShowNight:
                        t = ShowType.ShowNothing;
                        break;
                    case ShowDay:
                        t = ShowType.ShowNightDay;
                        break;
                    case ShowNightDay:
                        t = ShowType.ShowDay;
                        break;
                    case ShowNothing:
                        t = ShowType.ShowNight;
                        break;
                }
                break;
            case Day:
                switch (showType) {
                    case ShowTotal:
                        t = ShowType.ShowDay;
                        break;
                    case ShowNight:
                        t = ShowType.ShowNightDay;
                        break;
                    case ShowDay:
                        t = ShowType.ShowNothing;
                        break;
                    case ShowNightDay:
                        t = ShowType.ShowNight;
                        break;
                    case ShowNothing:
                        t = ShowType.ShowDay;
                        break;
                }
                break;
        }
        // The state is stored first, because showShowType and showChart both read the field rather
        // than a parameter.
        showType = t;
        showShowType();
        showChart();
    }

    // Sets the three icons and the nine value views to match showType. ShowTotal falls into the
    // default branch, which highlights only the total row.
    private void showShowType() {
        log.entry("showShowType");
        switch (showType) {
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
            default:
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
        }
    }

    // ShowNothing still sets the maximum after clearing, so the empty chart keeps the same axis as
    // the other modes.
    private void showChart() {
        log.entry("showChart");
        switch (showType) {
            case ShowNight:
                showNightChart();
                break;
            case ShowDay:
                showDayChart();
                break;
            case ShowNightDay:
                showNightDayChart();
                break;
            case ShowNothing:
                chart.clearBarChartData();
                chart.setMax(maxValue);
                break;
            default:
                showTotalChart();
                break;
        }
    }

    // Clears the bars and sets the maximum before the empty check, so an empty period still shows
    // a blank axis at the current scale. It then draws total minutes as two series split by day
    // parity.
    private void showTotalChart() {
        log.entry("showTotalChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);
        if (stats == null || stats.statList == null || stats.statList.size() <= 0)
            return;

        // Total
        Date first = BTDateTime.periodStartDay(reviewDay, periodType);
        ArrayList<StatSleepDailySummary4> oddList = new ArrayList<>();
        ArrayList<StatSleepDailySummary4> evenList = new ArrayList<>();
        for (StatSleepDailySummary4 s : stats.statList) {
            // The query index is set on the stored objects, so it stays in effect until the next
            // call changes it.
            s.setQueryIndex(0);
            // Counts from the first day of the period, which is day 0 and lands in the even list.
            // Day 1 lands in the odd list, so neighbouring bars alternate between the full and 50
            // colors.
            if (BTDateTime.daysBetween(first, s.getDay()) % 2 == 0) {
                evenList.add(s);
            } else {
                oddList.add(s);
            }
        }
        BTBarChartData o = new BTBarChartData();
        o.dataList = Utility.makeBarViewData(oddList, getContext());
        o.barColor = Utility.getAttributeColor(R.attr.sleep, getContext());
        // The odd series is added before the even one, and every chart method keeps this order.
        chart.addBarChartData(o);
        BTBarChartData e = new BTBarChartData();
        e.dataList = Utility.makeBarViewData(evenList, getContext());
        e.barColor = Utility.getAttributeColor(R.attr.sleep50, getContext());
        chart.addBarChartData(e);
    }

    // Same split as showTotalChart, but it uses query index 2 for night sleep and the sleepSleep
    // colors.
    private void showNightChart() {
        log.entry("showNightChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);
        if (stats == null || stats.statList == null || stats.statList.size() <= 0)
            return;

        // Night
        Date first = BTDateTime.periodStartDay(reviewDay, periodType);
        ArrayList<StatSleepDailySummary4> oddList = new ArrayList<>();
        ArrayList<StatSleepDailySummary4> evenList = new ArrayList<>();
        for (StatSleepDailySummary4 s : stats.statList) {
            s.setQueryIndex(2);
            if (BTDateTime.daysBetween(first, s.getDay()) % 2 == 0) {
                evenList.add(s);
            } else {
                oddList.add(s);
            }
        }
        BTBarChartData o = new BTBarChartData();
        o.dataList = Utility.makeBarViewData(oddList, getContext());
        o.barColor = Utility.getAttributeColor(R.attr.sleepSleep, getContext());
        chart.addBarChartData(o);
        BTBarChartData e = new BTBarChartData();
        e.dataList = Utility.makeBarViewData(evenList, getContext());
        e.barColor = Utility.getAttributeColor(R.attr.sleepSleep50, getContext());
        chart.addBarChartData(e);

    }

    // Same split as showTotalChart, but it uses query index 1 for naps and the nap colors.
    private void showDayChart() {
        log.entry("showDayChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);
        if (stats == null || stats.statList == null || stats.statList.size() <= 0)
            return;

        // Nap
        Date first = BTDateTime.periodStartDay(reviewDay, periodType);
        ArrayList<StatSleepDailySummary4> oddList = new ArrayList<>();
        ArrayList<StatSleepDailySummary4> evenList = new ArrayList<>();
        for (StatSleepDailySummary4 s : stats.statList) {
            s.setQueryIndex(1);
            if (BTDateTime.daysBetween(first, s.getDay()) % 2 == 0) {
                evenList.add(s);
            } else {
                oddList.add(s);
            }
        }
        BTBarChartData o = new BTBarChartData();
        o.dataList = Utility.makeBarViewData(oddList, getContext());
        o.barColor = Utility.getAttributeColor(R.attr.nap, getContext());
        chart.addBarChartData(o);
        BTBarChartData e = new BTBarChartData();
        e.dataList = Utility.makeBarViewData(evenList, getContext());
        e.barColor = Utility.getAttributeColor(R.attr.nap50, getContext());
        chart.addBarChartData(e);
    }

    // Draws four series: night bars from query index 2, and then nap bars from query index 6,
    // built with start and end values by makeBarViewDataWithStartEnd. Each pair is split by day
    // parity from the period start.
    private void showNightDayChart() {
        log.entry("showNightDayChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);
        if (stats == null || stats.statList == null || stats.statList.size() <= 0)
            return;

        // Night
        Date first = BTDateTime.periodStartDay(reviewDay, periodType);
        ArrayList<StatSleepDailySummary4> oddList = new ArrayList<>();
        ArrayList<StatSleepDailySummary4> evenList = new ArrayList<>();
        for (StatSleepDailySummary4 s : stats.statList) {
            s.setQueryIndex(2);
            if (BTDateTime.daysBetween(first, s.getDay()) % 2 == 0) {
                evenList.add(s);
            } else {
                oddList.add(s);
            }
        }
        BTBarChartData o = new BTBarChartData();
        o.dataList = Utility.makeBarViewData(oddList, getContext());
        o.barColor = Utility.getAttributeColor(R.attr.sleepSleep, getContext());
        chart.addBarChartData(o);
        BTBarChartData e = new BTBarChartData();
        e.dataList = Utility.makeBarViewData(evenList, getContext());
        e.barColor = Utility.getAttributeColor(R.attr.sleepSleep50, getContext());
        chart.addBarChartData(e);

        // Nap, drawn as start/end ranges
        oddList = new ArrayList<>();
        evenList = new ArrayList<>();
        for (StatSleepDailySummary4 s : stats.statList) {
            // Index 6 is used only in this method. Afterwards the entries stay at 6 until another
            // method resets them.
            s.setQueryIndex(6);
            if (BTDateTime.daysBetween(first, s.getDay()) % 2 == 0) {
                evenList.add(s);
            } else {
                oddList.add(s);
            }
        }
        BTBarChartData no = new BTBarChartData();
        no.dataList = Utility.makeBarViewDataWithStartEnd(oddList, getContext());
        no.barColor = Utility.getAttributeColor(R.attr.nap, getContext());
        chart.addBarChartData(no);
        BTBarChartData ne = new BTBarChartData();
        ne.dataList = Utility.makeBarViewDataWithStartEnd(evenList, getContext());
        ne.barColor = Utility.getAttributeColor(R.attr.nap50, getContext());
        chart.addBarChartData(ne);
    }

    // After each layout pass, each row whose max field reaches into the unit label gets a shrink
    // of 1 sp, posted to the main looper. requestLayout then brings the code back here, so the
    // shrinking repeats until the row fits or the size floor stops it.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (maxBG.getRight() > textUnit.getLeft()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getTextSize returns pixels, and dividing by scaledDensity converts them to
                    // sp. Example: 28 px at a scaledDensity of 2.0 is 14 sp, and the new size is
                    // 13 sp.
                    float size = textTotalAvg.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 1;
                    // This sets a floor: a size of 8.5 sp becomes 7.5 and is rejected, so the text
                    // never goes below 8 sp.
                    if (size >= 8) {
                        textTotalAvg.setTextSize(size);
                        textTotalMin.setTextSize(size);
                        textTotalMax.setTextSize(size);
                        textTotalAvg.forceLayout();
                        textTotalMin.forceLayout();
                        textTotalMax.forceLayout();
                        // requestLayout starts another pass through onLayout, which checks the
                        // overlap again with the smaller text.
                        invalidate();
                        requestLayout();
                    }
                }
            }, 0);
        }
        // Same shrink for the night row, measured by nightMaxBG and sized independently of the
        // other rows.
        if (nightMaxBG.getRight() > textUnit.getLeft()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    float size = textNightAvg.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 1;
                    if (size >= 8) {
                        textNightAvg.setTextSize(size);
                        textNightMin.setTextSize(size);
                        textNightMax.setTextSize(size);
                        textNightAvg.forceLayout();
                        textNightMin.forceLayout();
                        textNightMax.forceLayout();
                        invalidate();
                        requestLayout();
                    }
                }
            }, 0);
        }
        // Same shrink for the nap row, measured by dayMaxBG.
        if (dayMaxBG.getRight() > textUnit.getLeft()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    float size = textDayAvg.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 1;
                    if (size >= 8) {
                        textDayAvg.setTextSize(size);
                        textDayMin.setTextSize(size);
                        textDayMax.setTextSize(size);
                        textDayAvg.forceLayout();
                        textDayMin.forceLayout();
                        textDayMax.forceLayout();
                        invalidate();
                        requestLayout();
                    }
                }
            }, 0); // next layout loop
        }
    }

    // Duration fields are whole minutes truncated from getStat results. Fields ending in Prev come
    // from the previous list, and maxValue is the axis maximum in hours.
    public static class StatInfo {
        public int totalAvg, totalMin, totalMax;
        public int totalAvgPrev, totalMinPrev, totalMaxPrev;
        public int sleepAvg, sleepMin, sleepMax;
        public int sleepAvgPrev, sleepMinPrev, sleepMaxPrev;
        public int napAvg, napMin, napMax;
        public int napAvgPrev, napMinPrev, napMaxPrev;
        public int maxValue;
    }

    // There is one value per icon checkbox, and each is sent by that checkbox's click listener.
    private enum Signal {
        Total, Night, Day
    }

    // ShowNightDay draws night and nap bars together, and ShowNothing draws no bars but keeps the
    // axis.
    private enum ShowType {
        ShowTotal, ShowNight, ShowDay, ShowNightDay, ShowNothing
    }
}
