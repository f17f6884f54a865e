/*
 * Lists the review filters, each stored by Gson as its number string, and maps each to a localized
 * title.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.pelromex.babytracker_android.R;

public enum ReviewType {
    @SerializedName("0")
        ReviewTypeAll(0),
    @SerializedName("1")
        ReviewTypeFeed(1),
    @SerializedName("2")
        ReviewTypeDiaper(2),
    @SerializedName("3")
        ReviewTypeSleep(3),
    @SerializedName("4")
        ReviewTypeOther(4);

    private int val;

    ReviewType(int i) {
        this.val = i;
    }
    /**
     * Returns the same number used in the serialized name.
     */
    public int getValue() {
        return val;
    }

    /**
     * Returns the localized title for this filter; the default branch, giving an empty string, is
     * not reached by any current constant.
     */
    public String toString(Context context)
    {
        switch (this)
        {
            case ReviewTypeAll:
                // overview/all
                return context.getString(R.string.overview);
            case ReviewTypeFeed:
                return context.getString(R.string.feeding);
            case ReviewTypeDiaper:
                return context.getString(R.string.diaper_change);
            case ReviewTypeSleep:
                return context.getString(R.string.sleep);
            case ReviewTypeOther:
                return context.getString(R.string.other_activity);
            default:
                return "";
        }
    }
}
