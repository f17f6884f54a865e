/*
 * Holds one medication cell, a ChartBlockOthersMedicationItem4 that draws a stats item and opens
 * the full chart on tap. showData keeps the item it draws, so the tap handler passes the same
 * stats; a tap before any showData passes null.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;

import java.util.Date;

public class ChartViewOthersMedicationCellViewHolder4 extends RecyclerView.ViewHolder {

    private ChartStatsBase stats;
    private ChartBlockOthersMedicationItem4 block;

    public ChartViewPageCallback4 callback;

    public ChartViewOthersMedicationCellViewHolder4(View itemView) {
        super(itemView);

        // 从itemView中获取控件
        block = (ChartBlockOthersMedicationItem4)itemView.findViewById(R.id.chart_others_medication_cell);
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The stats field is read at tap time, so a recycled holder opens the item
                    // most recently bound to it.
                    callback.showFullChartView(ChartBlockType.ChartBlockTypeOthersMedicationItem, stats);
                }
            }
        });
    }

    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {
        this.stats = stats;
        block.showData(stats, reviewDay, periodType);
    }


}
