/*
 * Immutable value pairing a stream's current volume with its maximum level. Equality, hashing and
 * text all treat the minimum as the constant 0.
 */
package com.draratix.android.sdk.audio;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VolumeState {
    public final int currentVolume;
    public final int maxVolumeLevel;

    // The minimum level is always reported as 0; the argument is not stored.
    public VolumeState(int currentVolume, int maxVolumeLevel, int minVolumeLevel) {
        this.currentVolume = currentVolume;
        this.maxVolumeLevel = maxVolumeLevel;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VolumeState)) {
            return false;
        }
        VolumeState volumeState = (VolumeState) obj;
        // Only the two stored levels are compared; there is no minimum field to check.
        if (this.currentVolume != volumeState.currentVolume) {
            return false;
        }
        return this.maxVolumeLevel == volumeState.maxVolumeLevel;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31 and adds the hash of the constant 0, which keeps it
        // consistent with equals. For example, (3, 15) gives (3*31+15)*31 + 0 = 3348.
        int result = Integer.hashCode(this.currentVolume) * 31;
        result = (Integer.hashCode(this.maxVolumeLevel) + result) * 31;
        return Integer.hashCode(0) + result;
    }

    @Override
    @NotNull
    public final String toString() {
        // The minimum is printed as a literal 0 because no field holds it.
        return "Volume(currentVolume=" + this.currentVolume + ", maxVolumeLevel=" + this.maxVolumeLevel + ", minVolumeLevel=0)";
    }
}
