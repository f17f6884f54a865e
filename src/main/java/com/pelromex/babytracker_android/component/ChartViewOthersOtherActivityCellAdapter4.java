/*
 * RecyclerView adapter that shows one cell per entry in ChartOtherActivityStats4.statsList, giving
 * each cell its stats plus the shared review day and period type. The callback is handed to each
 * view holder when it is created, and the holders route cell clicks to it.
 */
package com.pelromex.babytracker_android.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ChartOtherActivityStats4;
import com.pelromex.babytracker_android.data_objects.ChartOtherActivityStatsItem4;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;

import java.util.Date;

public class ChartViewOthersOtherActivityCellAdapter4 extends RecyclerView.Adapter {
    private Date reviewDay = new Date();

    private ChartPeriodType periodType = ChartPeriodType.ChartPeriodTypeWeekly;

    /**
     * The setters do not refresh the list; new values only reach cells when they are next bound,
     * such as after setStats.
     */
    public void setReviewDay(Date reviewDay) {
        this.reviewDay = reviewDay;
    }
    public void setPeriodType(ChartPeriodType periodType) {
        this.periodType = periodType;
    }

    /**
     * Copied into each holder in onCreateViewHolder, so it must be set before holders are created
     * to reach them.
     */
    public ChartViewPageCallback4 callback;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_others_other_activity_cell4, parent, false);
        ChartViewOthersOtherActivityCellViewHolder4 holder = new ChartViewOthersOtherActivityCellViewHolder4(cell);
        holder.callback = this.callback;
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions beyond the current list are not bound, so the cell keeps whatever it showed
        // before.
        if (this.stats != null && this.stats.statsList != null && position < this.stats.statsList.size()) {
            ChartViewOthersOtherActivityCellViewHolder4 cellHolder = (ChartViewOthersOtherActivityCellViewHolder4)holder;
            cellHolder.showData(this.stats.statsList.get(position), this.reviewDay, this.periodType);
        }
    }

    @Override
    public int getItemCount() {
        // A missing stats object or list shows an empty list.
        if (this.stats == null || this.stats.statsList == null) {
            return 0;
        }
        return this.stats.statsList.size();
    }

    private ChartOtherActivityStats4 stats;

    /**
     * Replaces the data and redraws every cell.
     */
    public void setStats(ChartOtherActivityStats4 stats) {
        this.stats = stats;
        this.notifyDataSetChanged();
    }
}
