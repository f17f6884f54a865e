/*
 * Plain stand-in for com.smaato.sdk.core.SmaatoSdk of the Smaato SDK (not the real SDK): it keeps
 * the publisher id it was started with.
 */
package com.smaato.sdk.core;

import android.app.Application;

public final class SmaatoSdk {
    private static volatile String publisherId;

    private SmaatoSdk() {}

    public static void init(Application application, Config smaatoConfig, String publisherId) {
        SmaatoSdk.publisherId = publisherId;
    }

    public static boolean isSmaatoSdkInitialised() { return publisherId != null; }

    public static String getPublisherId() { return publisherId; }
}
