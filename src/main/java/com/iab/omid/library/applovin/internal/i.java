/*
 * Lazily created shared instance that keeps the last reported volume and pushes each change to
 * every entry in a registry's collection. a(Context) builds the observer stored in field d, which
 * d() and e() then use, so it must run before them. d() registers this instance with b.g() and
 * starts the observer, and e() stops it. Boolean callbacks are passed on to TreeWalker.
 */
package com.iab.omid.library.applovin.internal;

import android.content.Context;
import android.os.Handler;

import com.iab.omid.library.applovin.walking.TreeWalker;

import java.util.Iterator;

public class i implements d.a_2, com.iab.omid.library.applovin.devicevolume.c
{
	/**
	 * Shared instance, built once by c() with new factory and volume source objects.
	 */
	private static i f;
	private com.iab.omid.library.applovin.devicevolume.d d;
	private c e;
	private float a;
	private final com.iab.omid.library.applovin.devicevolume.e b_3;
	private final com.iab.omid.library.applovin.devicevolume.b c_3;

	public i(final com.iab.omid.library.applovin.devicevolume.e b_3, final com.iab.omid.library.applovin.devicevolume.b c_3) {
		this.a = 0.0f;
		this.b_3 = b_3;
		this.c_3 = c_3;
	}

	private c a() {
		c registry;
		// Fetches c.c() on first use and caches it in field e.
		if ((registry = this.e) == null) {
			registry = c.c();
			this.e = registry;
		}
		return registry;
	}

	public static i c() {
		i instance;
		if ((instance = i.f) == null) {
			final com.iab.omid.library.applovin.devicevolume.b volumeSource = new com.iab.omid.library.applovin.devicevolume.b();
			final com.iab.omid.library.applovin.devicevolume.e observerFactory = new com.iab.omid.library.applovin.devicevolume.e();
			instance = new i(observerFactory, volumeSource);
			i.f = instance;
		}
		return instance;
	}

	@Override
	public void a(final float a) {
		// Stored first so that b() returns the new value; each registry entry then receives the
		// same volume through its d() member.
		this.a = a;
		final Iterator<com.iab.omid.library.applovin.adsession.a_2> iterator = this.a().a().iterator();
		while (iterator.hasNext()) {
			iterator.next().d().a(a);
		}
	}

	public void a(final Context context) {
		final com.iab.omid.library.applovin.devicevolume.a_2 volume = this.c_3.a();
		// Passes this instance as the callback, so volume changes come back through a(float).
		this.d = this.b_3.a(new Handler(), context, volume, this);
	}

	@Override
	public void a(final boolean b) {
		final TreeWalker instance = TreeWalker.getInstance();
		if (b) {
			instance.h();
			return;
		}
		instance.g();
	}

	public float b() {
		return this.a;
	}

	/**
	 * Throws NullPointerException on the last step unless a(Context) has already set field d.
	 */
	public void d() {
		b.g().a(this);
		b.g().e();
		TreeWalker.getInstance().h();
		this.d.b();
	}

	public void e() {
		TreeWalker.getInstance().j();
		b.g().f();
		this.d.c();
	}
}
