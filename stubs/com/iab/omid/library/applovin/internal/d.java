/*
 * Plain stand-in for an OMID (applovin build) internal class (not the real SDK): only its listener
 * of the app's foreground state, that internal.i implements.
 */
package com.iab.omid.library.applovin.internal;

public final class d {
    private d() {}

    public interface a_2 {
        void a(boolean isForeground);
    }
}
