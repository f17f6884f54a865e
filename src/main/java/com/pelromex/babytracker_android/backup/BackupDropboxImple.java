/*
 * Stores and restores the app's database as files in a "/backups" folder of a Dropbox account,
 * filling in BackupImple with DbxClientV2 calls. Operations make their Dropbox requests on the
 * calling thread and post successful results to the main looper, while cleanup and scheduling
 * follow-ups are posted to the looper captured at construction. A backup asks dbService to export
 * a clone file and uploads it under a name built by BackupFileInfo; a restore downloads such a
 * file, unzips it and has dbService import it. scheduleBackup, doBackup and backupReturned form a
 * loop that backs up once the recorded last backup is a day old and then trims this device's older
 * files.
 */
package com.pelromex.babytracker_android.backup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeleteResult;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.Configuration;
import com.pelromex.babytracker_android.utility.URLUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class BackupDropboxImple extends BackupImple {

    // Log
    static final XLogger log = XLoggerFactory.getXLogger(BackupDropboxImple.class);

    // Dropbox client
    private DbxClientV2 dbxClient;

    /**
     * The "BabyTrackerDropboxHost" setting (host:port) points every Dropbox request, the sign-in's
     * token exchange too, at that machine over plain HTTP, where a stand-in of the Dropbox API
     * answers; without it the SDK's own hosts are used.
     */
    public static DbxRequestConfig newRequestConfig(Context context) {
        final String host = PreferenceManager.getDefaultSharedPreferences(context).getString("BabyTrackerDropboxHost", null);
        DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder("BabyTracker/Backup");
        if (host != null) {
            // The subclass keeps the default requestor configuration and alters only the URL, just
            // before each connection is prepared.
            builder.withHttpRequestor(new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
                @Override
                protected HttpURLConnection prepRequest(String url, Iterable<Header> headers, boolean streaming) throws IOException {
                    return super.prepRequest(url.replaceFirst("^https://[^/]+", "http://" + host), headers, streaming);
                }
            });
        }
        return builder.build();
    }

    /**
     * Meant to be called on a thread with a looper: with a token it starts the database connection
     * and captures the calling thread's looper, to which later scheduling and cleanup work is
     * posted. A null token leaves dbxClient null and skips both, so each operation below fails at
     * its first check.
     */
    public BackupDropboxImple(Context context, String accessToken) {
        super();
        log.entry("BackupDropboxImple");
        // Keeps the application context, which outlives any Activity that created this object.
        this.context = context.getApplicationContext();
        if (accessToken != null) {
            DbxRequestConfig requestConfig = newRequestConfig(this.context);
            dbxClient = new DbxClientV2(requestConfig, accessToken);
            // parallel connect to database
            this.connectDatabase();
            // assume this is called on main thread
            this.myLooper = Looper.myLooper();
        }
        else {
            dbxClient = null;
        }
    }

    /**
     * Same as the token constructor, but the client is built from a DbxCredential.
     */
    public BackupDropboxImple(Context context, DbxCredential credential) {
        super();
        log.entry("BackupDropboxImple");
        this.context = context.getApplicationContext();
        if (credential != null) {
            DbxRequestConfig requestConfig = newRequestConfig(this.context);
            dbxClient = new DbxClientV2(requestConfig, credential);
            // parallel connect to database
            this.connectDatabase();
            // assume this is called on main thread
            this.myLooper = Looper.myLooper();
        }
        else {
            dbxClient = null;
        }
    }

    /**
     * Lists /backups synchronously on the calling thread and turns each parseable entry into a
     * BackupFileInfo. When Dropbox reports more pages, getFileInfoListContinue gathers them and
     * owns the final callback; otherwise the sorted list is posted to the main looper as
     * resultValue with code 0.
     */
    @Override
    public void getBackupList(BackupCallback callback, Object callContext) {
        log.entry("getBackupList");
        if (dbxClient == null) {
            doErrorCallback(callback, callContext);
            return;
        }
        ListFolderResult result = null;
        try {
            // A missing folder and a network failure both surface as a DbxException, so both leave
            // result null and end in an error.
            result = dbxClient.files().listFolder("/backups");
        }catch (DbxException exception) {
            // ignore the exception
        }
        ArrayList<BackupFileInfo> retList = new ArrayList<>();
        if (result == null) {
            doErrorCallback(callback, callContext);
            return;
        }
        // Entries whose names getInstance rejects with null are skipped; the lower-case path is
        // kept for later delete and download calls.
        for (Metadata data : result.getEntries()) {
            BackupFileInfo info = BackupFileInfo.getInstance(data.getName());
            if (info == null) {
                continue;
            }
            info.path = data.getPathLower();
            retList.add(info);
        }
        // check if more is available
        boolean finished = true;
        // The continuation call posts the result itself, so finished stays false here to avoid a
        // second callback.
        if (result.getHasMore()) {
            getFileInfoListContinue(result.getCursor(), retList, callback, callContext);
            finished = false;
        }
        if (callback != null && finished) {
            Collections.sort(retList);
            // Delivered on the main looper whatever thread ran the listing.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BackupResult result = new BackupResult();
                    result.resultCode = 0;
                    result.resultValue = retList;
                    result.callContext = callContext;
                    callback.BackupDone(result);
                }
            });
        }
    }

    /**
     * Follows the cursor recursively, appending each page to the same list, one call level per
     * page. Only the call for the last page sorts and posts the list, so the callback fires once;
     * a failure on any page reports an error and drops the pages gathered so far.
     */
    private void getFileInfoListContinue(String cursor, ArrayList<BackupFileInfo> infosList,
                                         BackupCallback callback, Object callContext) {
        log.entry("getFileInfoListContinue");
        if (dbxClient == null) {
            doErrorCallback(callback, callContext);
            return;
        }
        ListFolderResult result = null;
        try {
            result = dbxClient.files().listFolderContinue(cursor);
        }catch (DbxException exception) {
            // ignore the exception
        }
        if (result == null) {
            doErrorCallback(callback, callContext);
            return;
        }
        for (Metadata data : result.getEntries()) {
            BackupFileInfo info = BackupFileInfo.getInstance(data.getName());
            if (info == null) {
                continue;
            }
            info.path = data.getPathLower();
            infosList.add(info);
        }
        // check if more is available
        boolean finished = true;
        if (result.getHasMore()) {
            getFileInfoListContinue(result.getCursor(), infosList, callback, callContext);
            finished = false;
        }
        if (callback != null && finished) {
            Collections.sort(infosList);
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BackupResult result = new BackupResult();
                    result.resultCode = 0;
                    result.resultValue = infosList;
                    result.callContext = callContext;
                    callback.BackupDone(result);
                }
            });
        }
    }

    /**
     * Builds on getBackupList and sets lastBackupTime to the latest timestamp among entries whose
     * deviceID equals this device's configured ID, or null when none match. For example, matching
     * timestamps 10:00 and 12:00 give 12:00. A failed listing result is forwarded to the callback
     * as the same object.
     */
    @Override
    public void getBackupCollection(BackupCallback callback, Object callContext) {
        log.entry("getBackupCollection");
        if (dbxClient == null) {
            doErrorCallback(callback, callContext);
            return;
        }
        getBackupList(new BackupCallback() {
            @Override
            public void BackupDone(BackupResult result) {
                // On success this inner callback already runs on the main looper, since
                // getBackupList posts there.
                if (result.resultCode == 0) {
                    ArrayList<BackupFileInfo> list = (ArrayList<BackupFileInfo>) result.resultValue;
                    // find last backup time
                    Date lastTime = null;
                    // If the configured device ID is null, equals never matches and lastBackupTime
                    // stays null.
                    Configuration config = SingletoneHolder.getInstance(context).getConfiguration();
                    String deviceID = config.getDeviceID();
                    for (BackupFileInfo info: list) {
                        if (info.deviceID != null && info.deviceID.equals(deviceID)) {
                            // While lastTime is null any matching entry is taken, even one with a
                            // null timestamp; after that only a non-null, strictly later timestamp
                            // replaces it, so ties keep the earlier list entry.
                            if (lastTime == null) {
                                lastTime = info.timestamp;
                            } else {
                                if (info.timestamp != null && info.timestamp.getTime() > lastTime.getTime()) {
                                    lastTime = info.timestamp;
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        // Copied into a final local because the anonymous Runnable may capture
                        // only effectively final variables, and lastTime is reassigned in the
                        // loop.
                        final Date lastBackup = lastTime;
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                BackupCollectionInfo collectionInfo = new BackupCollectionInfo();
                                collectionInfo.backupList = list;
                                collectionInfo.lastBackupTime = lastBackup;
                                BackupResult result = new BackupResult();
                                result.resultValue = collectionInfo;
                                result.resultCode = 0;
                                result.callContext = callContext;
                                callback.BackupDone(result);
                            }
                        });
                    }
                }
                else {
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
     * Blocks the calling thread: it asks dbService for an exported clone file, waits on a latch
     * until the export callback arrives, then uploads the file to /backups under a name from this
     * device's name, ID and the current time. The last backup time in Configuration is set before
     * all of this, so it changes even when export or upload fails, and scheduleBackup measures its
     * next wait from it.
     */
    @Override
    public void doBackup(BackupCallback callback, Object callContext) {
        // read data in database and write to backend
        if ((dbxClient == null) || (dbService == null)) {
            doErrorCallback(callback, callContext);
            return;
        }
        // Mark backup timestamp
        SingletoneHolder.getInstance(context).getConfiguration().setLastBackupTime(new Date());
        // wait for the async clone export
        final CountDownLatch signal = new CountDownLatch(1);
        final DatabaseResult cloneResult = new DatabaseResult();
        // The callback copies the outcome into cloneResult and releases the latch; cloneResult is
        // read only after await returns.
        dbService.exportDataCloneAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                cloneResult.resultCode = result.resultCode;
                cloneResult.resultValue = result.resultValue;
                signal.countDown();
            }
        }, null);
        // wait for clone export done
        try {
            // await throws only when the thread is interrupted; the backup then ends with an error
            // after the stack trace is logged.
            signal.await();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String errMessage = e.getMessage() + "\r\n" + sStackTrace;
            log.error(errMessage);
            doErrorCallback(callback, callContext);
            return;
        }
        if (cloneResult.resultCode != 0) {
            log.error("can not create upload clone data");
            doErrorCallback(callback, callContext);
            return;
        }
        // upload the file
        File cloneFile = (File)cloneResult.resultValue;
        FileMetadata fileMetadata = null;
        BackupFileInfo fileInfo = new BackupFileInfo();
        fileInfo.deviceName = SingletoneHolder.getInstance(context).getConfiguration().getDeviceName();
        fileInfo.deviceID = SingletoneHolder.getInstance(context).getConfiguration().getDeviceID();
        fileInfo.timestamp = new Date();
        String path = String.format("%s/%s", "/backups", fileInfo.getFileName());
        try (InputStream inputStream = new FileInputStream(cloneFile)) {
            // OVERWRITE replaces any existing file at the same path instead of failing or renaming
            // the upload.
            fileMetadata = dbxClient.files().uploadBuilder(path)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(inputStream);
        } catch (InvalidAccessTokenException ex) {
            // Reached before the general DbxException catch because it is a subclass of it; a
            // rejected token switches the backend to none, which the scheduling callbacks check
            // before going on with the loop.
            SingletoneHolder.getInstance(context).getConfiguration().setCloudType(Configuration.CloudBackendType.CloudBackendTypeNone);
        }catch (DbxException | IOException exception) {
            // ignore exception
        }
        // Every swallowed exception leaves fileMetadata null, so each upload failure is reported
        // here.
        if (fileMetadata == null) {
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
     * The upload half of doBackup for a clone file the caller already has, with no export and no
     * wait. Unlike doBackup, an invalid token is handled like any other Dropbox error and leaves
     * the cloud type unchanged.
     */
    @Override
    public void doBackupCloneFile(File cloneFile, BackupCallback callback, Object callContext) {
        log.entry("doBackupCloneFile");
        if (dbxClient == null) {
            doErrorCallback(callback, callContext);
            return;
        }
        // Mark backup timestamp
        SingletoneHolder.getInstance(context).getConfiguration().setLastBackupTime(new Date());
        // upload the file
        FileMetadata fileMetadata = null;
        BackupFileInfo fileInfo = new BackupFileInfo();
        fileInfo.deviceName = SingletoneHolder.getInstance(context).getConfiguration().getDeviceName();
        fileInfo.deviceID = SingletoneHolder.getInstance(context).getConfiguration().getDeviceID();
        fileInfo.timestamp = new Date();
        String path = String.format("%s/%s", "/backups", fileInfo.getFileName());
        try (InputStream inputStream = new FileInputStream(cloneFile)) {
            fileMetadata = dbxClient.files().uploadBuilder(path)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(inputStream);
        } catch (DbxException | IOException exception) {
            // ignore exception
        }
        if (fileMetadata == null) {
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
     * Fetches the listing, then moves to the captured looper and deletes only if Dropbox is still
     * the configured backend at that point, since the setting can change while the listing runs.
     * The outer callContext travels in the closure, so getBackupList gets null.
     */
    @Override
    public void cleanOldBackup(BackupCallback callback, Object callContext) {
        log.entry("cleanOldBackup");
        if (dbxClient == null) {
            doErrorCallback(callback, callContext);
            return;
        }
        getBackupList(new BackupCallback() {
            @Override
            public void BackupDone(BackupResult result) {
                if (result.resultCode == 0) {
                    ArrayList<BackupFileInfo> list = (ArrayList<BackupFileInfo>) result.resultValue;
                    new Handler(myLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            Configuration config = SingletoneHolder.getInstance(context).getConfiguration();
                            if (config.getCloudType() != Configuration.CloudBackendType.CloudBackendTypeDropbox) {
                                doErrorCallback(callback, callContext);
                                return;
                            }
                            cleanBackupFromList(list, callback, callContext);
                        }
                    });
                }
                else {
                    doErrorCallback(callback, callContext);
                }
            }
        }, null);
    }

    /**
     * Keeps seven of this device's backups: after sorting with BackupFileInfo's ordering and
     * reversing, it deletes the first size - 7 entries by their stored path. For example, 10
     * matching entries give deleteCount 3, so indices 0 to 2 are deleted; 7 or fewer give zero or
     * a negative count and nothing is deleted. Other devices' entries, and all entries when the
     * configured ID is null, are never touched.
     */
    private void cleanBackupFromList(ArrayList<BackupFileInfo> list, BackupCallback callback, Object callContext) {
        log.entry("cleanBackupFromList");
        if (list == null || dbxClient == null) {
            doErrorCallback(callback, callContext);
            return;
        }
        Configuration config = SingletoneHolder.getInstance(context).getConfiguration();
        String deviceID = config.getDeviceID();
        ArrayList<BackupFileInfo> listThisDevice = new ArrayList<>();
        for (BackupFileInfo info: list) {
            if (info.deviceID != null && deviceID != null && info.deviceID.equals(deviceID)) {
                listThisDevice.add(info);
            }
        }
        Collections.sort(listThisDevice);
        Collections.reverse(listThisDevice);
        int deleteCount = listThisDevice.size() - 7;
        boolean error = false;
        for (int i = 0; i < deleteCount; i++) {
            BackupFileInfo info = listThisDevice.get(i);
            try {
                DeleteResult result = dbxClient.files().deleteV2(info.path);
                // A delete that returns nothing or removes something other than a file counts as
                // an error, but the loop still tries the remaining deletes.
                if (result == null || !(result.getMetadata() instanceof FileMetadata)) {
                    error = true;
                }
            } catch (Exception ex) {
                error = true;
            }
        }
        // One failed delete makes the whole call report an error, although the other deletions
        // have already happened.
        if (error) {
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
     * Arms the backup loop once: while scheduledBackup is set, repeat calls report success without
     * scheduling again; the flag is cleared by backupReturned or when the backend is no longer
     * Dropbox. The callback here reports only that scheduling went through; the backup's own
     * outcome goes to backupReturned.
     */
    @Override
    public void scheduleBackup(BackupCallback callback, Object callContext) {
        log.entry("scheduleBackup");
        if (dbxClient == null) {
            log.error("scheduleBackup failed on null");
            doErrorCallback(callback, callContext);
            return;
        }
        if (dbService == null) {
            log.error("scheduleBackup failed on dbService null");
            // set flag
            needScheduleBackupAfterDBConnected = true;
            doErrorCallback(callback, callContext);
            return;
        }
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
        // Set before anything is posted, so a call made while a backup is pending returns early.
        scheduledBackup = true;
        Configuration config = SingletoneHolder.getInstance(context).getConfiguration();
        Date lastTime = config.getLastBackupTime();
        Date currentTime = new Date();
        long dlt = currentTime.getTime() - lastTime.getTime();
        // 86400000 ms is one day. Example: a last backup 6 hours ago gives dlt 21,600,000 and
        // waitMSecond 64,800,000, so the backup runs 18 hours from now; one 30 hours ago gives a
        // negative wait and an immediate backup.
        final long waitMSecond = 86400000L - dlt;
        log.info("scheduleBackup, dlt: " + dlt + ", waitMSecond: " + waitMSecond);
        // A dlt of zero or less, as when the stored time is now or in the future, also falls
        // through to the immediate backup.
        if (dlt > 0 && waitMSecond > 0 && myLooper != null) {
            new Handler(myLooper).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The backend is checked again when the delay ends, since it may have changed
                    // during the wait; a mismatch clears the flag so a later call can schedule
                    // afresh.
                    Configuration config = SingletoneHolder.getInstance(context).getConfiguration();
                    if (config.getCloudType() != Configuration.CloudBackendType.CloudBackendTypeDropbox) {
                        scheduledBackup = false;
                        doErrorCallback(callback, callContext);
                        log.error("scheduleBackup failed on wrong type");
                        return;
                    }
                    log.info("scheduleBackup start doBackup");
                    doBackup(new BackupCallback() {
                        @Override
                        public void BackupDone(final BackupResult result) {
                            // The result is moved onto the captured looper so scheduledBackup and
                            // the follow-up calls are handled there rather than on whatever thread
                            // delivered it.
                            new Handler(myLooper).post(new Runnable() {
                                @Override
                                public void run() {
                                    log.info("scheduleBackup backupDone");
                                    Configuration config = SingletoneHolder.getInstance(context).getConfiguration();
                                    if (config.getCloudType() != Configuration.CloudBackendType.CloudBackendTypeDropbox) {
                                        scheduledBackup = false;
                                        doErrorCallback(callback, callContext);
                                        return;
                                    }
                                    // also clean old backup and reschedule backup
                                    backupReturned(result);
                                }
                            });
                        }
                    }, null);
                }
            }, waitMSecond);
            log.info("scheduleBackup, post delay doBackup");
        }
        else {
            // the backup interval has passed or cannot be waited for, back up now
            if (myLooper == null) {
                log.error("scheduleBackup failed on myLoop null");
                doErrorCallback(callback, callContext);
                return;
            }
            log.info("scheduleBackup doBackup immediately");
            // Here doBackup runs on the calling thread, so this call blocks until export and
            // upload have finished.
            doBackup(new BackupCallback() {
                @Override
                public void BackupDone(final BackupResult result) {
                    new Handler(myLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            log.info("scheduleBackup BackupDone");
                            Configuration config = SingletoneHolder.getInstance(context).getConfiguration();
                            if (config.getCloudType() != Configuration.CloudBackendType.CloudBackendTypeDropbox) {
                                scheduledBackup = false;
                                doErrorCallback(callback, callContext);
                                return;
                            }
                            // also clean old backup and reschedule backup
                            backupReturned(result);
                        }
                    });
                }
            }, null);
        }
        // Reached on both paths, after the immediate backup has already completed; it reports only
        // that scheduling succeeded.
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
     * Closes one round of the loop: clears the flag, trims old backups only after a successful
     * upload, then always schedules the next round without a callback, its wait measured from the
     * last backup time doBackup recorded.
     */
    private void backupReturned(BackupResult result) {
        log.entry("backupReturned");
        scheduledBackup = false;
        if (result.resultCode == 0) {
            cleanOldBackup(new BackupCallback() {
                @Override
                public void BackupDone(BackupResult result) {
                    // Cleanup failures are only logged; they do not stop the rescheduling below.
                    if (result.resultCode != 0) {
                        log.error("cannot delete old backup");
                    }
                }
            }, null);
        }
        scheduleBackup(null, null);
    }


    /**
     * Restores a chosen backup and blocks the calling thread: it downloads info.path into
     * clone.zip in the folder from getEmptyDateClonePrepareFolder, unzips that into the folder
     * from getEmptyDateCloneFolder, then has dbService import the clone and waits for the import
     * callback. info must come from a listing so that path is set.
     */
    @Override
    public void restoreData(BackupFileInfo info, BackupCallback callback, Object callContext) {
        log.entry("restoreData");
        if (dbxClient == null || dbService == null || info == null || info.path == null) {
            doErrorCallback(callback, callContext);
            return;
        }
        // A null folder stops the restore before Dropbox is contacted.
        File downloadFolder = URLUtility.getEmptyDateClonePrepareFolder(context);
        if (downloadFolder == null) {
            doErrorCallback(callback, callContext);
            return;
        }
        File downloadFile = new File(downloadFolder, "clone.zip");
        try (OutputStream outputStream = new FileOutputStream(downloadFile)) {
            dbxClient.files().download(info.path).download(outputStream);
        } catch (Exception ex) {
            // ignore error
            downloadFile = null;
        }
        // A failed download is signalled by the null set in the catch above.
        if (downloadFile == null) {
            doErrorCallback(callback, callContext);
            return;
        }
        // unzip into an empty clone folder
        boolean unzipped;
        try (InputStream inputStream = new FileInputStream(downloadFile)) {
            // Both a false return and any exception end the restore with an error.
            unzipped = URLUtility.unzipFile(inputStream, URLUtility.getEmptyDateCloneFolder(context));
        } catch (Exception ex) {
            unzipped = false;
        }
        if (!unzipped) {
            doErrorCallback(callback, callContext);
            return;
        }
        // wait for the async clone import
        final CountDownLatch signal = new CountDownLatch(1);
        final DatabaseResult cloneResult = new DatabaseResult();
        // Same latch hand-off as in doBackup: the callback copies the outcome and releases the
        // waiting thread.
        dbService.importDataCloneAsync(new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                cloneResult.resultCode = result.resultCode;
                cloneResult.resultValue = result.resultValue;
                signal.countDown();
            }
        }, null);
        // wait for clone import done
        try {
            signal.await();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String errMessage = e.getMessage() + "\r\n" + sStackTrace;
            log.error(errMessage);
            doErrorCallback(callback, callContext);
            return;
        }
        if (cloneResult.resultCode != 0) {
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


}
