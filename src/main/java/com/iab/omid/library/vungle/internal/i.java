/*
 * Relays volume reports from an observer to ad-session agents. The first c() call builds one
 * shared instance with new factory objects. a(Context) asks the observer factory for an observer
 * that reports back to this object on a new Handler. e() and f() start and stop that observer
 * together with the b.h() handler and the TreeWalker. Each report is stored and pushed to every
 * agent the cached registry returns.
 */
package com.iab.omid.library.vungle.internal;

import android.content.Context;
import android.os.Handler;

import com.iab.omid.library.vungle.walking.TreeWalker;

public class i  implements d.a_2, com.iab.omid.library.vungle.devicevolume.c {
    private static i f;
    private com.iab.omid.library.vungle.devicevolume.d d;
    private final com.iab.omid.library.vungle.devicevolume.e b_3;
    private final com.iab.omid.library.vungle.devicevolume.b c_3;
    private c e;
    private float a = 0.0F;

    /**
     * Fetches c.c() only on first use and caches it in e, so later calls reuse the same registry.
     */
    private c a() {
        c registry;

        if(this.e != null) {
            registry = this.e;
        } else {
            registry = c.c();
            this.e = registry;
        }

        return registry;
    }

    public static  i c() {
        i volumeController = f;
        if (volumeController == null) {
            com.iab.omid.library.vungle.devicevolume.b settingsFactory = new com.iab.omid.library.vungle.devicevolume.b();
            com.iab.omid.library.vungle.devicevolume.e observerFactory = new com.iab.omid.library.vungle.devicevolume.e();
            volumeController = new i(observerFactory, settingsFactory);
            f = volumeController;
        }

        return volumeController;
    }

    public i( com.iab.omid.library.vungle.devicevolume.e factory,  com.iab.omid.library.vungle.devicevolume.b settingsFactory) {
        this.b_3 = factory;
        this.c_3 = settingsFactory;
    }

    @Override
    public void a(float volume) {
        // Kept before forwarding so b() returns the latest value, which is 0.0 until the first
        // report.
        this.a = volume;

        for (com.iab.omid.library.vungle.adsession.a_2 agent : this.a().a()) {
            agent.d().a(volume);
        }
    }

    public void a(Context context) {
        com.iab.omid.library.vungle.devicevolume.a_2 settings = this.c_3.a();
        // Must run before e() or f(): both dereference this.d, which only this method sets.
        com.iab.omid.library.vungle.devicevolume.d observer = this.b_3.a(new Handler(), context, settings, this);
        this.d = observer;
    }

    @Override
    public void a(boolean isRunning) {
        TreeWalker walker = TreeWalker.getInstance();
        if(isRunning) {
            walker.h();
        } else {
            walker.g();
        }
    }

    public float b() {
        return this.a;
    }

    public void d() {
       b.h().e();
    }

    public void e() {
        b handler = b.h();
        handler.a(this);
        handler.f();
        TreeWalker.getInstance().h();
        this.d.b();
    }

    public void f() {
        TreeWalker.getInstance().j();
        b handler = b.h();
        handler.g();
        this.d.c();
    }
}
