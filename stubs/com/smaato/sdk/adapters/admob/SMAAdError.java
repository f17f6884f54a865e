/*
 * Plain stand-in for com.smaato.sdk.adapters.admob.SMAAdError of the Smaato AdMob adapter (not
 * the real adapter): the error that the project's SMAAdMobBannerViewAd reports.
 */
package com.smaato.sdk.adapters.admob;

import com.google.android.gms.ads.AdError;

/**
 * AdMob errors of the Smaato adapters, in the Smaato error domain.
 */
public final class SMAAdError {

    private static final String ERROR_DOMAIN = "com.smaato.android.sdk";

    private SMAAdError() {
    }

    /**
     * Code 1, the same code an invalid request from the Smaato SDK maps to.
     */
    public static AdError createInvalidRequestError(String message) {
        return new AdError(1, message, ERROR_DOMAIN);
    }
}
