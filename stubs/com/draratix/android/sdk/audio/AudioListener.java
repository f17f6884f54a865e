/*
 * Plain stand-in for com.draratix.android.sdk.audio.AudioListener of the bundled ad SDK (not the
 * real SDK): what the ad script asks the native audio listener.
 */
package com.draratix.android.sdk.audio;

public interface AudioListener {
    String getAudioCategory();
    boolean getIsMuted();
    double getVolume();
    void setActive(boolean active, long time);
    String startAudioSession();
}
