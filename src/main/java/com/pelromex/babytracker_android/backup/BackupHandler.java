/*
 * Runs every backup request on one looper thread and routes it to whichever backend is current.
 * The constructor posts a task that picks the backend from the stored configuration. handleMessage
 * then dispatches on msg.what, and each code expects a matching parameter object in msg.obj. Code
 * 0 replaces the backend, and the other codes forward to it. The backend lives in the imple field,
 * which the shown code writes and reads only in tasks on this handler's looper. With no backend
 * set, a request answers its callback directly with resultCode -1 and its own callContext.
 */
package com.pelromex.babytracker_android.backup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.pelromex.babytracker_android.SingletoneHolder;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Extends Handler so that messages sent to it are processed one at a time on the looper given to
 * the constructor.
 */
public class BackupHandler extends Handler {

    private Context context = null;
    /**
     * The current backend. Null means no backend is set, and requests then fail with -1.
     */
    private BackupImple imple = null;

    static final XLogger log = XLoggerFactory.getXLogger(BackupHandler.class);

    protected BackupHandler(Context context, Looper looper) {
        super(looper);
        // Only the application context is kept, so the handler does not hold a shorter-lived
        // context for as long as it exists.
        this.context = context.getApplicationContext();

        // set up the backend from the stored configuration on the handler's looper
        Handler handler = new Handler(looper);
        final Context __ctx = context;
        // Posting rather than running inline puts the configuration read on the looper thread.
        // Messages sent to this handler after construction queue behind this task, so imple is set
        // before they are handled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The switch uses the enum ordinal, so cases 1 and 2 depend on the declaration
                // order of the cloud type enum. Reordering that enum changes which backend starts
                // here.
                int type = SingletoneHolder.getInstance(__ctx).getConfiguration()
                        .getCloudType().ordinal();
                switch (type) {
                    case 1:
                        // Dropbox
                        String dropboxAccessToken = SingletoneHolder.getInstance(__ctx).getConfiguration()
                                .getDropboxAccess();
                        // A stored access token is preferred. Otherwise the stored credential JSON
                        // is parsed.
                        if (dropboxAccessToken != null) {
                            imple = new BackupDropboxImple(__ctx, dropboxAccessToken);
                        } else {
                            String dropboxCredentialStr = SingletoneHolder.getInstance(__ctx).getConfiguration()
                                    .getDropboxCredential();
                            DbxCredential credential = null;
                            if (dropboxCredentialStr != null) {
                                try {
                                    credential = DbxCredential.Reader.readFully(dropboxCredentialStr);
                                } catch (JsonReadException e) {
                                    // On a parse failure the Dropbox backend is still created,
                                    // with a null credential.
                                    log.error("get credential exception: " + e.getMessage());
                                    credential = null;
                                }
                            }
                            imple = new BackupDropboxImple(__ctx, credential);
                        }
                        break;
                    case 2:
                        imple = new BackupLocalImple(__ctx);
                        break;
                    default:
                        imple = null;
                }

                if (imple != null) {
                    // Once a backend exists, it is asked to schedule automatic backups with no
                    // callback.
                    imple.scheduleBackup(null, null);
                }
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        // Only one of these parameter objects is used per message. Each cast below throws
        // ClassCastException if msg.obj does not match msg.what.
        BackupService.ParamForSetCloudType paramSet;
        BackupService.ParamForGetBackupList paramList;
        BackupService.ParamForGetBackupCollection paramCollection;
        BackupService.ParamForDoBackup paramBackup;
        BackupService.ParamForDoBackupCloneFile paramBackupClone;
        BackupService.ParamForCleanOldBackup paramClean;
        BackupService.ParamForScheduleBackup paramSchedule;
        BackupService.ParamForRestoreData paramRestore;
        BackupResult result;
        BackupImple __imple;

        log.entry("handleMessage");

        // Codes 0, 1, 3, 4, 5, 7, 8 and 9 are handled. Any other value is ignored, and no callback
        // runs for it.
        switch (msg.what) {
            case 0:
                // set cloud type
                paramSet = (BackupService.ParamForSetCloudType) msg.obj;
                // Each branch replaces imple, so the previous backend is no longer reached through
                // this handler.
                switch (paramSet.type) {
                    // Turning backups off still reports resultCode 0. Later requests then fail
                    // with -1 until another type is set.
                    case CloudBackendTypeNone:
                        imple = null;
                        if (paramSet.callback != null) {
                            result = new BackupResult();
                            result.resultCode = 0;
                            result.callContext = paramSet.callContext;
                            // The callback runs synchronously on this looper thread, not on the
                            // main looper as BackupImple.doErrorCallback does.
                            paramSet.callback.BackupDone(result);
                        }
                        break;
                    case CloudBackendTypeGoogleDrive:
                        imple = new BackupLocalImple(context);
                        if (paramSet.callback != null) {
                            result = new BackupResult();
                            result.resultCode = 0;
                            result.callContext = paramSet.callContext;
                            paramSet.callback.BackupDone(result);
                        }
                        break;
                    case CloudBackendTypeDropbox:
                        // This follows the constructor's Dropbox case: token first, credential
                        // JSON second. A failed parse still yields a backend with a null
                        // credential.
                        String dropboxAccessToken = SingletoneHolder.getInstance(context).getConfiguration()
                                .getDropboxAccess();
                        if (dropboxAccessToken != null) {
                            imple = new BackupDropboxImple(context, dropboxAccessToken);
                            if (paramSet.callback != null) {
                                result = new BackupResult();
                                result.resultCode = 0;
                                result.callContext = paramSet.callContext;
                                paramSet.callback.BackupDone(result);
                            }
                        } else {
                            String dropboxCredentialStr = SingletoneHolder.getInstance(context).getConfiguration()
                                    .getDropboxCredential();
                            DbxCredential credential = null;
                            if (dropboxCredentialStr != null) {
                                try {
                                    credential = DbxCredential.Reader.readFully(dropboxCredentialStr);
                                } catch (JsonReadException e) {
                                    log.error("get credential exception: " + e.getMessage());
                                    credential = null;
                                }
                            }
                            imple = new BackupDropboxImple(context, credential);
                            if (paramSet.callback != null) {
                                result = new BackupResult();
                                result.resultCode = (imple != null) ? 0 : -1;
                                result.callContext = paramSet.callContext;
                                paramSet.callback.BackupDone(result);
                            }
                        }
                        break;
                }
                // For every type except none, the new backend immediately schedules backups, after
                // the callback above has already reported success.
                if (imple != null) {
                    imple.scheduleBackup(null, null);
                }
                break;
            case 1:
                // get backup list
                paramList = (BackupService.ParamForGetBackupList) msg.obj;
                // The field is read once into a local, so the null test and the call use the same
                // instance.
                __imple = imple;
                if (__imple != null) {
                    // The backend receives the callback and context and answers the caller itself.
                    // This handler does not wait for the result.
                    __imple.getBackupList(paramList.callback, paramList.callContext);
                } else {
                    if (paramList.callback != null) {
                        result = new BackupResult();
                        // -1 tells the caller that no backend is configured. callContext is echoed
                        // back so the caller can match the reply to its request.
                        result.resultCode = -1;
                        result.callContext = paramList.callContext;
                        paramList.callback.BackupDone(result);
                    }
                }
                break;
            case 3:
                // get backup collection
                paramCollection = (BackupService.ParamForGetBackupCollection) msg.obj;
                // Same pattern as the list request: forward to the backend, or reply -1 at once.
                __imple = imple;
                if (__imple != null) {
                    __imple.getBackupCollection(paramCollection.callback, paramCollection.callContext);
                } else {
                    if (paramCollection.callback != null) {
                        result = new BackupResult();
                        result.resultCode = -1;
                        result.callContext = paramCollection.callContext;
                        paramCollection.callback.BackupDone(result);
                    }
                }
                break;
            case 4:
                // do backup
                paramBackup = (BackupService.ParamForDoBackup) msg.obj;
                __imple = imple;
                if (__imple != null) {
                    // The backup runs in the backend, and completion is reported through the
                    // caller's callback, not here.
                    __imple.doBackup(paramBackup.callback, paramBackup.callContext);
                } else {
                    if (paramBackup.callback != null) {
                        result = new BackupResult();
                        result.resultCode = -1;
                        result.callContext = paramBackup.callContext;
                        paramBackup.callback.BackupDone(result);
                    }
                }
                break;
            case 5:
                // do backup of a clone file
                paramBackupClone = (BackupService.ParamForDoBackupCloneFile) msg.obj;
                __imple = imple;
                if (__imple != null) {
                    // The clone file travels in the parameter object alongside the callback.
                    __imple.doBackupCloneFile(paramBackupClone.cloneFile, paramBackupClone.callback, paramBackupClone.callContext);
                } else {
                    if (paramBackupClone.callback != null) {
                        result = new BackupResult();
                        result.resultCode = -1;
                        result.callContext = paramBackupClone.callContext;
                        paramBackupClone.callback.BackupDone(result);
                    }
                }
                break;
            case 7:
                // clean old backup
                paramClean = (BackupService.ParamForCleanOldBackup) msg.obj;
                __imple = imple;
                if (__imple != null) {
                    // Which backups count as old is decided by the backend.
                    __imple.cleanOldBackup(paramClean.callback, paramClean.callContext);
                } else {
                    if (paramClean.callback != null) {
                        result = new BackupResult();
                        result.resultCode = -1;
                        result.callContext = paramClean.callContext;
                        paramClean.callback.BackupDone(result);
                    }
                }
                break;
            case 8:
                // schedule backup
                paramSchedule = (BackupService.ParamForScheduleBackup) msg.obj;
                __imple = imple;
                if (__imple != null) {
                    // Unlike the automatic scheduling after a backend change, this passes the
                    // caller's callback so it hears the outcome.
                    __imple.scheduleBackup(paramSchedule.callback, paramSchedule.callContext);
                } else {
                    if (paramSchedule.callback != null) {
                        result = new BackupResult();
                        result.resultCode = -1;
                        result.callContext = paramSchedule.callContext;
                        paramSchedule.callback.BackupDone(result);
                    }
                }
                break;
            case 9:
                // restore data
                paramRestore = (BackupService.ParamForRestoreData) msg.obj;
                __imple = imple;
                if (__imple != null) {
                    // The backup to restore is identified by the BackupFileInfo carried in the
                    // parameter object.
                    __imple.restoreData(paramRestore.info, paramRestore.callback, paramRestore.callContext);
                } else {
                    if (paramRestore.callback != null) {
                        result = new BackupResult();
                        result.resultCode = -1;
                        result.callContext = paramRestore.callContext;
                        paramRestore.callback.BackupDone(result);
                    }
                }
                break;
        }
    }
}
