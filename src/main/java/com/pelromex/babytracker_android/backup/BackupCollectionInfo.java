/*
 * Plain holder pairing a list of backup file entries with one last-backup time.
 */
package com.pelromex.babytracker_android.backup;

import java.util.ArrayList;
import java.util.Date;

public class BackupCollectionInfo {
    public ArrayList<BackupFileInfo> backupList;
    public Date lastBackupTime;

    public BackupCollectionInfo() {
    }
}
