/*
 * Bridges a Smaato BannerView to AdMob mediation callbacks. loadAd stores AdMob's load callback,
 * builds a BannerView with mediation metadata, and starts loading; the view then reports its
 * events back through this listener. On success, AdMob receives a banner whose view is the loaded
 * BannerView, and the callback it returns is kept for impression and click reporting. Load
 * failures and expiry go to the load callback's onFailure. onDestroy detaches and clears
 * everything, after which events are ignored.
 */
package com.smaato.sdk.adapters.admob.banner;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;

public class SMAAdMobBannerViewAd implements BannerView.EventListener {

    private static final String TAG = SMAAdMobBannerViewAd.class.getSimpleName();
    /**
     * Set in loadAd and cleared in onDestroy; receives the load outcome.
     */
    private MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback;
    /**
     * Null until onAdLoaded, so impressions or clicks before a successful load are dropped.
     */
    private MediationBannerAdCallback bannerAdCallback;
    @Nullable
    BannerView bannerView;

    public void loadAd(String adSpaceId, BannerAdSize adSize, Context context, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        bannerView = new BannerView(context);
        // With auto reload disabled, the view loads only on the explicit loadAd call below.
        bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
        // Registered before loading starts so the load result reaches this listener.
        bannerView.setEventListener(this);
        Log.d(TAG, "Load Smaato banner ad...");
        bannerView.setMediation(true);
        bannerView.setMediationAdapterVersion("25.4.0");
        Log.i("GoogleApiAvailability",  "25.4.0");
        bannerView.setMediationNetworkSDKVersion("25.4.0");
        bannerView.setMediationNetworkName("SMAAdMobSmaatoBannerAdapter");
        bannerView.loadAd(adSpaceId, adSize);
    }

    @Override
    public void onAdLoaded(BannerView bannerView) {
        Log.d(TAG, "Smaato banner ad loaded.");
        if (mediationAdLoadCallback != null) {
            // The lambda is the MediationBannerAd whose getView returns the loaded view passed to
            // this method.
            bannerAdCallback = mediationAdLoadCallback.onSuccess(() -> bannerView);
        }
    }

    @Override
    public void onAdFailedToLoad(BannerView bannerView, BannerError bannerError) {
        String errorMsg = "Smaato banner ad failed to load. Error: " + bannerError.toString();

        Log.e(TAG, errorMsg);

        if (mediationAdLoadCallback != null) {
            // createAdError maps the Smaato error kind to a numeric AdMob code.
            mediationAdLoadCallback.onFailure(createAdError(bannerError, errorMsg));
        }
    }

    @Override
    public void onAdImpression(BannerView bannerView) {
        if (bannerAdCallback != null) {
            bannerAdCallback.reportAdImpression();
        }
    }

    @Override
    public void onAdClicked(BannerView bannerView) {
        Log.d(TAG, "Smaato banner ad clicked.");

        if (bannerAdCallback != null) {
            // One click is reported as opened, clicked, then left application, in that order.
            bannerAdCallback.onAdOpened();
            bannerAdCallback.reportAdClicked();
            bannerAdCallback.onAdLeftApplication();
        }
    }

    @Override
    public void onAdTTLExpired(BannerView bannerView) {
        Log.d(TAG, "Smaato banner ad expired.");

        if (mediationAdLoadCallback != null) {
            // Expiry goes to the load callback as an invalid-request error.
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError("Smaato banner ad expired."));
        }
    }

    public void onDestroy() {
        if (bannerView != null) {
            // The listener is cleared before destroy so no further events reach this object.
            bannerView.setEventListener(null);
            bannerView.destroy();
        }

        mediationAdLoadCallback = null;
        bannerAdCallback = null;
        bannerView = null;
    }

    public static AdError createAdError(BannerError bannerError, String msg) {
        // INVALID_REQUEST maps to 1, NETWORK_ERROR to 2, NO_AD_AVAILABLE to 3, and any other error
        // to 0, all under the same domain.
        switch (bannerError) {
            case INVALID_REQUEST:
                return new AdError(1, msg, "com.smaato.android.sdk");
            case NETWORK_ERROR:
                return new AdError(2, msg, "com.smaato.android.sdk");
            case NO_AD_AVAILABLE:
                return new AdError(3, msg, "com.smaato.android.sdk");
            default:
                return new AdError(0, msg, "com.smaato.android.sdk");
        }
    }

}
