/*
 * Overlays up to four pattern series (sleep, feed, diaper and pump) on one chart, each drawn only
 * while its checkbox is checked. showData stores the stats, sets the review day and period, then
 * draws. Every checkbox change redraws from the stored stats without needing new data. Each redraw
 * clears the chart and rebuilds all checked series from scratch, so toggling a box never leaves
 * stale bars behind.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartAllStats;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartBlockAllPattern4 extends ChartBlockBase4 {
    
    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockAllPattern4.class);
    
    private CheckBox buttonFeed;
    private CheckBox buttonDiaper;
    private CheckBox buttonSleep;
    private CheckBox buttonPump;

    private ChartBaseView pattern;

    /**
     * Holds the last stats given to showData. It stays null until then, or after a null is passed,
     * and while it is null redraws add nothing.
     */
    private ChartAllStats stats;
    
    public ChartBlockAllPattern4(Context context) {
        super(context);
    }

    public ChartBlockAllPattern4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_all_pattern4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeAllPattern;
    }

    /**
     * All four listeners call showPattern. A toggle before showData has run only clears the chart,
     * because stats is still null.
     */
    @Override
    protected void initChildView(View view) {
        log.entry("initChildView");

        this.pattern = (ChartBaseView) this.findViewById(R.id.chart_all_pattern_chart);

        this.buttonFeed = (CheckBox) this.findViewById(R.id.chart_all_pattern_icon_feed);
        this.buttonFeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showPattern();
            }
        });

        this.buttonDiaper = (CheckBox) this.findViewById(R.id.chart_all_pattern_icon_diaper);
        this.buttonDiaper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showPattern();
            }
        });

        this.buttonSleep = (CheckBox) this.findViewById(R.id.chart_all_pattern_icon_sleep);
        this.buttonSleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showPattern();
            }
        });

        this.buttonPump = (CheckBox) this.findViewById(R.id.chart_all_pattern_icon_pump);
        this.buttonPump.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showPattern();
            }
        });

    }

    @Override
    public void showData(ChartStatsBase data, Date day, ChartPeriodType periodType) {
        log.entry("showData");

        // A null argument is stored as is; any ChartStatsBase that is not a ChartAllStats makes
        // the cast throw ClassCastException.
        this.stats = (ChartAllStats) data;

        this.pattern.setReviewDay(day);
        this.pattern.setPeriodType(periodType);

        // Drawing here uses the checkbox states as they are now, so boxes unchecked earlier stay
        // hidden for the new data.
        showPattern();

    }

    /**
     * Series are collected first and added after all four checks, always in the order sleep, feed,
     * diaper, pump, whatever order the boxes were ticked in.
     */
    private void showPattern() {
        log.entry("showPattern");

        this.pattern.clearBarChartData();

        ArrayList<BTBarChartData> barChartDataArray = new ArrayList<BTBarChartData>();

        // Sleep
        if (this.buttonSleep.isChecked() && this.stats != null) {
            // A missing or empty pattern list adds no series, even when its box is checked.
            if (this.stats.sleepPatternItemList != null && this.stats.sleepPatternItemList.size() > 0) {
                BTBarChartData data = new BTBarChartData();
                // Each series pairs bar data built by Utility.cloneBarViewData from the stored
                // list with a colour looked up from a theme attribute.
                data.dataList = Utility.cloneBarViewData(this.stats.sleepPatternItemList, getContext());
                data.barColor = Utility.getAttributeColor(R.attr.sleep, this.getContext());
                barChartDataArray.add(data);
            }
        }

        // Feed
        if (this.buttonFeed.isChecked() && this.stats != null) {
            if (this.stats.feedPatternItemList != null && this.stats.feedPatternItemList.size() > 0) {
                BTBarChartData data = new BTBarChartData();
                data.dataList = Utility.cloneBarViewData(this.stats.feedPatternItemList, getContext());
                data.barColor = Utility.getAttributeColor(R.attr.feeding, this.getContext());
                barChartDataArray.add(data);
            }
        }

        // Diaper
        if (this.buttonDiaper.isChecked() && this.stats != null) {
            if (this.stats.diaperPatternItemList != null && this.stats.diaperPatternItemList.size() > 0) {
                BTBarChartData data = new BTBarChartData();
                data.dataList = Utility.cloneBarViewData(this.stats.diaperPatternItemList, getContext());
                data.barColor = Utility.getAttributeColor(R.attr.diaper, this.getContext());
                barChartDataArray.add(data);
            }
        }

        // Pump
        if (this.buttonPump.isChecked() && this.stats != null) {
            if (this.stats.pumpPatternItemList != null && this.stats.pumpPatternItemList.size() > 0) {
                BTBarChartData data = new BTBarChartData();
                data.dataList = Utility.cloneBarViewData(this.stats.pumpPatternItemList, getContext());
                data.barColor = Utility.getAttributeColor(R.attr.pumping, this.getContext());
                barChartDataArray.add(data);
            }
        }

        // With every box unchecked, or no usable lists, nothing is added and the chart stays empty
        // after the clear above.
        for (BTBarChartData data : barChartDataArray) {
            this.pattern.addBarChartData(data);
        }

    }


}
