/*
 * Plain stand-in for com.google.android.ump.UserMessagingPlatform (not the real SDK). The user
 * has not been asked and this stand-in holds no consent form to ask with, so the form calls are
 * dismissed with a FormError saying so.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // The SDK dismisses with a null FormError when no form is needed; here there is always an
        // error.
        dismissWithoutForm(listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        dismissWithoutForm(listener);
    }

    private static void dismissWithoutForm(ConsentForm.OnConsentFormDismissedListener listener) {
        FormError error = new FormError("No consent form is available in the UMP stand-in.");
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(error));
    }
}
