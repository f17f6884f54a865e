/*
 * Plain stand-in for com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences of the MobileFuse
 * SDK (not the real SDK): no MobileFuse server is reached from here, so the settings go unused.
 */
package com.mobilefuse.sdk.privacy;

public final class MobileFusePrivacyPreferences {
    private MobileFusePrivacyPreferences() {}

    public static final class Builder {
        public Builder setSubjectToCoppa(boolean subjectToCoppa) { return this; }

        public MobileFusePrivacyPreferences build() { return new MobileFusePrivacyPreferences(); }
    }
}
