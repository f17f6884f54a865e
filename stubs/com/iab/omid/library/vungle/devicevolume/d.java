/*
 * Plain stand-in for OMID's (vungle build) volume observer (not the real SDK): while registered it
 * reports each system settings change's music volume to its listener.
 */
package com.iab.omid.library.vungle.devicevolume;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public final class d extends ContentObserver {
    private final Context context;
    private final a_2 reading;
    private final c listener;

    public d(Handler handler, Context context, a_2 reading, c listener) {
        super(handler);
        this.context = context;
        this.reading = reading;
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        listener.a(reading.a(context));
    }

    /** Starts observing. */
    public void b() {
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    /** Stops observing. */
    public void c() {
        context.getContentResolver().unregisterContentObserver(this);
    }
}
