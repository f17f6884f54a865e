/*
 * Plain stand-in for com.draratix.android.sdk.audio.AudioEventListener of the bundled ad SDK
 * (not the real SDK).
 */
package com.draratix.android.sdk.audio;

public interface AudioEventListener {
    void onAudioStart();
    void onAudioEnd();
}
