/*
 * View holder for one other-activity cell: it forwards each item's stats, review day and period to
 * the block view and reports clicks on the block to the callback.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;

import java.util.Date;

public class ChartViewOthersOtherActivityCellViewHolder4 extends RecyclerView.ViewHolder {
    private ChartStatsBase stats;
    private ChartBlockOthersOtherActivityItem4 block;

    public ChartViewOthersOtherActivityCellViewHolder4(View itemView) {
        super(itemView);
        this.block = (ChartBlockOthersOtherActivityItem4)itemView.findViewById(R.id.chart_others_other_activity_cell);
        // The stats are read when the click happens, so a click reports the most recently bound
        // stats, or null if showData has not run yet.
        this.block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChartViewOthersOtherActivityCellViewHolder4.this.callback != null) {
                    ChartViewOthersOtherActivityCellViewHolder4.this.callback.showFullChartView(ChartBlockType.ChartBlockTypeOthersOtherActivityItem, ChartViewOthersOtherActivityCellViewHolder4.this.stats);
                }
            }
        });
    }

    /**
     * Set by the adapter when the holder is created; when it is null, clicks do nothing.
     */
    public ChartViewPageCallback4 callback;
    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {
        this.stats = stats;
        this.block.showData(stats, reviewDay, periodType);
    }
}
