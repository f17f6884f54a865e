/*
 * Per-side pumping states; each value equals the constant's ordinal, which PumpSession's copy
 * constructor relies on when rebuilding states.
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

public enum PumpSessionState {
    @SerializedName("0")
        PumpSessionStateStart(0),
    @SerializedName("1")
        PumpSessionStateRunning(1),
    @SerializedName("2")
        PumpSessionStateStopped(2);

    private int val;

    PumpSessionState(int i) {
        this.val = i;
    }

    public int getValue() {
        return val;
    }
}
