/*
 * Single-method callback through which backup operations deliver a BackupResult.
 */
package com.pelromex.babytracker_android.backup;

public interface BackupCallback {
    void BackupDone(BackupResult result);
}
