/*
 * Renders the supplement section of a baby's PDF report: one page per supplement item, then an
 * optional page of notes. For each item, drawContent draws a centred title, a small statistics
 * table and a bar chart that fills the rest of the page. The table compares the current period's
 * average, min and max with the previous period's values. Layout works by reserving a band with
 * requireRectForHeight, drawing into it on currentPage's canvas, and then calling commitRect
 * before the next band is reserved. getTitle and getDurationTitle supply the report heading and
 * the period text.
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
import com.pelromex.babytracker_android.component.ChartBlockFeedSupplementItem4;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartSupplementStats;
import com.pelromex.babytracker_android.data_objects.ChartSupplementStatsItem;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.data_objects.StatSupplementDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PDFSupplementReport4 extends PDFReport4 {
    public PDFSupplementReport4(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return String.format(context.getString(R.string.report), getBaby().getName()) +
                ": " + context.getString(R.string.Supplement);
    }

    @Override
    public String getDurationTitle() {
        // Monthly periods show only the year and month of the review day. Every other period type
        // shows a "start - end" range built from periodStartDay and periodEndDay.
        String ret = null;
        switch (periodType) {
            case ChartPeriodTypeMonthly:
                ret = BTDateTime.shortStringForYearAndMonth(getReviewDay());
                break;
            default:
                Date startDay = BTDateTime.periodStartDay(getReviewDay(), periodType);
                Date endDay = BTDateTime.periodEndDay(getReviewDay(), periodType);
                ret = String.format("%s - %s",
                        BTDateTime.shortStringForDateOnly(context, startDay),
                        BTDateTime.shortStringForDateOnly(context, endDay));
                break;
        }
        return ret;
    }

    @Override
    protected void drawContent(Object data) {
        ChartSupplementStats stats;
        // Returning here also skips the notes page at the end, so a report with missing or
        // mistyped stats has no notes either.
        if (chartStatsBase == null || !(chartStatsBase instanceof ChartSupplementStats)) {
            return;
        }
        stats = (ChartSupplementStats)chartStatsBase;
        // A null list likewise ends drawing before the notes are reached.
        if (stats.supplementStatsList == null) {
            return;
        }
        // i is used only to tell the first item from the rest: the first item draws on the current
        // page and each later item starts a new page.
        int i = 0;
        for (ChartSupplementStatsItem item: stats.supplementStatsList) {
            if (i != 0) {
                startNewPage();
            }
            // info carries the current and previous period's avg, min and max plus maxValue, which
            // scales the chart below. It is built from both the current and the previous data
            // lists.
            ChartBlockFeedSupplementItem4.StatInfo info = ChartBlockFeedSupplementItem4.getStateInfo(item.dataList, item.prevDataList, context);
            //title
            RectF titleRect = requireRectForHeight(36);
            // The 36-point title band is committed straight after drawing, so the table's
            // reservation begins below it.
            drawText(item.name, titleRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16,
                    getTitleColor(), Paint.Align.CENTER, 0, 0);
            commitRect();

            // "Tg" is measured to get a line height that covers ascenders and descenders. Headings
            // use 10 pt bold and values 8 pt, and heading rows get one extra point of height.
            SizeF headingSize = calcTextHeight("Tg", titleRect.width(), Typeface.DEFAULT_BOLD, 10);
            SizeF valueSize = calcTextHeight("Tg", titleRect.width(), Typeface.DEFAULT, 8);
            float headingHeight = headingSize.getHeight() + 1;
            float valueHeight = valueSize.getHeight();

            // The table has three parts: a 128-point left indent, a 55-point label column, and a
            // data column that leaves a matching 128 points on the right. For example, a 500-point
            // content width gives 500 - 256 - 55 = 189 points of data width.
            float dataWidth = getContentRect().width() - 128*2 - 55.0f;

            {   //headings
                // Four heading+value pairs are reserved, but only 4H + 3V is used, where H is
                // headingHeight and V is valueHeight. From the top t, the rows are: header at t,
                // average at t+H, its previous value at t+2H, min at t+2H+V, previous at t+3H+V,
                // max at t+3H+2V and previous at t+4H+2V.
                RectF tableRect = requireRectForHeight((headingHeight + valueHeight)*4);
                RectF rect = new RectF(tableRect);

                // This block fills the label column with the bold headings. Each step down skips
                // the 8-point "previous" row that sits beneath the heading before it.
                rect.left += 128;
                rect.right = rect.left + 55;
                rect.bottom = rect.top + headingHeight;
                drawText(context.getString(R.string.per_day), rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10,
                        getTitleColor(), Paint.Align.CENTER, 0, 0);
                rect.top += headingHeight;
                rect.bottom = rect.top + headingHeight;
                drawText(context.getString(R.string.average), rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10,
                        getTitleColor(), Paint.Align.CENTER, 0, 0);
                rect.top += headingHeight + valueHeight;
                rect.bottom = rect.top + headingHeight;
                drawText(context.getString(R.string.min), rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10,
                        getTitleColor(), Paint.Align.CENTER, 0, 0);
                rect.top += headingHeight + valueHeight;
                rect.bottom = rect.top + headingHeight;
                drawText(context.getString(R.string.max), rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10,
                        getTitleColor(), Paint.Align.CENTER, 0, 0);

                // The "previous" labels start at t+2H, directly under "average", and step by H+V
                // so they stay level with the previous-period values.
                rect = new RectF(tableRect);
                rect.left += 128;
                rect.right = rect.left + 55;
                rect.top += headingHeight + headingHeight;
                rect.bottom = rect.top + valueHeight;
                drawText(context.getString(R.string.previous), rect, currentPage.getCanvas(), Typeface.DEFAULT, 8,
                        getTitleColor(), Paint.Align.CENTER, 0, 0);
                rect.top += headingHeight + valueHeight;
                rect.bottom = rect.top + valueHeight;
                drawText(context.getString(R.string.previous), rect, currentPage.getCanvas(), Typeface.DEFAULT, 8,
                        getTitleColor(), Paint.Align.CENTER, 0, 0);
                rect.top += headingHeight + valueHeight;
                rect.bottom = rect.top + valueHeight;
                drawText(context.getString(R.string.previous), rect, currentPage.getCanvas(), Typeface.DEFAULT, 8,
                        getTitleColor(), Paint.Align.CENTER, 0, 0);

                // The data column header sits on the same top row as the "per day" label.
                rect = new RectF(tableRect);
                rect.left += 128 + 55;
                rect.right = rect.left + dataWidth;
                rect.bottom = rect.top + headingHeight;
                drawText(context.getString(R.string.Amount), rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10,
                        getTitleColor(), Paint.Align.CENTER, 0, 0);

                // This uses the default locale's number format, capped at two fraction digits; for
                // example, 2.456 prints as "2.46" in an English locale.
                NumberFormat formatter = NumberFormat.getInstance();
                formatter.setMaximumFractionDigits(2);
                rect = new RectF(tableRect);
                rect.left += 128 + 55;
                rect.right = rect.left + dataWidth;
                rect.top += headingHeight;
                rect.bottom = rect.top + headingHeight;
                String str;
                str = formatter.format(info.avg);
                // Any non-null unit is appended after a space, including an empty one. The same
                // rule is repeated for each of the six values.
                if (item.unit != null) {
                    str += " " + item.unit;
                }
                drawText(str, rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
                rect.top += headingHeight;
                rect.bottom = rect.top + valueHeight;
                str = formatter.format(info.avgPrev);
                if (item.unit != null) {
                    str += " " + item.unit;
                }
                drawText(str, rect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);
                rect.top += valueHeight;
                rect.bottom = rect.top + headingHeight;
                str = formatter.format(info.min);
                if (item.unit != null) {
                    str += " " + item.unit;
                }
                drawText(str, rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
                rect.top += headingHeight;
                rect.bottom = rect.top + valueHeight;
                str = formatter.format(info.minPrev);
                if (item.unit != null) {
                    str += " " + item.unit;
                }
                drawText(str, rect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);
                rect.top += valueHeight;
                rect.bottom = rect.top + headingHeight;
                str = formatter.format(info.max);
                if (item.unit != null) {
                    str += " " + item.unit;
                }
                drawText(str, rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
                rect.top += headingHeight;
                rect.bottom = rect.top + valueHeight;
                str = formatter.format(info.maxPrev);
                if (item.unit != null) {
                    str += " " + item.unit;
                }
                drawText(str, rect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

                // The three rules fall under the header row (t+H), under the average pair (t+2H+V)
                // and under the min pair (t+3H+2V). The max pair is left without a line beneath
                // it.
                drawLine(currentPage.getCanvas(), Color.BLACK,
                        tableRect.left, tableRect.top + headingHeight,
                        tableRect.right, tableRect.top + headingHeight, thinLineWidth);
                drawLine(currentPage.getCanvas(), Color.BLACK,
                        tableRect.left, tableRect.top + headingHeight + headingHeight + valueHeight,
                        tableRect.right, tableRect.top + headingHeight + headingHeight + valueHeight, thinLineWidth);
                drawLine(currentPage.getCanvas(), Color.BLACK,
                        tableRect.left, tableRect.top + headingHeight*3 + valueHeight*2,
                        tableRect.right, tableRect.top + headingHeight*3 + valueHeight*2, thinLineWidth);

                // Committing here also accounts for the unused V at the bottom of the reservation,
                // which adds space before the unit row.
                commitRect();
            }
            //unit
            currentY += 12;
            // A 12-point gap is added to currentY first. The grey right-aligned unit caption is
            // drawn only for a non-empty unit, unlike the value suffixes above.
            if (item.unit != null && item.unit.length() > 0) {
                RectF rect = requireRectForHeight(36);
                drawText(item.unit, rect, currentPage.getCanvas(), Typeface.DEFAULT, 11,
                        Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
                commitRect();
            }

            {   //Graph
                // The chart takes all remaining page height, so nothing else fits on this page
                // after it.
                RectF baseRect = requireRectForHeight(getContentRect().height() - currentY);

                PDFChartBase4 base = new PDFChartBase4(context);
                base.rect = baseRect;
                // The axes are drawn with info.maxValue as the scale even when there is no data,
                // so an empty period still shows a blank chart.
                base.showBase(currentPage.getCanvas(), info.maxValue, getReviewDay(), periodType);
                if (item.dataList != null && item.dataList.size() > 0) {
                    Date startDay = BTDateTime.periodStartDay(getReviewDay(), periodType);
                    List<StatSupplementDailySummary> dataList1 = new ArrayList<>();
                    List<StatSupplementDailySummary> dataList2 = new ArrayList<>();
                    for (StatSupplementDailySummary it : item.dataList) {
                        // Days are split by their offset from the period start: even offsets (0,
                        // 2, 4...) go to dataList2 and odd offsets to dataList1. This way
                        // neighbouring days get the two different colours.
                        if (BTDateTime.daysBetween(startDay, it.getDay())%2 == 0)
                            dataList2.add(it);
                        else
                            dataList1.add(it);
                    }

                    List<BTBarChartData> dataList = new ArrayList<>();
                    BTBarChartData data1 = new BTBarChartData();
                    data1.dataList = Utility.makeBarViewData(dataList1, context);
                    // Colour reports use the supplement70/supplement50 pair; otherwise the
                    // black80/black60 greys are used, with the first series always the darker one.
                    if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                        data1.barColor = ContextCompat.getColor(context, R.color.supplement70);
                    } else {
                        data1.barColor = ContextCompat.getColor(context, R.color.black80);
                    }
                    dataList.add(data1);
                    BTBarChartData data2 = new BTBarChartData();
                    data2.dataList = Utility.makeBarViewData(dataList2, context);
                    if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                        data2.barColor = ContextCompat.getColor(context, R.color.supplement50);
                    } else {
                        data2.barColor = ContextCompat.getColor(context, R.color.black60);
                    }
                    dataList.add(data2);

                    // Both series are passed in one list, odd-offset days first, and drawn on the
                    // axes set up by showBase.
                    base.drawBarChart(currentPage.getCanvas(), dataList);
                }

                commitRect();
            }
            // The counter advances only after a full item has been drawn, so every later item
            // begins with startNewPage.
            i++;
        }
        //Notes
        if (data != null && data instanceof ReviewData4) {
            ReviewData4 typedData = (ReviewData4)data;
            // Notes always begin on a fresh page, and each ReviewDataItem4 is rendered in list
            // order by drawList.
            startNewPage();
            for (ReviewDataItem4 it: typedData.list) {
                drawList(it, context);
            }
        }
    }
}
