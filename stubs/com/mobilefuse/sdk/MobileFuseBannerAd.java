/*
 * Plain stand-in for com.mobilefuse.sdk.MobileFuseBannerAd of the MobileFuse SDK (not the real
 * SDK). No MobileFuse ad server is reached from here, so a load ends in onAdNotFilled.
 */
package com.mobilefuse.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MobileFuseBannerAd extends FrameLayout {
    public enum AdSize { BANNER_320x50, BANNER_300x50, BANNER_300x250, BANNER_728x90 }

    public interface Listener {
        void onAdLoaded();
        void onAdNotFilled();
    }

    private Listener listener;

    /**
     * placementId and adSize are ignored here; the real banner uses them for its request and size.
     */
    public MobileFuseBannerAd(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setListener(Listener listener) { this.listener = listener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdNotFilled();
        });
    }
}
