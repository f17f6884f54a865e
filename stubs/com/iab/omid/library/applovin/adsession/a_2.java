/*
 * Plain stand-in for OMID's (applovin build) internal ad session (not the real SDK): only its state
 * publisher.
 */
package com.iab.omid.library.applovin.adsession;

import com.iab.omid.library.applovin.publisher.AdSessionStatePublisher;

public class a_2 {
    private final AdSessionStatePublisher publisher = new AdSessionStatePublisher();

    public AdSessionStatePublisher d() { return publisher; }
}
