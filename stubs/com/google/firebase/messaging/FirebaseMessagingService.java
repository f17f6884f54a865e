// Plain stand-in for com.google.firebase.messaging.FirebaseMessagingService, not the real SDK,
// which is not served here. A plain Service whose callbacks do nothing; the project's subclasses
// (TokenHandler, RemoteDataHandler) override them, and a caller (e.g. a test) can call them directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /**
     * Null here; the SDK's service returns its own binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }
}
