/*
 * Hooks the platform backup service so that each full backup records the current time, in epoch
 * milliseconds, under a fixed key in the default shared preferences, and a quota overrun sets that
 * value to 0. The key/value callbacks do nothing, so backup data comes only from the full-backup
 * path the superclass runs.
 */
package com.pelromex.babytracker_android.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.Date;

public class AndroidBackupAgent extends BackupAgent {

    @Override
    public void onFullBackup(FullBackupDataOutput data) throws IOException {
        // The superclass writes the app's files to the backup first; the timestamp is recorded
        // only if that call returns without throwing.
        super.onFullBackup(data);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                // log the last backup time
                synchronized ("BabyTrackerAndroidBackupTimeKey") {
                    // Date.getTime gives milliseconds since the epoch; apply writes
                    // asynchronously, so the value may reach disk after this method has returned.
                    editor.putLong("BabyTrackerAndroidBackupTimeKey", (new Date()).getTime());
                    editor.apply();
                }
            }
        }
    }

    @Override
    public void onQuotaExceeded(long backupDataBytes, long quotaBytes) {
        super.onQuotaExceeded(backupDataBytes, quotaBytes);
        SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                // reset the last backup time
                synchronized ("BabyTrackerAndroidBackupTimeKey") {
                    editor.putLong("BabyTrackerAndroidBackupTimeKey", 0);
                    editor.apply();
                }
            }
        }
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        // key/value backup is not supported
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
            throws IOException {
        // key/value backup is not supported
    }
}
