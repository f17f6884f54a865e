/*
 * A chart block that shows daily bottle-feeding amounts as a bar chart, with average, minimum and
 * maximum figures for pumped and formula feeds and how each compares with the previous period.
 * showData takes a ChartFormulaStats, computes the figures through the static getStateInfo and
 * fills the labels. It then redraws the chart for the current ShowType. Tapping the pumped or
 * formula icon changes that ShowType through sendSignal, which refreshes the checked state and the
 * chart. Every path switches the shared day-summary objects between their values by setting a
 * query index on them before each statistic or bar series is built.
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
import com.pelromex.babytracker_android.data_objects.ChartFormulaStats;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatFormulaPumpedDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartBlockFeedBottleAmount4 extends ChartBlockBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockFeedBottleAmount4.class);

    /**
     * Which icon was tapped; sendSignal maps it onto a change of ShowType.
     */
    private enum Signal {
        Pumped,
        Formula
    }

    /**
     * Encodes two independent on/off flags, pumped and formula, as four states; every tap flips
     * exactly one of them.
     */
    private enum ShowType {
        ShowPumpedFormula,
        ShowPumped,
        ShowFormula,
        ShowNothing
    }

    /**
     * Figures computed by getStateInfo. Fields without Prev describe the current list and fields
     * ending in Prev describe prevStatList. maxValue is the chart's upper bound, never below 5
     * when the list is non-empty.
     */
    public static class StatInfo {
        public float pumpedAvg, pumpedMin, pumpedMax;
        public float formulaAvg, formulaMin, formulaMax;
        public float pumpedAvgPrev, pumpedMinPrev, pumpedMaxPrev;
        public float formulaAvgPrev, formulaMinPrev, formulaMaxPrev;
        public int maxValue;
    }

    private ChartBaseView chart;
    private CheckedTextView textPumpedAvg, textPumpedMin, textPumpedMax;
    private TextView textPumpedAvgPrev, textPumpedMinPrev, textPumpedMaxPrev;
    private CheckedTextView textFormulaAvg, textFormulaMin, textFormulaMax;
    private TextView textFormulaAvgPrev, textFormulaMinPrev, textFormulaMaxPrev;
    private CheckBox checkPumped, checkFormula;

    private Date reviewDay;
    private ChartPeriodType periodType;
    /**
     * Starts with both series shown; initChildView resets it the same way.
     */
    private ShowType showType = ShowType.ShowPumpedFormula;
    /**
     * Upper bound passed to chart.setMax. showData only replaces it when the current list has
     * entries; otherwise it keeps its last value.
     */
    private int maxValue = 5;

    /**
     * Stays null until showData runs, and each chart method returns early after clearing while it
     * is null.
     */
    private ChartFormulaStats stats = null;

    @Override
    protected int getLayoutID() { return R.layout.chart_feed_bottle_amount4; }

    @Override
    public ChartBlockType getType () { return ChartBlockType.ChartBlockTypeFeedBottleAmount; }

    public ChartBlockFeedBottleAmount4(Context context) {
        super(context);
    }

    public ChartBlockFeedBottleAmount4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets defaults of today and a weekly period until showData replaces them, binds every label,
     * and picks the unit label from the configured volume measure.
     */
    @Override
    protected void initChildView(View parent) {
        log.entry ("initChildView");
        showType = ShowType.ShowPumpedFormula;
        reviewDay = new Date ();
        periodType = ChartPeriodType.ChartPeriodTypeWeekly;

        textPumpedAvg = parent.findViewById(R.id.chart_feed_bottle_amount_pumped_average_value);
        textPumpedMin = parent.findViewById(R.id.chart_feed_bottle_amount_pumped_min_value);
        textPumpedMax = parent.findViewById(R.id.chart_feed_bottle_amount_pumped_max_value);
        textPumpedAvgPrev = parent.findViewById(R.id.chart_feed_bottle_amount_pumped_average_prev);
        textPumpedMinPrev = parent.findViewById(R.id.chart_feed_bottle_amount_pumped_min_prev);
        textPumpedMaxPrev = parent.findViewById(R.id.chart_feed_bottle_amount_pumped_max_prev);
        textFormulaAvg = parent.findViewById(R.id.chart_feed_bottle_amount_formula_average_value);
        textFormulaMin = parent.findViewById(R.id.chart_feed_bottle_amount_formula_min_value);
        textFormulaMax = parent.findViewById(R.id.chart_feed_bottle_amount_formula_max_value);
        textFormulaAvgPrev = parent.findViewById(R.id.chart_feed_bottle_amount_formula_average_prev);
        textFormulaMinPrev = parent.findViewById(R.id.chart_feed_bottle_amount_formula_min_prev);
        textFormulaMaxPrev = parent.findViewById(R.id.chart_feed_bottle_amount_formula_max_prev);
        // Each icon only toggles its own series; the actual state change happens in sendSignal.
        checkPumped = parent.findViewById(R.id.chart_feed_bottle_amount_pumped_icon);
        checkPumped.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignal(Signal.Pumped);
            }
        });
        checkFormula = parent.findViewById(R.id.chart_feed_bottle_amount_formula_icon);
        checkFormula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignal(Signal.Formula);
            }
        });
        chart = parent.findViewById(R.id.chart_feed_bottle_amount_chart);
        TextView unitText = parent.findViewById(R.id.chart_feed_bottle_amount_unit);
        // The unit label reads ounces when the configuration uses English volume measure and
        // millilitres otherwise.
        SingletoneHolder singlton = SingletoneHolder.getInstance(unitText.getContext());
        if (singlton.getConfiguration().isUsesEnglishVolumeMeasure()) unitText.setText(getResources().getString (R.string.oz_));
        else unitText.setText(getResources().getString (R.string.ml_9830e1f81f623b33106acc186b93374e));
    }

    /**
     * Fills the twelve labels in one of three ways and then draws the chart. A non-empty current
     * list shows computed figures. An empty current list with a non-empty previous list shows
     * zeros and a full drop. Anything else shows zeros and dashes.
     */
    @Override
    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {
        log.entry ("showData");
        // The cast throws ClassCastException if a different ChartStatsBase subtype is passed; a
        // null value passes and leads to the dash branch.
        this.stats = (ChartFormulaStats) stats;
        this.reviewDay = reviewDay;
        this.periodType = periodType;
        chart.setReviewDay(reviewDay);
        chart.setPeriodType(periodType);

        ArrayList<StatFormulaPumpedDailySummary> statList = null;
        if (this.stats != null) {
            statList = this.stats.statList;
        }
        if (statList != null && statList.size() > 0) {
            StatInfo info = getStateInfo(statList, this.stats.prevStatList, getContext());

            // Values show at most two decimal places, so a value of 3.456 displays as 3.46 in the
            // locale's format.
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(2);
            textPumpedAvg.setText(numberFormat.format(info.pumpedAvg));
            textPumpedMin.setText(numberFormat.format(info.pumpedMin));
            textPumpedMax.setText(numberFormat.format(info.pumpedMax));
            textPumpedAvgPrev.setText(Utility.compareString(info.pumpedAvg, info.pumpedAvgPrev));
            textPumpedMinPrev.setText(Utility.compareString(info.pumpedMin, info.pumpedMinPrev));
            textPumpedMaxPrev.setText(Utility.compareString(info.pumpedMax, info.pumpedMaxPrev));

            textFormulaAvg.setText(numberFormat.format(info.formulaAvg));
            textFormulaMin.setText(numberFormat.format(info.formulaMin));
            textFormulaMax.setText(numberFormat.format(info.formulaMax));
            textFormulaAvgPrev.setText(Utility.compareString(info.formulaAvg, info.formulaAvgPrev));
            textFormulaMinPrev.setText(Utility.compareString(info.formulaMin, info.formulaMinPrev));
            textFormulaMaxPrev.setText(Utility.compareString(info.formulaMax, info.formulaMaxPrev));

            // Only this branch updates the chart bound; the zero branches leave the previous
            // maxValue in place.
            maxValue = info.maxValue;
        } else if (statList != null && statList.size() == 0
                && this.stats.prevStatList != null && this.stats.prevStatList.size() > 0) {
            // Reached only when the current list exists but is empty while the previous period had
            // data, so every figure is shown as a complete drop.
            textPumpedAvg.setText("0");
            textPumpedMin.setText("0");
            textPumpedMax.setText("0");
            textPumpedAvgPrev.setText("\u2193 100%");
            textPumpedMinPrev.setText("\u2193 100%");
            textPumpedMaxPrev.setText("\u2193 100%");
            textFormulaAvg.setText("0");
            textFormulaMin.setText("0");
            textFormulaMax.setText("0");
            textFormulaAvgPrev.setText("\u2193 100%");
            textFormulaMinPrev.setText("\u2193 100%");
            textFormulaMaxPrev.setText("\u2193 100%");
        } else {
            // Covers a null stats object, a null list, and an empty list with no previous data;
            // with nothing to compare against, the comparison labels show a dash.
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

        // The chart is redrawn on every call even when no figures were computed; the chart methods
        // clear it and return when there is no data.
        showChart();
    }

    /**
     * The same list is read three times with query index 2, 0 and 1. Index 2 sets the chart bound,
     * 0 gives the pumped figures and 1 gives the formula figures. prevStatList is read with 0 and
     * then 1 for the comparison figures. The items are left with index 1, and prevStatList items
     * are also mutated. An empty or null list returns all zeros with maxValue 5.
     */
    public static StatInfo getStateInfo(ArrayList<StatFormulaPumpedDailySummary> statList, ArrayList<StatFormulaPumpedDailySummary> prevStatList, Context context) {
        int maxValue = 5;
        // Float.MIN_VALUE is the smallest positive float, not the most negative. Without today's
        // entry, the comparison below picks stats.max unless that max is zero or less, in which
        // case ceil gives 1 and the clamp turns it into 5.
        float maxAmount = Float.MIN_VALUE;
        StatData stats, statsPrev;

        StatInfo info = new StatInfo();
        if (statList == null || statList.size() <= 0) {

        } else {
            StatFormulaPumpedDailySummary lastStat = statList.get (statList.size() - 1);
            // today's entry only raises the chart max; it is left out of the statistics
            if (BTDateTime.isSameDay(new Date(), lastStat.getDay())) {
                maxAmount = lastStat.getTotalAmountSum();
                // A new list is made so the caller's list keeps today's entry, but it holds the
                // same item objects, so the query index changes below still reach the caller's
                // items.
                statList = new ArrayList<> (statList.subList (0, statList.size() - 1));
            }
            // This pass is used only to get a maximum for scaling the chart; its averages are
            // overwritten by the next getStat call.
            for (StatFormulaPumpedDailySummary stat : statList) {
                stat.setQueryIndex(2);
            }
            stats = Utility.getStat(statList, context);

            // Today's total can exceed the past days' maximum; for example, a total of 7.2 against
            // a max of 6.5 gives ceil(7.2) = 8.
            if (maxAmount > stats.max) {
                maxValue = (int) Math.ceil(maxAmount);
            } else {
                maxValue = (int) Math.ceil(stats.max);
            }

            // Switching to index 0 before getStat makes these the figures stored as pumped below.
            for (StatFormulaPumpedDailySummary stat : statList) {
                stat.setQueryIndex(0);
            }
            stats = Utility.getStat(statList, context);

            // Index 1 feeds the formula figures, despite the local name statsPrev.
            for (StatFormulaPumpedDailySummary stat : statList) {
                stat.setQueryIndex(1);
            }
            statsPrev = Utility.getStat(statList, context);

            // prevStatList may be null, so its items are only re-indexed when it exists; getStat
            // still receives it either way.
            if (prevStatList != null) {
                for (StatFormulaPumpedDailySummary stat : prevStatList) {
                    stat.setQueryIndex(0);
                }
            }
            StatData prevStats = Utility.getStat(prevStatList, context);

            if (prevStatList != null) {
                for (StatFormulaPumpedDailySummary stat : prevStatList) {
                    stat.setQueryIndex(1);
                }
            }
            StatData prevStatsPrev = Utility.getStat(prevStatList, context);
            // Pumped figures come from the index-0 passes over both lists.
            info.pumpedAvg = stats.average;
            info.pumpedMin = stats.min;
            info.pumpedMax = stats.max;
            info.pumpedAvgPrev = prevStats.average;
            info.pumpedMinPrev = prevStats.min;
            info.pumpedMaxPrev = prevStats.max;
            // Formula figures come from the index-1 passes over both lists.
            info.formulaAvg = statsPrev.average;
            info.formulaMin = statsPrev.min;
            info.formulaMax = statsPrev.max;
            info.formulaAvgPrev = prevStatsPrev.average;
            info.formulaMinPrev = prevStatsPrev.min;
            info.formulaMaxPrev = prevStatsPrev.max;
            // Applies a floor of 5, so a computed 3 becomes 5 while a computed 8 stays 8.
            double maxTemp = Math.ceil (maxValue);
            if (5 < maxTemp) maxValue = (int) maxTemp;
            else maxValue = 5;
            if (maxValue == 0 || maxValue == Integer.MIN_VALUE) maxValue = 5;
        }
        // For an empty list this is still the initial 5.
        info.maxValue = maxValue;
        return info;
    }

    /**
     * Flips one flag of the two-flag state. For example, ShowPumpedFormula with a Pumped tap gives
     * ShowFormula, and a Formula tap then gives ShowNothing. Checked state must be refreshed
     * before the chart so the icons and bars agree.
     */
    private void sendSignal(Signal signal) {
        log.entry ("sendSignal");
        switch (signal) {
            case Pumped:
                switch (showType) {
                    case ShowPumpedFormula:
                        showType = ShowType.ShowFormula;
                        break;
                    case ShowPumped:
                        showType = ShowType.ShowNothing;
                        break;
                    case ShowFormula:
                        showType = ShowType.ShowPumpedFormula;
                        break;
                    case ShowNothing:
                        showType = ShowType.ShowPumped;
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
        showShowType ();
        showChart();
    }

    /**
     * Mirrors showType onto both icons and the six value labels. Within this class only sendSignal
     * calls it, so before the first tap the checked state is whatever the layout defines.
     */
    private void showShowType() {
        log.entry ("showShowType");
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
     * Dispatches on showType to one of three bar builders.
     */
    private void showChart() {
        log.entry ("showChart");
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
                // Even with nothing shown, the bound is still set so the empty chart keeps the
                // same scale.
                chart.clearBarChartData();
                chart.setMax(maxValue);
                break;
        }
    }

    /**
     * Every drawing method clears first and sets the bound before its data check, so an empty data
     * set still leaves a cleared, scaled chart.
     */
    private void showPumpedChart() {
        log.entry ("showPumpedChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);
        if (stats == null || stats.statList == null || stats.statList.size() <= 0) return;

        ArrayList<StatFormulaPumpedDailySummary> oddDays = new ArrayList<>();
        ArrayList<StatFormulaPumpedDailySummary> evenDays = new ArrayList<>();
        BTBarChartData barData;
        // Parity is counted from the start of the period that contains reviewDay.
        Date periodStartDay = BTDateTime.periodStartDay(reviewDay, periodType);
        // alternate the bar shade by day parity within the period
        for (StatFormulaPumpedDailySummary dayStats : stats.statList) {
            dayStats.setQueryIndex (0);
            // Day 0 of the period goes to evenDays and day 1 to oddDays. Odd days use the full
            // pumped colour and even days the 50 variant. A day before the period start gives a
            // negative remainder in Java, so it counts as odd.
            if (BTDateTime.daysBetween(periodStartDay, dayStats.getDay()) % 2 == 0) evenDays.add (dayStats);
            else oddDays.add(dayStats);
        }

        barData = new BTBarChartData();
        barData.dataList= Utility.makeBarViewData(oddDays, getContext());
        barData.barColor= Utility.getAttributeColor(R.attr.pumped, getContext());
        chart.addBarChartData(barData);

        barData = new BTBarChartData();
        barData.dataList= Utility.makeBarViewData(evenDays, getContext());
        barData.barColor= Utility.getAttributeColor(R.attr.pumped50, getContext());
        chart.addBarChartData(barData);
    }

    /**
     * Same as showPumpedChart but reads index 1 and uses the formula colours.
     */
    private void showFormulaChart() {
        log.entry ("showFormulaChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);
        if (stats == null || stats.statList == null || stats.statList.size() <= 0) return;

        ArrayList<StatFormulaPumpedDailySummary> oddDays = new ArrayList<>();
        ArrayList<StatFormulaPumpedDailySummary> evenDays = new ArrayList<>();
        BTBarChartData barData;
        Date periodStartDay = BTDateTime.periodStartDay(reviewDay, periodType);
        for (StatFormulaPumpedDailySummary dayStats : stats.statList) {
            // The index is set per item before the split so the bar builders below read the
            // formula value.
            dayStats.setQueryIndex (1);
            if (BTDateTime.daysBetween(periodStartDay, dayStats.getDay()) % 2 == 0) evenDays.add (dayStats);
            else oddDays.add(dayStats);
        }

        barData = new BTBarChartData();
        barData.dataList= Utility.makeBarViewData(oddDays, getContext());
        barData.barColor= Utility.getAttributeColor(R.attr.formula, getContext());
        chart.addBarChartData(barData);

        barData = new BTBarChartData();
        barData.dataList= Utility.makeBarViewData(evenDays, getContext());
        barData.barColor= Utility.getAttributeColor(R.attr.formula50, getContext());
        chart.addBarChartData(barData);
    }

    /**
     * Draws four series, pumped and index-2 values for odd days and then for even days. Each list
     * is re-indexed just before its builder call, so the order of setting and building matters.
     * The items are left with index 2.
     */
    private void showPumpedFormulaChart() {
        log.entry ("showPumpedFormulaChart");
        chart.clearBarChartData();
        chart.setMax(maxValue);
        if (stats == null || stats.statList == null || stats.statList.size() <= 0) return;

        ArrayList<StatFormulaPumpedDailySummary> oddDays = new ArrayList<>();
        ArrayList<StatFormulaPumpedDailySummary> evenDays = new ArrayList<>();
        BTBarChartData barData;
        Date periodStartDay = BTDateTime.periodStartDay(reviewDay, periodType);
        // Unlike the single-series methods, the query index is not set during the split; it is set
        // per list below.
        for (StatFormulaPumpedDailySummary dayStats : stats.statList) {
            if (BTDateTime.daysBetween(periodStartDay, dayStats.getDay()) % 2 == 0) evenDays.add (dayStats);
            else oddDays.add(dayStats);
        }

        // Index 0 gives the pumped series for odd days in the full pumped colour.
        for (StatFormulaPumpedDailySummary dayStats : oddDays) {
            dayStats.setQueryIndex (0);
        }
        barData = new BTBarChartData();
        barData.dataList= Utility.makeBarViewDataWithStartEnd(oddDays, getContext());
        barData.barColor= Utility.getAttributeColor(R.attr.pumped, getContext());
        chart.addBarChartData(barData);

        // Re-indexing the same odd-day objects to 2 gives the second series, drawn in the formula
        // colour.
        for (StatFormulaPumpedDailySummary dayStats : oddDays) {
            dayStats.setQueryIndex (2);
        }
        barData = new BTBarChartData();
        barData.dataList= Utility.makeBarViewDataWithStartEnd(oddDays, getContext());
        barData.barColor= Utility.getAttributeColor(R.attr.formula, getContext());
        chart.addBarChartData(barData);

        // Even days repeat the same two steps with the 50 colour variants.
        for (StatFormulaPumpedDailySummary dayStats : evenDays) {
            dayStats.setQueryIndex (0);
        }
        barData = new BTBarChartData();
        barData.dataList= Utility.makeBarViewData(evenDays, getContext());
        barData.barColor= Utility.getAttributeColor(R.attr.pumped50, getContext());
        chart.addBarChartData(barData);

        // After this loop, every even-day item is left at index 2.
        for (StatFormulaPumpedDailySummary dayStats : evenDays) {
            dayStats.setQueryIndex (2);
        }
        barData = new BTBarChartData();
        barData.dataList= Utility.makeBarViewDataWithStartEnd(evenDays, getContext());
        barData.barColor= Utility.getAttributeColor(R.attr.formula50, getContext());
        chart.addBarChartData(barData);
    }
}
