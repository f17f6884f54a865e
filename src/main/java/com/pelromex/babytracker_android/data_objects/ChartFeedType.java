/*
 * Enumerates the feed types on a chart; each int value equals its @SerializedName string, so Gson
 * writes ChartFeedTypePump as "2".
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

public enum ChartFeedType {
    @SerializedName("0")
    ChartFeedTypeNursing(0),
    @SerializedName("1")
    ChartFeedTypeFormula(1),
    @SerializedName("2")
    ChartFeedTypePump(2),
    @SerializedName("3")
    ChartFeedTypeSupplement(3);

    private int val;

    private ChartFeedType(int i) {
        val = i;
    }

    public int getValue() {
        return val;
    }
}
