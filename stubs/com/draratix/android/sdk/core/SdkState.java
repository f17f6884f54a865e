/*
 * Plain stand-in for com.draratix.android.sdk.core.SdkState of the bundled ad SDK (not the real
 * SDK): holds the app's audio ad listener.
 */
package com.draratix.android.sdk.core;

public final class SdkState {
    public interface AudioAdListener {
        void onAdAudioStart();
        void onAdAudioEnd();
    }

    public static final SdkState instance = new SdkState();

    private volatile AudioAdListener audioAdListener;

    private SdkState() {}

    public AudioAdListener getAudioAdListener() { return audioAdListener; }

    public void setAudioAdListener(AudioAdListener audioAdListener) { this.audioAdListener = audioAdListener; }
}
