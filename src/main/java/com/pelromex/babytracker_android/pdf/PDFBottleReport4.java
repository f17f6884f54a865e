/*
 * Renders a PDF report of pumped-milk and formula feeding for the current baby over the review
 * period. drawContent reads the ChartFormulaStats held in the inherited chartStatsBase and derives
 * amount and times statistics for the current and previous period. From these it draws a
 * statistics table, then four bar charts: pumped amount, pumped times, formula amount and formula
 * times. Layout moves down the inherited currentY cursor through requireRectForHeight and
 * commitRect, and startNewPage splits the sections across pages. When a ReviewData4 is passed in,
 * its items are listed on a final new page, while title colours and the volume unit follow the
 * shared configuration's colour-report and English-measure settings.
 */
package com.pelromex.babytracker_android.pdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.SizeF;

import androidx.core.content.ContextCompat;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.ChartBlockFeedBottleAmount4;
import com.pelromex.babytracker_android.component.ChartBlockFeedBottleTimes4;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartFormulaStats;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.data_objects.StatFormulaPumpedDailySummary;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

/**
 * Report subclass that supplies the heading, the period caption and the page content for the
 * pumped/formula report; the layout helpers, page state, periodType and review day come from
 * PDFReport4.
 */
public class PDFBottleReport4 extends PDFReport4 {

    public PDFBottleReport4(Context context) {
        super(context);
    }

    /**
     * Inserts the baby's name into the localized report format string, then appends ": " and the
     * pumped/formula label.
     */
    public String getTitle() {
        return String.format(context.getString(R.string.report), getBaby().getName())
                + ": "
                + context.getString(R.string.pumped_formula);
    }

    /**
     * Daily and weekly types, and any unrecognised type through the default label, show the first
     * and last day of the period that contains the review day as "start - end"; the monthly type
     * shows only the year and month of the review day.
     */
    public String getDurationTitle() {
        switch (periodType) {
            default:
            case ChartPeriodTypeDaily:
            case ChartPeriodTypeWeekly:
                return String.format("%s - %s"
                        , BTDateTime.shortStringForDateOnly(context, BTDateTime.periodStartDay(getReviewDay(), periodType))
                        , BTDateTime.shortStringForDateOnly(context, BTDateTime.periodEndDay(getReviewDay(), periodType)));
            case ChartPeriodTypeMonthly:
                return BTDateTime.shortStringForYearAndMonth(getReviewDay());
        }
    }

    /**
     * Sections are drawn in a fixed order, and each requireRectForHeight call takes space from
     * currentY, so moving or resizing one block shifts everything below it. When the stats are
     * missing or are not formula stats, the method draws nothing, not even the review list.
     */
    @Override
    protected void drawContent(Object data) {
        if (chartStatsBase == null)
            return;
        if (!(chartStatsBase instanceof ChartFormulaStats))
            return;
        ChartFormulaStats numberStat = (ChartFormulaStats)chartStatsBase;

        // Both infos are built from the same current and previous lists. The times info feeds the
        // Times columns and the two times charts, and the amount info feeds the volume cells and
        // the two amount charts; each supplies its own maxValue for chart scaling.
        ChartBlockFeedBottleTimes4.StatInfo timesStatInfo = ChartBlockFeedBottleTimes4.getStateInfo(numberStat.statList, numberStat.prevStatList, context);
        ChartBlockFeedBottleAmount4.StatInfo amountInfo = ChartBlockFeedBottleAmount4.getStateInfo(numberStat.statList, numberStat.prevStatList, context);

        // 2. 통계 사트 보여 준다.
        requireRectForHeight(8);
        // The 8-unit rectangle reserved just above is committed without drawing into it, so it
        // only adds a gap above the Statistics title.
        commitRect();
        // The width of titleRect is reused below when measuring text heights for the table.
        RectF titleRect = requireRectForHeight(36);
        drawText(context.getString(R.string.Statistics), titleRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTitleColor(), Paint.Align.LEFT, 0,0);

        commitRect();

        // 히스토리 표를 그린다.
        SizeF sizeTiny = PDFReport4.calcTextHeight("Tg", titleRect.width(), Typeface.DEFAULT_BOLD, 10);
        SizeF sizeSmall = PDFReport4.calcTextHeight("Tg", titleRect.width(), Typeface.DEFAULT, 8);
        // heightColumn is the height of one bold 10-point line plus 1 and is used for headers and
        // current values; heightRow is the height of one 8-point line and is used for sub-headers
        // and previous-period values.
        float heightColumn = sizeTiny.getHeight() + 1;
        float heightRow = sizeSmall.getHeight();
        // Four equal data columns share what remains after 176 units of margin and the 55-wide
        // caption column. The table starts at offset 88 and captions end at 143, so the columns
        // run from 143 to 143 + 4 * widthColumn, which is the content width minus 88. For example,
        // a content width of 535 gives widthColumn = (535 - 231) / 4 = 76, and the last column
        // ends at 447.
        float widthColumn = (getContentRect().width() - 176 - 55)/4;

        // Every table row is one bold line over one small line: the header row holds group titles
        // over Amount/Times, and each stat row holds the current value over the previous one. The
        // whole table, four such rows, is reserved at once.
        float summaryHeight = heightColumn + heightRow;
        RectF areaRect = requireRectForHeight(summaryHeight*4);

        // Caption column, 55 wide at offset 88; its four bold captions step down by summaryHeight,
        // one per row, each in the row's upper line.
        RectF cellRect = new RectF(areaRect);
        cellRect.left += 88;
        cellRect.right = cellRect.left + 55;
        cellRect.bottom = cellRect.top + heightColumn;
        drawText(context.getString(R.string.per_day), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0,0);

        cellRect.top += summaryHeight;
        cellRect.bottom = cellRect.top + heightColumn;
        drawText(context.getString(R.string.average), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0,0);

        cellRect.top += summaryHeight;
        cellRect.bottom = cellRect.top + heightColumn;
        drawText(context.getString(R.string.min), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0,0);

        cellRect.top += summaryHeight;
        cellRect.bottom = cellRect.top + heightColumn;
        drawText(context.getString(R.string.max), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0,0);

        // A second pass over the caption column places a small "previous" caption in each of the
        // average, min and max rows, under that row's bold caption; the per-day header row gets
        // none.
        cellRect = new RectF(areaRect);
        cellRect.left += 88;
        cellRect.right = cellRect.left + 55;
        cellRect.top += heightColumn + heightRow*2;
        cellRect.bottom = cellRect.top + heightRow;
        drawText(context.getString(R.string.previous), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0,0);

        cellRect.top += summaryHeight;
        cellRect.bottom = cellRect.top + heightRow;
        drawText(context.getString(R.string.previous), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0,0);

        cellRect.top += summaryHeight;
        cellRect.bottom = cellRect.top + heightRow;
        drawText(context.getString(R.string.previous), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0,0);

        // Header row: the Pumped and Formula titles each span two data columns.
        cellRect = new RectF(areaRect);
        cellRect.left += 143;
        cellRect.right = cellRect.left + widthColumn*2;
        cellRect.bottom = cellRect.top + heightColumn;
        drawText(context.getString(R.string.Pumped), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0,0);

        cellRect.left += widthColumn*2;
        cellRect.right = cellRect.left + widthColumn*2;
        drawText(context.getString(R.string.Formula), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0,0);

        // Sub-headers sit in the small line under the group titles and alternate Amount and Times
        // across the four columns. That order fixes which column each value block below must use.
        cellRect = new RectF(areaRect);
        cellRect.left += 143;
        cellRect.right = cellRect.left + widthColumn;
        cellRect.top += heightColumn;
        cellRect.bottom = cellRect.top + heightRow;
        drawText(context.getString(R.string.Amount), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0,0);

        cellRect.left += widthColumn;
        cellRect.right = cellRect.left + widthColumn;
        drawText(context.getString(R.string.Times), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0,0);

        cellRect.left += widthColumn;
        cellRect.right = cellRect.left + widthColumn;
        drawText(context.getString(R.string.Amount), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0,0);

        cellRect.left += widthColumn;
        cellRect.right = cellRect.left + widthColumn;
        drawText(context.getString(R.string.Times), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0,0);

        // First data column, pumped amount. Every value column starts at the average row and walks
        // down: a bold current value of heightColumn, then a small previous value of heightRow.
        // The three pairs exactly fill the average, min and max rows (3 * summaryHeight).
        cellRect = new RectF(areaRect);
        cellRect.left += 143;
        cellRect.right = cellRect.left + widthColumn;
        cellRect.top += summaryHeight;
        cellRect.bottom = cellRect.top + heightColumn;
        // One VolumeMeasure serves every amount cell. Its value is overwritten before each
        // drawText, so each setValue must come right before its own draw call. The text is
        // formatted for the English-measure setting.
        VolumeMeasure volumeObj = new VolumeMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());
        volumeObj.setEnglishMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());
        volumeObj.setValue(amountInfo.pumpedAvg);
        drawText(volumeObj.getValueStringOnSetting(context), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightColumn;
        cellRect.bottom = cellRect.top + heightRow;
        volumeObj.setValue(amountInfo.pumpedAvgPrev);
        drawText(volumeObj.getValueStringOnSetting(context), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightRow;
        cellRect.bottom = cellRect.top + heightColumn;
        volumeObj.setValue(amountInfo.pumpedMin);
        drawText(volumeObj.getValueStringOnSetting(context), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightColumn;
        cellRect.bottom = cellRect.top + heightRow;
        volumeObj.setValue(amountInfo.pumpedMinPrev);
        drawText(volumeObj.getValueStringOnSetting(context), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightRow;
        cellRect.bottom = cellRect.top + heightColumn;
        volumeObj.setValue(amountInfo.pumpedMax);
        drawText(volumeObj.getValueStringOnSetting(context), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightColumn;
        cellRect.bottom = cellRect.top + heightRow;
        volumeObj.setValue(amountInfo.pumpedMaxPrev);
        drawText(volumeObj.getValueStringOnSetting(context), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0,0);

        // Second data column, pumped times, at offset 143 + widthColumn. Counts are formatted with
        // BTDateTime.timesStringShowZero rather than as volumes.
        cellRect = new RectF(areaRect);
        cellRect.left += 143+widthColumn;
        cellRect.right = cellRect.left + widthColumn;
        cellRect.top += summaryHeight;
        cellRect.bottom = cellRect.top + heightColumn;
        drawText(BTDateTime.timesStringShowZero(context, timesStatInfo.pumpedAvg), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightColumn;
        cellRect.bottom = cellRect.top + heightRow;
        drawText(BTDateTime.timesStringShowZero(context, timesStatInfo.pumpedAvgPrev), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightRow;
        cellRect.bottom = cellRect.top + heightColumn;
        drawText(BTDateTime.timesStringShowZero(context, timesStatInfo.pumpedMin), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightColumn;
        cellRect.bottom = cellRect.top + heightRow;
        drawText(BTDateTime.timesStringShowZero(context, timesStatInfo.pumpedMinPrev), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightRow;
        cellRect.bottom = cellRect.top + heightColumn;
        drawText(BTDateTime.timesStringShowZero(context, timesStatInfo.pumpedMax), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightColumn;
        cellRect.bottom = cellRect.top + heightRow;
        drawText(BTDateTime.timesStringShowZero(context, timesStatInfo.pumpedMaxPrev), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0,0);

        // Third data column, formula amount, again reusing volumeObj with the same
        // current/previous pairs.
        cellRect = new RectF(areaRect);
        cellRect.left += 143+widthColumn*2;
        cellRect.right = cellRect.left + widthColumn;
        cellRect.top += summaryHeight;
        cellRect.bottom = cellRect.top + heightColumn;
        volumeObj.setValue(amountInfo.formulaAvg);
        drawText(volumeObj.getValueStringOnSetting(context), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightColumn;
        cellRect.bottom = cellRect.top + heightRow;
        volumeObj.setValue(amountInfo.formulaAvgPrev);
        drawText(volumeObj.getValueStringOnSetting(context), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightRow;
        cellRect.bottom = cellRect.top + heightColumn;
        volumeObj.setValue(amountInfo.formulaMin);
        drawText(volumeObj.getValueStringOnSetting(context), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightColumn;
        cellRect.bottom = cellRect.top + heightRow;
        volumeObj.setValue(amountInfo.formulaMinPrev);
        drawText(volumeObj.getValueStringOnSetting(context), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightRow;
        cellRect.bottom = cellRect.top + heightColumn;
        volumeObj.setValue(amountInfo.formulaMax);
        drawText(volumeObj.getValueStringOnSetting(context), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightColumn;
        cellRect.bottom = cellRect.top + heightRow;
        volumeObj.setValue(amountInfo.formulaMaxPrev);
        drawText(volumeObj.getValueStringOnSetting(context), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0,0);

        // Fourth and last data column, formula times.
        cellRect = new RectF(areaRect);
        cellRect.left += 143+widthColumn*3;
        cellRect.right = cellRect.left + widthColumn;
        cellRect.top += summaryHeight;
        cellRect.bottom = cellRect.top + heightColumn;
        drawText(BTDateTime.timesStringShowZero(context, timesStatInfo.formulaAvg), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightColumn;
        cellRect.bottom = cellRect.top + heightRow;
        drawText(BTDateTime.timesStringShowZero(context, timesStatInfo.formulaAvgPrev), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightRow;
        cellRect.bottom = cellRect.top + heightColumn;
        drawText(BTDateTime.timesStringShowZero(context, timesStatInfo.formulaMin), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightColumn;
        cellRect.bottom = cellRect.top + heightRow;
        drawText(BTDateTime.timesStringShowZero(context, timesStatInfo.formulaMinPrev), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightRow;
        cellRect.bottom = cellRect.top + heightColumn;
        drawText(BTDateTime.timesStringShowZero(context, timesStatInfo.formulaMax), cellRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0,0);

        cellRect.top += heightColumn;
        cellRect.bottom = cellRect.top + heightRow;
        drawText(BTDateTime.timesStringShowZero(context, timesStatInfo.formulaMaxPrev), cellRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0,0);

        // Three thin rules: one under the header row (top + heightColumn + heightRow equals top +
        // summaryHeight), then one each at 2 and 3 times summaryHeight, between the average/min
        // and min/max rows.
        drawLine(currentPage.getCanvas(), Color.BLACK, areaRect.left, areaRect.top + heightColumn + heightRow, areaRect.right, areaRect.top + heightColumn + heightRow, thinLineWidth);
        drawLine(currentPage.getCanvas(), Color.BLACK, areaRect.left, areaRect.top + summaryHeight*2, areaRect.right, areaRect.top + summaryHeight*2, thinLineWidth);
        drawLine(currentPage.getCanvas(), Color.BLACK, areaRect.left, areaRect.top + summaryHeight*3, areaRect.right, areaRect.top + summaryHeight*3, thinLineWidth);

        commitRect();
        // After the table is committed, 48 units are added straight to currentY as a gap before
        // the Pumped section.
        currentY += 48;

        // 3. pumped 을 보여 준다. amount
        RectF pumpedRect = requireRectForHeight(36);
        // Section header: the bold title is left-aligned and the unit caption is right-aligned in
        // light grey within the same rectangle.
        drawText(context.getString(R.string.Pumped), pumpedRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getPumpedTitleColor(), Paint.Align.LEFT, 0,0);
        // The unit caption follows the same English-measure setting that VolumeMeasure uses for
        // the table values.
        if (SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure())
            drawText(context.getString(R.string.oz_), pumpedRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0,0);
        else
            drawText(context.getString(R.string.ml_9830e1f81f623b33106acc186b93374e), pumpedRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0,0);

        commitRect();

        // The pumped amount chart takes all the vertical space left on the page below currentY.
        RectF chartBoundRect = requireRectForHeight(getContentRect().height() - currentY);
        PDFChartBase4 chartBase = new PDFChartBase4(context);
        chartBase.rect = chartBoundRect;
        // Axes use amountInfo.maxValue, the same scale as the formula amount chart, so both amount
        // charts share one scale. The base is drawn even when there is no data, which leaves empty
        // axes.
        chartBase.showBase(currentPage.getCanvas(),
                amountInfo.maxValue,
                getReviewDay(),
                periodType);
        // Bars are added only when statList has entries; otherwise the chart shows just its base.
        if (numberStat.statList != null && numberStat.statList.size() > 0) {
            // The start of the period is day zero for the odd/even split below.
            Date today = BTDateTime.periodStartDay(getReviewDay(), periodType);
            ArrayList<StatFormulaPumpedDailySummary> pumpedOdd = new ArrayList<>();
            ArrayList<StatFormulaPumpedDailySummary> pumpedEven = new ArrayList<>();
            for (StatFormulaPumpedDailySummary item : numberStat.statList) {
                // setQueryIndex changes the shared summary objects themselves. Each chart
                // therefore sets its own index before building bar data: 0 here, then 3, 1 and 4
                // in the later charts.
                item.setQueryIndex(0);
                // Days an even number away from the period start go to one series and odd days to
                // the other, so neighbouring days alternate colour. For example, the start day (0)
                // and the third day (2) are even, and the second day (1) is odd.
                if (BTDateTime.daysBetween(today, item.getDay()) % 2 == 0)
                    pumpedEven.add(item);
                else
                    pumpedOdd.add(item);
            }
            // The odd-day series is added first with pumped70 (black80 when the report is not in
            // colour). The even-day series follows with pumped50 (black60).
            ArrayList<BTBarChartData> dataList2 = new ArrayList<>();
            BTBarChartData item2 = new BTBarChartData();
            item2.dataList = Utility.makeBarViewData(pumpedOdd, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport())
                item2.barColor = ContextCompat.getColor(context, R.color.pumped70);
            else
                item2.barColor = ContextCompat.getColor(context, R.color.black80);
            dataList2.add(item2);
            item2 = new BTBarChartData();
            item2.dataList = Utility.makeBarViewData(pumpedEven, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport())
                item2.barColor = ContextCompat.getColor(context, R.color.pumped50);
            else
                item2.barColor = ContextCompat.getColor(context, R.color.black60);
            dataList2.add(item2);
            // Both series are drawn into one chart, so together they cover every day of the list.
            chartBase.drawBarChart(currentPage.getCanvas(), dataList2);
        }

        commitRect();

        // Pumped times begins on a new page, with the unit caption reading Times instead of a
        // volume unit.
        startNewPage();
        pumpedRect = requireRectForHeight(36);
        drawText(context.getString(R.string.Pumped), pumpedRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getPumpedTitleColor(), Paint.Align.LEFT, 0,0);
        drawText(context.getString(R.string.Times), pumpedRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0,0);

        commitRect();

        // Chart height is half the content height minus currentY minus 16, which leaves the lower
        // part of the page for the formula amount section that follows on the same page.
        chartBoundRect = requireRectForHeight(getContentRect().height()/2 - currentY - 16);
        chartBase = new PDFChartBase4(context);
        chartBase.rect = chartBoundRect;
        // Times charts scale to timesStatInfo.maxValue, shared with the formula times chart.
        chartBase.showBase(currentPage.getCanvas(),
                timesStatInfo.maxValue,
                getReviewDay(),
                periodType);
        if (numberStat.statList != null && numberStat.statList.size() > 0) {
            Date today = BTDateTime.periodStartDay(getReviewDay(), periodType);
            ArrayList<StatFormulaPumpedDailySummary>  pumpedOdd = new ArrayList<>();
            ArrayList<StatFormulaPumpedDailySummary> pumpedEven = new ArrayList<>();
            for (StatFormulaPumpedDailySummary item : numberStat.statList) {
                // Index 3 is set for the pumped times chart before its bar data is built.
                item.setQueryIndex(3);
                if (BTDateTime.daysBetween(today, item.getDay()) % 2 == 0)
                    pumpedEven.add(item);
                else
                    pumpedOdd.add(item);
            }
            ArrayList<BTBarChartData> dataList2 = new ArrayList<>();
            BTBarChartData item2 = new BTBarChartData();
            item2.dataList = Utility.makeBarViewData(pumpedOdd, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport())
                item2.barColor = ContextCompat.getColor(context, R.color.pumped70);
            else
                item2.barColor = ContextCompat.getColor(context, R.color.black80);
            dataList2.add(item2);
            item2 = new BTBarChartData();
            item2.dataList = Utility.makeBarViewData(pumpedEven, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport())
                item2.barColor = ContextCompat.getColor(context, R.color.pumped50);
            else
                item2.barColor = ContextCompat.getColor(context, R.color.black60);
            dataList2.add(item2);
            chartBase.drawBarChart(currentPage.getCanvas(), dataList2);
        }

        commitRect();

        // A 32-unit gap separates the pumped times chart from the formula amount section on the
        // same page.
        currentY += 32;

        // 4. formula 를 보여 준다. amount
        pumpedRect = requireRectForHeight(36);
        drawText(context.getString(R.string.Formula), pumpedRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getFormulaTitleColor(), Paint.Align.LEFT, 0,0);
        if (SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure())
            drawText(context.getString(R.string.oz_), pumpedRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0,0);
        else
            drawText(context.getString(R.string.ml_9830e1f81f623b33106acc186b93374e), pumpedRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0,0);

        commitRect();

        // The formula amount chart fills the rest of this page below its header.
        chartBoundRect = requireRectForHeight(getContentRect().height() - currentY);
        chartBase = new PDFChartBase4(context);
        chartBase.rect = chartBoundRect;
        // This uses the same amountInfo.maxValue scale as the pumped amount chart.
        chartBase.showBase(currentPage.getCanvas(),
                amountInfo.maxValue,
                getReviewDay(),
                periodType);
        if (numberStat.statList != null && numberStat.statList.size() > 0) {
            Date today = BTDateTime.periodStartDay(getReviewDay(), periodType);
            ArrayList<StatFormulaPumpedDailySummary>  pumpedOdd = new ArrayList<>();
            ArrayList<StatFormulaPumpedDailySummary> pumpedEven = new ArrayList<>();
            for (StatFormulaPumpedDailySummary item : numberStat.statList) {
                // Index 1 is set for the formula amount chart.
                item.setQueryIndex(1);
                if (BTDateTime.daysBetween(today, item.getDay()) % 2 == 0)
                    pumpedEven.add(item);
                else
                    pumpedOdd.add(item);
            }
            ArrayList<BTBarChartData> dataList2 = new ArrayList<>();
            BTBarChartData item2 = new BTBarChartData();
            item2.dataList = Utility.makeBarViewData(pumpedOdd, context);
            // Same odd/even split as the pumped charts, but colour reports use formula70 and
            // formula50; non-colour reports keep black80 and black60.
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport())
                item2.barColor = ContextCompat.getColor(context, R.color.formula70);
            else
                item2.barColor = ContextCompat.getColor(context, R.color.black80);
            dataList2.add(item2);
            item2 = new BTBarChartData();
            item2.dataList = Utility.makeBarViewData(pumpedEven, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport())
                item2.barColor = ContextCompat.getColor(context, R.color.formula50);
            else
                item2.barColor = ContextCompat.getColor(context, R.color.black60);
            dataList2.add(item2);
            chartBase.drawBarChart(currentPage.getCanvas(), dataList2);
        }

        commitRect();

        // Formula times starts a new page and uses the same half-height sizing as pumped times.
        startNewPage();
        pumpedRect = requireRectForHeight(36);
        drawText(context.getString(R.string.Formula), pumpedRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getFormulaTitleColor(), Paint.Align.LEFT, 0,0);
        drawText(context.getString(R.string.Times), pumpedRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0,0);

        commitRect();

        chartBoundRect = requireRectForHeight(getContentRect().height()/2 - currentY - 16);
        chartBase = new PDFChartBase4(context);
        chartBase.rect = chartBoundRect;
        chartBase.showBase(currentPage.getCanvas(),
                timesStatInfo.maxValue,
                getReviewDay(),
                periodType);
        if (numberStat.statList != null && numberStat.statList.size() > 0) {
            Date today = BTDateTime.periodStartDay(getReviewDay(), periodType);
            ArrayList<StatFormulaPumpedDailySummary> pumpedOdd = new ArrayList<>();
            ArrayList<StatFormulaPumpedDailySummary>  pumpedEven = new ArrayList<>();
            for (StatFormulaPumpedDailySummary item : numberStat.statList) {
                // Index 4 is set last, so the statList items keep index 4 once drawContent
                // returns.
                item.setQueryIndex(4);
                if (BTDateTime.daysBetween(today, item.getDay()) % 2 == 0)
                    pumpedEven.add(item);
                else
                    pumpedOdd.add(item);
            }
            ArrayList<BTBarChartData> dataList2 = new ArrayList<>();
            BTBarChartData item2 = new BTBarChartData();
            item2.dataList = Utility.makeBarViewData(pumpedOdd, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport())
                item2.barColor = ContextCompat.getColor(context, R.color.formula70);
            else
                item2.barColor = ContextCompat.getColor(context, R.color.black80);
            dataList2.add(item2);
            item2 = new BTBarChartData();
            item2.dataList = Utility.makeBarViewData(pumpedEven, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport())
                item2.barColor = ContextCompat.getColor(context, R.color.formula50);
            else
                item2.barColor = ContextCompat.getColor(context, R.color.black60);
            dataList2.add(item2);
            chartBase.drawBarChart(currentPage.getCanvas(), dataList2);
        }
        commitRect();

        // The review list is optional: a null value or any other type ends the report after the
        // charts.
        if (data == null || !(data instanceof ReviewData4))
            return;

        ReviewData4 reviewData = (ReviewData4)data;
        // The list starts on a fresh page, and each ReviewDataItem4 is drawn in turn by the
        // inherited drawList.
        startNewPage();
        for (ReviewDataItem4 splitData : reviewData.list) {
            drawList(splitData, context);
        }
    }

    /**
     * Heading colour for the Pumped sections: the pumped resource colour in colour reports, black
     * otherwise.
     */
    private int getPumpedTitleColor() {
        int color;
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport())
            color = ContextCompat.getColor(context, R.color.pumped);
        else
            color = Color.BLACK;

        return color;
    }

    /**
     * Heading colour for the Formula sections: the formula resource colour in colour reports,
     * black otherwise.
     */
    private int getFormulaTitleColor() {
        int color;
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport())
            color = ContextCompat.getColor(context, R.color.formula);
        else
            color = Color.BLACK;

        return color;
    }
}
