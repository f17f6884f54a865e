/*
 * Diaper amount levels with integer codes equal to their ordinals. Diaper relies on this when it
 * maps codes back through values(). Gson writes each level as its code string.
 */
package com.pelromex.babytracker_android.data_objects;

import com.google.gson.annotations.SerializedName;

public enum DiaperAmount
{
    @SerializedName("0")DiaperAmountNone(0),
    @SerializedName("1")DiaperAmountLight(1),
    @SerializedName("2")DiaperAmountNormal(2),
    @SerializedName("3")DiaperAmountHeavy(3),
    @SerializedName("4")DiaperAmountOverflow(4),
    @SerializedName("5")DiaperAmountNoset(5);

	private int val;

    DiaperAmount(int val)
    {
        this.val = val;
    }

    public int getValue()
    {
        return val;
    }
}
