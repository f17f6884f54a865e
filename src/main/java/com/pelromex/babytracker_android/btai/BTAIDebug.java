package com.pelromex.babytracker_android.btai;

import android.content.Context;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/** Debug-only hooks for exercising trial states without waiting days. */
public final class BTAIDebug {
    static final XLogger log = XLoggerFactory.getXLogger(BTAIDebug.class);

    private BTAIDebug() {}

    /** Move the trial start {@code days} into the past. */
    public static void backdateTrialDays(double days) {
        // double→long: truncates, never rounds.
        long ms = System.currentTimeMillis() - (long) (days * 86_400_000.0);
        log.warn("btai DEBUG: backdating trial start to " + new Date(ms)
                + " (" + days + " days ago)");
        BTAIPlusManager.getShared().debugSetTrialStart(ms);
    }

    /** Reset the trial to not started; also forget the user's expired-minimize choice. */
    public static void resetTrial() {
        log.warn("btai DEBUG: resetting trial to notStarted");
        BTAIPlusManager m = BTAIPlusManager.getShared();
        // A trial start of 0 stands for "not started".
        m.debugSetTrialStart(0L);
        // Removing the key resets the minimize choice to its default, so the expired card shows
        // again.
        m.context().getSharedPreferences("btai_card", Context.MODE_PRIVATE)
                .edit().remove("expired_minimized").apply();
    }
}
