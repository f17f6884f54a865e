/*
 * Configures its base chart by overriding layout getters: bars sit 4 apart for weekly and
 * last-7-days periods and 2 apart otherwise, there are twelve base lines, a 6-unit y-label inset
 * and no top padding, and the y axis is flagged as time.
 */
package com.pelromex.babytracker_android.pdf;

import android.content.Context;

public class PDFChartPattern4 extends PDFChartBase4 {
    public PDFChartPattern4(Context context) {
        super(context);
    }

    @Override
    public float getBarGap() {
        switch(this.periodType){
            case ChartPeriodTypeWeekly:
            case ChartPeriodTypeLast7Days:
                return 4;
            default:
                return 2;
        }
    }

    @Override
    public int getBaseLineCount() {
        return 12;
    }

    @Override
    public float getYLabelLeftPadding() {
        return 6.0f;
    }

    @Override
    public float getTopPadding(){
        return 0f;
    }

    @Override
    public boolean getYIsTime(){
        return true;
    }
}
