/*
 * Renders the sleep section of a PDF report: a title and date-range label, a four-row statistics
 * grid, six daily bar charts, a time-of-day pattern chart and, when review data is given, one list
 * entry per review item. drawContent reads everything from the inherited chartStatsBase, which
 * must be a ChartSleepStats4. From its current and previous stat lists it derives two summaries,
 * one of durations and one of counts. Each daily chart reuses the same stat item objects and sets
 * a different query index on every item immediately before converting them to bar data. Layout
 * moves down the page through the inherited currentY with requireRectForHeight, commitRect and
 * startNewPage. Every colour switches between a colour palette and black or greys according to the
 * configuration's colour-report flag.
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
import com.pelromex.babytracker_android.component.ChartBlockSleepHours4;
import com.pelromex.babytracker_android.component.ChartBlockSleepTimes4;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartSleepStats4;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.data_objects.StatSleepDailySummary4;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Supplies the sleep-specific title, period label and page content; the constructor only forwards
 * the context to PDFReport4.
 */
public class PDFSleepReport4 extends PDFReport4 {

    public PDFSleepReport4(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        // Fills the localized report pattern with the baby's name, then appends a colon, a space
        // and the localized sleep label; the pattern receives exactly one string argument.
        return String.format(this.context.getString(R.string.report), this.getBaby().getName()) + ": " + this.context.getString(R.string.sleep);
    }

    @Override
    public String getDurationTitle() {
        // Monthly reports show only the year and month of the review day; every other period type
        // falls to default and shows the first and last day of the period containing the review
        // day, joined by a spaced dash.
        switch (this.periodType) {
            case ChartPeriodTypeMonthly:
                return BTDateTime.shortStringForYearAndMonth(this.getReviewDay());
            default:
                return String.format("%s - %s", BTDateTime.shortStringForDateOnly(this.context, BTDateTime.periodStartDay(this.getReviewDay(), this.periodType)), BTDateTime.shortStringForDateOnly(this.context, BTDateTime.periodEndDay(this.getReviewDay(), this.periodType)));
        }
    }

    @Override
    protected void drawContent(Object data) {
        // Unless the inherited statistics object is a ChartSleepStats4, nothing at all is drawn,
        // not even the Statistics heading; the data argument is only consulted at the very end,
        // for the item list.
        if (this.chartStatsBase == null || !(this.chartStatsBase instanceof ChartSleepStats4))
            return;

        ChartSleepStats4 chartData = (ChartSleepStats4) this.chartStatsBase;
        // Both summaries are computed once, up front: sleepTimes feeds the count columns and the
        // three count charts, and sleepHours feeds the duration columns and the three duration
        // charts, including the maxValue that each group of charts shares.
        ChartBlockSleepTimes4.StatInfo sleepTimes = ChartBlockSleepTimes4.getStateInfo(chartData.statList, chartData.prevStatList, this.context);
        ChartBlockSleepHours4.StatInfo sleepHours = ChartBlockSleepHours4.getStateInfo(chartData.statList, chartData.prevStatList, this.context);

        /* Statistics */
        float statTitleHeight = 36;
        // An 8-point block is reserved and committed with nothing drawn in it, leaving a gap above
        // the Statistics heading.
        requireRectForHeight(8);
        commitRect();
        // rect2 is the 36-point heading band; its width is also reused below as the wrap width
        // when measuring sample text.
        RectF rect2 = this.requireRectForHeight(statTitleHeight);
        drawText(this.context.getString(R.string.Statistics), rect2, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getTitleColor(), Paint.Align.LEFT, 0, 0);

        this.commitRect();
        float labelWidth = 55;
        // The six value columns split the content width that remains after a fixed 112 points and
        // one label width. For example, a 500-point content width gives (500 - 112 - 55) / 6 =
        // 55.5 points per column. The columns start at offset 111, so they end at 111 + 6 *
        // colWidth, which is 56 points short of the right edge.
        float colWidth = (this.getContentRect().width() - 112 - labelWidth) / 6;
        // Measuring the sample string "Tg", which has a capital and a descender, gives the line
        // heights for 10-point bold and 8-point regular text; these set the two bands of every
        // grid row.
        SizeF titleSize = calcTextHeight("Tg", rect2.width(), Typeface.DEFAULT_BOLD, 10);
        SizeF textSize = calcTextHeight("Tg", rect2.width(), Typeface.DEFAULT, 8);
        float titleHeight = titleSize.getHeight() + 1;
        float textHeight = textSize.getHeight();
        // Each grid row is a bold band plus a small band. The grid has four rows: a header row,
        // then the average, minimum and maximum rows. For example, measured heights of 12 and 10
        // make titleHeight 13, statRowHeight 23 and a 92-point grid.
        float statRowHeight = titleHeight + textHeight;
        float rect2Height = statRowHeight * 4;
        RectF rect2a = this.requireRectForHeight(rect2Height);
        /* Row labels */
        RectF rect2items = new RectF(rect2a);
        // Row labels occupy a column from labelWidth + 1 to 2 * labelWidth + 1 points in, that is
        // from 56 to 111, which ends exactly where the value columns begin; each label uses only
        // the bold band of its row.
        rect2items.left = rect2a.left + labelWidth + 1;
        rect2items.right = rect2items.left + labelWidth;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(this.context.getString(R.string.per_day), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.CENTER, 0, 0);
        // Stepping top by a whole row height moves to the next row's bold band; bottom must be
        // recomputed after each step because RectF stores top and bottom independently.
        rect2items.top += statRowHeight;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(this.context.getString(R.string.average), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.CENTER, 0, 0);
        rect2items.top += statRowHeight;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(this.context.getString(R.string.min), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.CENTER, 0, 0);
        rect2items.top += statRowHeight;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(this.context.getString(R.string.max), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.CENTER, 0, 0);

        /* Previous labels */
        rect2items = new RectF(rect2a);
        rect2items.left = rect2a.left + labelWidth + 1;
        rect2items.right = rect2items.left + labelWidth;
        // The Previous captions go in the small band of rows 1 to 3, so the first starts one row
        // plus one bold band down. The header row gets no caption because its small band holds the
        // unit labels.
        rect2items.top += titleHeight * 2 + textHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(this.context.getString(R.string.previous), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, this.getTitleColor(), Paint.Align.CENTER, 0, 0);
        rect2items.top += statRowHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(this.context.getString(R.string.previous), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, this.getTitleColor(), Paint.Align.CENTER, 0, 0);
        rect2items.top += statRowHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(this.context.getString(R.string.previous), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, this.getTitleColor(), Paint.Align.CENTER, 0, 0);

        /* Column headers; value columns start right after the label column */
        rect2items = new RectF(rect2a);
        // Each group header spans two value columns, because every group shows a duration column
        // followed by a count column; headers use the bold band of row 0.
        rect2items.left = rect2a.left + 111;
        rect2items.right = rect2items.left + colWidth * 2;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(this.context.getString(R.string.Total), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.CENTER, 0, 0);
        rect2items.left += colWidth * 2;
        rect2items.right = rect2items.left + colWidth * 2;
        drawText(this.context.getString(R.string.Sleep), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.CENTER, 0, 0);
        rect2items.left += colWidth * 2;
        rect2items.right = rect2items.left + colWidth * 2;
        drawText(this.context.getString(R.string.Nap), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.CENTER, 0, 0);

        /* Unit labels */
        rect2items = new RectF(rect2a);
        // Units alternate Hours, Times across the six columns in the small band of row 0, matching
        // the duration-then-count order of the values below.
        rect2items.left = rect2a.left + 111;
        rect2items.right = rect2items.left + colWidth;
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(this.context.getString(R.string.Hours), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, this.getTitleColor(), Paint.Align.CENTER, 0, 0);
        rect2items.left += colWidth;
        rect2items.right = rect2items.left + colWidth;
        drawText(this.context.getString(R.string.Times), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, this.getTitleColor(), Paint.Align.CENTER, 0, 0);
        rect2items.left += colWidth;
        rect2items.right = rect2items.left + colWidth;
        drawText(this.context.getString(R.string.Hours), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, this.getTitleColor(), Paint.Align.CENTER, 0, 0);
        rect2items.left += colWidth;
        rect2items.right = rect2items.left + colWidth;
        drawText(this.context.getString(R.string.Times), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, this.getTitleColor(), Paint.Align.CENTER, 0, 0);
        rect2items.left += colWidth;
        rect2items.right = rect2items.left + colWidth;
        drawText(this.context.getString(R.string.Hours), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, this.getTitleColor(), Paint.Align.CENTER, 0, 0);
        rect2items.left += colWidth;
        rect2items.right = rect2items.left + colWidth;
        drawText(this.context.getString(R.string.Times), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, this.getTitleColor(), Paint.Align.CENTER, 0, 0);

        // Value columns are filled one at a time, top to bottom, starting in row 1: the current
        // figure goes in the bold band and the previous-period figure in the small band beneath
        // it. Adding titleHeight and then textHeight keeps every step on the grid, because the two
        // add up to statRowHeight.
        rect2items = new RectF(rect2a);
        rect2items.left = rect2a.left + 111;
        rect2items.right = rect2items.left + colWidth;
        rect2items.top += statRowHeight;
        rect2items.bottom = rect2items.top + titleHeight;

        // Column 0 holds total durations from sleepHours; all value cells are drawn in black
        // whatever the colour-report setting.
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.totalAvg, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.totalAvgPrev, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        rect2items.top += textHeight;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.totalMin, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.totalMinPrev, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += textHeight;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.totalMax, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.totalMaxPrev, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        // Column 1 holds total counts from sleepTimes, formatted with the times formatter rather
        // than the duration one.
        rect2items = new RectF(rect2a);
        rect2items.left = rect2a.left + 111 + colWidth;
        rect2items.right = rect2items.left + colWidth;
        rect2items.top += statRowHeight;
        rect2items.bottom = rect2items.top + titleHeight;

        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.totalAvg), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.totalAvgPrev), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        rect2items.top += textHeight;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.totalMin), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.totalMinPrev), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += textHeight;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.totalMax), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.totalMaxPrev), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        // Column 2 holds the durations of sleep alone.
        rect2items = new RectF(rect2a);
        rect2items.left = rect2a.left + 111 + colWidth * 2;
        rect2items.right = rect2items.left + colWidth;
        rect2items.top += statRowHeight;
        rect2items.bottom = rect2items.top + titleHeight;

        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.sleepAvg, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.sleepAvgPrev, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        rect2items.top += textHeight;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.sleepMin, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.sleepMinPrev, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += textHeight;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.sleepMax, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.sleepMaxPrev, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        // Column 3 holds the counts of sleep alone.
        rect2items = new RectF(rect2a);
        rect2items.left = rect2a.left + 111 + colWidth * 3;
        rect2items.right = rect2items.left + colWidth;
        rect2items.top += statRowHeight;
        rect2items.bottom = rect2items.top + titleHeight;

        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.sleepAvg), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.sleepAvgPrev), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += textHeight;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.sleepMin), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.sleepMinPrev), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += textHeight;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.sleepMax), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.sleepMaxPrev), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        // Column 4 holds nap durations.
        rect2items = new RectF(rect2a);
        rect2items.left = rect2a.left + 111 + colWidth * 4;
        rect2items.right = rect2items.left + colWidth;
        rect2items.top += statRowHeight;
        rect2items.bottom = rect2items.top + titleHeight;

        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.napAvg, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.napAvgPrev, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        rect2items.top += textHeight;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.napMin, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.napMinPrev, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += textHeight;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.napMax, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.durationShortStringShowZero(this.context, sleepHours.napMaxPrev, true), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        // Column 5 holds nap counts; the order of the six value columns must stay in step with the
        // headers and unit labels drawn above.
        rect2items = new RectF(rect2a);
        rect2items.left = rect2a.left + 111 + colWidth * 5;
        rect2items.right = rect2items.left + colWidth;
        rect2items.top += statRowHeight;
        rect2items.bottom = rect2items.top + titleHeight;

        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.napAvg), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.napAvgPrev), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += textHeight;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.napMin), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.napMinPrev), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += textHeight;
        rect2items.bottom = rect2items.top + titleHeight;
        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.napMax), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        rect2items.top += titleHeight;
        rect2items.bottom = rect2items.top + textHeight;
        drawText(BTDateTime.timesStringShowZero(this.context, sleepTimes.napMaxPrev), rect2items, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        // draw line horizontal
        drawLine(this.currentPage.getCanvas(), Color.BLACK, rect2a.left, rect2a.top + titleHeight + textHeight, rect2a.right, rect2a.top + titleHeight + textHeight, this.thinLineWidth);
        // The three rules sit at one, two and three row heights, separating the header row and the
        // stat rows; the first is written as titleHeight + textHeight, which is the same value as
        // statRowHeight. Each rule spans the full rect width, label area included.
        drawLine(this.currentPage.getCanvas(), Color.BLACK, rect2a.left, rect2a.top + statRowHeight * 2, rect2a.right, rect2a.top + statRowHeight * 2, this.thinLineWidth);
        drawLine(this.currentPage.getCanvas(), Color.BLACK, rect2a.left, rect2a.top + statRowHeight * 3, rect2a.right, rect2a.top + statRowHeight * 3, this.thinLineWidth);

        // Committing moves past the whole four-row grid; the extra 48 points below it separate the
        // grid from the first chart heading.
        this.commitRect();

        this.currentY += 48;

        RectF rect3 = this.requireRectForHeight(36);
        // Chart headings draw the group name left-aligned and the unit right-aligned in the same
        // 36-point band, with the unit in light grey at 11 points.
        drawText(this.context.getString(R.string.Total), rect3, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getTotalTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(this.context.getString(R.string.Hours), rect3, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);

        this.commitRect();

        // The first chart takes all the height left on the page after its heading, computed as
        // content height minus currentY.
        RectF rect4 = this.requireRectForHeight(this.getContentRect().height() - this.currentY);

        // A new chart object is created for each chart, and its rect is assigned before any
        // drawing call.
        PDFChartBase4 chart = new PDFChartBase4(this.context);
        chart.rect = rect4;

        // The base uses sleepHours.maxValue, which is also passed for the sleep and nap duration
        // charts, so all three duration charts share one maximum.
        chart.showBase(this.currentPage.getCanvas(), sleepHours.maxValue, this.getReviewDay(), this.periodType);

        // draw graph
        if (chartData.statList != null && chartData.statList.size() > 0) {
            // Bars are built only when there is at least one stat item, but showBase above has
            // already run, so an empty period still gets its chart base.
            Date startDate = BTDateTime.periodStartDay(this.getReviewDay(), this.periodType);
            List<BTBarChartData> dataList = new ArrayList<>();

            List<StatSleepDailySummary4> dataList1 = new ArrayList<>();
            List<StatSleepDailySummary4> dataList2 = new ArrayList<>();

            // Items are split by their day offset from the period start: odd offsets go to
            // dataList1, and even offsets, including the start day itself, go to dataList2. For
            // example, with a period starting on the 1st, the 1st and 3rd land in dataList2 and
            // the 2nd in dataList1, so neighbouring days alternate between the two bar colours.
            for (StatSleepDailySummary4 item : chartData.statList) {
                // Query index 0 is set on every item before conversion. The duration charts use 0,
                // 2 and 1 and the count charts use 3, 5 and 4. Because the same item objects are
                // reused, each item keeps whatever index the most recent chart set.
                item.setQueryIndex(0);
                int daysBetween = BTDateTime.daysBetween(startDate, item.getDay());
                if ((daysBetween % 2) == 0) {
                    // even
                    dataList2.add(item);
                } else {
                    // odd
                    dataList1.add(item);
                }
            }

            // Odd-offset days get the 70 colour variant, or black80 in monochrome; the
            // colour-report flag is read again from the configuration singleton at each check.
            BTBarChartData dataset1 = new BTBarChartData();
            dataset1.dataList = Utility.makeBarViewData(dataList1, this.context);
            if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                dataset1.barColor = ContextCompat.getColor(this.context, R.color.sleep70);
            } else {
                dataset1.barColor = ContextCompat.getColor(this.context, R.color.black80);
            }
            dataList.add(dataset1);

            // Even-offset days get the 50 variant, or black60. The two datasets are added in this
            // order and passed together to drawBarChart.
            BTBarChartData dataset2 = new BTBarChartData();
            dataset2.dataList = Utility.makeBarViewData(dataList2, this.context);
            if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                dataset2.barColor = ContextCompat.getColor(this.context, R.color.sleep50);
            } else {
                dataset2.barColor = ContextCompat.getColor(this.context, R.color.black60);
            }
            dataList.add(dataset2);

            chart.drawBarChart(this.currentPage.getCanvas(), dataList);
        }

        this.commitRect();

        // The total-times chart opens a new page that holds two charts: this one, sized to end 16
        // points above the page's midpoint, and the sleep-hours chart below it.
        this.startNewPage();

        rect3 = this.requireRectForHeight(36);
        drawText(this.context.getString(R.string.Total), rect3, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getTotalTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(this.context.getString(R.string.Times), rect3, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);

        this.commitRect();

        // Half-page sizing: with a content height of 700 and currentY at 36 after the heading, the
        // chart gets 700 / 2 - 36 - 16 = 298 points.
        rect4 = this.requireRectForHeight(this.getContentRect().height() / 2 - this.currentY - 16);

        chart = new PDFChartBase4(this.context);
        chart.rect = rect4;

        // The count charts share sleepTimes.maxValue, just as the duration charts share
        // sleepHours.maxValue.
        chart.showBase(this.currentPage.getCanvas(), sleepTimes.maxValue, this.getReviewDay(), this.periodType);

        // draw graph
        if (chartData.statList != null && chartData.statList.size() > 0) {
            Date startDate = BTDateTime.periodStartDay(this.getReviewDay(), this.periodType);
            List<BTBarChartData> dataList = new ArrayList<>();

            List<StatSleepDailySummary4> dataList1 = new ArrayList<>();
            List<StatSleepDailySummary4> dataList2 = new ArrayList<>();

            for (StatSleepDailySummary4 item : chartData.statList) {
                // Index 3 is for the total-count chart; the split and colours below repeat the
                // total-hours chart exactly.
                item.setQueryIndex(3);
                int daysBetween = BTDateTime.daysBetween(startDate, item.getDay());
                if ((daysBetween % 2) == 0) {
                    // even
                    dataList2.add(item);
                } else {
                    // odd
                    dataList1.add(item);
                }
            }

            BTBarChartData dataset1 = new BTBarChartData();
            dataset1.dataList = Utility.makeBarViewData(dataList1, this.context);
            if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                dataset1.barColor = ContextCompat.getColor(this.context, R.color.sleep70);
            } else {
                dataset1.barColor = ContextCompat.getColor(this.context, R.color.black80);
            }
            dataList.add(dataset1);

            BTBarChartData dataset2 = new BTBarChartData();
            dataset2.dataList = Utility.makeBarViewData(dataList2, this.context);
            if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                dataset2.barColor = ContextCompat.getColor(this.context, R.color.sleep50);
            } else {
                dataset2.barColor = ContextCompat.getColor(this.context, R.color.black60);
            }
            dataList.add(dataset2);

            chart.drawBarChart(this.currentPage.getCanvas(), dataList);
        }

        this.commitRect();
        // Adds 32 points of spacing between the two charts that share this page.
        this.currentY += 32;

        // sleep
        rect3 = this.requireRectForHeight(36);
        drawText(this.context.getString(R.string.Sleep), rect3, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getSleepTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(this.context.getString(R.string.Hours), rect3, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);

        this.commitRect();

        // The sleep-hours chart fills whatever height remains below the upper chart.
        rect4 = this.requireRectForHeight(this.getContentRect().height() - this.currentY);

        chart = new PDFChartBase4(this.context);
        chart.rect = rect4;

        chart.showBase(this.currentPage.getCanvas(), sleepHours.maxValue, this.getReviewDay(), this.periodType);

        // draw graph
        if (chartData.statList != null && chartData.statList.size() > 0) {
            Date startDate = BTDateTime.periodStartDay(this.getReviewDay(), this.periodType);
            List<BTBarChartData> dataList = new ArrayList<>();

            List<StatSleepDailySummary4> dataList1 = new ArrayList<>();
            List<StatSleepDailySummary4> dataList2 = new ArrayList<>();

            for (StatSleepDailySummary4 item : chartData.statList) {
                // Index 2 is for the sleep-only duration chart.
                item.setQueryIndex(2);
                int daysBetween = BTDateTime.daysBetween(startDate, item.getDay());
                if ((daysBetween % 2) == 0) {
                    // even
                    dataList2.add(item);
                } else {
                    // odd
                    dataList1.add(item);
                }
            }

            BTBarChartData dataset1 = new BTBarChartData();
            dataset1.dataList = Utility.makeBarViewData(dataList1, this.context);
            if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                // The sleep-only charts switch to the sleepSleep colour family; the monochrome
                // greys are the same for every daily chart.
                dataset1.barColor = ContextCompat.getColor(this.context, R.color.sleepSleep70);
            } else {
                dataset1.barColor = ContextCompat.getColor(this.context, R.color.black80);
            }
            dataList.add(dataset1);

            BTBarChartData dataset2 = new BTBarChartData();
            dataset2.dataList = Utility.makeBarViewData(dataList2, this.context);
            if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                dataset2.barColor = ContextCompat.getColor(this.context, R.color.sleepSleep50);
            } else {
                dataset2.barColor = ContextCompat.getColor(this.context, R.color.black60);
            }
            dataList.add(dataset2);

            chart.drawBarChart(this.currentPage.getCanvas(), dataList);
        }

        this.commitRect();

        // Sleep times opens the next page, again paired with a chart below it.
        this.startNewPage();

        rect3 = this.requireRectForHeight(36);
        drawText(this.context.getString(R.string.Sleep), rect3, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getSleepTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(this.context.getString(R.string.Times), rect3, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);

        this.commitRect();

        // Uses the same half-page sizing as the total-times chart.
        rect4 = this.requireRectForHeight(this.getContentRect().height() / 2 - this.currentY - 16);

        chart = new PDFChartBase4(this.context);
        chart.rect = rect4;

        chart.showBase(this.currentPage.getCanvas(), sleepTimes.maxValue, this.getReviewDay(), this.periodType);

        // draw graph
        if (chartData.statList != null && chartData.statList.size() > 0) {
            Date startDate = BTDateTime.periodStartDay(this.getReviewDay(), this.periodType);
            List<BTBarChartData> dataList = new ArrayList<>();

            List<StatSleepDailySummary4> dataList1 = new ArrayList<>();
            List<StatSleepDailySummary4> dataList2 = new ArrayList<>();

            for (StatSleepDailySummary4 item : chartData.statList) {
                // Index 5 is for the sleep-only count chart.
                item.setQueryIndex(5);
                int daysBetween = BTDateTime.daysBetween(startDate, item.getDay());
                if ((daysBetween % 2) == 0) {
                    // even
                    dataList2.add(item);
                } else {
                    // odd
                    dataList1.add(item);
                }
            }

            BTBarChartData dataset1 = new BTBarChartData();
            dataset1.dataList = Utility.makeBarViewData(dataList1, this.context);
            if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                dataset1.barColor = ContextCompat.getColor(this.context, R.color.sleepSleep70);
            } else {
                dataset1.barColor = ContextCompat.getColor(this.context, R.color.black80);
            }
            dataList.add(dataset1);

            BTBarChartData dataset2 = new BTBarChartData();
            dataset2.dataList = Utility.makeBarViewData(dataList2, this.context);
            if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                dataset2.barColor = ContextCompat.getColor(this.context, R.color.sleepSleep50);
            } else {
                dataset2.barColor = ContextCompat.getColor(this.context, R.color.black60);
            }
            dataList.add(dataset2);

            chart.drawBarChart(this.currentPage.getCanvas(), dataList);
        }

        this.commitRect();
        this.currentY += 32;

        // nap
        rect3 = this.requireRectForHeight(36);
        drawText(this.context.getString(R.string.Nap), rect3, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getNapTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(this.context.getString(R.string.Hours), rect3, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);

        this.commitRect();

        // The nap-hours chart takes the rest of the page, below the sleep-times chart.
        rect4 = this.requireRectForHeight(this.getContentRect().height() - this.currentY);

        chart = new PDFChartBase4(this.context);
        chart.rect = rect4;

        chart.showBase(this.currentPage.getCanvas(), sleepHours.maxValue, this.getReviewDay(), this.periodType);

        // draw graph
        if (chartData.statList != null && chartData.statList.size() > 0) {
            Date startDate = BTDateTime.periodStartDay(this.getReviewDay(), this.periodType);
            List<BTBarChartData> dataList = new ArrayList<>();

            List<StatSleepDailySummary4> dataList1 = new ArrayList<>();
            List<StatSleepDailySummary4> dataList2 = new ArrayList<>();

            for (StatSleepDailySummary4 item : chartData.statList) {
                // Index 1 is for the nap duration chart.
                item.setQueryIndex(1);
                int daysBetween = BTDateTime.daysBetween(startDate, item.getDay());
                if ((daysBetween % 2) == 0) {
                    // even
                    dataList2.add(item);
                } else {
                    // odd
                    dataList1.add(item);
                }
            }

            BTBarChartData dataset1 = new BTBarChartData();
            dataset1.dataList = Utility.makeBarViewData(dataList1, this.context);
            if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                // The nap charts use the nap colour family.
                dataset1.barColor = ContextCompat.getColor(this.context, R.color.nap70);
            } else {
                dataset1.barColor = ContextCompat.getColor(this.context, R.color.black80);
            }
            dataList.add(dataset1);

            BTBarChartData dataset2 = new BTBarChartData();
            dataset2.dataList = Utility.makeBarViewData(dataList2, this.context);
            if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                dataset2.barColor = ContextCompat.getColor(this.context, R.color.nap50);
            } else {
                dataset2.barColor = ContextCompat.getColor(this.context, R.color.black60);
            }
            dataList.add(dataset2);

            chart.drawBarChart(this.currentPage.getCanvas(), dataList);
        }

        this.commitRect();

        // Nap times opens the last chart page, which it shares with the pattern chart.
        this.startNewPage();

        rect3 = this.requireRectForHeight(36);
        drawText(this.context.getString(R.string.Nap), rect3, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getNapTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(this.context.getString(R.string.Times), rect3, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);

        this.commitRect();

        // Here the chart is sized against a third of the content height instead of half, leaving
        // more of the page to the pattern chart. With a height of 700 and currentY at 36, it gets
        // 700 / 3 - 36 - 16, about 181 points.
        rect4 = this.requireRectForHeight(this.getContentRect().height() / 3 - this.currentY - 16);

        chart = new PDFChartBase4(this.context);
        chart.rect = rect4;

        chart.showBase(this.currentPage.getCanvas(), sleepTimes.maxValue, this.getReviewDay(), this.periodType);

        // draw graph
        if (chartData.statList != null && chartData.statList.size() > 0) {
            Date startDate = BTDateTime.periodStartDay(this.getReviewDay(), this.periodType);
            List<BTBarChartData> dataList = new ArrayList<>();

            List<StatSleepDailySummary4> dataList1 = new ArrayList<>();
            List<StatSleepDailySummary4> dataList2 = new ArrayList<>();

            for (StatSleepDailySummary4 item : chartData.statList) {
                // Index 4 is for the nap count chart.
                item.setQueryIndex(4);
                int daysBetween = BTDateTime.daysBetween(startDate, item.getDay());
                if ((daysBetween % 2) == 0) {
                    // even
                    dataList2.add(item);
                } else {
                    // odd
                    dataList1.add(item);
                }
            }

            BTBarChartData dataset1 = new BTBarChartData();
            dataset1.dataList = Utility.makeBarViewData(dataList1, this.context);
            if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                dataset1.barColor = ContextCompat.getColor(this.context, R.color.nap70);
            } else {
                dataset1.barColor = ContextCompat.getColor(this.context, R.color.black80);
            }
            dataList.add(dataset1);

            BTBarChartData dataset2 = new BTBarChartData();
            dataset2.dataList = Utility.makeBarViewData(dataList2, this.context);
            if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                dataset2.barColor = ContextCompat.getColor(this.context, R.color.nap50);
            } else {
                dataset2.barColor = ContextCompat.getColor(this.context, R.color.black60);
            }
            dataList.add(dataset2);

            chart.drawBarChart(this.currentPage.getCanvas(), dataList);
        }

        this.commitRect();
        this.currentY += 32;

        // pattern graph
        RectF rect5 = this.requireRectForHeight(36);

        // The pattern heading carries a legend laid out leftwards from the right edge: the Nap
        // label, its swatch, a 12-point gap, then the Sleep label and its swatch.
        drawText(this.context.getString(R.string.Pattern), rect5, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, this.getTitleColor(), Paint.Align.LEFT, 0, 0);

        // nap text + box
        float rightX = rect5.right;
        String text = this.context.getString(R.string.Nap);
        // Measuring the label gives both the width used to place it against the right edge and the
        // height used as the swatch side.
        SizeF size = calcTextHeight(text, rect5.width(), Typeface.DEFAULT, 11);
        // The text rect is exactly as wide as the text, so drawing it left-aligned puts it flush
        // against the right edge.
        RectF rect5text = new RectF(rightX - size.getWidth(), rect5.top, rightX, rect5.bottom);
        drawText(text, rect5text, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, this.getNapPatternTitleColor(), Paint.Align.LEFT, 0, 0);

        // Steps left past the label, a 4-point gap and one swatch width. For example, a right edge
        // at 500, text width 24 and text height 14 give rightX = 500 - 24 - 18 = 458, so the
        // swatch spans 458 to 472 and the text starts 4 points later at 476.
        rightX = rightX - size.getWidth() - (size.getHeight() + 4);

        // The square swatch is centred vertically in the heading band: a 36-point band and a
        // 14-point text height inset it by 11 points at the top and bottom.
        rect5text = new RectF(rightX, rect5.top + (rect5.height() - size.getHeight()) / 2, rightX + size.getHeight(), rect5.bottom - (rect5.height() - size.getHeight()) / 2);

        // In monochrome the Nap swatch is black50, like the nap pattern bars; in colour mode it
        // uses nap while the bars use nap70.
        drawFillRect(this.currentPage.getCanvas(), this.getNapPatternTitleColor(), rect5text);

        // sleep text + box
        rightX = rightX - 12;

        text = this.context.getString(R.string.Sleep);
        size = calcTextHeight(text, rect5.width(), Typeface.DEFAULT, 11);
        rect5text = new RectF(rightX - size.getWidth(), rect5.top, rightX, rect5.bottom);
        // The Sleep label and swatch use the sleep title colour, which is black in monochrome and
        // so matches the monochrome sleep pattern bars.
        drawText(text, rect5text, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, this.getSleepTitleColor(), Paint.Align.LEFT, 0, 0);

        rightX = rightX - size.getWidth() - (size.getHeight() + 4);

        rect5text = new RectF(rightX, rect5.top + (rect5.height() - size.getHeight()) / 2, rightX + size.getHeight(), rect5.bottom - (rect5.height() - size.getHeight()) / 2);

        drawFillRect(this.currentPage.getCanvas(), this.getSleepTitleColor(), rect5text);

        this.commitRect();

        // The pattern chart takes the rest of the last chart page.
        rect4 = this.requireRectForHeight(this.getContentRect().height() - this.currentY);

        PDFChartPattern4 chart_pattern = new PDFChartPattern4(this.context);
        chart_pattern.rect = rect4;

        // Unlike the daily charts, the pattern chart's base gets the constant 24 rather than a
        // maxValue from the summaries.
        chart_pattern.showBase(this.currentPage.getCanvas(), 24, this.getReviewDay(), this.periodType);

        // draw chart
        List<BTBarChartData> dataList = new ArrayList<>();
        // The day and night pattern lists are each added only when non-empty, day first, so
        // dataList may hold zero, one or two datasets. drawBarChart is called regardless, whereas
        // the daily charts above skip it when there is no data.
        if (chartData.dayPatternItemList != null && chartData.dayPatternItemList.size() > 0) {
            BTBarChartData dataset = new BTBarChartData();
            // Pattern items go through cloneBarViewData instead of makeBarViewData, and no query
            // index is set on them.
            dataset.dataList = Utility.cloneBarViewData(chartData.dayPatternItemList, this.context);
            // Day items are painted with the nap pattern bar colour; night items below use the
            // sleep pattern bar colour.
            dataset.barColor = this.getNapPatternBarColor();
            dataList.add(dataset);
        }

        if (chartData.nightPatternItemList != null && chartData.nightPatternItemList.size() > 0) {
            BTBarChartData dataset = new BTBarChartData();
            dataset.dataList = Utility.cloneBarViewData(chartData.nightPatternItemList, this.context);
            dataset.barColor = this.getSleepPatternBarColor();
            dataList.add(dataset);
        }

        chart_pattern.drawBarChart(this.currentPage.getCanvas(), dataList);

        this.commitRect();

        // Only when the caller passes a ReviewData4 does the report gain a final section: a fresh
        // page, then drawList called once per item, in list order.
        if (data != null && data instanceof ReviewData4) {
            ReviewData4 dataA = (ReviewData4) data;

            this.startNewPage();

            // draw list
            for (ReviewDataItem4 item : dataA.list) {
                this.drawList(item, this.context);
            }
        }
    }

    /**
     * Heading colour for the total charts: sleep in colour mode, black otherwise.
     */
    private int getTotalTitleColor() {
        if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(this.context, R.color.sleep);
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Used for the sleep chart headings and for the Sleep legend label and swatch.
     */
    private int getSleepTitleColor() {
        if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(this.context, R.color.sleepSleep);
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Night pattern bar colour; black in monochrome, the same as the Sleep legend swatch, so the
     * legend matches the bars.
     */
    private int getSleepPatternBarColor() {
        if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(this.context, R.color.sleepSleep70);
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Heading colour for the nap charts: nap in colour mode, black otherwise.
     */
    private int getNapTitleColor() {
        if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(this.context, R.color.nap);
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Nap legend label and swatch colour; unlike getNapTitleColor it falls back to black50 rather
     * than black, which keeps nap distinguishable from sleep in a monochrome pattern legend.
     */
    private int getNapPatternTitleColor() {
        if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(this.context, R.color.nap);
        } else {
            return ContextCompat.getColor(this.context, R.color.black50);
        }
    }

    /**
     * Day pattern bar colour; black50 in monochrome, the same as the Nap legend swatch.
     */
    private int getNapPatternBarColor() {
        if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(this.context, R.color.nap70);
        } else {
            return ContextCompat.getColor(this.context, R.color.black50);
        }
    }

}
