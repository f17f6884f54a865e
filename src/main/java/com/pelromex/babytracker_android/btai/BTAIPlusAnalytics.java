package com.pelromex.babytracker_android.btai;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.Configuration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Plus / paywall / trial analytics emitter: pushes the Plus user properties
 * to Firebase and logs the paywall, purchase and trial events.
 *
 * <p>Property refreshes and the trial-start event run on a private worker
 * thread; the other events are sent from the caller's thread. Every entry
 * point is a no-op before {@link #initialize}.
 */
@SuppressWarnings("WeakerAccess")
public final class BTAIPlusAnalytics {

    private static final String PREFS = "btai_analytics";
    private static final String KEY_LAST_STATUS = "last_plus_status";
    private static final String KEY_TRIAL_EXPIRED_LOGGED = "trial_expired_logged";

    static final XLogger log = XLoggerFactory.getXLogger(BTAIPlusAnalytics.class);

    private static volatile BTAIPlusAnalytics shared;

    private final Context context;
    private final FirebaseAnalytics firebase;
    private final SharedPreferences prefs;
    private final BTAIEventSource store;
    private final ExecutorService worker =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "btai-analytics");
                t.setDaemon(true);
                return t;
            });

    /* Last purchase attempt, consumed by the outcome events; guarded by
     * this instance's lock. */
    private String attemptPlan;
    private String attemptSource;

    /**
     * Installs the emitter and listens for Plus manager changes, so the
     * user properties stay current without polling.
     */
    public static void initialize(Context context, BTAIEventSource store) {
        // The instance is published before the listener and first refresh are set up, so static
        // entry points called from here on already see it. Calling this again replaces the shared
        // instance, but the earlier listener stays registered.
        BTAIPlusAnalytics instance = new BTAIPlusAnalytics(context, store);
        shared = instance;
        BTAIPlusManager.getShared().addListener(() -> instance.refresh());
        instance.refresh();
    }

    private BTAIPlusAnalytics(Context context, BTAIEventSource store) {
        // The application context is held because the instance lives in a static field; holding an
        // activity context would keep that activity alive.
        this.context = context.getApplicationContext();
        this.firebase = FirebaseAnalytics.getInstance(this.context);
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.store = store;
    }

    /**
     * Refresh the user properties. Best-effort; a no-op before
     * {@link #initialize}.
     */
    public static void refreshState() {
        BTAIPlusAnalytics instance = shared;
        if (instance == null) return;
        instance.refresh();
    }

    /* ----- user properties / access-change events ----- */

    private void refresh() {
        // Firebase and preference work runs off the caller's thread. A listener callback only
        // queues work and never blocks the manager.
        worker.execute(this::refreshNow);
    }

    private void refreshNow() {
        try {
            // Uses the null-returning lookups because a refresh can run before the manager or app
            // holder exists; getShared() is only called on event paths.
            BTAIPlusManager plus = BTAIPlusManager.getSharedOrNull();
            SingletoneHolder app = SingletoneHolder.peekInstance();
            /* Nothing to report until both the Plus manager and the app
             * holder exist. */
            if (plus == null || app == null) return;
            Configuration configuration = app.getConfiguration();

            String status = currentStatus(plus, configuration);
            int trialState = plus.trialState();
            String freshInstall = BTAIPlusAnalyticsValues.yesNo(plus.isFreshInstall());

            firebase.setUserProperty("plus_status", status);
            firebase.setUserProperty("trial_state", BTAIPlusAnalyticsValues.trialState(trialState));
            firebase.setUserProperty("fresh_install", freshInstall);
            firebase.setUserProperty("baby_age_band", ageBand(configuration));

            // The last status is kept in preferences, so a change is detected across restarts, not
            // only within one process.
            String previous = prefs.getString(KEY_LAST_STATUS, null);
            if (!status.equals(previous)) {
                // The new status is stored before the event is sent, so a failing event cannot
                // make the same change fire again later.
                prefs.edit().putString(KEY_LAST_STATUS, status).apply();
                /* The first observed status is only a baseline, not a change. */
                if (BTAIPlusAnalyticsValues.isAccessChange(previous, status)) {
                    event("plus_access_change",
                            "from", previous, "to", status);
                }
            }

            /* plus_trial_expired — fire once per install, guarded by a
             * local preference flag. */
            if (trialState == 2
                    && !prefs.getBoolean(KEY_TRIAL_EXPIRED_LOGGED, false)) {
                // The flag is set before the event is logged. If logging throws, the event is
                // skipped rather than sent twice.
                prefs.edit().putBoolean(KEY_TRIAL_EXPIRED_LOGGED, true).apply();
                event("plus_trial_expired",
                        "fresh_install", freshInstall, "plus_status", status);
            }
        } catch (Exception e) {
            log.error("plus analytics: refresh failed: " + e);
        }
    }

    private String currentStatus(BTAIPlusManager plus, Configuration configuration) {
        return BTAIPlusAnalyticsValues.plusStatus(plus.hasPlusSubscription(), plus.hasGroupPlus(),
                !configuration.isTrialVersion());
    }

    /**
     * Age band of the current baby; {@code "none"} when there is no current
     * baby or its birth date is unknown.
     */
    private String ageBand(Configuration configuration) {
        String currentId = configuration.getCurrentBabyID();
        if (currentId == null) return BTAIPlusAnalyticsValues.ageBand(null, 0);
        BTAIEvents.BabyInfo info = store.babyInfo(currentId);
        // A missing baby record gives dob 0, which ageBand reports as "none".
        double dob = info != null ? info.dob : 0;
        // Seconds since the epoch, the same unit as dob.
        double now = System.currentTimeMillis() / 1000d;
        return BTAIPlusAnalyticsValues.ageBand(dob, now);
    }

    /* ----- screening events ----- */

    /** {@code source}: where the paywall was opened from. */
    public static void paywallView(String source) {
        BTAIPlusAnalytics instance = shared;
        if (instance == null) return;
        BTAIPlusManager plus = BTAIPlusManager.getShared();
        instance.event("plus_paywall_view",
                "source", source,
                "trial_state", BTAIPlusAnalyticsValues.trialState(plus.trialState()),
                "fresh_install", BTAIPlusAnalyticsValues.yesNo(plus.isFreshInstall()));
    }

    /** {@code plan}: the selected product id, mapped by {@link BTAIPlusAnalyticsValues#plan}. */
    public static void planSelect(String plan) {
        BTAIPlusAnalytics instance = shared;
        if (instance == null) return;
        instance.event("plus_plan_select",
                "plan", BTAIPlusAnalyticsValues.plan(plan));
    }

    public static void purchaseStart(String plan, String source) {
        BTAIPlusAnalytics instance = shared;
        if (instance == null) return;
        String planValue = BTAIPlusAnalyticsValues.plan(plan);
        synchronized (instance) {
            // A new start overwrites any unconsumed attempt, so only the latest attempt is matched
            // to its outcome.
            instance.attemptPlan = planValue;
            instance.attemptSource = source;
        }
        instance.event("plus_purchase_start",
                "plan", planValue, "source", source);
    }

    public static void purchaseSucceeded() {
        BTAIPlusAnalytics instance = shared;
        if (instance == null) return;
        String[] attempt = instance.takeAttempt();
        // An outcome with no recorded start is dropped, as is a second outcome for the same
        // attempt, because takeAttempt clears the attempt.
        if (attempt == null) return;
        instance.event("plus_purchase_success",
                "plan", attempt[0], "source", attempt[1],
                "trial_state", BTAIPlusAnalyticsValues.trialState(BTAIPlusManager.getShared().trialState()));
    }

    public static void purchaseCancelled() {
        BTAIPlusAnalytics instance = shared;
        if (instance == null) return;
        String[] attempt = instance.takeAttempt();
        if (attempt == null) return;
        instance.event("plus_purchase_cancel",
                "plan", attempt[0]);
    }

    /**
     * A purchase that came back pending. It is not complete now, so it is
     * reported as a failed attempt with reason {@code "pending"}.
     */
    public static void purchasePending() {
        BTAIPlusAnalytics instance = shared;
        if (instance == null) return;
        String[] attempt = instance.takeAttempt();
        if (attempt == null) return;
        instance.event("plus_purchase_fail",
                "plan", attempt[0], "reason", "pending");
    }

    /**
     * A failed attempt; {@code reason} is sent as the {@code error}
     * parameter (e.g. {@link BTAIPlusAnalyticsValues#billingError}).
     */
    public static void purchaseFailed(String reason) {
        BTAIPlusAnalytics instance = shared;
        if (instance == null) return;
        String[] attempt = instance.takeAttempt();
        if (attempt == null) return;
        instance.event("plus_purchase_fail",
                "plan", attempt[0], "reason", "error",
                "error", reason);
    }

    /** Consumes the pending attempt; {@code null} when none is pending. */
    private synchronized String[] takeAttempt() {
        // attemptPlan is never null while an attempt is pending, because plan() always returns a
        // value; it alone marks the pending state.
        if (attemptPlan == null) return null;
        String[] attempt = {attemptPlan, attemptSource};
        attemptPlan = null;
        attemptSource = null;
        return attempt;
    }

    public static void paywallClose(String source, long secondsOpen) {
        BTAIPlusAnalytics instance = shared;
        if (instance == null) return;
        instance.event("plus_paywall_close",
                "source", source, "seconds_open", secondsOpen);
    }

    public static void pricesFailed(String reason) {
        BTAIPlusAnalytics instance = shared;
        if (instance == null) return;
        instance.event("plus_prices_failed",
                "error", reason);
    }

    /**
     * {@code reason}: displayed / hidden.
     *
     * <p>Runs on the worker thread and reports {@code days_since_install}
     * as whole days since the package's first install time, never
     * negative, and 0 when the install time is unavailable.
     */
    public static void trialStarted(String reason) {
        BTAIPlusAnalytics instance = shared;
        if (instance == null) return;
        instance.worker.execute(() -> {
            long days = 0;
            try {
                long firstInstall = instance.context.getPackageManager()
                        .getPackageInfo(instance.context.getPackageName(), 0).firstInstallTime;
                // Whole days, truncated: 36 hours after install gives 1. Clamped at 0 in case the
                // clock is set before the install time.
                days = Math.max(0, (System.currentTimeMillis() - firstInstall) / 86_400_000L);
            } catch (Exception e) {
                log.warn("plus analytics: install time unavailable: " + e);
            }
            instance.event("plus_trial_start",
                    "reason", reason,
                    "days_since_install", days,
                    "fresh_install", BTAIPlusAnalyticsValues.yesNo(BTAIPlusManager.getShared().isFreshInstall()));
        });
    }

    /**
     * The locked What's Next card was shown. {@code variant}: full /
     * minimized.
     */
    public static void whatsNextLockedView(boolean minimized) {
        BTAIPlusAnalytics instance = shared;
        if (instance == null) return;
        instance.event("whatsnext_locked_view",
                "variant", minimized ? "minimized" : "full",
                "trial_state", BTAIPlusAnalyticsValues.trialState(BTAIPlusManager.getShared().trialState()));
    }

    /**
     * Forwards to Firebase and logs the same name/parameters at INFO.
     * {@code params} are key/value pairs; numbers are sent as longs, other
     * values as strings ({@code "none"} for null).
     */
    private void event(String name, Object... params) {
        Bundle bundle = new Bundle();
        StringBuilder trail = new StringBuilder();
        // The loop stops at the last full pair, so a trailing key with no value is ignored.
        for (int i = 0; i + 1 < params.length; i += 2) {
            // Every even position must be a String, or the cast throws.
            String key = (String) params[i];
            Object value = params[i + 1];
            if (value instanceof Number) {
                // Integers and doubles are all sent as longs, so fractions are truncated.
                bundle.putLong(key, ((Number) value).longValue());
            } else {
                // Null is sent as "none" so the parameter is present; the log line still shows
                // "null".
                bundle.putString(key, value == null ? "none" : value.toString());
            }
            trail.append(i == 0 ? "" : ", ").append(key).append('=').append(value);
        }
        firebase.logEvent(name, bundle);
        log.info("plus analytics: " + name + " {" + trail + "}");
    }
}
