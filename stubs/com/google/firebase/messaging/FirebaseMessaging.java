// Plain stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging),
// not the real SDK, which is not served here. There is no messaging service to register with, so
// getToken() fails the way the SDK does without one; new tokens reach the app only through
// FirebaseMessagingService.onNewToken (TokenHandler).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
