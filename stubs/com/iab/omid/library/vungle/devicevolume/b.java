/*
 * Plain stand-in for OMID's (vungle build) factory of the device volume reading (not the real SDK).
 */
package com.iab.omid.library.vungle.devicevolume;

public final class b {
    public a_2 a() { return new a_2(); }
}
