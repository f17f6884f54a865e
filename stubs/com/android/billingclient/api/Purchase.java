/*
 * Plain stand-in for Play Billing's Purchase (not the real library): one owned product.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {}
    }

    private final String productId;
    private final String productType;
    private final int purchaseState;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;
    /**
     * acknowledgePurchase flips this on the stored object itself, so a Purchase already handed out
     * changes. A library Purchase stays as it was created.
     */
    volatile boolean acknowledged;

    public Purchase(String productId, String productType, int purchaseState, String purchaseToken, String orderId,
                    long purchaseTime) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    public List<String> getProducts() { return Collections.singletonList(productId); }
    String getProductType() { return productType; }
    public int getPurchaseState() { return purchaseState; }
    public String getPurchaseToken() { return purchaseToken; }
    public String getOrderId() { return orderId; }
    public long getPurchaseTime() { return purchaseTime; }
    public boolean isAcknowledged() { return acknowledged; }
}
