/*
 * Holds one day's formula and pumped totals and counts, and serves them as chart values chosen by
 * queryIndex. Indexes 0, 1, 3 and 4 give a single series. Indexes 2 and 5 give stacked bars that
 * run from the pumped value up to the combined value.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;
import android.database.Cursor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

// Summary of formula and pumped
public class StatFormulaPumpedDailySummary implements ChartViewDataInterface,
        ChartViewBarDataInterface {

    private float formulaAmountSum = 0;
    private float pumpedAmountSum = 0;
    private int formulaCount = 0;
    private int pumpedCount = 0;
    private Date day;

    private int queryIndex = 0;  // selects which amounts or counts the chart shows

    public StatFormulaPumpedDailySummary (){

        this.day = new Date();
    }

    /**
     * Reads the counts from columns 1 and 2, the amounts from columns 3 and 4, and the yyyy-MM-dd
     * day from column 5. Column 0 is not read, and a day that fails to parse becomes null.
     */
    public StatFormulaPumpedDailySummary (Cursor cursor){

        this.formulaCount = cursor.getInt(1);
        this.pumpedCount = cursor.getInt(2);
        this.formulaAmountSum = (float)cursor.getDouble(3);
        this.pumpedAmountSum = (float)cursor.getDouble(4);
        String dayString = cursor.getString(5);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            this.day = df.parse(dayString);
        } catch (Exception ex){
            this.day = null;
        }
    }

    /**
     * Copies every field and gives the copy its own Date, so the copy's day is independent of the
     * sample's.
     */
    public StatFormulaPumpedDailySummary (StatFormulaPumpedDailySummary sample){

        this.day = (sample.day == null) ? null : new Date(sample.day.getTime());
        this.formulaAmountSum = sample.formulaAmountSum;
        this.pumpedAmountSum = sample.pumpedAmountSum;
        this.formulaCount = sample.formulaCount;
        this.pumpedCount = sample.pumpedCount;
        this.queryIndex = sample.queryIndex;

    }

    public float getTotalAmountSum(){
        return this.formulaAmountSum + this.pumpedAmountSum;
    }

    /**
     * Sum of two int counts, returned as a float for chart use.
     */
    public float getTotalCountSum(){
        return this.formulaCount + this.pumpedCount;
    }

    public float getFormulaAmountSum(){
        return this.formulaAmountSum;
    }

    public float getPumpedAmountSum(){
        return this.pumpedAmountSum;
    }


    public Date getDay(){
        return this.day;
    }

    /**
     * The bar start is non-zero only for the stacked indexes: the pumped amount for 2 and the
     * pumped count for 5.
     */
    public float getStartData(Context context) {
        if (this.queryIndex == 2){
            return this.pumpedAmountSum;
        }
        if (this.queryIndex == 5){
            return this.pumpedCount;
        }
        return 0;
    }

    /**
     * With pumped 60 and formula 90, index 2 gives a bar from 60 to 150. An index outside 0 to 5
     * falls back to the pumped amount.
     */
    public float getEndData(Context context)
    {
        if (this.queryIndex == 2){
            return this.pumpedAmountSum + this.formulaAmountSum;
        }
        if (this.queryIndex == 1){
            return this.formulaAmountSum;
        }
        if (this.queryIndex == 0){
            return this.pumpedAmountSum;
        }
        if (this.queryIndex == 3){
            return this.pumpedCount;
        }
        if (this.queryIndex == 4){
            return this.formulaCount;
        }
        if (this.queryIndex == 5){
            return this.pumpedCount + this.formulaCount;
        }
        return this.pumpedAmountSum;
    }

    /**
     * Uses the same per-index mapping as getEndData, with 2 and 5 giving the combined amount or
     * count, so getStatData, which calls this, sees 150 in the example above.
     */
    public float getData(Context context) {

        if (this.queryIndex == 1){
            return this.formulaAmountSum;
        }
        if (this.queryIndex == 2){
            return this.formulaAmountSum + this.pumpedAmountSum;
        }
        if (this.queryIndex == 0){
            return this.pumpedAmountSum;
        }
        if (this.queryIndex == 3){
            return this.pumpedCount;
        }
        if (this.queryIndex == 4){
            return this.formulaCount;
        }
        if (this.queryIndex == 5){
            return this.pumpedCount + this.formulaCount;
        }
        return this.pumpedAmountSum;
    }

    public float getStatData(Context context) {
        return getData(context);
    }

    public int getQueryIndex() {
        return queryIndex;
    }

    public void setQueryIndex(int queryIndex) {
        this.queryIndex = queryIndex;
    }
}
