/*
 * Checks IabHelper through its whole flow: setup, an inventory query, then a purchase attempt,
 * each answered on the main looper. The first test shows an unpaid full version and a failed
 * purchase. The second adds an owned purchase to BillingClient first and finds it in the
 * inventory. The third round-trips Base64 and checks that bad input is refused.
 */
package com.pelromex.babytracker_android.google_play_bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The older in-app billing helper against the billing stand-in: the full version stays unpaid
 * unless the store owns a purchase of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IabHelperTest {

    /**
     * BillingClient keeps owned purchases in static state, so a purchase added by one test would
     * otherwise still be owned in the next.
     */
    @After
    public void tearDown() {
        BillingClient.clearOwnedPurchasesForTest();
    }

    /**
     * The helper's callbacks are posted to the main looper, so each step's result is set only
     * after the queued tasks run here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullVersionStaysUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper helper = new IabHelper(activity, "key");
        // A one-element array lets the lambda store the result; a local variable would have to be
        // effectively final.
        IabResult[] setup = new IabResult[1];
        helper.startSetup(r -> setup[0] = r);
        idle();
        assertTrue(setup[0].isSuccess());

        Inventory[] inventory = new Inventory[1];
        helper.queryInventoryAsync((r, inv) -> inventory[0] = inv);
        idle();
        assertFalse(inventory[0].hasPurchase("full_version"));

        IabResult[] bought = new IabResult[1];
        Purchase[] purchase = new Purchase[1];
        helper.launchPurchaseFlow(activity, "full_version", 10001, (r, p) -> { bought[0] = r; purchase[0] = p; }, "payload");
        idle();
        // With nothing owned and nothing to buy, the flow ends with ITEM_UNAVAILABLE and no
        // Purchase.
        assertTrue(bought[0].isFailure());
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, bought[0].getResponse());
        assertNull(purchase[0]);
    }

    @Test
    public void ownedPurchaseIsFoundInInventory() {
        // The purchase is registered before setup and the query, so the inventory the helper
        // builds includes it.
        BillingClient.addOwnedPurchaseForTest(new com.android.billingclient.api.Purchase("full_version",
                BillingClient.ProductType.INAPP, com.android.billingclient.api.Purchase.PurchaseState.PURCHASED,
                "token", "order", 0L));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper helper = new IabHelper(activity, "key");
        helper.startSetup(r -> { });
        idle();
        Inventory[] inventory = new Inventory[1];
        helper.queryInventoryAsync((r, inv) -> inventory[0] = inv);
        idle();
        assertTrue(inventory[0].hasPurchase("full_version"));
    }

    @Test
    public void base64RoundTripAndBadInput() throws Exception {
        // The é takes two bytes in UTF-8, so the round trip also covers non-ASCII input.
        byte[] data = "{\"name\":\"Mia \u00e9\"}".getBytes("UTF-8");
        String encoded = Base64.encode(data);
        assertEquals("eyJuYW1lIjoiTWlhIMOpIn0=", encoded);
        assertEquals(new String(data, "UTF-8"), new String(Base64.decode(encoded), "UTF-8"));
        try {
            // The asterisk is not in the Base64 alphabet, so decode must throw; the AssertionError
            // below is reached only if it returns.
            Base64.decode("not*base64");
            throw new AssertionError("decoded bad input");
        } catch (Base64DecoderException expected) {
        }
    }
}
