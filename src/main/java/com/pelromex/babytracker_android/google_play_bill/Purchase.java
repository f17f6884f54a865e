package com.pelromex.babytracker_android.google_play_bill;

/**
 * An in-app product purchase: its sku, the developer payload given when it was launched, and its
 * token.
 */
public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final String token;

    public Purchase(String sku, String developerPayload, String token) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }
}
