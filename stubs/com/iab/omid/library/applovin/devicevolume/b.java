/*
 * Plain stand-in for OMID's (applovin build) factory of the device volume reading (not the real SDK).
 */
package com.iab.omid.library.applovin.devicevolume;

public final class b {
    public a_2 a() { return new a_2(); }
}
