/*
 * Renders the temperature section of a baby's PDF report as two line-chart pages and an optional
 * notes page. The first page plots the last 24 hours' readings and the second plots one day's
 * readings. Each chart page has a left-aligned title with the temperature unit right-aligned in
 * the same band. The vertical scale is fixed from the configured measure: 92–106 °F or 34–44 °C.
 * The report title, period text and chart colour are derived from the context, the review day and
 * the colour-report setting.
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
import com.pelromex.babytracker_android.data_objects.BTLineChartData;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartTemperatureStats4;
import com.pelromex.babytracker_android.data_objects.ChartViewDataObject;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.data_objects.Temperature;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.ArrayList;
import java.util.Date;

public class PDFTemperatureReport4 extends PDFReport4 {
    public PDFTemperatureReport4(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return String.format(context.getString(R.string.report), getBaby().getName()) +
                ": " + context.getString(R.string.Temperature);
    }

    @Override
    public String getDurationTitle() {
        // A daily period shows a single date and a monthly period shows the year and month. Any
        // other period type falls to the default branch and shows a start–end range.
        String ret = null;
        switch (periodType) {
            default:
                {
                    Date startDay = BTDateTime.periodStartDay(getReviewDay(), periodType);
                    Date endDay = BTDateTime.periodEndDay(getReviewDay(), periodType);
                    ret = String.format("%s - %s",
                            BTDateTime.shortStringForDateOnly(context, startDay),
                            BTDateTime.shortStringForDateOnly(context, endDay));
                }
                break;
            case ChartPeriodTypeDaily:
                ret = BTDateTime.shortStringForDateOnly(context, getReviewDay());
                break;
            case ChartPeriodTypeMonthly:
                ret = BTDateTime.shortStringForYearAndMonth(getReviewDay());
                break;
        }
        return ret;
    }

    /**
     * One colour serves both the chart titles and the plotted lines, so colour and monochrome
     * reports stay consistent.
     */
    private int getChartTitleColor()
    {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            return ContextCompat.getColor(context, R.color.activity);
        }
        return  Color.BLACK;
    }

    @Override
    protected void drawContent(Object data) {
        ChartTemperatureStats4 typedStats;
        // If the stats are missing or of another type, nothing is drawn, including the notes.
        if (chartStatsBase == null || !(chartStatsBase instanceof ChartTemperatureStats4)) {
            return;
        }
        typedStats = (ChartTemperatureStats4)chartStatsBase;

        PDFChartBase4 base;

        RectF titleRect = requireRectForHeight(36);
        // The title and the unit label share titleRect, told apart only by left versus right
        // alignment, so a long title could run into the unit text.
        drawText(context.getString(R.string.last_24_hours), titleRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16,
                getChartTitleColor(), Paint.Align.LEFT, 0, 0);
        if (SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishTemperatureMeasure()) {
            drawText(context.getString(R.string.degree_fahrenheit), titleRect, currentPage.getCanvas(), Typeface.DEFAULT, 11,
                    Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        } else {
            drawText(context.getString(R.string.degree_celsius), titleRect, currentPage.getCanvas(), Typeface.DEFAULT, 11,
                    Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        }
        commitRect();
        // Like the second chart, this one fills whatever height remains below the title band.
        RectF baseRect = requireRectForHeight(getContentRect().height() - currentY);
        base = new PDFChartBase4(context);
        base.rect = baseRect;
        // Padding and range are set before showBase, since showBase draws the axes at once.
        base.setBottomPadding(24);
        if (SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishTemperatureMeasure()) {
            // The Fahrenheit axis spans 106 - 92 = 14 degrees with 7 base lines; the Celsius axis
            // spans 44 - 34 = 10 degrees with 5.
            base.setMin(92);
            base.setBaseLineCount(7);
            base.showBase(currentPage.getCanvas(), 106.0f, typedStats.last24ReviewDay, ChartPeriodType.ChartPeriodTypeLast24Hours);
        } else {
            base.setMin(34);
            base.setBaseLineCount(5);
            base.showBase(currentPage.getCanvas(), 44.0f, typedStats.last24ReviewDay, ChartPeriodType.ChartPeriodTypeLast24Hours);
        }

        BTLineChartData lineData = new BTLineChartData();
        lineData.dataList = new ArrayList<>();
        // Each reading becomes one ChartViewDataObject, in list order, drawn as a 1-point line in
        // the title colour.
        for (Temperature it: typedStats.last24List) {
            ChartViewDataObject obj = new ChartViewDataObject(it, context);
            lineData.dataList.add(obj);
        }
        lineData.lineColor = getChartTitleColor();
        lineData.lineWidth = 1;

        base.drawLineChart(currentPage.getCanvas(), lineData);
        commitRect();

        // The daily chart always gets its own page, even when the 24-hour list is empty.
        startNewPage();

        titleRect = requireRectForHeight(36);
        // The daily chart is titled with its review date rather than a fixed string, and its axes
        // use the daily period type.
        drawText(BTDateTime.shortStringForDateOnly(context,typedStats.dailyReviewDay), titleRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 16,
                getChartTitleColor(), Paint.Align.LEFT, 0, 0);
        if (SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishTemperatureMeasure()) {
            drawText(context.getString(R.string.degree_fahrenheit), titleRect, currentPage.getCanvas(), Typeface.DEFAULT, 11,
                    Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        } else {
            drawText(context.getString(R.string.degree_celsius), titleRect, currentPage.getCanvas(), Typeface.DEFAULT, 11,
                    Color.LTGRAY, Paint.Align.RIGHT, 0, 0);
        }
        commitRect();
        baseRect = requireRectForHeight(getContentRect().height() - currentY);
        base = new PDFChartBase4(context);
        base.rect = baseRect;
        base.setBottomPadding(24);
        if (SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishTemperatureMeasure()) {
            base.setMin(92);
            base.setBaseLineCount(7);
            base.showBase(currentPage.getCanvas(), 106.0f, typedStats.dailyReviewDay, ChartPeriodType.ChartPeriodTypeDaily);
        } else {
            base.setMin(34);
            base.setBaseLineCount(5);
            base.showBase(currentPage.getCanvas(), 44.0f, typedStats.dailyReviewDay, ChartPeriodType.ChartPeriodTypeDaily);
        }

        lineData = new BTLineChartData();
        lineData.dataList = new ArrayList<>();
        for (Temperature it: typedStats.dailyList) {
            ChartViewDataObject obj = new ChartViewDataObject(it, context);
            lineData.dataList.add(obj);
        }
        lineData.lineColor = getChartTitleColor();
        lineData.lineWidth = 1;

        base.drawLineChart(currentPage.getCanvas(), lineData);
        commitRect();

        if (data != null && data instanceof ReviewData4) {
            ReviewData4 typedData = (ReviewData4)data;
            // Notes start on a new page after the daily chart and are drawn item by item with
            // drawList.
            startNewPage();
            for (ReviewDataItem4 it: typedData.list) {
                drawList(it, context);
            }
        }
    }
}
