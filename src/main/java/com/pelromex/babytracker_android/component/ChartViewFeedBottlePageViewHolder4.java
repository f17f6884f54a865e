/*
 * Holds the two bottle blocks of one chart page. showData stores the stats and draws both blocks,
 * and tapping either block asks the callback to open a full chart of that block with the stats
 * last shown.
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

public class ChartViewFeedBottlePageViewHolder4 extends ChartViewPageViewHolderBase4 {

    final static XLogger log = XLoggerFactory.getXLogger(ChartViewFeedBottlePageViewHolder4.class);

    public ChartViewFeedBottlePageViewHolder4(View itemView) {
        super(itemView);
        log.entry("ChartViewFeedBottlePageViewHolder4");
        amountBlock = itemView.findViewById(R.id.chart_feed_bottle_amount);
        // The click handlers read stats when tapped, so they use whatever showData stored last;
        // nothing happens without a callback.
        amountBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.showFullChartView(ChartBlockType.ChartBlockTypeFeedBottleAmount, stats);
                }
            }
        });
        timesBlock = itemView.findViewById(R.id.chart_feed_bottle_times);
        timesBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.showFullChartView(ChartBlockType.ChartBlockTypeFeedBottleTimes, stats);
                }
            }
        });
    }

    @Override
    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {
        log.entry("showData");
        // Saved so the click handlers can pass the same stats to the full chart view.
        this.stats = stats;
        amountBlock.showData(stats, reviewDay, periodType);
        timesBlock.showData(stats, reviewDay, periodType);
    }

    private ChartBlockFeedBottleAmount4 amountBlock;
    private ChartBlockFeedBottleTimes4 timesBlock;
}
