/*
 * Which sides a pumping record covers; Gson stores each as its number string, and getValue returns
 * that number.
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

public enum PumpSides {
    @SerializedName("0")
        PumpSidesBoth(0),
    @SerializedName("1")
        PumpSidesLeft(1),
    @SerializedName("2")
        PumpSidesRight(2);

    private int val;

    PumpSides(int i) {
        this.val = i;
    }

    public int getValue() {
        return val;
    }
}
