/*
 * Draws a weight growth chart for one baby by setting the baby's recorded weights against weekly
 * 3rd, 50th and 97th percentile curves from GrowthCalculator. initChildView binds the chart view
 * and chooses the unit label from the weight-measure setting, and showData relies on that binding.
 * showData clears the growth line, derives the axis bounds from the measured weights and the outer
 * percentile curves, adds the three gray reference lines, and then adds the valid weights as one
 * coloured line. Values are converted through getValueOnSetting throughout, keeping the bounds and
 * the points in one unit.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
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

public class ChartBlockOthersGrowthWeight4 extends ChartBlockGrowthBase4 {
    /**
     * Used here only to trace entry into initChildView and showData.
     */
    final static XLogger log = XLoggerFactory.getXLogger(ChartBlockOthersGrowthWeight4.class);

    public ChartBlockOthersGrowthWeight4(Context context) {
        super(context);
    }

    public ChartBlockOthersGrowthWeight4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        // The layout has to include the chart and unit views that initChildView looks up.
        return R.layout.chart_others_growth_weight4;
    }

    @Override
    public ChartBlockType getType() {
        return ChartBlockType.ChartBlockTypeOthersGrowthWeight;
    }

    @Override
    protected void initChildView(View root) {
        log.entry("initChildView");
        // This sets the inherited chart field, which showData uses without a null check.
        chart = root.findViewById(R.id.chart_others_growth_chart);
        TextView unit = root.findViewById(R.id.chart_others_growth_unit);
        // Unlike the head and length blocks, this one reads the weight setting: the pounds label
        // when the English weight measure is on, and the metric label resource otherwise.
        if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishWeightMeasure()) {
            unit.setText(getResources().getString(R.string.lbs_));
        } else {
            unit.setText(getResources().getString(R.string.kg_ebe86682666f2ab3da0843ed3097e4b3));
        }
    }

    @Override
    public void showData(ChartStatsBase data, Date daystamp, ChartPeriodType chartPeriodType) {
        log.entry("showData");
        // Null data is handled by the check below, but passing any other stats subtype fails this
        // cast with ClassCastException.
        stats = (ChartGrowthStats4) data;
        // This is cleared first, so even an early return leaves no leftover growth line.
        chart.clearGrowthLine();
        if (stats == null || stats.baby == null) {
            return;
        }
        chart.setBirthday(stats.baby.getGrowthBirthDay(getContext()));
        // These are sentinels: a single weight of 7.4 in the current unit lowers min to 7 by floor
        // and raises max to 8 by ceiling.
        int min = Integer.MAX_VALUE;
        int max = 0;

        if (stats.growthList != null) {
            for (Growth growth:stats.growthList) {
                // Blank weights are detected on the raw value, while the bounds come from the
                // converted value.
                if (growth.getWeight() != null && growth.getWeight().getValue() > 0) { // avoid null pointer exception, consider 0 as blank value
                    if (min > Math.floor(growth.getWeight().getValueOnSetting(getContext()))) {
                        min = (int) Math.floor(growth.getWeight().getValueOnSetting(getContext()));
                    }
                    if (max < Math.ceil(growth.getWeight().getValueOnSetting(getContext()))) {
                        max = (int) Math.ceil(growth.getWeight().getValueOnSetting(getContext()));
                    }
                }
            }
        }
        // The curves span from the birthday to the last day that ChartGrowthView computes from it
        // and today, and noOfDays is that distance.
        Date lastDay = ChartGrowthView.getChartLastDay(stats.baby.getGrowthBirthDay(getContext()), new Date());
        int noOfDays = BTDateTime.daysBetween(stats.baby.getGrowthBirthDay(getContext()), lastDay);
        GrowthCalculator calculator = new GrowthCalculator(getContext());
        ArrayList<StatGrowthPCTDailySummary> p97List = new ArrayList<>();
        ArrayList<StatGrowthPCTDailySummary> p3List = new ArrayList<>();
        ArrayList<StatGrowthPCTDailySummary> p50List = new ArrayList<>();
        // one reference point per week, running one week past the chart's last day
        for (int i = 0; i <= noOfDays + 7; i = i+7) {
            // Worked example: noOfDays 20 allows i up to 27, so points are made at days 0, 7, 14
            // and 21, and the loop stops at 28.
            StatGrowthPCTDailySummary p97 = new StatGrowthPCTDailySummary();
            StatGrowthPCTDailySummary p3 = new StatGrowthPCTDailySummary();
            StatGrowthPCTDailySummary p50 = new StatGrowthPCTDailySummary();
            // The 3rd and 50th points reuse this date, so all three curves line up on the same
            // days after birth.
            p97.setDay(BTDateTime.nextdaySameTime(stats.baby.getGrowthBirthDay(getContext()), i));
            p97.setData(calculator.getP97WeightForAge(i, stats.baby.isGender()).getValueOnSetting(getContext()));
            // Only the outer curves move the bounds, the 97th raising max and the 3rd lowering
            // min, and the 50th is not checked.
            if (max < Math.ceil(p97.getData(getContext()))) {
                max = (int) Math.ceil(p97.getData(getContext()));
            }
            p3.setDay(p97.getDay());
            p3.setData(calculator.getP3WeightForAge(i, stats.baby.isGender()).getValueOnSetting(getContext()));
            if (min > Math.floor(p3.getData(getContext()))) {
                min = (int) Math.floor(p3.getData(getContext()));
            }
            p50.setDay(p3.getDay());
            p50.setData(calculator.getP50WeightForAge(i, stats.baby.isGender()).getValueOnSetting(getContext()));
            p97List.add(p97);
            p3List.add(p3);
            p50List.add(p50);
        }
        // Without any candidate moving them, the bounds fall back to a range of 0 to 8.
        if (min == Integer.MAX_VALUE) {
            min = 0;
        }
        if (max == 0) {
            max = 8;
        }
        chart.setMin(min);
        chart.setMax(max);
        // Each reference line gets the same gray colour and width, a percentile label, and a
        // cloned copy of its weekly list, and they are added in the order 97, 50, 3.
        ArrayList<BTGrowthReferenceLineData> referenceLineDataList = new ArrayList<>();
        BTGrowthReferenceLineData data97 = new BTGrowthReferenceLineData();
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

        // A null growthList skips the growth line entirely, while a list with only blank weights
        // still adds a line from an empty list.
        if (stats.growthList != null) {
            ArrayList<Growth> validGrowthList = new ArrayList<>();
            for (Growth growth:stats.growthList) {
                if (growth.getWeight() != null && growth.getWeight().getValue() > 0) { // avoid null pointer exception, consider 0 as blank value
                    // The query index is written onto the shared Growth objects before they are
                    // cloned, and it stays set; length uses 0 and head uses 2.
                    growth.setQueryIndex(1);
                    validGrowthList.add(growth);
                }
            }
            BTLineBarChartData content = new BTLineBarChartData();
            // The measured weights are drawn in the activity colour at LineHeight2 width, set on
            // both the bar-line and line fields.
            content.barLineColor = Utility.getAttributeColor(R.attr.activity, getContext());
            content.barLineWidth = getResources().getDimensionPixelSize(R.dimen.LineHeight2);
            content.lineColor = content.barLineColor;
            content.lineWidth = content.barLineWidth;
            content.dataList = Utility.cloneLineViewData(validGrowthList, getContext());
            chart.addGrowthLine(content);
        }
    }
}
