/*
 * Plots BMI for a baby against weekly 3%, 50% and 97% reference curves. showData clears the old
 * growth line, sets the birthday, and derives the axis range from both the recorded BMIs and the
 * reference values. It then adds the three reference lines and last a line of the valid entries.
 * The range is widened in whole units: values are floored for the minimum and ceiled for the
 * maximum.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTGrowthReferenceLineData;
import com.pelromex.babytracker_android.data_objects.BTLineBarChartData;
import com.pelromex.babytracker_android.data_objects.BTLineChartData;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartGrowthStats4;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.StatGrowthPCTDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.GrowthCalculator;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Growth chart block for BMI: plots the baby's BMI, from entries holding both length and weight,
 * against 3%, 50% and 97% reference curves drawn from GrowthCalculator. BMI has no unit label.
 */
public class ChartBlockOthersGrowthBMI4 extends ChartBlockGrowthBase4 {
    final static XLogger log = XLoggerFactory.getXLogger(ChartBlockOthersGrowthBMI4.class);

    public ChartBlockOthersGrowthBMI4(Context context) {
        super(context);
    }

    public ChartBlockOthersGrowthBMI4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_others_growth_bmi4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeOthersGrowthBMI;
    }

    @Override
    protected void initChildView(View root) {
        log.entry("initChildView");
        // Fills the chart field held by ChartBlockGrowthBase4, which getChartGrowthData later
        // reads.
        chart = root.findViewById(R.id.chart_others_growth_chart);
    }

    @Override
    public void showData(ChartStatsBase data, Date daystamp, ChartPeriodType chartPeriodType) {
        log.entry("showData");
        // Kept in the base field even when null; a stats object of another type throws
        // ClassCastException.
        stats = (ChartGrowthStats4) data;
        // Old growth lines are cleared before the null check, so a null stats or baby leaves the
        // chart empty instead of still showing the previous baby's data.
        chart.clearGrowthLine();
        if (stats == null || stats.baby == null) {
            return;
        }
        // The growth birthday is the day both the chart and the reference curves count from.
        chart.setBirthday(stats.baby.getGrowthBirthDay(getContext()));
        // min starts above any real value and max at 0, so the first valid BMI sets both.
        int min = Integer.MAX_VALUE;
        int max = 0;

        if (stats.growthList != null) {
            for (Growth growth:stats.growthList) {
                // getBMI gives 0 without both length and weight, and 0 is left out of the range.
                if (growth.getBMI() > 0) {
                    // Example: a BMI of 15.4 pulls min down to 15 and max up to 16.
                    if (min > Math.floor(growth.getBMI())) {
                        min = (int) Math.floor(growth.getBMI());
                    }
                    if (max < Math.ceil(growth.getBMI())) {
                        max = (int) Math.ceil(growth.getBMI());
                    }
                }
            }
        }
        // The chart's last day comes from the growth birthday and today, not from the last
        // recorded entry.
        Date lastDay = ChartGrowthView.getChartLastDay(stats.baby.getGrowthBirthDay(getContext()), new Date());
        // The reference curves span from the growth birthday to the chart's last day, so their
        // length grows with the baby's age rather than with the recorded data.
        int noOfDays = BTDateTime.daysBetween(stats.baby.getGrowthBirthDay(getContext()), lastDay);
        GrowthCalculator calculator = new GrowthCalculator(getContext());
        ArrayList<StatGrowthPCTDailySummary> p97List = new ArrayList<>();
        ArrayList<StatGrowthPCTDailySummary> p3List = new ArrayList<>();
        ArrayList<StatGrowthPCTDailySummary> p50List = new ArrayList<>();
        // one reference point per week, running one week past the chart's last day
        for (int i = 0; i <= noOfDays + 7; i = i+7) {
            StatGrowthPCTDailySummary p97 = new StatGrowthPCTDailySummary();
            StatGrowthPCTDailySummary p3 = new StatGrowthPCTDailySummary();
            StatGrowthPCTDailySummary p50 = new StatGrowthPCTDailySummary();
            // Each point is the birthday plus i days at the same time of day, and i is also the
            // age in days handed to the calculator.
            p97.setDay(BTDateTime.nextdaySameTime(stats.baby.getGrowthBirthDay(getContext()), i));
            // BMI reference values need no unit conversion.
            p97.setData(calculator.getP97BMIForAge(i, stats.baby.isGender()));
            // The 97% curve is the highest reference, so only it can raise max; the 3% curve is
            // the lowest, so only it lowers min below.
            if (max < Math.ceil(p97.getData(getContext()))) {
                max = (int) Math.ceil(p97.getData(getContext()));
            }
            // The 3% and 50% points reuse the 97% point's day, so the three curves share x
            // positions.
            p3.setDay(p97.getDay());
            p3.setData(calculator.getP3BMIForAge(i, stats.baby.isGender()));
            if (min > Math.floor(p3.getData(getContext()))) {
                min = (int) Math.floor(p3.getData(getContext()));
            }
            p50.setDay(p3.getDay());
            p50.setData(calculator.getP50BMIForAge(i, stats.baby.isGender()));
            p97List.add(p97);
            p3List.add(p3);
            p50List.add(p50);
        }
        // No valid entry or reference week set min, so the sentinel is reset to 0 rather than
        // passing Integer.MAX_VALUE to the chart.
        if (min == Integer.MAX_VALUE) {
            min = 0;
        }
        // A max still at 0 means nothing set it; 8 gives the axis a non-empty span.
        if (max == 0) {
            max = 8;
        }
        // Example: recorded BMIs from 15.4 to 17.8 and reference values from 11.2 to 19.6 give an
        // axis from 11 to 20.
        chart.setMin(min);
        chart.setMax(max);
        ArrayList<BTGrowthReferenceLineData> referenceLineDataList = new ArrayList<>();
        BTGrowthReferenceLineData data97 = new BTGrowthReferenceLineData();
        // The three reference lines share one color and width and are added in 97%, 50%, 3% order;
        // only their labels and data differ.
        data97.referenceLabel = "97%";
        data97.data = new BTLineChartData();
        data97.data.dataList = Utility.cloneLineViewData(p97List, getContext());
        data97.data.lineColor = Utility.getAttributeColor(R.attr.textDarkGray, getContext());
        data97.data.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_reference_line_width);
        referenceLineDataList.add(data97);
        BTGrowthReferenceLineData data50 = new BTGrowthReferenceLineData();
        data50.referenceLabel = "50%";
        data50.data = new BTLineChartData();
        data50.data.dataList = Utility.cloneLineViewData(p50List, getContext());
        data50.data.lineColor = Utility.getAttributeColor(R.attr.textDarkGray, getContext());
        data50.data.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_reference_line_width);
        referenceLineDataList.add(data50);
        BTGrowthReferenceLineData data3 = new BTGrowthReferenceLineData();
        data3.referenceLabel = "3%";
        data3.data = new BTLineChartData();
        data3.data.dataList = Utility.cloneLineViewData(p3List, getContext());
        data3.data.lineColor = Utility.getAttributeColor(R.attr.textDarkGray, getContext());
        data3.data.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_growth_reference_line_width);
        referenceLineDataList.add(data3);
        for (BTGrowthReferenceLineData lineData:referenceLineDataList) {
            chart.addReferenceLine(lineData);
        }

        // A null growthList adds no growth line, but the reference lines above are still drawn.
        if (stats.growthList != null) {
            ArrayList<Growth> validGrowthList = new ArrayList<>();
            for (Growth growth:stats.growthList) {
                if (growth.getBMI() > 0) {
                    // Query index 3 picks the BMI out of each Growth when its points are cloned.
                    growth.setQueryIndex(3);
                    validGrowthList.add(growth);
                }
            }
            BTLineBarChartData content = new BTLineBarChartData();
            // Line and bar line take the same activity color and LineHeight2 width.
            content.barLineColor = Utility.getAttributeColor(R.attr.activity, getContext());
            content.barLineWidth = getResources().getDimensionPixelSize(R.dimen.LineHeight2);
            content.lineColor = content.barLineColor;
            content.lineWidth = content.barLineWidth;
            // addGrowthLine is called even when no entry has a BMI above 0.
            content.dataList = Utility.cloneLineViewData(validGrowthList, getContext());
            chart.addGrowthLine(content);
        }
    }
}
