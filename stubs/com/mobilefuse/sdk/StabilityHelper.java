/*
 * Plain stand-in for com.mobilefuse.sdk.StabilityHelper of the MobileFuse SDK (not the real SDK):
 * logs a caught exception.
 */
package com.mobilefuse.sdk;

import android.util.Log;

public final class StabilityHelper {
    private StabilityHelper() {}

    public static void logException(Object source, Throwable throwable) {
        Log.e("MobileFuse", String.valueOf(source), throwable);
    }
}
