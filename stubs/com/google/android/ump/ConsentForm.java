/*
 * Plain stand-in for com.google.android.ump.ConsentForm (not the real SDK): only its dismiss
 * listener.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
