/*
 * Holds the three sleep blocks of a chart page: hours, times and pattern. showData stores the
 * stats in the inherited stats field and forwards them with the review day and period to each
 * block. Each block's click handler sends its own ChartBlockType together with the stored stats to
 * the callback, so the full chart opens for the block that was tapped. Taps before the first
 * showData send whatever stats the base class already holds.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewSleepPageViewHolder4 extends ChartViewPageViewHolderBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(ChartViewFeedNursingPageViewHolder4.class);

    private ChartBlockSleepHours4 hoursBlock;
    private ChartBlockSleepTimes4 timesBlock;
    private ChartBlockSleepPattern4 patternBlock;

    /**
     * Looks up the three blocks by their layout IDs and wires each click to the full-chart
     * callback for its block type; a null callback makes taps do nothing.
     */
    public ChartViewSleepPageViewHolder4(View v) {
        super(v);
        hoursBlock = (ChartBlockSleepHours4)v.findViewById(R.id.chart_sleep_hours);
        hoursBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.showFullChartView(ChartBlockType.ChartBlockTypeSleepHours, stats);
            }
        });
        timesBlock = (ChartBlockSleepTimes4)v.findViewById(R.id.chart_sleep_times);
        timesBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.showFullChartView(ChartBlockType.ChartBlockTypeSleepTimes, stats);
            }
        });
        patternBlock = (ChartBlockSleepPattern4)v.findViewById(R.id.chart_sleep_pattern);
        patternBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.showFullChartView(ChartBlockType.ChartBlockTypeSleepPattern, stats);
            }
        });
    }

    @Override
    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {
        log.entry("showData");
        // Stats are stored first so that a later tap on any block opens the full chart with the
        // data shown here.
        this.stats = stats;
        hoursBlock.showData(stats, reviewDay, periodType);
        timesBlock.showData(stats, reviewDay, periodType);
        patternBlock.showData(stats, reviewDay, periodType);
    }
}
