/*
 * Shows a chart block of nursing statistics with three selectable series (total, left and right).
 * Each series is summarised as average, minimum and maximum for the current period, compared
 * against the previous period, and drawn as daily bars. After initChildView binds the views and
 * wires the three checkboxes, showData stores the stats, review day and period, fills nine value
 * texts and nine comparison texts from getStateInfo, then redraws through showChart. A checkbox
 * click runs sendSignal, which updates the single showType selection, then showShowType syncs the
 * checked states and showChart rebuilds the bars. The statistics code and the chart code share the
 * StatNursingDailySummary objects, and each re-points their query index before reading them, so no
 * step may rely on the index another step left behind.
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
import com.pelromex.babytracker_android.data_objects.ChartNursingStats;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatNursingDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Extends ChartBlockBase4 by supplying its layout id, block type, view binding and data display
 * for the nursing series.
 */
public class ChartBlockFeedNursingTimes4 extends ChartBlockBase4 {

    /**
     * Identifies which checkbox was clicked; sendSignal combines it with the current showType to
     * pick the next showType.
     */
    private enum Signal {
        Total,
        Left,
        Right
    }

    /**
     * At most one series is highlighted and charted at a time, and ShowNothing means none;
     * showShowType and showChart both switch on this value.
     */
    private enum ShowType {
        ShowTotal,
        ShowLeft,
        ShowRight,
        ShowNothing
    }

    /**
     * Integer results of getStateInfo: avg, min and max for total, left and right, each with its
     * previous-period counterpart, plus maxValue, the chart's vertical scale. Every figure is
     * truncated from the float fields of StatData, so an average of 3.8 becomes 3. Public and
     * static so the figures can be computed without an instance of this view.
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
         * Upper bound for the chart axis; getStateInfo starts it at 5 and only raises it, so it is
         * at least 5.
         */
        public int maxValue;
    }

    static final XLogger log =  XLoggerFactory.getXLogger(ChartBlockFeedNursingTimes4.class);

    /**
     * Current selection; initChildView resets it to ShowTotal, and afterwards only sendSignal
     * changes it.
     */
    private ShowType showType = ShowType.ShowTotal;

    /**
     * Day and period last passed to showData; the chart methods use them to find the period's
     * first day for alternating the bar colours.
     */
    private Date reviewDay;
    private ChartPeriodType periodType;
    /**
     * Axis maximum that every chart method applies through chart.setMax; showData resets it to 5
     * and replaces it with getStateInfo's value only when the current period has entries.
     */
    private int maxValue = 5;

    /**
     * Last data given to showData, cast to ChartNursingStats; it is null until then, and the chart
     * methods treat null as having no bars.
     */
    private ChartNursingStats stats = null;

    private CheckBox checkTotal;
    private CheckBox checkLeft;
    private CheckBox checkRight;

    /**
     * Value texts are CheckedTextViews so showShowType can mark the row of the selected series;
     * the comparison texts are plain TextViews with no check state.
     */
    private CheckedTextView textTotalAvg;
    private CheckedTextView textTotalMin;
    private CheckedTextView textTotalMax;
    private TextView textTotalAvgPrev;
    private TextView textTotalMinPrev;
    private TextView textTotalMaxPrev;

    private CheckedTextView textLAvg;
    private CheckedTextView textLMin;
    private CheckedTextView textLMax;
    private TextView textLAvgPrev;
    private TextView textLMinPrev;
    private TextView textLMaxPrev;

    private CheckedTextView textRAvg;
    private CheckedTextView textRMin;
    private CheckedTextView textRMax;
    private TextView textRAvgPrev;
    private TextView textRMinPrev;
    private TextView textRMaxPrev;

    private ChartBaseView chart;

    public ChartBlockFeedNursingTimes4(Context context) {
        super(context);
    }

    public ChartBlockFeedNursingTimes4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Layout resource holding the views whose ids initChildView looks up.
     */
    @Override
    protected int getLayoutID() {
        return R.layout.chart_feed_nursing_timer4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeFeedNursingTimes;
    }

    /**
     * Resets the selection to ShowTotal, the review day to now and the period to weekly, binds
     * every view, then calls showShowType. The views must be bound first because showShowType
     * dereferences all of them. No bars are drawn here; drawing happens only when showData or a
     * click reaches showChart.
     */
    @Override
    protected void initChildView(View view) {

        log.entry("initChildView");


        showType = ShowType.ShowTotal;
        reviewDay = new Date();
        periodType = ChartPeriodType.ChartPeriodTypeWeekly;


        textTotalAvg = (CheckedTextView) view.findViewById(R.id.chart_feed_nursing_times_total_average_value);
        textTotalMin = (CheckedTextView) view.findViewById(R.id.chart_feed_nursing_times_total_min_value);
        textTotalMax = (CheckedTextView) view.findViewById(R.id.chart_feed_nursing_times_total_max_value);
        textTotalAvgPrev = (TextView) view.findViewById(R.id.chart_feed_nursing_times_total_average_prev);
        textTotalMinPrev = (TextView) view.findViewById(R.id.chart_feed_nursing_times_total_min_prev);
        textTotalMaxPrev = (TextView) view.findViewById(R.id.chart_feed_nursing_times_total_max_prev);

        textLAvg = (CheckedTextView) view.findViewById(R.id.chart_feed_nursing_times_l_average_value);
        textLMin = (CheckedTextView) view.findViewById(R.id.chart_feed_nursing_times_l_min_value);
        textLMax = (CheckedTextView) view.findViewById(R.id.chart_feed_nursing_times_l_max_value);
        textLAvgPrev = (TextView) view.findViewById(R.id.chart_feed_nursing_times_l_average_prev);
        textLMinPrev = (TextView) view.findViewById(R.id.chart_feed_nursing_times_l_min_prev);
        textLMaxPrev = (TextView) view.findViewById(R.id.chart_feed_nursing_times_l_max_prev);

        textRAvg = (CheckedTextView) view.findViewById(R.id.chart_feed_nursing_times_r_average_value);
        textRMin = (CheckedTextView) view.findViewById(R.id.chart_feed_nursing_times_r_min_value);
        textRMax = (CheckedTextView) view.findViewById(R.id.chart_feed_nursing_times_r_max_value);
        textRAvgPrev = (TextView) view.findViewById(R.id.chart_feed_nursing_times_r_average_prev);
        textRMinPrev = (TextView) view.findViewById(R.id.chart_feed_nursing_times_r_min_prev);
        textRMaxPrev = (TextView) view.findViewById(R.id.chart_feed_nursing_times_r_max_prev);


        checkTotal = (CheckBox) view.findViewById(R.id.chart_feed_nursing_times_total_icon);
        // Each checkbox forwards its click to sendSignal. A CheckBox toggles itself on click, and
        // showShowType then sets every checkbox explicitly, so only the selected series stays
        // checked.
        checkTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignal(Signal.Total);
            }
        });
        checkLeft = (CheckBox) view.findViewById(R.id.chart_feed_nursing_times_l_icon);
        checkLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignal(Signal.Left);
            }
        });

        checkRight = (CheckBox) view.findViewById(R.id.chart_feed_nursing_times_r_icon);
        checkRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sendSignal(Signal.Right);
            }
        });

        chart = (ChartBaseView) view.findViewById(R.id.chart_feed_nursing_times_chart);
        // Applies the default ShowTotal checked states so the UI matches showType before any data
        // arrives.
        showShowType();
    }

    /**
     * Stores the arguments first because showChart reads stats, reviewDay and periodType from the
     * fields. It then fills the texts through one of three branches and finally redraws. The cast
     * requires data to be a ChartNursingStats or null; any other subtype throws
     * ClassCastException.
     */
    @Override
    public void showData(ChartStatsBase data, Date reviewDay, ChartPeriodType periodType) {

        log.entry("showData");

        this.stats = (ChartNursingStats) data;
        this.reviewDay = reviewDay;
        this.periodType = periodType;

        chart.setReviewDay(reviewDay);
        chart.setPeriodType(periodType);

        // A null stats leaves statList null, which sends control to the last branch, showing zeros
        // and dashes.
        ArrayList<StatNursingDailySummary> statList = null;
        if (stats != null) {
            statList = stats.statList;
        }

        // Reset so a larger scale from earlier data does not persist when the new data has no
        // current entries.
        maxValue = 5;
        if(statList != null && statList.size() > 0) {

            // getStateInfo re-points the shared summaries' query indexes, but showChart below sets
            // them again before drawing, so this call must stay before showChart.
            StatInfo statInfo = getStateInfo( statList, stats.prevStatList, getContext());

            textTotalAvg.setText(String.format("%d", statInfo.totalAvg));
            textTotalMin.setText(String.format("%d", statInfo.totalMin));
            textTotalMax.setText(String.format("%d", statInfo.totalMax));

            // Each comparison pairs a current figure with the same figure from the previous
            // period, for example totalAvg against totalAvgPrev.
            textTotalAvgPrev.setText(Utility.compareString(statInfo.totalAvg, statInfo.totalAvgPrev));
            textTotalMinPrev.setText(Utility.compareString(statInfo.totalMin, statInfo.totalMinPrev));
            textTotalMaxPrev.setText(Utility.compareString(statInfo.totalMax, statInfo.totalMaxPrev));

            textLAvg.setText(String.format("%d", statInfo.leftAvg));
            textLMin.setText(String.format("%d", statInfo.leftMin));
            textLMax.setText(String.format("%d", statInfo.leftMax));

            textLAvgPrev.setText(Utility.compareString(statInfo.leftAvg, statInfo.leftAvgPrev));
            textLMinPrev.setText(Utility.compareString(statInfo.leftMin, statInfo.leftMinPrev));
            textLMaxPrev.setText(Utility.compareString(statInfo.leftMax, statInfo.leftMaxPrev));

            textRAvg.setText(String.format("%d", statInfo.rightAvg));
            textRMin.setText(String.format("%d", statInfo.rightMin));
            textRMax.setText(String.format("%d", statInfo.rightMax));

            textRAvgPrev.setText(Utility.compareString(statInfo.rightAvg, statInfo.rightAvgPrev));
            textRMinPrev.setText(Utility.compareString(statInfo.rightMin, statInfo.rightMinPrev));
            textRMaxPrev.setText(Utility.compareString(statInfo.rightMax, statInfo.rightMaxPrev));

            maxValue = statInfo.maxValue;

        } else if(statList != null && statList.size() == 0 && stats.prevStatList != null && stats.prevStatList.size() > 0) {

            // Reached when this period has no entries but the previous one has some. Every figure
            // is 0 and every comparison shows a full drop, since any positive previous value
            // falling to 0 is a 100% decrease. stats is non-null here because statList was read
            // from it.
            textTotalAvg.setText("0");
            textTotalMin.setText("0");
            textTotalMax.setText("0");
            textTotalAvgPrev.setText("\u2193 100%");
            textTotalMinPrev.setText("\u2193 100%");
            textTotalMaxPrev.setText("\u2193 100%");

            textLAvg.setText("0");
            textLMin.setText("0");
            textLMax.setText("0");
            textLAvgPrev.setText("\u2193 100%");
            textLMinPrev.setText("\u2193 100%");
            textLMaxPrev.setText("\u2193 100%");

            textRAvg.setText("0");
            textRMin.setText("0");
            textRMax.setText("0");
            textRAvgPrev.setText("\u2193 100%");
            textRMinPrev.setText("\u2193 100%");
            textRMaxPrev.setText("\u2193 100%");

        } else {

            // Reached when stats or its list is null, or when the current list is empty and the
            // previous one is null or empty. Every figure is zero and every comparison shows a
            // dash because there is nothing to compare against.
            textTotalAvg.setText("0");
            textTotalMin.setText("0");
            textTotalMax.setText("0");
            textTotalAvgPrev.setText("-");
            textTotalMinPrev.setText("-");
            textTotalMaxPrev.setText("-");

            textLAvg.setText("0");
            textLMin.setText("0");
            textLMax.setText("0");
            textLAvgPrev.setText("-");
            textLMinPrev.setText("-");
            textLMaxPrev.setText("-");

            textRAvg.setText("0");
            textRMin.setText("0");
            textRMax.setText("0");
            textRAvgPrev.setText("-");
            textRMinPrev.setText("-");
            textRMaxPrev.setText("-");

        }

        // Redraws in every branch; with no current entries, each chart method only clears the bars
        // and applies the default scale of 5.
        showChart();
    }

    // Query index 0 selects the total count, 4 the left side and 5 the right side.
    public static StatInfo getStateInfo( ArrayList<StatNursingDailySummary> statList, ArrayList<StatNursingDailySummary> prevStatList, Context context) {

        // Computes each series by setting every summary's query index and calling Utility.getStat
        // on the whole list. The three passes re-use the same objects, so each pass must set its
        // index right before its getStat call, and the method leaves both lists at index 5. It
        // needs only the two lists and a Context.
        int maxValue;
        int totalAvg;
        int totalMin;
        int leftAvg;
        int leftMin;
        int rightAvg;
        int rightMin;

        int totalAvgPrev;
        int totalMinPrev;
        int leftAvgPrev;
        int leftMinPrev;
        int rightAvgPrev;
        int rightMinPrev;

        int totalMax;
        int leftMax;
        int rightMax;

        int totalMaxPrev;
        int leftMaxPrev;
        int rightMaxPrev;

        StatInfo statInfo = new StatInfo();

        // With no current entries, every figure is 0 and the scale is 5, whatever the previous
        // list holds.
        if(statList != null && statList.size() > 0) {
            // Only the last entry is checked against today. If it falls on today, it is dropped
            // from a copy of the list, so the period's figures cover only earlier days, while
            // today's count can still raise the chart scale.
            StatNursingDailySummary todaySummary = statList.get(statList.size()-1);

            // Float.MIN_VALUE is the smallest positive float; when today is absent, the check
            // below replaces it with the rounded-up historical max whenever that max is at least
            // as large.
            float totalMaxToday = Float.MIN_VALUE;
            if(BTDateTime.isSameDay(new Date(),todaySummary.getDay())) {
                // Copying the sublist leaves the caller's list unchanged; only the local reference
                // is reassigned, and today's summary keeps whatever query index it already had.
                ArrayList<StatNursingDailySummary> rearList = new ArrayList<>(statList.subList(0,statList.size()-1));
                totalMaxToday = todaySummary.getCountSum();
                statList = rearList;
            }

            for (StatNursingDailySummary summary : statList) {
                summary.setQueryIndex(0);
            }

            StatData totalStat = Utility.getStat(statList, context);

            // Keeps today's count only when it exceeds the historical max, otherwise takes that
            // max rounded up. Example: a max of 7.2 with today at 9 keeps 9; with today at 3 it
            // gives 8.
            if(!(totalMaxToday > totalStat.max)) {
                totalMaxToday = (int)Math.ceil(totalStat.max);
            }

            for (StatNursingDailySummary summary : statList) {
                summary.setQueryIndex(4);
            }

            StatData leftStat = Utility.getStat(statList, false, context);
            for (StatNursingDailySummary summary : statList) {
                summary.setQueryIndex(5);
            }

            StatData rightStat = Utility.getStat(statList, false, context);

            StatData totalPrevStat;
            StatData leftPrevStat;
            StatData rightPrevStat;

            // The previous period follows the same index order. When prevStatList is null,
            // default-constructed StatData objects supply the previous-period figures instead.
            if(prevStatList != null) {

                for (StatNursingDailySummary summary : prevStatList) {
                    summary.setQueryIndex(0);
                }

                totalPrevStat = Utility.getStat(prevStatList, context);
                for (StatNursingDailySummary summary : prevStatList) {
                    summary.setQueryIndex(4);
                }

                leftPrevStat = Utility.getStat(prevStatList,false,context);

                for (StatNursingDailySummary summary : prevStatList) {
                    summary.setQueryIndex(5);
                }
                rightPrevStat = Utility.getStat(prevStatList,false,context);

            } else {
                totalPrevStat = new StatData();
                leftPrevStat = new StatData();
                rightPrevStat = new StatData();
            }

            // The casts truncate toward zero, so an average of 3.8 is shown as 3.
            totalAvg = (int)totalStat.average;
            totalMin = (int)totalStat.min;
            totalMax = (int)totalStat.max;

            totalAvgPrev = (int)totalPrevStat.average;
            totalMinPrev = (int)totalPrevStat.min;
            totalMaxPrev = (int)totalPrevStat.max;

            leftAvg = (int)leftStat.average;
            leftMin = (int)leftStat.min;
            leftMax = (int)leftStat.max;

            leftAvgPrev = (int)leftPrevStat.average;
            leftMinPrev = (int)leftPrevStat.min;
            leftMaxPrev = (int)leftPrevStat.max;

            rightAvg = (int)rightStat.average;
            rightMin = (int)rightStat.min;
            rightMax = (int)rightStat.max;

            rightAvgPrev = (int)rightPrevStat.average;
            rightMinPrev = (int)rightPrevStat.min;
            rightMaxPrev = (int)rightPrevStat.max;

            // The scale starts at 5 and rises to the chosen count: 8.0 gives 8, while 4.0 leaves
            // it at 5; the float is truncated when assigned.
            maxValue = 5;
            if(maxValue < totalMaxToday) {
                maxValue = (int)totalMaxToday;
            }

            if(maxValue == 0 || maxValue == Integer.MIN_VALUE) {
                maxValue = 5;
            }

        } else {
            totalAvg = 0;
            totalMin = 0;
            totalMax = 0;

            totalAvgPrev = 0;
            totalMinPrev = 0;
            totalMaxPrev = 0;

            leftAvg = 0;
            leftMin = 0;
            leftMax = 0;
            leftAvgPrev = 0;
            leftMinPrev = 0;
            leftMaxPrev = 0;

            rightAvg = 0;
            rightMin = 0;
            rightMax = 0;
            rightAvgPrev = 0;
            rightMinPrev = 0;
            rightMaxPrev = 0;

            maxValue = 5;
        }

        // Copies every local into the result; both branches above assign all of them, which Java's
        // definite-assignment rule requires.
        statInfo.totalAvg = totalAvg;
        statInfo.totalMin = totalMin;
        statInfo.totalMax = totalMax;

        statInfo.totalAvgPrev = totalAvgPrev;
        statInfo.totalMinPrev = totalMinPrev;
        statInfo.totalMaxPrev = totalMaxPrev;

        statInfo.leftAvg = leftAvg;
        statInfo.leftMin = leftMin;
        statInfo.leftMax = leftMax;

        statInfo.leftAvgPrev = leftAvgPrev;
        statInfo.leftMinPrev = leftMinPrev;
        statInfo.leftMaxPrev = leftMaxPrev;

        statInfo.rightAvg = rightAvg;
        statInfo.rightMin = rightMin;
        statInfo.rightMax = rightMax;

        statInfo.rightAvgPrev = rightAvgPrev;
        statInfo.rightMinPrev = rightMinPrev;
        statInfo.rightMaxPrev = rightMaxPrev;

        statInfo.maxValue = maxValue;

        return statInfo;
    }

    /**
     * Clicking the series already shown hides every series (ShowNothing), and clicking any other
     * series selects it alone, from any state. Example: Right while ShowLeft gives ShowRight, and
     * Right while ShowRight gives ShowNothing. The new state is stored before showShowType and
     * showChart run, because both read the field.
     */
    private void sendSignal(Signal signal) {

        ShowType type = showType;

        switch(signal) {
            case Total: {
                switch(showType) {
                    case ShowTotal:
                        type = ShowType.ShowNothing;
                        break;
                    case ShowLeft:
                        type = ShowType.ShowTotal;
                        break;
                    case ShowRight:
                        type = ShowType.ShowTotal;
                        break;
                    case ShowNothing:
                        type = ShowType.ShowTotal;
                        break;
                }
            }
            break;
            case Left:
                switch(showType) {
                    case ShowTotal:
                        type = ShowType.ShowLeft;
                        break;
                    case ShowLeft:
                        type = ShowType.ShowNothing;
                        break;
                    case ShowRight:
                        type = ShowType.ShowLeft;
                        break;
                    case ShowNothing:
                        type = ShowType.ShowLeft;
                        break;
                }
                break;
            case Right:
                switch(showType) {
                    case ShowTotal:
                        type = ShowType.ShowRight;
                        break;
                    case ShowLeft:
                        type = ShowType.ShowRight;
                        break;
                    case ShowRight:
                        type = ShowType.ShowNothing;
                        break;
                    case ShowNothing:
                        type = ShowType.ShowRight;
                        break;
                }
                break;
        }

        showType = type;

        showShowType();
        showChart();
    }

    /**
     * Checks exactly the checkbox and the three value texts of the selected series and unchecks
     * all the others; ShowNothing unchecks all twelve views.
     */
    private void showShowType() {
        log.entry("showShowType");

        switch(showType) {
            case ShowTotal:
                checkTotal.setChecked(true);
                checkLeft.setChecked(false);
                checkRight.setChecked(false);

                textTotalAvg.setChecked(true);
                textTotalMin.setChecked(true);
                textTotalMax.setChecked(true);

                textLAvg.setChecked(false);
                textLMin.setChecked(false);
                textLMax.setChecked(false);

                textRAvg.setChecked(false);
                textRMin.setChecked(false);
                textRMax.setChecked(false);

                break;
            case ShowLeft:
                checkTotal.setChecked(false);
                checkLeft.setChecked(true);
                checkRight.setChecked(false);

                textTotalAvg.setChecked(false);
                textTotalMin.setChecked(false);
                textTotalMax.setChecked(false);

                textLAvg.setChecked(true);
                textLMin.setChecked(true);
                textLMax.setChecked(true);

                textRAvg.setChecked(false);
                textRMin.setChecked(false);
                textRMax.setChecked(false);
                break;
            case ShowRight:
                checkTotal.setChecked(false);
                checkLeft.setChecked(false);
                checkRight.setChecked(true);

                textTotalAvg.setChecked(false);
                textTotalMin.setChecked(false);
                textTotalMax.setChecked(false);

                textLAvg.setChecked(false);
                textLMin.setChecked(false);
                textLMax.setChecked(false);

                textRAvg.setChecked(true);
                textRMin.setChecked(true);
                textRMax.setChecked(true);
                break;
            case ShowNothing:
                checkTotal.setChecked(false);
                checkLeft.setChecked(false);
                checkRight.setChecked(false);

                textTotalAvg.setChecked(false);
                textTotalMin.setChecked(false);
                textTotalMax.setChecked(false);

                textLAvg.setChecked(false);
                textLMin.setChecked(false);
                textLMax.setChecked(false);

                textRAvg.setChecked(false);
                textRMin.setChecked(false);
                textRMax.setChecked(false);
                break;
        }
        return;
    }

    /**
     * Dispatches on showType; ShowNothing still clears the bars and applies maxValue, so the axis
     * keeps its scale with no bars drawn.
     */
    private void showChart() {

        switch(showType) {
            case ShowTotal:
                showTotalChart();
                break;
            case ShowLeft:
                showLeftChart();
                break;
            case ShowRight:
                showRightChart();
                break;
            case ShowNothing:
                chart.clearBarChartData();
                chart.setMax(maxValue);
                break;
        }
    }

    /**
     * Clears the bars and sets the scale before the empty check, so stale bars disappear even
     * without data. Each summary is set to index 0 and split by its day offset from the period's
     * first day. Even offsets go to the set coloured by feeding50, odd ones to the set coloured by
     * feeding, so the colour alternates day by day. Example: offset 0 uses feeding50, offset 1
     * feeding, offset 2 feeding50.
     */
    private void showTotalChart() {
        log.entry("showTotalChart");

        chart.clearBarChartData();
        chart.setMax(maxValue);

        if(stats == null || stats.statList == null || stats.statList.size() <= 0) {
            return;
        }

        Date periodStartDay = BTDateTime.periodStartDay(reviewDay, periodType);

        ArrayList<StatNursingDailySummary> statList = new ArrayList<>();
        ArrayList<StatNursingDailySummary> statListGray = new ArrayList<>();

        for (StatNursingDailySummary summary : stats.statList) {
            summary.setQueryIndex(0);

            int gap = BTDateTime.daysBetween(periodStartDay, summary.getDay());

            if(gap % 2 == 0) {
                statListGray.add(summary);
            } else {
                statList.add(summary);
            }
        }

        // Two separate bar sets are added, one per offset parity, each with its own colour
        // attribute; the odd-offset set is added first.
        BTBarChartData barChartData = new BTBarChartData();
        barChartData.dataList = Utility.makeBarViewData(statList, getContext());
        barChartData.barColor = Utility.getAttributeColor(R.attr.feeding, getContext());

        chart.addBarChartData(barChartData);

        BTBarChartData barChartDataGray = new BTBarChartData();
        barChartDataGray.dataList = Utility.makeBarViewData(statListGray, getContext());
        barChartDataGray.barColor = Utility.getAttributeColor(R.attr.feeding50, getContext());

        chart.addBarChartData(barChartDataGray);
    }

    /**
     * Follows the same flow as showTotalChart, including clearing before the empty check, but
     * reads query index 4 and uses the nursingL and nursingL50 colours.
     */
    private void showLeftChart() {
        log.entry("showLeftChart");

        chart.clearBarChartData();
        chart.setMax(maxValue);

        if(stats == null || stats.statList == null || stats.statList.size() <= 0) {
            return;
        }

        Date periodStartDay = BTDateTime.periodStartDay(reviewDay, periodType);

        ArrayList<StatNursingDailySummary> statList = new ArrayList<>();
        ArrayList<StatNursingDailySummary> statListGray = new ArrayList<>();

        for (StatNursingDailySummary summary : stats.statList) {
            summary.setQueryIndex(4);

            int gap = BTDateTime.daysBetween(periodStartDay, summary.getDay());

            if(gap % 2 == 0) {
                statListGray.add(summary);
            } else {
                statList.add(summary);
            }
        }

        BTBarChartData barChartData = new BTBarChartData();
        barChartData.dataList = Utility.makeBarViewData(statList, getContext());
        barChartData.barColor = Utility.getAttributeColor(R.attr.nursingL, getContext());

        chart.addBarChartData(barChartData);

        BTBarChartData barChartDataGray = new BTBarChartData();
        barChartDataGray.dataList = Utility.makeBarViewData(statListGray, getContext());
        barChartDataGray.barColor = Utility.getAttributeColor(R.attr.nursingL50, getContext());

        chart.addBarChartData(barChartDataGray);
    }

    /**
     * Follows the same flow as showTotalChart but reads query index 5 and uses the nursingR and
     * nursingR50 colours.
     */
    private void showRightChart() {
        log.entry("showRightChart");

        chart.clearBarChartData();
        chart.setMax(maxValue);

        if(stats == null || stats.statList == null || stats.statList.size() <= 0) {
            return;
        }

        Date periodStartDay = BTDateTime.periodStartDay(reviewDay, periodType);

        ArrayList<StatNursingDailySummary> statList = new ArrayList<>();
        ArrayList<StatNursingDailySummary> statListGray = new ArrayList<>();

        for (StatNursingDailySummary summary : stats.statList) {
            summary.setQueryIndex(5);

            int gap = BTDateTime.daysBetween(periodStartDay, summary.getDay());

            if(gap % 2 == 0) {
                statListGray.add(summary);
            } else {
                statList.add(summary);
            }
        }

        BTBarChartData barChartData = new BTBarChartData();
        barChartData.dataList = Utility.makeBarViewData(statList, getContext());
        barChartData.barColor = Utility.getAttributeColor(R.attr.nursingR, getContext());

        chart.addBarChartData(barChartData);

        BTBarChartData barChartDataGray = new BTBarChartData();
        barChartDataGray.dataList = Utility.makeBarViewData(statListGray, getContext());
        barChartDataGray.barColor = Utility.getAttributeColor(R.attr.nursingR50, getContext());

        chart.addBarChartData(barChartDataGray);
    }

    /**
     * Adds four bar sets in this order: left odd-offset, left even-offset, right odd-offset, right
     * even-offset. Each right set is passed through Utility.mergeBarViewData together with the
     * left set of the same parity. The left data is built before the second loop re-points the
     * same summary objects to index 5.
     */
    private void showLeftRightChart() {
        log.entry("showLeftRightChart");

        chart.clearBarChartData();
        chart.setMax(maxValue);

        if(stats == null || stats.statList == null || stats.statList.size() <= 0) {
            return;
        }

        Date periodStartDay = BTDateTime.periodStartDay(reviewDay, periodType);

        ArrayList<StatNursingDailySummary> leftStatList = new ArrayList<>();
        ArrayList<StatNursingDailySummary> leftStatListGray = new ArrayList<>();

        for (StatNursingDailySummary summary : stats.statList) {
            summary.setQueryIndex(4);

            int gap = BTDateTime.daysBetween(periodStartDay, summary.getDay());

            if(gap % 2 == 0) {
                leftStatListGray.add(summary);
            } else {
                leftStatList.add(summary);
            }
        }

        BTBarChartData leftBarChartData = new BTBarChartData();

        leftBarChartData.dataList = Utility.makeBarViewData(leftStatList, getContext());
        leftBarChartData.barColor = Utility.getAttributeColor(R.attr.nursingL, getContext());

        chart.addBarChartData(leftBarChartData);

        BTBarChartData leftBarChartDataGray = new BTBarChartData();
        leftBarChartDataGray.dataList = Utility.makeBarViewData(leftStatListGray, getContext());
        leftBarChartDataGray.barColor = Utility.getAttributeColor(R.attr.nursingL50, getContext());

        chart.addBarChartData(leftBarChartDataGray);

        ArrayList<StatNursingDailySummary> rightStatList = new ArrayList<>();
        ArrayList<StatNursingDailySummary> rightStatListGray = new ArrayList<>();

        for (StatNursingDailySummary summary : stats.statList) {
            summary.setQueryIndex(5);

            int gap = BTDateTime.daysBetween(periodStartDay, summary.getDay());

            if(gap % 2 == 0) {
                rightStatListGray.add(summary);
            } else {
                rightStatList.add(summary);
            }
        }

        BTBarChartData rightBarChartData = new BTBarChartData();
        rightBarChartData.dataList = Utility.makeBarViewData(rightStatList, getContext());
        rightBarChartData.barColor = Utility.getAttributeColor(R.attr.nursingR, getContext());
        // Replaces the right odd-offset list with the result of merging it with the left
        // odd-offset list before the set is added.
        rightBarChartData.dataList = Utility.mergeBarViewData(rightBarChartData.dataList, leftBarChartData.dataList, getContext());

        chart.addBarChartData(rightBarChartData);

        BTBarChartData rightBarChartDataGray = new BTBarChartData();
        rightBarChartDataGray.dataList = Utility.makeBarViewData(rightStatListGray, getContext());
        rightBarChartDataGray.barColor = Utility.getAttributeColor(R.attr.nursingR50, getContext());
        // Applies the same merge to the even-offset lists, pairing the right set with its left
        // counterpart.
        rightBarChartDataGray.dataList = Utility.mergeBarViewData(rightBarChartDataGray.dataList, leftBarChartDataGray.dataList, getContext());

        chart.addBarChartData(rightBarChartDataGray);
    }
}
