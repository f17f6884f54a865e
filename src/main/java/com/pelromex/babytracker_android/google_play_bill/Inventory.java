package com.pelromex.babytracker_android.google_play_bill;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
