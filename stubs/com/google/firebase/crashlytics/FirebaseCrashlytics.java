// Plain stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics),
// not the real SDK, which is not served here. Only the members the project calls; it keeps and
// sends nothing.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCustomKey(String key, String value) {
    }

    public void setCustomKey(String key, long value) {
    }

    public void setCustomKey(String key, boolean value) {
    }
}
