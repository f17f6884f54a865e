/*
 * Plain stand-in for Google Mobile Ads' OnInitializationCompleteListener (not the real SDK).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
