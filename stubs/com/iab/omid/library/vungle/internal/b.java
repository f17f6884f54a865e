/*
 * Plain stand-in for OMID's (vungle build) internal app state watcher (not the real SDK): tells
 * its listener whether the app runs in the foreground while it is started.
 */
package com.iab.omid.library.vungle.internal;

public final class b {
    private static final b instance = new b();
    private d.a_2 listener;

    public static b h() { return instance; }

    public void a(d.a_2 listener) { this.listener = listener; }

    /** Clears the listener. */
    public void e() { listener = null; }

    /** Starts watching. */
    public void f() {
        if (listener != null) listener.a(true);
    }

    /** Stops watching. */
    public void g() {}
}
