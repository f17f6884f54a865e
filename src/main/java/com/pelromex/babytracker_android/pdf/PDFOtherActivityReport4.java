/*
 * Lays out a multi-page PDF report for the "other activity" statistics of the current baby.
 * drawContent walks the stats items and gives each its own page. Each page holds a title, a
 * summary table of per-day averages, minimums and maximums against the previous period, a bar
 * chart of times and, when any hours were recorded, a bar chart of hours. The drawing position is
 * shared inherited state: each block reserves an area with requireRectForHeight, draws into it,
 * then calls commitRect before the next block is reserved. Review entries passed as userData are
 * drawn last, on a fresh page.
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
import com.pelromex.babytracker_android.component.ChartBlockOthersOtherActivityItem4;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartOtherActivityStats4;
import com.pelromex.babytracker_android.data_objects.ChartOtherActivityStatsItem4;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.data_objects.StatOtherActivityDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

public class PDFOtherActivityReport4 extends PDFReport4 {
    public PDFOtherActivityReport4(final Context context) {
        super(context);
    }

    /**
     * Builds the report heading by putting the baby's name into the localized "report" format,
     * adding ": ", then appending the localized activity label.
     */
    public String getTitle() {
        final String titlePrefix = String.format(context.getString(R.string.report), getBaby().getName()) + ": ";

        return titlePrefix + context.getString(R.string.other_activity_6ded32d417c6011ea3e1ca0167c8858e);
    }

    @Override
    public String getDurationTitle() {
        final String result;

        // Monthly reports show only the year and month of the review day. Every other period type
        // shows "start - end", the first and last days of the period that contains the review day.
        switch (periodType) {
            case ChartPeriodTypeMonthly: {
                result = BTDateTime.shortStringForYearAndMonth(getReviewDay());
                break;
            }

            default: {
                result = String.format("%s - %s", BTDateTime.shortStringForDateOnly(context, BTDateTime.periodStartDay(getReviewDay(), periodType)),
                        BTDateTime.shortStringForDateOnly(context, BTDateTime.periodEndDay(getReviewDay(), periodType)));
                break;
            }
        }

        return result;
    }

    @Override
    protected void drawContent(Object userData) {
        // Returns before anything is drawn when the stats are missing or of another chart type;
        // the review pages at the end are skipped too.
        if (chartStatsBase == null || !(chartStatsBase instanceof ChartOtherActivityStats4)) {
            return;
        }

        final ChartOtherActivityStats4 stats = (ChartOtherActivityStats4) chartStatsBase;
        if (stats.statsList == null) {
            return;
        }

        // index only decides page breaks: the first item goes on the page that is already open,
        // and each later item starts a new one, so there is one item per page.
        int index = 0;
        for (ChartOtherActivityStatsItem4 statsItem : stats.statsList) {
            if (index != 0) {
                startNewPage();
            }

            // Works out this item's table values and chart maxima from its current and previous
            // data lists; everything below reads from stateInfo.
            final ChartBlockOthersOtherActivityItem4.StatInfo stateInfo = ChartBlockOthersOtherActivityItem4.getStateInfo(statsItem.dataList, statsItem.prevDataList, context);

            RectF rect = requireRectForHeight(36);
            drawText(statsItem.name, rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTitleColor(), Paint.Align.CENTER, 0, 0);
            commitRect();

            // Measuring "Tg" covers both an ascender and a descender, so the result is a full line
            // height for each font. The extra 1 point on the large row keeps the bold 10pt rows
            // slightly apart.
            SizeF headerLargeSize = PDFReport4.calcTextHeight("Tg", rect.width(), Typeface.DEFAULT_BOLD, 10);
            SizeF headerSmallSize = PDFReport4.calcTextHeight("Tg", rect.width(), Typeface.DEFAULT, 8);

            final float headerLargeTextHeight = headerLargeSize.getHeight() + 1;
            final float headerSmallTextHeight = headerSmallSize.getHeight();

            // The table sits 128 points in from each side, with a 55-point label column. The rest
            // is one Times column, or two equal columns when there are hours. For a content width
            // of 500: 500 - 256 - 55 = 189, or 94.5 for each column when hours are shown.
            final float offset0 = 128;
            final float maxWidthTimes = (stateInfo.hoursMaxValue == 0) ? (getContentRect().width() - offset0 * 2 - 55) : ((getContentRect().width() - offset0 * 2 - 55) / 2);
            final float timesBlockHeight = headerLargeTextHeight + headerSmallTextHeight;

            // The table has a header row plus three blocks (average, minimum, maximum). Each block
            // is a large current-value line over a small previous-value line. Reserving four block
            // heights leaves room for all of them.
            float maxHeight = timesBlockHeight * 4;
            RectF tableRect = requireRectForHeight(maxHeight);

            {// label block
                // Each block copies tableRect and moves only the copy, so every column starts from
                // the same top edge. The label rows are spaced like the value rows: average at
                // top+L, minimum at top+2L+S and maximum at top+3L+2S, where L and S are the large
                // and small line heights.
                RectF tmpRect = new RectF(tableRect);

                tmpRect.left += offset0;
                tmpRect.right = tmpRect.left + 55;
                tmpRect.bottom = tmpRect.top + headerLargeTextHeight;

                drawText(context.getString(R.string.per_day), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);

                // average
                tmpRect.top += headerLargeTextHeight;
                tmpRect.bottom = tmpRect.top + headerLargeTextHeight;
                drawText(context.getString(R.string.average), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);

                // min
                tmpRect.top += timesBlockHeight;
                tmpRect.bottom = tmpRect.top + headerLargeTextHeight;
                drawText(context.getString(R.string.min), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);

                // max
                tmpRect.top += timesBlockHeight;
                tmpRect.bottom = tmpRect.top + headerLargeTextHeight;
                drawText(context.getString(R.string.max), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);
            }
            {// previous label block
                RectF tmpRect = new RectF(tableRect);

                tmpRect.left += offset0;
                tmpRect.right = tmpRect.left + 55;

                // previous 1
                tmpRect.top += headerLargeTextHeight * 2;
                tmpRect.bottom = tmpRect.top + headerSmallTextHeight;
                drawText(context.getString(R.string.previous), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0, 0);

                // previous 2
                tmpRect.top += timesBlockHeight;
                tmpRect.bottom = tmpRect.top + headerSmallTextHeight;
                drawText(context.getString(R.string.previous), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0, 0);

                // previous 3
                tmpRect.top += timesBlockHeight;
                tmpRect.bottom = tmpRect.top + headerSmallTextHeight;
                drawText(context.getString(R.string.previous), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0, 0);
            }

            {// header
                RectF tmpRect = new RectF(tableRect);

                // Column headers start right after the 55-point label column. The Hours header is
                // added only when an hours column exists.
                tmpRect.left += offset0 + 55;
                tmpRect.right = tmpRect.left + maxWidthTimes;
                tmpRect.bottom = tmpRect.top + headerLargeTextHeight;

                drawText(context.getString(R.string.Times), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);

                if (stateInfo.hoursMaxValue > 0) {
                    tmpRect.left += maxWidthTimes;
                    tmpRect.right = tmpRect.left + maxWidthTimes;
                    drawText(context.getString(R.string.Hours), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);

                }
            }

            {// times
                RectF tmpRect = new RectF(tableRect);

                // The values alternate a bold 10pt current value with an 8pt previous-period
                // value. The top advances by L after each bold line and by S after each small one,
                // so each row lands on the offsets the labels use.
                tmpRect.left += offset0 + 55;
                tmpRect.right = tmpRect.left + maxWidthTimes;

                // avg
                tmpRect.top += headerLargeTextHeight;
                tmpRect.bottom = tmpRect.top + headerLargeTextHeight;
                drawText(BTDateTime.timesStringShowZero(context, stateInfo.timesAvg), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
                tmpRect.top += headerLargeTextHeight;
                tmpRect.bottom = tmpRect.top + headerSmallTextHeight;
                drawText(BTDateTime.timesStringShowZero(context, stateInfo.timesAvgPrev), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

                // min
                tmpRect.top += headerSmallTextHeight;
                tmpRect.bottom = tmpRect.top + headerLargeTextHeight;
                drawText(BTDateTime.timesStringShowZero(context, stateInfo.timesMin), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
                tmpRect.top += headerLargeTextHeight;
                tmpRect.bottom = tmpRect.top + headerSmallTextHeight;
                drawText(BTDateTime.timesStringShowZero(context, stateInfo.timesMinPrev), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

                // max
                tmpRect.top += headerSmallTextHeight;
                tmpRect.bottom = tmpRect.top + headerLargeTextHeight;
                drawText(BTDateTime.timesStringShowZero(context, stateInfo.timesMax), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
                tmpRect.top += headerLargeTextHeight;
                tmpRect.bottom = tmpRect.top + headerSmallTextHeight;
                drawText(BTDateTime.timesStringShowZero(context, stateInfo.timesMaxPrev), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);
            }

            // This column follows the Times column and formats durations rather than counts. It is
            // drawn only when some hours were recorded, matching the header and the halved column
            // width.
            if (stateInfo.hoursMaxValue > 0) {// hours
                RectF tmpRect = new RectF(tableRect);

                tmpRect.left += offset0 + 55 + maxWidthTimes;
                tmpRect.right = tmpRect.left + maxWidthTimes;

                // avg
                tmpRect.top += headerLargeTextHeight;
                tmpRect.bottom = tmpRect.top + headerLargeTextHeight;
                drawText(BTDateTime.durationShortStringShowZero(context, stateInfo.hoursAvg, true), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
                tmpRect.top += headerLargeTextHeight;
                tmpRect.bottom = tmpRect.top + headerSmallTextHeight;
                drawText(BTDateTime.durationShortStringShowZero(context, stateInfo.hoursAvgPrev, true), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

                // min
                tmpRect.top += headerSmallTextHeight;
                tmpRect.bottom = tmpRect.top + headerLargeTextHeight;
                drawText(BTDateTime.durationShortStringShowZero(context, stateInfo.hoursMin, true), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
                tmpRect.top += headerLargeTextHeight;
                tmpRect.bottom = tmpRect.top + headerSmallTextHeight;
                drawText(BTDateTime.durationShortStringShowZero(context, stateInfo.hoursMinPrev, true), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

                // max
                tmpRect.top += headerSmallTextHeight;
                tmpRect.bottom = tmpRect.top + headerLargeTextHeight;
                drawText(BTDateTime.durationShortStringShowZero(context, stateInfo.hoursMax, true), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
                tmpRect.top += headerLargeTextHeight;
                tmpRect.bottom = tmpRect.top + headerSmallTextHeight;
                drawText(BTDateTime.durationShortStringShowZero(context, stateInfo.hoursMaxPrev, true), tmpRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);
            }

            // lines
            drawLine(currentPage.getCanvas(), Color.BLACK, tableRect.left, tableRect.top + headerLargeTextHeight, tableRect.right, tableRect.top + headerLargeTextHeight, thinLineWidth);
            drawLine(currentPage.getCanvas(), Color.BLACK, tableRect.left, tableRect.top + headerLargeTextHeight * 2 + headerSmallTextHeight, tableRect.right, tableRect.top + headerLargeTextHeight * 2 + headerSmallTextHeight, thinLineWidth);
            drawLine(currentPage.getCanvas(), Color.BLACK, tableRect.left, tableRect.top + headerLargeTextHeight * 3 + headerSmallTextHeight * 2, tableRect.right, tableRect.top + headerLargeTextHeight * 3 + headerSmallTextHeight * 2, thinLineWidth);

            // Commits the table area, so the chart heading that follows is placed below it.
            commitRect();

            currentY += 12;// spacing before the chart

            rect = requireRectForHeight(36);
            // The same localized word is drawn twice in one 36-point strip: bold and left-aligned
            // as the section title, and small light-grey and right-aligned as a caption.
            drawText(context.getString(R.string.Times), rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTimesTitleColor(), Paint.Align.LEFT, 0, 0);
            drawText(context.getString(R.string.Times), rect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
            commitRect();

            final float maxHeightTimes;

            // With an hours chart to follow, the times chart takes about half of the remaining
            // height, less room for the second heading. For a content height of 700 and currentY
            // at 300: (700 - 300 + 36) / 2 - 36 - 8 = 174. Without hours it takes everything left.
            if (stateInfo.hoursMaxValue > 0) {
                maxHeightTimes = (getContentRect().height() - currentY + 36) / 2 - 36 - 8;
            } else {
                maxHeightTimes = getContentRect().height() - currentY;
            }

            rect = requireRectForHeight(maxHeightTimes);

            // The chart base is drawn even when there is no data, so an empty period still shows
            // its frame for the period around the review day.
            PDFChartBase4 chartBaseTimes = new PDFChartBase4(context);
            chartBaseTimes.rect = rect;
            chartBaseTimes.showBase(currentPage.getCanvas(), stateInfo.timesMaxValue, getReviewDay(), periodType);

            if (statsItem.dataList != null && statsItem.dataList.size() > 0) {
                // Days are split by their distance from the period start. The start day and every
                // second day after it (diff 0, 2, 4…) go to leven, and the others to lodd, so
                // neighbouring bars come from two series with different colours. For example, the
                // third day of the period has diff 2 and goes to leven.
                final Date startDate = BTDateTime.periodStartDay(getReviewDay(), periodType);
                final ArrayList<StatOtherActivityDailySummary> lodd = new ArrayList<>();
                final ArrayList<StatOtherActivityDailySummary> leven = new ArrayList<>();
                for (StatOtherActivityDailySummary item : statsItem.dataList) {
                    // The same summary objects are reused for the hours chart below. The query
                    // index must therefore be set on every item before its bar data is built here,
                    // and it is reset to 1 there.
                    item.setQueryIndex(0);//主动使用Query ID

                    final int diff = BTDateTime.daysBetween(startDate, item.getDay());

                    if (diff % 2 == 0) {
                        leven.add(item);
                    } else {
                        lodd.add(item);
                    }
                }

                ArrayList<BTBarChartData> pdfBarItem = new ArrayList<>();
                BTBarChartData barItem = new BTBarChartData();
                barItem.dataList = Utility.makeBarViewData(lodd, context);
                // In colour mode the odd days use the times70 colour and the even days times50. In
                // monochrome mode they use black80 and black60, so the alternation stays visible
                // in greyscale.
                if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                    barItem.barColor = ContextCompat.getColor(context, R.color.times70);
                } else {
                    barItem.barColor = ContextCompat.getColor(context, R.color.black80);
                }
                pdfBarItem.add(barItem);

                BTBarChartData barItem2 = new BTBarChartData();
                barItem2.dataList = Utility.makeBarViewData(leven, context);
                if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                    barItem2.barColor = ContextCompat.getColor(context, R.color.times50);
                } else {
                    barItem2.barColor = ContextCompat.getColor(context, R.color.black60);
                }
                pdfBarItem.add(barItem2);

                // Both series go to one chart. How they share the axis is decided by
                // PDFChartBase4.
                chartBaseTimes.drawBarChart(currentPage.getCanvas(), pdfBarItem);
            }

            commitRect();

            // The whole hours section, including its heading and spacing, exists only when the
            // item has a positive hours maximum.
            if (stateInfo.hoursMaxValue > 0) {
                currentY += 16;// spacing before the chart

                rect = requireRectForHeight(36);
                drawText(context.getString(R.string.Hours), rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getHoursTitleColor(), Paint.Align.LEFT, 0, 0);
                drawText(context.getString(R.string.Hours), rect, currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
                commitRect();

                // The hours chart fills whatever height is left on the page after the times chart
                // and this heading.
                final float maxHeightHours = getContentRect().height() - currentY;
                rect = requireRectForHeight(maxHeightHours);

                PDFChartBase4 chartBaseHours = new PDFChartBase4(context);
                chartBaseHours.rect = rect;
                chartBaseHours.showBase(currentPage.getCanvas(), stateInfo.hoursMaxValue, getReviewDay(), periodType);

                if (statsItem.dataList != null && statsItem.dataList.size() > 0) {
                    // Same even/odd split as the times chart, measured from the same period start
                    // day, so each day keeps the same colour position in both charts.
                    final Date startDate = BTDateTime.periodStartDay(getReviewDay(), periodType);
                    final ArrayList<StatOtherActivityDailySummary> lodd = new ArrayList<>();
                    final ArrayList<StatOtherActivityDailySummary> leven = new ArrayList<>();
                    for (StatOtherActivityDailySummary item : statsItem.dataList) {
                        // Index 1 switches the shared items to the hours query before
                        // makeBarViewData reads them. It stays set after this loop.
                        item.setQueryIndex(1);//主动使用Query ID

                        final int diff = BTDateTime.daysBetween(startDate, item.getDay());

                        if (diff % 2 == 0) {
                            leven.add(item);
                        } else {
                            lodd.add(item);
                        }
                    }

                    ArrayList<BTBarChartData> pdfBarItem = new ArrayList<>();
                    BTBarChartData barItem = new BTBarChartData();
                    barItem.dataList = Utility.makeBarViewData(lodd, context);
                    // The colour report uses the hours70 and hours50 colours. Monochrome reuses
                    // the same black shades as the times chart.
                    if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                        barItem.barColor = ContextCompat.getColor(context, R.color.hours70);
                    } else {
                        barItem.barColor = ContextCompat.getColor(context, R.color.black80);
                    }
                    pdfBarItem.add(barItem);

                    BTBarChartData barItem2 = new BTBarChartData();
                    barItem2.dataList = Utility.makeBarViewData(leven, context);
                    if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
                        barItem2.barColor = ContextCompat.getColor(context, R.color.hours50);
                    } else {
                        barItem2.barColor = ContextCompat.getColor(context, R.color.black60);
                    }
                    pdfBarItem.add(barItem2);

                    chartBaseHours.drawBarChart(currentPage.getCanvas(), pdfBarItem);
                }

                commitRect();
            }

            // index is advanced only after the whole page for this item has been drawn; it is used
            // solely for the page-break test at the top of the loop.
            index++;
        }

        // Without review data the report ends after the last stats page.
        if (userData == null || !(userData instanceof ReviewData4)) {
            return;
        }

        final ReviewData4 reviews = (ReviewData4) userData;

        // Review entries always begin on their own page, even when the last chart page has space
        // left. Each list item is handed to the inherited drawList in order.
        startNewPage();

        for (ReviewDataItem4 reviewItem : reviews.list) {
            drawList(reviewItem, context);
        }
    }


    /**
     * Chooses the heading colour for the times chart: the configured report colour when colour
     * reports are enabled in the shared configuration, otherwise black for monochrome output.
     */
    private int getTimesTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.times);
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Chooses the heading colour for the hours chart from the same colour-report setting, falling
     * back to black when colour reports are disabled.
     */
    private int getHoursTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.times);
        } else {
            return Color.BLACK;
        }
    }
}
