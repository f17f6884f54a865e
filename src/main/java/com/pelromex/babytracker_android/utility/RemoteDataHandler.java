/*
 * Handles Firebase messages by asking the bound BTDatabaseService to check for new transactions.
 * It binds to that service on create and unbinds on destroy. The checked flag records a pending
 * request: a message that arrives before the binding exists leaves it false, and
 * onServiceConnected then runs the check. A new token is stored in the app configuration.
 */
package com.pelromex.babytracker_android.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.database.BTDatabaseService;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class RemoteDataHandler extends FirebaseMessagingService implements ServiceConnection {
    static final XLogger log = XLoggerFactory.getXLogger(RemoteDataHandler.class);
    
    /**
     * Guards dbService and checked, which change from both messaging and binding callbacks.
     */
    final Object lockObj = new Object();
    private BTDatabaseService dbService = null;
    /**
     * Starts true, so connecting to the service triggers no check until a message has arrived.
     */
    private Boolean checked = true;
    
    public RemoteDataHandler () {
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Bind service
        Intent i = new Intent(this.getApplicationContext(), BTDatabaseService.class);
        // BIND_AUTO_CREATE starts the database service if it is not running.
        this.getApplicationContext().bindService(i, this, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    public void onDestroy() {
        synchronized (lockObj) {
            dbService = null;
        }
        this.getApplicationContext().unbindService(this);
        super.onDestroy();
    }
    
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SingletoneHolder.getInstance(this.getApplicationContext()).getConfiguration().setDeviceToken(token);
    }
    
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        synchronized (lockObj) {
            // Marks a check as pending; it stays pending while dbService is null, until a
            // connection runs it.
            checked = false;
            checkNewTransaction();
        }
    }
    
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (lockObj) {
            log.entry("onServiceConnected");
            try {
                // If the binder cannot be cast or the check throws, the reference is dropped and
                // binding is requested again.
                dbService = ((BTDatabaseService.DatabaseBinder)service).getService();
                checkNewTransaction();
            } catch (Exception ex) {
                dbService = null;
                // retry
                Intent i = new Intent(this.getApplicationContext(), BTDatabaseService.class);
                this.getApplicationContext().bindService(i, this, Context.BIND_AUTO_CREATE);
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (lockObj) {
            log.entry("onServiceDisconnected");
            dbService = null;
        }
    }
    
    private void checkNewTransaction() {
        if (dbService != null && !checked) {
            // Called with two nulls; checked becomes true only after the request is issued.
            dbService.startCheckNewTransaction(null,null);
            checked = true;
        }
    }
    
    
}
