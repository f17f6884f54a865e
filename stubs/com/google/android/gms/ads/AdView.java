/*
 * Plain stand-in for com.google.android.gms.ads.AdView of Google Mobile Ads (not the real SDK):
 * there is no ad server here, so a loaded banner is a plain grey placeholder view, and the
 * listener hears onAdLoaded for it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /** No ad server is asked here, so neither is used. */
    public void setAdUnitId(String adUnitId) {}
    public void setAdSize(AdSize adSize) {}
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    /** No mediation network filled the placeholder. */
    public ResponseInfo getResponseInfo() { return null; }

    /**
     * The request is ignored and every load succeeds, so onAdFailedToLoad never fires.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            removeAllViews();
            View placeholder = new View(getContext());
            placeholder.setBackgroundColor(Color.LTGRAY);
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    /**
     * Empty here; the SDK's AdView pauses and resumes its ad processing.
     */
    public void resume() {}
    public void pause() {}

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
