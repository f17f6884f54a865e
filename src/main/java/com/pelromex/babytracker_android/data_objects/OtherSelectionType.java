/*
 * Lists the categories of "other" activities that can be selected, from "all" through growth,
 * milestone, photo, temperature, medication and vaccine to "all others" and "other". Each constant
 * carries an integer from 0 to 8, and the Gson annotation serializes it as that number in string
 * form, such as "3" for photo. toString(Context) gives a localized label for display.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.pelromex.babytracker_android.R;

public enum  OtherSelectionType {
    /**
     * The SerializedName strings must stay in step with the numbers in parentheses, since JSON
     * uses the first and getValue returns the second.
     */
    @SerializedName("0")OtherSelectionTypeAll(0),
    @SerializedName("1")OtherSelectionTypeGrowth(1),
    @SerializedName("2")OtherSelectionTypeMilestone(2),
    @SerializedName("3")OtherSelectionTypePhoto(3),
    @SerializedName("4")OtherSelectionTypeTemperature(4),
    @SerializedName("5")OtherSelectionTypeMedication(5),
    @SerializedName("6")OtherSelectionTypeVaccine(6),
    @SerializedName("7")OtherSelectionTypeOtherAll(7),
    @SerializedName("8")OtherSelectionTypeOther(8);

    private int val;

    private OtherSelectionType(int val){
        this.val = val;
    }

    public int getValue() {return this.val;}

    /**
     * Photo entries are labelled with the Joy string. OtherSelectionTypeOther has no case and
     * falls to the default empty string.
     */
    public String toString(Context context) {
        switch (this) {
        case OtherSelectionTypeAll:
            return context.getString(R.string.All);
        case OtherSelectionTypeGrowth:
            return context.getString(R.string.Growth);
        case OtherSelectionTypeMilestone:
            return context.getString(R.string.Milestone);
        case OtherSelectionTypePhoto:
            return context.getString(R.string.Joy);
        case OtherSelectionTypeTemperature:
            return context.getString(R.string.Temperature);
        case OtherSelectionTypeMedication:
            return context.getString(R.string.medication);
        case OtherSelectionTypeVaccine:
            return context.getString(R.string.vaccine);
        case OtherSelectionTypeOtherAll:
            return context.getString(R.string.all_others_2c586d9816ad40df813e4eb55d862fec);
        default:
            return "";
        }

    }
}
