/*
 * Shows medication chart stats in a page row by passing them to a vertical RecyclerView of cells.
 * The constructor connects the cell adapter's callback to this holder's callback, so full-chart
 * and photo requests from any cell travel up through one route. showData hands the review date,
 * the period type and the stats to the adapter.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartMedicationStats4;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.PhotoViewParam;

import java.util.Date;

public class ChartViewOthersMedicationPageViewHolder4 extends ChartViewPageViewHolderBase4 {
    private ChartViewOthersMedicationCellAdapter4 cellAdapter;

    private RecyclerView rv;

    public ChartViewOthersMedicationPageViewHolder4(View itemView) {
        super(itemView);
        rv = (RecyclerView) itemView.findViewById(R.id.chart_others_medication_list);
        cellAdapter = new ChartViewOthersMedicationCellAdapter4();
        // Each forwarded call reads callback when the call happens, so the callback may be set
        // after construction. A request made while it is null is dropped.
        cellAdapter.callback = new ChartViewPageCallback4() {
            @Override
            public void showFullChartView(ChartBlockType chartBlockType, ChartStatsBase chartStatsBase) {
                if (callback != null) {
                    callback.showFullChartView(chartBlockType, chartStatsBase);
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
        // A LinearLayoutManager with default settings stacks the cells in a vertical list.
        LinearLayoutManager llm = new LinearLayoutManager(itemView.getContext());
        rv.setLayoutManager(llm);
    }

    @Override
    public void showData(ChartStatsBase statsBase, Date reviewDate, ChartPeriodType periodType) {
        // The review date and the period type reach the adapter before the stats.
        cellAdapter.setReviewDay(reviewDate);
        cellAdapter.setPeriodType(periodType);
        // statsBase must be a ChartMedicationStats4, or the cast throws ClassCastException. A null
        // value passes the cast.
        cellAdapter.setStats((ChartMedicationStats4) statsBase);
    }
}
