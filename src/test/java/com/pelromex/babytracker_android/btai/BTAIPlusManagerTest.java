/*
 * Starts BTAIPlusManager against the billing library under Robolectric and follows one purchase
 * attempt. Idling the main looper lets the manager's setup and queries answer, and after that no
 * subscription or access is held.
 */
package com.pelromex.babytracker_android.btai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The paywall's purchase path against the billing stand-in: Plus stays locked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BTAIPlusManagerTest {

    @Test
    public void purchaseAttemptEndsUnpaid() {
        BTAIPlusManager.initialize(RuntimeEnvironment.getApplication());
        BTAIPlusManager plus = BTAIPlusManager.getShared();
        // billing setup, owned-subscription and offer queries answer
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plus.hasPlusSubscription());
        assertFalse(plus.hasPlusAccess());
        // the store lists no Plus offer, so the purchase flow cannot start
        assertEquals("not_found", plus.plusDetailsError());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(plus.launchPurchase(activity, "yearly"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plus.hasPlusAccess());
    }
}
