/*
 * Shows a period's bottle-feeding counts, split into pumped milk and formula, as average/min/max
 * texts and as a bar chart, with two checkboxes that switch each series on or off. initChildView
 * binds the views, and showData stores the stats, review day and period, fills the texts from
 * getStateInfo and then draws through showChart. Every figure is read from shared
 * StatFormulaPumpedDailySummary objects whose query index is switched before each Utility call.
 * Both getStateInfo and the chart builders therefore set the index they need right before reading.
 * A checkbox click goes through sendSignal, which changes showType, syncs the checked states and
 * redraws.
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
import com.pelromex.babytracker_android.data_objects.ChartFormulaStats;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatFormulaPumpedDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

// Chart: Feed - Bottle (Times)
public class ChartBlockFeedBottleTimes4 extends ChartBlockBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockFeedBottleTimes4.class);
    /**
     * The four visibility states. Each checkbox flips only its own series and leaves the other
     * series as it was.
     */
    private enum ShowType {
        ShowPumpedFormula,
        ShowPumped,
        ShowFormula,
        ShowNothing
    }

    /**
     * Starts with both series shown; initChildView sets this again.
     */
    private ShowType showType = ShowType.ShowPumpedFormula;
    private Date reviewDay;
    private ChartPeriodType periodType;

    /**
     * Chart y-axis maximum passed to chart.setMax. It starts at 5 and is replaced only when
     * showData gets a non-empty current list, so empty data keeps the previous scale.
     */
    private int maxValue = 5;

    private CheckedTextView textPumpedAvg;
    private CheckedTextView textPumpedMin;
    private CheckedTextView textPumpedMax;
    private TextView textPumpedAvgPrev;
    private TextView textPumpedMinPrev;
    private TextView textPumpedMaxPrev;

    private CheckedTextView textFormulaAvg;
    private CheckedTextView textFormulaMin;
    private CheckedTextView textFormulaMax;

    private TextView textFormulaAvgPrev;
    private TextView textFormulaMinPrev;
    private TextView textFormulaMaxPrev;

    private CheckBox checkPumped;
    private CheckBox checkFormula;

    private ChartBaseView chart;

    /**
     * Stats from the last showData call. While it is null, the chart builders clear the chart and
     * return without adding bars.
     */
    private ChartFormulaStats stats = null;

    public ChartBlockFeedBottleTimes4(Context context) {
        super(context);
    }
    public ChartBlockFeedBottleTimes4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_feed_bottle_times4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeFeedBottleTimes;
    }

    @Override
    protected void initChildView(View root) {
        log.entry("initChildView");

        // Placeholder state (both series, today, weekly) until showData supplies the real review
        // day and period.
        showType = ShowType.ShowPumpedFormula;
        reviewDay = new Date();
        periodType = ChartPeriodType.ChartPeriodTypeWeekly;

        textPumpedAvg = (CheckedTextView) root.findViewById(R.id.chart_feed_bottle_times_pumped_average_value);
        textPumpedMin = (CheckedTextView) root.findViewById(R.id.chart_feed_bottle_times_pumped_min_value);
        textPumpedMax = (CheckedTextView) root.findViewById(R.id.chart_feed_bottle_times_pumped_max_value);
        textPumpedAvgPrev = (TextView) root.findViewById(R.id.chart_feed_bottle_times_pumped_average_prev);
        textPumpedMinPrev = (TextView) root.findViewById(R.id.chart_feed_bottle_times_pumped_min_prev);
        textPumpedMaxPrev = (TextView) root.findViewById(R.id.chart_feed_bottle_times_pumped_max_prev);
        textFormulaAvg = (CheckedTextView) root.findViewById(R.id.chart_feed_bottle_times_formula_average_value);
        textFormulaMin = (CheckedTextView) root.findViewById(R.id.chart_feed_bottle_times_formula_min_value);
        textFormulaMax = (CheckedTextView) root.findViewById(R.id.chart_feed_bottle_times_formula_max_value);
        textFormulaAvgPrev = (TextView) root.findViewById(R.id.chart_feed_bottle_times_formula_average_prev);
        textFormulaMinPrev = (TextView) root.findViewById(R.id.chart_feed_bottle_times_formula_min_prev);
        textFormulaMaxPrev = (TextView) root.findViewById(R.id.chart_feed_bottle_times_formula_max_prev);

        checkPumped = (CheckBox) root.findViewById(R.id.chart_feed_bottle_times_pumped_icon);
        // The click only sends a signal; showShowType then sets this checkbox's checked state from
        // showType, so showType stays the source of truth.
        checkPumped.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignal(Signal.Pumped);
            }
        });
        checkFormula = (CheckBox) root.findViewById(R.id.chart_feed_bottle_times_formula_icon);
        checkFormula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignal(Signal.Formula);
            }
        });
        chart = (ChartBaseView) root.findViewById(R.id.chart_feed_bottle_times_chart);
    }

    @Override
    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {
        log.entry("showData");
        // The cast requires a ChartFormulaStats or null; any other ChartStatsBase subtype throws
        // ClassCastException here.
        this.stats = (ChartFormulaStats) stats;
        this.reviewDay = reviewDay;
        this.periodType = periodType;

        // The review day and period go to the chart before any bars are added, and the builders
        // reuse them to find each day's offset.
        chart.setReviewDay(this.reviewDay);
        chart.setPeriodType(this.periodType);

        ArrayList<StatFormulaPumpedDailySummary> list = null;
        if (this.stats != null) {
            list = this.stats.statList;
        }

        // Three outcomes: current data gives computed values; an empty current list with a
        // non-empty previous list gives zeros with "↓ 100%"; anything else (null stats, null list,
        // or both lists empty) gives zeros with "-".
        if (list != null && list.size() > 0) {
            // This call changes the query index on the shared summaries. That is harmless for the
            // chart because every builder sets the index it reads.
            StatInfo statInfo = getStateInfo(list, this.stats.prevStatList, this.getContext());

            textPumpedAvg.setText(String.format("%d", statInfo.pumpedAvg));
            textPumpedMin.setText(String.format("%d", statInfo.pumpedMin));
            textPumpedMax.setText(String.format("%d", statInfo.pumpedMax));
            // Each comparison text is built from the current value and the matching
            // previous-period value, for example avg 4 against avg 5.
            textPumpedAvgPrev.setText(Utility.compareString(statInfo.pumpedAvg, statInfo.pumpedAvgPrev));
            textPumpedMinPrev.setText(Utility.compareString(statInfo.pumpedMin, statInfo.pumpedMinPrev));
            textPumpedMaxPrev.setText(Utility.compareString(statInfo.pumpedMax, statInfo.pumpedMaxPrev));

            textFormulaAvg.setText(String.format("%d", statInfo.formulaAvg));
            textFormulaMin.setText(String.format("%d", statInfo.formulaMin));
            textFormulaMax.setText(String.format("%d", statInfo.formulaMax));
            textFormulaAvgPrev.setText(Utility.compareString(statInfo.formulaAvg, statInfo.formulaAvgPrev));
            textFormulaMinPrev.setText(Utility.compareString(statInfo.formulaMin, statInfo.formulaMinPrev));
            textFormulaMaxPrev.setText(Utility.compareString(statInfo.formulaMax, statInfo.formulaMaxPrev));

            // The only place maxValue changes, so the axis follows the latest non-empty data.
            maxValue = statInfo.maxValue;
        } else {
            // When list is non-null, this.stats is non-null too, because list is only assigned
            // from this.stats, so this.stats.prevStatList cannot throw here.
            if (list != null && list.size() == 0 && this.stats.prevStatList != null && this.stats.prevStatList.size() > 0) {
                textPumpedAvg.setText("0");
                textPumpedMin.setText("0");
                textPumpedMax.setText("0");
                textPumpedAvgPrev.setText("↓ 100%");
                textPumpedMinPrev.setText("↓ 100%");
                textPumpedMaxPrev.setText("↓ 100%");

                textFormulaAvg.setText("0");
                textFormulaMin.setText("0");
                textFormulaMax.setText("0");
                textFormulaAvgPrev.setText("↓ 100%");
                textFormulaMinPrev.setText("↓ 100%");
                textFormulaMaxPrev.setText("↓ 100%");
            } else {
                textPumpedAvg.setText("0");
                textPumpedMin.setText("0");
                textPumpedMax.setText("0");
                textPumpedAvgPrev.setText("-");
                textPumpedMinPrev.setText("-");
                textPumpedMaxPrev.setText("-");

                textFormulaAvg.setText("0");
                textFormulaMin.setText("0");
                textFormulaMax.setText("0");
                textFormulaAvgPrev.setText("-");
                textFormulaMinPrev.setText("-");
                textFormulaMaxPrev.setText("-");
            }
        }
        // Always redrawn, even with no data, so bars from an earlier showData are cleared.
        showChart();
    }

    /**
     * Holds integer results. The (int) casts in getStateInfo truncate, so an average of 2.8 feeds
     * is shown as 2.
     */
    public static class StatInfo {
        public int pumpedAvg;
        public int pumpedMin;
        public int pumpedMax;
        public int pumpedAvgPrev;
        public int pumpedMinPrev;
        public int pumpedMaxPrev;

        public int formulaAvg;
        public int formulaMin;
        public int formulaMax;
        public int formulaAvgPrev;
        public int formulaMinPrev;
        public int formulaMaxPrev;

        public int maxValue;
    }

    // Query indexes: 3 = pumped count, 4 = formula count, 5 = total count
    public static StatInfo getStateInfo(ArrayList<StatFormulaPumpedDailySummary> list, ArrayList<StatFormulaPumpedDailySummary> prevList, Context context) {
        // A null or empty list skips everything and returns all zeros with maxValue 5. The method
        // is static and uses only its arguments.
        StatInfo ret = new StatInfo();
        // Floor for the axis maximum: it is only ever raised above 5.
        int maxV = 5;

        if (list != null && list.size() > 0) {
            // Float.MIN_VALUE is the smallest positive float, not a negative number. It marks "no
            // entry for today". If no days are left or the past maximum is 0, it survives the
            // check below, and ceil turns it into 1, which stays under the floor of 5.
            float currentV = Float.MIN_VALUE;

            // A last entry dated today is a partial day. It is left out of the average/min/max by
            // copying the list without it, so the caller's list keeps today for the chart, and its
            // total count is kept only to size the axis.
            StatFormulaPumpedDailySummary last = list.get(list.size() - 1);
            if (BTDateTime.isSameDay(new Date(), last.getDay())) {
                list = new ArrayList<>( list.subList(0, list.size() - 1) );
                currentV = last.getTotalCountSum();
            }

            // The index is set on every remaining day before getStat so the maximum is taken over
            // daily totals.
            for (StatFormulaPumpedDailySummary s : list) {
                s.setQueryIndex(5);
            }
            StatData totalStats = Utility.getStat(list, context);
            // The axis covers the larger of today's total and the rounded-up past maximum.
            // Example: today 7, past max 5.4 gives currentV 7 and maxV 7; today 3, past max 5.4
            // gives currentV 6 and maxV 6.
            if (!(currentV > totalStats.max)) {
                currentV = (int) Math.ceil(totalStats.max);
            }

            // The same list is read three times by switching the index, so each getStat call must
            // come right after its own index loop.
            for (StatFormulaPumpedDailySummary s : list) {
                s.setQueryIndex(3);
            }
            StatData statsPumped = Utility.getStat(list, context);

            for (StatFormulaPumpedDailySummary s : list) {
                s.setQueryIndex(4);
            }
            StatData statsFormula = Utility.getStat(list, context);
            // prevList may be null. Only the index loops are guarded; getStat still receives
            // prevList as is.
            if (prevList != null) {
                for (StatFormulaPumpedDailySummary s : prevList) {
                    s.setQueryIndex(3);
                }
            }
            StatData statsPumpedPrev = Utility.getStat(prevList, context);
            if (prevList != null) {
                for (StatFormulaPumpedDailySummary s : prevList) {
                    s.setQueryIndex(4);
                }
            }
            StatData statsFormulaPrev = Utility.getStat(prevList, context);

            // All six values per series are truncated toward zero, for example a max of 3.0 gives
            // 3 and an average of 1.6 gives 1.
            ret.pumpedAvg = (int) statsPumped.average;
            ret.pumpedMin = (int) statsPumped.min;
            ret.pumpedMax = (int) statsPumped.max;
            ret.pumpedAvgPrev = (int) statsPumpedPrev.average;
            ret.pumpedMinPrev = (int) statsPumpedPrev.min;
            ret.pumpedMaxPrev = (int) statsPumpedPrev.max;

            ret.formulaAvg = (int) statsFormula.average;
            ret.formulaMin = (int) statsFormula.min;
            ret.formulaMax = (int) statsFormula.max;
            ret.formulaAvgPrev = (int) statsFormulaPrev.average;
            ret.formulaMinPrev = (int) statsFormulaPrev.min;
            ret.formulaMaxPrev = (int) statsFormulaPrev.max;

            // currentV already holds a whole number or the positive sentinel, and ceil turns the
            // sentinel into 1. maxV only moves up from 5.
            double dMax = Math.ceil(currentV);
            if (maxV < dMax) {
                maxV = (int) dMax;
            }
            if (maxV == 0 || maxV == Integer.MIN_VALUE) {
                maxV = 5;
            }
        }

        ret.maxValue = maxV;
        return ret;
    }

    /**
     * Which checkbox was clicked.
     */
    private enum Signal {
        Pumped,
        Formula
    }

    /**
     * Pumped flips pumped visibility: both→formula only, pumped only→nothing, nothing→pumped only,
     * formula only→both. Formula flips formula visibility the same way. Then the checked states
     * and the chart are refreshed in that order.
     */
    private void sendSignal(Signal signal) {
        log.entry("sendSignal");
        switch (signal) {
        case Pumped:
            switch (showType) {
                case ShowPumpedFormula:
                    showType = ShowType.ShowFormula;
                    break;
                case ShowPumped:
                    showType = ShowType.ShowNothing;
                    break;
                case ShowNothing:
                    showType = ShowType.ShowPumped;
                    break;
                case ShowFormula:
                    showType = ShowType.ShowPumpedFormula;
                    break;
            }
            break;
        case Formula:
            switch (showType) {
                case ShowPumpedFormula:
                    showType = ShowType.ShowPumped;
                    break;
                case ShowPumped:
                    showType = ShowType.ShowPumpedFormula;
                    break;
                case ShowFormula:
                    showType = ShowType.ShowNothing;
                    break;
                case ShowNothing:
                    showType = ShowType.ShowFormula;
                    break;
            }
            break;
        }

        showShowType();

        showChart();
    }

    /**
     * Sets each checkbox and its series' three value texts to the same checked state, so the value
     * texts mark whether that series is shown.
     */
    private void showShowType() {
        log.entry("showShowType");
        switch (showType) {
        case ShowPumpedFormula:
            checkPumped.setChecked(true);
            textPumpedAvg.setChecked(true);
            textPumpedMin.setChecked(true);
            textPumpedMax.setChecked(true);
            checkFormula.setChecked(true);
            textFormulaAvg.setChecked(true);
            textFormulaMin.setChecked(true);
            textFormulaMax.setChecked(true);
            break;
        case ShowPumped:
            checkPumped.setChecked(true);
            textPumpedAvg.setChecked(true);
            textPumpedMin.setChecked(true);
            textPumpedMax.setChecked(true);
            checkFormula.setChecked(false);
            textFormulaAvg.setChecked(false);
            textFormulaMin.setChecked(false);
            textFormulaMax.setChecked(false);
            break;
        case ShowFormula:
            checkPumped.setChecked(false);
            textPumpedAvg.setChecked(false);
            textPumpedMin.setChecked(false);
            textPumpedMax.setChecked(false);
            checkFormula.setChecked(true);
            textFormulaAvg.setChecked(true);
            textFormulaMin.setChecked(true);
            textFormulaMax.setChecked(true);
            break;
        case ShowNothing:
            checkPumped.setChecked(false);
            textPumpedAvg.setChecked(false);
            textPumpedMin.setChecked(false);
            textPumpedMax.setChecked(false);
            checkFormula.setChecked(false);
            textFormulaAvg.setChecked(false);
            textFormulaMin.setChecked(false);
            textFormulaMax.setChecked(false);
            break;
        }
    }

    /**
     * Sends the current showType to its builder. ShowNothing still sets the max so the axis scale
     * matches the other states.
     */
    private void showChart() {
        log.entry("showChart");
        switch (showType) {
        case ShowPumpedFormula:
            showPumpedFormulaChart();
            break;
        case ShowPumped:
            showPumpedChart();
            break;
        case ShowFormula:
            showFormulaChart();
            break;
        case ShowNothing:
            // Clearing without adding bars leaves only an empty axis.
            chart.clearBarChartData();
            chart.setMax(maxValue);
            break;
        }
    }

    /**
     * Draws pumped counts only, in alternating shades by day. It clears first and returns on null
     * stats, so no stale bars remain.
     */
    private void showPumpedChart() {
        log.entry("showPumpedChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);

        if (stats == null) {
            return;
        }
        ArrayList<StatFormulaPumpedDailySummary> list = stats.statList;
        if (list != null && list.size() > 0) {
            // Each day's offset is counted from the period start. The start day itself (offset 0)
            // and every even offset go to bList in the 50 colour; odd offsets go to aList in the
            // full colour. Example: offset 0 → pumped50, offset 1 → pumped, offset 2 → pumped50.
            Date startDay = BTDateTime.periodStartDay(reviewDay, periodType);
            ArrayList<StatFormulaPumpedDailySummary> aList = new ArrayList<>();
            ArrayList<StatFormulaPumpedDailySummary> bList = new ArrayList<>();

            for (StatFormulaPumpedDailySummary s : list) {
                // Index 3 is set on every day before either list is built, so both bar sets read
                // pumped counts.
                s.setQueryIndex(3);
                int daysBetween = BTDateTime.daysBetween(startDay, s.getDay());
                // Java's % keeps the sign, so a day before the start with offset -1 gives -1 and
                // lands in aList, and -2 gives 0 and lands in bList.
                if (daysBetween % 2 == 0) {
                    bList.add(s);
                } else {
                    aList.add(s);
                }
            }

            // Odd-offset days are added first, then even-offset days, giving two bar sets that
            // differ only in colour.
            BTBarChartData data = new BTBarChartData();
            data.dataList = Utility.makeBarViewData(aList, this.getContext());
            data.barColor = Utility.getAttributeColor(R.attr.pumped, this.getContext());
            chart.addBarChartData(data);

            BTBarChartData data2 = new BTBarChartData();
            data2.dataList = Utility.makeBarViewData(bList, this.getContext());
            data2.barColor = Utility.getAttributeColor(R.attr.pumped50, this.getContext());
            chart.addBarChartData(data2);
        }
    }

    /**
     * Same as showPumpedChart but reads index 4 and uses the formula colours, so both charts split
     * days by the same parity rule.
     */
    private void showFormulaChart() {
        log.entry("showFormulaChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);

        if (stats == null) {
            return;
        }
        ArrayList<StatFormulaPumpedDailySummary> list = stats.statList;
        if (list != null && list.size() > 0) {
            Date startDay = BTDateTime.periodStartDay(reviewDay, periodType);
            ArrayList<StatFormulaPumpedDailySummary> aList = new ArrayList<>();
            ArrayList<StatFormulaPumpedDailySummary> bList = new ArrayList<>();

            for (StatFormulaPumpedDailySummary s : list) {
                // The index is set on all days before the parity split, so both bar sets read
                // formula counts.
                s.setQueryIndex(4);
                int daysBetween = BTDateTime.daysBetween(startDay, s.getDay());
                if (daysBetween % 2 == 0) {
                    bList.add(s);
                } else {
                    aList.add(s);
                }
            }

            BTBarChartData data = new BTBarChartData();
            data.dataList = Utility.makeBarViewData(aList, this.getContext());
            data.barColor = Utility.getAttributeColor(R.attr.formula, this.getContext());
            chart.addBarChartData(data);

            BTBarChartData data2 = new BTBarChartData();
            data2.dataList = Utility.makeBarViewData(bList, this.getContext());
            data2.barColor = Utility.getAttributeColor(R.attr.formula50, this.getContext());
            chart.addBarChartData(data2);
        }
    }

    /**
     * Draws two layers per day group: pumped count in the pumped colour and total count in the
     * formula colour, added in the order pumped, total, pumped50, total50.
     */
    private void showPumpedFormulaChart() {
        log.entry("showPumpedFormulaChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);

        if (stats == null) {
            return;
        }
        ArrayList<StatFormulaPumpedDailySummary> list = stats.statList;
        if (list != null && list.size() > 0) {
            Date startDay = BTDateTime.periodStartDay(reviewDay, periodType);
            ArrayList<StatFormulaPumpedDailySummary> aList = new ArrayList<>();
            ArrayList<StatFormulaPumpedDailySummary> bList = new ArrayList<>();

            // The split is done with no index change; the index is set per group below, just
            // before each builder call.
            for (StatFormulaPumpedDailySummary s : list) {
                int daysBetween = BTDateTime.daysBetween(startDay, s.getDay());
                if (daysBetween % 2 == 0) {
                    bList.add(s);
                } else {
                    aList.add(s);
                }
            }

            // The odd-offset days are switched to pumped counts only right before their pumped
            // bars are built.
            for (StatFormulaPumpedDailySummary s : aList) {
                s.setQueryIndex(3);
            }
            BTBarChartData data = new BTBarChartData();
            data.dataList = Utility.makeBarViewDataWithStartEnd(aList, this.getContext());
            data.barColor = Utility.getAttributeColor(R.attr.pumped, this.getContext());
            chart.addBarChartData(data);

            // The same odd-offset days are switched to total counts for the second layer, so the
            // order of setQueryIndex and builder calls decides what each layer shows.
            for (StatFormulaPumpedDailySummary s : aList) {
                s.setQueryIndex(5);
            }
            BTBarChartData data2 = new BTBarChartData();
            data2.dataList = Utility.makeBarViewDataWithStartEnd(aList, this.getContext());
            data2.barColor = Utility.getAttributeColor(R.attr.formula, this.getContext());
            chart.addBarChartData(data2);

            // Even-offset days repeat the two layers in the 50 colours. Here the pumped layer is
            // built with makeBarViewData and the total layer with makeBarViewDataWithStartEnd.
            for (StatFormulaPumpedDailySummary s : bList) {
                s.setQueryIndex(3);
            }
            BTBarChartData data50 = new BTBarChartData();
            data50.dataList = Utility.makeBarViewData(bList, this.getContext());
            data50.barColor = Utility.getAttributeColor(R.attr.pumped50, this.getContext());
            chart.addBarChartData(data50);

            // After this loop the even-offset days keep index 5. That does not affect
            // getStateInfo, which sets its own index before every getStat call.
            for (StatFormulaPumpedDailySummary s : bList) {
                s.setQueryIndex(5);
            }
            BTBarChartData data250 = new BTBarChartData();
            data250.dataList = Utility.makeBarViewDataWithStartEnd(bList, this.getContext());
            data250.barColor = Utility.getAttributeColor(R.attr.formula50, this.getContext());
            chart.addBarChartData(data250);
        }
    }
}
