package com.pelromex.babytracker_android.pdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.SizeF;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.ChartBlockFeedNursingHours4;
import com.pelromex.babytracker_android.component.ChartBlockFeedNursingTimes4;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartNursingStats;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.data_objects.StatNursingDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PDFNursingReport4 extends PDFReport4 {
    public PDFNursingReport4(Context context) {
        super(context);
    }

    /**
     * The localized report pattern is filled with the baby's name, then ": " and the localized
     * nursing label are appended. For example, a pattern "Report for %s" and a name N give "Report
     * for N: Nursing". The pattern must accept one string argument, or String.format will not
     * place the name.
     */
    @Override
    public String getTitle() {
        return String.format(context.getString(R.string.report), getBaby().getName()) + ": " + context.getString(R.string.nursing);
    }

    /**
     * A monthly period shows only the year and month of the review day. Every other period type
     * shows its first and last day, both derived from the review day through periodStartDay and
     * periodEndDay, joined as "start - end".
     */
    @Override
    public String getDurationTitle() {
        switch (periodType) {
            case ChartPeriodTypeMonthly:
                return BTDateTime.shortStringForYearAndMonth(getReviewDay());
            default:
                return String.format("%s - %s", BTDateTime.shortStringForDateOnly(context, BTDateTime.periodStartDay(getReviewDay(), periodType)), BTDateTime.shortStringForDateOnly(context, BTDateTime.periodEndDay(getReviewDay(), periodType)));
        }
    }

    /**
     * Draws the whole report body in a fixed order from the inherited chartStatsBase, which must
     * already hold a ChartNursingStats. The data argument is optional: only a ReviewData4 adds the
     * trailing list pages. The method ends on the last page it drew, with the cursor after the
     * last committed rect.
     */
    @Override
    protected void drawContent(Object data) {
        // Returns before touching the page or the cursor when the statistics are missing or belong
        // to another chart type, so nothing is drawn and no page is started.
        if (chartStatsBase == null) {
            return;
        }
        if (!(chartStatsBase instanceof ChartNursingStats)) {
            return;
        }

        ChartNursingStats chartStats = (ChartNursingStats) chartStatsBase;

        // Despite the field names, leftoverInfo holds the times statistics and volumeInfo holds
        // the hours statistics. Both are built from the current and previous period lists, so
        // every table cell can pair a value with its previous-period counterpart. They are also
        // reused further down for the chart scales.
        ChartBlockFeedNursingTimes4.StatInfo leftoverInfo = ChartBlockFeedNursingTimes4.getStateInfo(chartStats.statList, chartStats.prevStatList, context);
        ChartBlockFeedNursingHours4.StatInfo volumeInfo = ChartBlockFeedNursingHours4.getStateInfo(chartStats.statList, chartStats.prevStatList, context);

        // Reserves 8 points and commits them with nothing drawn, which leaves a gap above the
        // Statistics title.
        float margin1 = 8;
        requireRectForHeight(margin1);
        commitRect();

        float titleHeight = 36;
        RectF tableRect = requireRectForHeight(titleHeight);
        drawText(context.getString(R.string.Statistics), tableRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTitleColor(), Paint.Align.LEFT, 0, 0);
        commitRect();

        // Measures the height of one line at each of the two table sizes, bold 10 and regular 8.
        // "Tg" has both a tall capital and a descender, so the measured height covers a full line.
        SizeF boldLabelSize = calcTextHeight("Tg", tableRect.width(), Typeface.DEFAULT_BOLD, 10);
        SizeF normalLabelSize = calcTextHeight("Tg", tableRect.width(), Typeface.DEFAULT, 8);

        // boldHeight adds 1 point of padding under a bold value. rowHeight stacks a bold line, a
        // regular line and that 1 point, so every table row holds a current value above its
        // smaller previous-period value.
        float boldHeight = boldLabelSize.getHeight() + 1;
        float rowHeight = 1 + boldLabelSize.getHeight() + normalLabelSize.getHeight();
        // The table has a 55-point label column at left+56 to left+111, followed by six equal data
        // columns starting at left+111. Each column's width is what remains after 112+55 points
        // are subtracted, divided by six. For example, a content width of 535 gives (535-112-55)/6
        // ≈ 61.3 points per column.
        float colWidth = (getContentRect().width() - 112 - 55) / 6;

        RectF textRect = new RectF();

        // Reserves the whole table as four rows: a header row, then Average, Min and Max. Every
        // cell below is positioned from tableRect.top, and the single textRect is overwritten for
        // each cell, so each block must reset top, left, right and bottom before drawing.
        tableRect = requireRectForHeight(rowHeight * 4);

        textRect.top = tableRect.top;
        textRect.left = tableRect.left + 56;
        textRect.right = textRect.left + 55;
        textRect.bottom = textRect.top + boldHeight;
        // The first row label, "per day", sits on the header row. The label column is the 55-point
        // span that starts 56 points in.
        drawText(context.getString(R.string.per_day), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);

        // Each of the next labels (Average, Min, Max) sits exactly one rowHeight below the
        // previous one, giving rows 1 to 3.
        textRect.top += rowHeight;
        textRect.bottom = textRect.top + boldHeight;
        drawText(context.getString(R.string.average), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);

        textRect.top += rowHeight;
        textRect.bottom = textRect.top + boldHeight;
        drawText(context.getString(R.string.min), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);

        textRect.top += rowHeight;
        textRect.bottom = textRect.top + boldHeight;
        drawText(context.getString(R.string.max), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);

        // Places a "Previous" caption under each of the Average, Min and Max labels. Each caption
        // starts boldHeight below its row top, which lines it up with the smaller previous-period
        // values in the data columns.
        textRect.top = tableRect.top;
        textRect.left = tableRect.left + 56;
        textRect.right = textRect.left + 55;
        textRect.top += boldHeight + rowHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(context.getString(R.string.previous), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0, 0);

        textRect.top += rowHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(context.getString(R.string.previous), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0, 0);

        textRect.top += rowHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(context.getString(R.string.previous), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0, 0);

        // The group headers each span two data columns: Total covers columns 0–1, Left covers 2–3
        // and Right covers 4–5. The two-column width has to match the single-column offsets used
        // by the value blocks further down.
        textRect.top = tableRect.top;
        textRect.left = tableRect.left + 111;
        textRect.right = textRect.left + 2 * colWidth;
        textRect.bottom = textRect.top + boldHeight;
        drawText(context.getString(R.string.Total), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);
        textRect.left += 2 * colWidth;
        textRect.right = textRect.left + 2 * colWidth;
        drawText(context.getString(R.string.Left), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);
        textRect.left += 2 * colWidth;
        textRect.right = textRect.left + 2 * colWidth;
        drawText(context.getString(R.string.Right), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);

        // The subheaders alternate Hours and Times, one column each, on the regular-size line
        // directly below the group headers. The columns run Total Hours, Total Times, Left Hours,
        // Left Times, Right Hours, Right Times.
        textRect.top = tableRect.top;
        textRect.left = tableRect.left + 111;
        textRect.right = textRect.left + colWidth;
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(context.getString(R.string.Hours), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0, 0);

        textRect.left += colWidth;
        textRect.right = textRect.left + colWidth;
        drawText(context.getString(R.string.Times), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0, 0);

        textRect.left += colWidth;
        textRect.right = textRect.left + colWidth;
        drawText(context.getString(R.string.Hours), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0, 0);

        textRect.left += colWidth;
        textRect.right = textRect.left + colWidth;
        drawText(context.getString(R.string.Times), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0, 0);

        textRect.left += colWidth;
        textRect.right = textRect.left + colWidth;
        drawText(context.getString(R.string.Hours), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0, 0);

        textRect.left += colWidth;
        textRect.right = textRect.left + colWidth;
        drawText(context.getString(R.string.Times), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0, 0);

        // Column 0, Total Hours, starts one rowHeight down. For Average, Min and Max it draws the
        // current value in bold, then the previous-period value in regular type below it. It then
        // advances by the regular line height to the next pair. Each pair therefore advances
        // boldHeight plus the regular height, which is rowHeight minus 1. The values come from the
        // hours summary and use the duration formatter.
        textRect.top = tableRect.top;
        textRect.left = tableRect.left + 111;
        textRect.right = textRect.left + colWidth;
        textRect.top += rowHeight;
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.totalAvg, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.totalAvgPrev, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        textRect.top += normalLabelSize.getHeight();
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.totalMin, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.totalMinPrev, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        textRect.top += normalLabelSize.getHeight();
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.totalMax, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.totalMaxPrev, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        // Column 1, Total Times, uses the same stepping as column 0. Its values come from the
        // times summary and use the count formatter instead of the duration one.
        textRect.top = tableRect.top;
        textRect.left = tableRect.left + 111 + colWidth;
        textRect.right = textRect.left + colWidth;
        textRect.top += rowHeight;
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.totalAvg), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.totalAvgPrev), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        textRect.top += normalLabelSize.getHeight();
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.totalMin), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.totalMinPrev), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        textRect.top += normalLabelSize.getHeight();
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.totalMax), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.totalMaxPrev), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        // Column 2, Left Hours, sits at two column widths past the data start. Its x offset must
        // match the Left group header and the Hours subheader drawn above it.
        textRect.top = tableRect.top;
        textRect.left = tableRect.left + 111 + 2 * colWidth;
        textRect.right = textRect.left + colWidth;
        textRect.top += rowHeight;
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.leftAvg, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.leftAvgPrev, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        textRect.top += normalLabelSize.getHeight();
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.leftMin, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.leftMinPrev, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        textRect.top += normalLabelSize.getHeight();
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.leftMax, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.leftMaxPrev, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        // Column 3, Left Times, takes its left-breast counts from the times summary. Its three
        // value pairs use the same stepping as the earlier columns.
        textRect.top = tableRect.top;
        textRect.left = tableRect.left + 111 + 3 * colWidth;
        textRect.right = textRect.left + colWidth;
        textRect.top += rowHeight;
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.leftAvg), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.leftAvgPrev), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        textRect.top += normalLabelSize.getHeight();
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.leftMin), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.leftMinPrev), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        textRect.top += normalLabelSize.getHeight();
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.leftMax), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.leftMaxPrev), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        // Column 4, Right Hours, takes its right-breast durations from the hours summary. It is
        // placed four column widths past the data start.
        textRect.top = tableRect.top;
        textRect.left = tableRect.left + 111 + 4 * colWidth;
        textRect.right = textRect.left + colWidth;
        textRect.top += rowHeight;
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.rightAvg, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.rightAvgPrev, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        textRect.top += normalLabelSize.getHeight();
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.rightMin, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.rightMinPrev, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        textRect.top += normalLabelSize.getHeight();
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.rightMax, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.durationShortStringShowZero(context, volumeInfo.rightMaxPrev, true), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        // Column 5, Right Times, is the last data column. It ends near left+111+6×colWidth, the
        // width the colWidth formula set aside.
        textRect.top = tableRect.top;
        textRect.left = tableRect.left + 111 + 5 * colWidth;
        textRect.right = textRect.left + colWidth;
        textRect.top += rowHeight;
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.rightAvg), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.rightAvgPrev), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        textRect.top += normalLabelSize.getHeight();
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.rightMin), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.rightMinPrev), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        textRect.top += normalLabelSize.getHeight();
        textRect.bottom = textRect.top + boldHeight;
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.rightMax), textRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
        textRect.top += boldHeight;
        textRect.bottom = textRect.top + normalLabelSize.getHeight();
        drawText(BTDateTime.timesStringShowZero(context, leftoverInfo.rightMaxPrev), textRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

        // Draws three full-width thin rules. The first sits under the header row, at boldHeight
        // plus the regular height. The other two sit at the tops of the Min and Max rows, at 2 and
        // 3 rowHeights.
        drawLine(currentPage.getCanvas(), Color.BLACK, tableRect.left, tableRect.top + boldHeight + normalLabelSize.getHeight(), tableRect.right, tableRect.top + boldHeight + normalLabelSize.getHeight(), thinLineWidth);
        drawLine(currentPage.getCanvas(), Color.BLACK, tableRect.left, tableRect.top + 2 * rowHeight, tableRect.right, tableRect.top + 2 * rowHeight, thinLineWidth);
        drawLine(currentPage.getCanvas(), Color.BLACK, tableRect.left, tableRect.top + 3 * rowHeight, tableRect.right, tableRect.top + 3 * rowHeight, thinLineWidth);

        // Commits the four-row table so the cursor moves below it before the chart section.
        commitRect();

        // Adds an extra 48-point gap straight onto the cursor, without a reserve-and-commit pair,
        // before the first chart title.
        currentY += 48;
        RectF indRect = requireRectForHeight(titleHeight);
        // The chart title is drawn left-aligned in bold, and the unit "Hours" is right-aligned in
        // light gray in the same rect, so both share one 36-point line.
        drawText(context.getString(R.string.Total), indRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTotalTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(context.getString(R.string.Hours), indRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        commitRect();

        // The chart height is the content height minus the current cursor, so the total-hours
        // chart fills whatever is left of the first page.
        RectF chartRect = requireRectForHeight(getContentRect().height() - currentY);
        PDFChartBase4 chartBase = new PDFChartBase4(context);
        chartBase.rect = chartRect;
        // The y scale comes from the hours summary's maxValue. The Left and Right hours charts use
        // the same value, so bar heights compare directly across all three hours charts.
        chartBase.showBase(currentPage.getCanvas(), volumeInfo.maxValue, getReviewDay(), periodType);

        // When the daily list is null or empty, only the chart base drawn above appears, with no
        // bars.
        if (chartStats.statList != null && chartStats.statList.size() > 0) {

            // Day parity is counted from the start of the reviewed period, so the first day of the
            // period is always even.
            Date startDate = BTDateTime.periodStartDay(getReviewDay(), periodType);
            List<StatNursingDailySummary> oddDayList = new ArrayList<StatNursingDailySummary>();
            List<StatNursingDailySummary> evenDayList = new ArrayList<StatNursingDailySummary>();

            // alternate days get different shades so adjacent bars are distinguishable
            for (StatNursingDailySummary dailyStat : chartStats.statList) {
                // The query index is set on the shared summary objects just before makeBarViewData
                // converts them, so the conversion sees this chart's index. Every later chart
                // rewrites the index on the same objects: 1 here, then 2 and 3 for the left and
                // right hours, then 0, 4 and 5 for the total, left and right times. Each
                // set-then-convert pair must therefore stay together.
                dailyStat.setQueryIndex(1);
                // For example, a day equal to startDate gives 0 and goes to the even list, and the
                // next day gives 1 and goes to the odd list.
                int days = BTDateTime.daysBetween(startDate, dailyStat.getDay());
                if (days % 2 == 0) {
                    evenDayList.add(dailyStat);
                } else {
                    oddDayList.add(dailyStat);
                }
            }

            // Builds two series: odd days first in the 70 shade, then even days in the 50 shade.
            // In monochrome, black80 and black60 keep neighbouring bars distinguishable.
            List<BTBarChartData> inputData = new ArrayList<BTBarChartData>();
            BTBarChartData bcd = new BTBarChartData();
            bcd.dataList = Utility.makeBarViewData(oddDayList, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                bcd.barColor = ContextCompat.getColor(context, R.color.feeding70);
            } else {
                bcd.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            inputData.add(bcd);

            bcd = new BTBarChartData();
            bcd.dataList = Utility.makeBarViewData(evenDayList, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                bcd.barColor = ContextCompat.getColor(context, R.color.feeding50);
            } else {
                bcd.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            inputData.add(bcd);

            // Both series are drawn in one call into the chart whose base and scale were set up by
            // showBase above.
            chartBase.drawBarChart(currentPage.getCanvas(), inputData);

        }

        // Commits the chart rect so the cursor reaches the bottom of the page content before the
        // page break.
        commitRect();

        // The second page starts with the left-breast hours chart. Its title uses the left color,
        // and it keeps the Hours unit label.
        startNewPage();
        indRect = requireRectForHeight(titleHeight);
        drawText(context.getString(R.string.Left), indRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getLeftTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(context.getString(R.string.Hours), indRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        commitRect();

        // This chart's bottom ends 16 points short of half the content height, so the 32-point
        // gap, the Right title and the Right chart fit in the lower half of the same page.
        chartRect = requireRectForHeight((getContentRect().height() / 2) - currentY - 16);
        chartBase = new PDFChartBase4(context);
        chartBase.rect = chartRect;
        chartBase.showBase(currentPage.getCanvas(), volumeInfo.maxValue, getReviewDay(), periodType);

        if (chartStats.statList != null && chartStats.statList.size() > 0) {

            Date startDate = BTDateTime.periodStartDay(getReviewDay(), periodType);
            List<StatNursingDailySummary> oddDayList = new ArrayList<StatNursingDailySummary>();
            List<StatNursingDailySummary> evenDayList = new ArrayList<StatNursingDailySummary>();

            for (StatNursingDailySummary dailyStat : chartStats.statList) {
                // Index 2 is set on every summary before conversion, replacing the index the
                // total-hours chart left behind.
                dailyStat.setQueryIndex(2);
                int days = BTDateTime.daysBetween(startDate, dailyStat.getDay());
                if (days % 2 == 0) {
                    evenDayList.add(dailyStat);
                } else {
                    oddDayList.add(dailyStat);
                }
            }

            // Odd and even series use the left-side 70/50 shades in color, and the same
            // black80/black60 pair as the other charts in monochrome.
            List<BTBarChartData> inputData = new ArrayList<BTBarChartData>();
            BTBarChartData bcd = new BTBarChartData();
            bcd.dataList = Utility.makeBarViewData(oddDayList, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                bcd.barColor = ContextCompat.getColor(context, R.color.nursingL70);
            } else {
                bcd.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            inputData.add(bcd);

            bcd = new BTBarChartData();
            bcd.dataList = Utility.makeBarViewData(evenDayList, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                bcd.barColor = ContextCompat.getColor(context, R.color.nursingL50);
            } else {
                bcd.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            inputData.add(bcd);

            chartBase.drawBarChart(currentPage.getCanvas(), inputData);

        }

        commitRect();

        // Adds a 32-point gap straight onto the cursor to separate the Left and Right hours charts
        // on the same page.
        currentY += 32;
        indRect = requireRectForHeight(titleHeight);
        drawText(context.getString(R.string.Right), indRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getRightTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(context.getString(R.string.Hours), indRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        commitRect();

        // The right-breast hours chart takes the rest of the second page and keeps the scale
        // shared with the Total and Left hours charts.
        chartRect = requireRectForHeight(getContentRect().height() - currentY);
        chartBase = new PDFChartBase4(context);
        chartBase.rect = chartRect;
        chartBase.showBase(currentPage.getCanvas(), volumeInfo.maxValue, getReviewDay(), periodType);

        if (chartStats.statList != null && chartStats.statList.size() > 0) {

            Date startDate = BTDateTime.periodStartDay(getReviewDay(), periodType);
            List<StatNursingDailySummary> oddDayList = new ArrayList<StatNursingDailySummary>();
            List<StatNursingDailySummary> evenDayList = new ArrayList<StatNursingDailySummary>();

            for (StatNursingDailySummary dailyStat : chartStats.statList) {
                // Index 3 selects the right-side conversion for this chart. It overwrites the
                // left-side index 2 on the same objects.
                dailyStat.setQueryIndex(3);
                int days = BTDateTime.daysBetween(startDate, dailyStat.getDay());
                if (days % 2 == 0) {
                    evenDayList.add(dailyStat);
                } else {
                    oddDayList.add(dailyStat);
                }
            }

            // Odd and even series use the right-side 70/50 shades in color.
            List<BTBarChartData> inputData = new ArrayList<BTBarChartData>();
            BTBarChartData bcd = new BTBarChartData();
            bcd.dataList = Utility.makeBarViewData(oddDayList, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                bcd.barColor = ContextCompat.getColor(context, R.color.nursingR70);
            } else {
                bcd.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            inputData.add(bcd);

            bcd = new BTBarChartData();
            bcd.dataList = Utility.makeBarViewData(evenDayList, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                bcd.barColor = ContextCompat.getColor(context, R.color.nursingR50);
            } else {
                bcd.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            inputData.add(bcd);

            chartBase.drawBarChart(currentPage.getCanvas(), inputData);

        }

        commitRect();

        // The third page switches to counts. Its title is Total with the unit label Times.
        startNewPage();
        indRect = requireRectForHeight(titleHeight);
        drawText(context.getString(R.string.Total), indRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTotalTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(context.getString(R.string.Times), indRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        commitRect();

        // Like the Left hours chart, this chart ends 16 points short of mid-content, so the Left
        // times chart fits below it.
        chartRect = requireRectForHeight((getContentRect().height() / 2) - currentY - 16);
        chartBase = new PDFChartBase4(context);
        chartBase.rect = chartRect;
        // The times charts are scaled by the times summary's maxValue. All three times charts
        // share it, so their bars compare across Total, Left and Right.
        chartBase.showBase(currentPage.getCanvas(), leftoverInfo.maxValue, getReviewDay(), periodType);

        if (chartStats.statList != null && chartStats.statList.size() > 0) {

            Date startDate = BTDateTime.periodStartDay(getReviewDay(), periodType);
            List<StatNursingDailySummary> oddDayList = new ArrayList<StatNursingDailySummary>();
            List<StatNursingDailySummary> evenDayList = new ArrayList<StatNursingDailySummary>();

            for (StatNursingDailySummary dailyStat : chartStats.statList) {
                // Index 0 is set for the total-times conversion. This chart reuses the same
                // feeding shades as the total-hours chart.
                dailyStat.setQueryIndex(0);
                int days = BTDateTime.daysBetween(startDate, dailyStat.getDay());
                if (days % 2 == 0) {
                    evenDayList.add(dailyStat);
                } else {
                    oddDayList.add(dailyStat);
                }
            }

            List<BTBarChartData> inputData = new ArrayList<BTBarChartData>();
            BTBarChartData bcd = new BTBarChartData();
            bcd.dataList = Utility.makeBarViewData(oddDayList, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                bcd.barColor = ContextCompat.getColor(context, R.color.feeding70);
            } else {
                bcd.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            inputData.add(bcd);

            bcd = new BTBarChartData();
            bcd.dataList = Utility.makeBarViewData(evenDayList, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                bcd.barColor = ContextCompat.getColor(context, R.color.feeding50);
            } else {
                bcd.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            inputData.add(bcd);

            chartBase.drawBarChart(currentPage.getCanvas(), inputData);

        }

        commitRect();

        // Adds a 32-point gap before the Left times title, mirroring the spacing on the second
        // page.
        currentY += 32;
        indRect = requireRectForHeight(titleHeight);
        drawText(context.getString(R.string.Left), indRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getLeftTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(context.getString(R.string.Times), indRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        commitRect();

        // The left-breast times chart fills the rest of the third page.
        chartRect = requireRectForHeight(getContentRect().height() - currentY);
        chartBase = new PDFChartBase4(context);
        chartBase.rect = chartRect;
        chartBase.showBase(currentPage.getCanvas(), leftoverInfo.maxValue, getReviewDay(), periodType);

        if (chartStats.statList != null && chartStats.statList.size() > 0) {

            Date startDate = BTDateTime.periodStartDay(getReviewDay(), periodType);
            List<StatNursingDailySummary> oddDayList = new ArrayList<StatNursingDailySummary>();
            List<StatNursingDailySummary> evenDayList = new ArrayList<StatNursingDailySummary>();

            for (StatNursingDailySummary dailyStat : chartStats.statList) {
                // Index 4 is set for the left-times conversion on the same shared objects.
                dailyStat.setQueryIndex(4);
                int days = BTDateTime.daysBetween(startDate, dailyStat.getDay());
                if (days % 2 == 0) {
                    evenDayList.add(dailyStat);
                } else {
                    oddDayList.add(dailyStat);
                }
            }

            List<BTBarChartData> inputData = new ArrayList<BTBarChartData>();
            BTBarChartData bcd = new BTBarChartData();
            bcd.dataList = Utility.makeBarViewData(oddDayList, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                bcd.barColor = ContextCompat.getColor(context, R.color.nursingL70);
            } else {
                bcd.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            inputData.add(bcd);

            bcd = new BTBarChartData();
            bcd.dataList = Utility.makeBarViewData(evenDayList, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                bcd.barColor = ContextCompat.getColor(context, R.color.nursingL50);
            } else {
                bcd.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            inputData.add(bcd);

            chartBase.drawBarChart(currentPage.getCanvas(), inputData);

        }

        commitRect();

        // The fourth page starts with the right-breast times chart and then holds the pattern
        // section.
        startNewPage();
        indRect = requireRectForHeight(titleHeight);
        drawText(context.getString(R.string.Right), indRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getRightTitleColor(), Paint.Align.LEFT, 0, 0);
        drawText(context.getString(R.string.Times), indRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        commitRect();

        // This chart uses only a third of the content height, minus the 16-point margin, to leave
        // room for the pattern title, legend and pattern chart.
        chartRect = requireRectForHeight((getContentRect().height() / 3) - currentY - 16);
        chartBase = new PDFChartBase4(context);
        chartBase.rect = chartRect;
        chartBase.showBase(currentPage.getCanvas(), leftoverInfo.maxValue, getReviewDay(), periodType);

        if (chartStats.statList != null && chartStats.statList.size() > 0) {

            Date startDate = BTDateTime.periodStartDay(getReviewDay(), periodType);
            List<StatNursingDailySummary> oddDayList = new ArrayList<StatNursingDailySummary>();
            List<StatNursingDailySummary> evenDayList = new ArrayList<StatNursingDailySummary>();

            for (StatNursingDailySummary dailyStat : chartStats.statList) {
                // Index 5 is the last index written to the shared summaries, and it is left in
                // place after this chart is built.
                dailyStat.setQueryIndex(5);
                int days = BTDateTime.daysBetween(startDate, dailyStat.getDay());
                if (days % 2 == 0) {
                    evenDayList.add(dailyStat);
                } else {
                    oddDayList.add(dailyStat);
                }
            }

            List<BTBarChartData> inputData = new ArrayList<BTBarChartData>();
            BTBarChartData bcd = new BTBarChartData();
            bcd.dataList = Utility.makeBarViewData(oddDayList, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                bcd.barColor = ContextCompat.getColor(context, R.color.nursingR70);
            } else {
                bcd.barColor = ContextCompat.getColor(context, R.color.black80);
            }
            inputData.add(bcd);

            bcd = new BTBarChartData();
            bcd.dataList = Utility.makeBarViewData(evenDayList, context);
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                bcd.barColor = ContextCompat.getColor(context, R.color.nursingR50);
            } else {
                bcd.barColor = ContextCompat.getColor(context, R.color.black60);
            }
            inputData.add(bcd);

            chartBase.drawBarChart(currentPage.getCanvas(), inputData);

        }

        commitRect();

        // Adds a 32-point gap, then the Pattern title on the left. The right side of the same rect
        // holds a legend built from right to left.
        currentY += 32;
        indRect = requireRectForHeight(titleHeight);
        drawText(context.getString(R.string.Pattern), indRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTitleColor(), Paint.Align.LEFT, 0, 0);

        // rightX walks leftward from the rect's right edge. Each legend entry places its text
        // ending at rightX, then a square swatch whose side equals the text height, 4 points to
        // the left of the text, then leaves a 12-point gap before the next entry.
        float rightX = indRect.right;

        final String supplementText = context.getString(R.string.Supplement);
        SizeF supplementSize = calcTextHeight(supplementText, indRect.width(), Typeface.DEFAULT, 11);
        textRect = new RectF(rightX - supplementSize.getWidth(), indRect.top, rightX, indRect.bottom);
        drawText(supplementText, textRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, getSupplementTitleColor(), Paint.Align.LEFT, 0, 0);

        // For example, with rightX = 500, a text width of 60 and a text height of 14, the text
        // spans 440–500. rightX becomes 500-78 = 422, so the swatch covers 422–436 and leaves a
        // 4-point gap before the text.
        rightX -= (supplementSize.getWidth() + supplementSize.getHeight() + 4);

        // The swatch is vertically centered in the title rect by trimming half the spare height,
        // (rect height − text height)/2, from the top and from the bottom.
        RectF supplementRect = new RectF(rightX, indRect.top + (indRect.height() - supplementSize.getHeight()) / 2, rightX + supplementSize.getHeight(), indRect.bottom - (indRect.height() - supplementSize.getHeight()) / 2);
        // In monochrome the Supplement swatch is hatched, matching the slash fill given to
        // supplement bars in the pattern chart.
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            drawFillRect(currentPage.getCanvas(), getSupplementTitleColor(), supplementRect);
        } else {
            drawFillSlashLine(currentPage.getCanvas(), Color.BLACK, supplementRect);
        }

        // Leaves a 12-point gap between legend entries. Formula is placed to the left of
        // Supplement.
        rightX -= 12;

        final String formulaText = context.getString(R.string.Formula);
        SizeF formulaSize = calcTextHeight(formulaText, indRect.width(), Typeface.DEFAULT, 11);
        textRect = new RectF(rightX - formulaSize.getWidth(), indRect.top, rightX, indRect.bottom);
        drawText(formulaText, textRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, getFormulaTitleColor(), Paint.Align.LEFT, 0, 0);

        rightX -= (formulaSize.getWidth() + formulaSize.getHeight() + 4);

        RectF formulaRect = new RectF(rightX, indRect.top + (indRect.height() - formulaSize.getHeight()) / 2, rightX + formulaSize.getHeight(), indRect.bottom - (indRect.height() - formulaSize.getHeight()) / 2);
        // The Formula swatch is always filled. In monochrome its black50 color sets it apart from
        // the black Nursing swatch.
        drawFillRect(currentPage.getCanvas(), getFormulaTitleColor(), formulaRect);

        rightX -= 12;

        final String pumpedText = context.getString(R.string.Pumped);
        SizeF pumpedSize = calcTextHeight(pumpedText, indRect.width(), Typeface.DEFAULT, 11);
        textRect = new RectF(rightX - pumpedSize.getWidth(), indRect.top, rightX, indRect.bottom);
        drawText(pumpedText, textRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, getPumpedTitleColor(), Paint.Align.LEFT, 0, 0);

        rightX -= (pumpedSize.getWidth() + pumpedSize.getHeight() + 4);

        RectF pumpedRect = new RectF(rightX, indRect.top + (indRect.height() - pumpedSize.getHeight()) / 2, rightX + pumpedSize.getHeight(), indRect.bottom - (indRect.height() - pumpedSize.getHeight()) / 2);
        // In monochrome the Pumped swatch is only outlined, matching the empty fill of pumped
        // bars.
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            drawFillRect(currentPage.getCanvas(), getPumpedTitleColor(), pumpedRect);
        } else {
            drawStrokeRect(currentPage.getCanvas(), Color.BLACK, pumpedRect);
        }

        rightX -= 12;

        // Nursing is the leftmost legend entry. Its swatch is always a solid fill in the nursing
        // title color.
        final String nursingText = context.getString(R.string.Nursing);
        SizeF nursingSize = calcTextHeight(nursingText, indRect.width(), Typeface.DEFAULT, 11);
        textRect = new RectF(rightX - nursingSize.getWidth(), indRect.top, rightX, indRect.bottom);
        drawText(nursingText, textRect, currentPage.getCanvas(), Typeface.DEFAULT, 11, getNursingTitleColor(), Paint.Align.LEFT, 0, 0);

        rightX -= (nursingSize.getWidth() + nursingSize.getHeight() + 4);

        RectF nursingRect = new RectF(rightX, indRect.top + (indRect.height() - nursingSize.getHeight()) / 2, rightX + nursingSize.getHeight(), indRect.bottom - (indRect.height() - nursingSize.getHeight()) / 2);
        drawFillRect(currentPage.getCanvas(), getNursingTitleColor(), nursingRect);

        commitRect();

        // The pattern chart fills the rest of the fourth page. Its scale is the fixed maximum 24
        // rather than a value taken from the data.
        RectF patternRect = requireRectForHeight(getContentRect().height() - currentY);
        PDFChartPattern4 chartPattern = new PDFChartPattern4(context);
        chartPattern.rect = patternRect;
        chartPattern.showBase(currentPage.getCanvas(), 24, getReviewDay(), periodType);

        // Series are added in the order nursing, pumped, formula, supplement, and each only when
        // its list is non-null and non-empty. The list handed to drawBarChart can therefore be
        // empty, leaving only the base.
        List<BTBarChartData> inputData = new ArrayList<BTBarChartData>();

        if (chartStats.nursingPatternList != null && chartStats.nursingPatternList.size() > 0) {
            BTBarChartData bcd = new BTBarChartData();
            // The pattern lists are converted with cloneBarViewData, whereas the daily charts
            // above use makeBarViewData on query-indexed summaries.
            bcd.dataList = Utility.cloneBarViewData(chartStats.nursingPatternList, context);
            bcd.barColor = getNursingPatternBarColor();
            inputData.add(bcd);
        }

        if (chartStats.pumpedPatternList != null && chartStats.pumpedPatternList.size() > 0) {
            BTBarChartData bcd = new BTBarChartData();
            bcd.dataList = Utility.cloneBarViewData(chartStats.pumpedPatternList, context);
            bcd.barColor = getPumpedPatternBarColor();
            // Pumped bars are solid in color and empty (outline only) in monochrome, as the legend
            // swatch shows.
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                bcd.fillType = BTBarChartData.ChartBarFillType.ChartBarFillTypeSolid;
            } else {
                bcd.fillType = BTBarChartData.ChartBarFillType.ChartBarFillTypeEmpty;
            }
            inputData.add(bcd);
        }

        if (chartStats.formulaPatternList != null && chartStats.formulaPatternList.size() > 0) {
            BTBarChartData bcd = new BTBarChartData();
            bcd.dataList = Utility.cloneBarViewData(chartStats.formulaPatternList, context);
            bcd.barColor = getFormulaPatternBarColor();
            inputData.add(bcd);
        }

        if (chartStats.supplementPatternList != null && chartStats.supplementPatternList.size() > 0) {
            BTBarChartData bcd = new BTBarChartData();
            bcd.dataList = Utility.cloneBarViewData(chartStats.supplementPatternList, context);
            bcd.barColor = getSupplementPatternBarColor();
            // Supplement bars are solid in color and slash-filled in monochrome, matching the
            // hatched legend swatch.
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                bcd.fillType = BTBarChartData.ChartBarFillType.ChartBarFillTypeSolid;
            } else {
                bcd.fillType = BTBarChartData.ChartBarFillType.ChartBarFillTypeSlash;
            }
            inputData.add(bcd);
        }

        chartPattern.drawBarChart(currentPage.getCanvas(), inputData);

        commitRect();

        // Only a ReviewData4 argument adds the item list. It starts on a fresh page, and drawList
        // is called once per item in list order.
        if (data != null && data instanceof ReviewData4) {
            ReviewData4 reviewData = (ReviewData4) data;
            startNewPage();

            for (ReviewDataItem4 item : reviewData.list) {
                drawList(item, context);
            }

        }

    }

    /**
     * Title color for the Total charts: the feeding color in color mode, black otherwise. Like
     * every helper below, it reads the configuration flag on each call.
     */
    private @ColorInt int getTotalTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.feeding);
        }
        return Color.BLACK;
    }

    /**
     * Title color for the Left charts: the left-side nursing color in color mode, black otherwise.
     */
    private @ColorInt int getLeftTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.nursingL);
        }
        return Color.BLACK;
    }

    /**
     * Title color for the Right charts: the right-side nursing color in color mode, black
     * otherwise.
     */
    private @ColorInt int getRightTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.nursingR);
        }
        return Color.BLACK;
    }

    /**
     * Legend color for Supplement. It is also the fill of its swatch in color mode, while
     * monochrome hatches the swatch in black.
     */
    private @ColorInt int getSupplementTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.supplement);
        }
        return Color.BLACK;
    }

    /**
     * Legend and swatch color for Formula. It is black50 rather than black in monochrome, so the
     * always-filled formula swatch differs from the nursing swatch.
     */
    private @ColorInt int getFormulaTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.formula);
        }
        return ContextCompat.getColor(context, R.color.black50);
    }

    /**
     * Legend color for Pumped. In color mode it also fills the swatch, which monochrome outlines
     * in black.
     */
    private @ColorInt int getPumpedTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.pumped);
        }
        return Color.BLACK;
    }

    /**
     * Legend and swatch color for Nursing. The swatch is filled in both modes, solid black in
     * monochrome.
     */
    private @ColorInt int getNursingTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.nursing);
        }
        return Color.BLACK;
    }

    /**
     * Pattern bar colors use the 70 variants in color mode. In monochrome, nursing and pumped bars
     * are black80 and are told apart by pumped's empty fill.
     */
    private @ColorInt int getNursingPatternBarColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.nursing70);
        }
        return ContextCompat.getColor(context, R.color.black80);
    }

    /**
     * In monochrome, pumped bars share black80 with nursing bars and rely on the empty fill type
     * set in drawContent.
     */
    private @ColorInt int getPumpedPatternBarColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.pumped70);
        }
        return ContextCompat.getColor(context, R.color.black80);
    }

    /**
     * Formula bars use black50 in monochrome, the same gray as the formula legend entry.
     */
    private @ColorInt int getFormulaPatternBarColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.formula70);
        }
        return ContextCompat.getColor(context, R.color.black50);
    }

    /**
     * Supplement bars are black in monochrome and combine with the slash fill type, as in the
     * legend.
     */
    private @ColorInt int getSupplementPatternBarColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.supplement70);
        }
        return Color.BLACK;
    }

}
