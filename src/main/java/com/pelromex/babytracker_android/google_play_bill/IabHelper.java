/*
 * Wraps the Play billing client behind a callback API for one in-app product. startSetup must come
 * first: it builds the client and connects, and until then queryInventoryAsync and
 * launchPurchaseFlow answer at once with IABHELPER_DISPOSED. A purchase runs in two steps.
 * launchPurchaseFlow fetches the product's details, stores the listener, sku and payload in
 * fields, and starts the store flow. The client's update callback then hands the result to
 * onPurchasesUpdated, which reports once and clears the listener. After dispose, every pending
 * callback returns without calling its listener.
 */
package com.pelromex.babytracker_android.google_play_bill;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

import java.util.Collections;
import java.util.List;

/**
 * In-app billing helper for the one-time full version product, over the billing client: set up,
 * query the owned purchases, launch a purchase. Listeners are called on the main thread.
 */
public class IabHelper {
    static final XLogger log = XLoggerFactory.getXLogger(IabHelper.class);

    // Billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    /**
     * Negative codes come from this helper, not the store, so they never clash with billing
     * response codes. -1000 is used when the store reports success but has no matching purchased
     * item.
     */
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_DISPOSED = -1001;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Context context;
    private boolean debugLog = false;
    private String debugTag = "IabHelper";
    private BillingClient billingClient;
    /**
     * Set once by dispose and never reset; every async callback checks it, so no listener runs
     * after dispose.
     */
    private boolean disposed = false;

    // The purchase in flight
    private OnIabPurchaseFinishedListener purchaseListener;
    /**
     * Read back in onPurchasesUpdated to find the matching purchase and to build the Purchase
     * given to the listener. Only one purchase can be in flight, and a second launch overwrites
     * these fields.
     */
    private String purchasingSku;
    private String purchasingPayload;

    /** The billing client takes no public key, so base64PublicKey goes unused. */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so the helper does not hold on to an activity.
        context = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        log.entry("startSetup");
        if (disposed) throw new IllegalStateException("IabHelper was disposed of");
        // Purchase results arrive only through the update listener set here. Pending purchases are
        // enabled for one-time products, so a purchase may arrive in a pending state, which this
        // class never counts as owned.
        billingClient = BillingClient.newBuilder(context)
                .setListener((result, purchases) -> onPurchasesUpdated(result, purchases))
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A setup result that arrives after dispose is dropped silently.
                if (disposed) return;
                logDebug("setup finished: " + billingResult.getResponseCode());
                if (listener != null)
                    listener.onIabSetupFinished(new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; nothing here reconnects, and the setup listener is not told.
                logDebug("billing service disconnected");
            }
        });
    }

    /**
     * The owned in-app purchases; only purchases in PURCHASED state count.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        log.entry("queryInventoryAsync");
        // Before startSetup, or after dispose, the listener is called synchronously with a null
        // inventory.
        if (billingClient == null || disposed) {
            listener.onQueryInventoryFinished(new IabResult(IABHELPER_DISPOSED, "IAB helper is not set up."), null);
            return;
        }
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    if (disposed) return;
                    // The inventory is built even on an error code, so the listener gets an empty
                    // Inventory rather than null and must check the result to tell the two apart.
                    Inventory inv = new Inventory();
                    if (purchases != null) {
                        for (com.android.billingclient.api.Purchase p : purchases) {
                            // Pending and other non-purchased states are skipped, so a payment
                            // that is still processing does not unlock the product.
                            if (p.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED)
                                continue;
                            // One purchase may cover several products; each one is added, and
                            // duplicates collapse in the set.
                            for (String sku : p.getProducts()) {
                                inv.addPurchase(sku);
                            }
                        }
                    }
                    listener.onQueryInventoryFinished(
                            new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage()), inv);
                });
    }

    /**
     * Looks the sku up, then launches the store's purchase flow; the result comes to the listener.
     * The request code is kept by the store's flow, not here.
     */
    public void launchPurchaseFlow(final Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData) {
        log.entry("launchPurchaseFlow");
        if (billingClient == null || disposed) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_DISPOSED, "IAB helper is not set up."), null);
            return;
        }
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(sku)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()))
                        .build(),
                (billingResult, productDetailsResult) -> {
                    if (disposed) return;
                    ProductDetails details = null;
                    // The list is read only on an OK code, and the last entry whose id equals sku
                    // wins.
                    if (billingResult.getResponseCode() == BILLING_RESPONSE_RESULT_OK) {
                        for (ProductDetails pd : productDetailsResult.getProductDetailsList()) {
                            if (sku.equals(pd.getProductId())) details = pd;
                        }
                    }
                    if (details == null) {
                        // A successful query that returned no matching product becomes code 4,
                        // item unavailable, while a failed query keeps its own code. For example,
                        // OK with an empty list reports 4, and a query that failed with code 6
                        // reports 6.
                        int code = billingResult.getResponseCode() == BILLING_RESPONSE_RESULT_OK
                                ? BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE : billingResult.getResponseCode();
                        listener.onIabPurchaseFinished(new IabResult(code, "Item unavailable: " + sku), null);
                        return;
                    }
                    // The fields are set before launching because the update callback that follows
                    // launchBillingFlow reads them.
                    purchaseListener = listener;
                    purchasingSku = sku;
                    purchasingPayload = extraData;
                    BillingResult launched = billingClient.launchBillingFlow(act, BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(details)
                                            .build()))
                            .build());
                    // On a launch failure the stored listener is cleared first, so a later update
                    // cannot report a second time; the listener then gets the launch's own code
                    // and message.
                    if (launched.getResponseCode() != BILLING_RESPONSE_RESULT_OK) {
                        purchaseListener = null;
                        listener.onIabPurchaseFinished(
                                new IabResult(launched.getResponseCode(), launched.getDebugMessage()), null);
                    }
                });
    }

    private void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
        // The listener is taken and cleared before anything else, so each launch is reported at
        // most once and updates with no launch in flight are ignored.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (listener == null || disposed) return;
        // Success needs an OK code and a purchase that includes purchasingSku in PURCHASED state.
        // The Purchase is built from the stored sku and payload, not from store data.
        if (result.getResponseCode() == BILLING_RESPONSE_RESULT_OK && purchases != null) {
            for (com.android.billingclient.api.Purchase p : purchases) {
                if (p.getProducts().contains(purchasingSku)
                        && p.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                            new Purchase(purchasingSku, purchasingPayload));
                    return;
                }
            }
            // An OK code with nothing matching in PURCHASED state, for example only a pending
            // purchase, reports IABHELPER_ERROR_BASE.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR_BASE, "No purchase of " + purchasingSku), null);
        } else {
            // Any other code, such as a user cancel, is passed on with the store's own message.
            listener.onIabPurchaseFinished(new IabResult(result.getResponseCode(), result.getDebugMessage()), null);
        }
    }

    public void dispose() {
        log.entry("dispose");
        // The flag is set before the connection ends, so late callbacks see it. After this the
        // helper cannot be set up again, because startSetup throws.
        disposed = true;
        purchaseListener = null;
        if (billingClient != null) billingClient.endConnection();
        billingClient = null;
    }

    private void logDebug(String msg) {
        if (debugLog) log.debug(debugTag + ": " + msg);
    }
}
