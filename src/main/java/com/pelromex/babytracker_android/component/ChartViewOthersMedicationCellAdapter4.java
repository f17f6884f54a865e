/*
 * Shows one medication cell for each entry of the stats list in a ChartMedicationStats4, each
 * drawn for the review day and period type held here. setReviewDay and setPeriodType only store
 * values, so rows pick them up on their next bind, while setStats replaces the stats and redraws
 * all rows. Each holder receives the callback value current when it is created.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ChartMedicationStats4;
import com.pelromex.babytracker_android.data_objects.ChartMedicationStatsItem4;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;

import java.util.Date;

public class ChartViewOthersMedicationCellAdapter4 extends RecyclerView.Adapter {

    private ChartMedicationStats4 stats;
    /**
     * The defaults, the current time and the weekly period, apply until the setters are called.
     */
    private Date reviewDay = new Date();
    private ChartPeriodType periodType = ChartPeriodType.ChartPeriodTypeWeekly;

    public ChartViewPageCallback4 callback;

    /**
     * No redraw is triggered here, so set the day and period before setStats for the rebind to use
     * them.
     */
    public void setReviewDay(Date day) {
        reviewDay = day;
    }

    public void setPeriodType(ChartPeriodType type) {
        periodType = type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // 引入布局文件，生成对象
        View itemView = inflater.inflate(R.layout.chart_others_medication_cell4, parent, false);
        // 将对象给viewHolder对象
        ChartViewOthersMedicationCellViewHolder4 viewHolder = new ChartViewOthersMedicationCellViewHolder4(itemView);
        // Copied into the holder at creation, so a callback set later does not reach holders that
        // already exist.
        viewHolder.callback = callback;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 绑定数据
        if (stats != null && stats.statsList != null && position < stats.statsList.size()) {
            // With missing stats or an out-of-range position the holder is not rebound and keeps
            // its previous content.
            ChartMedicationStatsItem4 item = stats.statsList.get(position);
            // 将数据给ViewHolder，让ViewHolder更新布局显示
            ChartViewOthersMedicationCellViewHolder4 vh = (ChartViewOthersMedicationCellViewHolder4)holder;
            vh.showData(item, reviewDay, periodType);
        }
    }

    @Override
    public int getItemCount() {
        // Null stats or a null list gives zero rows.
        if (stats != null && stats.statsList != null) {
            return stats.statsList.size();
        }
        return 0;
    }

    public void setStats(ChartMedicationStats4 stats) {
        this.stats = stats;
        notifyDataSetChanged();
    }
}
