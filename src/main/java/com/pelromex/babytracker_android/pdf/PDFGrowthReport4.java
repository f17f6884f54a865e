/*
 * Renders a growth report as four charts, each on its own page, for length/height, weight, head
 * size and BMI, taken from the matching series in ChartGrowthPDFStats4, then optionally a page of
 * review list items. Each chart first reserves a 36-point title band with the measure name on the
 * left and, except BMI, a unit label on the right. The rest of the page goes to a PDFChartGrowth4
 * that draws the base grid, grey reference lines and the baby's own series. Layout follows the
 * base cursor: every rect from requireRectForHeight is committed before the next is requested, and
 * startNewPage separates the charts.
 */
package com.pelromex.babytracker_android.pdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.BTGrowthReferenceLineData;
import com.pelromex.babytracker_android.data_objects.BTLineBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartGrowthPDFStats4;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;

public class PDFGrowthReport4 extends PDFReport4 {
    public PDFGrowthReport4(Context context){
        super(context);
    }

    @Override
    public String getTitle() {
        // The title is the formatted report heading with the baby's name inserted, then ": " and
        // the localized growth label.
        return String.format(this.context.getString(R.string.report), this.getBaby().getName())+": "+this.context.getString(R.string.growth);
    }

    @Override
    public String getDurationTitle() {
        // Supplies no duration text; each chart's time axis instead runs from the baby's growth
        // birth day to the series' last day.
        return "";
    }

    @Override
    protected void drawContent(Object reviewData) {
        // Without growth stats the method returns before drawing anything, so the review list is
        // skipped as well.
        if(this.chartStatsBase == null || !(this.chartStatsBase instanceof ChartGrowthPDFStats4)){
            return;
        }
        ChartGrowthPDFStats4 chartGrowthPDFStats = (ChartGrowthPDFStats4)this.chartStatsBase;

        //length
        RectF rectForTitle = this.requireRectForHeight(36F);

        // Bold 16-point title on the left; the unit label below is drawn into the same rect
        // right-aligned, so both share one band.
        drawText(this.context.getString(R.string.length_height), rectForTitle, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getChartTitleColor(), Paint.Align.LEFT, 0, 0);

        // The unit label follows the user's length setting: the inch label in English mode,
        // otherwise the metric label.
        if(SingletoneHolder.getInstance(this.context).getConfiguration().isUsesEnglishLengthMeasure()){
            drawText(this.context.getString(R.string.inch), rectForTitle, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        } else {
            drawText(this.context.getString(R.string.cm_820eb5b696ea2a657c0db1e258dc7d81), rectForTitle, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        }

        // Committing advances the cursor past the title band, so the chart rect requested next
        // starts below it.
        this.commitRect();

        // Asks for all remaining height, content height minus the cursor; e.g. a 700-point content
        // area with the cursor at 36 gives a 664-point chart.
        RectF rectForLengthChart = this.requireRectForHeight(this.getContentRect().height()-this.currentY);

        PDFChartGrowth4 lengthChart = new PDFChartGrowth4(this.context);

        // The rect is set before showBase so the chart lays out inside the reserved area.
        lengthChart.rect = rectForLengthChart;

        // Draws the grid from the series' max, min, step and base line count, with a time span
        // from the growth birth day to the last recorded day.
        lengthChart.showBase(this.currentPage.getCanvas(),
                chartGrowthPDFStats.lengthData.max,
                chartGrowthPDFStats.lengthData.min,
                chartGrowthPDFStats.lengthData.step,
                chartGrowthPDFStats.lengthData.baseLineCount,
                this.getBaby().getGrowthBirthDay(this.context),
                chartGrowthPDFStats.lengthData.lastDay
        );

        // Reference lines are restyled in place as solid, grey and 0.5 wide; they are drawn before
        // the baby's series so that series paints over them. The changes remain on the stats
        // objects afterwards.
        for(BTGrowthReferenceLineData data : chartGrowthPDFStats.lengthData.referenceLineList){
            data.data.dashPathEffect = null;
            data.data.lineColor = Color.GRAY;
            data.data.lineWidth = 0.5F;
            lengthChart.drawReferenceLine(this.currentPage.getCanvas(), data);
        }

        // The baby's own series is drawn solid, 1 wide and in the chart title colour, so it stands
        // out from the grey reference lines.
        for(BTLineBarChartData data : chartGrowthPDFStats.lengthData.lineChartDataList){
            data.dashPathEffect = null;
            data.lineColor = this.getChartTitleColor();
            data.lineWidth = 1;
            lengthChart.drawChartLine(this.currentPage.getCanvas(), data);
        }

        // Commits the full-height chart rect before the page break so the cursor state is
        // consistent for the next page.
        this.commitRect();

        // Each measure gets its own page; the next title band starts at the top of the fresh page.
        this.startNewPage();

        //weight
        rectForTitle = this.requireRectForHeight(36F);

        drawText(this.context.getString(R.string.Weight), rectForTitle, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getChartTitleColor(), Paint.Align.LEFT, 0, 0);

        // Weight uses its own English-measure setting, independent of the length setting used for
        // the other charts.
        if(SingletoneHolder.getInstance(this.context).getConfiguration().isUsesEnglishWeightMeasure()){
            drawText(this.context.getString(R.string.lbs_), rectForTitle, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        } else {
            drawText(this.context.getString(R.string.kg_ebe86682666f2ab3da0843ed3097e4b3), rectForTitle, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        }

        this.commitRect();

        RectF rectForWeightChart = this.requireRectForHeight(this.getContentRect().height()-this.currentY);

        PDFChartGrowth4 weightChart = new PDFChartGrowth4(this.context);

        weightChart.rect = rectForWeightChart;

        weightChart.showBase(this.currentPage.getCanvas(),
                chartGrowthPDFStats.weightData.max,
                chartGrowthPDFStats.weightData.min,
                chartGrowthPDFStats.weightData.step,
                chartGrowthPDFStats.weightData.baseLineCount,
                this.getBaby().getGrowthBirthDay(this.context),
                chartGrowthPDFStats.weightData.lastDay
        );

        for(BTGrowthReferenceLineData data : chartGrowthPDFStats.weightData.referenceLineList){
            data.data.dashPathEffect = null;
            data.data.lineColor = Color.GRAY;
            data.data.lineWidth = 0.5F;
            weightChart.drawReferenceLine(this.currentPage.getCanvas(), data);
        }

        for(BTLineBarChartData data : chartGrowthPDFStats.weightData.lineChartDataList){
            data.dashPathEffect = null;
            data.lineColor = this.getChartTitleColor();
            data.lineWidth = 1;
            weightChart.drawChartLine(this.currentPage.getCanvas(), data);
        }

        this.commitRect();
        this.startNewPage();



        //head
        rectForTitle = this.requireRectForHeight(36F);

        drawText(this.context.getString(R.string.head_size), rectForTitle, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getChartTitleColor(), Paint.Align.LEFT, 0, 0);

        // Head size is a length, so its label follows the length setting, like the first chart.
        if(SingletoneHolder.getInstance(this.context).getConfiguration().isUsesEnglishLengthMeasure()){
            drawText(this.context.getString(R.string.inch), rectForTitle, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        } else {
            drawText(this.context.getString(R.string.cm_820eb5b696ea2a657c0db1e258dc7d81), rectForTitle, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        }

        this.commitRect();

        RectF rectForHeadChart = this.requireRectForHeight(this.getContentRect().height()-this.currentY);

        PDFChartGrowth4 headChart = new PDFChartGrowth4(this.context);

        headChart.rect = rectForHeadChart;

        headChart.showBase(this.currentPage.getCanvas(),
                chartGrowthPDFStats.headData.max,
                chartGrowthPDFStats.headData.min,
                chartGrowthPDFStats.headData.step,
                chartGrowthPDFStats.headData.baseLineCount,
                this.getBaby().getGrowthBirthDay(this.context),
                chartGrowthPDFStats.headData.lastDay
        );

        for(BTGrowthReferenceLineData data : chartGrowthPDFStats.headData.referenceLineList){
            data.data.dashPathEffect = null;
            data.data.lineColor = Color.GRAY;
            data.data.lineWidth = 0.5F;
            headChart.drawReferenceLine(this.currentPage.getCanvas(), data);
        }

        for(BTLineBarChartData data : chartGrowthPDFStats.headData.lineChartDataList){
            data.dashPathEffect = null;
            data.lineColor = this.getChartTitleColor();
            data.lineWidth = 1;
            headChart.drawChartLine(this.currentPage.getCanvas(), data);
        }

        this.commitRect();
        this.startNewPage();


        //bmi
        rectForTitle = this.requireRectForHeight(36F);

        // BMI has no unit, so only the title is drawn in the band.
        drawText(this.context.getString(R.string.bmi), rectForTitle, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getChartTitleColor(), Paint.Align.LEFT, 0, 0);

        this.commitRect();

        RectF rectForBmiChart = this.requireRectForHeight(this.getContentRect().height()-this.currentY);

        PDFChartGrowth4 bmiChart = new PDFChartGrowth4(this.context);

        bmiChart.rect = rectForBmiChart;

        bmiChart.showBase(this.currentPage.getCanvas(),
                chartGrowthPDFStats.bmiData.max,
                chartGrowthPDFStats.bmiData.min,
                chartGrowthPDFStats.bmiData.step,
                chartGrowthPDFStats.bmiData.baseLineCount,
                this.getBaby().getGrowthBirthDay(this.context),
                chartGrowthPDFStats.bmiData.lastDay
        );

        for(BTGrowthReferenceLineData data : chartGrowthPDFStats.bmiData.referenceLineList){
            data.data.dashPathEffect = null;
            data.data.lineColor = Color.GRAY;
            data.data.lineWidth = 0.5F;
            bmiChart.drawReferenceLine(this.currentPage.getCanvas(), data);
        }

        for(BTLineBarChartData data : chartGrowthPDFStats.bmiData.lineChartDataList){
            data.dashPathEffect = null;
            data.lineColor = this.getChartTitleColor();
            data.lineWidth = 1;
            bmiChart.drawChartLine(this.currentPage.getCanvas(), data);
        }

        // No page break follows the BMI chart; a new page is started only if there are review
        // items to list.
        this.commitRect();



        // Review items go on a fresh page, each drawn by the base drawList; null or other data
        // types add nothing.
        if(reviewData != null && reviewData instanceof ReviewData4){
            this.startNewPage();
            ReviewData4 reviewDataItems = (ReviewData4)reviewData;
            for(ReviewDataItem4 item : reviewDataItems.list){
                this.drawList(item, this.context);
            }
        }
    }

    /**
     * Shared colour for chart titles and the baby's series lines: the app's activity colour when
     * colour reports are enabled, otherwise black.
     */
    private int getChartTitleColor(){
        if(SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(this.context, R.color.activity);
        } else {
            return Color.BLACK;
        }
    }
}
