// Plain stand-in for Firebase Remote Config settings (com.google.firebase.remoteconfig.
// FirebaseRemoteConfigSettings), not the real SDK. Only the members the project calls; nothing is
// fetched (see FirebaseRemoteConfig), so the fetch interval is taken and not kept.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
