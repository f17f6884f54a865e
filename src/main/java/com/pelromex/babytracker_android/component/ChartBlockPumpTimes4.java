/*
 * Shows pumping statistics for one chart period: three groups of figures (total, left and right,
 * each with average, minimum and maximum and a comparison with the previous period) and a daily
 * bar chart. initChildView finds the views, wires the three checkbox icons and applies the default
 * selection. showData then stores the stats, review day and period, fills the figures through
 * getStateInfo and redraws the chart. The selected series is held in showType: sendSignal moves it
 * between states, showShowType copies it onto the checkboxes and checked figures, and showChart
 * draws the bars for it. The same daily summary objects are switched between series by
 * setQueryIndex, so the index is set right before their values are read.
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
import com.pelromex.babytracker_android.data_objects.ChartPumpingStats4;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatPumpingDailySummary4;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Each instance keeps its last stats, review day, period type and chart ceiling, so a checkbox tap
 * can redraw the bars without new data.
 */
public class ChartBlockPumpTimes4 extends ChartBlockBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockPumpTimes4.class);

    /**
     * Integer figures for the current and the previous period, one average/min/max triple per
     * series, plus the chart's upper bound. getStateInfo fills them by casting the float results
     * of Utility.getStat to int, which truncates, so an average of 3.8 is stored as 3. When
     * getStateInfo gets no current data, every field stays 0 except maxValue, which is 5.
     */
    public static class StatInfo {
        public int totalAvg;
        public int totalMin;
        public int totalMax;

        public int totalAvgPrev;
        public int totalMinPrev;
        public int totalMaxPrev;

        public int leftAvg;
        public int leftMin;
        public int leftMax;

        public int leftAvgPrev;
        public int leftMinPrev;
        public int leftMaxPrev;

        public int rightAvg;
        public int rightMin;
        public int rightMax;

        public int rightAvgPrev;
        public int rightMinPrev;
        public int rightMaxPrev;

        /**
         * Upper bound for the bar chart: 5, or the rounded-up larger of today's count and the
         * highest total of the other days when that is above 5.
         */
        public int maxValue;
    }

    /**
     * sendSignal switches on ordinal() using the numbers 0 to 4, so these constants must keep this
     * order; moving or inserting one changes the meaning of every case there.
     */
    private enum ShowType {
        ShowTotal,
        ShowLeft,
        ShowRight,
        ShowLeftRight,
        ShowNothing,
    }

    /**
     * Current selection; it starts as ShowTotal and initChildView sets it back to ShowTotal.
     */
    private ShowType showType = ShowType.ShowTotal;

    /**
     * Used with periodType to find the period's first day, which decides which colour group each
     * day's bar falls into.
     */
    private Date reviewDay;
    private ChartPeriodType periodType;

    /**
     * Icons tapped to change the selection; showShowType sets their checked state from showType.
     */
    private CheckBox checkTotal;
    private CheckBox checkLeft;
    private CheckBox checkRight;

    /**
     * Current-period figures; showShowType checks the group that matches the selection.
     */
    private CheckedTextView textTotalAvg;
    private CheckedTextView textTotalMin;
    private CheckedTextView textTotalMax;

    /**
     * Previous-period comparison texts; showData only fills them with text and they are never
     * checked.
     */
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

    private ChartBaseView chart;
    /**
     * Chart ceiling shared by every chart path; showData resets it to 5 and takes a new value from
     * getStateInfo only when there is current data.
     */
    private int maxValue = 5;

    /**
     * Null until showData runs; each chart method checks it before reading the daily list.
     */
    private ChartPumpingStats4 stats = null;

    @Override
    protected int getLayoutID() {
        return R.layout.chart_pumping_times4;
    }

    public ChartBlockPumpTimes4(Context context) {
        super(context);
    }

    public ChartBlockPumpTimes4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypePumpTimes;
    }

    @Override
    protected void initChildView(View view) {
        log.entry("initChildView");
        // Selection, day and period are reset so the block has a known state before showData.
        // showShowType at the end needs every checkbox and checked figure below to be found first,
        // or it fails on a null view.
        showType = ShowType.ShowTotal;
        reviewDay = new Date();
        periodType = ChartPeriodType.ChartPeriodTypeWeekly;

        // The casts assume the layout declares these ids with these widget types; a mismatch
        // throws ClassCastException here.
        this.textTotalAvg = (CheckedTextView) view.findViewById(R.id.chart_pumping_times_total_average_value);
        this.textTotalMin = (CheckedTextView) view.findViewById(R.id.chart_pumping_times_total_min_value);
        this.textTotalMax = (CheckedTextView) view.findViewById(R.id.chart_pumping_times_total_max_value);

        this.textTotalAvgPrev = (TextView) view.findViewById(R.id.chart_pumping_times_total_average_prev);
        this.textTotalMinPrev = (TextView) view.findViewById(R.id.chart_pumping_times_total_min_prev);
        this.textTotalMaxPrev = (TextView) view.findViewById(R.id.chart_pumping_times_total_max_prev);


        this.textLeftAvg = (CheckedTextView) view.findViewById(R.id.chart_pumping_times_l_average_value);
        this.textLeftMin = (CheckedTextView) view.findViewById(R.id.chart_pumping_times_l_min_value);
        this.textLeftMax = (CheckedTextView) view.findViewById(R.id.chart_pumping_times_l_max_value);

        this.textLeftAvgPrev = (TextView) view.findViewById(R.id.chart_pumping_times_l_average_prev);
        this.textLeftMinPrev = (TextView) view.findViewById(R.id.chart_pumping_times_l_min_prev);
        this.textLeftMaxPrev = (TextView) view.findViewById(R.id.chart_pumping_times_l_max_prev);

        this.textRightAvg = (CheckedTextView) view.findViewById(R.id.chart_pumping_times_r_average_value);
        this.textRightMin = (CheckedTextView) view.findViewById(R.id.chart_pumping_times_r_min_value);
        this.textRightMax = (CheckedTextView) view.findViewById(R.id.chart_pumping_times_r_max_value);

        this.textRightAvgPrev = (TextView) view.findViewById(R.id.chart_pumping_times_r_average_prev);
        this.textRightMinPrev = (TextView) view.findViewById(R.id.chart_pumping_times_r_min_prev);
        this.textRightMaxPrev = (TextView) view.findViewById(R.id.chart_pumping_times_r_max_prev);

        // Each icon only sends a signal. sendSignal works out the next selection, and showShowType
        // then replaces whatever checked state the tap gave the checkbox.
        this.checkTotal = (CheckBox)view.findViewById(R.id.chart_pumping_times_total_icon);
        this.checkTotal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSignal(Signal.Total);
            }
        });
        this.checkLeft = (CheckBox)view.findViewById(R.id.chart_pumping_times_l_icon);
        this.checkLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSignal(Signal.Left);
            }
        });
        this.checkRight = (CheckBox)view.findViewById(R.id.chart_pumping_times_r_icon);
        this.checkRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSignal(Signal.Right);
            }
        });


        // showShowType does not use the chart, so it can be found after the wiring; showData and
        // the chart methods depend on it.
        chart = (ChartBaseView)view.findViewById(R.id.chart_pumping_times_chart);

        // Syncs the checkboxes and figures with ShowTotal; no bars are drawn until showData calls
        // showChart.
        showShowType();
    }

    /**
     * Fills the figures and redraws, in one of three cases. With current days, the figures come
     * from getStateInfo. With no current days but some previous ones, every figure is 0 and every
     * comparison shows a full drop. With nothing usable (null stats or a null list), every figure
     * is 0 and every comparison shows a dash.
     */
    @Override
    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {
        log.entry("showData");
        // Any other ChartStatsBase subtype makes this cast throw ClassCastException; null passes
        // through and ends in the last branch.
        this.stats = (ChartPumpingStats4) stats;
        this.reviewDay = reviewDay;
        this.periodType = periodType;

        // The chart gets the day and period before any bars are added by showChart.
        chart.setReviewDay(reviewDay);
        chart.setPeriodType(periodType);

        ArrayList<StatPumpingDailySummary4> statListData = null;

        if (this.stats != null) {
            statListData = this.stats.statList;
        }

        // Reset first so that the two empty branches draw with the default ceiling rather than one
        // left over from an earlier call.
        this.maxValue = 5;

        if( statListData != null && statListData.size() > 0) {

            // getStateInfo changes the query index on the shared summary objects; every chart
            // method that reads them sets the index again, so the leftover index does not affect
            // drawing.
            StatInfo info = getStateInfo(statListData, this.stats.prevStatList, getContext());

            // String.format uses the default locale, so the digits follow the device's locale
            // settings.
            this.textTotalAvg.setText(String.format("%d", info.totalAvg));
            this.textTotalMin.setText(String.format("%d", info.totalMin));
            this.textTotalMax.setText(String.format("%d", info.totalMax));

            // compareString gets the current value first and the previous value second for each
            // pair.
            this.textTotalAvgPrev.setText(Utility.compareString(info.totalAvg, info.totalAvgPrev));
            this.textTotalMinPrev.setText(Utility.compareString(info.totalMin, info.totalMinPrev));;
            this.textTotalMaxPrev.setText(Utility.compareString(info.totalMax, info.totalMaxPrev));;

            this.textLeftAvg.setText(String.format("%d", info.leftAvg));
            this.textLeftMin.setText(String.format("%d", info.leftMin));
            this.textLeftMax.setText(String.format("%d", info.leftMax));

            this.textLeftAvgPrev.setText(Utility.compareString(info.leftAvg, info.leftAvgPrev));
            this.textLeftMinPrev.setText(Utility.compareString(info.leftMin, info.leftMinPrev));
            this.textLeftMaxPrev.setText(Utility.compareString(info.leftMax, info.leftMaxPrev));

            this.textRightAvg.setText(String.format("%d", info.rightAvg));
            this.textRightMin.setText(String.format("%d", info.rightMin));
            this.textRightMax.setText(String.format("%d", info.rightMax));

            this.textRightAvgPrev.setText(Utility.compareString(info.rightAvg, info.rightAvgPrev));
            this.textRightMinPrev.setText(Utility.compareString(info.rightMin, info.rightMinPrev));
            this.textRightMaxPrev.setText(Utility.compareString(info.rightMax, info.rightMaxPrev));

            // Only this branch moves the ceiling away from the default 5.
            this.maxValue = info.maxValue;

        }
        else if( statListData != null && statListData.size() == 0 &&
            this.stats.prevStatList != null && this.stats.prevStatList.size() > 0)
        {
            // Reached only with a non-null, empty current list and a non-empty previous list.
            // stats is non-null here because statListData was taken from it.
            this.textTotalAvg.setText("0");
            this.textTotalMin.setText("0");
            this.textTotalMax.setText("0");

            this.textTotalAvgPrev.setText("↓ 100%");
            this.textTotalMinPrev.setText("↓ 100%");
            this.textTotalMaxPrev.setText("↓ 100%");

            this.textLeftAvg.setText("0");
            this.textLeftMin.setText("0");
            this.textLeftMax.setText("0");

            this.textLeftAvgPrev.setText("↓ 100%");
            this.textLeftMinPrev.setText("↓ 100%");
            this.textLeftMaxPrev.setText("↓ 100%");

            this.textRightAvg.setText("0");
            this.textRightMin.setText("0");
            this.textRightMax.setText("0");

            this.textRightAvgPrev.setText("↓ 100%");
            this.textRightMinPrev.setText("↓ 100%");
            this.textRightMaxPrev.setText("↓ 100%");
        }
        else {
            // Covers null stats, a null current list, or an empty current list with no previous
            // data.
            this.textTotalAvg.setText("0");
            this.textTotalMin.setText("0");
            this.textTotalMax.setText("0");

            this.textTotalAvgPrev.setText("-");
            this.textTotalMinPrev.setText("-");
            this.textTotalMaxPrev.setText("-");

            this.textLeftAvg.setText("0");
            this.textLeftMin.setText("0");
            this.textLeftMax.setText("0");

            this.textLeftAvgPrev.setText("-");
            this.textLeftMinPrev.setText("-");
            this.textLeftMaxPrev.setText("-");

            this.textRightAvg.setText("0");
            this.textRightMin.setText("0");
            this.textRightMax.setText("0");

            this.textRightAvgPrev.setText("-");
            this.textRightMinPrev.setText("-");
            this.textRightMaxPrev.setText("-");
        }

        // Draws the bars for the current selection using the ceiling set above.
        showChart();
    }

    /**
     * Public and static, so it needs no view; context is only passed on to Utility.getStat. For
     * each series it sets the query index on every entry and then calls getStat, first on the
     * current list and then on the previous one.
     */
    public static StatInfo getStateInfo(
            ArrayList<StatPumpingDailySummary4> statListData,
            ArrayList<StatPumpingDailySummary4> prevStatListData,
            Context context)
    {
        StatInfo info = new StatInfo();

        int maxValue = 5;

        // With a null or empty current list nothing is computed, even when previous data exists,
        // and info keeps zeros and a maxValue of 5.
        if( statListData != null && statListData.size() > 0) {

            ArrayList<StatPumpingDailySummary4> statList = statListData;

            // Today's entry is left out of the stats but still counts toward the chart maximum.
            float lastDayValue = Float.MIN_VALUE;
            // The last entry is treated as the newest day. If it falls on the current date it is
            // left out of a copied list, so the caller's list keeps every entry; the copy holds
            // the same objects, so the index changes below still reach them.
            StatPumpingDailySummary4 lastDay = statListData.get(statListData.size()-1);
            if (BTDateTime.isSameDay(new Date(), lastDay.getDay())) {
                lastDayValue = lastDay.getCount();
                statList = new ArrayList<StatPumpingDailySummary4>(statListData.subList(0, statListData.size()-1));
            }

            for(StatPumpingDailySummary4 stat : statList) {
                // Index 6 feeds the total figures and must be set on every entry before getStat
                // reads them.
                stat.setQueryIndex(6);
            }
            StatData statTotal = Utility.getStat(statList, false, context);

            // Today's count is kept only when it is above the highest total of the other days;
            // otherwise the rounded-up highest total is used. Example: if the other days top out
            // at 7.2 and today has 4, lastDayValue becomes 8; if today has 9, it stays 9. With no
            // entry for today, the starting value is the smallest positive float, so any positive
            // max replaces it.
            if (!(lastDayValue > statTotal.max)) {
                lastDayValue = (int) Math.ceil(statTotal.max);
            }

            for(StatPumpingDailySummary4 stat : statList) {
                stat.setQueryIndex(7);
            }
            // Index 7 feeds the left figures.
            StatData statLeft = Utility.getStat(statList, false, context);

            for(StatPumpingDailySummary4 stat : statList) {
                stat.setQueryIndex(8);
            }
            // Index 8 feeds the right figures.
            StatData statRight = Utility.getStat(statList, false, context);

            // Today's entry is dropped only from the current list, not from this one. A null
            // previous list is skipped by the loops but still passed to getStat for all three
            // series.
            if( prevStatListData != null ) {
                for(StatPumpingDailySummary4 stat : prevStatListData) {
                    stat.setQueryIndex(6);
                }
            }
            StatData statTotalPrev = Utility.getStat(prevStatListData, false, context);

            if( prevStatListData != null ) {
                for(StatPumpingDailySummary4 stat : prevStatListData) {
                    stat.setQueryIndex(7);
                }
            }
            StatData statLeftPrev = Utility.getStat(prevStatListData, false, context);

            if( prevStatListData != null ) {
                for(StatPumpingDailySummary4 stat : prevStatListData) {
                    stat.setQueryIndex(8);
                }
            }
            StatData statRightPrev = Utility.getStat(prevStatListData, false, context);


            // Each cast truncates toward zero, so a minimum of 2.9 is shown as 2.
            info.totalAvg = (int)statTotal.average;
            info.totalMin = (int)statTotal.min;
            info.totalMax = (int)statTotal.max;

            info.totalAvgPrev = (int)statTotalPrev.average;
            info.totalMinPrev = (int)statTotalPrev.min;
            info.totalMaxPrev = (int)statTotalPrev.max;

            info.leftAvg = (int)statLeft.average;
            info.leftMin = (int)statLeft.min;
            info.leftMax = (int)statLeft.max;

            info.leftAvgPrev = (int)statLeftPrev.average;
            info.leftMinPrev = (int)statLeftPrev.min;
            info.leftMaxPrev = (int)statLeftPrev.max;

            info.rightAvg = (int)statRight.average;
            info.rightMin = (int)statRight.min;
            info.rightMax = (int)statRight.max;

            info.rightAvgPrev = (int)statRightPrev.average;
            info.rightMinPrev = (int)statRightPrev.min;
            info.rightMaxPrev = (int)statRightPrev.max;

            // The ceiling is lastDayValue rounded up, replaced by 5 when it is not above 5.
            // Example: 8 stays 8, 5.3 becomes 6, and 4.3 rounds to 5 and stays 5.
            maxValue = (int)Math.ceil(lastDayValue);

            if (5 < maxValue) {
                maxValue = (int)Math.ceil(lastDayValue);
            } else {
                maxValue = 5;
            }
            if(maxValue == 0 || maxValue == Integer.MIN_VALUE) maxValue = 5;
        }

        info.maxValue = maxValue;

        return info;
    }

    /**
     * Which icon was tapped; sendSignal handles each value.
     */
    private enum Signal {
        Total,
        Left,
        Right,
    }

    /**
     * Works out the next selection from the tapped icon and the current one, then updates the
     * checks and the bars. Total switches between ShowTotal and ShowNothing. Left or Right picks
     * that side alone when coming from ShowTotal, the other side or ShowNothing, and tapping the
     * side already shown clears to ShowNothing. From ShowLeftRight, a tap removes the tapped side
     * and keeps the other.
     */
    private void sendSignal(Signal signal) {
        ShowType newShowType = showType;
        switch (signal) {
            case Total: {
                // Ordinal 0 is ShowTotal, so this check depends on the enum order.
                if (showType.ordinal() == 0) {
                    newShowType = ShowType.ShowNothing;
                } else {
                    newShowType = ShowType.ShowTotal;
                }

            } break;

            case Left: {
                // The cases follow the ShowType order: 0 Total, 1 Left, 2 Right, 3 LeftRight, 4
                // Nothing. Example: showing Right (2) and tapping Left gives ShowLeft.
                switch (showType.ordinal()) {
                    case 0: {
                        newShowType = ShowType.ShowLeft;
                    }break;
                    case 1: {
                        newShowType = ShowType.ShowNothing;
                    }break;
                    case 2: {
                        newShowType = ShowType.ShowLeft;
                    }break;
                    case 3: {
                        newShowType = ShowType.ShowRight;
                    }break;
                    case 4: {
                        newShowType = ShowType.ShowLeft;
                    }break;
                }
            } break;

            case Right: {
                // Example: showing Left (1) and tapping Right gives ShowRight, while showing Right
                // (2) gives ShowNothing.
                switch (showType.ordinal()) {
                    case 0: {
                        newShowType = ShowType.ShowRight;
                    }break;
                    case 1: {
                        newShowType = ShowType.ShowRight;
                    }break;
                    case 2: {
                        newShowType = ShowType.ShowNothing;
                    }break;
                    case 3: {
                        newShowType = ShowType.ShowLeft;
                    }break;
                    case 4: {
                        newShowType = ShowType.ShowRight;
                    }break;
                }
            } break;
        }
        // The field is stored before both redraws because showShowType and showChart read the
        // field, not the local variable.
        showType = newShowType;
        showShowType();
        showChart();
    }

    /**
     * Every case sets each checkbox and each of the nine checked figures, so the result depends
     * only on showType and not on earlier taps.
     */
    private void showShowType() {
        log.entry("showShowType");
        switch (showType) {
            case ShowTotal: {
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
            } break;
            case ShowLeft: {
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
            } break;
            case ShowRight: {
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
            } break;
            case ShowLeftRight: {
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
            } break;
            case ShowNothing: {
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
            } break;
        }
    }

    /**
     * Each path clears the earlier bars and applies maxValue first, so bars never stack across
     * selections and the axis keeps the same scale when the selection changes.
     */
    private void showChart() {
        switch (showType) {
            case ShowTotal: {
                showTotalChart();
            } break;
            case ShowLeft: {
                showLeftChart();
            } break;
            case ShowRight: {
                showRightChart();
            } break;
            case ShowLeftRight: {
                showLeftRightChart();
            } break;
            // With nothing selected, the chart is emptied but keeps the ceiling, so the axis does
            // not rescale.
            case ShowNothing: {
                chart.clearBarChartData();
                chart.setMax(maxValue);
            } break;
        }
    }

    /**
     * Draws the values read at query index 6 as two bar series, split by whether a day's offset in
     * the period is even or odd.
     */
    private void showTotalChart() {
        log.entry("showTotalChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);

        if( stats != null && stats.statList != null && stats.statList.size() > 0) {
            ArrayList<StatPumpingDailySummary4> stat1 = new ArrayList<StatPumpingDailySummary4>();
            ArrayList<StatPumpingDailySummary4> stat2 = new ArrayList<StatPumpingDailySummary4>();

            // Offsets are counted from the day BTDateTime.periodStartDay returns for reviewDay and
            // periodType, so a day's group depends on its date, not its place in the list.
            Date periodStart = BTDateTime.periodStartDay(reviewDay, periodType);

            // Alternate days get alternating bar shades.
            for (StatPumpingDailySummary4 stat : stats.statList) {
                stat.setQueryIndex(6);
                // Even offsets go to stat2 and odd ones to stat1. Example: the start day (offset
                // 0) gets the pumping50 colour, and the next day (offset 1) gets the pumping
                // colour.
                if (BTDateTime.daysBetween(periodStart, stat.getDay()) % 2 == 0) {
                    stat2.add(stat);
                } else {
                    stat1.add(stat);
                }
            }

            // data1 is added before data2, and both are drawn against the ceiling set at the top.
            BTBarChartData data1 = new BTBarChartData();
            data1.dataList = Utility.makeBarViewData(stat1, getContext());
            data1.barColor = Utility.getAttributeColor(R.attr.pumping, getContext());
            chart.addBarChartData(data1);

            BTBarChartData data2 = new BTBarChartData();
            data2.dataList = Utility.makeBarViewData(stat2, getContext());
            data2.barColor = Utility.getAttributeColor(R.attr.pumping50, getContext());
            chart.addBarChartData(data2);
        }
    }

    /**
     * Same steps as showTotalChart, but reads query index 7 and uses the pumpingL colours.
     */
    private void showLeftChart() {
        log.entry("showLeftChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);

        if( stats != null && stats.statList != null && stats.statList.size() > 0) {
            ArrayList<StatPumpingDailySummary4> stat1 = new ArrayList<StatPumpingDailySummary4>();
            ArrayList<StatPumpingDailySummary4> stat2 = new ArrayList<StatPumpingDailySummary4>();

            Date periodStart = BTDateTime.periodStartDay(reviewDay, periodType);

            for (StatPumpingDailySummary4 stat : stats.statList) {
                stat.setQueryIndex(7);
                if (BTDateTime.daysBetween(periodStart, stat.getDay()) % 2 == 0) {
                    stat2.add(stat);
                } else {
                    stat1.add(stat);
                }
            }

            BTBarChartData data1 = new BTBarChartData();
            data1.dataList = Utility.makeBarViewData(stat1, getContext());
            data1.barColor = Utility.getAttributeColor(R.attr.pumpingL, getContext());
            chart.addBarChartData(data1);

            BTBarChartData data2 = new BTBarChartData();
            data2.dataList = Utility.makeBarViewData(stat2, getContext());
            data2.barColor = Utility.getAttributeColor(R.attr.pumpingL50, getContext());
            chart.addBarChartData(data2);
        }
    }

    /**
     * Same steps as showTotalChart, but reads query index 8 and uses the pumpingR colours.
     */
    private void showRightChart() {
        log.entry("showRightChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);

        if( stats != null && stats.statList != null && stats.statList.size() > 0) {
            ArrayList<StatPumpingDailySummary4> stat1 = new ArrayList<StatPumpingDailySummary4>();
            ArrayList<StatPumpingDailySummary4> stat2 = new ArrayList<StatPumpingDailySummary4>();

            Date periodStart = BTDateTime.periodStartDay(reviewDay, periodType);

            for (StatPumpingDailySummary4 stat : stats.statList) {
                stat.setQueryIndex(8);
                if (BTDateTime.daysBetween(periodStart, stat.getDay()) % 2 == 0) {
                    stat2.add(stat);
                } else {
                    stat1.add(stat);
                }
            }

            BTBarChartData data1 = new BTBarChartData();
            data1.dataList = Utility.makeBarViewData(stat1, getContext());
            data1.barColor = Utility.getAttributeColor(R.attr.pumpingR, getContext());
            chart.addBarChartData(data1);

            BTBarChartData data2 = new BTBarChartData();
            data2.dataList = Utility.makeBarViewData(stat2, getContext());
            data2.barColor = Utility.getAttributeColor(R.attr.pumpingR50, getContext());
            chart.addBarChartData(data2);
        }
    }

    /**
     * Adds two pairs of series to the same chart. The first pair reads index 7 through
     * makeBarViewData in pumpingL colours; the second reads index 13 through
     * makeBarViewDataWithStartEnd in pumpingR colours. Each block sets the index on every entry
     * before its own read.
     */
    private void showLeftRightChart() {
        log.entry("showLeftChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);

        if( stats != null && stats.statList != null && stats.statList.size() > 0) {
            {
                ArrayList<StatPumpingDailySummary4> stat1 = new ArrayList<StatPumpingDailySummary4>();
                ArrayList<StatPumpingDailySummary4> stat2 = new ArrayList<StatPumpingDailySummary4>();

                Date periodStart = BTDateTime.periodStartDay(reviewDay, periodType);

                for (StatPumpingDailySummary4 stat : stats.statList) {
                    stat.setQueryIndex(7);
                    if (BTDateTime.daysBetween(periodStart, stat.getDay()) % 2 == 0) {
                        stat2.add(stat);
                    } else {
                        stat1.add(stat);
                    }
                }

                BTBarChartData data1 = new BTBarChartData();
                data1.dataList = Utility.makeBarViewData(stat1, getContext());
                data1.barColor = Utility.getAttributeColor(R.attr.pumpingL, getContext());
                chart.addBarChartData(data1);

                BTBarChartData data2 = new BTBarChartData();
                data2.dataList = Utility.makeBarViewData(stat2, getContext());
                data2.barColor = Utility.getAttributeColor(R.attr.pumpingL50, getContext());
                chart.addBarChartData(data2);
            }

            {
                ArrayList<StatPumpingDailySummary4> stat1 = new ArrayList<StatPumpingDailySummary4>();
                ArrayList<StatPumpingDailySummary4> stat2 = new ArrayList<StatPumpingDailySummary4>();

                Date periodStart = BTDateTime.periodStartDay(reviewDay, periodType);

                for (StatPumpingDailySummary4 stat : stats.statList) {
                    stat.setQueryIndex(13);
                    if (BTDateTime.daysBetween(periodStart, stat.getDay()) % 2 == 0) {
                        stat2.add(stat);
                    } else {
                        stat1.add(stat);
                    }
                }

                BTBarChartData data1 = new BTBarChartData();
                data1.dataList = Utility.makeBarViewDataWithStartEnd(stat1, getContext());
                data1.barColor = Utility.getAttributeColor(R.attr.pumpingR, getContext());
                chart.addBarChartData(data1);

                BTBarChartData data2 = new BTBarChartData();
                data2.dataList = Utility.makeBarViewDataWithStartEnd(stat2, getContext());
                data2.barColor = Utility.getAttributeColor(R.attr.pumpingR50, getContext());
                chart.addBarChartData(data2);
            }
        }
    }
}
