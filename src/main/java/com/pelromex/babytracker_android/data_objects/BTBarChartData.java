/*
 * Describes one bar series for a chart: its colour, its data points and a fill style, which
 * defaults to solid.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.ArrayList;

public class BTBarChartData {

    public enum ChartBarFillType {
        ChartBarFillTypeSolid,
        ChartBarFillTypeSlash,
        ChartBarFillTypeBackSlash,
        ChartBarFillTypeEmpty
    }

    public int barColor;
    public ArrayList<ChartViewBarDataObject> dataList;
    public ChartBarFillType fillType = ChartBarFillType.ChartBarFillTypeSolid;
}
