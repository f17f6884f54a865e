/*
 * States of the NursingSession timer, which Gson stores as number strings. Each number must equal
 * its declaration position, because NursingSession copies states with values()[getValue()].
 * Reordering or renumbering would resolve to the wrong state.
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

public enum NursingSessionState {
    @SerializedName("0")
    NursingSessionStateStart(0),
    @SerializedName("1")
    NursingSessionStateLeftRunning(1),
    @SerializedName("2")
    NursingSessionStateRightRunning(2),
    @SerializedName("3")
    NursingSessionStateLeftPaused(3),
    @SerializedName("4")
    NursingSessionStateRightPaused(4),
    @SerializedName("5")
    NursingSessionStateBothStopped(5),
    @SerializedName("6")
    NursingSessionStateEnd(6);

    private int val;

    NursingSessionState(int value) {
        val = value;
    }

    public int getValue() {
        return val;
    }
}
