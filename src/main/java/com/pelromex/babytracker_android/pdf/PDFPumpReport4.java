/*
 * Builds a multi-page pumping PDF report from the stats in chartStatsBase. It draws a table
 * comparing the current period with the previous one, then nine bar charts (amount, hours and
 * times, each as total, left and right), then a pattern chart, then an optional list of review
 * items. drawContent runs the whole layout from top to bottom, taking vertical space with the base
 * class's requireRectForHeight/commitRect pair, moving currentY for gaps and calling startNewPage
 * for page breaks. Every chart section repeats the same steps: a title with a unit label, a chart
 * base scaled to a block maximum, and daily items split by day parity into two bar series. Colors
 * depend on the configuration's color-report flag.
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
import com.pelromex.babytracker_android.component.ChartBlockPumpAmount4;
import com.pelromex.babytracker_android.component.ChartBlockPumpHours4;
import com.pelromex.babytracker_android.component.ChartBlockPumpTimes4;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartPumpingStats4;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.data_objects.StatPumpingDailySummary4;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

/**
 * Report subclass that supplies the title strings and the pumping-specific body. Page creation,
 * text and line drawing, text measuring and rectangle bookkeeping are inherited from PDFReport4.
 */
public class PDFPumpReport4 extends PDFReport4 {

    /**
     * Only forwards the context. periodType, chartStatsBase and the review day are read from
     * base-class state later, at drawing time, not here.
     */
    public PDFPumpReport4(Context context) {
        super(context);
    }

    /**
     * The localized report format string is filled with the localized pumping label, so the word
     * order follows each translation of R.string.report.
     */
    @Override
    public String getTitle() {
        return String.format(context.getString(R.string.report), context.getString(R.string.Pumping));
    }

    /**
     * Monthly periods show a single year-and-month string. Every other period type shows two
     * date-only strings joined by " - ": the period start and the period end, both computed from
     * getReviewDay and periodType.
     */
    @Override
    public String getDurationTitle() {
        switch (periodType) {
            case ChartPeriodTypeMonthly:
                return BTDateTime.shortStringForYearAndMonth(getReviewDay());
            default:
                return String.format("%s - %s",
                        BTDateTime.shortStringForDateOnly(context, BTDateTime.periodStartDay(getReviewDay(), periodType)),
                        BTDateTime.shortStringForDateOnly(context, BTDateTime.periodEndDay(getReviewDay(), periodType)));
        }
    }

    /**
     * Draws the full report body in a fixed order. All pages before the data list come from
     * chartStatsBase; reviewObject4 only feeds the final list pages. Each section requests a
     * rectangle, draws into it and then calls commitRect. currentY is also moved directly for gaps
     * and read to size charts, so reordering sections changes where every later section lands.
     */
    @Override
    protected void drawContent(Object reviewObject4) {
        // With no stats object, nothing is drawn at all, not even the data list at the end.
        if (chartStatsBase == null) {
            return;
        }

        ChartPumpingStats4 timingChartStat = null;
        // Only a ChartPumpingStats4 supplies statList, prevStatList and patternItemList. Any other
        // stats type also ends drawing here, before the data list.
        if (chartStatsBase instanceof  ChartPumpingStats4) {
            timingChartStat = (ChartPumpingStats4)chartStatsBase;
        }
        else {
            return;
        }

        // Draw statistics section
        ChartBlockPumpAmount4.StatInfo statInfo = ChartBlockPumpAmount4
        .getStateInfo(timingChartStat.statList, timingChartStat.prevStatList, context);
        // All three stat blocks are computed from the same current and previous lists. statInfo
        // later sets the scale for the three amount charts, hourInfo for the three hours charts,
        // and countInfo for the three times charts.
        ChartBlockPumpHours4.StatInfo hourInfo = ChartBlockPumpHours4
        .getStateInfo(timingChartStat.statList, timingChartStat.prevStatList, context);
        ChartBlockPumpTimes4.StatInfo countInfo = ChartBlockPumpTimes4
        .getStateInfo(timingChartStat.statList, timingChartStat.prevStatList, context);

        // An 8-high rectangle is requested and committed with nothing drawn in it. This leaves a
        // small gap above the Statistics heading.
        RectF tempRect = requireRectForHeight(8);

        commitRect();

        tempRect = requireRectForHeight(36);
        // Heading drawn bold 16 and left-aligned in the title color. The following commitRect
        // moves past it before the table is measured.
        drawText(context.getString(R.string.Statistics), tempRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTitleColor(), Paint.Align.LEFT, 0, 0);

        commitRect();
        // Measuring "Tg" gives a line height that covers both a capital letter and a descender.
        // The bold 10 height is used for the value rows and the plain 8 height for the smaller
        // previous rows.
        SizeF headerHeaderSize = PDFReport4.calcTextHeight("Tg", tempRect.width(), Typeface.DEFAULT_BOLD, 10);
        SizeF headerItemSize = PDFReport4.calcTextHeight("Tg", tempRect.width(), Typeface.DEFAULT, 8);

        float itemHeight = headerItemSize.getHeight();
        // The extra 1 adds spacing to each bold row. Every layout step below uses headerHeight for
        // bold rows and itemHeight for previous rows, so changing either value moves all rows and
        // separator lines together.
        float headerHeight = headerHeaderSize.getHeight() + 1;
        // The width left after 16 on each side and the 55-wide label column is split into three
        // data columns. Example: with a content width of 500, (500 - 32 - 55) / 3 = 137.67. The
        // columns start at offsets 71, 208.67 and 346.33 and end at 484.
        float itemWidth = (getContentRect().width() -32-55)/3;

        // Each row holds a bold value line and a smaller "previous" line
        RectF headerRect = requireRectForHeight(4 * (headerHeight + itemHeight));
        // The drawing below uses one header row plus three pairs of a bold row and a previous row,
        // 4h + 3i in total. The requested height is 4h + 4i, so one item height stays empty under
        // the table.
        RectF headerItem = new RectF(headerRect);

        // The label column starts 16 in from the table's left edge and is 55 wide, which is why
        // every data column below starts at offset 71.
        headerItem.left += 16;
        headerItem.right = headerItem.left + 55;
        headerItem.bottom = headerItem.top + headerHeight;
        // per_day shares the top row with the Amount, Hours and Times column titles.
        drawText(context.getString(R.string.per_day), headerItem, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);

        // Average sits directly under the header row. Min and max each advance by headerHeight +
        // itemHeight, skipping the previous row of the pair above them.
        headerItem.top += headerHeight;
        headerItem.bottom = headerItem.top + headerHeight;
        drawText(context.getString(R.string.average), headerItem, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER,0, 0);

        headerItem.top += headerHeight + itemHeight;
        headerItem.bottom = headerItem.top + headerHeight;
        drawText(context.getString(R.string.min), headerItem, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER,0,  0);

        headerItem.top += headerHeight + itemHeight;
        headerItem.bottom = headerItem.top + headerHeight;
        drawText(context.getString(R.string.max), headerItem, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER,0,  0);

        // Second pass over the label column, for the small previous labels. It starts two header
        // heights down, past the header row and the average row.
        headerItem = new RectF(headerRect);

        headerItem.left += 16;
        headerItem.right = headerItem.left + 55;
        headerItem.top += headerHeight + headerHeight;
        headerItem.bottom = headerItem.top + itemHeight;
        drawText(context.getString(R.string.previous), headerItem, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER,0, 0);

        // Each step of headerHeight + itemHeight moves down one bold/previous pair, so the second
        // and third previous labels sit under min and max.
        headerItem.top += headerHeight + itemHeight;
        headerItem.bottom = headerItem.top + itemHeight;
        drawText(context.getString(R.string.previous), headerItem, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER,0, 0);

        headerItem.top += headerHeight + itemHeight;
        headerItem.bottom = headerItem.top + itemHeight;
        drawText(context.getString(R.string.previous), headerItem, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER,0, 0);

        // Third pass draws the three column titles in the top row, each centered in its own
        // itemWidth-wide column.
        headerItem = new RectF(headerRect);

        headerItem.left += 71;
        headerItem.right = headerItem.left + itemWidth;
        headerItem.bottom = headerItem.top + headerHeight;
        drawText(context.getString(R.string.Amount), headerItem, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER,0, 0);

        // Only left and right change here, and both move by a full itemWidth. top and bottom stay
        // on the header row, so all three titles line up.
        headerItem.left += itemWidth;
        headerItem.right = headerItem.left + itemWidth;
        drawText(context.getString(R.string.Hours), headerItem, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER,0, 0);

        headerItem.left += itemWidth;
        headerItem.right = headerItem.left + itemWidth;
        drawText(context.getString(R.string.Times), headerItem, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER,0, 0);

        // cellData walks down the Amount column. Bold header-height rows hold current values and
        // alternate with item-height rows for previous-period values, following the same pattern
        // as the label column.
        RectF cellData =new RectF(headerRect);
        cellData.left += 71;
        cellData.right = cellData.left + itemWidth;
        cellData.top += headerHeight;
        cellData.bottom = cellData.top + headerHeight;

        Object[] args13 = new Object[3];
        // Each of total, left and right is formatted through its own VolumeMeasure. This shows the
        // value in the volume unit chosen by the English-volume setting, and the three strings
        // become the arguments of total_l_r.
        VolumeMeasure measure = new VolumeMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());
        measure.setValue(statInfo.totalAvg);
        measure.setEnglishMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());
        VolumeMeasure lMeasure = new VolumeMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());
        lMeasure.setValue(statInfo.leftAvg);
        lMeasure.setEnglishMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());
        VolumeMeasure rMeasure = new VolumeMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());
        rMeasure.setValue(statInfo.rightAvg);
        rMeasure.setEnglishMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());

        args13[0] = measure.getValueStringOnSetting((context));
        args13[1] = lMeasure.getValueStringOnSetting(context);
        args13[2] = rMeasure.getValueStringOnSetting((context));

        // Current values are drawn bold 10 and previous values plain 8 in every column, matching
        // the label column so each pair reads as one row.
        drawText(
                String.format(context.getString(R.string.total_l_r), args13),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);

        cellData.top += headerHeight;
        cellData.bottom = cellData.top + itemHeight;

        Object[] args14 = new Object[3];
        // The three average measures are reused for the previous period. Only their values change;
        // the unit flag set at construction stays.
        measure.setValue(statInfo.totalAvgPrev);
        lMeasure.setValue(statInfo.leftAvgPrev);
        rMeasure.setValue(statInfo.rightAvgPrev);

        args14[0] = measure.getValueStringOnSetting((context));
        args14[1] = lMeasure.getValueStringOnSetting(context);
        args14[2] = rMeasure.getValueStringOnSetting((context));

        drawText(
                String.format(context.getString(R.string.total_l_r), args14),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        // After an item-height previous row, the next bold row starts. Its bottom is reset to
        // headerHeight for the larger text.
        cellData.top += itemHeight;
        cellData.bottom = cellData.top + headerHeight;

        Object[] args15 = new Object[3];
        // A second set of three measures serves min, previous min, max and previous max. Each row
        // is formatted and drawn before the next setValue, so overwriting the values does not
        // change text already on the page.
        VolumeMeasure extreme = new VolumeMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());
        extreme.setValue(statInfo.totalMin);
        extreme.setEnglishMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());
        VolumeMeasure lExtreme = new VolumeMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());
        lExtreme.setValue(statInfo.leftMin);
        lExtreme.setEnglishMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());
        VolumeMeasure rExtreme = new VolumeMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());
        rExtreme.setValue(statInfo.rightMin);
        rExtreme.setEnglishMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());

        args15[0] = extreme.getValueStringOnSetting((context));
        args15[1] = lExtreme.getValueStringOnSetting(context);
        args15[2] = rExtreme.getValueStringOnSetting((context));

        drawText(
                String.format(context.getString(R.string.total_l_r), args15),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);

        cellData.top += headerHeight;
        cellData.bottom = cellData.top + itemHeight;

        Object[] args16 = new Object[3];
        extreme.setValue(statInfo.totalMinPrev);
        lExtreme.setValue(statInfo.leftMinPrev);
        rExtreme.setValue(statInfo.rightMinPrev);

        args16[0] = extreme.getValueStringOnSetting((context));
        args16[1] = lExtreme.getValueStringOnSetting(context);
        args16[2] = rExtreme.getValueStringOnSetting((context));

        drawText(
                String.format(context.getString(R.string.total_l_r), args16),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        cellData.top += itemHeight;
        cellData.bottom = cellData.top + headerHeight;

        Object[] args17 = new Object[3];
        extreme.setValue(statInfo.totalMax);
        lExtreme.setValue(statInfo.leftMax);
        rExtreme.setValue(statInfo.rightMax);

        args17[0] = extreme.getValueStringOnSetting((context));
        args17[1] = lExtreme.getValueStringOnSetting(context);
        args17[2] = rExtreme.getValueStringOnSetting((context));

        drawText(
                String.format(context.getString(R.string.total_l_r), args17),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);

        cellData.top += headerHeight;
        cellData.bottom = cellData.top + itemHeight;

        Object[] args18 = new Object[3];
        extreme.setValue(statInfo.totalMaxPrev);
        lExtreme.setValue(statInfo.leftMaxPrev);
        rExtreme.setValue(statInfo.rightMaxPrev);

        args18[0] = extreme.getValueStringOnSetting((context));
        args18[1] = lExtreme.getValueStringOnSetting(context);
        args18[2] = rExtreme.getValueStringOnSetting((context));

        drawText(
                String.format(context.getString(R.string.total_l_r), args18),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        // Hours column: the same row walk, shifted one itemWidth to the right, with values
        // formatted by durationShortStringShowZero. The true argument is passed to every call.
        cellData =new RectF(headerRect);
        cellData.left += 71 + itemWidth;
        cellData.right = cellData.left + itemWidth;
        cellData.top += headerHeight;
        cellData.bottom = cellData.top + headerHeight;

        Object[] args19 = new Object[3];
        args19[0] = BTDateTime.durationShortStringShowZero(context, hourInfo.totalAvg, true);
        args19[1] = BTDateTime.durationShortStringShowZero(context, hourInfo.leftAvg, true);
        args19[2] = BTDateTime.durationShortStringShowZero(context, hourInfo.rightAvg, true);
        drawText(
                String.format(context.getString(R.string.total_l_r), args19),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);

        cellData.top += headerHeight;
        cellData.bottom = cellData.top + itemHeight;
        
        Object[] args20 = new Object[3];
        args20[0] = BTDateTime.durationShortStringShowZero(context, hourInfo.totalAvgPrev, true);
        args20[1] = BTDateTime.durationShortStringShowZero(context, hourInfo.leftAvgPrev, true);
        args20[2] = BTDateTime.durationShortStringShowZero(context, hourInfo.rightAvgPrev, true);

        drawText(
                String.format(context.getString(R.string.total_l_r), args20),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        cellData.top += itemHeight;
        cellData.bottom = cellData.top + headerHeight;

        Object[] args21 = new Object[3];
        args21[0] = BTDateTime.durationShortStringShowZero(context, hourInfo.totalMin, true);
        args21[1] = BTDateTime.durationShortStringShowZero(context, hourInfo.leftMin, true);
        args21[2] = BTDateTime.durationShortStringShowZero(context, hourInfo.rightMin, true);

        drawText(
                String.format(context.getString(R.string.total_l_r), args21),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);

        cellData.top += headerHeight;
        cellData.bottom = cellData.top + itemHeight;

        Object[] args22 = new Object[3];
        args22[0] = BTDateTime.durationShortStringShowZero(context, hourInfo.totalMinPrev, true);
        args22[1] = BTDateTime.durationShortStringShowZero(context, hourInfo.leftMinPrev, true);
        args22[2] = BTDateTime.durationShortStringShowZero(context, hourInfo.rightMinPrev, true);

        drawText(
                String.format(context.getString(R.string.total_l_r), args22),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        cellData.top += itemHeight;
        cellData.bottom = cellData.top + headerHeight;

        Object[] args23 = new Object[3];
        args23[0] = BTDateTime.durationShortStringShowZero(context, hourInfo.totalMax, true);
        args23[1] = BTDateTime.durationShortStringShowZero(context, hourInfo.leftMax, true);
        args23[2] = BTDateTime.durationShortStringShowZero(context, hourInfo.rightMax, true);

        drawText(
                String.format(context.getString(R.string.total_l_r), args23),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);

        cellData.top += headerHeight;
        cellData.bottom = cellData.top + itemHeight;

        Object[] args24 = new Object[3];
        args24[0] = BTDateTime.durationShortStringShowZero(context, hourInfo.totalMaxPrev, true);
        args24[1] = BTDateTime.durationShortStringShowZero(context, hourInfo.leftMaxPrev, true);
        args24[2] = BTDateTime.durationShortStringShowZero(context, hourInfo.rightMaxPrev, true);

        drawText(
                String.format(context.getString(R.string.total_l_r), args24),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        // Times column: two item widths right of the first data column, with counts formatted by
        // timesStringShowZero.
        cellData =new RectF(headerRect);
        cellData.left += 71 + itemWidth * 2;
        cellData.right = cellData.left + itemWidth;
        cellData.top += headerHeight;
        cellData.bottom = cellData.top + headerHeight;

        Object[] args25 = new Object[3];
        args25[0] = BTDateTime.timesStringShowZero(context, countInfo.totalAvg);
        args25[1] = BTDateTime.timesStringShowZero(context, countInfo.leftAvg);
        args25[2] = BTDateTime.timesStringShowZero(context, countInfo.rightAvg);

        drawText(
                String.format(context.getString(R.string.total_l_r), args25),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);

        cellData.top += headerHeight;
        cellData.bottom = cellData.top + itemHeight;

        Object[] args26 = new Object[3];
        args26[0] = BTDateTime.timesStringShowZero(context, countInfo.totalAvgPrev);
        args26[1] = BTDateTime.timesStringShowZero(context, countInfo.leftAvgPrev);
        args26[2] = BTDateTime.timesStringShowZero(context, countInfo.rightAvgPrev);

        drawText(
                String.format(context.getString(R.string.total_l_r), args26),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        cellData.top += itemHeight;
        cellData.bottom = cellData.top + headerHeight;

        Object[] args27 = new Object[3];
        args27[0] = BTDateTime.timesStringShowZero(context, countInfo.totalMin);
        args27[1] = BTDateTime.timesStringShowZero(context, countInfo.leftMin);
        args27[2] = BTDateTime.timesStringShowZero(context, countInfo.rightMin);

        drawText(
                String.format(context.getString(R.string.total_l_r), args27),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);

        cellData.top += headerHeight;
        cellData.bottom = cellData.top + itemHeight;

        Object[] args28 = new Object[3];
        args28[0] = BTDateTime.timesStringShowZero(context, countInfo.totalMinPrev);
        args28[1] = BTDateTime.timesStringShowZero(context, countInfo.leftMinPrev);
        args28[2] = BTDateTime.timesStringShowZero(context, countInfo.rightMinPrev);

        drawText(
                String.format(context.getString(R.string.total_l_r), args28),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        cellData.top += itemHeight;
        cellData.bottom = cellData.top + headerHeight;

        Object[] args29 = new Object[3];
        args29[0] = BTDateTime.timesStringShowZero(context, countInfo.totalMax);
        args29[1] = BTDateTime.timesStringShowZero(context, countInfo.leftMax);
        args29[2] = BTDateTime.timesStringShowZero(context, countInfo.rightMax);

        drawText(
                String.format(context.getString(R.string.total_l_r), args29),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);

        cellData.top += headerHeight;
        cellData.bottom = cellData.top + itemHeight;

        Object[] args30 = new Object[3];
        args30[0] = BTDateTime.timesStringShowZero(context, countInfo.totalMaxPrev);
        args30[1] = BTDateTime.timesStringShowZero(context, countInfo.leftMaxPrev);
        args30[2] = BTDateTime.timesStringShowZero(context, countInfo.rightMaxPrev);

        drawText(
                String.format(context.getString(R.string.total_l_r), args30),
                cellData, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);
        
        // Separators are drawn across the full table width at top + h (under the header row), top
        // + 2h + i (under average and its previous row) and top + 3h + 2i (under min and its
        // previous row). No line is drawn under max.
        drawLine(currentPage.getCanvas(), Color.BLACK, headerRect.left, headerRect.top + headerHeight, headerRect.right, headerRect.top + headerHeight, thinLineWidth);
        drawLine(currentPage.getCanvas(), Color.BLACK, headerRect.left, headerRect.top + 2 * headerHeight + itemHeight, headerRect.right, headerRect.top + 2 * headerHeight + itemHeight, thinLineWidth);
        drawLine(currentPage.getCanvas(), Color.BLACK, headerRect.left, headerRect.top + 3 * headerHeight + 2 * itemHeight, headerRect.right, headerRect.top + 3 * headerHeight + 2 * itemHeight, thinLineWidth);

        // Commits the table rectangle. The next line then pushes currentY 48 further, separating
        // the table from the first chart.
        commitRect();

        // Chart section
        currentY += 48;
        tempRect = requireRectForHeight(36);
        drawText(context.getString(R.string.Amount), tempRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTotalTitleColor(), Paint.Align.LEFT, 0, 0);
        // The unit string is drawn right-aligned in light gray inside the same title rectangle. It
        // follows the same English-volume flag that formatted the table's amounts.
        if (SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure()) {
            drawText(context.getString(R.string.oz_), tempRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        }
        else {
            drawText(context.getString(R.string.ml_9830e1f81f623b33106acc186b93374e), tempRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        }
        commitRect();

        // The total amount chart takes the remaining height, the content height minus currentY.
        // Example: 700 - 430 leaves 270 units on the first page.
        tempRect = requireRectForHeight(getContentRect().height() - currentY);

        // Each chart gets a new PDFChartBase4 whose rect is set before showBase. showBase runs
        // before the data check, so it is called even when statList is empty.
        PDFChartBase4 chartBase = new PDFChartBase4(context);
        chartBase.rect = tempRect;
        chartBase.showBase(currentPage.getCanvas(), statInfo.maxValue, getReviewDay(), periodType);

        // Bars are drawn only when statList has items. A null or empty list leaves the section
        // with only what showBase drew.
        if (timingChartStat.statList != null && timingChartStat.statList.size() > 0) {
            // Day parity is measured from the period start rather than the first item, so a
            // missing day does not shift which series the following days fall in.
            Date currentDate = BTDateTime.periodStartDay(getReviewDay(), periodType);

            ArrayList dataListFirst = new ArrayList<>();
            ArrayList dataListSecond = new ArrayList<>();
            for(StatPumpingDailySummary4 itemStat :timingChartStat.statList) {
                // The query index is stored on the shared items, and every chart section
                // overwrites it before building its bar data. The total amount chart uses 0.
                itemStat.setQueryIndex(0);
                // Example: the period start gives 0 % 2 = 0 and goes to dataListSecond; the next
                // day gives 1 and goes to dataListFirst. A day before the start gives -1 in Java,
                // which is not 0, so it also goes to dataListFirst.
                long skip2 = BTDateTime.daysBetween(currentDate, itemStat.getDay()) % 2;
                if (skip2 == 0) {
                    dataListSecond.add(itemStat);
                }
                else {
                    dataListFirst.add(itemStat);
                }
            }

            // Two series are added in this order: odd-offset days with the 70 color, then
            // even-offset days with the 50 color. Non-color reports use black80 and black60
            // instead.
            ArrayList<BTBarChartData> dataSet = new ArrayList<>();
            BTBarChartData barChartDataPump = new BTBarChartData();
            barChartDataPump.dataList = Utility.makeBarViewData(dataListFirst, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.pumping70);
            }
            else {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            dataSet.add(barChartDataPump);

            BTBarChartData barChartDataBottle = new BTBarChartData();
            barChartDataBottle.dataList = Utility.makeBarViewData(dataListSecond, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.pumping50);
            }
            else {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            dataSet.add(barChartDataBottle);

            // Both series go to the chart together, in the order they were added to dataSet.
            chartBase.drawBarChart(currentPage.getCanvas(), dataSet);
        }

        commitRect();

        // Page two holds the left amount chart in the upper part and the right amount chart below
        // it.
        startNewPage();

        // Chart section by Lefts
        tempRect = requireRectForHeight(36);
        drawText(context.getString(R.string.left_amount), tempRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getLeftTitleColor(), Paint.Align.LEFT, 0, 0);
        if (SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure()) {
            drawText(context.getString(R.string.oz_), tempRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        }
        else {
            drawText(context.getString(R.string.ml_9830e1f81f623b33106acc186b93374e), tempRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        }
        commitRect();

        // The upper chart ends just short of the page middle. Example: content height 700 and
        // currentY 40 after the heading give 350 - 40 - 16 = 294.
        float leftChartHeight = (getContentRect().height()/2 - currentY) - 16;
        tempRect = requireRectForHeight(leftChartHeight);

        chartBase = new PDFChartBase4(context);
        chartBase.rect = tempRect;
        // The left chart is scaled to statInfo.maxValue, the same maximum given to the total and
        // right charts, so bar heights are comparable across all three.
        chartBase.showBase(currentPage.getCanvas(), statInfo.maxValue, getReviewDay(), periodType);

        if (timingChartStat.statList != null && timingChartStat.statList.size() > 0) {
            Date currentDate = BTDateTime.periodStartDay(getReviewDay(), periodType);

            ArrayList dataListFirst = new ArrayList<>();
            ArrayList dataListSecond = new ArrayList<>();
            for(StatPumpingDailySummary4 itemStat :timingChartStat.statList) {
                // Left amount uses index 1. The split and series building are otherwise the same
                // as in the total chart.
                itemStat.setQueryIndex(1);
                long skip2 = BTDateTime.daysBetween(currentDate, itemStat.getDay()) % 2;
                if (skip2 == 0) {
                    dataListSecond.add(itemStat);
                }
                else {
                    dataListFirst.add(itemStat);
                }
            }

            ArrayList<BTBarChartData> dataSet = new ArrayList<>();
            BTBarChartData barChartDataPump = new BTBarChartData();
            barChartDataPump.dataList = Utility.makeBarViewData(dataListFirst, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.pumpingL70);
            }
            else {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            dataSet.add(barChartDataPump);

            BTBarChartData barChartDataBottle = new BTBarChartData();
            barChartDataBottle.dataList = Utility.makeBarViewData(dataListSecond, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.pumpingL50);
            }
            else {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            dataSet.add(barChartDataBottle);

            chartBase.drawBarChart(currentPage.getCanvas(), dataSet);
        }
        commitRect();
        // A 32 gap separates the two charts that share this page.
        currentY += 32;

        // Chart section by Right
        tempRect = requireRectForHeight(36);
        drawText(context.getString(R.string.right_amount), tempRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getRightTitleColor(), Paint.Align.LEFT, 0, 0);
        if (SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure()) {
            drawText(context.getString(R.string.oz_), tempRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        }
        else {
            drawText(context.getString(R.string.ml_9830e1f81f623b33106acc186b93374e), tempRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        }
        commitRect();

        // The right amount chart fills everything left below its heading on page two.
        tempRect = requireRectForHeight(getContentRect().height() - currentY);

        chartBase = new PDFChartBase4(context);
        chartBase.rect = tempRect;
        // The right chart uses the same statInfo.maxValue scale as the other two amount charts.
        chartBase.showBase(currentPage.getCanvas(), statInfo.maxValue, getReviewDay(), periodType);

        if (timingChartStat.statList != null && timingChartStat.statList.size() > 0) {
            Date currentDate = BTDateTime.periodStartDay(getReviewDay(), periodType);

            ArrayList dataListFirst = new ArrayList<>();
            ArrayList dataListSecond = new ArrayList<>();
            for(StatPumpingDailySummary4 itemStat :timingChartStat.statList) {
                // Right amount uses index 2.
                itemStat.setQueryIndex(2);
                long skip2 = BTDateTime.daysBetween(currentDate, itemStat.getDay()) % 2;
                if (skip2 == 0) {
                    dataListSecond.add(itemStat);
                }
                else {
                    dataListFirst.add(itemStat);
                }
            }

            ArrayList<BTBarChartData> dataSet = new ArrayList<>();
            BTBarChartData barChartDataPump = new BTBarChartData();
            barChartDataPump.dataList = Utility.makeBarViewData(dataListFirst, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.pumpingR70);
            }
            else {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            dataSet.add(barChartDataPump);

            BTBarChartData barChartDataBottle = new BTBarChartData();
            barChartDataBottle.dataList = Utility.makeBarViewData(dataListSecond, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.pumpingR50);
            }
            else {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            dataSet.add(barChartDataBottle);

            chartBase.drawBarChart(currentPage.getCanvas(), dataSet);
        }
        commitRect();

        // Page three holds the total hours chart in the upper part and the left hours chart below
        // it.
        startNewPage();

        // Hours section
        tempRect = requireRectForHeight(36);
        drawText(context.getString(R.string.Hours), tempRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTotalTitleColor(), Paint.Align.LEFT, 0, 0);
        // The gray unit label on the right reuses the Hours string.
        drawText(context.getString(R.string.Hours), tempRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        commitRect();

        // Same half-page sizing as the left amount chart: half the content height, minus currentY,
        // minus 16.
        float hourChartHeight = (getContentRect().height()/2 - currentY) - 16;
        tempRect = requireRectForHeight(hourChartHeight);

        chartBase = new PDFChartBase4(context);
        chartBase.rect = tempRect;
        // The total, left and right hours charts all use hourInfo.maxValue as their scale.
        chartBase.showBase(currentPage.getCanvas(), hourInfo.maxValue, getReviewDay(), periodType);

        if (timingChartStat.statList != null && timingChartStat.statList.size() > 0) {
            Date currentDate = BTDateTime.periodStartDay(getReviewDay(), periodType);

            ArrayList dataListFirst = new ArrayList<>();
            ArrayList dataListSecond = new ArrayList<>();
            for(StatPumpingDailySummary4 itemStat :timingChartStat.statList) {
                // Total hours uses index 3.
                itemStat.setQueryIndex(3);
                long skip2 = BTDateTime.daysBetween(currentDate, itemStat.getDay()) % 2;
                if (skip2 == 0) {
                    dataListSecond.add(itemStat);
                }
                else {
                    dataListFirst.add(itemStat);
                }
            }

            ArrayList<BTBarChartData> dataSet = new ArrayList<>();
            BTBarChartData barChartDataPump = new BTBarChartData();
            barChartDataPump.dataList = Utility.makeBarViewData(dataListFirst, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.pumping70);
            }
            else {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            dataSet.add(barChartDataPump);

            BTBarChartData barChartDataBottle = new BTBarChartData();
            barChartDataBottle.dataList = Utility.makeBarViewData(dataListSecond, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.pumping50);
            }
            else {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            dataSet.add(barChartDataBottle);

            chartBase.drawBarChart(currentPage.getCanvas(), dataSet);
        }
        commitRect();
        // A 32 gap comes before the left hours heading.
        currentY += 32;

        // Hours section by Left
        tempRect = requireRectForHeight(36);
        drawText(context.getString(R.string.left_hours), tempRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getLeftTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(context.getString(R.string.Hours), tempRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        commitRect();

        // The left hours chart fills the rest of page three.
        tempRect = requireRectForHeight(getContentRect().height() - currentY);

        chartBase = new PDFChartBase4(context);
        chartBase.rect = tempRect;
        chartBase.showBase(currentPage.getCanvas(), hourInfo.maxValue, getReviewDay(), periodType);

        if (timingChartStat.statList != null && timingChartStat.statList.size() > 0) {
            Date currentDate = BTDateTime.periodStartDay(getReviewDay(), periodType);

            ArrayList dataListFirst = new ArrayList<>();
            ArrayList dataListSecond = new ArrayList<>();
            for(StatPumpingDailySummary4 itemStat :timingChartStat.statList) {
                // Left hours uses index 4.
                itemStat.setQueryIndex(4);
                long skip2 = BTDateTime.daysBetween(currentDate, itemStat.getDay()) % 2;
                if (skip2 == 0) {
                    dataListSecond.add(itemStat);
                }
                else {
                    dataListFirst.add(itemStat);
                }
            }

            ArrayList<BTBarChartData> dataSet = new ArrayList<>();
            BTBarChartData barChartDataPump = new BTBarChartData();
            barChartDataPump.dataList = Utility.makeBarViewData(dataListFirst, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.pumpingL70);
            }
            else {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            dataSet.add(barChartDataPump);

            BTBarChartData barChartDataBottle = new BTBarChartData();
            barChartDataBottle.dataList = Utility.makeBarViewData(dataListSecond, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.pumpingL50);
            }
            else {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            dataSet.add(barChartDataBottle);

            chartBase.drawBarChart(currentPage.getCanvas(), dataSet);
        }
        commitRect();

        // Page four pairs the right hours chart in the upper part with the total times chart below
        // it.
        startNewPage();

        // Hours section by Right
        tempRect = requireRectForHeight(36);
        drawText(context.getString(R.string.right_hours), tempRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getRightTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(context.getString(R.string.Hours), tempRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        commitRect();

        // hourChartHeight is recomputed from the new page's currentY.
        hourChartHeight = (getContentRect().height()/2 - currentY) - 16;
        tempRect = requireRectForHeight(hourChartHeight);

        chartBase = new PDFChartBase4(context);
        chartBase.rect = tempRect;
        chartBase.showBase(currentPage.getCanvas(), hourInfo.maxValue, getReviewDay(), periodType);

        if (timingChartStat.statList != null && timingChartStat.statList.size() > 0) {
            Date currentDate = BTDateTime.periodStartDay(getReviewDay(), periodType);

            ArrayList dataListFirst = new ArrayList<>();
            ArrayList dataListSecond = new ArrayList<>();
            for(StatPumpingDailySummary4 itemStat :timingChartStat.statList) {
                // Right hours uses index 5.
                itemStat.setQueryIndex(5);
                long skip2 = BTDateTime.daysBetween(currentDate, itemStat.getDay()) % 2;
                if (skip2 == 0) {
                    dataListSecond.add(itemStat);
                }
                else {
                    dataListFirst.add(itemStat);
                }
            }

            ArrayList<BTBarChartData> dataSet = new ArrayList<>();
            BTBarChartData barChartDataPump = new BTBarChartData();
            barChartDataPump.dataList = Utility.makeBarViewData(dataListFirst, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.pumpingR70);
            }
            else {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            dataSet.add(barChartDataPump);

            BTBarChartData barChartDataBottle = new BTBarChartData();
            barChartDataBottle.dataList = Utility.makeBarViewData(dataListSecond, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.pumpingR50);
            }
            else {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            dataSet.add(barChartDataBottle);

            chartBase.drawBarChart(currentPage.getCanvas(), dataSet);
        }
        commitRect();

        // A 32 gap comes before the times heading on the same page.
        currentY += 32;

        // Times section
        tempRect = requireRectForHeight(36);
        drawText(context.getString(R.string.Times), tempRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTotalTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(context.getString(R.string.Times), tempRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        commitRect();

        // The total times chart fills the rest of page four.
        tempRect = requireRectForHeight(getContentRect().height() - currentY);

        chartBase = new PDFChartBase4(context);
        chartBase.rect = tempRect;
        // The total, left and right times charts all use countInfo.maxValue as their scale.
        chartBase.showBase(currentPage.getCanvas(), countInfo.maxValue, getReviewDay(), periodType);

        if (timingChartStat.statList != null && timingChartStat.statList.size() > 0) {
            Date currentDate = BTDateTime.periodStartDay(getReviewDay(), periodType);

            ArrayList dataListFirst = new ArrayList<>();
            ArrayList dataListSecond = new ArrayList<>();
            for(StatPumpingDailySummary4 itemStat :timingChartStat.statList) {
                // Total times uses index 6.
                itemStat.setQueryIndex(6);
                long skip2 = BTDateTime.daysBetween(currentDate, itemStat.getDay()) % 2;
                if (skip2 == 0) {
                    dataListSecond.add(itemStat);
                }
                else {
                    dataListFirst.add(itemStat);
                }
            }

            ArrayList<BTBarChartData> dataSet = new ArrayList<>();
            BTBarChartData barChartDataPump = new BTBarChartData();
            barChartDataPump.dataList = Utility.makeBarViewData(dataListFirst, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.pumping70);
            }
            else {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            dataSet.add(barChartDataPump);

            BTBarChartData barChartDataBottle = new BTBarChartData();
            barChartDataBottle.dataList = Utility.makeBarViewData(dataListSecond, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.pumping50);
            }
            else {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            dataSet.add(barChartDataBottle);

            chartBase.drawBarChart(currentPage.getCanvas(), dataSet);
        }
        commitRect();

        // Page five holds the left times chart in the upper part and the right times chart below
        // it.
        startNewPage();

        // Times section Lefts
        tempRect = requireRectForHeight(36);
        drawText(context.getString(R.string.left_times), tempRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getLeftTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(context.getString(R.string.Times), tempRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        commitRect();

        // Half-page sizing again, measured from this page's currentY after the heading.
        float countsChartHeight = (getContentRect().height()/2 - currentY) - 16;
        tempRect = requireRectForHeight(countsChartHeight);

        chartBase = new PDFChartBase4(context);
        chartBase.rect = tempRect;
        chartBase.showBase(currentPage.getCanvas(), countInfo.maxValue, getReviewDay(), periodType);

        if (timingChartStat.statList != null && timingChartStat.statList.size() > 0) {
            Date currentDate = BTDateTime.periodStartDay(getReviewDay(), periodType);

            ArrayList dataListFirst = new ArrayList<>();
            ArrayList dataListSecond = new ArrayList<>();
            for(StatPumpingDailySummary4 itemStat :timingChartStat.statList) {
                // Left times uses index 7.
                itemStat.setQueryIndex(7);
                long skip2 = BTDateTime.daysBetween(currentDate, itemStat.getDay()) % 2;
                if (skip2 == 0) {
                    dataListSecond.add(itemStat);
                }
                else {
                    dataListFirst.add(itemStat);
                }
            }

            ArrayList<BTBarChartData> dataSet = new ArrayList<>();
            BTBarChartData barChartDataPump = new BTBarChartData();
            barChartDataPump.dataList = Utility.makeBarViewData(dataListFirst, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.pumpingL70);
            }
            else {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            dataSet.add(barChartDataPump);

            BTBarChartData barChartDataBottle = new BTBarChartData();
            barChartDataBottle.dataList = Utility.makeBarViewData(dataListSecond, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.pumpingL50);
            }
            else {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            dataSet.add(barChartDataBottle);

            chartBase.drawBarChart(currentPage.getCanvas(), dataSet);
        }
        commitRect();
        currentY += 32;

        // Times section Rights
        tempRect = requireRectForHeight(36);
        drawText(context.getString(R.string.right_times), tempRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getRightTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(context.getString(R.string.Times), tempRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        commitRect();

        // The right times chart fills the rest of page five.
        tempRect = requireRectForHeight(getContentRect().height() - currentY);

        chartBase = new PDFChartBase4(context);
        chartBase.rect = tempRect;
        chartBase.showBase(currentPage.getCanvas(), countInfo.maxValue, getReviewDay(), periodType);

        if (timingChartStat.statList != null && timingChartStat.statList.size() > 0) {
            Date currentDate = BTDateTime.periodStartDay(getReviewDay(), periodType);

            ArrayList dataListFirst = new ArrayList<>();
            ArrayList dataListSecond = new ArrayList<>();
            for(StatPumpingDailySummary4 itemStat :timingChartStat.statList) {
                // Right times uses index 8, the last one set. The items keep that index after
                // drawContent returns.
                itemStat.setQueryIndex(8);
                long skip2 = BTDateTime.daysBetween(currentDate, itemStat.getDay()) % 2;
                if (skip2 == 0) {
                    dataListSecond.add(itemStat);
                }
                else {
                    dataListFirst.add(itemStat);
                }
            }

            ArrayList<BTBarChartData> dataSet = new ArrayList<>();
            BTBarChartData barChartDataPump = new BTBarChartData();
            barChartDataPump.dataList = Utility.makeBarViewData(dataListFirst, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.pumpingR70);
            }
            else {
                barChartDataPump.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            dataSet.add(barChartDataPump);

            BTBarChartData barChartDataBottle = new BTBarChartData();
            barChartDataBottle.dataList = Utility.makeBarViewData(dataListSecond, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.pumpingR50);
            }
            else {
                barChartDataBottle.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            dataSet.add(barChartDataBottle);

            chartBase.drawBarChart(currentPage.getCanvas(), dataSet);
        }
        commitRect();


        // Draw Pattern
        startNewPage();
        // The pattern chart gets a page of its own, with a heading and a chart filling everything
        // below it.
        tempRect = requireRectForHeight(36);
        drawText(context.getString(R.string.Pattern), tempRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTitleColor(), Paint.Align.LEFT, 0, 0);
        commitRect();

        tempRect = requireRectForHeight(getContentRect().height() - currentY);
        PDFChartPattern4 chartBasePattern = new PDFChartPattern4(context);
        chartBasePattern.rect = tempRect;

        // The pattern chart is given a fixed maximum of 24 rather than a value from the stat
        // blocks.
        chartBasePattern.showBase(currentPage.getCanvas(), 24, getReviewDay(), periodType);
        ArrayList<BTBarChartData> dardDataList = new ArrayList<>();

        // Pattern items are cloned into bar data as a single series in the pattern color. With no
        // pattern items, the list stays empty.
        if (timingChartStat.patternItemList != null && timingChartStat.patternItemList.size() > 0) {
            BTBarChartData barChartDataReview = new BTBarChartData();
            barChartDataReview.dataList = Utility.cloneBarViewData(timingChartStat.patternItemList, context);
            barChartDataReview.barColor = getPatternBarColor();
            dardDataList.add(barChartDataReview);
        }

        // Unlike the other charts, drawBarChart is called here even with an empty list.
        chartBasePattern.drawBarChart(currentPage.getCanvas(), dardDataList);

        commitRect();

        // Draw data list
        if(reviewObject4 == null || !(reviewObject4 instanceof ReviewData4)) {
            return;
        }

        // Review items are drawn in list order, starting on a fresh page after the pattern chart.
        ReviewData4 reviewData = (ReviewData4)reviewObject4;
        startNewPage();
        for (ReviewDataItem4 item: reviewData.list) {
            drawList(item, context);
        }
    }

    /**
     * Pattern bars use pumping70 in color reports and opaque black (ARGB 0xFF000000) otherwise.
     */
    private int getPatternBarColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.pumping70);
        }
        else {
            return 0xFF000000;
        }
    }

    /**
     * Title color for total sections: pumping in color reports, otherwise opaque black.
     */
    private int getTotalTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.pumping);
        }
        else {
            return 0xFF000000;
        }
    }

    /**
     * Title color for right-side sections: pumpingR in color reports, otherwise opaque black.
     */
    private int getRightTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.pumpingR);
        }
        else {
            return 0xFF000000;
        }
    }

    /**
     * Title color for left-side sections: pumpingL in color reports, otherwise opaque black.
     */
    private int getLeftTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.pumpingL);
        }
        else {
            return 0xFF000000;
        }
    }

}
