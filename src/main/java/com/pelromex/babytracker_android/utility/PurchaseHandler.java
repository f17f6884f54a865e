/*
 * Wraps the Play Billing client for the single one-time product "full_version". It connects,
 * fetches the product's price, launches the purchase flow, queries and acknowledges ownership, and
 * reports every result to a PurchaseHandlerCallback posted on the main looper. A request made
 * while not connected is appended to the nextOp queue and started by checkNextStep once
 * setReady(true) runs. Each finished operation calls checkNextStep again, so queued operations run
 * one after another in order. Losing the connection clears the queue and reports an error. The
 * productId string is the monitor for the queue, readyLock for the ready flag and PurchaseLock for
 * the purchase state.
 */
package com.pelromex.babytracker_android.utility;

import android.app.Activity;
import android.os.Handler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.pelromex.babytracker_android.R;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class PurchaseHandler {
    static final XLogger log = XLoggerFactory.getXLogger(PurchaseHandler.class);
    
    /**
     * The only product queried, bought and matched in purchase lists; the same string object is
     * also the monitor guarding nextOp.
     */
    private final String productId = "full_version";
    /**
     * Static, so all instances share this monitor for purchased and stateKnown.
     */
    private static String PurchaseLock = "PurchaseLock";
    private final String readyLock = "readyLock";
    /**
     * Changed only through setReady from billing callbacks; isReady, doConnect and the operations
     * read it without the lock.
     */
    private boolean ready = false;
    /**
     * Stops a second startConnection while one is pending; both listener callbacks and a thrown
     * exception clear it.
     */
    private boolean connecting = false;
    /**
     * Null until quireProducts finds the product; reset to null when that query fails or returns
     * nothing. A purchase cannot be launched without it.
     */
    private ProductDetails productDetails = null;
    private boolean purchased = false;
    /**
     * Makes the first setPurchased call notify the callback even when the state is false, so the
     * UI learns the initial state.
     */
    private boolean stateKnown = false;

    /**
     * Each method is invoked through a Handler on the main looper, never directly on a billing
     * thread.
     */
    public static interface PurchaseHandlerCallback {
        public void purchaseStateChanged(boolean purchased);
        public void purchasePriceReady(final String priceStr);
        public void purchaseError(String message);
        public void purchaseHandlerReadyStateChanged(boolean ready);
    }

    /**
     * Requests waiting for a connection or for product details. GetPrice is served by
     * quireProducts and CheckPurchaseState by quirePurchaseState.
     */
    private enum Operation {
        GetPrice,
        DoPurchase,
        DoPurchaseWithoutQuireProduce,
        CheckPurchaseState,
    }

    private PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * FIFO queue drained one entry per checkNextStep call; always accessed under the productId
     * monitor.
     */
    private LinkedList<Operation> nextOp = new LinkedList<Operation>();
    private PurchaseHandlerCallback callback;
    private BillingClientStateListener billingClientStateListener;
    private final BillingClient billingClient;
    private Activity activity;
    
    /**
     * Both listeners are built first because the client builder needs the purchase listener. The
     * connection is started at once, so isReady stays false until onBillingSetupFinished reports
     * OK.
     */
    public PurchaseHandler(Activity activity, PurchaseHandlerCallback callback) {
        log.entry("PurchaseHandler");
        this.activity = activity;
        this.callback = callback;
        this.purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                // Runs after a launched purchase flow. Only an OK result containing a PURCHASED
                // entry for productId changes the state, to true. Pending purchases leave it
                // alone, and other result codes are only logged.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    log.info("onPurchasesUpdated OK");
                    if (purchases != null) {
                        for (Purchase p : purchases ) {
                            if (p.getProducts().contains(productId) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                log.info("onPurchasesUpdated OK, get purchased");
                                // Unacknowledged purchases are acknowledged here; the acknowledge
                                // result is only logged.
                                if (!p.isAcknowledged()) {
                                    AcknowledgePurchaseParams params =
                                            AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(p.getPurchaseToken())
                                            .build();
                                    billingClient.acknowledgePurchase(
                                            params,
                                            billingResult -> {
                                                log.entry("onAcknowledgePurchaseResponse");
                                            }
                                            );
                                }
                                setPurchased(true);
                                // One matching purchase is enough, so the loop stops at the first.
                                break;
                            }
                        }
                    }
                } else {
                    log.error("onPurchasesUpdated failed. " + result.getDebugMessage());
                }
            }
        };
        this.billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                connecting = false;
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    log.info("billingClient connected");
                    // Marking ready runs the first queued operation, if any.
                    setReady(true);
                } else {
                    // On a failed setup ready stays false and the queue is kept, so the next
                    // doConnect call tries again.
                    log.error("billingClient connect failed. " + result.getDebugMessage());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                connecting = false;
                log.error("billingClient disconnected");
                // A disconnect drops every queued operation through setReady(false).
                setReady(false);
            }
        };
        // Establish connection to billing client.
        // Register PurchasesUpdatedListener with reference to newly initiated PurchasesUpdatedListener object.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this.purchasesUpdatedListener)
                .enablePendingPurchases(pendingPurchasesParams)
                .build();
        this.doConnect();
    }
    
    public boolean isReady() {
        return ready;
    }
    
    /**
     * Acts only on a real change of state. Becoming ready starts the next queued operation while
     * readyLock is still held. Becoming not ready clears the queue, and reports unexpected_error
     * only if something was waiting.
     */
    private void setReady(boolean readyState) {
        synchronized (readyLock) {
            if (readyState != ready) {
                ready = readyState;
                if (callback != null) {
                    new Handler(activity.getApplicationContext().getMainLooper()).post(
                        () -> {
                            callback.purchaseHandlerReadyStateChanged(readyState);
                        });
                }
                if (ready) {
                    checkNextStep();
                } else {
                    synchronized (productId) {
                        if (!nextOp.isEmpty()) {
                            nextOp.clear();
                            if (callback != null) {
                                new Handler(activity.getApplicationContext().getMainLooper()).post(
                                        () -> {
                                            callback.purchaseError(activity.getApplicationContext().getString(R.string.unexpected_error));
                                        });
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns the store-formatted price, or null when details are missing or the product has no
     * one-time offer.
     */
    public String getPrice() {
        if (productDetails == null) {
            return null;
        } else {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (offerDetails == null) {
                return null;
            } else {
                return offerDetails.getFormattedPrice();
            }
        }
    }
    
    /**
     * Notifies the callback only when the formatted price changes to a non-empty value. E.g. null
     * to a price string fires, but a price string to null does not.
     */
    private void setProductDetails (ProductDetails details) {
        String oldPriceStr = getPrice();
        productDetails = details;
        String newPriceStr = getPrice();
        if ((oldPriceStr == null && newPriceStr != null) ||
            (newPriceStr == null && oldPriceStr != null) ||
            (newPriceStr != null && oldPriceStr != null && !newPriceStr.equals(oldPriceStr)) ) {
            if (callback != null) {
                if ( newPriceStr != null && newPriceStr.length() > 0) {
                    // price updated
                    new Handler(activity.getApplicationContext().getMainLooper()).post(
                        () -> {
                            callback.purchasePriceReady(newPriceStr);
                        });
                }
            }
        }
        
    }
    
    public boolean isPurchased() {
        return purchased;
    }
    
    /**
     * Notifies only on the first call or when the value flips; a repeated true from several
     * queries is reported once.
     */
    private void setPurchased(boolean purchaseState) {
        synchronized (PurchaseLock) {
            if ( !stateKnown || purchaseState != purchased) {
                stateKnown = true;
                purchased = purchaseState;
                if (callback != null) {
                    new Handler(activity.getApplicationContext().getMainLooper()).post(
                        () -> {
                            callback.purchaseStateChanged(purchaseState);
                        });
                }
            }
        }
    }
    
    /**
     * When already ready it only drains the queue; otherwise it starts a connection unless one is
     * already in progress.
     */
    private void doConnect() {
        log.entry("doConnect");
        if (ready) {
            checkNextStep();
        } else if (!connecting) {
            try {
                connecting = true;
                billingClient.startConnection(billingClientStateListener);
            } catch (Exception ex) {
                connecting = false;
                log.error("billingClient.startConnection exception: " + ex.getMessage());
            }
        }
    }

    /**
     * Takes a single operation off the queue. The operations themselves call this again when they
     * finish, which chains the rest of the queue.
     */
    private void checkNextStep() {
        log.entry("checkNextStep");
        Operation op = null;
        synchronized (productId) {
            if (!nextOp.isEmpty()) {
                op = nextOp.removeFirst();
            }
        }
        if (op != null) {
            switch (op) {
                case DoPurchase:
                    doPurchase();
                    break;
                case DoPurchaseWithoutQuireProduce:
                    doPurchaseWithoutQuireProduce();
                    break;
                case CheckPurchaseState:
                    quirePurchaseState();
                    break;
                case GetPrice:
                    quireProducts();
                    break;
            }
        }
    }
    
    /**
     * Trace from disconnected: the queue holds DoPurchase; setup OK leads to checkNextStep and
     * back here. With no details, DoPurchaseWithoutQuireProduce is queued and quireProducts runs;
     * its callback stores the details and calls checkNextStep, which launches the flow.
     */
    public void doPurchase() {
        log.entry("doPurchase");
        if (!ready) {
            doConnect();
            synchronized (productId) {
                nextOp.add(Operation.DoPurchase);
            }
        } else if (productDetails == null) {
            // Enqueued before querying, so the entry is already waiting when the query callback
            // calls checkNextStep.
            synchronized (productId) {
                nextOp.add(Operation.DoPurchaseWithoutQuireProduce);
            }
            quireProducts();
        } else {
            doPurchaseWithoutQuireProduce();
        }
    }
    
    /**
     * Expects productDetails to have been fetched; when ready without them it does not query
     * again.
     */
    private void doPurchaseWithoutQuireProduce() {
        log.entry("doPurchaseWithoutQuireProduce");
        if (!ready) {
            doConnect();
            synchronized (productId) {
                nextOp.add(Operation.DoPurchaseWithoutQuireProduce);
            }
        } else if (productDetails == null) {
            synchronized (productId) {
                // Missing details even after the query abandon the whole queue with an error, and
                // checkNextStep is not called.
                nextOp.clear();
            }
            if (callback != null) {
                new Handler(activity.getApplicationContext().getMainLooper()).post(
                    () -> {
                        callback.purchaseError(activity.getApplicationContext().getString(R.string.unexpected_error));
                    });
            }
        } else {
            // The single product to buy
            List<BillingFlowParams.ProductDetailsParams> productList =
                    Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    // "productDetails" is retrieved by queryProductDetailsAsync()
                                    .setProductDetails(productDetails)
                                    .build()
                    );

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productList)
                    .build();

            // The result covers only starting the flow; the purchase outcome arrives later in
            // onPurchasesUpdated.
            BillingResult billingResult = billingClient.launchBillingFlow(this.activity, flowParams);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                if (callback != null) {
                    new Handler(activity.getApplicationContext().getMainLooper()).post(
                        () -> {
                            callback.purchaseError(billingResult.getDebugMessage());
                        });
                }
            }
            checkNextStep();
        }
    }

    /**
     * Asks the store for owned in-app purchases. On OK it sets purchased to true if any PURCHASED
     * entry for productId exists, else false; this is the only place the state can become false. A
     * non-OK result leaves the state as it was.
     */
    public void quirePurchaseState() {
        log.entry("quirePurchaseState");
        if (!ready) {
            doConnect();
            synchronized (productId) {
                nextOp.add(Operation.CheckPurchaseState);
            }
        } else {
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases){
                        StringBuilder sb = new StringBuilder();
                        sb.append("INAPP query response=");
                        sb.append(billingResult.getResponseCode());
                        // Builds one log line summarising every returned purchase.
                        sb.append(" purchases="); sb.append(purchases.size());
                        for (Purchase p : purchases) {
                            sb.append(" [");
                            sb.append(p.getProducts());
                            sb.append(" order=");
                            sb.append(p.getOrderId());
                            sb.append(" state=");
                            sb.append(p.getPurchaseState());
                            sb.append(" acked=");
                            sb.append(p.isAcknowledged());
                            sb.append(" time=");
                            // Purchase time is milliseconds since the epoch.
                            sb.append(new Date(p.getPurchaseTime()));
                            sb.append(']');
                        }
                        log.info(sb.toString());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            boolean bought = false;
                            for (Purchase p : purchases) {
                                if (p.getProducts().contains(productId) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    bought = true;
                                    // Owned but unacknowledged purchases are acknowledged here
                                    // too; the result is only logged.
                                    if (!p.isAcknowledged() ) {
                                        AcknowledgePurchaseParams params =
                                                AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(p.getPurchaseToken())
                                                        .build();
                                        billingClient.acknowledgePurchase(
                                            params,
                                            billingResult2 -> {
                                                log.entry("onAcknowledgePurchaseResponse");
                                            }
                                        );
                                    }
                                }
                            }
                            setPurchased(bought);
                        }
                        // Called whatever the result, so queued operations keep running.
                        checkNextStep();
                    }
                });
        }
    }
    
    /**
     * When not ready, GetPrice is queued before connecting, so it is already queued when setup
     * finishes.
     */
    public void quireProducts() {
            log.entry("quireProducts");
        if (!ready) {
            synchronized (productId) {
                nextOp.add(Operation.GetPrice);
            }
            doConnect();
        } else {
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    Collections.singletonList(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId(productId)
                                                    .setProductType(BillingClient.ProductType.INAPP)
                                                    .build()))
                            .build();

            billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    // check billingResult
                    // process returned productDetailsList
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<ProductDetails> details = productDetailsList.getProductDetailsList();
                        if (!details.isEmpty()) {
                            for (ProductDetails pd : details) {
                                // If the list holds no entry with this id, the stored details are
                                // left unchanged.
                                if (pd.getProductId().equals(productId)) {
                                    setProductDetails(pd);
                                    log.info("queryProductDetailsAsync got details");
                                    break;
                                }
                            }
                        } else {
                            // An empty list or a failed query clears the details, so a queued
                            // purchase that follows reports an error.
                            setProductDetails(null);
                            log.error("queryProductDetailsAsync return empty");
                        }
                    } else {
                        setProductDetails(null);
                        log.error("queryProductDetailsAsync failed " + billingResult.getDebugMessage());
                    }
                    checkNextStep();
                }
            );
        }
    }
}
