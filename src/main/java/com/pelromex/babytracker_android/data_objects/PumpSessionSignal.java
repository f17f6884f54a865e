/*
 * Enumerates the commands passed to PumpSession.sendSignal, a start and a stop each for left,
 * right and both sides; Gson writes each as its number string, matching getValue.
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

public enum PumpSessionSignal {
    @SerializedName("0")
        PumpSessionSignalLeftStart(0),
    @SerializedName("1")
        PumpSessionSignalLeftStop(1),
    @SerializedName("2")
        PumpSessionSignalRightStart(2),
    @SerializedName("3")
        PumpSessionSignalRightStop(3),
    @SerializedName("4")
        PumpSessionSignalBothStart(4),
    @SerializedName("5")
        PumpSessionSignalBothStop(5);

    private int val;

    PumpSessionSignal(int i) {
        this.val = i;
    }

    public int getValue() {
        return val;
    }
}
