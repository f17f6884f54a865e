/*
 * Shows a pumping-amount chart block with total, left and right figures for a review period: the
 * average, minimum and maximum of each, and how each compares with the previous period.
 * initChildView binds the views, sets defaults and wires the three toggle checkboxes to
 * sendSignal. A caller hands data to showData, which keeps it in the shared fields stats,
 * reviewDay, periodType and maxValue, fills the text fields from getStateInfo and then redraws
 * through showChart. A toggle click changes showType, resyncs the checked states and redraws from
 * the same stored fields. The view fields are only set in initChildView, so it must run before
 * showData or any click.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartPumpingStats4;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatPumpingDailySummary4;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Chart block for pumped amounts. The bar series drawn depend on showType, and the vertical scale
 * comes from maxValue, which the last showData call computed.
 */
public class ChartBlockPumpAmount4 extends ChartBlockBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockPumpAmount4.class);

    /**
     * Which series are highlighted and charted. Total is shown only on its own, while Left and
     * Right act as two independent flags: ShowLeftRight means both are on and ShowNothing means
     * neither is.
     */
    private enum ShowType {
        ShowTotal,
        ShowLeft,
        ShowRight,
        ShowLeftRight,
        ShowNothing
    }

    /**
     * Which toggle checkbox was clicked. It is the input to the state transitions in sendSignal.
     */
    private enum Signal {
        Total,
        Left,
        Right
    }

    /**
     * Current selection. initChildView resets it to ShowTotal; after that only sendSignal changes
     * it.
     */
    private ShowType showType = ShowType.ShowTotal;

    // common chart data
    private ChartPeriodType periodType;
    /**
     * Day and period of the last data shown. The bar methods use them to find the period's start
     * day, which decides the bar colour of each day.
     */
    private Date            reviewDay;
    /**
     * Ceiling of the chart's value axis. It is reset to 5 on each showData call and only raised
     * when getStateInfo finds larger amounts, so the scale is never below 5.
     */
    private int             maxValue = 5;

    // data
    private ChartPumpingStats4 stats = null;

    public ChartBlockPumpAmount4(Context context) {
        super(context);
    }

    public ChartBlockPumpAmount4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Layout inflated for this block; every R.id looked up in initChildView must exist in it.
     */
    @Override
    protected int getLayoutID() {
        return R.layout.chart_pumping_amount4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypePumpAmount;
    }

    //---------------------------------------------------------------------------
    // UI

    private ChartBaseView chart;
    private CheckBox checkTotal;
    private CheckBox checkLeft;
    private CheckBox checkRight;
    private CheckedTextView textTotalAvg;
    private CheckedTextView textTotalMin;
    private CheckedTextView textTotalMax;
    private TextView textTotalAvgPrev;
    private TextView textTotalMinPrev;
    private TextView textTotalMaxPrev;
    private CheckedTextView textLeftAvg;
    private CheckedTextView textLeftMin;
    private CheckedTextView textLeftMax;
    private TextView textLeftAvgPrev;
    private TextView textLeftMinPrev;
    private TextView textLeftMaxPrev;
    private CheckedTextView textRightAvg;
    private CheckedTextView textRightMin;
    private CheckedTextView textRightMax;
    private TextView textRightAvgPrev;
    private TextView textRightMinPrev;
    private TextView textRightMaxPrev;

    //---------------------------------------------------------------------------
    // common method

    @Override
    protected void initChildView(View view) {
        log.entry("initChildView");

        // Defaults apply until showData supplies real values: total view, today as the review day,
        // weekly period.
        showType = ShowType.ShowTotal;
        reviewDay = new Date();
        periodType = ChartPeriodType.ChartPeriodTypeWeekly;

        textTotalAvg = view.findViewById(R.id.chart_pumping_amount_total_average_value);
        textTotalMin = view.findViewById(R.id.chart_pumping_amount_total_min_value);
        textTotalMax = view.findViewById(R.id.chart_pumping_amount_total_max_value);
        textTotalAvgPrev = view.findViewById(R.id.chart_pumping_amount_total_average_prev);
        textTotalMinPrev = view.findViewById(R.id.chart_pumping_amount_total_min_prev);
        textTotalMaxPrev = view.findViewById(R.id.chart_pumping_amount_total_max_prev);

        textLeftAvg = view.findViewById(R.id.chart_pumping_amount_l_average_value);
        textLeftMin = view.findViewById(R.id.chart_pumping_amount_l_min_value);
        textLeftMax = view.findViewById(R.id.chart_pumping_amount_l_max_value);
        textLeftAvgPrev = view.findViewById(R.id.chart_pumping_amount_l_average_prev);
        textLeftMinPrev = view.findViewById(R.id.chart_pumping_amount_l_min_prev);
        textLeftMaxPrev = view.findViewById(R.id.chart_pumping_amount_l_max_prev);

        textRightAvg = view.findViewById(R.id.chart_pumping_amount_r_average_value);
        textRightMin = view.findViewById(R.id.chart_pumping_amount_r_min_value);
        textRightMax = view.findViewById(R.id.chart_pumping_amount_r_max_value);
        textRightAvgPrev = view.findViewById(R.id.chart_pumping_amount_r_average_prev);
        textRightMinPrev = view.findViewById(R.id.chart_pumping_amount_r_min_prev);
        textRightMaxPrev = view.findViewById(R.id.chart_pumping_amount_r_max_prev);

        // Each checkbox sends its own Signal rather than reading its checked state. sendSignal
        // then sets every checkbox again through showShowType, so a click can never leave the
        // boxes out of step with showType.
        checkTotal = view.findViewById(R.id.chart_pumping_amount_total_icon);
        checkTotal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignal(Signal.Total);
            }
        });

        checkLeft = view.findViewById(R.id.chart_pumping_amount_l_icon);
        checkLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignal(Signal.Left);
            }
        });

        checkRight = view.findViewById(R.id.chart_pumping_amount_r_icon);
        checkRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignal(Signal.Right);
            }
        });

        // Chart view that every show*Chart method clears and refills.
        chart = view.findViewById(R.id.chart_pumping_amount_chart);

        TextView unit = view.findViewById(R.id.chart_pumping_amount_unit);
        // The unit label follows the configured volume measure: ounces when the English measure is
        // on, millilitres otherwise.
        if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure())
            unit.setText(getResources().getString(R.string.oz_));
        else
            unit.setText(getResources().getString(R.string.ml_9830e1f81f623b33106acc186b93374e));

        // Only the checked states are synced here. No chart is drawn until showData supplies
        // stats.
        showShowType();
    }

    /**
     * Maps the current showType and the clicked toggle to the next showType, then refreshes the
     * checked states and the chart. Example: from ShowTotal, Left gives ShowLeft, then Right gives
     * ShowLeftRight, then Left gives ShowRight, then Total gives ShowTotal.
     */
    private void sendSignal(Signal signal) {
        ShowType nextType = showType;
        switch (signal) {
            case Total:
                // Total flips between showing only the total and showing both sides. From any
                // side-only or empty state it returns to the total.
                switch (showType) {
                    case ShowTotal:
                        nextType = ShowType.ShowLeftRight;
                        break;
                    case ShowLeft:
                    case ShowRight:
                    case ShowLeftRight:
                    case ShowNothing:
                        nextType = ShowType.ShowTotal;
                        break;
                }
                break;
            case Left:
                // Left toggles the left flag. Starting from ShowTotal counts as no side being
                // selected, so it gives ShowLeft.
                switch (showType) {
                    case ShowTotal:
                        nextType = ShowType.ShowLeft;
                        break;
                    case ShowLeft:
                        nextType = ShowType.ShowNothing;
                        break;
                    case ShowRight:
                        nextType = ShowType.ShowLeftRight;
                        break;
                    case ShowLeftRight:
                        nextType = ShowType.ShowRight;
                        break;
                    case ShowNothing:
                        nextType = ShowType.ShowLeft;
                        break;
                }
                break;
            case Right:
                // Right mirrors the Left branch, toggling the right flag instead.
                switch (showType) {
                    case ShowTotal:
                        nextType = ShowType.ShowRight;
                        break;
                    case ShowLeft:
                        nextType = ShowType.ShowLeftRight;
                        break;
                    case ShowRight:
                        nextType = ShowType.ShowNothing;
                        break;
                    case ShowLeftRight:
                        nextType = ShowType.ShowLeft;
                        break;
                    case ShowNothing:
                        nextType = ShowType.ShowRight;
                        break;
                }
                break;
        }

        // showShowType must run before showChart. It only sets checked states, and showChart reads
        // the same new showType.
        showType = nextType;
        showShowType();
        showChart();
    }

    /**
     * Sets the three toggle checkboxes and the nine value labels from showType. The "previous
     * period" labels are plain TextViews and are never checked.
     */
    private void showShowType() {
        log.entry("showShowType");

        switch (showType) {
            case ShowTotal:
                checkTotal.setChecked(true);
                checkLeft.setChecked(false);
                checkRight.setChecked(false);
                textTotalAvg.setChecked(true);
                textTotalMin.setChecked(true);
                textTotalMax.setChecked(true);
                textLeftAvg.setChecked(false);
                textLeftMin.setChecked(false);
                textLeftMax.setChecked(false);
                textRightAvg.setChecked(false);
                textRightMin.setChecked(false);
                textRightMax.setChecked(false);
                break;
            case ShowLeft:
                checkTotal.setChecked(false);
                checkLeft.setChecked(true);
                checkRight.setChecked(false);
                textTotalAvg.setChecked(false);
                textTotalMin.setChecked(false);
                textTotalMax.setChecked(false);
                textLeftAvg.setChecked(true);
                textLeftMin.setChecked(true);
                textLeftMax.setChecked(true);
                textRightAvg.setChecked(false);
                textRightMin.setChecked(false);
                textRightMax.setChecked(false);
                break;
            case ShowRight:
                checkTotal.setChecked(false);
                checkLeft.setChecked(false);
                checkRight.setChecked(true);
                textTotalAvg.setChecked(false);
                textTotalMin.setChecked(false);
                textTotalMax.setChecked(false);
                textLeftAvg.setChecked(false);
                textLeftMin.setChecked(false);
                textLeftMax.setChecked(false);
                textRightAvg.setChecked(true);
                textRightMin.setChecked(true);
                textRightMax.setChecked(true);
                break;
            case ShowLeftRight:
                checkTotal.setChecked(false);
                checkLeft.setChecked(true);
                checkRight.setChecked(true);
                textTotalAvg.setChecked(false);
                textTotalMin.setChecked(false);
                textTotalMax.setChecked(false);
                textLeftAvg.setChecked(true);
                textLeftMin.setChecked(true);
                textLeftMax.setChecked(true);
                textRightAvg.setChecked(true);
                textRightMin.setChecked(true);
                textRightMax.setChecked(true);
                break;
            case ShowNothing:
                checkTotal.setChecked(false);
                checkLeft.setChecked(false);
                checkRight.setChecked(false);
                textTotalAvg.setChecked(false);
                textTotalMin.setChecked(false);
                textTotalMax.setChecked(false);
                textLeftAvg.setChecked(false);
                textLeftMin.setChecked(false);
                textLeftMax.setChecked(false);
                textRightAvg.setChecked(false);
                textRightMin.setChecked(false);
                textRightMax.setChecked(false);
                break;
        }
    }

    /**
     * Stores new stats, fills the nine value labels and nine comparison labels, and redraws the
     * chart. The stats must be a ChartPumpingStats4 or null; any other subtype makes the cast
     * throw ClassCastException.
     */
    @Override
    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {
        log.entry("showData");
        this.stats = (ChartPumpingStats4) stats;
        this.reviewDay = reviewDay;
        this.periodType = periodType;

        // The chart receives the day and period before any bars are added, so bars built later in
        // showChart use this period.
        chart.setReviewDay(reviewDay);
        chart.setPeriodType(periodType);

        ArrayList<StatPumpingDailySummary4> statList = null;
        if (this.stats != null)
            statList = this.stats.statList;

        // The scale resets on every call, so a high maximum from earlier data does not carry over
        // to empty or smaller data.
        maxValue = 5;
        if (statList == null || statList.size() == 0) {
            // This can only be reached with non-null stats, because a non-null statList came from
            // stats. With no current days but some previous days, each figure is zero and shows a
            // full drop; with no data in either period, the comparisons show "-".
            if (statList != null && statList.size() == 0
                    && this.stats.prevStatList != null && this.stats.prevStatList.size() > 0) {
                textTotalAvg.setText("0");
                textTotalMin.setText("0");
                textTotalMax.setText("0");
                textTotalAvgPrev.setText("↓ 100%");
                textTotalMinPrev.setText("↓ 100%");
                textTotalMaxPrev.setText("↓ 100%");

                textLeftAvg.setText("0");
                textLeftMin.setText("0");
                textLeftMax.setText("0");
                textLeftAvgPrev.setText("↓ 100%");
                textLeftMinPrev.setText("↓ 100%");
                textLeftMaxPrev.setText("↓ 100%");

                textRightAvg.setText("0");
                textRightMin.setText("0");
                textRightMax.setText("0");
                textRightAvgPrev.setText("↓ 100%");
                textRightMinPrev.setText("↓ 100%");
                textRightMaxPrev.setText("↓ 100%");
            } else {
                textTotalAvg.setText("0");
                textTotalMin.setText("0");
                textTotalMax.setText("0");
                textTotalAvgPrev.setText("-");
                textTotalMinPrev.setText("-");
                textTotalMaxPrev.setText("-");

                textLeftAvg.setText("0");
                textLeftMin.setText("0");
                textLeftMax.setText("0");
                textLeftAvgPrev.setText("-");
                textLeftMinPrev.setText("-");
                textLeftMaxPrev.setText("-");

                textRightAvg.setText("0");
                textRightMin.setText("0");
                textRightMax.setText("0");
                textRightAvgPrev.setText("-");
                textRightMinPrev.setText("-");
                textRightMaxPrev.setText("-");
            }
        } else {
            // Compares non-empty current data with the previous period's list. All figures, and
            // the new scale ceiling, come from getStateInfo.
            StatInfo statInfo = ChartBlockPumpAmount4.getStateInfo(statList, this.stats.prevStatList, getContext());

            // Uses the default locale's number format, with at most two fraction digits: 3.14159
            // displays as 3.14 in an English locale.
            NumberFormat fm = NumberFormat.getInstance();
            fm.setMaximumFractionDigits(2);
            textTotalAvg.setText(fm.format(statInfo.totalAvg));
            textTotalMin.setText(fm.format(statInfo.totalMin));
            textTotalMax.setText(fm.format(statInfo.totalMax));
            textTotalAvgPrev.setText(Utility.compareString(statInfo.totalAvg, statInfo.totalAvgPrev));
            textTotalMinPrev.setText(Utility.compareString(statInfo.totalMin, statInfo.totalMinPrev));
            textTotalMaxPrev.setText(Utility.compareString(statInfo.totalMax, statInfo.totalMaxPrev));

            textLeftAvg.setText(fm.format(statInfo.leftAvg));
            textLeftMin.setText(fm.format(statInfo.leftMin));
            textLeftMax.setText(fm.format(statInfo.leftMax));
            textLeftAvgPrev.setText(Utility.compareString(statInfo.leftAvg, statInfo.leftAvgPrev));
            textLeftMinPrev.setText(Utility.compareString(statInfo.leftMin, statInfo.leftMinPrev));
            textLeftMaxPrev.setText(Utility.compareString(statInfo.leftMax, statInfo.leftMaxPrev));

            textRightAvg.setText(fm.format(statInfo.rightAvg));
            textRightMin.setText(fm.format(statInfo.rightMin));
            textRightMax.setText(fm.format(statInfo.rightMax));
            textRightAvgPrev.setText(Utility.compareString(statInfo.rightAvg, statInfo.rightAvgPrev));
            textRightMinPrev.setText(Utility.compareString(statInfo.rightMin, statInfo.rightMinPrev));
            textRightMaxPrev.setText(Utility.compareString(statInfo.rightMax, statInfo.rightMaxPrev));

            // Takes the ceiling getStateInfo derived, which is at least 5.
            maxValue = statInfo.maxValue;
        }

        // Redraws for the current showType even when the labels were just set to zeros. The bar
        // methods then only clear the chart and apply the scale.
        showChart();
    }

    /**
     * Computes current and previous-period statistics for total, left and right, plus a chart
     * ceiling. It is static and public, so other code can reuse it without a view. It changes the
     * query index of every entry it reads, so callers must set the index again before reading the
     * entries themselves. With a null or empty statList, every figure stays 0 and maxValue is 5.
     */
    public static ChartBlockPumpAmount4.StatInfo getStateInfo(ArrayList<StatPumpingDailySummary4> statList,
                                                              ArrayList<StatPumpingDailySummary4> prevStatList,
                                                              Context context) {
        ChartBlockPumpAmount4.StatInfo statInfo = new ChartBlockPumpAmount4.StatInfo();

        // The ceiling starts at 5 and is only ever raised, so small amounts still get a readable
        // axis.
        int maxValue = 5;

        if (statList != null && statList.size() > 0) {
            // The last entry is checked against today. When it is today, it is left out of the
            // statistics, since today's amounts may still grow, but it still counts toward the
            // scale.
            StatPumpingDailySummary4 lastToDay = statList.get(statList.size() - 1);
            ArrayList<StatPumpingDailySummary4> list;
            float maxTotal;
            if (BTDateTime.isSameDay(new Date(), lastToDay.getDay())) {
                // Copies every entry except the last. Because the copy holds the same objects, the
                // query index changes below still affect statList.
                list = new ArrayList<StatPumpingDailySummary4>(statList.subList(0, statList.size() - 1));
                // Today's height is whichever is larger, the total amount or left plus right.
                // Example: total 7.2 with left 4.5 and right 3.6 gives 8.1.
                maxTotal = lastToDay.getAmount();
                if (maxTotal < (lastToDay.getAmountLeft() + lastToDay.getAmountRight()))
                    maxTotal = lastToDay.getAmountLeft() + lastToDay.getAmountRight();
            } else {
                list = statList;
                // Float.MIN_VALUE is the smallest positive float. It loses to any positive
                // historical maximum, and if it is never replaced, its ceiling of 1 still leaves
                // the result at 5.
                maxTotal = Float.MIN_VALUE;
            }

            // Query index 0 makes getStat read each entry's total. Indices 1 and 2 below read left
            // and right, which is how the results are assigned.
            for (StatPumpingDailySummary4 stat : list)
                stat.setQueryIndex(0);
            StatData totalStat = Utility.getStat(list, false, context);
            // The negated comparison also replaces maxTotal when the statistic's max is NaN, since
            // any comparison with NaN is false. Example: maxTotal 8.1 against a past max of 6.4
            // keeps 8.1.
            if (!(maxTotal > totalStat.max))
                maxTotal = (int) Math.ceil(totalStat.max);

            // Query index 10 is read only to raise the scale maximum; it feeds none of the
            // displayed figures.
            for (StatPumpingDailySummary4 stat : list)
                stat.setQueryIndex(10);
            StatData tempStat = Utility.getStat(list, false, context);
            if (!(maxTotal > tempStat.max))
                maxTotal = (int) Math.ceil(tempStat.max);

            for (StatPumpingDailySummary4 stat : list)
                stat.setQueryIndex(1);
            StatData leftStat = Utility.getStat(list, false, context);

            for (StatPumpingDailySummary4 stat : list)
                stat.setQueryIndex(2);
            StatData rightStat = Utility.getStat(list, false, context);

            // The loops are skipped for a null previous list, but getStat is still called with
            // that list.
            if (prevStatList != null) {
                for (StatPumpingDailySummary4 stat : prevStatList)
                    stat.setQueryIndex(0);
            }
            // The previous period gets the same total, left and right passes. No day is removed
            // from it and it does not affect the scale.
            StatData prevTotalStat = Utility.getStat(prevStatList, false, context);

            if (prevStatList != null) {
                for (StatPumpingDailySummary4 stat : prevStatList)
                    stat.setQueryIndex(1);
            }
            StatData prevLeftStat = Utility.getStat(prevStatList, false, context);

            if (prevStatList != null) {
                for (StatPumpingDailySummary4 stat : prevStatList)
                    stat.setQueryIndex(2);
            }
            StatData prevRightStat = Utility.getStat(prevStatList, false, context);

            NumberFormat fm = NumberFormat.getInstance();
            fm.setMaximumFractionDigits(2);

            statInfo.totalAvg = totalStat.average;
            statInfo.totalMin = totalStat.min;
            statInfo.totalMax = totalStat.max;
            statInfo.totalAvgPrev = prevTotalStat.average;
            statInfo.totalMinPrev = prevTotalStat.min;
            statInfo.totalMaxPrev = prevTotalStat.max;

            statInfo.leftAvg = leftStat.average;
            statInfo.leftMin = leftStat.min;
            statInfo.leftMax = leftStat.max;
            statInfo.leftAvgPrev = prevLeftStat.average;
            statInfo.leftMinPrev = prevLeftStat.min;
            statInfo.leftMaxPrev = prevLeftStat.max;

            statInfo.rightAvg = rightStat.average;
            statInfo.rightMin = rightStat.min;
            statInfo.rightMax = rightStat.max;
            statInfo.rightAvgPrev = prevRightStat.average;
            statInfo.rightMinPrev = prevRightStat.min;
            statInfo.rightMaxPrev = prevRightStat.max;

            // Rounds the scale up to a whole number before comparing it with the floor of 5.
            // Example: 8.1 becomes 9, so maxValue is 9.
            maxTotal = (int) Math.ceil(maxTotal);
            if (maxValue < maxTotal)
                maxValue = (int) maxTotal;
            if (maxValue == 0 || maxValue == Integer.MIN_VALUE)
                maxValue = 5;
        }

        // Set on every path, so callers always get a usable ceiling even when no statistics were
        // computed.
        statInfo.maxValue = maxValue;

        return statInfo;
    }

    /**
     * Redraws the bars for showType. Every branch clears the chart and applies maxValue first, so
     * ShowNothing leaves an empty chart with the same axis.
     */
    private void showChart() {
        switch (showType) {
            case ShowTotal:
                showTotalChart();
                break;
            case ShowLeft:
                showLeftChart();
                break;
            case ShowRight:
                showRightChart();
                break;
            case ShowLeftRight:
                showLeftRightChart();
                break;
            case ShowNothing:
                chart.clearBarChartData();
                chart.setMax(maxValue);
                break;
        }
    }

    /**
     * Draws total amounts as two series that alternate colours by day.
     */
    private void showTotalChart() {
        log.entry("showTotalChart");

        chart.clearBarChartData();
        // The scale is set before the empty-data return, so the axis still matches maxValue when
        // there are no bars.
        chart.setMax(maxValue);
        if (stats == null || stats.statList == null || stats.statList.size() <= 0)
            return;

        // Day parity is counted from the first day of the period, so the colour pattern starts the
        // same way in every period.
        Date pStartDay = BTDateTime.periodStartDay(reviewDay, periodType);

        ArrayList pumpingList = new ArrayList<>();
        ArrayList pumpingListAlt = new ArrayList<>();
        for (StatPumpingDailySummary4 stat : stats.statList) {
            // The index must be set right here. getStateInfo and the other chart methods leave the
            // shared entries on a different index.
            stat.setQueryIndex(0);

            long days = BTDateTime.daysBetween(pStartDay, stat.getDay());
            // A day an even number of days after the period start (including the start day itself,
            // at 0) goes into the alternate list with the lighter colour; odd days go into the
            // main list. Example: day 0 is alternate, day 1 is main, day 2 is alternate.
            if ((days % 2) == 0)
                pumpingListAlt.add(stat);
            else
                pumpingList.add(stat);
        }

        // The main series is added first and the alternate series second, each with its own colour
        // attribute.
        BTBarChartData barChartData = new BTBarChartData();
        barChartData.dataList = Utility.makeBarViewData(pumpingList, getContext());
        barChartData.barColor = Utility.getAttributeColor(R.attr.pumping, getContext());
        chart.addBarChartData(barChartData);

        barChartData = new BTBarChartData();
        barChartData.dataList = Utility.makeBarViewData(pumpingListAlt, getContext());
        barChartData.barColor = Utility.getAttributeColor(R.attr.pumping50, getContext());
        chart.addBarChartData(barChartData);
    }

    /**
     * Same as showTotalChart, but reads the left amount (index 1) with the left colours.
     */
    private void showLeftChart() {
        log.entry("showLeftChart");

        chart.clearBarChartData();
        chart.setMax(maxValue);
        if (stats == null || stats.statList == null || stats.statList.size() <= 0)
            return;

        Date pStartDay = BTDateTime.periodStartDay(reviewDay, periodType);

        ArrayList pumpingList = new ArrayList<>();
        ArrayList pumpingListAlt = new ArrayList<>();
        for (StatPumpingDailySummary4 stat : stats.statList) {
            stat.setQueryIndex(1);

            long days = BTDateTime.daysBetween(pStartDay, stat.getDay());
            if ((days % 2) == 0)
                pumpingListAlt.add(stat);
            else
                pumpingList.add(stat);
        }

        BTBarChartData barChartData = new BTBarChartData();
        barChartData.dataList = Utility.makeBarViewData(pumpingList, getContext());
        barChartData.barColor = Utility.getAttributeColor(R.attr.pumpingL, getContext());
        chart.addBarChartData(barChartData);

        barChartData = new BTBarChartData();
        barChartData.dataList = Utility.makeBarViewData(pumpingListAlt, getContext());
        barChartData.barColor = Utility.getAttributeColor(R.attr.pumpingL50, getContext());
        chart.addBarChartData(barChartData);
    }

    /**
     * Same as showTotalChart, but reads the right amount (index 2) with the right colours.
     */
    private void showRightChart() {
        log.entry("showRightChart");

        chart.clearBarChartData();
        chart.setMax(maxValue);
        if (stats == null || stats.statList == null || stats.statList.size() <= 0)
            return;

        Date pStartDay = BTDateTime.periodStartDay(reviewDay, periodType);

        ArrayList pumpingList = new ArrayList<>();
        ArrayList pumpingListAlt = new ArrayList<>();
        for (StatPumpingDailySummary4 stat : stats.statList) {
            stat.setQueryIndex(2);

            long days = BTDateTime.daysBetween(pStartDay, stat.getDay());
            if ((days % 2) == 0)
                pumpingListAlt.add(stat);
            else
                pumpingList.add(stat);
        }

        BTBarChartData barChartData = new BTBarChartData();
        barChartData.dataList = Utility.makeBarViewData(pumpingList, getContext());
        barChartData.barColor = Utility.getAttributeColor(R.attr.pumpingR, getContext());
        chart.addBarChartData(barChartData);

        barChartData = new BTBarChartData();
        barChartData.dataList = Utility.makeBarViewData(pumpingListAlt, getContext());
        barChartData.barColor = Utility.getAttributeColor(R.attr.pumpingR50, getContext());
        chart.addBarChartData(barChartData);
    }

    /**
     * Draws left and right together as four series: left in the main and alternate colours, then
     * right in the same pattern.
     */
    private void showLeftRightChart() {
        log.entry("showLeftChart");

        chart.clearBarChartData();
        chart.setMax(maxValue);
        if (stats == null || stats.statList == null || stats.statList.size() <= 0)
            return;

        // Both halves share one period start, so a given day has the same parity, and so the same
        // shade, on the left and right sides.
        Date pStartDay = BTDateTime.periodStartDay(reviewDay, periodType);

        // left
        ArrayList pumpingList = new ArrayList<>();
        ArrayList pumpingListAlt = new ArrayList<>();
        // The left half matches showLeftChart: index 1 and the plain makeBarViewData.
        for (StatPumpingDailySummary4 stat : stats.statList) {
            stat.setQueryIndex(1);

            long days = BTDateTime.daysBetween(pStartDay, stat.getDay());
            if ((days % 2) == 0)
                pumpingListAlt.add(stat);
            else
                pumpingList.add(stat);
        }

        BTBarChartData barChartData = new BTBarChartData();
        barChartData.dataList = Utility.makeBarViewData(pumpingList, getContext());
        barChartData.barColor = Utility.getAttributeColor(R.attr.pumpingL, getContext());
        chart.addBarChartData(barChartData);

        barChartData = new BTBarChartData();
        barChartData.dataList = Utility.makeBarViewData(pumpingListAlt, getContext());
        barChartData.barColor = Utility.getAttributeColor(R.attr.pumpingL50, getContext());
        chart.addBarChartData(barChartData);

        // right
        pumpingList = new ArrayList<>();
        pumpingListAlt = new ArrayList<>();
        for (StatPumpingDailySummary4 stat : stats.statList) {
            // The right half reads query index 11, not 2. It is built with
            // makeBarViewDataWithStartEnd, so its bar data differs from the single-side right
            // chart.
            stat.setQueryIndex(11);

            long days = BTDateTime.daysBetween(pStartDay, stat.getDay());
            if ((days % 2) == 0)
                pumpingListAlt.add(stat);
            else
                pumpingList.add(stat);
        }

        barChartData = new BTBarChartData();
        // Fresh lists are filled for the right half, so its bars do not mix with the left series
        // already added.
        barChartData.dataList = Utility.makeBarViewDataWithStartEnd(pumpingList, getContext());
        barChartData.barColor = Utility.getAttributeColor(R.attr.pumpingR, getContext());
        chart.addBarChartData(barChartData);

        barChartData = new BTBarChartData();
        barChartData.dataList = Utility.makeBarViewDataWithStartEnd(pumpingListAlt, getContext());
        barChartData.barColor = Utility.getAttributeColor(R.attr.pumpingR50, getContext());
        chart.addBarChartData(barChartData);
    }

    /**
     * Plain result holder from getStateInfo. For each of total, left and right it holds the
     * current period's average, minimum and maximum, followed by the same three for the previous
     * period. Fields not computed stay 0.
     */
    public static class StatInfo {
        public float totalAvg;
        public float totalMin;
        public float totalMax;
        public float totalAvgPrev;
        public float totalMinPrev;
        public float totalMaxPrev;

        public float leftAvg;
        public float leftMin;
        public float leftMax;
        public float leftAvgPrev;
        public float leftMinPrev;
        public float leftMaxPrev;

        public float rightAvg;
        public float rightMin;
        public float rightMax;
        public float rightAvgPrev;
        public float rightMinPrev;
        public float rightMaxPrev;

        /**
         * Whole-number chart ceiling, at least 5 on every path through getStateInfo.
         */
        public int maxValue;
    }
}
