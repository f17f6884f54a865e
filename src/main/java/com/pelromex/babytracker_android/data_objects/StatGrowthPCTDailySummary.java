/*
 * Carries one dated value for a chart point, set through setDay and setData.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import java.util.Date;

public class StatGrowthPCTDailySummary implements ChartViewDataInterface {

    private Date day;
    private float data;
    private int queryIndex;

    /**
     * Stores a copy, so later changes to the caller's Date do not move this point. A null day
     * throws NullPointerException.
     */
    public void setDay(Date day) {
        this.day = new Date(day.getTime());
    }

    public void setData(float data) {
        this.data = data;
    }


    public Date getDay() {
        return day;
    }

    @Override
    public float getData(Context context) {
        return data;
    }

    @Override
    public float getStatData(Context context) {
        return data;
    }

    /**
     * Fixed at 0, and setQueryIndex ignores its argument.
     */
    @Override
    public int getQueryIndex() {
        return 0;
    }

    @Override
    public void setQueryIndex(int queryIndex) {
    }

}
