/*
 * Shows daily pumping counts for a period as average, minimum and maximum labels and a bar chart
 * in two alternating colours. initChildView binds the labels and the chart, so it has to run
 * before showData uses them. showData clears the chart and applies the numbers from the static
 * getStatInfo, then splits the records by day parity into two series. getStatInfo keeps no state
 * and excludes a record dated today from the labels, but lets it raise the chart's top value.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartAllStats;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatPumpCountDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartBlockAllPump4 extends ChartBlockBase4 {

    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockAllPump4.class);

    private TextView textAvg;
    private TextView textMin;
    private TextView textMax;
    private ChartBaseView chart;

    public ChartBlockAllPump4(Context context) {
        super(context);
    }

    public ChartBlockAllPump4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_all_pump4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeAllPump;
    }

    @Override
    protected void initChildView(View view) {
        log.entry("initChildView");
        this.textAvg = (TextView) this.findViewById(R.id.chart_all_pump_average_value);
        this.textMin = (TextView) this.findViewById(R.id.chart_all_pump_min_value);
        this.textMax = (TextView) this.findViewById(R.id.chart_all_pump_max_value);
        this.chart = (ChartBaseView) this.findViewById(R.id.chart_all_pump_chart);
    }

    /**
     * A null data argument gives a null statList, so every label is 0, the chart maximum is 5, and
     * no bars are added after the clear.
     */
    @Override
    public void showData(ChartStatsBase data, Date day, ChartPeriodType periodType) {
        log.entry("showData");

        // The cast accepts null; any other ChartStatsBase subtype throws ClassCastException.
        ChartAllStats statData = (ChartAllStats) data;

        ArrayList<StatPumpCountDailySummary> statList = null;

        if (statData != null) {
            statList = statData.pumpStatList;
        }

        chart.setReviewDay(day);
        chart.setPeriodType(periodType);

        chart.clearBarChartData();

        StatInfo statInfo = getStatInfo(statList, this.getContext());
        this.textAvg.setText(String.format("%d", statInfo.avg));
        this.textMax.setText(String.format("%d", statInfo.max));
        this.textMin.setText(String.format("%d", statInfo.min));
        this.chart.setMax(statInfo.maxValue);

        if (statList != null && statList.size() > 0) {

            // Day offsets are taken from the first day of the period, so the colour of each day is
            // fixed by the calendar, not by how many records come before it.
            Date startDay = BTDateTime.periodStartDay(day, periodType);
            ArrayList<StatPumpCountDailySummary> statList1 = new ArrayList<StatPumpCountDailySummary>();
            ArrayList<StatPumpCountDailySummary> statList2 = new ArrayList<StatPumpCountDailySummary>();

            for (StatPumpCountDailySummary item : statList) {
                int daysBetween = BTDateTime.daysBetween(startDay, item.getDay());
                // Offsets 0, 2, 4 and so on fill statList2 (pumping50 colour); offsets 1, 3, 5 and
                // so on fill statList1 (pumping colour). Today's record is plotted here although
                // the labels leave it out.
                if (daysBetween % 2 == 0) {
                    statList2.add(item);
                } else {
                    statList1.add(item);
                }
            }

            BTBarChartData barChartData = new BTBarChartData();

            barChartData.dataList = Utility.makeBarViewData(statList1, getContext());
            barChartData.barColor = Utility.getAttributeColor(R.attr.pumping, this.getContext());

            chart.addBarChartData(barChartData);

            barChartData = new BTBarChartData();

            barChartData.dataList = Utility.makeBarViewData(statList2, getContext());
            barChartData.barColor = Utility.getAttributeColor(R.attr.pumping50, this.getContext());

            chart.addBarChartData(barChartData);

        }

    }

    /**
     * avg, min and max are written to the labels; maxValue sets the chart maximum and is replaced
     * by 5 whenever it would be 0.
     */
    static public class StatInfo {

        public int avg = 0;
        public int min = 0;
        public int max = 0;
        public int maxValue = 0;

    }

    /**
     * Only the final element is checked against the current date. A record for today that is not
     * last is treated like any other day.
     */
    static public StatInfo getStatInfo(ArrayList<StatPumpCountDailySummary> statList, Context context) {

        StatInfo resultData = new StatInfo();
        int minimumChartValue = 5;

        if (statList == null || statList.size() == 0) {
            resultData.avg = 0;
            resultData.max = 0;
            resultData.min = 0;
            resultData.maxValue = minimumChartValue;
            return resultData;
        }

        // today's value is kept out of the statistics but still counts for the chart maximum
        StatPumpCountDailySummary latestData = statList.get(statList.size() - 1);

        // Float.MIN_VALUE is positive, just above zero, so without a record for today the
        // larger-of comparison below in practice yields statData.max.
        float maxToday = Float.MIN_VALUE;

        if (latestData != null) {
            if (BTDateTime.isSameDay(new Date(), latestData.getDay())) {
                // A copy of all but the last record feeds the statistics, leaving the caller's
                // list as it was.
                ArrayList<StatPumpCountDailySummary> orgStatList = new ArrayList<StatPumpCountDailySummary>(statList.subList(0, statList.size() - 1));
                maxToday = latestData.getData(context);
                statList = orgStatList;
            }
        } else {
            // A null last element discards the list, and Utility.getStat receives null.
            statList = null;
        }

        StatData statData = Utility.getStat(statList, context);

        // The higher of today's count and the earlier maximum becomes the chart's top. With today
        // at 4 and an earlier max of 7, the top is 7; with today at 10, the top is 10 while the
        // label still reads 7.
        if (maxToday > statData.max) {
            maxToday = maxToday;
        } else {
            maxToday = statData.max;
        }

        // The integer casts truncate, so an average of 3.9 is shown as 3.
        resultData.max = (int) statData.max;
        resultData.min = (int) statData.min;
        resultData.avg = (int) statData.average;

        int maxDisplay = Integer.MIN_VALUE;
        // Values not above this bound leave maxDisplay at Integer.MIN_VALUE, which the check below
        // turns into 5.
        if (-2.1474836E09F < maxToday) {
            maxDisplay = (int) maxToday;
        }

        // A zero maximum, as when no pumping was counted on any day, falls back to 5.
        if (maxDisplay == 0 || maxDisplay == Integer.MIN_VALUE) {
            maxDisplay = minimumChartValue;
        }

        resultData.maxValue = maxDisplay;

        return resultData;

    }
}
