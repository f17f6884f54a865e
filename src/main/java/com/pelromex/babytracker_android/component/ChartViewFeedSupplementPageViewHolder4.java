/*
 * Shows the supplement chart page as a vertical list of cells, handing all data to a
 * ChartViewFeedSupplementCellAdapter4. The adapter's callback forwards both full-chart and photo
 * requests to this holder's callback, which is looked up on each call, so the holder's callback
 * can be set after construction.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.ChartSupplementStats;
import com.pelromex.babytracker_android.data_objects.PhotoViewParam;

import java.util.Date;

public class ChartViewFeedSupplementPageViewHolder4 extends ChartViewPageViewHolderBase4 {

    private RecyclerView rv;
    private ChartViewFeedSupplementCellAdapter4 cellAdapter;

    public ChartViewFeedSupplementPageViewHolder4(@NonNull View itemView) {
        super(itemView);
        rv = (RecyclerView)itemView.findViewById(R.id.chart_feed_supplement_list);
        cellAdapter = new ChartViewFeedSupplementCellAdapter4();
        cellAdapter.callback = new ChartViewPageCallback4() {
            @Override
            public void showFullChartView(ChartBlockType chartType, ChartStatsBase stats) {
                if (callback != null) callback.showFullChartView(chartType, stats);
            }

            @Override
            public void showPhotos(PhotoViewParam param) {
                if (callback != null) callback.showPhotos(param);
            }
        };

        rv.setAdapter(cellAdapter);
        rv.setLayoutManager(new LinearLayoutManager(itemView.getContext()));

    }

    @Override
    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {

        // Day and period are set before the stats because only setStats rebinds the rows; the cast
        // needs stats to be a ChartSupplementStats or it throws ClassCastException, while null
        // passes the cast and gives an empty list.
        cellAdapter.setReviewDay(reviewDay);
        cellAdapter.setPeriodType(periodType);
        cellAdapter.setStats((ChartSupplementStats)stats);
    }

}
