/*
 * Plain stand-in for OMID's (vungle build) internal registry of ad sessions (not the real SDK): no ad
 * session is started in this build, so it holds none.
 */
package com.iab.omid.library.vungle.internal;

import com.iab.omid.library.vungle.adsession.a_2;

import java.util.Collection;
import java.util.Collections;

public final class c {
    private static final c instance = new c();

    public static c c() { return instance; }

    /** The active ad sessions. */
    public Collection<a_2> a() { return Collections.emptyList(); }
}
