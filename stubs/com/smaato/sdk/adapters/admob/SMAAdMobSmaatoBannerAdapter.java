/*
 * Plain stand-in for com.smaato.sdk.adapters.admob.SMAAdMobSmaatoBannerAdapter of the Smaato AdMob
 * adapter (not the real adapter): the banner adapter that the manifest names; it extends the
 * project's SMAAdMobAdapter and loads the project's SMAAdMobBannerViewAd.
 */
package com.smaato.sdk.adapters.admob;

import android.app.Application;
import android.text.TextUtils;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.smaato.sdk.adapters.admob.banner.SMAAdMobBannerViewAd;
import com.smaato.sdk.banner.ad.BannerAdSize;

/**
 * The Smaato banner adapter that AdMob mediation loads by class name: starts the Smaato SDK for
 * the request's publisher when needed and loads one SMAAdMobBannerViewAd.
 */
public class SMAAdMobSmaatoBannerAdapter extends SMAAdMobAdapter {

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration configuration,
                             MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        if (isNotInitialised(configuration)) {
            initialiseSdk(configuration, (Application) configuration.getContext().getApplicationContext());
        }
        String adSpaceId = extractAdspaceId(configuration);
        if (TextUtils.isEmpty(adSpaceId)) {
            callback.onFailure(SMAAdError.createInvalidRequestError("Smaato adSpaceId is missing."));
            return;
        }
        SMAAdMobBannerViewAd bannerViewAd = new SMAAdMobBannerViewAd();
        DestroyActionsList.add(bannerViewAd::onDestroy);
        bannerViewAd.loadAd(adSpaceId, bannerAdSize(configuration.getAdSize()), configuration.getContext(), callback);
    }

    private static BannerAdSize bannerAdSize(AdSize adSize) {
        if (adSize != null && adSize.getWidth() == 300 && adSize.getHeight() == 250) {
            return BannerAdSize.MEDIUM_RECTANGLE_300x250;
        }
        if (adSize != null && adSize.getWidth() == 728 && adSize.getHeight() == 90) {
            return BannerAdSize.LEADERBOARD_728x90;
        }
        return BannerAdSize.XX_LARGE_320x50;
    }
}
