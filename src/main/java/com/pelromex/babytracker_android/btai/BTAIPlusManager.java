package com.pelromex.babytracker_android.btai;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * BabyTracker+ / trial management over Google Play Billing.
 */
public final class BTAIPlusManager {

    static final XLogger log = XLoggerFactory.getXLogger(BTAIPlusManager.class);

    public interface Listener {
        void plusStatusChanged();
    }

    /** Asks the group Plus layer to sync with the server. */
    public interface GroupPlusSyncer {
        void sync(boolean immediate);
    }

    /** Purchase pending/failed callbacks, delivered on the main thread. */
    public interface PurchaseEvents {
        void purchasePending();
        void purchaseFailed();
    }

    private static final String PREFS = "btai_plus";
    private static final String KEY_TRIAL_START = "trial_start_ms";
    private static final String KEY_LAST_KNOWN_SUB = "last_known_subscribed";
    private static final String KEY_TRIAL_REPORTED = "trial_reported_to_server";
    private static final String KEY_FRESH_INSTALL = "fresh_install";
    public static final String PRODUCT_ID = "baby_tracker_plus";
    public static final boolean TEST_FULL_FEATURES = false;
    public static final int TRIAL_LENGTH_DAYS = 3;
    public static final int TRIAL_NOT_STARTED = 0;
    public static final int TRIAL_ACTIVE = 1;
    public static final int TRIAL_EXPIRED = 2;
    /** After a direct purchase grant, an empty owned query inside this window keeps the subscription. */
    private static final long DIRECT_GRANT_GRACE_MS = 15 * 60 * 1000L;

    /** Extra delay for lapse retries when this device owns no purchase tokens. */
    private static final long READER_RETRY_OFFSET_MS = 45_000L;

    /** Billing reported unavailable this recently → refreshes are skipped. */
    private static final long UNAVAILABLE_RETRY_MS = 30 * 60_000L;

    private static volatile BTAIPlusManager shared;

    public static void initialize(Context context) {
        // Stores the application context so the singleton never holds an Activity; calling again
        // replaces the instance and starts a new billing connection.
        shared = new BTAIPlusManager(context.getApplicationContext());
    }

    public static BTAIPlusManager getShared() {
        if (shared == null) throw new IllegalStateException("BTAIPlusManager.initialize() not called");
        return shared;
    }

    public static BTAIPlusManager getSharedOrNull() {
        return shared;
    }

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler mainHandler;
    private final BTAIGroupPlus groupPlus;
    private final BillingClient billingClient;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Object connectLock = new Object();
    private final Runnable deadlineRunnable = this::onGroupDeadline;
    private final Runnable deadlineSettleRunnable = this::onGroupDeadlineSettled;
    private final Runnable lapseRetryRunnable = this::onLapseRetry;
    private final BTAIInstallAttribution installAttribution;
    private volatile Runnable trialReporter;
    private volatile Runnable trialPersister;
    private volatile Runnable installReporter;
    private volatile GroupPlusSyncer groupPlusSyncer;
    private volatile PurchaseEvents purchaseEvents;

    private volatile boolean subscribed;
    private volatile boolean subscriptionStateKnown;
    private volatile long billingUnavailableAtMs;
    private volatile long lastDirectGrantMs;
    /** Index of the current lapse retry. */
    private int lapseRetry;
    // Connect-coalescing, accessed only under connectLock.
    private boolean connecting;
    private boolean pendingEndConfirmed;

    /** Debug trial start override, consumed once by reconcileTrialStartSeconds. */
    private volatile Long debugTrialOverrideMs;

    private volatile com.android.billingclient.api.ProductDetails plusDetails;
    private volatile String plusDetailsError;  // failure reason for the Offers UI

    private BTAIPlusManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.mainHandler = new Handler(context.getMainLooper());
        // Last-known status as a cache; the billing query below confirms it.
        this.subscribed = prefs.getBoolean(KEY_LAST_KNOWN_SUB, false);

        BTAIGroupPlus.Storage storage = new BTAIGroupPlus.Storage() {
            @Override public String get(String key) { return prefs.getString(key, null); }
            @Override public void put(String key, String value) {
                prefs.edit().putString(key, value).apply();
            }
        };
        groupPlus = new BTAIGroupPlus(storage, System::currentTimeMillis);
        installAttribution = new BTAIInstallAttribution(storage, System::currentTimeMillis);

        billingClient = BillingClient.newBuilder(context)
                .setListener((result, purchases) -> {
                    int responseCode = result.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        // The grant runs before the per-purchase loop, so subscription state is
                        // already updated when pending or success events fire.
                        applyPurchaseUpdate(purchases);
                        for (com.android.billingclient.api.Purchase p : purchases) {
                            if (!p.getProducts().contains(PRODUCT_ID)) continue;
                            switch (p.getPurchaseState()) {
                                case com.android.billingclient.api.Purchase.PurchaseState.PENDING:
                                    notifyPurchaseEvent(true);
                                    BTAIPlusAnalytics.purchasePending();
                                    break;
                                case com.android.billingclient.api.Purchase.PurchaseState.PURCHASED:
                                    BTAIPlusAnalytics.purchaseSucceeded();
                                    break;
                                default: break;
                            }
                        }
                    } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        BTAIPlusAnalytics.purchaseCancelled();
                    } else {
                        notifyPurchaseEvent(false);
                        BTAIPlusAnalytics.purchaseFailed(
                                BTAIPlusAnalyticsValues.billingError(responseCode));
                    }
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();

        // Starting the connection in the constructor means the first owned query runs as soon as
        // setup succeeds.
        connectAndQuery();
    }

    public void addListener(Listener listener) { listeners.add(listener); }
    public void removeListener(Listener listener) { listeners.remove(listener); }

    private void notifyChanged() {
        mainHandler.post(() -> {
            for (Listener l : listeners) l.plusStatusChanged();
        });
    }

    // region Billing

    private void connectAndQuery() {
        startBillingConnection(false);
    }

    /**
     * Coalesced connect: overlapping requests collapse into one attempt, and their
     * endConfirmed flags are merged for the query run after setup.
     */
    private void startBillingConnection(boolean endConfirmed) {
        synchronized (connectLock) {
            // The flag is OR-merged before the in-flight check, so a confirmed-end request
            // arriving during a running setup still reaches the query that setup triggers.
            pendingEndConfirmed |= endConfirmed;
            if (connecting) return;  // in-flight setup's completion services this refresh
            connecting = true;
        }
        try {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    boolean endConfirmed;
                    // The merged flag is read and reset under the lock so a request arriving after
                    // this point starts a fresh attempt with its own flag.
                    synchronized (connectLock) {
                        connecting = false;
                        endConfirmed = pendingEndConfirmed;
                        pendingEndConfirmed = false;
                    }
                    // Billing unavailable starts the backoff window; any other result clears it.
                    billingUnavailableAtMs =
                            result.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                                    ? System.currentTimeMillis() : 0;
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        queryOwnedSubscriptions(endConfirmed);
                        queryPlusDetails();
                    } else {
                        log.warn("btai plus: billing setup failed: " + result.getResponseCode()
                                + " " + result.getDebugMessage());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    synchronized (connectLock) {
                        connecting = false;
                    }
                    log.info("btai plus: billing disconnected");
                }
            });
        } catch (Exception e) {
            // stay recoverable if startConnection throws
            synchronized (connectLock) {
                connecting = false;
            }
            log.error("btai plus: billing connect failed: " + e);
        }
    }

    /** Re-checks ownership with Play. */
    public void refreshSubscriptionState() {
        refreshSubscriptionState(false);
    }

    /** @param endConfirmed the server confirmed our own Plus expired; bypasses the direct-grant grace */
    private void refreshSubscriptionState(boolean endConfirmed) {
        long went = billingUnavailableAtMs;
        // Inside the 30-minute unavailable window refreshes are dropped entirely, including
        // confirmed-end ones; after it they proceed.
        if (went > 0 && System.currentTimeMillis() - went < UNAVAILABLE_RETRY_MS) return;
        if (!billingClient.isReady()) {
            // Not connected: reconnect, the setup callback runs the query.
            log.info("btai plus: billing not connected at refresh -> reconnecting");
            startBillingConnection(endConfirmed);
            return;
        }
        queryOwnedSubscriptions(endConfirmed);
    }

    /** Ownership query for the Plus subscription. */
    private void queryOwnedSubscriptions(boolean endConfirmed) {
        // endConfirmed overrides the direct-grant grace in applyQueryResult.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (result, purchases) -> {
                    int responseCode = result.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        applyQueryResult(purchases, endConfirmed);
                        // The state counts as known only after a successful query; failures leave
                        // the cached prefs value in place.
                        subscriptionStateKnown = true;
                    } else {
                        log.warn("btai plus: owned query failed: " + responseCode
                                + " " + result.getDebugMessage());
                    }
                });
    }

    /** A purchase update proves ownership: grant directly. */
    private void applyPurchaseUpdate(List<com.android.billingclient.api.Purchase> purchases) {
        for (com.android.billingclient.api.Purchase p : purchases) {
            if (!p.getProducts().contains(PRODUCT_ID)) continue;
            if (p.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            acknowledgeIfNeeded(p);
            // The grant time is stamped on every PURCHASED update, restarting the grace window
            // even when already subscribed.
            lastDirectGrantMs = System.currentTimeMillis();
            logToken("purchase update", p.getPurchaseToken());
            // A newly seen token is pushed to the group layer immediately.
            if (groupPlus.tokenPurchased(p.getPurchaseToken())) requestGroupSync(true);
            if (!subscribed) {
                subscribed = true;
                prefs.edit().putBoolean(KEY_LAST_KNOWN_SUB, true).apply();
                log.info("btai plus: subscription GRANTED from purchase update");
                notifyChanged();
            }
        }
    }

    private void applyQueryResult(List<com.android.billingclient.api.Purchase> purchases,
                                  boolean endConfirmed) {
        List<String> tokens = new ArrayList<>();
        boolean active = false;
        for (com.android.billingclient.api.Purchase p : purchases) {
            if (!p.getProducts().contains(PRODUCT_ID)) continue;
            if (p.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) continue;
            acknowledgeIfNeeded(p);
            tokens.add(p.getPurchaseToken());
            active = true;
            logToken("owned query", p.getPurchaseToken());
        }
        // Grace: a query shortly after a direct grant can list nothing — that must not
        // demote the fresh grant, unless the server confirmed our own Plus expired.
        if (!active && subscribed && !endConfirmed
                && System.currentTimeMillis() - lastDirectGrantMs < DIRECT_GRANT_GRACE_MS) {
            log.info("btai plus: empty query inside direct-grant grace -> keeping subscription");
            return;
        }
        // Runs only when the grace did not return, so owned tokens are never wiped by an empty
        // query inside the grace window.
        if (groupPlus.setOwnedTokens(tokens)) requestGroupSync(true);
        // The flag and prefs are written on every accepted query, but listeners hear only about an
        // actual change.
        boolean changed = active != subscribed;
        subscribed = active;
        prefs.edit().putBoolean(KEY_LAST_KNOWN_SUB, active).apply();
        if (changed) {
            log.info("btai plus: subscription state -> " + active);
            notifyChanged();
        }
    }

    private void acknowledgeIfNeeded(com.android.billingclient.api.Purchase purchase) {
        if (purchase.isAcknowledged()) return;
        billingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(),
                result -> log.info("btai plus: purchase acknowledged"));
    }

    public void setGroupPlusSyncer(GroupPlusSyncer syncer) {
        this.groupPlusSyncer = syncer;
        if (syncer != null) {
            // arm the deadline watch against the loaded store, catch up pending binds
            scheduleDeadlineWatch();
            if (groupPlus.hasPendingBinds()) syncer.sync(true);
        }
    }

    public BTAIGroupPlus groupPlus() { return groupPlus; }

    private void requestGroupSync(boolean immediate) {
        GroupPlusSyncer s = groupPlusSyncer;
        if (s != null) s.sync(immediate);
    }

    /** The group grants Plus. */
    public boolean hasGroupPlus() {
        return groupPlus.isEntitled();
    }

    /** ANY Plus access (group or own subscription). */
    public boolean hasPlusAccess() {
        return hasPlusSubscription() || hasGroupPlus();
    }

    /** Whether our own subscription is bound to this group; null without a subscription. */
    public Boolean ownSubscriptionSharedWithThisGroup() {
        if (!hasPlusSubscription()) return null;
        return groupPlus.ownSubscriptionBoundHere();
    }

    /**
     * Called after a group report was applied. A changed report wakes listeners; if the
     * group is not entitled while Play last said subscribed, Play is re-queried.
     */
    public void onGroupReportApplied(boolean accepted) {
        if (accepted) {
            log.info("btai plus: group Plus -> " + hasGroupPlus());
            notifyChanged();
        }
        if (!groupPlus.isEntitled() && hasPlusSubscription()) {
            // The server confirmed our own Plus ended: re-query without the direct-grant grace.
            boolean endConfirmed = Boolean.TRUE.equals(groupPlus.ownSubscriptionBoundHere());
            log.info("btai plus: report not entitled while Play last said subscribed -> re-query Play"
                    + (endConfirmed ? " (own expiry confirmed by server)" : ""));
            refreshSubscriptionState(endConfirmed);
        }
        // Entitlement restored -> no further lapse retries; always re-arm the watch.
        mainHandler.post(() -> {
            if (groupPlus.isEntitled()) mainHandler.removeCallbacks(lapseRetryRunnable);
            scheduleDeadlineWatch();
        });
    }

    /** Group left/ended — drops the binding and cancels the watches. */
    public void clearGroupPlus() {
        // Sampled before clearing so listeners are woken only when group Plus was actually lost.
        boolean changed = hasGroupPlus();
        groupPlus.clear();
        mainHandler.post(() -> {
            mainHandler.removeCallbacks(deadlineRunnable);
            mainHandler.removeCallbacks(deadlineSettleRunnable);
            mainHandler.removeCallbacks(lapseRetryRunnable);
        });
        if (changed) {
            log.info("btai plus: group Plus cleared");
            notifyChanged();
        }
    }

    /** Arm/re-arm the one-shot re-pull at the group deadline. */
    private void scheduleDeadlineWatch() {
        mainHandler.removeCallbacks(deadlineRunnable);
        long deadline = groupPlus.deadlineMs();
        // No deadline (0 or less) means nothing to watch; any earlier armed re-pull was already
        // removed above.
        if (deadline <= 0) return;
        long delay = deadline - System.currentTimeMillis();
        // A deadline already past skips the re-pull and runs the settle check 30.5 s from now.
        if (delay <= 0) {
            // deadline already passed: go straight to the settle check
            mainHandler.removeCallbacks(deadlineSettleRunnable);
            mainHandler.postDelayed(deadlineSettleRunnable, 30_500L);
        } else {
            // One millisecond past the deadline, so the re-pull lands after the deadline rather
            // than on it.
            mainHandler.postDelayed(deadlineRunnable, delay + 1);
        }
    }

    /** Re-pull at the deadline, then settle shortly after. */
    private void onGroupDeadline() {
        if (!groupPlus.hasReport()) return;
        log.info("btai plus: group deadline reached, re-pulling");
        requestGroupSync(true);
        // Give the server time to answer before settling.
        mainHandler.removeCallbacks(deadlineSettleRunnable);
        mainHandler.postDelayed(deadlineSettleRunnable, 30_500L);
    }

    /** Still not entitled after the deadline: pull again and start the lapse retries. */
    private void onGroupDeadlineSettled() {
        if (groupPlus.hasReport() && !groupPlus.isEntitled()) {
            requestGroupSync(true);
            lapseRetry = 0;
            mainHandler.removeCallbacks(lapseRetryRunnable);
            mainHandler.postDelayed(lapseRetryRunnable,
                    LAPSE_RETRY_MS[0] + readerOffset());
        }
        notifyChanged();  // lets the UI re-evaluate access
    }

    private long readerOffset() {
        return groupPlus.ownedTokens().isEmpty() ? READER_RETRY_OFFSET_MS : 0;
    }

    /** Delays of the lapse retries after the settle check. */
    private static final long[] LAPSE_RETRY_MS = {120_000L, 600_000L};

    private void onLapseRetry() {
        if (groupPlus.hasReport() && !groupPlus.isEntitled()) {
            log.info("btai plus: lapse retry " + (lapseRetry + 1));
            requestGroupSync(true);
            // The counter advances before indexing, so exactly two retries run and the chain stops
            // once the table is exhausted or entitlement returns.
            if (++lapseRetry < LAPSE_RETRY_MS.length) {
                mainHandler.postDelayed(lapseRetryRunnable,
                        LAPSE_RETRY_MS[lapseRetry] + readerOffset());
            }
        }
    }

    private static void logToken(String label, String token) {
        if (token == null) return;
        // Only the last 8 characters of the token reach the log; shorter tokens are logged whole.
        log.info("btai plus: " + label + " token …"
                + token.substring(Math.max(0, token.length() - 8)));
    }

    private void queryPlusDetails() {
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(PRODUCT_ID)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build()))
                        .build(),
                (result, productDetailsResult) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (com.android.billingclient.api.ProductDetails pd :
                                productDetailsResult.getProductDetailsList()) {
                            if (PRODUCT_ID.equals(pd.getProductId())) {
                                plusDetails = pd;
                            }
                        }
                        // A successful query that lists no matching product is reported as
                        // "not_found"; an earlier loaded value is kept.
                        plusDetailsError = plusDetails == null ? "not_found" : null;
                    } else {
                        plusDetailsError = BTAIPlusAnalyticsValues.billingError(result.getResponseCode());
                    }
                });
    }

    /** The concrete failure why offers aren't loaded — drives the Plus screen's message. */
    public String plusDetailsError() {
        String e = plusDetailsError;
        return e != null ? e : "not_loaded";  // "not_loaded" = no query result yet
    }

    /**
     * Launch the purchase flow for the user's pick. basePlanId selects the matching
     * subscription offer; the first offer is used if none matches.
     */
    public boolean launchPurchase(Activity activity, String basePlanId) {
        log.entry("launchPurchase");
        com.android.billingclient.api.ProductDetails pd = plusDetails;
        List<com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails> offers =
                pd == null ? null : pd.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            log.warn("btai plus: purchase requested but offers not loaded");
            BTAIPlusAnalytics.purchaseFailed("offers_not_loaded");
            queryPlusDetails();
            return false;
        }
        // Falls back to the first offer; if several offers share basePlanId, the last match wins.
        com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails offer = offers.get(0);
        for (com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails o : offers) {
            if (o.getBasePlanId().equals(basePlanId)) offer = o;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(pd)
                                .setOfferToken(offer.getOfferToken())
                                .build()))
                // our install id as the obfuscated account id
                .setObfuscatedAccountId(installAttribution.installId())
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            BTAIPlusAnalytics.purchaseFailed(BTAIPlusAnalyticsValues.billingError(result.getResponseCode()));
            return false;
        }
        return true;
    }

    // endregion

    // region Install attribution

    public BTAIInstallAttribution installAttribution() { return installAttribution; }

    /** Sets the install reporter and runs it if the report is still undelivered. */
    public void setInstallReporter(Runnable reporter) {
        this.installReporter = reporter;
        if (reporter != null) requestInstallReport();
    }

    /** Deliver the install report if not yet delivered. */
    public void requestInstallReport() {
        if (installAttribution.isReported()) return;
        Runnable r = installReporter;
        if (r != null) r.run();
    }

    /** The referrer read lands asynchronously, then triggers the report. */
    public void readInstallReferrer() {
        BTAIInstallReferrerReader.read(context, installAttribution, this::requestInstallReport);
    }

    public void setPurchaseEvents(PurchaseEvents events) {
        this.purchaseEvents = events;
    }

    private void notifyPurchaseEvent(boolean pending) {
        PurchaseEvents events = purchaseEvents;
        if (events == null) return;
        mainHandler.post(() -> {
            if (pending) events.purchasePending(); else events.purchaseFailed();
        });
    }

    /** Price in micros of the plan's first pricing phase, 0 until loaded. */
    public long priceMicrosFor(String basePlanId) {
        com.android.billingclient.api.ProductDetails pd = plusDetails;
        // Returns 0 for an unknown base plan or an offer without pricing phases as well as before
        // loading.
        if (pd == null || pd.getSubscriptionOfferDetails() == null) return 0L;
        for (com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails offer :
                pd.getSubscriptionOfferDetails()) {
            if (offer.getBasePlanId().equals(basePlanId)) {
                List<com.android.billingclient.api.ProductDetails.PricingPhase> phases =
                        offer.getPricingPhases().getPricingPhaseList();
                if (!phases.isEmpty()) return phases.get(0).getPriceAmountMicros();
            }
        }
        return 0L;
    }

    /** Localized price for the Plus screen buttons, null until loaded. */
    public String priceFor(String basePlanId) {
        com.android.billingclient.api.ProductDetails pd = plusDetails;
        if (pd == null || pd.getSubscriptionOfferDetails() == null) return null;
        for (com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails offer :
                pd.getSubscriptionOfferDetails()) {
            if (offer.getBasePlanId().equals(basePlanId)) {
                List<com.android.billingclient.api.ProductDetails.PricingPhase> phases =
                        offer.getPricingPhases().getPricingPhaseList();
                if (!phases.isEmpty()) return phases.get(0).getFormattedPrice();
            }
        }
        return null;
    }

    // endregion

    // region Access

    /** The subscription bit — cached in prefs until the billing query confirms it. */
    public boolean hasPlusSubscription() {
        return subscribed;
    }

    // endregion

    // region Trial

    public int trialState() {
        long start = prefs.getLong(KEY_TRIAL_START, 0);
        if (start <= 0) return TRIAL_NOT_STARTED;
        long elapsed = System.currentTimeMillis() - start;
        // 3 days is 259,200,000 ms; the trial is active strictly before that much time has passed
        // since the stamp.
        return elapsed < TRIAL_LENGTH_DAYS * 86400L * 1000L ? TRIAL_ACTIVE : TRIAL_EXPIRED;
    }

    /**
     * Absolute wall-clock (unix seconds) when the user's full access ends: the group
     * deadline, else the trial end. null with an own subscription or before the trial.
     */
    public Double accessEndsAtSeconds() {
        if (hasPlusSubscription()) return null;
        // With group Plus the group deadline is returned even when the trial has a later end.
        if (hasGroupPlus()) return groupPlus.deadlineMs() / 1000.0;
        long start = prefs.getLong(KEY_TRIAL_START, 0);
        if (start <= 0) return null;
        return (start + TRIAL_LENGTH_DAYS * 86400L * 1000L) / 1000.0;
    }

    /** Whole days left in the trial, rounded up; TRIAL_LENGTH_DAYS before start, 0 at/after end. */
    public int trialDaysRemaining() {
        long start = prefs.getLong(KEY_TRIAL_START, 0);
        if (start <= 0) return TRIAL_LENGTH_DAYS;
        long endsAt = start + TRIAL_LENGTH_DAYS * 86400L * 1000L;
        long remaining = endsAt - System.currentTimeMillis();
        if (remaining <= 0) return 0;
        // Rounds up to whole days: 1 ms left gives 1, exactly 86,400,000 ms gives 1, one more ms
        // gives 2.
        return (int) ((remaining + 86399999L) / 86400000L);
    }

    public boolean hasPredictionsAccess() {
        if (hasPlusAccess()) return true;
        return trialState() != TRIAL_EXPIRED;
    }

    /**
     * Ad-free with Plus access, in non-trial versions, or for fresh installs until the
     * trial expires.
     */
    public boolean isAdFree() {
        if (hasPlusAccess()) return true;
        // Non-trial versions are always ad-free regardless of trial state.
        if (!SingletoneHolder.getInstance(context).getConfiguration().isTrialVersion()) return true;
        return isFreshInstall() && trialState() != TRIAL_EXPIRED;
    }

    /**
     * Fresh install = no older version in the local history and no install date at least
     * 5 minutes old. Decided once and cached in prefs.
     */
    public synchronized boolean isFreshInstall() {
        // Once stored the decision never changes; synchronized so two first callers cannot decide
        // differently.
        if (prefs.contains(KEY_FRESH_INSTALL)) return prefs.getBoolean(KEY_FRESH_INSTALL, false);
        Configuration config = SingletoneHolder.getInstance(context).getConfiguration();
        boolean olderHistory = config.hasOlderVersionInHistory();
        Date installed = config.getInstallDate();
        // An install date missing counts as not older, so the result depends on history alone.
        boolean olderInstall = installed != null
                && System.currentTimeMillis() - installed.getTime() >= 5 * 60 * 1000L;
        boolean fresh = !olderHistory && !olderInstall;
        prefs.edit().putBoolean(KEY_FRESH_INSTALL, fresh).apply();
        log.info("btai plus: fresh-install decided ONCE = " + fresh
                + " (olderVersionInHistory=" + olderHistory + ", oldInstallDate=" + olderInstall + ")");
        return fresh;
    }

    /** Start the trial at the first onset displayed on What's Next (stamped once). */
    public void stampTrialForDisplayedOnset() {
        stampTrial("first onset displayed", "displayed");
    }

    /** Hiding What's Next before the first onset also starts the trial. */
    public void stampTrialForHiddenCard() {
        stampTrial("What's Next hidden before first onset", "hidden");
    }

    private void stampTrial(String evidence, String path) {
        // Stamped once: Plus access or an existing start leaves the trial untouched.
        if (hasPlusAccess() || prefs.getLong(KEY_TRIAL_START, 0) > 0) return;
        prefs.edit().putLong(KEY_TRIAL_START, System.currentTimeMillis()).apply();
        log.info("btai plus: " + evidence + " -> 3-day preview STARTED");
        BTAIPlusAnalytics.trialStarted(path);
        notifyChanged();
        persistTrialAsync();
        reportTrialAsync();
    }

    /** Sets the hook that persists the trial start. */
    public void setTrialPersister(Runnable persister) {
        this.trialPersister = persister;
    }

    /** App context for package-internal callers. */
    Context context() {
        return context;
    }

    /** Hard-set (or clear) the local trial start, bypassing stamp-once. */
    void debugSetTrialStart(long ms) {
        android.content.SharedPreferences.Editor edit = prefs.edit();
        if (ms > 0) edit.putLong(KEY_TRIAL_START, ms); else edit.remove(KEY_TRIAL_START);
        // Clearing the reported flag makes the next report send the new start again.
        edit.remove(KEY_TRIAL_REPORTED).apply();
        debugTrialOverrideMs = ms;  // one-shot, consumed by reconcileTrialStartSeconds
        notifyChanged();
        persistTrialAsync();
        if (ms > 0) reportTrialAsync();
    }

    private void persistTrialAsync() {
        Runnable p = trialPersister;
        if (p != null) p.run();
    }

    public Double trialStartSeconds() {
        long start = prefs.getLong(KEY_TRIAL_START, 0);
        return start > 0 ? (double) start / 1000.0 : null;
    }

    public boolean isTrialReportedToServer() {
        return prefs.getBoolean(KEY_TRIAL_REPORTED, false);
    }

    public void setTrialReportedToServer(boolean reported) {
        prefs.edit().putBoolean(KEY_TRIAL_REPORTED, reported).apply();
    }

    /** Adopt a server trial start (the earlier start wins) and persist it. */
    public void adoptServerTrialStart(double seconds) {
        reconcileTrialStartSeconds(seconds);
        persistTrialAsync();
    }

    /** Sets the hook that reports the trial start to the server. */
    public void setTrialReporter(Runnable reporter) {
        this.trialReporter = reporter;
    }

    private void reportTrialAsync() {
        Runnable r = trialReporter;
        if (r != null) r.run();
    }

    // The DB's value only gets applied when it is EARLIER than ours (min-merge):
    // whoever stamped the trial start first owns the clock. A pending debug
    // override is returned once instead.
    public Double reconcileTrialStartSeconds(Double dbSeconds) {
        Long debugMs = debugTrialOverrideMs;
        // A debug override wins over both stored values for exactly one call; 0 or less returns
        // null so the cleared start propagates instead of being min-merged back.
        if (debugMs != null) {
            debugTrialOverrideMs = null;
            log.warn("btai DEBUG: trial override applied -> " + debugMs);
            return debugMs > 0 ? (double) debugMs / 1000.0 : null;  // one-shot
        }
        long local = prefs.getLong(KEY_TRIAL_START, 0);
        Double localSec = local > 0 ? (double) local / 1000.0 : null;
        Double chosen;
        // With no local start the DB value is taken as is; with both, the earlier wins, e.g. local
        // 1000.0 s and DB 900.0 s yields 900.0 s, which is then written back as 900000 ms.
        if (localSec == null) chosen = dbSeconds;
        else if (dbSeconds == null) chosen = localSec;
        else chosen = Math.min(localSec, dbSeconds);
        // The 0.001 s tolerance absorbs the millisecond rounding of the stored long, so a value
        // equal to ours after the double round trip neither rewrites prefs nor wakes listeners.
        if (chosen != null
                && (localSec == null || Math.abs(chosen - localSec) > 0.001)) {
            prefs.edit().putLong(KEY_TRIAL_START, (long) (chosen * 1000.0)).apply();
            log.info("btai plus: trial start reconciled from db -> " + chosen);
            notifyChanged();
        }
        return chosen;
    }

    // endregion
}
