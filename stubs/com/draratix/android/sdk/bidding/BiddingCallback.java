/*
 * Plain stand-in for com.draratix.android.sdk.bidding.BiddingCallback of the bundled ad SDK (not
 * the real SDK): a Kotlin suspend loadBid, as Java sees it.
 */
package com.draratix.android.sdk.bidding;

import kotlin.coroutines.Continuation;

public interface BiddingCallback {
    Object loadBid(String token, String impressionData, Continuation<? super Boolean> continuation);
}
