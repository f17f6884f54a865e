/*
 * Plain stand-in for OMID (jungroup build) Partner (not the real SDK): only the type the OM session
 * classes hold.
 */
package com.iab.omid.library.jungroup.adsession;

public final class Partner {
    private Partner() {}
}
