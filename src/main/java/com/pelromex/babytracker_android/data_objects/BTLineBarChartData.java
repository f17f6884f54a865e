/*
 * Describes one series of chart points, with separate colour and width for the bars and for the
 * line, and an optional dash effect that starts null.
 */
package com.pelromex.babytracker_android.data_objects;

import android.graphics.DashPathEffect;

import java.util.ArrayList;

public class BTLineBarChartData {
    public ArrayList<ChartViewDataObject> dataList;
    public int barLineColor;
    public int barLineWidth;
    public DashPathEffect dashPathEffect = null;
    public int lineColor;
    public int lineWidth;
}
