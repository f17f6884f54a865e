/*
 * Draws a multi-page overview PDF covering feeding, diaper changes, sleep and pumping for one baby
 * over the review period. The first page holds a statistics table of per-day average, minimum and
 * maximum for each category, followed by a feeding bar chart. Page two holds the diaper and sleep
 * charts, and page three holds the pumping chart and a combined pattern chart with a colour
 * legend. An optional list of review items follows on a new page. Layout uses the inherited
 * cursor: each block is reserved with requireRectForHeight, drawn into, and closed with
 * commitRect, while currentY is sometimes advanced directly to add gaps. Every colour choice
 * follows the configuration's colour-report flag, switching between category colours and greys.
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
import com.pelromex.babytracker_android.component.ChartBlockAllDiaper4;
import com.pelromex.babytracker_android.component.ChartBlockAllFeed4;
import com.pelromex.babytracker_android.component.ChartBlockAllPump4;
import com.pelromex.babytracker_android.component.ChartBlockAllSleep4;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartAllStats;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.data_objects.StatDiaperCountDailySummary;
import com.pelromex.babytracker_android.data_objects.StatFeedCountDailySummary;
import com.pelromex.babytracker_android.data_objects.StatPumpCountDailySummary;
import com.pelromex.babytracker_android.data_objects.StatSleepDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

/**
 * Report subclass that supplies the title, the period caption and the page content for the
 * all-categories overview; paging, text drawing and cursor handling come from PDFReport4.
 */
public class PDFAllReport4 extends PDFReport4 {
    /**
     * The context is kept by the base class and used throughout for string and colour resources
     * and for reaching the shared configuration singleton.
     */
    public PDFAllReport4(Context context) {
        super(context);
    }

    /**
     * Builds the title from the localized report template filled with the baby's name, followed by
     * ": " and the localized overview label, so getBaby() must return a baby when this is called.
     */
    @Override
    public String getTitle() {
        return String.format(context.getString(R.string.report), getBaby().getName()) + ": " + context.getString(R.string.overview);
    }

    /**
     * Monthly periods are captioned with the year and month only; every other period type gets a
     * "start - end" pair of short dates computed from the review day.
     */
    @Override
    public String getDurationTitle() {
        String text;
        switch (this.periodType) {
            case ChartPeriodTypeMonthly:
                text = BTDateTime.shortStringForYearAndMonth(this.getReviewDay());
                break;
            default:
                // Start and end are both derived from the same review day and period type, so the
                // caption always spans the whole period, not just the part that has data.
                Date startDay = BTDateTime.periodStartDay(this.getReviewDay(), this.periodType);
                Date endDay = BTDateTime.periodEndDay(this.getReviewDay(), this.periodType);
                text = String.format("%s - %s", BTDateTime.shortStringForDateOnly(this.context, startDay), BTDateTime.shortStringForDateOnly(this.context, endDay));
                break;

        }
        return text;
    }

    /**
     * Draws the entire report body in a fixed order across three pages plus an optional fourth;
     * obj may carry a ReviewData4 whose items are listed at the end.
     */
    @Override
    protected void drawContent(Object obj) {
        // Nothing is drawn unless the stats prepared by the base class are a ChartAllStats,
        // because every section below reads its category lists.
        if ((this.chartStatsBase == null) || !(this.chartStatsBase instanceof ChartAllStats)) {
            return;
        }
        ChartAllStats chartAllStats = (ChartAllStats)this.chartStatsBase;
        // Reserving 8 units and committing at once leaves a blank gap above the Statistics
        // heading.
        this.requireRectForHeight(8);
        this.commitRect();

        RectF titleRect = this.requireRectForHeight(36);

        drawText(context.getString(R.string.Statistics), titleRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getTitleColor(), Paint.Align.LEFT, 0.0f, 0.0f);

        this.commitRect();

        // Table geometry: texSpace is the row height and labelW the label column width, and pumpW
        // is the width shared by each of the four category columns. 16*7 reserves 56 on each side
        // plus the remaining padding. For example, with a content width of 535, pumpW = (535 - 112
        // - 55) / 4 = 92, so the columns span 56 + 55 + 4*92 = 479, leaving 56 on the right.
        float texSpace = 16.0f;
        float labelW = 55;
        float pumpW = (this.getContentRect().width() - 16.0f * 7 - labelW) / 4.0f;
        // Four rows tall: a header row, then the average, minimum and maximum rows.
        RectF statRect = this.requireRectForHeight(4.0f * texSpace);

        // Label column, offset 56 from the content left. Each following step moves the rect down
        // one row by setting top to the previous bottom, so the four labels stack at texSpace
        // intervals.
        RectF perDayRect = new RectF(statRect);
        perDayRect.left += 56.0f;
        perDayRect.right = perDayRect.left + labelW;
        perDayRect.bottom = perDayRect.top + texSpace;
        drawText(context.getString(R.string.per_day), perDayRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.CENTER, 0.0f, 0.0f);

        perDayRect.top = perDayRect.bottom;
        perDayRect.bottom = perDayRect.top + texSpace;
        drawText(context.getString(R.string.average), perDayRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.CENTER, 0.0f, 0.0f);

        perDayRect.top = perDayRect.bottom;
        perDayRect.bottom = perDayRect.top + texSpace;
        drawText(context.getString(R.string.min), perDayRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.CENTER, 0.0f, 0.0f);

        perDayRect.top = perDayRect.bottom;
        perDayRect.bottom = perDayRect.top + texSpace;
        drawText(context.getString(R.string.max), perDayRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.CENTER, 0, 0f);

        // feed
        RectF feedRect = new RectF(statRect);
        feedRect.left += (56.0f + labelW);
        feedRect.right = feedRect.left + pumpW;
        feedRect.bottom = feedRect.top + texSpace;
        drawText(context.getString(R.string.Feeding), feedRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.CENTER, 0.0f, 0.0f);

        // Computes the feed average, minimum, maximum and maxValue from the daily feed summaries;
        // maxValue is reused below to scale the feeding bar chart.
        ChartBlockAllFeed4.StatInfo statInfo = ChartBlockAllFeed4.getStatInfo(chartAllStats.feedStatList, context);

        feedRect.top = feedRect.bottom;
        feedRect.bottom = feedRect.top + texSpace;
        // Feed, diaper and pump figures are counts and share timesStringShowZero; only the sleep
        // column uses a duration formatter.
        drawText(BTDateTime.timesStringShowZero(context, statInfo.avg), feedRect, currentPage.getCanvas(), Typeface.DEFAULT, 10, Color.BLACK, Paint.Align.CENTER, 0.0f, 0.0f);

        feedRect.top = feedRect.bottom;
        feedRect.bottom = feedRect.top + texSpace;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.min), feedRect, currentPage.getCanvas(), Typeface.DEFAULT, 10, Color.BLACK, Paint.Align.CENTER, 0.0f, 0.0f);

        feedRect.top = feedRect.bottom;
        feedRect.bottom = feedRect.top + texSpace;
        drawText(BTDateTime.timesStringShowZero(context, statInfo.max), feedRect, currentPage.getCanvas(), Typeface.DEFAULT, 10, Color.BLACK, Paint.Align.CENTER, 0.0f, 0.0f);

        // diaper
        RectF diaperRect = new RectF(statRect);
        diaperRect.left += (56.0f + labelW + pumpW);
        diaperRect.right = diaperRect.left + pumpW;
        diaperRect.bottom = diaperRect.top + texSpace;
        drawText(context.getString(R.string.diaper_change), diaperRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.CENTER, 0.0f, 0.0f);

        // Diaper statistics are computed the same way from the diaper list;
        // diaperStatInfo.maxValue later scales the diaper chart on page two.
        ChartBlockAllDiaper4.StatInfo diaperStatInfo = ChartBlockAllDiaper4.getStatInfo(chartAllStats.diaperStatList, context);

        diaperRect.top = diaperRect.bottom;
        diaperRect.bottom = diaperRect.top + texSpace;
        drawText(BTDateTime.timesStringShowZero(context, diaperStatInfo.avg), diaperRect, currentPage.getCanvas(), Typeface.DEFAULT, 10, Color.BLACK, Paint.Align.CENTER, 0.0f, 0.0f);

        diaperRect.top = diaperRect.bottom;
        diaperRect.bottom = diaperRect.top + texSpace;
        drawText(BTDateTime.timesStringShowZero(context, diaperStatInfo.min), diaperRect, currentPage.getCanvas(), Typeface.DEFAULT, 10, Color.BLACK, Paint.Align.CENTER, 0.0f, 0.0f);

        diaperRect.top = diaperRect.bottom;
        diaperRect.bottom = diaperRect.top + texSpace;
        drawText(BTDateTime.timesStringShowZero(context, diaperStatInfo.max), diaperRect, currentPage.getCanvas(), Typeface.DEFAULT, 10, Color.BLACK, Paint.Align.CENTER, 0.0f, 0.0f);

        // sleep
        RectF sleepRect = new RectF(statRect);
        sleepRect.left += (56.0f + labelW + pumpW * 2);
        sleepRect.right = sleepRect.left + pumpW;
        sleepRect.bottom = sleepRect.top + texSpace;
        drawText(context.getString(R.string.Sleep), sleepRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.CENTER, 0.0f, 0.0f);

        // Sleep statistics come from the sleep list, and their values are passed to a duration
        // formatter rather than a count formatter.
        ChartBlockAllSleep4.StatInfo sleepStatInfo = ChartBlockAllSleep4.getStatInfo(chartAllStats.sleepStatList, context);

        sleepRect.top = sleepRect.bottom;
        sleepRect.bottom = sleepRect.top + texSpace;
        // The extra true argument is passed to each of the three sleep cells alike.
        drawText(BTDateTime.durationShortStringShowZero(context, sleepStatInfo.avg, true), sleepRect, currentPage.getCanvas(), Typeface.DEFAULT, 10, Color.BLACK, Paint.Align.CENTER, 0.0f, 0.0f);

        sleepRect.top = sleepRect.bottom;
        sleepRect.bottom = sleepRect.top + texSpace;
        drawText(BTDateTime.durationShortStringShowZero(context, sleepStatInfo.min, true), sleepRect, currentPage.getCanvas(), Typeface.DEFAULT, 10, Color.BLACK, Paint.Align.CENTER, 0.0f, 0.0f);

        sleepRect.top = sleepRect.bottom;
        sleepRect.bottom = sleepRect.top + texSpace;
        drawText(BTDateTime.durationShortStringShowZero(context, sleepStatInfo.max, true), sleepRect, currentPage.getCanvas(), Typeface.DEFAULT, 10, Color.BLACK, Paint.Align.CENTER, 0.0f, 0.0f);

        // pumping
        RectF pumpRect = new RectF(statRect);
        pumpRect.left += (56.0f + labelW + pumpW * 3);
        pumpRect.right = pumpRect.left + pumpW;
        pumpRect.bottom = pumpRect.top + texSpace;
        drawText(context.getString(R.string.Pumping), pumpRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.CENTER, 0.0f, 0.0f);

        // Pump statistics from the pump list; pumpStatInfo.maxValue scales the pumping chart on
        // page three.
        ChartBlockAllPump4.StatInfo pumpStatInfo = ChartBlockAllPump4.getStatInfo(chartAllStats.pumpStatList, context);

        pumpRect.top = pumpRect.bottom;
        pumpRect.bottom = pumpRect.top + texSpace;
        drawText(BTDateTime.timesStringShowZero(context, pumpStatInfo.avg), pumpRect, currentPage.getCanvas(), Typeface.DEFAULT, 10, Color.BLACK, Paint.Align.CENTER, 0.0f, 0.0f);

        pumpRect.top = pumpRect.bottom;
        pumpRect.bottom = pumpRect.top + texSpace;
        drawText(BTDateTime.timesStringShowZero(context, pumpStatInfo.min), pumpRect, currentPage.getCanvas(), Typeface.DEFAULT, 10, Color.BLACK, Paint.Align.CENTER, 0.0f, 0.0f);

        pumpRect.top = pumpRect.bottom;
        pumpRect.bottom = pumpRect.top + texSpace;
        drawText(BTDateTime.timesStringShowZero(context, pumpStatInfo.max), pumpRect, currentPage.getCanvas(), Typeface.DEFAULT, 10, Color.BLACK, Paint.Align.CENTER, 0.0f, 0.0f);


        // row separators
        drawLine(currentPage.getCanvas(), Color.BLACK, statRect.left, statRect.top + texSpace, statRect.right, statRect.top + texSpace, this.thinLineWidth);
        drawLine(currentPage.getCanvas(), Color.BLACK, statRect.left, statRect.top + texSpace * 2, statRect.right, statRect.top + texSpace * 2, this.thinLineWidth);
        drawLine(currentPage.getCanvas(), Color.BLACK, statRect.left, statRect.top + texSpace * 3, statRect.right, statRect.top + texSpace * 3, this.thinLineWidth);

        // The table must be committed before currentY is bumped, otherwise the 48-unit gap would
        // be measured from the wrong position.
        this.commitRect();

        currentY += 48.0f;


        // Heading band: the category name is drawn left-aligned and the unit label right-aligned
        // in the same rect, so both sit on one line.
        RectF feedTitleRect = this.requireRectForHeight(36);

        drawText(context.getString(R.string.Feeding), feedTitleRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getFeedTitleColor(), Paint.Align.LEFT, 0.0f, 0.0f);

        drawText(context.getString(R.string.Times), feedTitleRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0.0f, 0.0f);

        this.commitRect();

        // The feeding chart takes all remaining height on page one: content height minus the
        // current cursor position.
        RectF feedRect2 = this.requireRectForHeight(this.getContentRect().height() - currentY);

        // The chart frame and axes are drawn from the statistics maximum and the period even when
        // there is no feed data, so an empty period still shows an empty chart.
        PDFChartBase4 chart2 = new PDFChartBase4(context);
        chart2.rect = feedRect2;
        chart2.showBase(currentPage.getCanvas(), statInfo.maxValue, this.getReviewDay(), this.periodType);

        // Days are split by their offset from the period start into two series that get different
        // shades, so adjacent bars alternate. For example, the start day (offset 0) and day 2 go
        // to list2 (feeding50 or black60), while day 1 and day 3 go to list1 (feeding70 or
        // black80).
        if ((chartAllStats.feedStatList != null) && (chartAllStats.feedStatList.size() > 0)) {
            Date startDay = BTDateTime.periodStartDay(this.getReviewDay(), this.periodType);
            ArrayList<StatFeedCountDailySummary> list1 = new ArrayList<StatFeedCountDailySummary>();
            ArrayList<StatFeedCountDailySummary> list2 = new ArrayList<StatFeedCountDailySummary>();
            for (StatFeedCountDailySummary item : chartAllStats.feedStatList) {
                if (BTDateTime.daysBetween(startDay, item.getDay()) % 2 == 0) {
                    list2.add(item);
                } else {
                    list1.add(item);
                }
            }
            // Both series are always added, list1 first, even if one of them ends up empty, as
            // with a single-day list.
            ArrayList<BTBarChartData> chartArr = new ArrayList<BTBarChartData>();

            BTBarChartData chartData = new BTBarChartData();
            chartData.dataList = Utility.makeBarViewData(list1, context);
            // The colour-report flag picks between the category tints and the two greys; it is
            // read again for each series.
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                chartData.barColor = ContextCompat.getColor(context, R.color.feeding70);
            } else {
                chartData.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            chartArr.add(chartData);

            BTBarChartData chartData2 = new BTBarChartData();
            chartData2.dataList = Utility.makeBarViewData(list2, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                chartData2.barColor = ContextCompat.getColor(context, R.color.feeding50);
            } else {
                chartData2.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            chartArr.add(chartData2);

            chart2.drawBarChart(currentPage.getCanvas(), chartArr);
        }

        this.commitRect();


        // Page two holds the diaper chart in the top half and the sleep chart below it.
        this.startNewPage();

        //Diaper chart
        RectF diaperTitleRect = this.requireRectForHeight(36);

        drawText(context.getString(R.string.diaper_change), diaperTitleRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getDiaperTitleColor(), Paint.Align.LEFT, 0.0f, 0.0f);

        drawText(context.getString(R.string.Times), diaperTitleRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0.0f, 0.0f);

        this.commitRect();

        // Ends the diaper chart 16 units above the vertical middle of the content area. For
        // example, with a content height of 770 and currentY at 36 after the heading, the chart
        // height is 385 - 36 - 16 = 333.
        RectF diaperRect2 = this.requireRectForHeight(this.getContentRect().height() / 2.0f - currentY - 16);

        PDFChartBase4 diaperChart = new PDFChartBase4(context);
        diaperChart.rect = diaperRect2;
        diaperChart.showBase(currentPage.getCanvas(), diaperStatInfo.maxValue, this.getReviewDay(), this.periodType);

        // Same parity split and two-shade series as the feeding chart, using the diaper tints in
        // colour mode.
        if ((chartAllStats.diaperStatList != null) && (chartAllStats.diaperStatList.size() > 0)) {
            Date startDay = BTDateTime.periodStartDay(this.getReviewDay(), this.periodType);
            ArrayList<StatDiaperCountDailySummary> list1 = new ArrayList<StatDiaperCountDailySummary>();
            ArrayList<StatDiaperCountDailySummary> list2 = new ArrayList<StatDiaperCountDailySummary>();
            for (StatDiaperCountDailySummary item : chartAllStats.diaperStatList) {
                if (BTDateTime.daysBetween(startDay, item.getDay()) % 2 == 0) {
                    list2.add(item);
                } else {
                    list1.add(item);
                }
            }
            ArrayList<BTBarChartData> chartArr = new ArrayList<BTBarChartData>();

            BTBarChartData chartData = new BTBarChartData();
            chartData.dataList = Utility.makeBarViewData(list1, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                chartData.barColor = ContextCompat.getColor(context, R.color.diaper70);
            } else {
                chartData.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            chartArr.add(chartData);

            BTBarChartData chartData2 = new BTBarChartData();
            chartData2.dataList = Utility.makeBarViewData(list2, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                chartData2.barColor = ContextCompat.getColor(context, R.color.diaper50);
            } else {
                chartData2.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            chartArr.add(chartData2);

            diaperChart.drawBarChart(currentPage.getCanvas(), chartArr);
        }

        this.commitRect();


        // sleep chart
        currentY += 32.0f;

        RectF sleepTitleRect = this.requireRectForHeight(36);

        drawText(context.getString(R.string.Sleep), sleepTitleRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getSleepTitleColor(), Paint.Align.LEFT, 0.0f, 0.0f);

        // Sleep is charted in hours, unlike the other categories, which are labelled as counts.
        drawText(context.getString(R.string.Hours), sleepTitleRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0.0f, 0.0f);

        this.commitRect();

        // The sleep chart fills whatever remains of page two below its heading.
        RectF sleepRect2 = this.requireRectForHeight(this.getContentRect().height() - currentY);

        PDFChartBase4 sleepChart = new PDFChartBase4(context);
        sleepChart.rect = sleepRect2;
        sleepChart.showBase(currentPage.getCanvas(), sleepStatInfo.maxValue, this.getReviewDay(), this.periodType);

        // Same alternating-day split as above, with sleep tints in colour mode and the same greys
        // in monochrome.
        if ((chartAllStats.sleepStatList != null) && (chartAllStats.sleepStatList.size() > 0)) {
            Date startDay = BTDateTime.periodStartDay(this.getReviewDay(), this.periodType);
            ArrayList<StatSleepDailySummary> list1 = new ArrayList<StatSleepDailySummary>();
            ArrayList<StatSleepDailySummary> list2 = new ArrayList<StatSleepDailySummary>();
            for (StatSleepDailySummary item : chartAllStats.sleepStatList) {
                if (BTDateTime.daysBetween(startDay, item.getDay()) % 2 == 0) {
                    list2.add(item);
                } else {
                    list1.add(item);
                }
            }
            ArrayList<BTBarChartData> chartArr = new ArrayList<BTBarChartData>();

            BTBarChartData chartData = new BTBarChartData();
            chartData.dataList = Utility.makeBarViewData(list1, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                chartData.barColor = ContextCompat.getColor(context, R.color.sleep70);
            } else {
                chartData.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            chartArr.add(chartData);

            BTBarChartData chartData2 = new BTBarChartData();
            chartData2.dataList = Utility.makeBarViewData(list2, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                chartData2.barColor = ContextCompat.getColor(context, R.color.sleep50);;
            } else {
                chartData2.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            chartArr.add(chartData2);

            sleepChart.drawBarChart(currentPage.getCanvas(), chartArr);
        }

        this.commitRect();


        // Page three holds the pumping chart and the pattern chart.
        this.startNewPage();

        //Pump chart
        RectF pumpTitleRect = this.requireRectForHeight(36);

        drawText(context.getString(R.string.Pumping), pumpTitleRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getPumpTitleColor(), Paint.Align.LEFT, 0.0f, 0.0f);

        drawText(context.getString(R.string.Times), pumpTitleRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0.0f, 0.0f);

        this.commitRect();

        // The pumping chart is limited to end 16 units above one third of the content height,
        // leaving the remaining two thirds for the pattern chart.
        RectF pumpRect2 = this.requireRectForHeight(this.getContentRect().height() / 3.0f - currentY - 16);

        PDFChartBase4 pumpChart = new PDFChartBase4(context);
        pumpChart.rect = pumpRect2;
        pumpChart.showBase(currentPage.getCanvas(), pumpStatInfo.maxValue, this.getReviewDay(), this.periodType);

        // Same alternating-day split as above, with pumping tints in colour mode.
        if ((chartAllStats.pumpStatList != null) && (chartAllStats.pumpStatList.size() > 0)) {
            Date startDay = BTDateTime.periodStartDay(this.getReviewDay(), this.periodType);
            ArrayList<StatPumpCountDailySummary> list1 = new ArrayList<StatPumpCountDailySummary>();
            ArrayList<StatPumpCountDailySummary> list2 = new ArrayList<StatPumpCountDailySummary>();
            for (StatPumpCountDailySummary item : chartAllStats.pumpStatList) {
                if (BTDateTime.daysBetween(startDay, item.getDay()) % 2 == 0) {
                    list2.add(item);
                } else {
                    list1.add(item);
                }
            }
            ArrayList<BTBarChartData> chartArr = new ArrayList<BTBarChartData>();

            BTBarChartData chartData = new BTBarChartData();
            chartData.dataList = Utility.makeBarViewData(list1, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                chartData.barColor = ContextCompat.getColor(context, R.color.pumping70);
            } else {
                chartData.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            chartArr.add(chartData);

            BTBarChartData chartData2 = new BTBarChartData();
            chartData2.dataList = Utility.makeBarViewData(list2, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                chartData2.barColor = ContextCompat.getColor(context, R.color.pumping50);
            } else {
                chartData2.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            chartArr.add(chartData2);

            pumpChart.drawBarChart(currentPage.getCanvas(), chartArr);
        }

        this.commitRect();

        // Pattern chart
        currentY += 32.0f;

        RectF patternTitleRect = this.requireRectForHeight(36);

        drawText(context.getString(R.string.Pattern), patternTitleRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getTitleColor(), Paint.Align.LEFT, 0.0f, 0.0f);

        // The legend is built right to left from the right edge of the heading band: each entry
        // draws its label, then a square swatch to its left. The cursor then moves past the swatch
        // plus 4, and 12 more (16*0.75) before the next entry, so it reads Feeding, diaper, Sleep,
        // Pumping from left to right.
        float texLeftEdgeX = patternTitleRect.right;

        String text = context.getString(R.string.Pumping);
        // The measured size supplies the label width, which places the text, and the text height,
        // which sets the swatch side.
        SizeF tSize = PDFReport4.calcTextHeight(text, patternTitleRect.width(), Typeface.DEFAULT, 11);

        // The text rect is exactly as wide as the label and ends at the cursor, so left alignment
        // inside it leaves the label flush against the previous entry's spacing.
        RectF rect = new RectF(texLeftEdgeX - tSize.getWidth(), patternTitleRect.top, texLeftEdgeX, patternTitleRect.bottom);
        drawText(text, rect, currentPage.getCanvas(), Typeface.DEFAULT, 11, this.getPumpTitleColor(), Paint.Align.LEFT, 0.0f, 0.0f);

        texLeftEdgeX = texLeftEdgeX - tSize.getWidth() - (tSize.getHeight() + 4.0f);
        // The swatch is a square whose side equals the text height, centred vertically in the
        // band. For example, a band 36 high with text 13 high insets the square by 11.5 at top and
        // bottom.
        RectF blockRect = new RectF(texLeftEdgeX, patternTitleRect.top + (patternTitleRect.height() - tSize.getHeight()) / 2.0f, texLeftEdgeX + tSize.getHeight(), patternTitleRect.bottom - (patternTitleRect.height() - tSize.getHeight()) / 2.0f);

        // In monochrome mode pumping is told apart by diagonal hatching and diapers by an outline,
        // matching the slash and empty fill types used for their bars further down.
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            PDFReport4.drawFillRect(currentPage.getCanvas(), this.getPumpTitleColor(), blockRect);
        } else {
            PDFReport4.drawFillSlashLine(currentPage.getCanvas(), Color.BLACK, blockRect);
        }

        texLeftEdgeX -= 16.0f * 0.75f;

        text = context.getString(R.string.Sleep);
        tSize = PDFReport4.calcTextHeight(text, patternTitleRect.width(), Typeface.DEFAULT, 11);

        rect = new RectF(texLeftEdgeX - tSize.getWidth(), patternTitleRect.top, texLeftEdgeX, patternTitleRect.bottom);
        drawText(text, rect, currentPage.getCanvas(), Typeface.DEFAULT, 11, this.getSleepPatternColor(), Paint.Align.LEFT, 0.0f, 0.0f);

        texLeftEdgeX = texLeftEdgeX - tSize.getWidth() - (tSize.getHeight() + 4.0f);
        blockRect = new RectF(texLeftEdgeX, patternTitleRect.top + (patternTitleRect.height() - tSize.getHeight()) / 2.0f, texLeftEdgeX + tSize.getHeight(), patternTitleRect.bottom - (patternTitleRect.height() - tSize.getHeight()) / 2.0f);
        // The sleep swatch is always a solid fill; in monochrome it uses the lighter black50 grey,
        // which sets it apart from the darker feed swatch.
        PDFReport4.drawFillRect(currentPage.getCanvas(), this.getSleepPatternColor(), blockRect);
        texLeftEdgeX -= 16.0f * 0.75f;

        text = context.getString(R.string.diaper_change);
        tSize = PDFReport4.calcTextHeight(text, patternTitleRect.width(), Typeface.DEFAULT, 11);

        rect = new RectF(texLeftEdgeX - tSize.getWidth(), patternTitleRect.top, texLeftEdgeX, patternTitleRect.bottom);
        drawText(text, rect, currentPage.getCanvas(), Typeface.DEFAULT, 11, this.getDiaperTitleColor(), Paint.Align.LEFT, 0.0f, 0.0f);

        texLeftEdgeX = texLeftEdgeX - tSize.getWidth() - (tSize.getHeight() + 4.0f);
        blockRect = new RectF(texLeftEdgeX, patternTitleRect.top + (patternTitleRect.height() - tSize.getHeight()) / 2.0f, texLeftEdgeX + tSize.getHeight(), patternTitleRect.bottom - (patternTitleRect.height() - tSize.getHeight()) / 2.0f);
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            PDFReport4.drawFillRect(currentPage.getCanvas(), this.getDiaperTitleColor(), blockRect);
        } else {
            // The outline-only swatch matches the empty fill type given to diaper bars below when
            // the report is monochrome.
            PDFReport4.drawStrokeRect(currentPage.getCanvas(), Color.BLACK, blockRect);
        }
        texLeftEdgeX -= 16.0f * 0.75f;

        text = context.getString(R.string.Feeding);
        tSize = PDFReport4.calcTextHeight(text, patternTitleRect.width(), Typeface.DEFAULT, 11);

        rect = new RectF(texLeftEdgeX - tSize.getWidth(), patternTitleRect.top, texLeftEdgeX, patternTitleRect.bottom);
        drawText(text, rect, currentPage.getCanvas(), Typeface.DEFAULT, 11, this.getFeedTitleColor(), Paint.Align.LEFT, 0.0f, 0.0f);

        texLeftEdgeX = texLeftEdgeX - tSize.getWidth() - (tSize.getHeight() + 4.0f);
        blockRect = new RectF(texLeftEdgeX, patternTitleRect.top + (patternTitleRect.height() - tSize.getHeight()) / 2.0f, texLeftEdgeX + tSize.getHeight(), patternTitleRect.bottom - (patternTitleRect.height() - tSize.getHeight()) / 2.0f);
        // The feed swatch uses the feed title colour, which is plain black in monochrome.
        PDFReport4.drawFillRect(currentPage.getCanvas(), this.getFeedTitleColor(), blockRect);


        this.commitRect();

        // The pattern chart fills the rest of page three.
        RectF patternRect = this.requireRectForHeight(this.getContentRect().height()-currentY);

        PDFChartPattern4 chart = new PDFChartPattern4(context);
        chart.rect = patternRect;
        // Unlike the daily charts, the pattern chart's scale is the fixed value 24.0 rather than a
        // statistics maximum.
        chart.showBase(currentPage.getCanvas(), 24.0f, this.getReviewDay(), this.periodType);

        // A series is added only for a non-empty pattern list, so chartArr may hold anywhere from
        // zero to four series. Their order is always sleep, feed, diaper, pump, and drawBarChart
        // is called even when the list is empty.
        ArrayList<BTBarChartData> chartArr = new ArrayList<BTBarChartData>();

        if ((chartAllStats.sleepPatternItemList != null) && (chartAllStats.sleepPatternItemList.size() > 0)) {
            BTBarChartData chartData = new BTBarChartData();
            // Pattern items go through cloneBarViewData, whereas the daily charts above build
            // their bars with makeBarViewData from summaries.
            chartData.dataList = Utility.cloneBarViewData(chartAllStats.sleepPatternItemList, context);
            chartData.barColor = this.getSleepPatternBarColor();
            chartArr.add(chartData);
        }

        if ((chartAllStats.feedPatternItemList != null) && (chartAllStats.feedPatternItemList.size() > 0)) {
            BTBarChartData chartData = new BTBarChartData();
            chartData.dataList = Utility.cloneBarViewData(chartAllStats.feedPatternItemList, context);
            chartData.barColor = this.getFeedPatternBarColor();
            chartArr.add(chartData);
        }

        if ((chartAllStats.diaperPatternItemList != null) && (chartAllStats.diaperPatternItemList.size() > 0)) {
            BTBarChartData chartData = new BTBarChartData();
            chartData.dataList = Utility.cloneBarViewData(chartAllStats.diaperPatternItemList, context);
            // Only the diaper and pump series set fillType explicitly; the sleep and feed series
            // keep whatever BTBarChartData starts with.
            chartData.barColor = this.getDiaperPatternBarColor();
            // In monochrome mode the diaper bars are drawn hollow and the pump bars hatched, so they
            // stay distinguishable from the solid grey sleep and feed bars.
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                chartData.fillType = BTBarChartData.ChartBarFillType.ChartBarFillTypeSolid;
            } else {
                chartData.fillType = BTBarChartData.ChartBarFillType.ChartBarFillTypeEmpty;
            }
            chartArr.add(chartData);
        }

        if ((chartAllStats.pumpPatternItemList != null) && (chartAllStats.pumpPatternItemList.size() > 0)) {
            BTBarChartData chartData = new BTBarChartData();
            chartData.dataList = Utility.cloneBarViewData(chartAllStats.pumpPatternItemList, context);
            chartData.barColor = this.getPumpPatternBarColor();
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                chartData.fillType = BTBarChartData.ChartBarFillType.ChartBarFillTypeSolid;
            } else {
                chartData.fillType = BTBarChartData.ChartBarFillType.ChartBarFillTypeSlash;
            }
            chartArr.add(chartData);
        }

        chart.drawBarChart(currentPage.getCanvas(), chartArr);

        this.commitRect();

        // Review items are listed only when obj is a ReviewData4; other objects and null add no
        // pages. Each item is drawn in list order via the inherited drawList.
        if (obj != null) {
            if (obj instanceof ReviewData4) {
                ReviewData4 rd = (ReviewData4)obj;

                this.startNewPage();

                for (final ReviewDataItem4 item: rd.list) {
                    this.drawList(item, this.context);
                }
            }
        }
    }

    /**
     * Each colour helper reads the configuration on every call and falls back to a monochrome
     * value. This title colour is black unless colour reporting is on, in which case it is the
     * feeding colour.
     */
    private int getFeedTitleColor() {
        int color = Color.BLACK;
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            color = ContextCompat.getColor(context, R.color.feeding);
        }
        return color;
    }

    /**
     * Returns the same pair of colours as the odd-day feeding series in the daily chart: black80
     * in monochrome, feeding70 in colour.
     */
    private int getFeedPatternBarColor() {
        int color = ContextCompat.getColor(context, R.color.black80);
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            color = ContextCompat.getColor(context, R.color.feeding70);
        }
        return color;
    }

    /**
     * Diaper heading and legend colour: black in monochrome, the diaper colour otherwise.
     */
    private int getDiaperTitleColor() {
        int color = Color.BLACK;
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            color = ContextCompat.getColor(context, R.color.diaper);
        }
        return color;
    }

    /**
     * Diaper pattern bars: black80 in monochrome, diaper70 in colour.
     */
    private int getDiaperPatternBarColor() {
        int color = ContextCompat.getColor(context, R.color.black80);
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            color = ContextCompat.getColor(context, R.color.diaper70);
        }
        return color;
    }

    /**
     * Sleep heading colour: black in monochrome, the sleep colour otherwise.
     */
    private int getSleepTitleColor() {
        int color = Color.BLACK;
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            color = ContextCompat.getColor(context, R.color.sleep);
        }
        return color;
    }

    /**
     * Used for the sleep legend label and swatch: black50 in monochrome, the full sleep colour in
     * colour mode.
     */
    private int getSleepPatternColor() {
        int color = ContextCompat.getColor(context, R.color.black50);
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            color = ContextCompat.getColor(context, R.color.sleep);
        }

        return color;
    }

    /**
     * Sleep pattern bars share black50 with the sleep legend in monochrome but switch to the
     * lighter sleep70 tint in colour mode.
     */
    private int getSleepPatternBarColor() {
        int color = ContextCompat.getColor(context, R.color.black50);
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            color = ContextCompat.getColor(context, R.color.sleep70);
        }

        return color;
    }

    /**
     * Pumping heading and legend colour: black in monochrome, the pumping colour otherwise.
     */
    private int getPumpTitleColor() {
        int color = Color.BLACK;
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            color = ContextCompat.getColor(context, R.color.pumping);
        }
        return color;
    }

    /**
     * Pump pattern bars: black80 in monochrome, where the slash fill type tells them apart, and
     * pumping70 in colour.
     */
    private int getPumpPatternBarColor() {
        int color = ContextCompat.getColor(context, R.color.black80);
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            color = ContextCompat.getColor(context, R.color.pumping70);
        }
        return color;
    }
}
