/*
 * Shows a growth chart page made of four tappable blocks for length, weight, head and BMI, all fed
 * by one asynchronous query. loadData asks the database service for the baby's growth activities
 * from the growth birth day up to now, wraps the result in a new ChartGrowthStats4, passes it to
 * each block and then stores it in the inherited stats field. Tapping a block hands that stored
 * stats object to the listener to open the full chart, so a tap before the first query finishes
 * passes whatever stats held before. getStats builds a separate PDF stats object from the data
 * each block currently holds, so it relies on initChildView having bound the blocks first.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartGrowthPDFStats4;
import com.pelromex.babytracker_android.data_objects.ChartGrowthStats4;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewOthersGrowth4 extends ChartViewBase4 {

    static final XLogger log = XLoggerFactory.getXLogger(ChartViewOthersGrowth4.class);

	@Override
	public String screenName() {return "Chart Growth";}

    public ChartViewOthersGrowth4(Context context) {
        super(context);
    }

    public ChartViewOthersGrowth4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	protected int getLayoutID() {
		return R.layout.chart_others_growth4;
	}

    @Override
	protected void initChildView(View root) {
        log.entry("initChildView");

        // The cast assumes the view with this id in the layout is a ChartBlockOthersGrowthLength4;
        // any other view type there throws ClassCastException during init, and the same holds for
        // the other three blocks.
        lengthBlock = (ChartBlockOthersGrowthLength4)root.findViewById(R.id.chart_others_growth_length);
        lengthBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The stats field is read when the tap happens, not when the listener is
                    // created, so the tap passes the latest stats stored by loadData's callback.
                    listener.showFullChartView(ChartBlockType.ChartBlockTypeOthersGrowthLength, stats);
                }
            }
        });

        weightBlock = (ChartBlockOthersGrowthWeight4)root.findViewById(R.id.chart_others_growth_weight);
        weightBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                  listener.showFullChartView(ChartBlockType.ChartBlockTypeOthersGrowthWeight, stats);
                }
            }
        });

        headBlock = (ChartBlockOthersGrowthHead4)root.findViewById(R.id.chart_others_growth_head);
        headBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                   listener.showFullChartView(ChartBlockType.ChartBlockTypeOthersGrowthHead, stats);
                }
            }
        });

        bmiBlock = (ChartBlockOthersGrowthBMI4)root.findViewById(R.id.chart_others_growth_bmi);
        bmiBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                   listener.showFullChartView(ChartBlockType.ChartBlockTypeOthersGrowthBMI, stats);
                }
            }
        });
	}

    @Override
    public ChartViewType getChartViewType() { return ChartViewType.ChartViewTypeOtherGrowth; }

    /**
     * These stay null until initChildView runs; loadData's callback and getStats both dereference
     * them, so initChildView must come first.
     */
    ChartBlockOthersGrowthLength4 lengthBlock;
    ChartBlockOthersGrowthWeight4 weightBlock;
    ChartBlockOthersGrowthHead4 headBlock;
    ChartBlockOthersGrowthBMI4 bmiBlock;

    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService service) {
        // The base class call runs before the null checks below, so it also receives a null
        // service or baby.
        super.loadData(baby, reviewDay, periodType, service);

        log.entry("loadData");

        // A null service or baby returns before onLoadData, so the listener gets neither a start
        // nor a done signal for this call.
        if (service == null) { return; }
        if (baby == null) { return; }

        // onLoadData is sent only once a query is actually about to start, pairing with the
        // onLoadDataDone sent in the callback.
        if (listener != null) {
            listener.onLoadData();
        }

        // The query covers only growth activities, from the baby's growth birth day to the moment
        // of this call.
        service.getAllActivityForBabyAsync(
                baby,
                EnumSet.of(ActivityType.ActivityTypeGrowth),
                baby.getGrowthBirthDay(getContext()),
                new Date(),
                new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult result) {
                        // Done is signalled before the blocks are filled and before stats is
                        // replaced, so a listener reacting to it still sees the previous stats.
                        if (listener != null) {
                            listener.onLoadDataDone();
                        }

                        // A fresh stats object is built for each result, so objects already handed
                        // to listeners are not changed by a later load.
                        ChartGrowthStats4 stats = new ChartGrowthStats4();
                        stats.baby = baby;

                        // Any nonzero resultCode leaves growthList null, and all four blocks are
                        // still called with it, so each block must accept a null list.
                        stats.growthList = null;
                        if (result.resultCode == 0) {
                            // Raw cast: the element type of the returned list is not checked here.
                            stats.growthList = (ArrayList) result.resultValue;
                        }

                        lengthBlock.showData(stats, reviewDay, periodType);
                        weightBlock.showData(stats, reviewDay, periodType);
                        headBlock.showData(stats, reviewDay, periodType);
                        bmiBlock.showData(stats, reviewDay, periodType);
                        // The new stats becomes visible to the click handlers only after all four
                        // blocks have shown it.
                        ChartViewOthersGrowth4.this.stats = stats;
                    }
                },
                null);
    }
    @Override
    public ChartStatsBase getStats() {

        // Values come from the blocks rather than from the stats field, so the PDF reflects what
        // each block last computed in showData, or whatever getChartGrowthData returns before any
        // data was shown.
        ChartGrowthPDFStats4 pdfStats = new ChartGrowthPDFStats4();
        pdfStats.lengthData = lengthBlock.getChartGrowthData();
        pdfStats.weightData = weightBlock.getChartGrowthData();
        pdfStats.headData = headBlock.getChartGrowthData();
        pdfStats.bmiData = bmiBlock.getChartGrowthData();
        return pdfStats;
    }
}
