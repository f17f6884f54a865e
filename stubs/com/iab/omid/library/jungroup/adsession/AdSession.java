/*
 * Plain stand-in for OMID (jungroup build) AdSession (not the real SDK): takes the ad view and the
 * start; nothing is measured or sent.
 */
package com.iab.omid.library.jungroup.adsession;

import android.view.View;

public final class AdSession {
    private AdSession() {}

    /**
     * Null arguments pass here; OMID's createAdSession refuses them.
     */
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession();
    }

    public void registerAdView(View adView) {}

    public void start() {}
}
