/*
 * Signals for OtherActivitySession.sendSignal, Start and Stop; Gson stores each as its number
 * string.
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

public enum OtherActivitySessionSignal {
    @SerializedName("0")
    OtherActivitySessionSignalStart(0),
    @SerializedName("1")
    OtherActivitySessionSignalStop(1);

    private int val;

    OtherActivitySessionSignal(int value) {
        val = value;
    }

    public int getValue() {
        return val;
    }
}
