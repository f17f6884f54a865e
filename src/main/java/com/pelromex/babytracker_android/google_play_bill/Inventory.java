/*
 * A set of owned skus. Only code in this package can add to it, through IabHelper's inventory
 * query, and callers query it by sku.
 */
package com.pelromex.babytracker_android.google_play_bill;

import java.util.HashSet;
import java.util.Set;

/**
 * The skus of the purchases owned.
 */
public class Inventory {
    private final Set<String> ownedSkus = new HashSet<String>();

    void addPurchase(String sku) {
        ownedSkus.add(sku);
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
