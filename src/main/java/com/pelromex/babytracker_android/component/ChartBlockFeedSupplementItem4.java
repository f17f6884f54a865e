/*
 * Shows one supplement's daily amounts. showData reads a ChartSupplementStatsItem, sets the name
 * and unit, fills the average, minimum and maximum labels and their comparison with the previous
 * period, then draws through showChart. getStateInfo is static and does the arithmetic; it leaves
 * today's partial day out of the figures but not out of the axis maximum. showData stores the
 * stats, review day, period and axis maximum in fields that showChart reads, so showChart has to
 * run after them within the same call.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.ChartSupplementStatsItem;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatSupplementDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * One supplement's block: average, min and max amount per day against the previous period, and a
 * two-tone daily bar chart of the amount.
 */
public class ChartBlockFeedSupplementItem4 extends ChartBlockBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockFeedSupplementItem4.class);

    /**
     * Amount figures for the current and previous periods plus the axis maximum; all stay 0 until
     * getStateInfo fills them.
     */
    public static class StatInfo {
        public float avg;
        public float min;
        public float max;
        public float avgPrev;
        public float minPrev;
        public float maxPrev;

        public int maxValue;
    }
    /**
     * stats and maxValue have initialisers that run after the base constructor has called
     * initChildView; reviewDay and periodType have none, so the defaults initChildView gives them
     * are kept.
     */
    private ChartSupplementStatsItem stats = null;
    private Date reviewDay;
    private ChartPeriodType periodType;
    private int maxValue = 5;

    private TextView textName;
    private TextView textAvg;
    private TextView textMin;
    private TextView textMax;

    private TextView textAvgPrev;
    private TextView textMinPrev;
    private TextView textMaxPrev;

    private TextView textUnit;
    private ChartBaseView chart;

    public ChartBlockFeedSupplementItem4(Context context) {
        super(context);
    }

    public ChartBlockFeedSupplementItem4(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_feed_supplement_item4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeFeedSupplementItem;
    }

    @Override
    protected void initChildView(View v) {
        log.entry("initChildView");
        // Defaults for a block drawn before any showData call: today and a weekly period.
        reviewDay = new Date();
        periodType = ChartPeriodType.ChartPeriodTypeWeekly;

        // v is the block itself, since the base class inflates the layout into it.
        textName = (TextView)v.findViewById(R.id.chart_feed_supplement_item_name);

        textAvg = (TextView)v.findViewById(R.id.chart_feed_supplement_item_average_value);
        textMin = (TextView)v.findViewById(R.id.chart_feed_supplement_item_min_value);
        textMax = (TextView)v.findViewById(R.id.chart_feed_supplement_item_max_value);

        textAvgPrev = (TextView)v.findViewById(R.id.chart_feed_supplement_item_average_prev);
        textMinPrev = (TextView)v.findViewById(R.id.chart_feed_supplement_item_min_prev);
        textMaxPrev = (TextView)v.findViewById(R.id.chart_feed_supplement_item_max_prev);

        chart = (ChartBaseView)v.findViewById(R.id.chart_feed_supplement_item_chart);
        textUnit = (TextView)v.findViewById(R.id.chart_feed_supplement_item_unit);
    }

    @Override
    public void showData(ChartStatsBase dataStats, Date reviewDay, ChartPeriodType periodType) {
        log.entry("showData");
        // A null dataStats leaves stats null. The block then shows the default name, an empty unit
        // and zeroed figures.
        stats = (ChartSupplementStatsItem)dataStats;
        // Kept in fields because showChart reads them instead of taking parameters.
        this.reviewDay = reviewDay;
        this.periodType = periodType;

        chart.setReviewDay(reviewDay);
        chart.setPeriodType(periodType);

        ArrayList<StatSupplementDailySummary> dataList = null;
        if (stats != null) {
            dataList = stats.dataList;
            textName.setText(stats.name);
            textUnit.setText(stats.unit);
        } else {
            textName.setText(getResources().getString(R.string.Supplement));
            textUnit.setText("");
        }

        // Reset before each refresh so a stale axis maximum from earlier data is not reused.
        maxValue = 5;

        if (dataList != null && dataList.size() > 0) {
            // stats is non-null here, because dataList is only ever taken from it; prevDataList
            // may still be null and is passed as it is.
            StatInfo stat = getStateInfo(dataList, stats.prevDataList, getContext());

            // Amounts are formatted in the device locale with at most two decimal places.
            NumberFormat formatter = NumberFormat.getInstance();
            // Example: 2.126 shows as 2.13 in an English locale, and 3.0 as 3.
            formatter.setMaximumFractionDigits(2);

            textAvg.setText(formatter.format(stat.avg));
            textMin.setText(formatter.format(stat.min));
            textMax.setText(formatter.format(stat.max));

            textAvgPrev.setText(Utility.compareString(stat.avg, stat.avgPrev));
            textMinPrev.setText(Utility.compareString(stat.min, stat.minPrev));
            textMaxPrev.setText(Utility.compareString(stat.max, stat.maxPrev));

            // Only this branch raises the axis above 5; the other two keep the value just reset.
            maxValue = stat.maxValue;
        } else if (dataList != null && dataList.size() == 0 && stats.prevDataList != null && stats.prevDataList.size() > 0) {
            textAvg.setText("0");
            textMin.setText("0");
            textMax.setText("0");

            // The current period has no entries but the previous one did.
            textAvgPrev.setText("↓ 100%");
            textMinPrev.setText("↓ 100%");
            textMaxPrev.setText("↓ 100%");
        } else {
            // Reached with no stats, with a null current list, or with an empty current list and
            // no previous data.
            textAvg.setText("0");
            textMin.setText("0");
            textMax.setText("0");

            textAvgPrev.setText("-");
            textMinPrev.setText("-");
            textMaxPrev.setText("-");
        }

        // Runs on every path, so the chart is always cleared and rescaled even when there is
        // nothing to plot.
        showChart();
    }

    /**
     * Builds the current and previous period amount figures plus the chart axis maximum from
     * daily summaries. With no current data only the maximum is set, to 5.
     */
    public static StatInfo getStateInfo(ArrayList<StatSupplementDailySummary> data, ArrayList<StatSupplementDailySummary> prevData, Context context) {
        StatInfo info = new StatInfo();
        if (data != null && data.size() > 0) {
            StatSupplementDailySummary lastData = data.get(data.size() - 1);
            // Stays at Float.MIN_VALUE unless the last entry is today, in which case it holds
            // today's amount.
            float todayAmount = Float.MIN_VALUE;

            // today's entry is excluded from the stats but may still raise the chart maximum
            if (BTDateTime.isSameDay(new Date(), lastData.getDay())) {
                // A new list without today's entry, so the caller's list is left as it was.
                data = new ArrayList<StatSupplementDailySummary>(data.subList(0, data.size() - 1));
                todayAmount = lastData.getData(context);
            }
            StatData statAmount = Utility.getStat(data, context);
            // prevData is used in full, with no check for today.
            StatData statAmountPrev = Utility.getStat(prevData, context);

            float maxAmount = statAmount.max;
            // Example: a past maximum of 3.2 with today at 4.5 gives 4.5; with no larger value
            // today, 3.2 becomes 4.
            maxAmount = todayAmount > maxAmount ? todayAmount : (int) Math.ceil(maxAmount);

            info.avg = statAmount.average;
            info.min = statAmount.min;
            info.max = statAmount.max;
            info.avgPrev = statAmountPrev.average;
            info.minPrev = statAmountPrev.min;
            info.maxPrev = statAmountPrev.max;

            // The axis maximum never falls below 5.
            int maxValue = (int) Math.ceil(maxAmount);
            // Example: 4.5 rounds up to 5 and stays 5, while 7.3 gives 8.
            info.maxValue = maxValue > 5 ? maxValue : 5;
        } else {
            info.maxValue = 5;
        }

        return info;
    }

    private void showChart() {
        log.entry("showChart");
        // Cleared and rescaled on every call so the bars of an earlier supplement or period don't
        // remain.
        chart.clearBarChartData();
        chart.setMax(maxValue);

        if (stats != null && stats.dataList != null && stats.dataList.size() > 0) {
            // Parity is counted from the first day of the period on show, so the same calendar day
            // can change color when the period changes.
            Date firstDay = BTDateTime.periodStartDay(reviewDay, periodType);
            // bars alternate colors between odd and even days of the period
            ArrayList<StatSupplementDailySummary> dataOdd = new ArrayList<>();
            ArrayList<StatSupplementDailySummary> dataEven = new ArrayList<>();
            for (StatSupplementDailySummary item : stats.dataList) {
                if ((BTDateTime.daysBetween(firstDay, item.getDay()) % 2) == 0) {
                    dataEven.add(item);
                } else {
                    dataOdd.add(item);
                }
            }
            BTBarChartData sumDataOdd = new BTBarChartData();
            sumDataOdd.dataList = Utility.makeBarViewData(dataOdd, getContext());
            // Odd days get the full feeding color and even days feeding50; both sets are added
            // even if one of them is empty.
            sumDataOdd.barColor = Utility.getAttributeColor(R.attr.feeding, getContext());
            chart.addBarChartData(sumDataOdd);

            BTBarChartData sumDataEven = new BTBarChartData();
            sumDataEven.dataList = Utility.makeBarViewData(dataEven, getContext());
            sumDataEven.barColor = Utility.getAttributeColor(R.attr.feeding50, getContext());
            chart.addBarChartData(sumDataEven);
        }
    }
}
