/*
 * Rounds a diaper countdown in minutes to the nearest 30 from an hour up, else the nearest 15: 95
 * gives 90, 52 gives 45.
 */
package com.pelromex.babytracker_android.btai;

final class BTAIWhatsNextCardViewRounding {
    private BTAIWhatsNextCardViewRounding() {}

    static double diaperCountdownMinutes(double minutes) {
        if (minutes >= 60) {
            return Math.round(minutes / 30.0) * 30.0;
        }
        return Math.round(minutes / 15.0) * 15.0;
    }
}
