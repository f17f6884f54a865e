/*
 * Extends BiddingCallback with a getter for a bid token that may be null.
 */
package com.draratix.android.sdk.bidding;

import org.jetbrains.annotations.Nullable;

public interface BiddingProvider extends BiddingCallback {
    @Nullable
    String getBidToken();
}
