/*
 * Binds a nursing chart page item to three chart blocks in its layout: hours, times and pattern.
 * Each block forwards a tap to the page callback with its own block type and the stats last stored
 * by showData, so the full-size chart opens on the data currently shown. showData stores the stats
 * first and then passes the same stats, review day and period type to all three blocks.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;

import androidx.annotation.NonNull;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewFeedNursingPageViewHolder4 extends ChartViewPageViewHolderBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(ChartViewFeedNursingPageViewHolder4.class);

    private ChartBlockFeedNursingHours4 hoursBlock;
    private ChartBlockFeedNursingTimes4 timesBlock;
    private ChartBlockFeedNursingPattern4 patternBlock;


    public ChartViewFeedNursingPageViewHolder4(@NonNull View itemView) {
        super(itemView);

        // The casts assume the layout holds these ids with these exact view types; a missing id
        // returns null and the setOnClickListener call below fails.
        hoursBlock = (ChartBlockFeedNursingHours4)itemView.findViewById(R.id.chart_feed_nursing_hours);
        hoursBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback and stats are read when the tap happens, not at construction, so the
                // callback may be assigned later and the newest stats are always sent.
                if (callback != null) callback.showFullChartView(ChartBlockType.ChartBlockTypeFeedNursingHours,
                        stats);
            }
        });

        timesBlock = (ChartBlockFeedNursingTimes4)itemView.findViewById(R.id.chart_feed_nursing_times);
        timesBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.showFullChartView(ChartBlockType.ChartBlockTypeFeedNursingTimes,
                        stats);
            }
        });

        patternBlock = (ChartBlockFeedNursingPattern4)itemView.findViewById(R.id.chart_feed_nursing_pattern);
        patternBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.showFullChartView(ChartBlockType.ChartBlockTypeFeedNursingPattern,
                        stats);
            }
        });

    }

    @Override
    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {
        log.entry("showData");
        this.stats = stats;
        hoursBlock.showData(stats, reviewDay, periodType);
        timesBlock.showData(stats, reviewDay, periodType);
        patternBlock.showData(stats, reviewDay, periodType);
    }

}
