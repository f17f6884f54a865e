/*
 * Base for holders that bind a single chart page. Each one keeps a public callback for tap
 * requests and a stats field that subclasses set in showData. showData receives the stats, review
 * day and period type to draw.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;

import java.util.Date;

public abstract class ChartViewPageViewHolderBase4 extends RecyclerView.ViewHolder {

    public ChartViewPageCallback4 callback;
    protected ChartStatsBase stats;

    public ChartViewPageViewHolderBase4(View baseView) {
        super(baseView);
    }

    public abstract void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType);
}
