/*
 * Plain stand-in for OMID's (applovin build) factory of the volume observer (not the real SDK).
 */
package com.iab.omid.library.applovin.devicevolume;

import android.content.Context;
import android.os.Handler;

public final class e {
    public d a(Handler handler, Context context, a_2 reading, c listener) {
        return new d(handler, context, reading, listener);
    }
}
