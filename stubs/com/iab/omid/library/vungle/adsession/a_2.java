/*
 * Plain stand-in for OMID's (vungle build) internal ad session (not the real SDK): only its state
 * publisher.
 */
package com.iab.omid.library.vungle.adsession;

import com.iab.omid.library.vungle.publisher.AdSessionStatePublisher;

public class a_2 {
    private final AdSessionStatePublisher publisher = new AdSessionStatePublisher();

    public AdSessionStatePublisher d() { return publisher; }
}
