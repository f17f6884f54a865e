/*
 * Android service that takes backup requests from bound clients and runs them on its own
 * background thread. Each public request method packs its arguments into a BackupMessageParam
 * subclass and sends a Message with a What code to the handler created on the HandlerThread
 * started in onCreate. Requests are therefore handled on that thread in arrival order, and the
 * methods return at once. cloudType caches the configured backend: it is read in onCreate and
 * updated by setCloudType as soon as a change is queued. Clients reach the service instance
 * through BackupBinder.
 */
package com.pelromex.babytracker_android.backup;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.Configuration;

import java.io.File;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class BackupService extends Service {

    static final XLogger log = XLoggerFactory.getXLogger(BackupService.class);

    /**
     * What codes tell the handler which request a message carries; each code pairs with one Param
     * class below.
     */
    protected final static int WhatForSetCloudType = 0;
    protected final static int WhatForGetBackupList = 1;
    protected final static int WhatForGetBackupCollection = 3;
    protected final static int WhatForDoBackup = 4;
    protected final static int WhatForDoBackupCloneFile = 5;
    protected final static int WhatForCleanOldBackup = 7;
    protected final static int WhatForScheduleBackup = 8;
    protected final static int WhatForRestoreData = 9;

    private Configuration.CloudBackendType cloudType;

    public Configuration.CloudBackendType getCloudType() {
        return cloudType;
    }

    private BackupHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        log.entry("onCreate");
        HandlerThread thread = new HandlerThread("BackupThread");
        thread.start();
        handler = new BackupHandler(this.getApplicationContext(), thread.getLooper());
        Configuration configuration = SingletoneHolder.getInstance(getApplicationContext()).getConfiguration();
        cloudType = configuration.getCloudType();
    }

    @Override
    public void onDestroy() {
        log.entry("onDestroy");
        // Quitting the looper ends BackupThread; messages still queued are discarded and never
        // handled.
        handler.getLooper().quit();
        super.onDestroy();
    }

    private BackupBinder binder = new BackupBinder();

    /**
     * Local binder: a client in the same process casts the IBinder from onBind to this class and
     * calls getService to use the request methods directly.
     */
    public class BackupBinder extends Binder {
        public BackupService getService() {
            return BackupService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Carries the requester's callback and context inside Message.obj, so the handler has them
     * when the work finishes.
     */
    protected class BackupMessageParam {
        public BackupCallback callback = null;
        public Object callContext = null;
    }

    protected class ParamForSetCloudType extends BackupMessageParam {
        Configuration.CloudBackendType type;
    }

    protected class ParamForGetBackupList extends BackupMessageParam {
    }

    protected class ParamForGetBackupCollection extends BackupMessageParam {
    }
    protected class ParamForDoBackup extends BackupMessageParam {
    }

    protected class ParamForDoBackupCloneFile extends BackupMessageParam {
        File cloneFile;
    }

    protected class ParamForCleanOldBackup extends BackupMessageParam {
    }

    protected class ParamForScheduleBackup extends BackupMessageParam {
    }

    protected class ParamForRestoreData extends BackupMessageParam {
        BackupFileInfo info;
    }

    /**
     * Queues the change only when the type differs, and updates the cached value at once so that a
     * repeated identical call is answered immediately. That answer runs synchronously on the
     * calling thread, with result code 0 and no callContext set.
     */
    public void setCloudType(Configuration.CloudBackendType type, BackupCallback callback, Object callContext) {
        if (cloudType != type) {
            ParamForSetCloudType param = new ParamForSetCloudType();
            param.type = type;
            param.callback = callback;
            param.callContext = callContext;
            Message msg = handler.obtainMessage(WhatForSetCloudType, param);
            handler.sendMessage(msg);
            cloudType = type;
        } else {
            if (callback != null) {
                BackupResult result = new BackupResult();
                result.resultCode = 0;
                callback.BackupDone(result);
            }
        }
    }

    /**
     * Results arrive only through the callback; this method just queues the request.
     */
    public void getBackupList(BackupCallback callback, Object callContext) {
        ParamForGetBackupList param = new ParamForGetBackupList();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetBackupList, param);
        handler.sendMessage(msg);
    }

    public void getBackupCollection(BackupCallback callback, Object callContext) {
        ParamForGetBackupCollection param = new ParamForGetBackupCollection();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForGetBackupCollection, param);
        handler.sendMessage(msg);
    }

    public void doBackup(BackupCallback callback, Object callContext) {
        ParamForDoBackup param = new ParamForDoBackup();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForDoBackup, param);
        handler.sendMessage(msg);
    }

    public void doBackupCloneFile(File cloneFile, BackupCallback callback, Object callContext) {
        ParamForDoBackupCloneFile param = new ParamForDoBackupCloneFile();
        param.cloneFile = cloneFile;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForDoBackupCloneFile, param);
        handler.sendMessage(msg);
    }

    public void cleanOldBackup(BackupCallback callback, Object callContext) {
        ParamForCleanOldBackup param = new ParamForCleanOldBackup();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForCleanOldBackup, param);
        handler.sendMessage(msg);
    }

    public void scheduleBackup(BackupCallback callback, Object callContext) {
        ParamForScheduleBackup param = new ParamForScheduleBackup();
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForScheduleBackup, param);
        handler.sendMessage(msg);
    }

    public void restoreData(BackupFileInfo info, BackupCallback callback, Object callContext) {
        ParamForRestoreData param = new ParamForRestoreData();
        param.info = info;
        param.callback = callback;
        param.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForRestoreData, param);
        handler.sendMessage(msg);
    }
}
