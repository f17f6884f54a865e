/*
 * Holds one supplement cell: it shows a stats item in its block and, on tap, sends that same item
 * to the callback as a supplement-item full chart.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;

import java.util.Date;

public class ChartViewFeedSupplementCellViewHolder4 extends RecyclerView.ViewHolder {

    private ChartStatsBase stats;
    private ChartBlockFeedSupplementItem4 block;
    public ChartViewPageCallback4 callback;

    public ChartViewFeedSupplementCellViewHolder4(@NonNull View itemView) {
        super(itemView);
        // The layout must contain this id as a ChartBlockFeedSupplementItem4, or the cast or the
        // listener call fails.
        block = (ChartBlockFeedSupplementItem4)itemView.findViewById(R.id.chart_feed_supplement_cell);
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.showFullChartView(ChartBlockType.ChartBlockTypeFeedSupplementItem,
                        stats);
            }
        });

    }

    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {
        // Stored so a later tap passes the item bound to this row, which changes each time the
        // holder is recycled for another position.
        this.stats = stats;
        block.showData(stats, reviewDay, periodType);
    }
}
