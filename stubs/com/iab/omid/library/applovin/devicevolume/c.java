/*
 * Plain stand-in for OMID's (applovin build) device volume listener (not the real SDK).
 */
package com.iab.omid.library.applovin.devicevolume;

public interface c {
    void a(float volume);
}
