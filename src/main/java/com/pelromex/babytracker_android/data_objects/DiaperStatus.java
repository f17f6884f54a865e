/*
 * Maps diaper states to stored integer codes, to Gson string names "0" to "3", and to localized
 * labels; getValue gives the code and toString(Context) looks up the label.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.pelromex.babytracker_android.R;

public enum DiaperStatus {
    @SerializedName("0")
    DiaperStatusWet(0),
    @SerializedName("1")
    DiaperStatusPoopy(1),
    @SerializedName("2")
    DiaperStatusMixed(2),
    @SerializedName("3")
    DiaperStatusDry(3);

    private int val;

    DiaperStatus(int v) {
        val = v;
    }

    public int getValue() {
        return val;
    }

    /**
     * Takes a Context because the labels come from string resources; the final empty string is
     * returned only if no case matches.
     */
    public String toString(Context context) {
        switch(this) {
            case DiaperStatusWet:
                return context.getString(R.string.Wet);
            case DiaperStatusPoopy:
                return context.getString(R.string.Dirty);
            case DiaperStatusMixed:
                return context.getString(R.string.Mixed);
            case DiaperStatusDry:
                return context.getString(R.string.Dry);

        }
        return "";
    }
}
