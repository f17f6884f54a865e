/*
 * Wraps one row of a per-day diaper count query as a chart point whose value is that count.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StatDiaperCountDailySummary implements ChartViewDataInterface {

    private Date day = new Date();
    private int count = 0;

    public StatDiaperCountDailySummary() {
        day = new Date();
        count = 0;
    }

    /**
     * Reads column 0 as the count and column 1 as a yyyy-MM-dd day, parsed as local midnight. Any
     * exception from parsing, such as unparseable text, leaves day null.
     */
    public StatDiaperCountDailySummary(Cursor cursor) {

        this.count = cursor.getInt(0);

        String dayString = cursor.getString(1);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            this.day = df.parse(dayString);
        } catch (Exception ex){
            this.day = null;
        }

    }

    public Date getDay() {
        return day;
    }

    @Override
    public float getData(Context context) {
        return count;
    }

    @Override
    public float getStatData(Context context) {
        return getData(context);
    }

    /**
     * Only one series exists, so the index is always 0 and setQueryIndex ignores its argument.
     */
    @Override
    public int getQueryIndex() {
        return 0;
    }

    @Override
    public void setQueryIndex(int queryIndex) {
    }
}
