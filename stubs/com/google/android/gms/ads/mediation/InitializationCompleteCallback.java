/*
 * Plain stand-in for Google Mobile Ads' InitializationCompleteCallback (not the real SDK).
 */
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();
    void onInitializationFailed(String error);
}
