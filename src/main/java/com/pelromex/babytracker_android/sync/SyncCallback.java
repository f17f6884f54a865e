/*
 * Receives progress and completion reports as SyncResult objects.
 */
package com.pelromex.babytracker_android.sync;

public interface SyncCallback {
    public void SyncPrograss(SyncResult result);
    public void SyncDone(SyncResult result);
}
