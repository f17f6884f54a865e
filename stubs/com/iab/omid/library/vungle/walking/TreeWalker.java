/*
 * Plain stand-in for OMID's (vungle build) TreeWalker (not the real SDK): only whether it walks.
 */
package com.iab.omid.library.vungle.walking;

public final class TreeWalker {
    private static final TreeWalker instance = new TreeWalker();
    private boolean running;

    public static TreeWalker getInstance() { return instance; }

    /** Starts walking. */
    public void h() { running = true; }

    /** Pauses walking. */
    public void g() { running = false; }

    /** Stops walking. */
    public void j() { running = false; }

    public boolean isRunning() { return running; }
}
