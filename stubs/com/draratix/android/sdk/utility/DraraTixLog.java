/*
 * Plain stand-in for com.draratix.android.sdk.utility.DraraTixLog of the bundled ad SDK (not the
 * real SDK): writes the SDK pieces' log lines to android.util.Log.
 */
package com.draratix.android.sdk.utility;

import android.util.Log;

public final class DraraTixLog {
    private DraraTixLog() {}

    public static void d(String tag, String message) { Log.d(tag, message); }

    public static void e(String tag, String message) { Log.e(tag, message); }

    public static void e(String message, Throwable throwable) { Log.e("DraraTix", message, throwable); }
}
