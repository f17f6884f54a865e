/*
 * Renders the diaper-change report onto the drawing state inherited from PDFReport4. drawContent
 * checks that chartStatsBase holds ChartDiaperStats, derives summary figures from its current and
 * previous stat lists, and draws a statistics table. It then draws bar charts for total, wet,
 * dirty and mixed changes and a pattern chart, split into three groups by two startNewPage calls,
 * plus an optional extra page of review items. Layout works by asking requireRectForHeight for a
 * strip, drawing into it and calling commitRect, with currentY bumped for gaps, so the order of
 * these calls decides where everything lands. Colour getters switch between palette colours and
 * black or grey on the colour-report setting.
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
import com.pelromex.babytracker_android.component.ChartBlockDiaperTimes4;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartDiaperStats;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.data_objects.StatDiaperDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

/**
 * Diaper-specific report page: supplies its own title and period caption and draws all diaper
 * statistics and charts through the base class layout helpers.
 */
public class PDFDiaperReport4 extends PDFReport4 {

    public PDFDiaperReport4(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        // The localized report format gets the baby's name, then ": " and the diaper-change label
        // are appended, so the title always ends with that label.
        return String.format(context.getString(R.string.report), getBaby().getName()) + ": " + context.getString(R.string.diaper_change);
    }

    @Override
    public String getDurationTitle() {
        // A monthly period is captioned by year and month alone; every other period type shows the
        // first and last day of the period that contains the review day, joined by " - ".
        switch (periodType) {
            case ChartPeriodTypeMonthly:
                return BTDateTime.shortStringForYearAndMonth(getReviewDay());
            default:
                return String.format("%s - %s", BTDateTime.shortStringForDateOnly(context, BTDateTime.periodStartDay(getReviewDay(), periodType)),
                        BTDateTime.shortStringForDateOnly(context, BTDateTime.periodEndDay(getReviewDay(), periodType)));
        }
    }

    @Override
    protected void drawContent(Object obj) {
        // Anything other than diaper stats, null included, stops drawing here, so neither the
        // charts nor the review list from obj are rendered in that case.
        if (chartStatsBase == null || !(chartStatsBase instanceof ChartDiaperStats)) {
            return;
        }

        ChartDiaperStats stats = (ChartDiaperStats)chartStatsBase;

        // One summary object feeds both the table figures and maxValue, which all four bar charts
        // use as their shared vertical scale, so their bars can be compared directly.
        ChartBlockDiaperTimes4.StatInfo statInfo = ChartBlockDiaperTimes4.getStateInfo(stats.statList, stats.prevStatList, context);

        RectF rect;

        // This strip is requested and committed with nothing drawn into it, so it serves only as a
        // top gap before the statistics heading.
        rect = requireRectForHeight(8);
        commitRect();

        rect = requireRectForHeight(36);
        drawText(context.getString(R.string.Statistics), rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTitleColor(), Paint.Align.LEFT, 0.f, 0.f);
        commitRect();

        // Row heights come from measuring a sample string at the table's two font sizes;
        // boldRowHeight adds 1 unit of padding to the measured bold height, and the regular rows
        // get none.
        SizeF boldTextSize = PDFReport4.calcTextHeight("Tg", rect.width(), Typeface.DEFAULT_BOLD, 10);
        SizeF regTextSize = PDFReport4.calcTextHeight("Tg", rect.width(), Typeface.DEFAULT, 8);

        float boldRowHeight = boldTextSize.getHeight() + 1f;
        float regRowHeight = regTextSize.getHeight();

        // The table spans four value columns after a 56-unit margin and a 55-unit label column;
        // 112 + 55 is taken off the content width before dividing by four. With a content width of
        // 500 each column is (500 - 167) / 4 = 83.25 wide, and the columns begin at offset 111,
        // where the label column ends.
        float colWidth = (getContentRect().width() - 112 - 55) / 4;

        // One data row is a bold current value over a regular previous value; the header row uses
        // only boldRowHeight.
        final float rowHeight = boldRowHeight + regRowHeight;

        // The block is reserved as four full rows, one header and three data rows. With bold 13
        // and regular 10 this is 92 units, of which the rows use 13 + 3 * 23 = 82.
        rect = requireRectForHeight(rowHeight * 4);

        // Label column sits at offsets 56 to 111 of the strip, centred text, bold labels first.
        RectF labelRect = new RectF(rect);
        labelRect.left += 56;
        labelRect.right = labelRect.left + 55;

        labelRect.bottom = (labelRect.top += 0) + boldRowHeight;
        drawText(context.getString(R.string.per_day), labelRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0.f, 0.f);

        // Labels sit at the tops of the data rows: average at boldRowHeight, then each following
        // label one rowHeight lower. With bold 13 and regular 10 they land at 13, 36 and 59.
        labelRect.bottom = (labelRect.top += boldRowHeight) + boldRowHeight;
        drawText(context.getString(R.string.average), labelRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0.f, 0.f);

        labelRect.bottom = (labelRect.top += rowHeight) + boldRowHeight;
        drawText(context.getString(R.string.min), labelRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0.f, 0.f);

        labelRect.bottom = (labelRect.top += rowHeight) + boldRowHeight;
        drawText(context.getString(R.string.max), labelRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0.f, 0.f);

        // A fresh rect is taken so the "previous" captions can start from the strip top again;
        // each one sits one bold line below its bold label (26, 49 and 72 in the 13/10 example).
        labelRect = new RectF(rect);
        labelRect.left += 56;
        labelRect.right = labelRect.left + 55;

        labelRect.bottom = (labelRect.top += boldRowHeight * 2) + regRowHeight;
        drawText(context.getString(R.string.previous), labelRect, currentPage.getCanvas(), Typeface.DEFAULT,
                8, getTitleColor(), Paint.Align.CENTER, 0.f, 0.f);

        labelRect.bottom = (labelRect.top += rowHeight) + regRowHeight;
        drawText(context.getString(R.string.previous), labelRect, currentPage.getCanvas(), Typeface.DEFAULT,
                8, getTitleColor(), Paint.Align.CENTER, 0.f, 0.f);

        labelRect.bottom = (labelRect.top += rowHeight) + regRowHeight;
        drawText(context.getString(R.string.previous), labelRect, currentPage.getCanvas(), Typeface.DEFAULT,
                8, getTitleColor(), Paint.Align.CENTER, 0.f, 0.f);

        // Header row: four bold column titles starting at offset 111, each shifted right by one
        // colWidth.
        RectF headerRect = new RectF(rect);
        headerRect.left += 111;
        headerRect.right = headerRect.left + colWidth;

        headerRect.bottom = (headerRect.top += 0) + boldRowHeight;
        drawText(context.getString(R.string.Total), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0.f, 0.f);

        headerRect.left += colWidth;
        headerRect.right = headerRect.left + colWidth;

        drawText(context.getString(R.string.Wet), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0.f, 0.f);

        headerRect.left += colWidth;
        headerRect.right = headerRect.left + colWidth;

        drawText(context.getString(R.string.Dirty), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0.f, 0.f);

        headerRect.left += colWidth;
        headerRect.right = headerRect.left + colWidth;

        drawText(context.getString(R.string.Mixed), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0.f, 0.f);

        // Total column values: each step moves down by the height of the line just drawn,
        // alternating bold current values and regular previous values, so they line up with the
        // labels drawn earlier (13, 26, 36, 49, 59, 72 in the 13/10 example).
        headerRect = new RectF(rect);
        headerRect.left += 111;
        headerRect.right = headerRect.left + colWidth;

        headerRect.bottom = (headerRect.top += boldRowHeight) + boldRowHeight;
        // Values are drawn in black while headings and labels use getTitleColor, keeping numbers
        // distinct from captions in colour mode.
        drawText(BTDateTime.timesStringShowZero(context, statInfo.totalAvg), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);
        headerRect.bottom = (headerRect.top += boldRowHeight) + regRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.totalAvgPrev), headerRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);

        headerRect.bottom = (headerRect.top += regRowHeight) + boldRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.totalMin), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);
        headerRect.bottom = (headerRect.top += boldRowHeight) + regRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.totalMinPrev), headerRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);

        headerRect.bottom = (headerRect.top += regRowHeight) + boldRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.totalMax), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);
        headerRect.bottom = (headerRect.top += boldRowHeight) + regRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.totalMaxPrev), headerRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);

        // Wet column repeats the same vertical stepping, one colWidth to the right of Total.
        headerRect = new RectF(rect);
        headerRect.left += 111 + colWidth;
        headerRect.right = headerRect.left + colWidth;

        headerRect.bottom = (headerRect.top += boldRowHeight) + boldRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.wetAvg), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);
        headerRect.bottom = (headerRect.top += boldRowHeight) + regRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.wetAvgPrev), headerRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);

        headerRect.bottom = (headerRect.top += regRowHeight) + boldRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.wetMin), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);
        headerRect.bottom = (headerRect.top += boldRowHeight) + regRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.wetMinPrev), headerRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);

        headerRect.bottom = (headerRect.top += regRowHeight) + boldRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.wetMax), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);
        headerRect.bottom = (headerRect.top += boldRowHeight) + regRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.wetMaxPrev), headerRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);

        // Dirty column: the same stepping, two colWidths to the right of Total.
        headerRect = new RectF(rect);
        headerRect.left += 111 + colWidth * 2;
        headerRect.right = headerRect.left + colWidth;

        headerRect.bottom = (headerRect.top += boldRowHeight) + boldRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.dirtyAvg), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);
        headerRect.bottom = (headerRect.top += boldRowHeight) + regRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.dirtyAvgPrev), headerRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);

        headerRect.bottom = (headerRect.top += regRowHeight) + boldRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.dirtyMin), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);
        headerRect.bottom = (headerRect.top += boldRowHeight) + regRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.dirtyMinPrev), headerRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);

        headerRect.bottom = (headerRect.top += regRowHeight) + boldRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.dirtyMax), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);
        headerRect.bottom = (headerRect.top += boldRowHeight) + regRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.dirtyMaxPrev), headerRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);

        // Mixed column: the same stepping, three colWidths to the right of Total.
        headerRect = new RectF(rect);
        headerRect.left += 111 + colWidth * 3;
        headerRect.right = headerRect.left + colWidth;

        headerRect.bottom = (headerRect.top += boldRowHeight) + boldRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.mixedAvg), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);
        headerRect.bottom = (headerRect.top += boldRowHeight) + regRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.mixedAvgPrev), headerRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);

        headerRect.bottom = (headerRect.top += regRowHeight) + boldRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.mixedMin), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);
        headerRect.bottom = (headerRect.top += boldRowHeight) + regRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.mixedMinPrev), headerRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);

        headerRect.bottom = (headerRect.top += regRowHeight) + boldRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.mixedMax), headerRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);
        headerRect.bottom = (headerRect.top += boldRowHeight) + regRowHeight;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.mixedMaxPrev), headerRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0.f, 0.f);

        // The three rules run under the header, between average and minimum, and between minimum
        // and maximum; their offsets are the tops of the average, minimum and maximum rows (13, 36
        // and 59 in the 13/10 example).
        drawLine(currentPage.getCanvas(), Color.BLACK, rect.left, rect.top + boldRowHeight, rect.right, rect.top + boldRowHeight, thinLineWidth);
        drawLine(currentPage.getCanvas(), Color.BLACK, rect.left, rect.top + boldRowHeight * 2 + regRowHeight, rect.right, rect.top + boldRowHeight * 2 + regRowHeight, thinLineWidth);
        drawLine(currentPage.getCanvas(), Color.BLACK, rect.left, rect.top + boldRowHeight * 3 + regRowHeight * 2, rect.right, rect.top + boldRowHeight * 3 + regRowHeight * 2, thinLineWidth);

        // Committing only after the lines are drawn keeps the whole table inside the one reserved
        // strip.
        commitRect();

        // Adds a 48-unit gap between the table and the Total chart heading.
        currentY += 48;

        rect = requireRectForHeight(36);
        // Heading and the right-aligned "times" unit caption share one strip, so both are drawn
        // before the single commitRect.
        drawText(context.getString(R.string.Total), rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTotalTitleColor(), Paint.Align.LEFT, 0.f, 0.f);

        drawText(context.getString(R.string.Times), rect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0.f, 0.f);
        commitRect();

        // The Total chart takes whatever content height remains below currentY on this page.
        RectF chartRect = requireRectForHeight(getContentRect().height() - currentY);

        PDFChartBase4 chartBase = new PDFChartBase4(context);
        chartBase.rect = chartRect;
        // Axes are drawn even when there are no stats, so an empty period still shows a chart
        // frame.
        chartBase.showBase(currentPage.getCanvas(), statInfo.maxValue, getReviewDay(), periodType);
        if (stats.statList != null && stats.statList.size() > 0) {
            // Days are counted from the start of the reviewed period so that stripe parity does
            // not depend on which item comes first in the list.
            Date baseDay = BTDateTime.periodStartDay(getReviewDay(), periodType);

            ArrayList<StatDiaperDailySummary> evenItems = new ArrayList<>();
            ArrayList<StatDiaperDailySummary> oddItems = new ArrayList<>();

            // odd/even Items for stripes
            for (StatDiaperDailySummary item : stats.statList) {
                // Query index 0 is set on every item before makeBarViewData reads them; the wet,
                // dirty and mixed charts later reset the same shared items to 2, 3 and 4, so each
                // loop must run before its own bar data is built.
                item.setQueryIndex(0);
                // An item on an even day offset from the period start goes to evenItems, any other
                // to oddItems. For example, the period's first day is offset 0 (even) and the next
                // day is offset 1 (odd), which gives alternating stripes.
                if (BTDateTime.daysBetween(baseDay, item.getDay()) % 2 == 0) {
                    evenItems.add(item);
                } else {
                    oddItems.add(item);
                }
            }

            ArrayList<BTBarChartData> barList = new ArrayList<>();

            BTBarChartData barChartData = new BTBarChartData();
            // Odd-day bars are added first with the darker 70 shade, even-day bars second with the
            // 50 shade; in grey mode these become black80 and black60.
            barChartData.dataList = Utility.makeBarViewData(oddItems, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartData.barColor = ContextCompat.getColor(context, R.color.diaper70);
            } else {
                barChartData.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            barList.add(barChartData);

            barChartData = new BTBarChartData();
            barChartData.dataList = Utility.makeBarViewData(evenItems, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartData.barColor = ContextCompat.getColor(context, R.color.diaper50);
            } else {
                barChartData.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            barList.add(barChartData);

            // Both stripe sets are passed together so one chart draws them on the same axes.
            chartBase.drawBarChart(currentPage.getCanvas(), barList);
        }

        commitRect();

        // Wet and dirty charts share the second page.
        startNewPage();

        rect = requireRectForHeight(36);
        drawText(context.getString(R.string.Wet), rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getWetTitleColor(), Paint.Align.LEFT, 0.f, 0.f);

        drawText(context.getString(R.string.Times), rect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0.f, 0.f);
        commitRect();

        // The Wet chart gets half the content height less currentY and 16 units. For example, with
        // a content height of 700 and currentY at 36, it is 350 - 36 - 16 = 298 units tall.
        chartRect = requireRectForHeight(getContentRect().height() / 2 - currentY - 16);

        chartBase = new PDFChartBase4(context);
        chartBase.rect = chartRect;
        chartBase.showBase(currentPage.getCanvas(), statInfo.maxValue, getReviewDay(), periodType);
        if (stats.statList != null && stats.statList.size() > 0) {
            Date baseDay = BTDateTime.periodStartDay(getReviewDay(), periodType);

            ArrayList<StatDiaperDailySummary> evenItems = new ArrayList<>();
            ArrayList<StatDiaperDailySummary> oddItems = new ArrayList<>();

            // odd/even Items for stripes
            for (StatDiaperDailySummary item : stats.statList) {
                // Index 2 is the wet count, drawn with the same parity split and wet shades.
                item.setQueryIndex(2);
                if (BTDateTime.daysBetween(baseDay, item.getDay()) % 2 == 0) {
                    evenItems.add(item);
                } else {
                    oddItems.add(item);
                }
            }

            ArrayList<BTBarChartData> barList = new ArrayList<>();

            BTBarChartData barChartData = new BTBarChartData();
            barChartData.dataList = Utility.makeBarViewData(oddItems, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartData.barColor = ContextCompat.getColor(context, R.color.wet70);
            } else {
                barChartData.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            barList.add(barChartData);

            barChartData = new BTBarChartData();
            barChartData.dataList = Utility.makeBarViewData(evenItems, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartData.barColor = ContextCompat.getColor(context, R.color.wet50);
            } else {
                barChartData.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            barList.add(barChartData);

            chartBase.drawBarChart(currentPage.getCanvas(), barList);
        }

        commitRect();


        // Adds a 32-unit gap between the Wet chart and the Dirty heading.
        currentY += 32;

        rect = requireRectForHeight(36);
        drawText(context.getString(R.string.Dirty), rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getDirtyTitleColor(), Paint.Align.LEFT, 0.f, 0.f);

        drawText(context.getString(R.string.Times), rect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0.f, 0.f);
        commitRect();

        // Dirty chart fills the rest of the second page below currentY.
        chartRect = requireRectForHeight(getContentRect().height() - currentY);

        chartBase = new PDFChartBase4(context);
        chartBase.rect = chartRect;
        chartBase.showBase(currentPage.getCanvas(), statInfo.maxValue, getReviewDay(), periodType);
        if (stats.statList != null && stats.statList.size() > 0) {
            Date baseDay = BTDateTime.periodStartDay(getReviewDay(), periodType);

            ArrayList<StatDiaperDailySummary> evenItems = new ArrayList<>();
            ArrayList<StatDiaperDailySummary> oddItems = new ArrayList<>();

            // odd/even Items for stripes
            for (StatDiaperDailySummary item : stats.statList) {
                // Index 3 is the dirty count for the same items.
                item.setQueryIndex(3);
                if (BTDateTime.daysBetween(baseDay, item.getDay()) % 2 == 0) {
                    evenItems.add(item);
                } else {
                    oddItems.add(item);
                }
            }

            ArrayList<BTBarChartData> barList = new ArrayList<>();

            BTBarChartData barChartData = new BTBarChartData();
            barChartData.dataList = Utility.makeBarViewData(oddItems, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartData.barColor = ContextCompat.getColor(context, R.color.dirty70);
            } else {
                barChartData.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            barList.add(barChartData);

            barChartData = new BTBarChartData();
            barChartData.dataList = Utility.makeBarViewData(evenItems, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartData.barColor = ContextCompat.getColor(context, R.color.dirty50);
            } else {
                barChartData.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            barList.add(barChartData);

            chartBase.drawBarChart(currentPage.getCanvas(), barList);
        }

        commitRect();

        // Mixed chart and the pattern chart share the third page.
        startNewPage();

        rect = requireRectForHeight(36);
        drawText(context.getString(R.string.Mixed), rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getMixedTitleColor(), Paint.Align.LEFT, 0.f, 0.f);

        drawText(context.getString(R.string.Times), rect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0.f, 0.f);
        commitRect();

        // Mixed chart gets a third of the content height less currentY and 16. With a content
        // height of 700 and currentY at 36, it is about 233.3 - 52 = 181.3 units, which leaves the
        // larger part of the page for the pattern chart.
        chartRect = requireRectForHeight(getContentRect().height() / 3 - currentY  - 16);

        chartBase = new PDFChartBase4(context);
        chartBase.rect = chartRect;
        chartBase.showBase(currentPage.getCanvas(), statInfo.maxValue, getReviewDay(), periodType);
        if (stats.statList != null && stats.statList.size() > 0) {
            Date baseDay = BTDateTime.periodStartDay(getReviewDay(), periodType);

            ArrayList<StatDiaperDailySummary> evenItems = new ArrayList<>();
            ArrayList<StatDiaperDailySummary> oddItems = new ArrayList<>();

            // odd/even Items for stripes
            for (StatDiaperDailySummary item : stats.statList) {
                // Index 4 is the mixed count; items keep this index once drawContent finishes.
                item.setQueryIndex(4);
                if (BTDateTime.daysBetween(baseDay, item.getDay()) % 2 == 0) {
                    evenItems.add(item);
                } else {
                    oddItems.add(item);
                }
            }

            ArrayList<BTBarChartData> barList = new ArrayList<>();

            BTBarChartData barChartData = new BTBarChartData();
            barChartData.dataList = Utility.makeBarViewData(oddItems, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartData.barColor = ContextCompat.getColor(context, R.color.mixed70);
            } else {
                barChartData.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            barList.add(barChartData);

            barChartData = new BTBarChartData();
            barChartData.dataList = Utility.makeBarViewData(evenItems, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                barChartData.barColor = ContextCompat.getColor(context, R.color.mixed50);
            } else {
                barChartData.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            barList.add(barChartData);

            chartBase.drawBarChart(currentPage.getCanvas(), barList);
        }

        commitRect();

        // Adds a 32-unit gap before the Pattern heading.
        currentY += 32;

        rect = requireRectForHeight(36);
        drawText(context.getString(R.string.Pattern), rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTitleColor(), Paint.Align.LEFT, 0.f, 0.f);
        {
            // The legend is built right to left from the strip's right edge in the order Mixed,
            // Dirty, Wet, so on the page it reads Wet, Dirty, Mixed.
            float left = rect.right;

            String title = context.getString(R.string.Mixed);

            SizeF titleSize = PDFReport4.calcTextHeight(title, rect.width(), Typeface.DEFAULT, 11);
            // Each legend label is drawn left-aligned in a rect exactly its measured width, so its
            // text ends at the current left cursor.
            drawText(title, new RectF(left - titleSize.getWidth(), rect.top, left, rect.bottom), currentPage.getCanvas(), Typeface.DEFAULT, 11, getMixedPatternTitleColor(), Paint.Align.LEFT, 0.f, 0.f);

            left -= titleSize.getWidth();
            // The square marker is as tall and wide as the text height, sits 4 units left of the
            // label and is centred vertically. For example, with the cursor at 470, text height 13
            // and strip height 36, it spans x 453 to 466 and starts 11.5 below the strip top.
            RectF dotRect = new RectF(left - (titleSize.getHeight() + 4), rect.top + (rect.height() - titleSize.getHeight()) / 2, left - 4, rect.bottom - (rect.height() - titleSize.getHeight()) / 2);

            PDFReport4.drawFillRect(currentPage.getCanvas(), getMixedPatternTitleColor(), dotRect);

            // Moves the cursor past the marker and its 4-unit gap, then leaves 12 units before the
            // next label. From 470 with text height 13 the next label ends at 441.
            left -= (titleSize.getHeight() + 4);
            left -= 12;

            title = context.getString(R.string.Dirty);

            titleSize = PDFReport4.calcTextHeight(title, rect.width(), Typeface.DEFAULT, 11);
            drawText(title, new RectF(left - titleSize.getWidth(), rect.top, left, rect.bottom), currentPage.getCanvas(), Typeface.DEFAULT, 11, getDirtyPatternTitleColor(), Paint.Align.LEFT, 0.f, 0.f);

            left -= titleSize.getWidth();
            dotRect = new RectF(left - (titleSize.getHeight() + 4), rect.top + (rect.height() - titleSize.getHeight()) / 2, left - 4, rect.bottom - (rect.height() - titleSize.getHeight()) / 2);

            PDFReport4.drawFillRect(currentPage.getCanvas(), getDirtyPatternTitleColor(), dotRect);

            left -= (titleSize.getHeight() + 4);
            left -= 12;

            title = context.getString(R.string.Wet);

            titleSize = PDFReport4.calcTextHeight(title, rect.width(), Typeface.DEFAULT, 11);
            drawText(title, new RectF(left - titleSize.getWidth(), rect.top, left, rect.bottom), currentPage.getCanvas(), Typeface.DEFAULT, 11, getWetPatternTitleColor(), Paint.Align.LEFT, 0.f, 0.f);

            left -= titleSize.getWidth();
            dotRect = new RectF(left - (titleSize.getHeight() + 4), rect.top + (rect.height() - titleSize.getHeight()) / 2, left - 4, rect.bottom - (rect.height() - titleSize.getHeight()) / 2);

            PDFReport4.drawFillRect(currentPage.getCanvas(), getWetPatternTitleColor(), dotRect);
        }
        commitRect();

        // The pattern chart fills the rest of the third page.
        RectF patternRect = requireRectForHeight(getContentRect().height() - currentY);

        PDFChartPattern4 chartPattern = new PDFChartPattern4(context);
        chartPattern.rect = patternRect;
        // The pattern scale is fixed at 24f rather than taken from statInfo.maxValue.
        chartPattern.showBase(currentPage.getCanvas(), 24f, getReviewDay(), periodType);

        ArrayList<BTBarChartData> patternList = new ArrayList<>();

        // Only non-empty pattern lists are added, so patternList may have zero to three series, in
        // wet, dirty, mixed order; drawBarChart is still called when it is empty.
        if (stats.wetPatternItemList != null && stats.wetPatternItemList.size() > 0) {
            BTBarChartData barChartData = new BTBarChartData();
            // Pattern series use cloneBarViewData on stored pattern items, unlike the daily
            // charts, which build bar data from stat summaries with makeBarViewData.
            barChartData.dataList = Utility.cloneBarViewData(stats.wetPatternItemList, context);
            barChartData.barColor = getWetPatternBarColor();
            patternList.add(barChartData);
        }

        if (stats.dirtyPatternItemList != null && stats.dirtyPatternItemList.size() > 0) {
            BTBarChartData barChartData = new BTBarChartData();
            barChartData.dataList = Utility.cloneBarViewData(stats.dirtyPatternItemList, context);
            barChartData.barColor = getDirtyPatternBarColor();
            patternList.add(barChartData);
        }

        if (stats.mixedPatternItemList != null && stats.mixedPatternItemList.size() > 0) {
            BTBarChartData barChartData = new BTBarChartData();
            barChartData.dataList = Utility.cloneBarViewData(stats.mixedPatternItemList, context);
            barChartData.barColor = getMixedPatternBarColor();
            patternList.add(barChartData);
        }

        chartPattern.drawBarChart(currentPage.getCanvas(), patternList);
        commitRect();

        // When obj is ReviewData4, its items are drawn in list order starting on a fresh page
        // after the charts; any other obj adds nothing.
        if (obj != null && obj instanceof ReviewData4) {
            ReviewData4 reviewData = (ReviewData4) obj;

            startNewPage();

            for (ReviewDataItem4 item : reviewData.list) {
                drawList(item, context);
            }
        }
    }

    /**
     * Each colour getter reads the colour-report setting on every call, so a change to the
     * configuration takes effect on the next draw.
     */
    private int getTotalTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.diaper);
        }
        return Color.BLACK;
    }

    /**
     * Wet heading uses the full wet colour in colour mode and black otherwise.
     */
    private int getWetTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.wet);
        }
        return Color.BLACK;
    }

    /**
     * Shares the wet heading's colours, and it is used both for the Wet legend text and for its
     * marker square.
     */
    private int getWetPatternTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.wet);
        }
        return Color.BLACK;
    }

    /**
     * In colour mode wet pattern bars use the 70 shade that also marks the wet chart's odd-day
     * stripes; otherwise they are black.
     */
    private int getWetPatternBarColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.wet70);
        }
        return Color.BLACK;
    }

    private int getDirtyTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.dirty);
        }
        return Color.BLACK;
    }

    /**
     * Unlike the dirty heading, the grey-mode fallback is black60, so the Dirty legend stays
     * distinguishable from black wet entries.
     */
    private int getDirtyPatternTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.dirty);
        }
        return ContextCompat.getColor(context, R.color.black60);
    }

    /**
     * In grey mode dirty pattern bars use black60, matching the Dirty legend colour.
     */
    private int getDirtyPatternBarColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.dirty70);
        }
        return ContextCompat.getColor(context, R.color.black60);
    }

    private int getMixedTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.mixed);
        }
        return Color.BLACK;
    }

    /**
     * Mixed legend falls back to black30, the lightest grey here, keeping it apart from the black
     * and black60 entries.
     */
    private int getMixedPatternTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.mixed);
        }
        return ContextCompat.getColor(context, R.color.black30);
    }

    /**
     * Mixed pattern bars fall back to black30 to match the Mixed legend, so wet, dirty and mixed
     * bars are three different greys in grey mode.
     */
    private int getMixedPatternBarColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.mixed70);
        }
        return ContextCompat.getColor(context, R.color.black30);
    }
}
