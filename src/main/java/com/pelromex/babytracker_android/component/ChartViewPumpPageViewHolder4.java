/*
 * Binds the pumping chart page to four blocks: amount, hours, times and pattern. Tapping a block
 * asks the callback to open the full chart view with that block's own type and the stats last
 * stored by showData. showData stores the stats and then has each block draw the same stats,
 * review day and period type.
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

public class ChartViewPumpPageViewHolder4 extends ChartViewPageViewHolderBase4 {
    static final XLogger log = XLoggerFactory.getXLogger( ChartViewPumpPageViewHolder4.class);

    private ChartBlockPumpAmount4 amountBlock;
    private ChartBlockPumpHours4 hoursBlock;
    private ChartBlockPumpTimes4 timesBlock;
    private ChartBlockPumpPattern4 patternBlock;

    public ChartViewPumpPageViewHolder4(View baseView) {
        super(baseView);

        amountBlock = baseView.findViewById(R.id.chart_pumping_amount);
        // Each handler reads callback and stats at tap time. A callback set after construction
        // therefore works, and a tap before the first showData sends null stats.
        amountBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, a tap does nothing.
                if (callback != null) {
                    callback.showFullChartView(ChartBlockType.ChartBlockTypePumpAmount, stats);
                }
            }
        });

        hoursBlock = baseView.findViewById(R.id.chart_pumping_hours);
        hoursBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.showFullChartView(ChartBlockType.ChartBlockTypePumpHours, stats);
                }
            }
        });

        timesBlock = baseView.findViewById(R.id.chart_pumping_times);
        timesBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.showFullChartView(ChartBlockType.ChartBlockTypePumpTimes, stats);
                }
            }
        });

        patternBlock = baseView.findViewById(R.id.chart_pumping_pattern);
        patternBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.showFullChartView(ChartBlockType.ChartBlockTypePumpPattern, stats);
                }
            }
        });
    }

    @Override
    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {
        log.entry("showData");

        // Stored before drawing, so any later tap opens the full view with the stats now on
        // screen.
        this.stats = stats;
        // All four blocks receive the same stats object, review day and period type.
        amountBlock.showData(stats, reviewDay, periodType);
        hoursBlock.showData(stats, reviewDay, periodType);
        timesBlock.showData(stats, reviewDay, periodType);
        patternBlock.showData(stats, reviewDay, periodType);
    }
}
