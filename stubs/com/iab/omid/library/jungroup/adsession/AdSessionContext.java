/*
 * Plain stand-in for OMID (jungroup build) AdSessionContext (not the real SDK): the context of an
 * HTML ad session, which needs a partner and a web view, as in the SDK.
 */
package com.iab.omid.library.jungroup.adsession;

import android.webkit.WebView;

public final class AdSessionContext {
    private AdSessionContext() {}

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl,
                                                              String customReferenceData) {
        if (partner == null) throw new IllegalArgumentException("Partner is null");
        if (webView == null) throw new IllegalArgumentException("WebView is null");
        return new AdSessionContext();
    }
}
