/*
 * Plain stand-in for Play Billing's PurchasesResponseListener (not the real library).
 */
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> purchases);
}
