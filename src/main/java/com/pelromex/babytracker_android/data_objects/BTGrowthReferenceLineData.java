/*
 * Pairs a reference line series with the label shown for it.
 */
package com.pelromex.babytracker_android.data_objects;

public class BTGrowthReferenceLineData {
    public BTLineChartData data;
    public String referenceLabel;
}
