/*
 * Holds the two diaper blocks of a chart page, times and pattern, and feeds them the same stats.
 * Tapping either block asks the callback to open the full chart for that block type with the stats
 * last passed to showData.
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

public class ChartViewDiaperPageViewHolder4 extends ChartViewPageViewHolderBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(ChartViewDiaperPageViewHolder4.class);

    public ChartViewDiaperPageViewHolder4(View container) {
        super(container);
        // The container must hold views with these ids of these block types, or the casts fail.
        timesBlock = (ChartBlockDiaperTimes4) container.findViewById(R.id.chart_diaper_times);
        timesBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is checked when the tap happens, so it can be set after
                // construction.
                if (callback != null) {
                    // Passes the stats field as it is when tapped, which is null until showData
                    // has run.
                    callback.showFullChartView(ChartBlockType.ChartBlockTypeDiaperTimes, stats);
                }
            }
        });

        patternBlock = (ChartBlockDiaperPattern4) container.findViewById(R.id.chart_diaper_pattern);
        patternBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.showFullChartView(ChartBlockType.ChartBlockTypeDiaperPattern, stats);
                }
            }
        });
    }

    private ChartBlockDiaperTimes4 timesBlock;
    private ChartBlockDiaperPattern4 patternBlock;
    @Override
    public void showData(ChartStatsBase statsData, Date reviewDay, ChartPeriodType periodType) {
        ChartViewDiaperPageViewHolder4.log.entry("showData");
        // The stats are stored before the blocks are updated, so taps made later open the full
        // view with these same stats.
        this.stats = statsData;

        // Both blocks get the same stats, review day and period type.
        timesBlock.showData(statsData, reviewDay, periodType);
        patternBlock.showData(statsData, reviewDay, periodType);
    }
}
