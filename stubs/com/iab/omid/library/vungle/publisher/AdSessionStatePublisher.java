/*
 * Plain stand-in for OMID's (vungle build) AdSessionStatePublisher (not the real SDK): takes the
 * device volume published to the session; nothing is sent on from here.
 */
package com.iab.omid.library.vungle.publisher;

public class AdSessionStatePublisher {
    public void a(float volume) {}
}
