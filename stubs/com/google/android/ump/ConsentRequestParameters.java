/*
 * Plain stand-in for com.google.android.ump.ConsentRequestParameters (not the real SDK): no
 * consent server is asked here, so the parameters go unused.
 */
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    public static final class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tag) { return this; }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
