/*
 * Plain stand-in for OMID's (vungle build) device volume reading (not the real SDK): the music
 * stream volume as a fraction of its maximum.
 */
package com.iab.omid.library.vungle.devicevolume;

import android.content.Context;
import android.media.AudioManager;

public final class a_2 {
    public float a(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max <= 0 ? 0f : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
    }
}
