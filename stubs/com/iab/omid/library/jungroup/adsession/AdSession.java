/*
 * Plain stand-in for OMID (jungroup build) AdSession (not the real SDK): records the ad view registered and whether the session
 * started; nothing is measured or sent.
 */
package com.iab.omid.library.jungroup.adsession;

import android.view.View;

public final class AdSession {
    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private View adView;
    private boolean started;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession(configuration, context);
    }

    public void registerAdView(View adView) { this.adView = adView; }

    public void start() { started = true; }

    public View getAdView() { return adView; }
    public boolean isStarted() { return started; }
    public AdSessionConfiguration getConfiguration() { return configuration; }
}
