/*
 * Firebase messaging service that saves each new push token in the shared configuration and, when
 * sync is on, asks a bound SyncService to upload it. onCreate binds to SyncService through the
 * application context, the binder callbacks set or clear syncService, and onDestroy unbinds. A
 * token that arrives before the binding completes is saved but not uploaded here.
 */
package com.pelromex.babytracker_android.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.sync.SyncService;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TokenHandler extends FirebaseMessagingService implements ServiceConnection {

    static final XLogger log = XLoggerFactory.getXLogger(TokenHandler.class);

    private SyncService syncService = null;

    public TokenHandler(){
        log.entry("TokenHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is only available once the service is attached
        connectSync();
    }

    @Override
    public void onDestroy() {
        // Unbinds through the same application context used in connectSync, so the binding
        // matches.
        this.getApplicationContext().unbindService(this);
        syncService = null;
        super.onDestroy();
    }

    @Override
    public void onNewToken(String s) {
        log.entry("onNewToken");
        super.onNewToken(s);
        if (s != null) {
            SingletoneHolder.getInstance(this.getApplicationContext()).getConfiguration().setDeviceToken(s);
            // A new token resets the upload counter to zero.
            SingletoneHolder.getInstance(this.getApplicationContext()).getConfiguration().setUploadDeviceTokenCount(0);
            if (SingletoneHolder.getInstance(this.getApplicationContext()).getConfiguration().isSync()) {
                // syncService is null until onServiceConnected runs or after a disconnect, and in
                // that case the token is only stored.
                if (syncService != null) {
                    syncService.uploadDeviceToken(null, null);
                }
            }
        }
    }

    private void connectSync() {
        log.entry("connectSync");
        Intent intent = new Intent(this.getApplicationContext(), SyncService.class);
        this.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        log.entry("onServiceConnected");
        try {
            // If the binder is not a SyncBinder, the cast fails and syncService stays null, so no
            // upload is attempted.
            syncService = ((SyncService.SyncBinder) iBinder).getService();
        } catch (ClassCastException e) {
            log.error("onServiceConnected cast failed: {}", e.getMessage());
            syncService = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        log.entry("onServiceDisconnected");
        syncService = null;
    }
}
