/*
 * Plain stand-in for OMID's (vungle build) device volume listener (not the real SDK).
 */
package com.iab.omid.library.vungle.devicevolume;

public interface c {
    void a(float volume);
}
