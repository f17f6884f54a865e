/*
 * Plots the temperature readings of the last 24 hours as one line, using the same layout as the
 * daily temperature block. initChildView fixes the title, the unit label, the chart's
 * last-24-hours period and its y-range. showData refreshes the title and unit from the
 * configuration on every call, sets the chart's review day and adds a line built from the stats'
 * last24List. Null stats only reset the review day to now.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.BTLineChartData;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.ChartTemperatureStats4;
import com.pelromex.babytracker_android.data_objects.ChartViewDataObject;
import com.pelromex.babytracker_android.data_objects.Temperature;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartBlockOthersTemperatureLast244 extends ChartBlockBase4 {

    private TextView textTitle;
    private TextView textUnit;
    private ChartBaseView chart;

    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockOthersTemperatureLast244.class);

    public ChartBlockOthersTemperatureLast244(Context context) {
        super(context);
    }
    public ChartBlockOthersTemperatureLast244(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_others_temperature_block4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeOthersTemperatureLast24;
    }

    @Override
    protected void initChildView(View v) {
        log.entry("initChildView");

        textTitle = v.findViewById(R.id.chart_others_temperature_block_title);
        // The title is fixed text, unlike the daily block's, which shows the review date.
        textTitle.setText(getResources().getString(R.string.last_24_hours));

        textUnit = v.findViewById(R.id.chart_others_temperature_block_unit);
        boolean usesEnglishTemperatureMeasure = SingletoneHolder.getInstance(this.getContext()).getConfiguration().isUsesEnglishTemperatureMeasure();
        if (usesEnglishTemperatureMeasure) {
            textUnit.setText(getResources().getString(R.string.degree_fahrenheit));
        } else {
            textUnit.setText(getResources().getString(R.string.degree_celsius));
        }

        chart = v.findViewById(R.id.chart_others_temperature_block_chart);
        chart.setPeriodType(ChartPeriodType.ChartPeriodTypeLast24Hours);
        // Same y-ranges as the daily block: 92 to 106 Fahrenheit with 7 base lines and integer
        // labels, or 34 to 44 Celsius with 5.
        usesEnglishTemperatureMeasure = SingletoneHolder.getInstance(this.getContext()).getConfiguration().isUsesEnglishTemperatureMeasure();
        if (usesEnglishTemperatureMeasure) {
            chart.setMin(92);
            chart.setMax(106);
            chart.setBaseLineCount(7);
            chart.setyLabelFormatString("%d");
        } else {
            chart.setMin(34);
            chart.setMax(44);
            chart.setBaseLineCount(5);
        }
    }

    @Override
    public void showData(ChartStatsBase statsBase, Date reviewDay, ChartPeriodType type) {
        // statsBase must be a ChartTemperatureStats4 or null; the reviewDay and type arguments are
        // not used.
        ChartTemperatureStats4 stats = (ChartTemperatureStats4) statsBase;

        textTitle.setText(getResources().getString(R.string.last_24_hours));
        // Re-reading the scale here means a changed configuration shows on the next showData
        // without inflating the block again.
        boolean usesEnglishTemperatureMeasure = SingletoneHolder.getInstance(this.getContext()).getConfiguration().isUsesEnglishTemperatureMeasure();
        if (usesEnglishTemperatureMeasure) {
            textUnit.setText(getResources().getString(R.string.degree_fahrenheit));
        } else {
            textUnit.setText(getResources().getString(R.string.degree_celsius));
        }

        if (stats == null) {
            chart.setReviewDay(new Date());
        } else {
            // The chart is anchored to the stats' own last24ReviewDay rather than the reviewDay
            // argument.
            chart.setReviewDay(stats.last24ReviewDay);
        }

        if (stats == null) {
            return;
        }

        BTLineChartData lineChartData = new BTLineChartData();
        lineChartData.dataList = new ArrayList<>();
        // last24List must be non-null whenever stats is; each Temperature becomes one point of the
        // line, in list order.
        for (Temperature temperature : stats.last24List) {
            ChartViewDataObject dataObject = new ChartViewDataObject(temperature, this.getContext());
            lineChartData.dataList.add(dataObject);
        }
        // Same colour and width as the daily block's line.
        lineChartData.lineColor = Utility.getAttributeColor(R.attr.activity, this.getContext());
        lineChartData.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_line_width);
        chart.addLineChartData(lineChartData);
    }
}
