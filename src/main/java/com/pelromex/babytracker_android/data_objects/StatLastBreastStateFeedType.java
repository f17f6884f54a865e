/*
 * Feed types with integer codes 0 to 2. Gson reads and writes each constant as its code in string
 * form, and getValue returns the same code as an int.
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

public enum StatLastBreastStateFeedType {
    @SerializedName("0")
    StatLastBreastStateFeedTypeNone(0),

    @SerializedName("1")
    StatLastBreastStateFeedTypeNursing(1),

    @SerializedName("2")
    StatLastBreastStateFeedTypePump(2);

    private int val;
    StatLastBreastStateFeedType(int val){
        this.val = val;
    }

    public int getValue() {
        return val;
    }
}
