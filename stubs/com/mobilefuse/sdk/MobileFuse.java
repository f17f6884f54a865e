/*
 * Plain stand-in for com.mobilefuse.sdk.MobileFuse of the MobileFuse SDK (not the real SDK): it
 * keeps the privacy preferences it is given and reports its start as done.
 */
package com.mobilefuse.sdk;

import android.content.Context;

import com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences;

public final class MobileFuse {
    /** Version of this stand-in, not of a MobileFuse release. */
    public static final String sdkVersion = "0.0.0-standin";

    private static volatile MobileFusePrivacyPreferences privacyPreferences;

    private MobileFuse() {}

    public static void setPrivacyPreferences(MobileFusePrivacyPreferences preferences) {
        privacyPreferences = preferences;
    }

    public static MobileFusePrivacyPreferences getPrivacyPreferences() { return privacyPreferences; }

    public static void init(SdkInitListener listener) {
        listener.onInitSuccess();
    }

    public static void init(Context context, String appKey, SdkInitListener listener) {
        listener.onInitSuccess();
    }
}
