/*
 * Callback that chart pages use to pass up two requests: open a block's full chart view with its
 * stats, or show the photos described by a photo parameter.
 */
package com.pelromex.babytracker_android.component;

import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.PhotoViewParam;

public interface ChartViewPageCallback4 {
    void showFullChartView(ChartBlockType blockType, ChartStatsBase stats);
    void showPhotos(PhotoViewParam param);
}
