/*
 * Plain stand-in for OMID (jungroup build) AdEvents (not the real SDK): only the type OmSessionHandle holds.
 */
package com.iab.omid.library.jungroup.adsession;

public final class AdEvents {
    private AdEvents() {}
}
