/*
 * Base class for backup backends. Subclasses implement the seven operations, each reporting
 * through a BackupCallback with the caller's callContext. This class owns the binding to
 * BTDatabaseService: connectDatabase starts the bind, and onServiceConnected stores the service
 * and may run a deferred scheduleBackup on myLooper. doErrorCallback delivers a -1 result on the
 * main looper.
 */
package com.pelromex.babytracker_android.backup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.pelromex.babytracker_android.database.BTDatabaseService;

import java.io.File;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class BackupImple implements ServiceConnection {

    /**
     * Null until the bind completes, and null again after a disconnect.
     */
    protected BTDatabaseService dbService = null;
    protected boolean scheduledBackup = false;
    protected Context context;
    protected Looper myLooper;
    /**
     * When true, the next successful connection posts scheduleBackup(null, null) to myLooper and
     * clears the flag.
     */
    protected boolean needScheduleBackupAfterDBConnected = false;

    static final XLogger log = XLoggerFactory.getXLogger(BackupImple.class);

    public abstract void getBackupList(BackupCallback callback, Object callContext);
    public abstract void getBackupCollection(BackupCallback callback, Object callContext);
    public abstract void doBackup(BackupCallback callback, Object callContext);
    public abstract void doBackupCloneFile(File cloneFile, BackupCallback callback, Object callContext);
    public abstract void scheduleBackup(BackupCallback callback, Object callContext);
    public abstract void cleanOldBackup(BackupCallback callback, Object callContext);
    public abstract void restoreData(BackupFileInfo info, BackupCallback callback, Object callContext);

    public void connectDatabase() {
        log.entry("connectDatabase");
        Intent intent = new Intent(context, BTDatabaseService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The result arrives later in
        // onServiceConnected, not on return from this call.
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        log.entry("onServiceConnected");
        BTDatabaseService.DatabaseBinder binder = null;
        try {
            binder = (BTDatabaseService.DatabaseBinder)service;
            dbService = binder.getService();
        } catch (Exception e) {
            log.error("onServiceConnected exception: " + e.getMessage());
            dbService = null;
            // A failed cast or getService call leaves dbService null and starts another bind.
            connectDatabase();
        }
        // The deferred schedule runs only if myLooper is set. Otherwise the flag stays true for a
        // later connection.
        if ((dbService != null) && this.needScheduleBackupAfterDBConnected && (this.myLooper != null)) {
            this.needScheduleBackupAfterDBConnected = false;
            // Posting moves scheduleBackup off the thread that delivers service callbacks and onto
            // the backend's own looper.
            Handler handler = new Handler(this.myLooper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BackupImple.this.scheduleBackup(null, null);
                }
            });
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        log.entry("onServiceDisconnected");
        dbService = null;
    }

    protected void doErrorCallback(final BackupCallback callback, final Object callContext) {
        if (callback != null) {
            // Errors are delivered on the main looper, so callbacks may touch the UI. The result
            // carries -1 and the caller's callContext.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BackupResult result = new BackupResult();
                    result.resultCode = -1;
                    result.callContext = callContext;
                    callback.BackupDone(result);
                }
            });
        }

    }
}
