/*
 * Plain stand-in for Play Billing's BillingClientStateListener (not the real library).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
