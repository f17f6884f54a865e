/*
 * Plain stand-in for com.draratix.android.sdk.core.SdkState of the bundled ad SDK (not the real
 * SDK): the app sets no audio ad listener, so there is none to tell.
 */
package com.draratix.android.sdk.core;

public final class SdkState {
    public interface AudioAdListener {
        void onAdAudioStart();
        void onAdAudioEnd();
    }

    public static final SdkState instance = new SdkState();

    private SdkState() {}

    public AudioAdListener getAudioAdListener() { return null; }
}
