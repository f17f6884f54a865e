/*
 * Shows daily pumping durations for a review period as a bar chart, with average, minimum and
 * maximum rows for total, left and right, each compared with the previous period. initChildView
 * binds the views and sets the defaults. showData then stores the stats, fills the value rows,
 * computes the chart's upper bound and draws through showChart. The three checkboxes feed
 * sendSignal, which moves a five-state ShowType, syncs the check marks and redraws. Every step
 * that reads a StatPumpingDailySummary4 first sets its query index (3 for total, 4 for left, 5 for
 * right), because the items are shared and keep whichever index was set last. onLayout shrinks a
 * row's text in 1sp steps when its max column runs into the unit label.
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

public class ChartBlockPumpHours4 extends ChartBlockBase4 {

    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockPumpHours4.class);


    public ChartBlockPumpHours4(Context context) {
        super(context);
    }

    public ChartBlockPumpHours4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() { return R.layout.chart_pumping_hours4; }

    @Override
    public ChartBlockType getType() { return ChartBlockType.ChartBlockTypePumpHours; }

    /**
     * Must run before showData, showChart or onLayout, because those read the view fields bound
     * here without null checks. The defaults are a weekly period, today as the review day and the
     * total view. showShowType runs last so the check marks match the starting showType.
     */
    @Override
    protected void initChildView(View v) {
        log.entry("initChildView");

        showType = ShowType.ShowTotal;
        reviewDay = new Date();
        periodType = ChartPeriodType.ChartPeriodTypeWeekly;

        textTotalAvg = v.findViewById(R.id.chart_pumping_hours_total_average_value);
        textTotalMin = v.findViewById(R.id.chart_pumping_hours_total_min_value);
        textTotalMax = v.findViewById(R.id.chart_pumping_hours_total_max_value);
        textTotalAvgPrev = v.findViewById(R.id.chart_pumping_hours_total_average_prev);
        textTotalMinPrev = v.findViewById(R.id.chart_pumping_hours_total_min_prev);
        textTotalMaxPrev = v.findViewById(R.id.chart_pumping_hours_total_max_prev);
        maxBG = v.findViewById(R.id.chart_pumping_hours_total_max);

        textLeftAvg = v.findViewById(R.id.chart_pumping_hours_l_average_value);
        textLeftMin = v.findViewById(R.id.chart_pumping_hours_l_min_value);
        textLeftMax = v.findViewById(R.id.chart_pumping_hours_l_max_value);
        textLeftAvgPrev = v.findViewById(R.id.chart_pumping_hours_l_average_prev);
        textLeftMinPrev = v.findViewById(R.id.chart_pumping_hours_l_min_prev);
        textLeftMaxPrev = v.findViewById(R.id.chart_pumping_hours_l_max_prev);
        leftMaxBG = v.findViewById(R.id.chart_pumping_hours_l_max);

        textRightAvg = v.findViewById(R.id.chart_pumping_hours_r_average_value);
        textRightMin = v.findViewById(R.id.chart_pumping_hours_r_min_value);
        textRightMax = v.findViewById(R.id.chart_pumping_hours_r_max_value);
        textRightAvgPrev = v.findViewById(R.id.chart_pumping_hours_r_average_prev);
        textRightMinPrev = v.findViewById(R.id.chart_pumping_hours_r_min_prev);
        textRightMaxPrev = v.findViewById(R.id.chart_pumping_hours_r_max_prev);
        rightMaxBG = v.findViewById(R.id.chart_pumping_hours_r_max);

        checkTotal = v.findViewById(R.id.chart_pumping_hours_total_icon);
        // A CheckBox toggles itself before its click listener runs. sendSignal then sets every box
        // explicitly through showShowType, so the final state comes from the ShowType machine, not
        // from the tap alone.
        checkTotal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSignal(Signal.Total);
            }
        });

        checkLeft = v.findViewById(R.id.chart_pumping_hours_l_icon);
        checkLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSignal(Signal.Left);
            }
        });

        checkRight = v.findViewById(R.id.chart_pumping_hours_r_icon);
        checkRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSignal(Signal.Right);
            }
        });

        chart = v.findViewById(R.id.chart_pumping_hours_chart);
        textUnit = v.findViewById(R.id.chart_pumping_hours_unit);
        showShowType();
    }

    /**
     * Fills all nine value labels and their previous-period comparisons from the data, then
     * redraws the chart for the current showType. reviewDay and periodType are kept because the
     * draw methods use them to find each bar's day offset. A null data or a null statList falls
     * through to the final else branch.
     */
    @Override
    public void showData(ChartStatsBase data, Date reviewDay, ChartPeriodType periodType) {
        log.entry("showData");

        stats = (ChartPumpingStats4)data;
        this.reviewDay = reviewDay;
        this.periodType = periodType;
        chart.setReviewDay(reviewDay);
        chart.setPeriodType(periodType);

        ArrayList<StatPumpingDailySummary4> statList;
        // Reset on every call so the bound set for a larger earlier dataset does not carry over.
        // The code below can only raise it above 5, never lower it.
        maxValue = 5;
        if (stats != null){
            statList = stats.statList;
        }
        else statList = null;

        // onLayout may have shrunk these labels to fit longer strings from earlier data, so each
        // refresh starts again from 14sp and lets onLayout shrink it again if needed.
        textTotalAvg.setTextSize(14);
        textTotalMin.setTextSize(14);
        textTotalMax.setTextSize(14);
        textLeftAvg.setTextSize(14);
        textLeftMin.setTextSize(14);
        textLeftMax.setTextSize(14);
        textRightAvg.setTextSize(14);
        textRightMin.setTextSize(14);
        textRightMax.setTextSize(14);

        if (statList != null && statList.size() > 0){
            StatPumpingDailySummary4 lastStat = statList.get(statList.size() - 1);
            // Float.MIN_VALUE is the smallest positive float, not the most negative one. So when
            // today has no entry, this only beats a stats maximum of zero or below.
            float lastStatDuration = Float.MIN_VALUE;
            // today's entry is left out of the stats but still counts for the chart's maximum
            if (BTDateTime.isSameDay(new Date(), lastStat.getDay())){
                // A new list is made so that dropping today leaves stats.statList as it was. The
                // chart methods iterate stats.statList, so today's bar is still drawn even though
                // it is left out of the average, min and max.
                statList =  new ArrayList<>(statList.subList(0, statList.size() - 1));
                lastStatDuration = lastStat.getDuration();
            }

            // setQueryIndex changes the shared items in place. Each getStat call must come right
            // after the loop that sets its index, or it would read the left or right figure in
            // place of the total.
            for(StatPumpingDailySummary4 item : statList){
                item.setQueryIndex(3);
            }
            StatData totalSD = Utility.getStat(statList, false, getContext());
            float max = totalSD.max;
            // Example: if the other days peak at 130 and today holds 400, max becomes 400. If
            // today holds 90, max stays at 130 (rounded up to a whole number).
            if (lastStatDuration > max){
                max = lastStatDuration;
            }else max = (int)Math.ceil(max);
            for(StatPumpingDailySummary4 item : statList){
                item.setQueryIndex(4);
            }
            StatData leftSD = Utility.getStat(statList, false, getContext());
            for(StatPumpingDailySummary4 item : statList){
                item.setQueryIndex(5);
            }
            StatData rightSD = Utility.getStat(statList, false, getContext());

            ArrayList<StatPumpingDailySummary4> prevStats = stats.prevStatList;

            // prevStats may be null. The loops are skipped, but getStat is still called with null,
            // so its result is what the comparison strings below receive.
            if (prevStats != null) {
                for (StatPumpingDailySummary4 item : prevStats) {
                    item.setQueryIndex(3);
                }
            }
            StatData totalPrevSD = Utility.getStat(prevStats, false, getContext());
            if (prevStats != null) {
                for (StatPumpingDailySummary4 item : prevStats) {
                    item.setQueryIndex(4);
                }
            }
            StatData leftPrevSD = Utility.getStat(prevStats, false, getContext());
            if (prevStats != null) {
                for (StatPumpingDailySummary4 item : prevStats) {
                    item.setQueryIndex(5);
                }
            }
            StatData rightPrevSD = Utility.getStat(prevStats, false, getContext());


            // Values are cut to int before formatting, so an average of 47.9 shows as 47.
            textTotalAvg.setText(BTDateTime.durationShortStringShowZero(getContext(), (int)totalSD.average, true));
            textTotalMin.setText(BTDateTime.durationShortStringShowZero(getContext(), (int)totalSD.min, true));
            textTotalMax.setText(BTDateTime.durationShortStringShowZero(getContext(), (int)totalSD.max, true));
            // Each arrow string is built from the current value and the matching previous-period
            // value.
            textTotalAvgPrev.setText(Utility.compareString(totalSD.average, totalPrevSD.average));
            textTotalMinPrev.setText(Utility.compareString(totalSD.min, totalPrevSD.min));
            textTotalMaxPrev.setText(Utility.compareString(totalSD.max, totalPrevSD.max));

            textLeftAvg.setText(BTDateTime.durationShortStringShowZero(getContext(), (int)leftSD.average, true));
            textLeftMin.setText(BTDateTime.durationShortStringShowZero(getContext(), (int)leftSD.min, true));
            textLeftMax.setText(BTDateTime.durationShortStringShowZero(getContext(), (int)leftSD.max, true));
            textLeftAvgPrev.setText(Utility.compareString(leftSD.average, leftPrevSD.average));
            textLeftMinPrev.setText(Utility.compareString(leftSD.min, leftPrevSD.min));
            textLeftMaxPrev.setText(Utility.compareString(leftSD.max, leftPrevSD.max));

            textRightAvg.setText(BTDateTime.durationShortStringShowZero(getContext(), (int)rightSD.average, true));
            textRightMin.setText(BTDateTime.durationShortStringShowZero(getContext(), (int)rightSD.min, true));
            textRightMax.setText(BTDateTime.durationShortStringShowZero(getContext(), (int)rightSD.max, true));
            textRightAvgPrev.setText(Utility.compareString(rightSD.average, rightPrevSD.average));
            textRightMinPrev.setText(Utility.compareString(rightSD.min, rightPrevSD.min));
            textRightMaxPrev.setText(Utility.compareString(rightSD.max, rightPrevSD.max));

            // Example: max 400 becomes ceil(6.67) = 7, so maxValue becomes 7. A max of 130 gives
            // 3, which is below 5, so the bound stays at 5.
            max = (int) Math.ceil(max/60.0);
            if (max > maxValue) maxValue = (int)max;
            if (maxValue == 0 || maxValue == Integer.MIN_VALUE) maxValue = 5;
        }
        else if (statList != null && statList.size() == 0 && stats.prevStatList != null && stats.prevStatList.size() > 0) {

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
        }
        else {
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

        // Drawn after maxValue has been settled so the chart gets the new bound.
        showChart();
    }

    /**
     * Plain holder for the figures showData puts on screen, as ints. Fields stay 0 unless
     * getStateInfo fills them.
     */
    public static class StatInfo{
        public int maxValue;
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
    }

    /**
     * Runs the same calculation as showData without touching any view, for callers that need only
     * the numbers. It changes the query index of the passed items, leaving them at 5. For a null
     * or empty statList, only maxValue is set (to 5) and every other field stays 0. As in
     * showData, a last entry dated today is left out of the stats and only affects maxValue.
     */
    static public StatInfo getStateInfo(ArrayList<StatPumpingDailySummary4> statList, ArrayList<StatPumpingDailySummary4> prevStats, Context ctx){

        StatInfo si = new StatInfo();
        si.maxValue = 5;

        if (statList != null && statList.size() > 0){
            StatPumpingDailySummary4 lastStat = statList.get(statList.size() - 1);
            float lastStatDuration = Float.MIN_VALUE;
            if (BTDateTime.isSameDay(new Date(), lastStat.getDay())){
                // Copies the list, so the caller's list keeps today's entry.
                statList =  new ArrayList<>(statList.subList(0, statList.size() - 1));
                lastStatDuration = lastStat.getDuration();
            }

            for(StatPumpingDailySummary4 item : statList){
                item.setQueryIndex(3);
            }
            StatData totalSD = Utility.getStat(statList, false, ctx);
            float max = totalSD.max;
            if (lastStatDuration > max){
                max = lastStatDuration;
            }else max = (int)Math.ceil(max);
            for(StatPumpingDailySummary4 item : statList){
                item.setQueryIndex(4);
            }
            StatData leftSD = Utility.getStat(statList, false, ctx);
            for(StatPumpingDailySummary4 item : statList){
                item.setQueryIndex(5);
            }
            StatData rightSD = Utility.getStat(statList, false, ctx);

            if (prevStats != null) {
                for (StatPumpingDailySummary4 item : prevStats) {
                    item.setQueryIndex(3);
                }
            }
            StatData totalPrevSD = Utility.getStat(prevStats, false, ctx);
            if (prevStats != null) {
                for (StatPumpingDailySummary4 item : prevStats) {
                    item.setQueryIndex(4);
                }
            }
            StatData leftPrevSD = Utility.getStat(prevStats, false, ctx);
            if (prevStats != null) {
                for (StatPumpingDailySummary4 item : prevStats) {
                    item.setQueryIndex(5);
                }
            }
            StatData rightPrevSD = Utility.getStat(prevStats, false, ctx);


            si.totalAvg = (int)totalSD.average;
            si.totalMin=(int)totalSD.min;
            si.totalMax=(int)totalSD.max;
            si.totalAvgPrev=(int)totalPrevSD.average;
            si.totalMinPrev=(int)totalPrevSD.min;
            si.totalMaxPrev=(int)totalPrevSD.max;

            si.leftAvg=(int)leftSD.average;
            si.leftMin=(int)leftSD.min;
            si.leftMax=(int)leftSD.max;
            si.leftAvgPrev=(int)leftPrevSD.average;
            si.leftMinPrev=(int)leftPrevSD.min;
            si.leftMaxPrev=(int)leftPrevSD.max;

            si.rightAvg=(int)rightSD.average;
            si.rightMin=(int)rightSD.min;
            si.rightMax=(int)rightSD.max;
            si.rightAvgPrev=(int)rightPrevSD.average;
            si.rightMinPrev=(int)rightPrevSD.min;
            si.rightMaxPrev=(int)rightPrevSD.max;

            // Same scaling as showData. Example: a max of 250 gives ceil(4.17) = 5, which is not
            // above 5, so maxValue stays 5.
            max = (int)Math.ceil(max/60.0);
            if (max > si.maxValue) si.maxValue = (int)max;
            if (si.maxValue == 0 || si.maxValue == Integer.MIN_VALUE) si.maxValue = 5;
        }

        return si;
    }

    /**
     * Which series the chart draws. ShowLeftRight draws both sides at once, and ShowNothing draws
     * no bars but keeps the axis bound.
     */
    private enum ShowType{
        ShowTotal,
        ShowLeft,
        ShowRight,
        ShowLeftRight,
        ShowNothing
    }
    private ShowType showType = ShowType.ShowTotal;

    private ChartPeriodType periodType;
    private Date reviewDay;
    /**
     * Upper bound handed to chart.setMax. It starts at 5 and is recomputed by showData.
     */
    private int maxValue = 5;

    private CheckedTextView textTotalAvg;
    private CheckedTextView textTotalMin;
    private CheckedTextView textTotalMax;
    private TextView textTotalAvgPrev;
    private TextView textTotalMinPrev;
    private TextView textTotalMaxPrev;
    private View maxBG;

    private CheckedTextView textLeftAvg;
    private CheckedTextView textLeftMin;
    private CheckedTextView textLeftMax;
    private TextView textLeftAvgPrev;
    private TextView textLeftMinPrev;
    private TextView textLeftMaxPrev;
    private View leftMaxBG;

    private CheckedTextView textRightAvg;
    private CheckedTextView textRightMin;
    private CheckedTextView textRightMax;
    private TextView textRightAvgPrev;
    private TextView textRightMinPrev;
    private TextView textRightMaxPrev;
    private View rightMaxBG;

    private ChartBaseView chart;
    private TextView textUnit;

    private CheckBox checkTotal;
    private CheckBox checkLeft;
    private CheckBox checkRight;

    /**
     * Data from the last showData call. It stays null until then, and the draw methods return
     * early on null.
     */
    private ChartPumpingStats4 stats = null;

    private enum Signal{
        Total,
        Left,
        Right
    }

    /**
     * Works out the next ShowType from the current one and the box tapped. Total switches between
     * ShowTotal and ShowLeftRight, and from any other state goes back to ShowTotal. Left and Right
     * each add or remove their own side.
     */
    private void sendSignal(Signal signal){
        ShowType nextType = showType;


        // Example: from ShowTotal, Left gives ShowLeft; Right then gives ShowLeftRight; Left again
        // gives ShowRight; Right again gives ShowNothing.
        switch (signal){
            case Total:{
                switch (showType){
                    case ShowTotal: { nextType = ShowType.ShowLeftRight; break; }
                    case ShowLeft: { nextType = ShowType.ShowTotal; break; }
                    case ShowRight: { nextType = ShowType.ShowTotal; break; }
                    case ShowLeftRight: { nextType = ShowType.ShowTotal; break; }
                    case ShowNothing: { nextType = ShowType.ShowTotal; break; }
                }
            }
            break;
            case Left:{
                switch (showType){
                    case ShowTotal: { nextType = ShowType.ShowLeft; break; }
                    case ShowLeft: { nextType = ShowType.ShowNothing; break; }
                    case ShowRight: { nextType = ShowType.ShowLeftRight; break; }
                    case ShowLeftRight: { nextType = ShowType.ShowRight; break; }
                    case ShowNothing: { nextType = ShowType.ShowLeft; break; }
                }
            }
            break;
            case Right:{
                switch (showType){
                    case ShowTotal: { nextType = ShowType.ShowRight; break; }
                    case ShowLeft: { nextType = ShowType.ShowLeftRight; break; }
                    case ShowRight: { nextType = ShowType.ShowNothing; break; }
                    case ShowLeftRight: { nextType = ShowType.ShowLeft; break; }
                    case ShowNothing: { nextType = ShowType.ShowRight; break; }
                }
            }
            break;
        }

        // The state is stored first because both showShowType and showChart read the field.
        showType = nextType;
        showShowType();
        showChart();

    }


    /**
     * Sets the three checkboxes and the checked state of the nine value labels from showType
     * alone. In ShowLeftRight both side boxes are checked and the total box is cleared; in
     * ShowNothing all are cleared.
     */
    private void showShowType(){

        log.entry("showShowType");

        switch (showType){
            case ShowTotal:{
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
            }
            break;
            case ShowLeft:{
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
            }
            break;
            case ShowRight:{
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
            }
            break;
            case ShowLeftRight:{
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
            }
            break;
            case ShowNothing:{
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
            }
        }
    }

    /**
     * Sends drawing to the method for the current showType. ShowNothing only clears the bars and
     * reapplies the bound, leaving an empty chart with the same scale.
     */
    private void showChart(){

        switch (showType){
            case ShowTotal:{ showTotalChart(); }
            break;
            case ShowLeft:{ showLeftChart(); }
            break;
            case ShowRight:{ showRightChart(); }
            break;
            case ShowLeftRight:{ showLeftRightChart(); }
            break;
            case ShowNothing: {
                chart.clearBarChartData();
                chart.setMax(maxValue);
            }
        }
    }

    /**
     * Clears the chart and sets the bound before the early returns, so missing data still leaves
     * an empty chart at the right scale.
     */
    private void showTotalChart(){

        log.entry("showTotalChart");

        chart.clearBarChartData();
        chart.setMax(maxValue);

        if (stats == null) return;
        if (stats.statList == null) return;
        if (stats.statList.size() <= 0) return;

        // Bars are coloured by their day offset from the start of the period that holds reviewDay.
        Date firstDate = BTDateTime.periodStartDay(reviewDay, periodType);


        ArrayList<StatPumpingDailySummary4> normalStat = new ArrayList<>();
        ArrayList<StatPumpingDailySummary4> highlightStat = new ArrayList<>();

        for(StatPumpingDailySummary4 stat : stats.statList){
            stat.setQueryIndex(3);
            // Even offsets get the 50 colour and odd ones the base colour. Example: the first day
            // (offset 0) and the third (offset 2) are highlighted, while the second (offset 1) is
            // not.
            if (BTDateTime.daysBetween(firstDate, stat.getDay()) % 2 == 0) {
                highlightStat.add(stat);
            } else {
                normalStat.add(stat);
            }
        }

        // Two data sets are added, odd-offset days then even-offset days, each with its own colour
        // attribute.
        BTBarChartData sets=new BTBarChartData();
        sets.dataList=Utility.makeBarViewData(normalStat, getContext());
        sets.barColor= Utility.getAttributeColor(R.attr.pumping, getContext());
        chart.addBarChartData(sets);

        sets = new BTBarChartData();
        sets.dataList=Utility.makeBarViewData(highlightStat, getContext());
        sets.barColor=Utility.getAttributeColor(R.attr.pumping50, getContext());
        chart.addBarChartData(sets);
    }

    /**
     * Same as showTotalChart but reads query index 4 and uses the left colour pair.
     */
    private void showLeftChart(){

        log.entry("showLeftChart");

        chart.clearBarChartData();
        chart.setMax(maxValue);

        if (stats == null) return;
        if (stats.statList == null) return;
        if (stats.statList.size() <= 0) return;

        Date firstDate = BTDateTime.periodStartDay(reviewDay, periodType);


        ArrayList<StatPumpingDailySummary4> normalStat = new ArrayList<>();
        ArrayList<StatPumpingDailySummary4> highlightStat = new ArrayList<>();

        for(StatPumpingDailySummary4 stat : stats.statList){
            stat.setQueryIndex(4);
            if (BTDateTime.daysBetween(firstDate, stat.getDay()) % 2 == 0) {
                highlightStat.add(stat);
            } else {
                normalStat.add(stat);
            }
        }

        BTBarChartData sets=new BTBarChartData();
        sets.dataList=Utility.makeBarViewData(normalStat, getContext());
        sets.barColor= Utility.getAttributeColor(R.attr.pumpingL, getContext());
        chart.addBarChartData(sets);

        sets = new BTBarChartData();
        sets.dataList=Utility.makeBarViewData(highlightStat, getContext());
        sets.barColor=Utility.getAttributeColor(R.attr.pumpingL50, getContext());
        chart.addBarChartData(sets);
    }

    /**
     * Same as showTotalChart but reads query index 5 and uses the right colour pair.
     */
    private void showRightChart(){

        log.entry("showRightChart");

        chart.clearBarChartData();
        chart.setMax(maxValue);

        if (stats == null) return;
        if (stats.statList == null) return;
        if (stats.statList.size() <= 0) return;

        Date firstDate = BTDateTime.periodStartDay(reviewDay, periodType);


        ArrayList<StatPumpingDailySummary4> normalStat = new ArrayList<>();
        ArrayList<StatPumpingDailySummary4> highlightStat = new ArrayList<>();

        for(StatPumpingDailySummary4 stat : stats.statList){
            stat.setQueryIndex(5);
            if (BTDateTime.daysBetween(firstDate, stat.getDay()) % 2 == 0) {
                highlightStat.add(stat);
            } else {
                normalStat.add(stat);
            }
        }

        BTBarChartData sets=new BTBarChartData();
        sets.dataList=Utility.makeBarViewData(normalStat, getContext());
        sets.barColor= Utility.getAttributeColor(R.attr.pumpingR, getContext());
        chart.addBarChartData(sets);

        sets = new BTBarChartData();
        sets.dataList=Utility.makeBarViewData(highlightStat, getContext());
        sets.barColor=Utility.getAttributeColor(R.attr.pumpingR50, getContext());
        chart.addBarChartData(sets);
    }

    /**
     * Adds four data sets. The first two are built from index 4 in the left colours. The last two
     * are built from index 12 through makeBarViewDataWithStartEnd in the right colours. Afterwards
     * the shared items are left at index 12.
     */
    private void showLeftRightChart(){

        log.entry("showLeftChart");

        chart.clearBarChartData();
        chart.setMax(maxValue);

        if (stats == null) return;
        if (stats.statList == null) return;
        if (stats.statList.size() <= 0) return;

        Date firstDate = BTDateTime.periodStartDay(reviewDay, periodType);


        ArrayList<StatPumpingDailySummary4> normalStat = new ArrayList<>();
        ArrayList<StatPumpingDailySummary4> highlightStat = new ArrayList<>();

        for(StatPumpingDailySummary4 stat : stats.statList){
            stat.setQueryIndex(4);
            if (BTDateTime.daysBetween(firstDate, stat.getDay()) % 2 == 0) {
                highlightStat.add(stat);
            } else {
                normalStat.add(stat);
            }
        }

        BTBarChartData sets=new BTBarChartData();
        sets.dataList=Utility.makeBarViewData(normalStat, getContext());
        sets.barColor= Utility.getAttributeColor(R.attr.pumpingL, getContext());
        chart.addBarChartData(sets);

        sets = new BTBarChartData();
        sets.dataList=Utility.makeBarViewData(highlightStat, getContext());
        sets.barColor=Utility.getAttributeColor(R.attr.pumpingL50, getContext());
        chart.addBarChartData(sets);

        normalStat = new ArrayList<>();
        highlightStat = new ArrayList<>();

        // Second pass over the same items. The index must be set again because every item now
        // holds 4 from the first pass.
        for(StatPumpingDailySummary4 stat : stats.statList){
            stat.setQueryIndex(12);
            if (BTDateTime.daysBetween(firstDate, stat.getDay()) % 2 == 0) {
                highlightStat.add(stat);
            } else {
                normalStat.add(stat);
            }
        }
        sets=new BTBarChartData();
        sets.dataList=Utility.makeBarViewDataWithStartEnd(normalStat, getContext());
        sets.barColor= Utility.getAttributeColor(R.attr.pumpingR, getContext());
        chart.addBarChartData(sets);

        sets = new BTBarChartData();
        sets.dataList=Utility.makeBarViewDataWithStartEnd(highlightStat, getContext());
        sets.barColor=Utility.getAttributeColor(R.attr.pumpingR50, getContext());
        chart.addBarChartData(sets);

    }

    /**
     * For each of the three rows, checks after layout whether its max column ends past the left
     * edge of the unit label, and if so shrinks that row's three value labels by 1sp.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (maxBG.getRight() > textUnit.getLeft()){
            // Posted to the main looper so that the size change and requestLayout run after this
            // layout pass ends, not inside it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                @Override
                public void run(){
                    // getTextSize is in pixels, so dividing by scaledDensity gives sp. Example:
                    // 42px at scaledDensity 3 is 14sp, so the new size is 13sp.
                    float newSizeSP = ((textTotalAvg.getTextSize() / getResources().getDisplayMetrics().scaledDensity)-1);
                    // 8sp is the floor: going from 9 to 8 is allowed, but going from 8 to 7 is
                    // skipped, so an overlap at 8sp is left as it is.
                    if (newSizeSP >= 8){
                        textTotalAvg.setTextSize(newSizeSP);
                        textTotalMin.setTextSize(newSizeSP);
                        textTotalMax.setTextSize(newSizeSP);
                        textTotalAvg.forceLayout();
                        textTotalMin.forceLayout();
                        textTotalMax.forceLayout();
                        invalidate();
                        // Requesting layout runs onLayout again, which checks the overlap again.
                        // The row keeps shrinking one step per pass until it fits or reaches 8sp.
                        requestLayout();
                    }
                }
            }, 0);
        }
        // Same shrink loop for the left row, checked against the same unit label.
        if (leftMaxBG.getRight() > textUnit.getLeft()){
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                @Override
                public void run(){
                    float newSizeSP = ((textLeftAvg.getTextSize() / getResources().getDisplayMetrics().scaledDensity)-1);
                    if (newSizeSP >= 8){
                        textLeftAvg.setTextSize(newSizeSP);
                        textLeftMin.setTextSize(newSizeSP);
                        textLeftMax.setTextSize(newSizeSP);
                        textLeftAvg.forceLayout();
                        textLeftMin.forceLayout();
                        textLeftMax.forceLayout();
                        invalidate();
                        requestLayout();
                    }
                }
            }, 0);
        }
        // Same shrink loop for the right row. Each row is sized on its own, so the rows can end up
        // at different sizes until showData resets them all to 14sp.
        if (rightMaxBG.getRight() > textUnit.getLeft()){
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                @Override
                public void run(){
                    float newSizeSP = ((textRightAvg.getTextSize() / getResources().getDisplayMetrics().scaledDensity)-1);
                    if (newSizeSP >= 8){
                        textRightAvg.setTextSize(newSizeSP);
                        textRightMin.setTextSize(newSizeSP);
                        textRightMax.setTextSize(newSizeSP);
                        textRightAvg.forceLayout();
                        textRightMin.forceLayout();
                        textRightMax.forceLayout();
                        invalidate();
                        requestLayout();
                    }
                }
            }, 0);
        }


    }
}
