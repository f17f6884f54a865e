/*
 * Binds the other-activity chart page. Instead of fixed blocks, it shows a vertical list of cells
 * through a RecyclerView adapter and passes the cells' full-chart and photo requests on to this
 * holder's own callback. showData hands the review day, period type and stats to the adapter,
 * casting the stats to the other-activity type.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartOtherActivityStats4;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.PhotoViewParam;

import java.util.Date;

public class ChartViewOthersOtherActivityPageViewHolder4 extends ChartViewPageViewHolderBase4 {

    private RecyclerView rv;
    private ChartViewOthersOtherActivityCellAdapter4 cellAdapter;

    public ChartViewOthersOtherActivityPageViewHolder4(View baseView) {
        super(baseView);

        rv = baseView.findViewById(R.id.chart_others_other_activity_list);
        cellAdapter = new ChartViewOthersOtherActivityCellAdapter4();
        // The adapter's callback reads the holder's callback field at event time, so a callback
        // set after construction still gets the requests; with none set they are dropped.
        cellAdapter.callback = new ChartViewPageCallback4() {
            @Override
            public void showFullChartView(ChartBlockType blockType, ChartStatsBase stats) {
                if (callback != null) {
                    callback.showFullChartView(blockType, stats);
                }
            }

            @Override
            public void showPhotos(PhotoViewParam param) {
                if (callback != null) {
                    callback.showPhotos(param);
                }
            }
        };
        rv.setAdapter(cellAdapter);
        // A LinearLayoutManager with its default vertical orientation stacks the cells in one
        // scrolling column.
        LinearLayoutManager llm = new LinearLayoutManager(baseView.getContext());
        rv.setLayoutManager(llm);
    }

    @Override
    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {
        // Review day and period type are set first, so they are already in place when setStats is
        // called.
        cellAdapter.setReviewDay(reviewDay);
        cellAdapter.setPeriodType(periodType);
        // The cast throws ClassCastException if this page is given stats of any other type; null
        // passes through the cast.
        cellAdapter.setStats((ChartOtherActivityStats4)stats);
    }
}
