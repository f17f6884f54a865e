/*
 * A bound service that turns sync requests from any thread into Messages, handled one by one on a
 * private background thread. Each request method copies its arguments into a Param object, pairs
 * it with a What code and posts it to SyncHandler, which calls the matching SyncImple operation.
 * Results reach callers only through the SyncCallback they passed. Clients get the instance
 * through SyncBinder. onCreate must build the handler before any request runs, and onDestroy stops
 * the thread, so requests still queued at that point are never carried out.
 */
package com.pelromex.babytracker_android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SyncService extends Service {
    /**
     * These message codes are shared with the switch in SyncHandler. Each must be unique and have
     * a matching case there, or requests sent with that code are silently dropped.
     */
    protected static final int WhatForCreateGroup = 0;
    protected static final int WhatForUploadTransaction = 1;
    protected static final int WhatForUploadPicture = 2;
    protected static final int WhatForJoinGroup = 3;
    protected static final int WhatForStartCheckNewTransaction = 4;
    protected static final int WhatForDownloadPicture = 5;
    protected static final int WhatForDisconnect = 6;
    protected static final int WhatForResetPassword = 7;
    protected static final int WhatForResetGroup = 8;
    protected static final int WhatForUploadDeviceToken = 9;
    protected static final int WhatForUploadNewTransaction = 10;
    protected static final int WhatForCheckNewTransactionRoutine = 11;
    protected static final int WhatForBTAITrialReport = 12;
    protected static final int WhatForBTAIGroupPlusSync = 13;
    protected static final int WhatForBTAIInstallReport = 14;

    static final XLogger log = XLoggerFactory.getXLogger(SyncService.class);

    /**
     * A single binder instance is returned by every onBind call.
     */
    private SyncBinder binder = new SyncBinder();
    /**
     * Created in onCreate and null before then, so a request method called earlier would throw
     * NullPointerException.
     */
    private SyncHandler handler;
    @Override
    public void onCreate() {
        super.onCreate();
        log.entry("onCreate");
        // A dedicated HandlerThread keeps the sync work off the main thread and runs requests in
        // the order they were posted.
        HandlerThread thread = new HandlerThread("SyncThread");
        thread.start();
        handler = new SyncHandler(thread.getLooper(), this);
    }

    @Override
    public void onDestroy() {
        // Looper.quit discards messages still queued, so pending requests and their callbacks
        // never run, and later sendMessage calls return false.
        handler.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Lets clients bound through onBind call the request methods directly on this service
     * instance.
     */
    public class SyncBinder extends Binder {
        public SyncService getService() {
            return SyncService.this;
        }
    }

    /**
     * Base payload for every request. It is a non-static inner class, so each instance keeps a
     * reference to the service. SyncHandler passes callback and callContext on to SyncImple
     * unchanged.
     */
    protected class SyncMessageParam {
        public SyncCallback callback = null;
        public Object callContext = null;
    }

    protected class ParamForCreateGroup extends SyncMessageParam {
        public String email;
        public String password;
    }

    /**
     * Request methods return as soon as the message is queued; the work and its callbacks happen
     * later on SyncThread.
     */
    public void createGroup(String email, String password, SyncCallback callback, Object callContext) {
        ParamForCreateGroup p = new ParamForCreateGroup();
        p.callback = callback;
        p.callContext = callContext;
        p.email = email;
        p.password = password;
        // obtainMessage takes a Message from the shared pool, sets what and obj, and targets this
        // handler.
        Message msg = handler.obtainMessage(WhatForCreateGroup, p);
        handler.sendMessage(msg);
    }

    protected class ParamForUploadTransaction extends SyncMessageParam {
        public TransactionItem transactionItem;
    }

    public void uploadTransaction(TransactionItem transactionItem, SyncCallback callback, Object callContext) {
        ParamForUploadTransaction p = new ParamForUploadTransaction();
        p.callback = callback;
        p.callContext = callContext;
        p.transactionItem = transactionItem;
        Message msg = handler.obtainMessage(WhatForUploadTransaction, p);
        handler.sendMessage(msg);
    }

    protected class ParamForUploadPicture extends SyncMessageParam {
        public String path;
    }

    public void uploadPicture(String path, SyncCallback callback, Object callContext) {
        ParamForUploadPicture p = new ParamForUploadPicture();
        p.callback = callback;
        p.callContext = callContext;
        p.path = path;
        Message msg = handler.obtainMessage(WhatForUploadPicture, p);
        handler.sendMessage(msg);
    }

    protected class ParamForJoinGroup extends SyncMessageParam {
        public String email;
        public String password;
    }

    public void joinGroup(String email, String password, SyncCallback callback, Object callContext) {
        ParamForJoinGroup p = new ParamForJoinGroup();
        p.callback = callback;
        p.callContext = callContext;
        p.email = email;
        p.password = password;
        Message msg = handler.obtainMessage(WhatForJoinGroup, p);
        handler.sendMessage(msg);
    }

    protected class ParamForStartCheckNewTransaction extends SyncMessageParam {
        public ArrayList<DeviceSyncInfo> deviceSyncInfoList;
    }

    public void startCheckNewTransaction(ArrayList<DeviceSyncInfo> deviceSyncInfoList, SyncCallback callback, Object callContext) {
        ParamForStartCheckNewTransaction p = new ParamForStartCheckNewTransaction();
        p.callback = callback;
        p.callContext = callContext;
        p.deviceSyncInfoList = deviceSyncInfoList;
        Message msg = handler.obtainMessage(WhatForStartCheckNewTransaction, p);
        handler.sendMessage(msg);
    }

    protected class ParamForDownloadPicture extends SyncMessageParam {
        public String fileName;
    }

    public void downloadPicture(String fileName, SyncCallback callback, Object callContext) {
        ParamForDownloadPicture p = new ParamForDownloadPicture();
        p.callback = callback;
        p.callContext = callContext;
        p.fileName = fileName;
        Message msg = handler.obtainMessage(WhatForDownloadPicture, p);
        handler.sendMessage(msg);
    }


    protected class ParamForDisconnect extends SyncMessageParam {
    }

    public void disconnect(SyncCallback callback, Object callContext) {
        ParamForDisconnect p = new ParamForDisconnect();
        p.callback = callback;
        p.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForDisconnect, p);
        handler.sendMessage(msg);
    }

    protected class ParamForResetPassword extends SyncMessageParam {
        public String email;
    }

    public void resetPassword(String email, SyncCallback callback, Object callContext) {
        ParamForResetPassword p = new ParamForResetPassword();
        p.email = email;
        p.callback = callback;
        p.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForResetPassword, p);
        handler.sendMessage(msg);
    }

    protected class ParamForResetGroup extends SyncMessageParam {
        public String password;
        public String email;
    }

    public void resetGroup(String email, String password, SyncCallback callback, Object callContext) {
        ParamForResetGroup p = new ParamForResetGroup();
        p.callback = callback;
        p.callContext = callContext;
        p.email = email;
        p.password = password;
        Message msg = handler.obtainMessage(WhatForResetGroup, p);
        handler.sendMessage(msg);
    }

    /**
     * Uses the bare SyncMessageParam because this request needs nothing beyond callback and
     * context.
     */
    public void uploadDeviceToken(SyncCallback callback, Object callContext) {
        SyncMessageParam p = new SyncMessageParam();
        p.callback = callback;
        p.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForUploadDeviceToken, p);
        handler.sendMessage(msg);
    }

    protected class ParamForUploadNewTransaction extends SyncMessageParam {
        public boolean hasPhoto;
    }

    public void uploadNewTransaction(boolean hasPhoto, SyncCallback callback, Object callContext) {
        ParamForUploadNewTransaction p = new ParamForUploadNewTransaction();
        p.callback = callback;
        p.callContext = callContext;
        p.hasPhoto = hasPhoto;
        Message msg = handler.obtainMessage(WhatForUploadNewTransaction, p);
        handler.sendMessage(msg);
    }

    public void checkNewTransactionRoutine(SyncCallback callback, Object callContext) {
        SyncMessageParam p = new SyncMessageParam();
        p.callback = callback;
        p.callContext = callContext;
        Message msg = handler.obtainMessage(WhatForCheckNewTransactionRoutine, p);
        handler.sendMessage(msg);
    }

    /**
     * Each call queues one more trial report. Unlike the install report, these are not
     * deduplicated.
     */
    public void btaiReportTrialStartAsync() {
        Message msg = handler.obtainMessage(WhatForBTAITrialReport);
        handler.sendMessage(msg);
    }

    public void btaiGroupPlusSyncAsync(boolean skipAi) {
        // The flag travels in arg1 rather than obj: skipAi true gives arg1 1, which SyncHandler
        // turns back into true through arg1 != 0.
        Message msg = handler.obtainMessage(WhatForBTAIGroupPlusSync, skipAi ? 1 : 0, 0);
        handler.sendMessage(msg);
    }

    /**
     * hasMessages sees only messages still waiting, not one already being handled. A call made
     * while a report is running queues a second report, while two calls made before the first
     * report runs queue only one.
     */
    public void btaiInstallReportAsync() {
        // Skip if an install report is already queued.
        if (handler.hasMessages(WhatForBTAIInstallReport)) {
            return;
        }
        handler.sendEmptyMessage(WhatForBTAIInstallReport);
    }
}
