/*
 * Renders the medication part of a baby report into PDF pages, with one page for each medication
 * in the stats held in chartStatsBase. For each medication it draws the name, then a table that
 * compares the per-day average, minimum and maximum of counts and amounts with the previous
 * period. Below the table it stacks two bar charts that fill the rest of the page. Layout runs
 * top-down: each block reserves height with requireRectForHeight, draws into the returned rect on
 * the current page's canvas, and calls commitRect before the next block is reserved. After all
 * medications, an optional ReviewData4 argument is listed on a fresh page.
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
import com.pelromex.babytracker_android.component.ChartBlockOthersMedicationItem4;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartMedicationStats4;
import com.pelromex.babytracker_android.data_objects.ChartMedicationStatsItem4;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.data_objects.StatsMedicationDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Supplies the title strings and the drawContent body; page handling, text drawing and rect
 * reservation are inherited from PDFReport4.
 */
public class PDFMedicationReport4 extends PDFReport4 {

    public PDFMedicationReport4(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        // The report format string receives the baby's name, and then ": " and the localized
        // medication label are appended.
        return String.format(this.context.getString(R.string.report), getBaby().getName()) + ": " + this.context.getString(R.string.medication);
    }

    @Override
    public String getDurationTitle() {
        // Monthly periods show only the year and month of the review day. Every other period type
        // shows the first and last day of the period that contains the review day, as "start -
        // end".
        switch (this.periodType) {
            case ChartPeriodTypeMonthly:
                return BTDateTime.shortStringForYearAndMonth(this.getReviewDay());
            default:
                return String.format("%s - %s", BTDateTime.shortStringForDateOnly(this.context, BTDateTime.periodStartDay(this.getReviewDay(), this.periodType)), BTDateTime.shortStringForDateOnly(this.context, BTDateTime.periodEndDay(this.getReviewDay(), this.periodType)));
        }
    }

    @Override
    protected void drawContent(Object data) {
        // Nothing is drawn unless the base class holds medication statistics; any other stats
        // type, or a null statsList, leaves the pages untouched.
        if (this.chartStatsBase == null || !(this.chartStatsBase instanceof ChartMedicationStats4)) {
            return;
        }
        ChartMedicationStats4 solidStat = (ChartMedicationStats4)this.chartStatsBase;
        if (solidStat.statsList == null) {
            return;
        }

        // idx only tells the first medication from the rest, so each later medication starts its
        // own page while the first uses the page already open.
        int idx = 0;
        for (ChartMedicationStatsItem4 item : solidStat.statsList) {
            if (idx != 0) {
                startNewPage();
            }
            // StatInfo carries the current-period values, the matching *Prev values built from
            // prevDataList, and the timesMaxValue and amountMaxValue that scale the two charts.
            ChartBlockOthersMedicationItem4.StatInfo stateInfo = ChartBlockOthersMedicationItem4.getStateInfo(item.dataList, item.prevDataList, this.context);

            RectF rect = null;

            // A 36-unit band holds the medication name, centered in bold 16 in the report title
            // color.
            rect = requireRectForHeight(36.0f);
            drawText(item.name, rect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTitleColor(), Paint.Align.CENTER, 0, 0);
            commitRect();

            // "Tg" has both an ascender and a descender, so the measured height covers a full
            // line; only the height is used, in bold 10 for current values and regular 8 for
            // previous-period values.
            SizeF boldSize = PDFReport4.calcTextHeight("Tg", rect.width(), Typeface.DEFAULT_BOLD, 10);
            SizeF regularSize = PDFReport4.calcTextHeight("Tg", rect.width(), Typeface.DEFAULT, 8);

            // Bold lines get one extra unit; a table row pair is a bold current line followed by a
            // regular previous line.
            float boldLineHeight = boldSize.getHeight() + 1;
            float regularLineHeight = regularSize.getHeight();

            // Labels sit 128 in from the left in a 55-wide column, and the two value columns split
            // what is left after 256 + 55, which leaves 128 on the right as well. Example: content
            // width 500 gives (500 - 311) / 2 = 94.5, so times start at left + 183 and amounts at
            // left + 277.5, ending at 500 - 128.
            float itemWidth = (this.getContentRect().width() - 256 - 55) / 2;
            float block2ItemHeight = boldLineHeight + regularLineHeight;

            //block 2
            rect = requireRectForHeight(4 * block2ItemHeight);
            // The table reserves 4 × (bold + regular) but fills only the header plus three row
            // pairs (4 bold + 3 regular lines), so one regular line stays blank below. Labels go
            // on the bold lines at offsets 0 (per day), bold (average), 2·bold + regular (min) and
            // 3·bold + 2·regular (max) from rect.top.
            RectF block2DurationRect = new RectF(rect);
            block2DurationRect.left += 128;
            block2DurationRect.right = block2DurationRect.left + 55;
            block2DurationRect.bottom = block2DurationRect.top + boldLineHeight;
            drawText(context.getString(R.string.per_day), block2DurationRect, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);
            block2DurationRect.top += boldLineHeight;
            block2DurationRect.bottom = block2DurationRect.top + boldLineHeight;
            drawText(context.getString(R.string.average), block2DurationRect, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);
            block2DurationRect.top += block2ItemHeight;
            block2DurationRect.bottom = block2DurationRect.top + boldLineHeight;
            drawText(context.getString(R.string.min), block2DurationRect, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);
            block2DurationRect.top += block2ItemHeight;
            block2DurationRect.bottom = block2DurationRect.top + boldLineHeight;
            drawText(context.getString(R.string.max), block2DurationRect, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);

            // A "previous" caption goes under each of the three labels, on the regular line that
            // starts 2·bold below the top and then every bold + regular further down.
            RectF block2PreviousRect = new RectF(rect);
            block2PreviousRect.left += 128;
            block2PreviousRect.right = block2PreviousRect.left + 55;
            block2PreviousRect.top += boldLineHeight * 2;
            block2PreviousRect.bottom = block2PreviousRect.top + regularLineHeight;
            drawText(context.getString(R.string.previous), block2PreviousRect, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0, 0);
            block2PreviousRect.top += block2ItemHeight;
            block2PreviousRect.bottom = block2PreviousRect.top + regularLineHeight;
            drawText(context.getString(R.string.previous), block2PreviousRect, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0, 0);
            block2PreviousRect.top += block2ItemHeight;
            block2PreviousRect.bottom = block2PreviousRect.top + regularLineHeight;
            drawText(context.getString(R.string.previous), block2PreviousRect, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, getTitleColor(), Paint.Align.CENTER, 0, 0);

            // Header row of the value columns: the first is headed with the Times string and the
            // second, which shows the amounts, with the Hours string.
            RectF block2TimesRect = new RectF(rect);
            block2TimesRect.left += 128 + 55;
            block2TimesRect.right = block2TimesRect.left + itemWidth;
            block2TimesRect.bottom = block2TimesRect.top + boldLineHeight;
            drawText(context.getString(R.string.Times), block2TimesRect, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);
            block2TimesRect.left += itemWidth;
            block2TimesRect.right = block2TimesRect.left + itemWidth;
            drawText(context.getString(R.string.Hours), block2TimesRect, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, getTitleColor(), Paint.Align.CENTER, 0, 0);

            // Each bold current value is followed directly by its regular previous value, so top
            // advances by bold after a current line and by regular after a previous line, keeping
            // the values level with the label rows.
            RectF block2TimesValRect = new RectF(rect);
            block2TimesValRect.left += 128 + 55;
            block2TimesValRect.right = block2TimesValRect.left + itemWidth;
            block2TimesValRect.top += boldLineHeight;
            block2TimesValRect.bottom = block2TimesValRect.top + boldLineHeight;
            drawText(BTDateTime.timesStringShowZero(this.context, stateInfo.timesAvg), block2TimesValRect, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
            block2TimesValRect.top += boldLineHeight;
            block2TimesValRect.bottom = block2TimesValRect.top + regularLineHeight;
            drawText(BTDateTime.timesStringShowZero(this.context, stateInfo.timesAvgPrev), block2TimesValRect, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

            block2TimesValRect.top += regularLineHeight;
            block2TimesValRect.bottom = block2TimesValRect.top + boldLineHeight;
            drawText(BTDateTime.timesStringShowZero(this.context, stateInfo.timesMin), block2TimesValRect, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
            block2TimesValRect.top += boldLineHeight;
            block2TimesValRect.bottom = block2TimesValRect.top + regularLineHeight;
            drawText(BTDateTime.timesStringShowZero(this.context, stateInfo.timesMinPrev), block2TimesValRect, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

            block2TimesValRect.top += regularLineHeight;
            block2TimesValRect.bottom = block2TimesValRect.top + boldLineHeight;
            drawText(BTDateTime.timesStringShowZero(this.context, stateInfo.timesMax), block2TimesValRect, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
            block2TimesValRect.top += boldLineHeight;
            block2TimesValRect.bottom = block2TimesValRect.top + regularLineHeight;
            drawText(BTDateTime.timesStringShowZero(this.context, stateInfo.timesMaxPrev), block2TimesValRect, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

            // Amounts use the default-locale number format with at most two fraction digits, so
            // 2.5 prints as "2.5" and 1.3333 prints as "1.33".
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setMaximumFractionDigits(2);
            // A null unit becomes empty, so the amounts then print with just a trailing space
            // after the number.
            String amountUnit = item.unit == null ? "" : item.unit;

            // The amount column starts one itemWidth to the right of the times column and uses the
            // same row offsets.
            RectF block2AmountValRect = new RectF(rect);
            block2AmountValRect.left += 128 + 55 + itemWidth;
            block2AmountValRect.right = block2AmountValRect.left + itemWidth;
            block2AmountValRect.top += boldLineHeight;
            block2AmountValRect.bottom = block2AmountValRect.top + boldLineHeight;
            drawText(formatter.format(stateInfo.amountAvg) + " " + amountUnit, block2AmountValRect, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
            block2AmountValRect.top += boldLineHeight;
            block2AmountValRect.bottom = block2AmountValRect.top + regularLineHeight;
            drawText(formatter.format(stateInfo.amountAvgPrev) + " " + amountUnit, block2AmountValRect, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

            block2AmountValRect.top += regularLineHeight;
            block2AmountValRect.bottom = block2AmountValRect.top + boldLineHeight;
            drawText(formatter.format(stateInfo.amountMin) + " " + amountUnit, block2AmountValRect, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
            block2AmountValRect.top += boldLineHeight;
            block2AmountValRect.bottom = block2AmountValRect.top + regularLineHeight;
            drawText(formatter.format(stateInfo.amountMinPrev) + " " + amountUnit, block2AmountValRect, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

            block2AmountValRect.top += regularLineHeight;
            block2AmountValRect.bottom = block2AmountValRect.top + boldLineHeight;
            drawText(formatter.format(stateInfo.amountMax) + " " + amountUnit, block2AmountValRect, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, Color.BLACK, Paint.Align.CENTER, 0, 0);
            block2AmountValRect.top += boldLineHeight;
            block2AmountValRect.bottom = block2AmountValRect.top + regularLineHeight;
            drawText(formatter.format(stateInfo.amountMaxPrev) + " " + amountUnit, block2AmountValRect, this.currentPage.getCanvas(), Typeface.DEFAULT, 8, Color.BLACK, Paint.Align.CENTER, 0, 0);

            // Three rules span the full table width: under the header row, under the average pair
            // and under the min pair; none follows the max pair.
            this.drawLine(this.currentPage.getCanvas(), Color.BLACK, rect.left, rect.top + boldLineHeight, rect.right, rect.top + boldLineHeight, this.thinLineWidth);
            this.drawLine(this.currentPage.getCanvas(), Color.BLACK, rect.left, rect.top + boldLineHeight * 2 + regularLineHeight, rect.right, rect.top + boldLineHeight * 2 + regularLineHeight, this.thinLineWidth);
            this.drawLine(this.currentPage.getCanvas(), Color.BLACK, rect.left, rect.top + boldLineHeight * 3 + regularLineHeight * 2, rect.right, rect.top + boldLineHeight * 3 + regularLineHeight * 2, this.thinLineWidth);

            commitRect();
            // 12 units of space before the heading of the first chart.
            this.currentY += 12;

            // Heading row of the first chart: the Times string in bold 16 at the left in the times
            // color, and the same string repeated small and light gray at the right of the same
            // rect.
            rect = requireRectForHeight(36);
            drawText(this.context.getString(R.string.Times), rect, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getTimesTitleColor(), Paint.Align.LEFT, 0, 0);
            drawText(this.context.getString(R.string.Times), rect, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
            commitRect();

            //chart
            float chartHeight = (this.getContentRect().height() - this.currentY + 36) / 2 - 36 - 8;
            // The height makes both charts equal. With H = contentHeight - currentY + 36 (the room
            // before the heading just committed), this section takes 36 + (H/2 - 44) = H/2 - 8.
            // The 16-unit gap and the second 36-unit heading then leave H/2 - 44 for the second
            // chart as well. Example: H = 536 gives 224 for each chart.
            RectF chartRect = requireRectForHeight(chartHeight);

            PDFChartBase4 chart = new PDFChartBase4(this.context);
            chart.rect = chartRect;
            // The chart base is drawn even without data, scaled to timesMaxValue and covering the
            // period of the review day.
            chart.showBase(this.currentPage.getCanvas(), stateInfo.timesMaxValue, this.getReviewDay(), this.periodType);
            // With a null or empty dataList only the empty base is shown.
            if (item.dataList != null && item.dataList.size() > 0) {
                Date start = BTDateTime.periodStartDay(this.getReviewDay(), this.periodType);
                ArrayList<StatsMedicationDailySummary> solidSummary1 = new ArrayList<>();
                ArrayList<StatsMedicationDailySummary> solidSummary2 = new ArrayList<>();
                for (StatsMedicationDailySummary summary : item.dataList) {
                    // setQueryIndex mutates the summary objects shared by both charts. Index 0 is
                    // set here before these bars are built, and the second chart sets 1 on the
                    // same objects, so each makeBarViewData call must come after its matching
                    // setQueryIndex loop.
                    summary.setQueryIndex(0);
                    // Days are split by the parity of their offset from the period start, so
                    // neighbouring bars alternate color. Offsets 0, 2 and 4 go to solidSummary2
                    // (times50 or black60), and offsets 1 and 3 go to solidSummary1 (times70 or
                    // black80).
                    if (BTDateTime.daysBetween(start, summary.getDay()) % 2 == 0) {
                        solidSummary2.add(summary);
                    } else {
                        solidSummary1.add(summary);
                    }
                }

                ArrayList<BTBarChartData> histogram = new ArrayList<>();
                // This is the odd-offset series; its color follows the colored-report setting, and
                // black80 is used otherwise.
                BTBarChartData data0 = new BTBarChartData();
                data0.dataList = Utility.makeBarViewData(solidSummary1, this.context);
                if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                    data0.barColor = ContextCompat.getColor(this.context, R.color.times70);
                } else {
                    data0.barColor = ContextCompat.getColor(this.context, R.color.black80);
                }
                histogram.add(data0);

                BTBarChartData data1 = new BTBarChartData();
                data1.dataList = Utility.makeBarViewData(solidSummary2, this.context);
                if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                    data1.barColor = ContextCompat.getColor(this.context, R.color.times50);
                } else {
                    data1.barColor = ContextCompat.getColor(this.context, R.color.black60);
                }
                histogram.add(data1);

                // Both series are passed in one list, and each keeps its own barColor.
                chart.drawBarChart(this.currentPage.getCanvas(), histogram);
            }
            // commitRect runs whether or not bars were drawn, so the chart area is always
            // consumed.
            commitRect();

            // This 16-unit gap is counted in the height split made for the first chart.
            this.currentY += 16;

            rect = requireRectForHeight(36);
            drawText(this.context.getString(R.string.Hours), rect, this.currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16, getAmountTitleColor(), Paint.Align.LEFT, 0, 0);
            drawText(this.context.getString(R.string.Hours), rect, this.currentPage.getCanvas(), Typeface.DEFAULT, 11, Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
            commitRect();

            //chart
            chartRect = requireRectForHeight(this.getContentRect().height() - this.currentY);

            // The second chart repeats the first with query index 1, is scaled to amountMaxValue,
            // uses the hours colors, and takes all height left on the page.
            chart = new PDFChartBase4(this.context);
            chart.rect = chartRect;
            chart.showBase(this.currentPage.getCanvas(), stateInfo.amountMaxValue, this.getReviewDay(), this.periodType);
            if (item.dataList != null && item.dataList.size() > 0) {
                Date start = BTDateTime.periodStartDay(this.getReviewDay(), this.periodType);
                ArrayList<StatsMedicationDailySummary> solidSummary1 = new ArrayList<>();
                ArrayList<StatsMedicationDailySummary> solidSummary2 = new ArrayList<>();
                for (StatsMedicationDailySummary summary : item.dataList) {
                    summary.setQueryIndex(1);
                    if (BTDateTime.daysBetween(start, summary.getDay()) % 2 == 0) {
                        solidSummary2.add(summary);
                    } else {
                        solidSummary1.add(summary);
                    }
                }

                ArrayList<BTBarChartData> histogram = new ArrayList<>();
                BTBarChartData data0 = new BTBarChartData();
                data0.dataList = Utility.makeBarViewData(solidSummary1, this.context);
                if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                    data0.barColor = ContextCompat.getColor(this.context, R.color.hours70);
                } else {
                    data0.barColor = ContextCompat.getColor(this.context, R.color.black80);
                }
                histogram.add(data0);

                BTBarChartData data1 = new BTBarChartData();
                data1.dataList = Utility.makeBarViewData(solidSummary2, this.context);
                if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
                    data1.barColor = ContextCompat.getColor(this.context, R.color.hours50);
                } else {
                    data1.barColor = ContextCompat.getColor(this.context, R.color.black60);
                }
                histogram.add(data1);

                chart.drawBarChart(this.currentPage.getCanvas(), histogram);
            }
            commitRect();
            // Only the first pass keeps idx at 0; later passes open a new page.
            idx += 1;
        }

        // ReviewData4 entries, when passed, are listed after all medication pages on a new page;
        // any other data argument is ignored.
        if (data != null && data instanceof ReviewData4) {
            ReviewData4 reviews = (ReviewData4)data;
            startNewPage();
            for (ReviewDataItem4 reviewItem : reviews.list) {
                this.drawList(reviewItem, this.context);
            }
        }

    }

    /**
     * Heading color of the count chart: the times color in colored reports and black otherwise,
     * read from the configuration on each call.
     */
    private int getTimesTitleColor() {
        if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(this.context, R.color.times);
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Heading color of the amount chart: the hours color in colored reports and black otherwise.
     */
    private int getAmountTitleColor() {
        if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(this.context, R.color.hours);
        } else {
            return Color.BLACK;
        }
    }
}
