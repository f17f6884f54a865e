/*
 * Plain stand-in for com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences of the MobileFuse
 * SDK (not the real SDK).
 */
package com.mobilefuse.sdk.privacy;

public final class MobileFusePrivacyPreferences {
    private final boolean subjectToCoppa;

    private MobileFusePrivacyPreferences(boolean subjectToCoppa) {
        this.subjectToCoppa = subjectToCoppa;
    }

    public boolean isSubjectToCoppa() { return subjectToCoppa; }

    public static final class Builder {
        private boolean subjectToCoppa;

        public Builder setSubjectToCoppa(boolean subjectToCoppa) {
            this.subjectToCoppa = subjectToCoppa;
            return this;
        }

        public MobileFusePrivacyPreferences build() { return new MobileFusePrivacyPreferences(subjectToCoppa); }
    }
}
