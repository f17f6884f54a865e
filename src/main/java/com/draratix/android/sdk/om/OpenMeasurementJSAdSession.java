/*
 * Builds an Open Measurement HTML ad session for a web view from a partner and a JSON config
 * string, then registers the view and starts the session. createSession parses the config, builds
 * the session context, then the configuration, then the session itself. A null result or an
 * IllegalArgumentException at any step is logged, and the steps after it are skipped.
 */
package com.draratix.android.sdk.om;

import android.webkit.WebView;

import com.draratix.android.sdk.utility.DraraTixLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates, configures and starts an Open Measurement ad session for a web view.
 */
public final class OpenMeasurementJSAdSession {
    public final com.iab.omid.library.jungroup.adsession.Partner partner;

    // This is a JSON blob
    public final java.lang.String configJson;
    
    /**
     * Null until createSession gets a session from the OM SDK; assigned only there.
     */
    public com.iab.omid.library.jungroup.adsession.AdSession adSession;
    
    public OpenMeasurementJSAdSession(com.iab.omid.library.jungroup.adsession.Partner partner, String configJson) {
        this.partner = partner;
        this.configJson = configJson;
    }

    /**
     * configJson must hold a boolean forVideo, or a JSONException is thrown before any OM call;
     * customData may be missing or JSON null, and both give null.
     */
    public final void createSession(WebView view) throws JSONException {
        // Video impression owner defaults to NONE
        com.iab.omid.library.jungroup.adsession.Owner videoImpressionOwner = com.iab.omid.library.jungroup.adsession.Owner.NONE;

        JSONObject obj = new JSONObject(configJson);
        boolean forVideo = obj.getBoolean("forVideo");
        String customData = obj.isNull("customData") ? null : obj.getString("customData");

        // Example: {"forVideo":true} gives JavaScript the video impression owner, while
        // {"forVideo":false,"customData":"x"} keeps NONE and passes "x" as custom data.
        if (forVideo) {
            videoImpressionOwner = com.iab.omid.library.jungroup.adsession.Owner.JAVASCRIPT;
        }
        try {
            com.iab.omid.library.jungroup.adsession.AdSessionContext adSessionContext =
                com.iab.omid.library.jungroup.adsession.AdSessionContext
                    .createHtmlAdSessionContext(partner, view, null, customData);
            if (adSessionContext == null) {
                DraraTixLog.e(getClass().getSimpleName(), "OM AdSessionContext is null.");
            } else {
                // Creative type, impression type and impression owner are always delegated to
                // JavaScript; only the video owner varies, and false turns off isolation of
                // verification scripts.
                com.iab.omid.library.jungroup.adsession.AdSessionConfiguration adSessionConfiguration =
                    com.iab.omid.library.jungroup.adsession.AdSessionConfiguration
                        .createAdSessionConfiguration(
                            com.iab.omid.library.jungroup.adsession.CreativeType.DEFINED_BY_JAVASCRIPT,
                            com.iab.omid.library.jungroup.adsession.ImpressionType.DEFINED_BY_JAVASCRIPT,
                            com.iab.omid.library.jungroup.adsession.Owner.JAVASCRIPT,
                            videoImpressionOwner,
                            false
                    );
                
                if (adSessionConfiguration == null) {
                    DraraTixLog.e(getClass().getSimpleName(), "OM AdSessionConfiguration is null.");
                } else {
                    adSession = com.iab.omid.library.jungroup.adsession.AdSession.createAdSession(
                        adSessionConfiguration,
                        adSessionContext
                    );
                    if (adSession == null) {
                        DraraTixLog.e(getClass().getSimpleName(), "OM AdSession is null.");
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException from the OM calls is caught here; JSON errors have
            // already been thrown above.
            DraraTixLog.e(getClass().getSimpleName(),
                    "Error creating or configuring open measurement ad session: " + e.getLocalizedMessage());
        }

        // The view is registered before the session starts; both calls are skipped when no session
        // exists.
        if (adSession != null) {
            adSession.registerAdView(view);
        }
        if (adSession != null) {
            adSession.start();
        }
    }
}
