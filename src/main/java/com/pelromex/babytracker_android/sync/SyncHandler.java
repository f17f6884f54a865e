/*
 * Runs sync operations on the looper it is given, one message at a time. SyncService posts a
 * Message whose what code picks the operation and whose obj carries its arguments. handleMessage
 * unpacks these and calls the matching SyncImple method. The SyncImple comes from SingletoneHolder
 * on first use and is then reused. Because a Handler delivers messages in sequence, a slow
 * operation delays every message queued behind it.
 */
package com.pelromex.babytracker_android.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelromex.babytracker_android.SingletoneHolder;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SyncHandler extends Handler
{
    static final XLogger log = XLoggerFactory.getXLogger(SyncHandler.class);
    /**
     * Stays null until the first getImple call caches it, so read it only through getImple.
     */
    private SyncImple imple = null;
    private Context context;

    protected SyncHandler(Looper looper, Context context)
    {
        super(looper);
        // Stores the application context rather than the Service that was passed in, so the
        // handler holds no reference to the Service's own context.
        this.context = context.getApplicationContext();
    }

    /**
     * Fetches the SyncImple lazily and caches it. It is called only from handleMessage on the
     * looper thread, so the null check needs no locking. If getSyncImple returns null, the fetch
     * is tried again on the next message.
     */
    private SyncImple getImple() {
        if (this.imple == null) {
            this.imple = SingletoneHolder.getInstance(this.context).getSyncImple();
        }
        return this.imple;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Each what code must match the param class SyncService builds for it. If the two
        // disagree, the cast throws ClassCastException on the looper thread.
        switch (msg.what) {
            case SyncService.WhatForCreateGroup:{
                SyncService.ParamForCreateGroup param = (SyncService.ParamForCreateGroup)msg.obj;
                getImple().createGroup(param.email, param.password, param.callback, param.callContext);
                break;
            }
            case SyncService.WhatForUploadTransaction: {
                SyncService.ParamForUploadTransaction param = (SyncService.ParamForUploadTransaction)msg.obj;
                getImple().uploadTransaction(param.transactionItem, param.callback, param.callContext);
                break;
            }
            case SyncService.WhatForUploadPicture: {
                SyncService.ParamForUploadPicture param = (SyncService.ParamForUploadPicture)msg.obj;
                getImple().uploadPicture(param.path, param.callback, param.callContext);
                break;
            }
            case SyncService.WhatForJoinGroup: {
                SyncService.ParamForJoinGroup param = (SyncService.ParamForJoinGroup)msg.obj;
                getImple().joinGroup(param.email, param.password, param.callback, param.callContext);
                break;
            }
            case SyncService.WhatForStartCheckNewTransaction: {
                SyncService.ParamForStartCheckNewTransaction param = (SyncService.ParamForStartCheckNewTransaction)msg.obj;
                getImple().startCheckNewTransaction(param.deviceSyncInfoList, param.callback, param.callContext);
                break;
            }
            case SyncService.WhatForDownloadPicture: {
                SyncService.ParamForDownloadPicture param = (SyncService.ParamForDownloadPicture)msg.obj;
                getImple().downloadPicture(param.fileName, param.callback, param.callContext);
                break;
            }
            case SyncService.WhatForDisconnect: {
                SyncService.ParamForDisconnect param = (SyncService.ParamForDisconnect)msg.obj;
                getImple().disconnect(param.callback, param.callContext);
                break;
            }
            case SyncService.WhatForResetPassword: {
                SyncService.ParamForResetPassword param = (SyncService.ParamForResetPassword)msg.obj;
                getImple().resetPassword(param.email, param.callback, param.callContext);
                break;
            }
            case SyncService.WhatForResetGroup: {
                SyncService.ParamForResetGroup param = (SyncService.ParamForResetGroup)msg.obj;
                getImple().resetGroup(param.email, param.password, param.callback, param.callContext);
                break;
            }
            // Device token upload and the check routine use the bare SyncMessageParam, which
            // carries only callback and context.
            case SyncService.WhatForUploadDeviceToken: {
                SyncService.SyncMessageParam param = (SyncService.SyncMessageParam)msg.obj;
                getImple().uploadDeviceToken(param.callback, param.callContext);
                break;
            }
            case SyncService.WhatForUploadNewTransaction: {
                SyncService.ParamForUploadNewTransaction param = (SyncService.ParamForUploadNewTransaction)msg.obj;
                getImple().uploadNewTransaction(param.hasPhoto, param.callback, param.callContext);
                break;
            }
            case SyncService.WhatForCheckNewTransactionRoutine: {
                SyncService.SyncMessageParam param = (SyncService.SyncMessageParam)msg.obj;
                getImple().checkNewTransactionRoutine(param.callback, param.callContext);
                break;
            }
            // The three BTAI cases carry no obj, and none of them receives a callback.
            case SyncService.WhatForBTAITrialReport: {
                getImple().reconcileTrialStartIfNeeded();
                break;
            }
            case SyncService.WhatForBTAIGroupPlusSync: {
                // arg1 holds the boolean: btaiGroupPlusSyncAsync sends 1 for true and 0 for false,
                // so arg1 of 1 gives true.
                getImple().groupPlusSync(msg.arg1 != 0);
                break;
            }
            case SyncService.WhatForBTAIInstallReport: {
                getImple().reportInstallIfNeeded();
                break;
            }
            // Codes with no case are dropped without calling anything and without logging.
            default:
                break;
        }
    }
}
