/*
 * An immutable value given to the purchase listener. IabHelper fills it from the sku and extra
 * data passed to launchPurchaseFlow, so the payload is whatever the caller gave, possibly null.
 */
package com.pelromex.babytracker_android.google_play_bill;

/**
 * An in-app product purchase: its sku and the developer payload given when it was launched.
 */
public class Purchase {
    private final String sku;
    private final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
