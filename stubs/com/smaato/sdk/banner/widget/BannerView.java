/*
 * Plain stand-in for com.smaato.sdk.banner.widget.BannerView of the Smaato SDK (not the real
 * SDK). No Smaato ad server is reached from here, so a load ends in NO_AD_AVAILABLE.
 */
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;

public class BannerView extends FrameLayout {
    public interface EventListener {
        void onAdLoaded(BannerView bannerView);
        void onAdFailedToLoad(BannerView bannerView, BannerError bannerError);
        void onAdImpression(BannerView bannerView);
        void onAdClicked(BannerView bannerView);
        void onAdTTLExpired(BannerView bannerView);
    }

    private EventListener eventListener;

    public BannerView(Context context) {
        super(context);
    }

    /**
     * The reload interval and the mediation settings are ignored here; Smaato's BannerView applies
     * them to its loads.
     */
    public void setAutoReloadInterval(AutoReloadInterval interval) {}
    public void setEventListener(EventListener listener) { this.eventListener = listener; }
    public void setMediation(boolean mediation) {}
    public void setMediationAdapterVersion(String version) {}
    public void setMediationNetworkSDKVersion(String version) {}
    public void setMediationNetworkName(String name) {}

    public void loadAd(String adSpaceId, BannerAdSize adSize) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventListener != null) eventListener.onAdFailedToLoad(this, BannerError.NO_AD_AVAILABLE);
        });
    }

    public void destroy() { removeAllViews(); }
}
