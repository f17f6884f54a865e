/*
 * Keeps backups as files in the app's local backup folder and reports results through
 * BackupCallback, posting successes on the main looper. A backup exports a database clone, or
 * takes a given clone file, and copies it under a name BackupFileInfo builds from device and time.
 * A restore copies and unzips a chosen file and imports it. Listing, the newest-own-backup summary
 * and pruning all start from getBackupList. scheduleBackup, doBackup and backupReturned form a
 * repeating chain on the constructor's looper, guarded by the shared scheduledBackup flag and
 * gated on the cloud type being GoogleDrive.
 */
package com.pelromex.babytracker_android.backup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Configuration;
import com.pelromex.babytracker_android.utility.URLUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class BackupLocalImple extends BackupImple {
    static final XLogger log = XLoggerFactory.getXLogger(BackupLocalImple.class);

    /**
     * Scans the folder synchronously on the calling thread. A file is kept only if
     * BackupFileInfo.getInstance accepts its name, and its path is then filled in. The list is
     * sorted by BackupFileInfo's natural order and posted to the callback with result code 0. With
     * a null callback the scan still runs but nothing is reported.
     */
    @Override
    public void getBackupList(final BackupCallback callback, final Object callContext) {
        log.entry("getBackupList");
        final ArrayList<BackupFileInfo> ret = new ArrayList<BackupFileInfo>();
        File backupFolder = URLUtility.getAppBackupFolder(context);
        for (File file : backupFolder.listFiles()) {
            BackupFileInfo info = BackupFileInfo.getInstance(file.getName());
            if (info != null) {
                info.path = file.getPath();
                ret.add(info);
            }
        }
        if (callback != null) {
            Collections.sort(ret);
            // The result is built inside the runnable, so the callback runs on the main thread,
            // not on the caller's.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BackupResult result = new BackupResult();
                    result.resultCode = 0;
                    result.resultValue = ret;
                    result.callContext = callContext;
                    callback.BackupDone(result);
                }
            });
        }

    }

    /**
     * Runs getBackupList, and in its callback, which arrives on the main looper, finds the latest
     * timestamp among this device's backups. It then posts the full list and that time as a
     * BackupCollectionInfo. lastBackupTime stays null when no entry carries this device's ID.
     */
    @Override
    public void getBackupCollection(final BackupCallback callback, final Object callContext) {
        log.entry("getBackupCollection");
        getBackupList(new BackupCallback() {
            @Override
            public void BackupDone(BackupResult result) {
                if (result.resultCode == 0) {
                    final ArrayList<BackupFileInfo> list = (ArrayList<BackupFileInfo>) result.resultValue;
                    Configuration config = SingletoneHolder.getInstance(context).getConfiguration();
                    final String deviceID = config.getDeviceID();
                    Date maxDate = null;
                    for (BackupFileInfo info : list) {
                        // Entries from other devices or with no device ID are skipped. A null
                        // maxDate is taken over by the next match, even when that match was seeded
                        // by a null timestamp. After that, only a strictly newer time replaces it:
                        // own times 10:00, 12:00 and 11:00 give 12:00.
                        if (info.deviceID != null && info.deviceID.equals(deviceID)) {
                            if (maxDate == null) {
                                maxDate = info.timestamp;
                            } else {
                                if (info.timestamp != null && info.timestamp.getTime() > maxDate.getTime()) {
                                    maxDate = info.timestamp;
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        // Copied into a final local so the runnable can capture it.
                        final Date lastBackup = maxDate;
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                BackupCollectionInfo collectionInfo = new BackupCollectionInfo();
                                collectionInfo.backupList = list;
                                collectionInfo.lastBackupTime = lastBackup;
                                BackupResult result = new BackupResult();
                                result.resultCode = 0;
                                result.resultValue = collectionInfo;
                                result.callContext = callContext;
                                callback.BackupDone(result);
                            }
                        });
                    }
                } else {
                    // A failed list result is passed on unchanged, keeping the callContext
                    // getBackupList put in it.
                    if (callback != null) {
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.BackupDone(result);
                            }
                        });
                    }
                }
            }
        }, callContext);
    }

    /**
     * Blocks the calling thread while the database exports a clone, then copies the clone into the
     * backup folder under the name derived from this device's name, ID and the current time. The
     * last-backup time is stored first, so even a failed attempt resets scheduleBackup's 24-hour
     * wait. Success is posted with no result value.
     */
    @Override
    public void doBackup(final BackupCallback callback, final Object callContext) {
        log.entry("doBackup");
        Configuration config = SingletoneHolder.getInstance(context).getConfiguration();
        config.setLastBackupTime(new Date());
        // The latch and cloneResult carry the export result from the database callback back to
        // this thread. await returns only after countDown, so that callback has to arrive on
        // another thread.
        final CountDownLatch signal = new CountDownLatch(1);
        final DatabaseResult cloneResult = new DatabaseResult();
        if (dbService == null) {
            log.error("doBackup on dbService == null");
            doErrorCallback(callback, callContext);
            return;
        }
        dbService.exportDataCloneAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                cloneResult.resultCode = result.resultCode;
                cloneResult.resultValue = result.resultValue;
                signal.countDown();
            }
        }, null);
        try {
            // An interrupt ends the wait early; the stack trace is logged and the backup is
            // reported as failed.
            signal.await();
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            String errorString = ex.getMessage() + "\r\n" + exceptionAsString;
            log.error(errorString);
            doErrorCallback(callback, callContext);
            return;
        }
        if (cloneResult.resultCode == 0) {
            // On success the database result value is expected to be the clone File.
            File cloneFile = (File) cloneResult.resultValue;
            BackupFileInfo backupFileInfo = new BackupFileInfo();
            backupFileInfo.deviceName = SingletoneHolder.getInstance(context).getConfiguration().getDeviceName();
            backupFileInfo.deviceID = SingletoneHolder.getInstance(context).getConfiguration().getDeviceID();
            backupFileInfo.timestamp = new Date();
            File backupFolder = URLUtility.getAppBackupFolder(context);
            File destFile = new File(backupFolder, backupFileInfo.getFileName());
            boolean copyCloneResult = URLUtility.copyFile(cloneFile, destFile);
            if (!copyCloneResult) {
                log.error("can not copy clone file to backup folder");
                doErrorCallback(callback, callContext);
                return;
            }
            if (callback != null) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        BackupResult result = new BackupResult();
                        result.resultCode = 0;
                        result.callContext = callContext;
                        callback.BackupDone(result);
                    }
                });
            }
        } else {
            log.error("can not create upload clone data");
            doErrorCallback(callback, callContext);
        }
    }


    /**
     * Does the same copy step as doBackup for a clone file the caller supplies, so there is no
     * export and no waiting. It also stores the last-backup time first.
     */
    @Override
    public void doBackupCloneFile(final File cloneFile, final BackupCallback callback, final Object callContext) {
        log.entry("doBackupCloneFile");
        Configuration config = SingletoneHolder.getInstance(context).getConfiguration();
        config.setLastBackupTime(new Date());
        BackupFileInfo backupFileInfo = new BackupFileInfo();
        backupFileInfo.deviceName = SingletoneHolder.getInstance(context).getConfiguration().getDeviceName();
        backupFileInfo.deviceID = SingletoneHolder.getInstance(context).getConfiguration().getDeviceID();
        backupFileInfo.timestamp = new Date();
        File backupFolder = URLUtility.getAppBackupFolder(context);
        File destFile = new File(backupFolder, backupFileInfo.getFileName());
        boolean copyCloneResult = URLUtility.copyFile(cloneFile, destFile);
        if (!copyCloneResult) {
            log.error("can not copy clone file to backup folder");
            doErrorCallback(callback, callContext);
            return;
        }
        if (callback != null) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BackupResult result = new BackupResult();
                    result.resultCode = 0;
                    result.callContext = callContext;
                    callback.BackupDone(result);
                }
            });
        }
    }

    /**
     * Lists the backups, then moves pruning onto the constructor's looper, because the list
     * callback arrives on the main looper. Pruning runs only while the cloud type is GoogleDrive;
     * any other type, or a failed listing, reports an error.
     */
    @Override
    public void cleanOldBackup(final BackupCallback callback, final Object callContext) {
        log.entry("cleanOldBackup");
        getBackupList(new BackupCallback() {
            @Override
            public void BackupDone(BackupResult result) {
                if (result.resultCode == 0) {
                    final ArrayList<BackupFileInfo> list = (ArrayList<BackupFileInfo>) result.resultValue;
                    new Handler(myLooper).post(new Runnable() {
                        @Override
                        public void run() {

                            Configuration configuration = SingletoneHolder.getInstance(context).getConfiguration();
                            Configuration.CloudBackendType cloudType = configuration.getCloudType();
                            if (cloudType != Configuration.CloudBackendType.CloudBackendTypeGoogleDrive) {
                                doErrorCallback(callback, callContext);
                                return;
                            }

                            cleanBackupFromList(list, callback, callContext);
                        }
                    });
                } else {
                    doErrorCallback(callback, callContext);
                }
            }
        }, null);
    }

    /**
     * Sorts the list, reverses it, and deletes files from the front so that the last seven entries
     * remain. With 10 backups deleteCount is 3 and indices 0 to 2 are deleted; with 7 or fewer it
     * is zero or negative and nothing is deleted. A failed delete does not stop the loop, and one
     * error is reported at the end.
     */
    private void cleanBackupFromList(ArrayList<BackupFileInfo> list, final BackupCallback callback, final Object callContext) {
        log.entry("cleanBackupFromList");

        if (list == null) {
            doErrorCallback(callback, callContext);
            return;
        }

        Collections.sort(list);
        Collections.reverse(list);
        int deleteCount = list.size() - 7;
        boolean needCallError = false;
        for (int i = 0; i < deleteCount; i++) {
            BackupFileInfo info = list.get(i);
            File backupFile = new File(info.path);
            // delete signals failure by returning false, and a thrown exception such as
            // SecurityException is caught too, so the remaining files are still tried.
            try {
                boolean result = backupFile.delete();
                if (!result) {
                    needCallError = true;
                }
            } catch (Exception ex) {
                needCallError = true;
            }
        }

        if (needCallError) {
            doErrorCallback(callback, callContext);
        } else {
            if (callback != null) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        BackupResult result = new BackupResult();
                        result.resultCode = 0;
                        result.callContext = callContext;
                        callback.BackupDone(result);
                    }
                });
            }
        }
    }

    /**
     * Starts the repeating chain. It waits out what remains of 24 hours since the last backup,
     * runs doBackup on the constructor's looper, and hands the result to backupReturned, which
     * schedules the next round. The caller is told of success once the backup is scheduled, not
     * when it finishes. A cloud-type mismatch found later goes to the same callback through
     * doErrorCallback.
     */
    @Override
    public void scheduleBackup(final BackupCallback callback, final Object callContext) {
        log.entry("scheduleBackup");
        // needScheduleBackupAfterDBConnected records that a schedule was asked for before the
        // database service was available.
        if (dbService == null) {
            log.error("scheduleBackup failed on dbService null");
            needScheduleBackupAfterDBConnected = true;
            doErrorCallback(callback, callContext);
            return;
        }
        // Only one pending scheduled backup is allowed. A repeat call reports success without
        // posting a second timer. The flag is cleared in backupReturned or when the cloud type
        // no longer matches.
        if (scheduledBackup) {
            log.error("scheduleBackup failed on scheduled");
            if (callback != null) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        BackupResult result = new BackupResult();
                        result.resultCode = 0;
                        result.callContext = callContext;
                        callback.BackupDone(result);
                    }
                });
            }
            return;
        }
        // Set before the timer is posted, so calls arriving in the meantime take the branch above.
        scheduledBackup = true;


        Configuration configuration = SingletoneHolder.getInstance(context).getConfiguration();
        Date lastBackupTime = configuration.getLastBackupTime();
        long now = new Date().getTime();
        long dlt = now - lastBackupTime.getTime();
        // day is 86,400,000 ms. If the last backup was 20 hours ago, dlt is 72,000,000 and
        // waitMSecond is 14,400,000, so the timer fires in 4 hours. If it was 30 hours ago, the
        // wait is negative and the backup runs now.
        long day = 24 * 3600 * 1000;
        long waitMSecond = day - dlt;
        log.info("scheduleBackup, dlt: " + dlt + ", waitMSecond: " + waitMSecond);
        // The timer is used only when the last backup is not in the future, a day has not yet
        // passed, and a looper exists. A last-backup time ahead of the clock falls through to an
        // immediate backup.
        if (dlt >= 0 && waitMSecond > 0 && myLooper != null) {
            new Handler(myLooper).postDelayed(new Runnable() {
                @Override
                public void run() {

                    Configuration configuration = SingletoneHolder.getInstance(context).getConfiguration();
                    Configuration.CloudBackendType cloudType = configuration.getCloudType();
                    // The cloud type is checked again when the timer fires because it may have
                    // changed during the wait. On a mismatch, scheduledBackup is cleared so a
                    // later scheduleBackup call can schedule again.
                    if (cloudType != Configuration.CloudBackendType.CloudBackendTypeGoogleDrive) {
                        scheduledBackup = false;
                        doErrorCallback(callback, callContext);
                        log.error("scheduleBackup failed on wrong type");
                        return;
                    }

                    log.info("scheduleBackup start doBackup");
                    // doBackup blocks this looper thread while the export runs. Its success
                    // callback is posted on the main looper, so the handling is posted back here
                    // before backupReturned touches the shared flag.
                    doBackup(new BackupCallback() {
                        @Override
                        public void BackupDone(final BackupResult result) {
                            new Handler(myLooper).post(new Runnable() {
                                @Override
                                public void run() {
                                    log.info("scheduleBackup backupDone");

                                    Configuration configuration = SingletoneHolder.getInstance(context).getConfiguration();
                                    Configuration.CloudBackendType cloudType = configuration.getCloudType();
                                    if (cloudType != Configuration.CloudBackendType.CloudBackendTypeGoogleDrive) {
                                        scheduledBackup = false;
                                        doErrorCallback(callback, callContext);
                                        return;
                                    }

                                    backupReturned(result);
                                }
                            });
                        }
                    }, null);
                }
            }, waitMSecond);
            log.info("scheduleBackup, post delay doBackup");
        } else {
            // Reached when dlt is negative or at least a day, or when there is no looper. Without
            // a looper the chained callbacks could not be posted, so the request fails.
            if (myLooper == null) {
                log.error("scheduleBackup failed on myLoop null");
                doErrorCallback(callback, callContext);
                return;
            }
            log.info("scheduleBackup doBackup immediately");
            // Runs doBackup on the thread that called scheduleBackup, but the result is still
            // handled on myLooper.
            doBackup(new BackupCallback() {
                @Override
                public void BackupDone(final BackupResult result) {
                    new Handler(myLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            log.info("scheduleBackup BackupDone");

                            Configuration configuration = SingletoneHolder.getInstance(context).getConfiguration();
                            Configuration.CloudBackendType cloudType = configuration.getCloudType();
                            if (cloudType != Configuration.CloudBackendType.CloudBackendTypeGoogleDrive) {
                                scheduledBackup = false;
                                doErrorCallback(callback, callContext);
                                return;
                            }

                            backupReturned(result);
                        }
                    });
                }
            }, null);
        }
        // Reached from both the timer path and the immediate path, so success is reported before
        // the backup itself has run or finished.
        if (callback != null) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BackupResult result = new BackupResult();
                    result.resultCode = 0;
                    result.callContext = callContext;
                    callback.BackupDone(result);
                }
            });
        }
    }

    /**
     * Ends one round of the chain. It clears scheduledBackup so that scheduleBackup accepts a new
     * request, prunes old backups after a success, and then either schedules the next round or
     * stops. Pruning failures are only logged.
     */
    private void backupReturned(BackupResult result) {
        log.entry("backupReturned");
        scheduledBackup = false;
        if (result.resultCode == 0) {
            cleanOldBackup(new BackupCallback() {
                @Override
                public void BackupDone(BackupResult result) {
                    if (result.resultCode != 0) {
                        log.error("cannot delete old backup");
                    }
                }
            }, null);
        }
        Configuration configuration = SingletoneHolder.getInstance(context).getConfiguration();
        Date androidBackupTime = configuration.getAndroidBackupTime();
        // 5L * 24 * 3600 * 1000 is 432,000,000 ms. If the Android backup time is more than five
        // days old, the cloud type becomes None and the chain stops. Otherwise the next round is
        // scheduled, about a day after the backup just stored, since doBackup set the last-backup
        // time.
        if (new Date().getTime() - androidBackupTime.getTime() > 5L * 24 * 3600 * 1000) {
            configuration.setCloudType(Configuration.CloudBackendType.CloudBackendTypeNone);
        } else {
            scheduleBackup(null, null);
        }
    }

    /**
     * Restores in three steps: copy the backup as clone.zip into the folder from
     * getEmptyDateClonePrepareFolder, unzip it into the clone folder, then block on the database
     * import. Missing input or any failed step stops the restore and goes to doErrorCallback.
     */
    @Override
    public void restoreData(final BackupFileInfo info, final BackupCallback callback, final Object callContext) {
        log.entry("restoreData");
        if (dbService == null || info == null || info.path == null) {
            doErrorCallback(callback, callContext);
            return;
        }
        File prepareFolder = URLUtility.getEmptyDateClonePrepareFolder(context);
        if (prepareFolder == null) {
            doErrorCallback(callback, callContext);
            return;
        }
        File cloneFile = new File(prepareFolder, "clone.zip");
        boolean isSuccess = URLUtility.copyFile(new File(info.path), cloneFile);
        if (!isSuccess) {
            doErrorCallback(callback, callContext);
            return;
        }
        boolean result = false;
        // try-with-resources closes the stream on every path. Any exception from opening the file,
        // getting the folder or unzipping counts as a failed unzip.
        try (InputStream is = new FileInputStream(cloneFile);) {
            File unzipFolder = URLUtility.getEmptyDateCloneFolder(context);
            result = URLUtility.unzipFile(is, unzipFolder);
        } catch (Exception ex) {
            result = false;
        }
        if (!result) {
            doErrorCallback(callback, callContext);
            return;
        }
        // Same latch handoff as in doBackup: the import callback copies its result and releases
        // this thread.
        final CountDownLatch signal = new CountDownLatch(1);
        final DatabaseResult cloneResult = new DatabaseResult();
        dbService.importDataCloneAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                cloneResult.resultCode = result.resultCode;
                cloneResult.resultValue = result.resultValue;
                signal.countDown();
            }
        }, null);
        try {
            signal.await();
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            String errorString = ex.getMessage() + "\r\n" + exceptionAsString;
            log.error(errorString);
            doErrorCallback(callback, callContext);
            return;
        }
        if (cloneResult.resultCode == 0) {
            if (callback != null) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        BackupResult result = new BackupResult();
                        result.resultCode = 0;
                        result.callContext = callContext;
                        callback.BackupDone(result);
                    }
                });
            }
        } else {
            doErrorCallback(callback, callContext);
        }
    }

    /**
     * Keeps the application context so the instance holds no shorter-lived context. The
     * constructing thread's looper becomes myLooper, the target of later posts; it is null if that
     * thread has no looper, and scheduleBackup then fails.
     */
    public BackupLocalImple(Context context) {
        this.context = context.getApplicationContext();
        myLooper = Looper.myLooper();
        this.connectDatabase();
    }
}
