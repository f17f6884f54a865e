/*
 * Describes one line series: its points, its colour, a float width and an optional dash effect
 * that is null by default.
 */
package com.pelromex.babytracker_android.data_objects;

import android.graphics.DashPathEffect;

import java.util.ArrayList;

public class BTLineChartData {
    public ArrayList<ChartViewDataObject> dataList;
    public int lineColor;
    public float lineWidth;
    public DashPathEffect dashPathEffect = null;
}
