/*
 * Plain stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (not the real
 * SDK): the banner callbacks the project overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
    public void onAdOpened() {}
    public void onAdLoaded() {}
    public void onAdClicked() {}
    public void onAdImpression() {}
}
