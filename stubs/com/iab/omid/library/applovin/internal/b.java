/*
 * Plain stand-in for OMID's (applovin build) internal app state watcher (not the real SDK): tells
 * its listener whether the app runs in the foreground while it is started.
 */
package com.iab.omid.library.applovin.internal;

public final class b {
    private static final b instance = new b();
    private d.a_2 listener;

    public static b g() { return instance; }

    public void a(d.a_2 listener) { this.listener = listener; }

    /** Starts watching. */
    public void e() {
        if (listener != null) listener.a(true);
    }

    /** Stops watching. */
    public void f() {}
}
