/*
 * Answers audio queries made from JavaScript. It exposes itself in the engine under a global name
 * and reports the music stream's category, mute flag and volume, taking the AudioManager from the
 * environment's shared volume observer. setActive registers or unregisters that observer for
 * system settings changes. Any method that reads the lazy observer creates it on first use.
 */
package com.draratix.android.sdk.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;
import android.provider.Settings;

import com.draratix.android.sdk.core.js.QuickJsEngine;
import com.draratix.android.sdk.utility.DraraTixLog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NativeAudioListener implements AudioListener {
    public final AudioEnvironment audioEnvironment;

    public NativeAudioListener(@NotNull QuickJsEngine jsBridge, @NotNull AudioEnvironment audioEnvironment) {
        this.audioEnvironment = audioEnvironment;
        jsBridge.exposeGlobal("HYPRNativeAudioListener", this);
    }

    @Override // com.draratix.android.sdk.audio.AudioListener
    @NotNull
    public final String getAudioCategory() {
        ((VolumeObserver) this.audioEnvironment.volumeObserver.getValue()).getClass();
        // The observer is forced into existence above, but the category returned is fixed whatever
        // its state.
        return "STREAM_MUSIC";
    }

    @Override // com.draratix.android.sdk.audio.AudioListener
    public final boolean getIsMuted() {
        ((VolumeObserver) this.audioEnvironment.volumeObserver.getValue()).getClass();
        // Always reports not muted; reading the observer above does not affect the result.
        return false;
    }

    @Override // com.draratix.android.sdk.audio.AudioListener
    public final double getVolume() {
        VolumeObserver volumeObserver = (VolumeObserver) this.audioEnvironment.volumeObserver.getValue();
        AudioManager audioManager = volumeObserver.getAudioManager();
        int streamVolume;
        try {
            // Never taken; lets the RemoteException handler below compile.
            if (false) {
                throw (RemoteException) null;
            }
            streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (RemoteException e) {
            DraraTixLog.e("DraraTixAudioManager", "There was an error getting the current volume.");
            // A failed read counts as silence instead of propagating the error.
            streamVolume = 0;
        }
        double currentVolume = streamVolume;
        AudioManager maxAudioManager = volumeObserver.getAudioManager();
        int streamMaxVolume;
        try {
            // Never taken; lets the RemoteException handler below compile.
            if (false) {
                throw (RemoteException) null;
            }
            streamMaxVolume = maxAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (RemoteException e) {
            DraraTixLog.e("DraraTixAudioManager", "There was an error getting stream's max volume.");
            // A failed max read falls back to 1, so the division below still yields a number.
            streamMaxVolume = 1;
        }
        // Returns a fraction of the maximum. For example, 7 of 15 gives about 0.467, and with both
        // reads failing it gives 0.0.
        return currentVolume / streamMaxVolume;
    }

    @Override // com.draratix.android.sdk.audio.AudioListener
    public final void setActive(boolean active, long time) {
        AudioEnvironment environment = this.audioEnvironment;
        Context context = environment.context;
        if (active) {
            // Passing true watches every URI beneath the system settings URI, so a change to any
            // setting under it reaches the observer.
            context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, (VolumeObserver) environment.volumeObserver.getValue());
        } else {
            // Unregisters the same lazy instance that was registered; calling with false first
            // still creates the observer.
            context.getContentResolver().unregisterContentObserver((VolumeObserver) environment.volumeObserver.getValue());
        }
    }

    @Override // com.draratix.android.sdk.audio.AudioListener
    @Nullable
    public final String startAudioSession() {
        // No audio session is started, so callers always get null.
        return null;
    }
}
