/*
 * Shows the five "all" chart blocks (feed, diaper, sleep, pump, pattern) on one page of a paged
 * chart view and turns a tap on any block into a request for that block's full chart. The
 * constructor finds each block in the page layout and attaches its click handler. showData then
 * stores the stats object and passes the same stats, day and period to every block. Each handler
 * sends whatever stats showData last stored, so a tap before the first showData sends the
 * inherited stats value as it stands.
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

/**
 * The five blocks are looked up once, so the page layout must contain each id with the matching
 * block type, or the cast or the listener call fails during construction.
 */
public class ChartViewAllPageViewHolder4 extends ChartViewPageViewHolderBase4 {
    final static XLogger log = XLoggerFactory.getXLogger(ChartViewAllPageViewHolder4.class);


    private ChartBlockAllFeed4 feedBlock;
    private ChartBlockAllDiaper4 diaperBlock;
    private ChartBlockAllSleep4 sleepBlock;
    private ChartBlockAllPump4 pumpBlock;
    private ChartBlockAllPattern4 patternBlock;

    public ChartViewAllPageViewHolder4(View v) {
        super(v);

        // Each handler logs the tap and then does nothing more when callback is null, so taps are
        // ignored until a callback has been set.
        feedBlock = (ChartBlockAllFeed4) v.findViewById(R.id.chart_all_feed);
        feedBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("onClick");
                if (callback != null) {
                    callback.showFullChartView(ChartBlockType.ChartBlockTypeAllFeed, stats);
                }
            }
        });

        diaperBlock = (ChartBlockAllDiaper4) v.findViewById(R.id.chart_all_diaper);
        diaperBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("onClick");
                if (callback != null) {
                    callback.showFullChartView(ChartBlockType.ChartBlockTypeAllDiaper, stats);
                }
            }
        });

        sleepBlock = (ChartBlockAllSleep4) v.findViewById(R.id.chart_all_sleep);
        sleepBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("onClick");
                if (callback != null) {
                    callback.showFullChartView(ChartBlockType.ChartBlockTypeAllSleep, stats);
                }
            }
        });

        pumpBlock = (ChartBlockAllPump4) v.findViewById(R.id.chart_all_pump);
        pumpBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("onClick");
                if (callback != null) {
                    callback.showFullChartView(ChartBlockType.ChartBlockTypeAllPump, stats);
                }
            }
        });

        patternBlock = (ChartBlockAllPattern4) v.findViewById(R.id.chart_all_pattern);
        patternBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.entry("onClick");
                if (callback != null) {
                    callback.showFullChartView(ChartBlockType.ChartBlockTypeAllPattern, stats);
                }
            }
        });
    }

    /**
     * Stores the stats before redrawing the blocks, so that a later tap hands the full chart the
     * same data the blocks display.
     */
    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {
        log.entry("showData");

        this.stats = stats;

        feedBlock.showData(stats, reviewDay, periodType);

        // diaper
        diaperBlock.showData(stats, reviewDay, periodType);

        // sleep
        sleepBlock.showData(stats, reviewDay, periodType);

        // pump
        pumpBlock.showData(stats, reviewDay, periodType);

        // pattern
        patternBlock.showData(stats, reviewDay, periodType);
    }
}
