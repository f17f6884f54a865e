/*
 * Finishing sides with integer codes 0 to 2. Gson reads and writes each constant as its code in
 * string form, and getValue returns the same code as an int.
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

public enum StatLastBreastStateFinishSide {
    @SerializedName("0")
    StatLastBreastStateFinishSideNone(0),

    @SerializedName("1")
    StatLastBreastStateFinishSideLeft(1),

    @SerializedName("2")
    StatLastBreastStateFinishSideRight(2);

    private int val;
    StatLastBreastStateFinishSide(int val){
        this.val = val;
    }

    public int getValue() {
        return val;
    }
}
