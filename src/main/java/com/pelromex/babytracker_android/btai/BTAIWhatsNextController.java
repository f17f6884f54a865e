package com.pelromex.babytracker_android.btai;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.activities.MainActions;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.utility.Configuration;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The What's-Next card controller: owns the compute queue (all DB/model work off the main
 * thread), the recompute triggers (data change, current baby, show-AI, Plus access, model
 * download, validity boundary, timezone, nursing), the generation-guarded apply pipeline,
 * the loading-overlay lifecycle, and the widget publish. The card view is passive.
 */
public final class BTAIWhatsNextController {

    // Card UI preferences.
    private static final String CARD_PREFS = "btai_card";
    private static final String KEY_EXPIRED_MINIMIZED = "expired_minimized";

    /** Model retry backoff: 15s, 1m, 5m, then every 15 minutes while failures persist. */
    private static final long[] MODEL_RETRY_DELAYS_MS = {15_000L, 60_000L, 300_000L};
    private static final long MODEL_RETRY_REPEAT_MS = 15 * 60 * 1000L;

    /** How long a model outage lasts before the unavailable card shows its extra hint. */
    private static final long REBOOT_HINT_AFTER_MS = 1800000L;

    // Debounce for DB changes: a sparse single write recomputes immediately (leading edge)
    // and opens a DEBOUNCE_MS cooldown. A further write within the cooldown switches to
    // coalescing: the loading overlay goes on and each further write slides one trailing
    // recompute, which fires after DEBOUNCE_MS without changes.
    private static final long DEBOUNCE_MS = 500L;
    private static final int DEBOUNCE_IDLE = 0;
    private static final int DEBOUNCE_COOLDOWN = 1;
    private static final int DEBOUNCE_COALESCING = 2;

    private static volatile BTAIWhatsNextController shared;

    static final XLogger log = XLoggerFactory.getXLogger(BTAIWhatsNextController.class);

    // ---- app-lifetime singleton ----

    /** Create the app-lifetime controller. */
    public static void initialize(Context context, BTAIEventSource store, BTAIPredictor predictor,
                                  BTAIModelDownloader downloader, BTAIModelManager manager,
                                  BTAIPlusManager plus, Supplier<String> currentBabyID) {
        // The application context is kept so the app-lifetime singleton does not hold an activity.
        // Calling initialize again replaces the shared instance without unregistering the previous
        // one's receiver or Plus listener.
        shared = new BTAIWhatsNextController(context.getApplicationContext(), store, predictor, downloader,
                manager, plus, currentBabyID);
        // With the gate closed, apply the hidden/expired state right away.
        if (!shared.gateOpen()) {
            // With the gate open, the first recompute waits for attachCard, so the provisional
            // snapshot paint can run first.
            shared.recompute();
        }
    }

    /** The shared controller; throws if initialize() was not called. */
    public static BTAIWhatsNextController getShared() {
        BTAIWhatsNextController s = shared;
        if (s == null) throw new IllegalStateException("BTAIWhatsNextController.initialize() not called");
        return s;
    }

    /** Static convenience for write paths: noop before initialize(). */
    public static void noteDatabaseWrite(String source) {
        BTAIWhatsNextController s = shared;
        if (s != null) s.noteDatabaseChanged(source);
    }

    /** Static convenience for when the current baby changes. */
    public static void noteCurrentBabyChanged() {
        BTAIWhatsNextController s = shared;
        if (s != null) {
            log.info("btai whatsnext: current baby changed -> recompute");
            s.recompute();
        }
    }

    /** Supplies the database service used for widget publishing. */
    public static void setWidgetDatabaseService(BTDatabaseService service) {
        BTAIWhatsNextController s = shared;
        if (s != null) {
            s.widgetDbService = service;
            // Re-apply a closed gate now that the service is available.
            s.mainHandler.post(() -> {
                // The re-apply runs only after an earlier apply. Before that, the initial
                // recompute will publish with the service already set.
                if (s.appliedOnce && !s.gateOpen()) s.recompute();
            });
        }
    }

    // ---- instance API (all methods: main thread unless noted) ----

    private final Context context;
    private final BTAIEventSource store;
    private final BTAIPredictor predictor;
    private final BTAIModelDownloader downloader;
    private final BTAIModelManager manager;
    private final BTAIPlusManager plus;
    private final Supplier<String> currentBabyID;
    private final Handler mainHandler;
    /**
     * A single thread keeps computes in order and serialises walkMemo and the failure counters.
     * Being a daemon thread, it does not keep the process alive.
     */
    private final ExecutorService workQueue = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "btai-whatsnext");
        t.setDaemon(true);
        return t;
    });
    private final BTAIWhatsNextLogic.WalkMemo walkMemo = new BTAIWhatsNextLogic.WalkMemo();

    private BTAIWhatsNextCardView card;
    private WeakReference<Activity> hostActivity = new WeakReference<>(null);
    private volatile BTDatabaseService widgetDbService; // nullable; see setWidgetDatabaseService
    private int generation = 0;            // any trigger wins; in-flight computes are discarded
    private boolean modelsRequestInFlight = false;
    private int modelRetryAttempt = 0;      // consecutive model-load failures since the models loaded
    private Long modelFailureSinceMs = null; // first failure of the current outage
    private boolean lockedShown = false;    // the locked view was already reported for this impression
    private final Runnable modelRetryRunnable = this::recompute;
    private final Runnable boundaryRunnable = this::recompute;
    private volatile boolean nursingNow = false; // written by setNursingActive
    private boolean lastShownContent = false;    // last applied screen shows a live estimate (not a message)
    private boolean appliedOnce = false;         // a compute has applied (provisional-render guard)
    private int debouncePhase = 0;               // DEBOUNCE_* - coalescer state
    private final Runnable debounceQuietRunnable = () -> debouncePhase = DEBOUNCE_IDLE;
    private final Runnable debounceTrailingRunnable = () -> {
        debouncePhase = DEBOUNCE_IDLE;
        log.info("btai whatsnext: db change burst quiet -> trailing recompute");
        recompute();
    };

    private BTAIWhatsNextController(Context context, BTAIEventSource store, BTAIPredictor predictor,
                                    BTAIModelDownloader downloader, BTAIModelManager manager,
                                    BTAIPlusManager plus, Supplier<String> currentBabyID) {
        this.context = context;
        this.store = store;
        this.predictor = predictor;
        this.downloader = downloader;
        this.manager = manager;
        this.plus = plus;
        this.currentBabyID = currentBabyID;
        this.mainHandler = new Handler(context.getMainLooper());

        // After a database reset: reconnect the event store and recompute.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                log.info("btai whatsnext: database reset broadcast -> reconnect + recompute");
                if (store instanceof BTAIDatabaseEventStore) {
                    ((BTAIDatabaseEventStore) store).reconnect();
                }
                recompute();
            }
        }, new IntentFilter("DatabaseResetBroadcast"));

        // Plus access changes re-apply the card.
        plus.addListener(this::recompute);
    }

    /** The card is live only when the user wants it (showAI) AND PLUS grants access. */
    private boolean gateOpen() {
        return plus.hasPredictionsAccess() && showAI();
    }

    private boolean showAI() {
        return Configuration.isShowAI(context.getApplicationContext());
    }

    /** Master showAI switch flipped - the card appears/disappears on the next recompute pass. */
    public void onShowAIChanged() {
        log.info("btai whatsnext: showAI changed -> " + showAI());
        if (!showAI()) {
            plus.stampTrialForHiddenCard();
        }
        recompute();
    }

    /** Any DB write/import/restore: coalesced (see DEBOUNCE_MS). */
    private void noteDatabaseChanged(String source) {
        mainHandler.post(() -> {
            // With the gate closed, writes are ignored and the phase is left untouched;
            // applyHidden has already reset it to idle.
            if (!gateOpen()) return;
            switch (debouncePhase) {
                case DEBOUNCE_IDLE:
                    // Leading edge - a sparse single write recomputes instantly, then opens
                    // the cooldown: anything landing within the window joins the trailing run.
                    log.info("btai whatsnext: db change (" + source + ", leading) -> immediate recompute");
                    recompute();
                    // The phase is set after recompute() only posts work, so a change arriving
                    // during the leading compute still counts as a burst.
                    debouncePhase = DEBOUNCE_COOLDOWN;
                    // If nothing else arrives within DEBOUNCE_MS, this returns the phase to idle
                    // and the next write is a leading edge again.
                    mainHandler.postDelayed(debounceQuietRunnable, DEBOUNCE_MS);
                    return;
                case DEBOUNCE_COOLDOWN:
                    // A second change within the window: overlay on and switch to coalescing.
                    log.info("btai whatsnext: db change burst -> overlay on, coalescing");
                    debouncePhase = DEBOUNCE_COALESCING;
                    // The idle reset is cancelled so the trailing runnable alone ends the burst
                    // and returns the phase to idle.
                    mainHandler.removeCallbacks(debounceQuietRunnable);
                    if (card != null) card.showLoadingOverlay(true);
                    break;
                default: // DEBOUNCE_COALESCING
                    break;
            }
            // Coalescing: each further change slides the one trailing fire.
            mainHandler.removeCallbacks(debounceTrailingRunnable);
            mainHandler.postDelayed(debounceTrailingRunnable, DEBOUNCE_MS);
        });
    }

    /** Main thread. Called by the hosting activity once its layout exists. */
    public void attachCard(BTAIWhatsNextCardView card, Activity host) {
        log.entry("attachCard");
        this.card = card;
        hostActivity = new WeakReference<>(host);
        card.setListener(new BTAIWhatsNextCardView.Listener() {
            @Override public void onContinueWithPlus() { BTAIWhatsNextController.this.onContinueWithPlus(); }
            @Override public void onInfoTapped() { BTAIWhatsNextController.this.onInfoTapped(); }
        });
        // The card is made visible before the gate is known. A closed gate hides it again on the
        // recompute that follows.
        card.setVisibility(View.VISIBLE); // visible right away: the loading overlay covers it
        showProvisionalFromSnapshot();
        recompute();
    }

    /** First-paint smoothing: while the gate is open and no live compute has applied yet,
     *  paint the last applied state from the persisted snapshot. BabyID and validity are
     *  checked so another baby's or an expired snapshot is never shown. */
    private void showProvisionalFromSnapshot() {
        // Once any live apply has happened, the snapshot is never painted again, so a restored
        // state cannot overwrite a fresher one.
        if (appliedOnce || card == null || !gateOpen()) return;
        BTAIWhatsNextSnapshot snap = BTAIWhatsNextSnapshot.load(context, null);
        if (snap == null) return;
        String babyID = currentBabyID.get();
        // A null current baby, or one that differs from the snapshot's baby, skips the provisional
        // paint, and the loading overlay stays up.
        if (babyID == null || !babyID.equals(snap.babyID)) return;   // baby-swap-proof
        double nowS = System.currentTimeMillis() / 1000.0;
        // A snapshot without validUntil counts as expired. The comparison is in seconds, matching
        // validUntil.
        if (snap.validUntil == null || nowS > snap.validUntil) return; // expired: loading overlay instead
        log.info("btai whatsnext: provisional render from persisted snapshot");
        // The overlay comes down only after the snapshot has passed the baby and validity checks.
        card.showLoadingOverlay(false);
        if (Boolean.TRUE.equals(snap.asleepNoEstimate) && snap.sleepStart != null) {
            // Asleep without an estimate: rebuilt from the stored sleepStart.
            BTAIWhatsNextLogic.Outcome o = new BTAIWhatsNextLogic.Outcome(BTAIWhatsNextLogic.Kind.ASLEEP_NO_ESTIMATE);
            o.sleepStart = snap.sleepStart;
            // A missing age defaults to 0 days.
            o.ageDays = (snap.babyAgeDays != null) ? snap.babyAgeDays.intValue() : 0;
            card.showOutcome(o, false);
            applyPreviewChrome();
            return;
        }
        String statePayload = snap.resolvedState();
        if (!"content".equals(statePayload)) {
            // Message states show their message instantly.
            if (Boolean.TRUE.equals(snap.staleLongSleep)) {
                showMessage(R.string.btai_state_stale_long_sleep);
            } else if (Boolean.TRUE.equals(snap.staleRunningSleep)) {
                showMessage(R.string.btai_state_stale_running_sleep);
            } else if ("staleData".equals(statePayload)) {
                showMessage(R.string.btai_state_stale);
            } else if ("babyTooOld".equals(statePayload)) {
                card.setPreviewDaysLeft(-1);     // same footer rules as applyOutcome:
                card.setShowsFooterHint(false);  // no countdown on this message
                card.showMessage(context.getString(R.string.btai_state_baby_too_old));
            } else {
                showMessage(R.string.btai_state_no_data);
            }
            return;
        }
        BTAIWhatsNextLogic.Outcome restored = snapshotToOutcome(snap);
        if (restored != null) {
            card.showOutcome(restored, Boolean.TRUE.equals(snap.nursingNow));
            applyPreviewChrome();
            // This lets a following load failure keep this restored estimate on screen instead of
            // showing unavailable.
            lastShownContent = true;
            // No trial stamp here: this is a restored display, not a live apply.
        }
    }

    /** Rebuild an Outcome from the snapshot. Returns null when the snapshot lacks the
     *  prediction needed to render it (no predicted wake while asleep, no p50 while awake). */
    private static BTAIWhatsNextLogic.Outcome snapshotToOutcome(BTAIWhatsNextSnapshot snap) {
        BTAIWhatsNextLogic.Outcome o;
        if (snap.isAsleep) {
            // The missing prediction makes this return null, so the caller paints nothing and
            // leaves the overlay up.
            if (snap.predictedWake == null) return null;
            o = new BTAIWhatsNextLogic.Outcome(BTAIWhatsNextLogic.Kind.ASLEEP);
            o.sleepStart = snap.sleepStart;
            o.predictedWake = snap.predictedWake;
            o.wakeLow = snap.durationLow;
            o.wakeHigh = snap.durationHigh;
            o.wakeRefreshedInWindow = Boolean.TRUE.equals(snap.wakeRefreshedInWindow);
        } else {
            if (snap.p50 == null) return null;
            o = new BTAIWhatsNextLogic.Outcome(BTAIWhatsNextLogic.Kind.AWAKE);
            o.wakeUp = snap.wakeUp;
            o.onsetLow = snap.p25;
            o.onsetP50 = snap.p50;
            o.onsetHigh = snap.p75;
            o.expectedSleepMinutes = snap.expectedSleepMinutes;
        }
        o.feed = snap.feed;
        o.feedStrong = snap.feedStrong;
        o.feedContextMissing = Boolean.TRUE.equals(snap.feedContextMissing);
        o.diaper = snap.diaper;
        o.diaperContextMissing = Boolean.TRUE.equals(snap.diaperContextMissing);
        o.ageDays = (snap.babyAgeDays != null) ? snap.babyAgeDays.intValue() : 0;
        return o;
    }

    public void detachCard() {
        log.entry("detachCard");
        card = null;
        // Only the boundary refresh is tied to the card. Debounce and retry runnables stay posted
        // and are null-safe for the card.
        mainHandler.removeCallbacks(boundaryRunnable);
        // The model retry loop keeps running without a card.
    }

    public void refreshPredictions() {
        log.entry("refreshPredictions");
        recompute();
    }

    /** Host-activity nursing state forwards here. */
    public void setNursingActive(boolean active) {
        // Repeated reports of the same nursing state are ignored, so they cause no recompute.
        if (nursingNow == active) return;
        log.info("btai whatsnext: nursing session active -> " + active);
        nursingNow = active;
        recompute();
    }

    /** Static convenience: noop before initialize(). */
    public static void noteNursingSessionActive(boolean active) {
        BTAIWhatsNextController s = shared;
        if (s != null) {
            s.setNursingActive(active);
        }
    }

    /** Class-level (no instance needed): a timezone change triggers a recompute. */
    public static void noteTimezoneChanged() {
        BTAIWhatsNextController s = shared;
        if (s != null) {
            log.info("btai whatsnext: timezone changed -> recompute");
            s.recompute();
        }
    }

    private void onInfoTapped() {
        log.entry("onInfoTapped");
        Activity host = hostActivity.get();
        if (host instanceof MainActions) {
            ((MainActions) host).onMainActions(MainActions.MainActionsType.MainActionsTypeWhatsNextInfo, null);
        }
    }

    private void onContinueWithPlus() {
        log.entry("onContinueWithPlus");
        // Once the expired banner is tapped, it stays minimized (persisted across launches).
        if (!plus.hasPredictionsAccess() && !isExpiredMinimized()) {
            setExpiredMinimized(true);
            if (card != null) card.showExpired(true);
        }
        Activity host = hostActivity.get();
        if (host instanceof MainActions) {
            ((MainActions) host).onMainActions(MainActions.MainActionsType.MainActionsTypeWhatsNextPaywall, "whatsnext_card");
        }
    }

    // ---- recompute pipeline ----

    /** Main thread: fan out to the compute queue, apply only if still the latest trigger. */
    private void recompute() {
        // Posting lets every trigger, whatever thread it comes from, reach the generation counter
        // on the main thread.
        mainHandler.post(this::recomputeOnMain);
    }

    private void recomputeOnMain() {
        // Every trigger bumps the generation before any other work, including the gate-closed
        // path. That way a compute still running on the queue sees a newer value and drops its
        // result instead of overwriting a hidden or expired card.
        int gen = ++generation;

        // The check uses hasPlusAccess, while the gate uses hasPredictionsAccess. Only full Plus
        // access clears the persisted minimize.
        if (plus.hasPlusAccess() && isExpiredMinimized()) {
            setExpiredMinimized(false);      // Plus access resets the minimize
        }

        if (!gateOpen()) {
            if (!showAI()) {
                plus.stampTrialForHiddenCard();
                applyHidden();
            } else {
                applyExpired();
            }
            return;
        }

        String babyID = currentBabyID.get();
        workQueue.execute(() -> {
            long t0 = System.currentTimeMillis();
            // The reset and take pair brackets compute() on the single worker thread, so the
            // failure count belongs to this compute alone. This holds only while every load goes
            // through this one-thread queue.
            manager.resetLoadFailureCount();
            BTAIWhatsNextLogic.Outcome outcome = BTAIWhatsNextLogic.compute(
                    babyID,
                    System.currentTimeMillis() / 1000.0,
                    store,
                    predictor,
                    (modelBabyID, ageDays) -> downloader.modelsReady(ageDays),
                    walkMemo);
            int loadFailures = manager.takeLoadFailureCount();
            log.info("btai whatsnext: outcome gen=" + gen + " in " + (System.currentTimeMillis() - t0) + "ms: "
                    + outcome.kind + (loadFailures > 0 ? " [" + loadFailures + " load failure(s)]" : ""));
            mainHandler.post(() -> {
                // Stale results are discarded here, on the main thread, where generation is only
                // ever written. That makes the comparison race-free without locking.
                if (gen != generation) return;   // a newer trigger owns the UI
                applyOutcome(outcome, loadFailures, babyID);
            });
        });
    }

    private boolean isExpiredMinimized() {
        return context.getSharedPreferences(CARD_PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_EXPIRED_MINIMIZED, false);
    }

    private void setExpiredMinimized(boolean minimized) {
        context.getSharedPreferences(CARD_PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_EXPIRED_MINIMIZED, minimized).apply();
    }

    private void applyHidden() {
        appliedOnce = true;
        lastShownContent = false;
        // lockedShown is what limits whatsNextLockedView to one report per impression. Hiding, or
        // opening the gate, re-arms it.
        lockedShown = false;                 // the next locked view is a new impression
        mainHandler.removeCallbacks(boundaryRunnable);
        // The retry counters reset with it, so a later outage starts from the 15s step again.
        mainHandler.removeCallbacks(modelRetryRunnable); // gate closed: nothing left to retry
        mainHandler.removeCallbacks(debounceQuietRunnable);
        mainHandler.removeCallbacks(debounceTrailingRunnable);
        // Without this reset, a phase left in cooldown or coalescing would make the first write
        // after re-showing skip its leading recompute.
        debouncePhase = DEBOUNCE_IDLE;           // no armed window survives a hide
        modelRetryAttempt = 0;
        modelFailureSinceMs = null;
        if (card != null) {
            card.showLoadingOverlay(false);
            card.setVisibility(View.GONE);
        }
        // The widget mirrors the hidden card.
        BTAIWidgetPublisher.publishHidden(context, currentBabyID.get(), plus, widgetDbService);
        BTAIWidgetPublisher.poke(context);
    }

    private void applyExpired() {
        appliedOnce = true;
        lastShownContent = false;
        if (card != null) {
            card.showLoadingOverlay(false);          // an expire flip replaces whatever was on screen
            card.setPreviewDaysLeft(-1);             // locked: no countdown
            card.setShowsFooterHint(false);
            card.showExpired(isExpiredMinimized());
            // The view is reported only when a card is attached, so an expiry with no card on
            // screen is not counted.
            if (!lockedShown) {
                lockedShown = true;
                BTAIPlusAnalytics.whatsNextLockedView(isExpiredMinimized());
            }
        }
        // The widget mirrors the ended preview instead of keeping the last value.
        BTAIWidgetPublisher.publishPreviewEnded(context, currentBabyID.get(), plus, widgetDbService);
        BTAIWidgetPublisher.poke(context);
    }

    private void applyOutcome(BTAIWhatsNextLogic.Outcome outcome, int loadFailures, String babyID) {
        appliedOnce = true;
        lockedShown = false;                     // gate open: a later expire is a new impression
        mainHandler.removeCallbacks(boundaryRunnable);

        if (loadFailures > 0) {
            // Load failure dominates everything - including a NO_DATA the failure caused.
            modelRetryAttempt++;
            if (modelFailureSinceMs == null) modelFailureSinceMs = System.currentTimeMillis();
            scheduleModelRetry();
            // Only NO_DATA is overridden by the unavailable view. Any other outcome kind from a
            // compute with load failures still goes through the normal switch below, while the
            // retry stays scheduled.
            if (outcome.kind == BTAIWhatsNextLogic.Kind.NO_DATA) {
                // A model outage shows "unavailable" instead of "no data", unless an
                // estimate is already on screen.
                if (card != null && !lastShownContent) {
                    // The extra hint appears once the outage is at least 30 minutes old, counted
                    // from the first failure. The start time is cleared only by a clean compute or
                    // a hide.
                    boolean longOutage = System.currentTimeMillis() - modelFailureSinceMs >= REBOOT_HINT_AFTER_MS;
                    applyPreviewChrome();
                    card.showUnavailable(true, longOutage);
                }
                // The overlay is dropped even though the card may not have changed, so a failure
                // never leaves it stuck on.
                finishApply(false);
                return;
            }
        } else {
            // A clean compute means the models loaded - cancel any pending retries.
            modelRetryAttempt = 0;
            modelFailureSinceMs = null;
            mainHandler.removeCallbacks(modelRetryRunnable);
        }

        switch (outcome.kind) {
            case NO_DATA:
                showMessage(R.string.btai_state_no_data);
                break;
            case STALE_DATA:
                showMessage(R.string.btai_state_stale);
                break;
            case STALE_LONG_SLEEP:
                showMessage(R.string.btai_state_stale_long_sleep);
                break;
            case STALE_RUNNING_SLEEP:
                showMessage(R.string.btai_state_stale_running_sleep);
                break;
            case BABY_TOO_OLD:
                // No live estimate for an older baby; the message has no countdown or footer hint.
                lastShownContent = false;
                if (card != null) {
                    card.setPreviewDaysLeft(-1);
                    card.setShowsFooterHint(false);
                    card.showMessage(context.getString(R.string.btai_state_baby_too_old));
                }
                break;
            case NEEDS_MODELS:
                // This message sits under the overlay raised by requestModels and is replaced when
                // the models arrive.
                showMessage(R.string.btai_state_no_data); // under the loading overlay
                requestModels(babyID);
                // Mirror to the widget like every other outcome.
                BTAIWidgetPublisher.publish(context, outcome, babyID, plus, nursingNow, widgetDbService);
                // earlyReturnFired: keep the overlay up - the model-arrival recompute lands it.
                finishApply(true);
                return;
            case ASLEEP_NO_ESTIMATE:
            case ASLEEP:
            case AWAKE:
                lastShownContent = true;
                if (card != null) {
                    card.showOutcome(outcome, nursingNow);
                    applyPreviewChrome();
                    if (outcome.kind == BTAIWhatsNextLogic.Kind.AWAKE && outcome.onsetP50 != null) {
                        // A displayed onset stamps the trial.
                        plus.stampTrialForDisplayedOnset();
                    }
                }
                scheduleBoundaryRefresh(outcome.refreshAt);
                break;
            default:
                break;
        }

        BTAIWidgetPublisher.publish(context, outcome, babyID, plus, nursingNow, widgetDbService);
        finishApply(false);
    }

    private void showMessage(int stringRes) {
        lastShownContent = false;
        if (card != null) {
            card.showMessage(BTAIWhatsNextCardView.stateMessage(context, stringRes));
            applyPreviewChrome();
        }
    }

    /** Models pending -> the overlay stays up and the arrival recompute lands the real
     *  state; otherwise the overlay is dropped. */
    private void finishApply(boolean earlyReturnFired) {
        if (card != null && !earlyReturnFired) card.showLoadingOverlay(false);
    }

    // ---- preview chrome ----

    private void applyPreviewChrome() {
        if (card == null) return;
        // No countdown (-1) with Plus access or when the trial has not started (state 0);
        // otherwise the remaining trial days, with the last day shown as 0.
        boolean neverRan = !plus.hasPlusAccess() && plus.trialState() == 0;
        int days;
        if (plus.hasPlusAccess() || neverRan) {
            days = -1;
        } else {
            days = plus.trialDaysRemaining();
            // A remaining count of 1 or less shows as 0, so the last trial day reads 0. Example: 1
            // day left gives 0, and 3 days left gives 3 with footer hint and captions on.
            if (days <= 1) days = 0;
        }
        card.setPreviewDaysLeft(days);
        // Footer hint and timeline captions only while at least two days remain.
        card.setShowsFooterHint(days >= 2);
        card.setTimelineCaptions(days >= 2);
    }

    // ---- model acquisition ----

    private void requestModels(String babyID) {
        if (card != null) card.showLoadingOverlay(true);
        // A second NEEDS_MODELS while a download is pending only re-raises the overlay. Exactly
        // one download runs, and its completion callback clears the flag.
        if (modelsRequestInFlight) return;
        if (babyID != null) {
            modelsRequestInFlight = true;
            // babyInfo() reads the store off the main thread.
            workQueue.execute(() -> {
                BTAIEvents.BabyInfo info = store.babyInfo(babyID);
                mainHandler.post(() -> startModelDownload(info));
            });
        } else if (card != null) {
            card.showLoadingOverlay(false);
        }
    }

    private void startModelDownload(BTAIEvents.BabyInfo babyInfo) {
        // A missing baby record clears the in-flight flag, so a later NEEDS_MODELS can try again.
        if (babyInfo == null) {
            modelsRequestInFlight = false;
            if (card != null) card.showLoadingOverlay(false);
            return;
        }
        int ageDays = BTAIDateMath.dateDiffDays(babyInfo.dob, System.currentTimeMillis() / 1000.0);
        log.info("btai whatsnext: requesting model download");
        downloader.ensureModels(ageDays, (success, error) ->
        {
            // The flag is cleared before branching, so a retry recompute can start a new download
            // whether this one succeeded or failed.
            modelsRequestInFlight = false;
            if (card != null) card.showLoadingOverlay(false);
            if (success) {
                log.info("btai whatsnext: model download done -> recompute");
                recompute();
                return;
            }
            log.warn("btai whatsnext: model download FAILED: " + (error != null ? error.getMessage() : "unknown"));
            modelRetryAttempt++;
            if (modelFailureSinceMs == null) modelFailureSinceMs = System.currentTimeMillis();
            // Schedule a retry and show the failure unless an estimate is already on screen.
            scheduleModelRetry();
            if (card != null && !lastShownContent) {
                boolean longOutage = System.currentTimeMillis() - modelFailureSinceMs >= REBOOT_HINT_AFTER_MS;
                card.showUnavailable(true, longOutage);
            }
        });
    }

    private void scheduleModelRetry() {
        mainHandler.removeCallbacks(modelRetryRunnable);
        // Index is attempt-1, so this assumes modelRetryAttempt >= 1; both callers increment
        // before calling. Attempts 1..3 take 15s, 60s and 300s, attempt 4 and later take the
        // 15-minute repeat. A call with attempt 0 would index -1 and throw.
        long delay = modelRetryAttempt <= MODEL_RETRY_DELAYS_MS.length
                ? MODEL_RETRY_DELAYS_MS[modelRetryAttempt - 1]
                : MODEL_RETRY_REPEAT_MS;
        log.info("btai whatsnext: model retry in " + delay / 1000 + "s");
        mainHandler.postDelayed(modelRetryRunnable, delay);
    }

    private void scheduleBoundaryRefresh(Double refreshAt) {
        if (refreshAt == null) return;
        // The extra second lands the recompute just after the boundary, not on it. The delay never
        // drops below 1s, even for a refreshAt already in the past. Example: refreshAt 100.0s with
        // now 99,500ms gives 100,000 - 99,500 + 1,000 = 1,500ms.
        long delay = (long) Math.max(refreshAt * 1000.0 - System.currentTimeMillis() + 1000.0, 1000.0);
        log.info("btai whatsnext: validity/cadence recompute in " + delay / 1000 + "s");
        // Callers remove any pending boundaryRunnable before this (applyOutcome does so on entry),
        // so at most one boundary recompute is pending.
        mainHandler.postDelayed(boundaryRunnable, delay);
    }
}
