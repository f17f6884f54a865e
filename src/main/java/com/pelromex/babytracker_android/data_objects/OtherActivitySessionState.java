/*
 * Timer states of OtherActivitySession, which Gson stores as number strings. Each number must
 * match its declaration position, because the copy constructor resolves states with
 * values()[getValue()].
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

public enum OtherActivitySessionState {
    @SerializedName("0")
    OtherActivitySessionStateStart(0),
    @SerializedName("1")
    OtherActivitySessionStateRunning(1),
    @SerializedName("2")
    OtherActivitySessionStateStopped(2);

    private int val;

    OtherActivitySessionState(int value) {
        val = value;
    }

    public int getValue() {
        return val;
    }
}
