/*
 * Plots one day's temperature readings as a single line. At inflation, initChildView sets the unit
 * label and fixes the chart to the daily period, choosing its y-range by the configured
 * temperature scale. On each call, showData sets the chart's review day, clears earlier lines and
 * adds one line built from the stats' daily list. Null stats leave the chart empty on today's date
 * with a blank title.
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
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartBlockOthersTemperatureDaily4  extends ChartBlockBase4 {

    private TextView textTitle;

    private ChartBaseView chart;

    static final XLogger log = XLoggerFactory.getXLogger(ChartBlockOthersTemperatureDaily4.class);

    public ChartBlockOthersTemperatureDaily4(Context context) {
        super(context);
    }
    public ChartBlockOthersTemperatureDaily4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_others_temperature_block4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeOthersTemperatureDaily;
    }

    @Override
    protected void initChildView(View v) {
        log.entry("initChildView");

        textTitle = v.findViewById(R.id.chart_others_temperature_block_title);

        TextView textUnit = v.findViewById(R.id.chart_others_temperature_block_unit);
        // The unit label is set only here, so a later change of scale shows only after the block
        // is inflated again.
        boolean usesEnglishTemperatureMeasure = SingletoneHolder.getInstance(this.getContext()).getConfiguration().isUsesEnglishTemperatureMeasure();
        if (usesEnglishTemperatureMeasure) {
            textUnit.setText(getResources().getString(R.string.degree_fahrenheit));
        } else {
            textUnit.setText(getResources().getString(R.string.degree_celsius));
        }

        chart = v.findViewById(R.id.chart_others_temperature_block_chart);
        // The period is fixed to daily; showData ignores its reviewDay and period arguments.
        chart.setPeriodType(ChartPeriodType.ChartPeriodTypeDaily);
        usesEnglishTemperatureMeasure = SingletoneHolder.getInstance(this.getContext()).getConfiguration().isUsesEnglishTemperatureMeasure();
        if (usesEnglishTemperatureMeasure) {
            // Fahrenheit uses a 92 to 106 range with 7 base lines and whole-number labels.
            chart.setMin(92);
            chart.setMax(106);
            chart.setBaseLineCount(7);
            chart.setyLabelFormatString("%d");
        } else {
            // Celsius range 34 to 44 with 5 base lines gives a label every 2 degrees and keeps
            // the chart's default label format.
            chart.setMin(34);
            chart.setMax(44);
            chart.setBaseLineCount(5);
        }
    }

    @Override
    public void showData(ChartStatsBase statsBase, Date reviewDay, ChartPeriodType type) {
        // statsBase must be a ChartTemperatureStats4 or null.
        ChartTemperatureStats4 stats = (ChartTemperatureStats4) statsBase;

        if (stats == null) {
            chart.setReviewDay(new Date());
        } else {
            chart.setReviewDay(stats.dailyReviewDay);
        }
        // setReviewDay keeps the lines when the day is unchanged, so earlier ones are cleared here.
        chart.clearLineChartData();

        if (stats == null) {
            textTitle.setText("");
            return;
        }

        // The title is the review day's date, so it follows the data rather than being fixed text.
        textTitle.setText(BTDateTime.fullStringForDateOnly(stats.dailyReviewDay));

        BTLineChartData lineChartData = new BTLineChartData();
        lineChartData.dataList = new ArrayList<>();
        // stats.dailyList must be non-null here.
        for (Temperature temperature : stats.dailyList) {
            // Each Temperature becomes one point of the single line, in list order.
            ChartViewDataObject dataObject = new ChartViewDataObject(temperature, this.getContext());
            lineChartData.dataList.add(dataObject);
        }
        // The line colour comes from the theme's activity attribute and the width from a dimension
        // resource.
        lineChartData.lineColor = Utility.getAttributeColor(R.attr.activity, this.getContext());
        lineChartData.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_line_width);
        chart.addLineChartData(lineChartData);
    }
}
