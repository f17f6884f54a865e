/*
 * Plain stand-in for OMID's (applovin build) TreeWalker (not the real SDK): no ad view tree is walked
 * here, so starting, pausing and stopping it change nothing.
 */
package com.iab.omid.library.applovin.walking;

public final class TreeWalker {
    private static final TreeWalker instance = new TreeWalker();

    public static TreeWalker getInstance() { return instance; }

    /** Starts walking. */
    public void h() {}

    /** Pauses walking. */
    public void g() {}

    /** Stops walking. */
    public void j() {}
}
