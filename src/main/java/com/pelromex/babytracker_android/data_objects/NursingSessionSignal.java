/*
 * Inputs accepted by NursingSession.sendSignal: start or pause a side, stop both sides, or swap
 * the sides. Gson reads and writes each as its number string, such as "2" for Stop.
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

public enum NursingSessionSignal {
    @SerializedName("0")
    NursingSessionSignalLeft(0),
    @SerializedName("1")
    NursingSessionSignalRight(1),
    @SerializedName("2")
    NursingSessionSignalStop(2),
    @SerializedName("3")
    NursingSessionSignalSwitch(3);

    private int val;

    NursingSessionSignal(int value) {
        val = value;
    }

    public int getValue() {
        return val;
    }
}
