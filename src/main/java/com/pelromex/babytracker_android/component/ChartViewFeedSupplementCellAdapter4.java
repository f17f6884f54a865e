/*
 * Feeds a RecyclerView with per-supplement stat cells, one row per entry in the stats'
 * supplementStatsList. Every row gets the adapter's shared review day and period type, which
 * default to the current time and weekly until set. Only setStats triggers a full rebind, so
 * callers set the day and period before the stats for the rows to pick them up.
 */
package com.pelromex.babytracker_android.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartSupplementStats;
import com.pelromex.babytracker_android.data_objects.ChartSupplementStatsItem;

import java.util.Date;

public class ChartViewFeedSupplementCellAdapter4 extends RecyclerView.Adapter {

    private ChartSupplementStats stats;
    public ChartViewPageCallback4 callback;
    private Date reviewDay = new Date();
    private ChartPeriodType periodType = ChartPeriodType.ChartPeriodTypeWeekly;

    public void setReviewDay(Date reviewDay) {
        this.reviewDay = reviewDay;
    }

    public void setPeriodType(ChartPeriodType periodType) {
        this.periodType = periodType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chart_feed_supplement_cell4, parent, false);
        ChartViewFeedSupplementCellViewHolder4 holder = new ChartViewFeedSupplementCellViewHolder4(view);
        // The callback is copied into each holder when it is created, so it must be assigned
        // before the first rows are built; later changes to this field do not reach existing
        // holders.
        holder.callback = this.callback;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Guards against null stats, a null list and a position past the list end; in those cases
        // the row keeps whatever it last showed.
        if (this.stats != null && this.stats.supplementStatsList != null &&
                position < this.stats.supplementStatsList.size()) {
            ChartSupplementStatsItem item = this.stats.supplementStatsList.get(position);
            ((ChartViewFeedSupplementCellViewHolder4) holder).showData(item, reviewDay, periodType);
        }
    }

    @Override
    public int getItemCount() {
        if (this.stats == null || this.stats.supplementStatsList == null) return 0;
        return this.stats.supplementStatsList.size();
    }

    public void setStats(ChartSupplementStats stats) {
        this.stats = stats;
        this.notifyDataSetChanged();
    }

}
