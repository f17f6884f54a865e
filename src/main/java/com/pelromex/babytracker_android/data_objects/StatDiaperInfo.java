/*
 * Accumulates diaper counts by kind and renders them as one localized summary line for display.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.Context;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.BTDateTime;

public class StatDiaperInfo {
    public int peeCount;
    public int pooCount;
    public int dryCount;
    public int mixedCount;

    /**
     * True when any of the four counts is positive.
     */
    public boolean hasData(){
        return ((this.peeCount > 0) ||
                (this.pooCount > 0) ||
                (this.mixedCount > 0) ||
                (this.dryCount > 0)
                );
    }

    /**
     * Returns an empty string when the counts sum to 0 and the configuration hides diapers.
     * Otherwise it gives the change label with the total and, for a non-zero total, the per-kind
     * breakdown. The flag changes only the separator before the breakdown, since the items
     * themselves stay comma-separated. Pee 2, poo 1, mixed 0 and dry 1 give a total of 4, then wet
     * 2, dirty 1, mixed 0, dry 1.
     */
    public String infoString(boolean addNewLineBetweenInfo, Context context)
    {
        String description = "";
        int total =  this.peeCount + this.pooCount + this.mixedCount + this.dryCount ;

        if (total > 0
                || !SingletoneHolder.getInstance(
                context).getConfiguration().isHideDiaper()) {

            description += context.getString(R.string.diaper_change) + " ";
            description += BTDateTime.timesStringShowZero(context, total);

            if (total > 0) {
                String separator = ",  ";
                if (addNewLineBetweenInfo) {
                    separator = System.lineSeparator();
                }
                description += separator + context.getString(R.string.wet);
                description += " " + this.peeCount + ", ";

                description += context.getString(R.string.dirty);
                description += " " + this.pooCount + ", ";

                description += context.getString(R.string.mixed_table);
                description += " " + this.mixedCount + ", ";

                description += context.getString(R.string.dry);
                description += " " + this.dryCount;

            } // end if has value to display!
        }

        return description;
    }
}
