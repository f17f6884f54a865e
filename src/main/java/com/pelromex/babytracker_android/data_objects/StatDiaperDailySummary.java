/*
 * Holds one day's diaper counts by status and exposes them as chart values chosen by queryIndex.
 * Each cursor row fills a single status count, so the rows for one day are combined with
 * mergeStat. getStartData and getEndData give the lower and upper edge of a bar for every index,
 * and the stacked views use indexes 5 to 9. getData and getStatData cover only the single-count
 * indexes 0 to 4.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StatDiaperDailySummary implements ChartViewDataInterface,
        ChartViewBarDataInterface{

    private int dryCount = 0;
    private int wetCount = 0;
    private int dirtyCount = 0;
    private int mixedCount = 0;
    private Date day = new Date();

    private int queryIndex = 0;  // selects which counts the chart shows

    public StatDiaperDailySummary() {
    }

    /**
     * Copies every field and gives the copy its own Date, so changing one day does not change the
     * other.
     */
    public StatDiaperDailySummary(StatDiaperDailySummary sample) {
        this.day = (sample.day == null) ? null : new Date(sample.day.getTime());
        this.dryCount = sample.dryCount;
        this.wetCount = sample.wetCount;
        this.dirtyCount = sample.dirtyCount;
        this.mixedCount = sample.mixedCount;
        this.queryIndex = sample.queryIndex;
    }

    /**
     * Column 0 is the row total, column 1 the DiaperStatus ordinal and column 2 the yyyy-MM-dd
     * day. An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    public StatDiaperDailySummary(Cursor cursor) {

        int total = cursor.getInt(0);
        int diaperIndex = cursor.getInt(1);
        DiaperStatus diaperStatus = DiaperStatus.values()[diaperIndex];
        switch (diaperStatus) {
            case DiaperStatusDry:
                this.dryCount = total;
                break;
            case DiaperStatusWet:
                this.wetCount = total;
                break;
            case DiaperStatusPoopy:
                this.dirtyCount = total;
                break;
            case DiaperStatusMixed:
                this.mixedCount = total;
                break;
            default:
                break;
        }

        String dayString = cursor.getString(2);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            this.day = df.parse(dayString);
        } catch (Exception ex){
            this.day = null;
        }
    }

    /**
     * Adds the source's counts into this one, leaving day and queryIndex as they are. Merging a
     * wet-only row of 3 into a dry-only row of 2 gives dry 2, wet 3 and a total of 5.
     */
    public void mergeStat(StatDiaperDailySummary source){
        this.dryCount += source.dryCount;
        this.wetCount += source.wetCount;
        this.dirtyCount += source.dirtyCount;
        this.mixedCount += source.mixedCount;
    }

    public int getTotal(){
        return this.dryCount+this.wetCount+this.dirtyCount+this.mixedCount;
    }

    public int getDryCount(){
        return this.dryCount;
    }

    public int getWetCount(){
        return this.wetCount;
    }

    public int getDirtyCount(){
        return this.dirtyCount;
    }

    public int getMixedCount(){
        return this.mixedCount;
    }

    public Date getDay() {
        return this.day;
    }

    /**
     * Lower edge of the bar; indexes 0 to 4 and unknown indexes give 0, so those bars start at the
     * axis.
     */
    public float getStartData(Context context) {
        switch(queryIndex) {
            case 9 : // No wet
                return this.dirtyCount;
            case 5 :
            case 6:  // Wet and Mixed
                return this.wetCount;
            case 7 : // wet + dirty
                return this.wetCount;
            case 8 : // No Dry
                return this.wetCount + this.dirtyCount;
        }
        return 0;
    }

    /**
     * Upper edge of the bar. With dry 2, wet 3, dirty 1, mixed 4 and index 6, the start is wet 3
     * and the end is mixed plus wet, 7, so the bar spans 3 to 7. Index 5 spans wet to wet plus
     * dirty, 9 spans dirty to dirty plus mixed, and 8 spans wet plus dirty to everything except
     * dry.
     */
    public float getEndData(Context context)
    {
        switch(queryIndex) {
            case 0 : // total
                return getTotal();
            case 1 : // dry count
                return this.dryCount;
            case 2 : // wet count
                return this.wetCount;
            case 3 : // dirty count
                return this.dirtyCount;
            case 4 : // mixed count
                return this.mixedCount;
            case 6 : // Wet and Mixed
                return this.mixedCount + this.wetCount;
            case 7 : // wet + dirty
                return this.wetCount + this.dirtyCount;
            case 5 :
                return this.wetCount + this.dirtyCount;
            case 9 : // No wet
                return this.mixedCount + this.dirtyCount;
            case 8 :  // No Dry
                return this.mixedCount + this.wetCount + this.dirtyCount;
        }
        return 0;
    }

    /**
     * Single-series value for indexes 0 to 4; any other index, including the stacked ones, gives
     * 0.
     */
    public float getData(Context context) {

        switch(queryIndex) {
            case 0 : // Total
                return getTotal();
            case 1 : // Dry
                return this.dryCount;
            case 2 : // Wet
                return this.wetCount;
            case 3 : // dirty count
                return this.dirtyCount;
            case 4 : // mixed count
                return this.mixedCount;
        }
        return 0;
    }

    /**
     * Repeats getData's switch instead of calling it, so the two mappings have to be changed
     * together to keep matching.
     */
    public float getStatData(Context context) {

        switch(queryIndex) {
            case 0 : // Total
                return getTotal();
            case 1 : // Dry
                return this.dryCount;
            case 2 : // Wet
                return this.wetCount;
            case 3 : // dirty count
                return this.dirtyCount;
            case 4 : // mixed count
                return this.mixedCount;
        }
        return 0;
    }

    public int getQueryIndex() {
        return queryIndex;
    }

    public void setQueryIndex(int queryIndex) {
        this.queryIndex = queryIndex;
    }
}
