package com.draratix.android.sdk.bidding

import com.draratix.android.sdk.core.js.QuickJsEngine
import org.json.JSONArray

/**
 * A class to handle communication with the bidding script in JavaScript.
 *
 * @param bridge A reference to the QuickJSBridge object.
 */
internal class BiddingController(
    private val bridge: QuickJsEngine,
) : BiddingProvider {
    override suspend fun loadBid(
        token: String,
        impressionData: String,
    ): Boolean =
        bridge.bridge.callSuspend(
            "loadBid",
            "HYPRBiddingController",
            JSONArray().put(token).put(impressionData).toString(),
        ) as Boolean

    override fun getBidToken(): String? =
        bridge.evaluateForResponse("HYPRBiddingController.getSessionToken();") as String?
}
