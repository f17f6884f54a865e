/*
 * Plain stand-in for OMID's (vungle build) AdSessionStatePublisher (not the real SDK): keeps the
 * device volume last published to the session.
 */
package com.iab.omid.library.vungle.publisher;

public class AdSessionStatePublisher {
    private float deviceVolume;

    public void a(float volume) { deviceVolume = volume; }

    public float getDeviceVolume() { return deviceVolume; }
}
