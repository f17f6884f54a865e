/*
 * Binds the temperature chart page to two blocks, one for the last 24 hours and one for daily
 * values. Tapping either block opens its full chart view. showData stores the stats in the
 * inherited field and passes the same stats, review day and period type to both blocks.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;

import java.util.Date;

public class ChartViewOthersTemperaturePageViewHolder4 extends ChartViewPageViewHolderBase4 {

    private ChartBlockOthersTemperatureLast244 blockLast24;
    private ChartBlockOthersTemperatureDaily4 blockDaily;

    public ChartViewOthersTemperaturePageViewHolder4(View baseView) {
        super(baseView);

        blockLast24 = baseView.findViewById(R.id.chart_others_temperature_last24);
        // The handler reads callback and stats when tapped, so it sends whatever showData last
        // stored. Before the first showData that is null.
        blockLast24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.showFullChartView(ChartBlockType.ChartBlockTypeOthersTemperatureLast24, stats);
                }
            }
        });

        blockDaily = baseView.findViewById(R.id.chart_others_temperature_daily);
        blockDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.showFullChartView(ChartBlockType.ChartBlockTypeOthersTemperatureDaily, stats);
                }
            }
        });
    }

    @Override
    public void showData(ChartStatsBase stats, Date reviewDay, ChartPeriodType periodType) {
        // Stats are stored before the blocks draw, so later taps pass on the data now shown.
        this.stats = stats;
        blockLast24.showData(stats, reviewDay, periodType);
        blockDaily.showData(stats, reviewDay, periodType);
    }
}
