/*
 * Plain stand-in for Google Mobile Ads' MediationBannerAdCallback (not the real SDK).
 */
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback {
    void reportAdImpression();
    void reportAdClicked();
    void onAdOpened();
    void onAdLeftApplication();
}
