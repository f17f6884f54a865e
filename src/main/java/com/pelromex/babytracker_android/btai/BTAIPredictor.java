/*
 * Produces the app's on-device forecasts for one baby from logged sleep, feed and diaper events:
 * how long a sleep will last, and, while the baby is awake, when it will next sleep, feed and need
 * a diaper. Each public query first picks an age bucket from the baby's age and loads that
 * bucket's models through the model manager. It then builds feature maps from the event source and
 * asks the manager for a median plus P25/P75 values, clamped into an ordered, non-negative range.
 * The awake query anchors everything on the latest wake, feed or diaper event. Each family is
 * dropped when its anchor or context is too old, and the result records the earliest future time
 * at which any produced value expires.
 */
package com.pelromex.babytracker_android.btai;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public final class BTAIPredictor {

    static final XLogger log = XLoggerFactory.getXLogger(BTAIPredictor.class);

    // Per-family validity windows.
    static final double ONSET_MAX_AWAKE_SECONDS          = 600 * 60.0;
    /**
     * Used both to treat the next-feed anchor as stale and to set that prediction's expiry; times
     * in this class are compared in seconds, so this is 480 minutes.
     */
    static final double FEED_VALID_WINDOW_SECONDS        = 480 * 60.0;
    /**
     * If the newest feed is older than this, or no feed exists, the next-feed model is not called
     * at all and the result flags the feed context as missing.
     */
    static final double FEED_CONTEXT_CEILING_SECONDS     = 1440 * 60.0;
    static final double DIAPER_WAKE_VALID_WINDOW_SECONDS  = 720 * 60.0;
    static final double DIAPER_OTHER_VALID_WINDOW_SECONDS = 480 * 60.0;
    static final double DIAPER_CONTEXT_CEILING_SECONDS    = 1440 * 60.0;

    /**
     * Sleep length in minutes; as built here, lowMinutes <= minutes <= highMinutes and all are >=
     * 0, because the P25 value is capped at the median and the P75 value floored at it.
     */
    public static final class SleepDurationPrediction {
        public final double minutes;
        public final double lowMinutes;
        public final double highMinutes;
        SleepDurationPrediction(double m, double lo, double hi) {
            minutes = m; lowMinutes = lo; highMinutes = hi;
        }
    }

    /**
     * Confidence tags copied onto a next-feed prediction by anchor kind: wake anchors get MEDIUM,
     * diaper anchors LOW and feed anchors LOWEST.
     */
    public static final int CONFIDENCE_LOWEST = 0;
    public static final int CONFIDENCE_LOW = 1;
    public static final int CONFIDENCE_MEDIUM = 2;

    public static final class NextFeedPrediction {
        public final double minutes;
        public final double lowMinutes;
        public final double highMinutes;
        public final int    anchor;
        public final int    confidence;
        NextFeedPrediction(double m, double lo, double hi, int a, int c) {
            minutes = m; lowMinutes = lo; highMinutes = hi; anchor = a; confidence = c;
        }
    }

    /**
     * topProbability is the classifier's probability for topClass, or 0.0 when the map lacks that
     * class; isUncertain is true below 0.55.
     */
    public static final class DiaperPrediction {
        public final double  intervalMinutes;
        public final int     topType;
        public final double  topProbability;
        public final boolean isUncertain;
        DiaperPrediction(double i, int t, double p, boolean u) {
            intervalMinutes = i; topType = t; topProbability = p; isUncertain = u;
        }
    }

    /**
     * A sleep the caller already knows about; its start offset and duration replace the
     * model-estimated sleep features for the feed and diaper models.
     */
    public static final class RealizedSleep {
        public final double start;
        public final double durationMinutes;
        public RealizedSleep(double start, double durationMinutes) {
            this.start = start; this.durationMinutes = durationMinutes;
        }
    }

    public static final class SleepOnsetPrediction {
        public final double minutes;
        public final double lowMinutes;
        public final double highMinutes;
        SleepOnsetPrediction(double m, double lo, double hi) {
            minutes = m; lowMinutes = lo; highMinutes = hi;
        }
    }

    /**
     * expectedSleepMinutes and validUntil may be null; the two context flags are set even when the
     * matching prediction is null for another reason, such as a stale anchor.
     */
    public static final class AwakePredictions {
        public final double              anchorTime;
        public final SleepOnsetPrediction sleepOnset;
        public final NextFeedPrediction  nextFeed;
        public final DiaperPrediction    diaper;
        public final Double              expectedSleepMinutes;
        public final Double              validUntil;
        public final boolean             feedContextMissing;
        public final boolean             diaperContextMissing;
        AwakePredictions(double a, SleepOnsetPrediction so, NextFeedPrediction nf,
                         DiaperPrediction d, Double es, Double vu,
                         boolean fcm, boolean dcm) {
            anchorTime = a; sleepOnset = so; nextFeed = nf; diaper = d;
            expectedSleepMinutes = es; validUntil = vu;
            feedContextMissing = fcm; diaperContextMissing = dcm;
        }
    }

    /**
     * Process-wide instance; volatile so a later initialize() is seen by other threads, and each
     * initialize() call replaces the previous instance.
     */
    private static volatile BTAIPredictor shared;

    public static void initialize(BTAIModelManager manager, BTAIEventSource store) {
        shared = new BTAIPredictor(manager, store);
    }

    public static BTAIPredictor getShared() {
        // Reads the field once into a local so the null check and the return see the same
        // instance.
        BTAIPredictor instance = shared;
        if (instance == null) throw new IllegalStateException("BTAIPredictor.initialize() not called");
        return instance;
    }

    private final BTAIModelManager manager;
    private final BTAIEventSource  store;

    public BTAIPredictor(BTAIModelManager manager, BTAIEventSource store) {
        this.manager = manager;
        this.store   = store;
    }

    public SleepDurationPrediction sleepDurationPredictionWithRange(
            String babyId, double sleepStart, double wakeAnchor) {
        log.entry("sleepDurationPredictionWithRange");
        // The age bucket is taken at sleepStart, not at the current time, so the bucket matches
        // the sleep being predicted.
        BTAIAgeBucket bucket = loadModels(babyId, sleepStart);
        if (bucket == null) {
            log.warn("btai predictor: sleepDurationPrediction -> null (no baby/bucket/models)");
            return null;
        }

        Map<String, Double> features = BTAISleepDurationFeatures.compute(
                babyId, sleepStart, wakeAnchor, store);
        if (features == null) {
            log.info("btai predictor: sleepDurationPrediction -> null (features filtered)");
            return null;
        }
        try {
            double m  = manager.predict(BTAITarget.SLEEP_DURATION, bucket, features);
            double lo = manager.predict(BTAITarget.SLEEP_DURATION_P25, bucket, features);
            double hi = manager.predict(BTAITarget.SLEEP_DURATION_P75, bucket, features);
            // Clamping example: m=40, lo=50, hi=30 gives (40, 40, 40); m=-5, lo=-9, hi=10 gives
            // (0, 0, 10).
            return new SleepDurationPrediction(
                    Math.max(m, 0), Math.max(Math.min(lo, m), 0), Math.max(Math.max(hi, m), 0));
        } catch (BTAIModelManager.ModelException e) {
            log.info("btai predictor: sleep duration = null (model call failed)");
            return null;
        }
    }

    public AwakePredictions awakePredictions(
            String babyId, double now, RealizedSleep realizedSleep) {
        log.entry("awakePredictions");
        // Anchoring comes before model loading because the bucket is chosen from the baby's age at
        // the anchor time.
        AnchorContext ctx = latestAnchor(babyId, now);
        if (ctx == null) {
            log.info("btai predictor: awakePredictions -> null (no anchor event)");
            return null;
        }
        BTAIAgeBucket bucket = loadModels(babyId, ctx.time);
        if (bucket == null) {
            log.warn("btai predictor: awakePredictions -> null (no baby/bucket/models)");
            return null;
        }

        // ── Onset ────────────────────────────────────────────────────────────
        SleepOnsetPrediction onsetPrediction = null;
        // With no known wake the onset is never suppressed here; example: waking 601 minutes ago
        // is 36060 seconds, over 36000, so onset is skipped.
        boolean onsetSuppressedAwake = (ctx.lastWakeTime != null)
                && (now - ctx.lastWakeTime > ONSET_MAX_AWAKE_SECONDS);
        if (onsetSuppressedAwake) {
            log.info("btai predictor: onset suppressed (awake exceeds 600min training band)");
        } else {
            Map<String, Double> onsetFeatures = BTAISleepOnsetFeatures.compute(
                    babyId, ctx.time, store);
            if (onsetFeatures != null) {
                try {
                    double m  = manager.predict(BTAITarget.SLEEP_ONSET, bucket, onsetFeatures);
                    double lo = manager.predict(BTAITarget.SLEEP_ONSET_P25, bucket, onsetFeatures);
                    double hi = manager.predict(BTAITarget.SLEEP_ONSET_P75, bucket, onsetFeatures);
                    onsetPrediction = new SleepOnsetPrediction(
                            Math.max(m, 0), Math.max(Math.min(lo, m), 0), Math.max(Math.max(hi, m), 0));
                } catch (BTAIModelManager.ModelException e) {
                    log.warn("btai predictor: onset predict failed: " + e.getMessage());
                }
            }
        }

        // ── Sleep features from a realized sleep ─────────────────────────────
        Map<String, Double> pairedSleepFeatures = null;
        if (realizedSleep != null) {
            // Minutes from the anchor to the realized sleep's start, floored at 0; example: a
            // start 1800 seconds after the anchor and a 90-minute duration give 30, 90, and 120
            // for the feed-after-sleep value.
            double sleepOffset = Math.max((realizedSleep.start - ctx.time) / 60.0, 0);
            pairedSleepFeatures = new HashMap<>();
            pairedSleepFeatures.put(FN.predicted_mins_to_next_sleep, sleepOffset);
            pairedSleepFeatures.put(FN.predicted_sleep_duration, realizedSleep.durationMinutes);
            pairedSleepFeatures.put(FN.predicted_feed_after_sleep, sleepOffset + realizedSleep.durationMinutes);
        }

        // ── Feed-context check ───────────────────────────────────────────────
        List<BTAIEvents.FeedEvent> allFeeds = store.feeds(babyId, null, now);
        // Takes the last element as the newest feed, which relies on the event source returning
        // feeds in time order.
        Double lastFeedTime = allFeeds.isEmpty() ? null : allFeeds.get(allFeeds.size() - 1).time;
        boolean feedContextMissing = (lastFeedTime == null)
                || (now - lastFeedTime > FEED_CONTEXT_CEILING_SECONDS);
        if (feedContextMissing) {
            log.info("btai predictor: next_feed suppressed (family outside training's feed context)");
        }

        Double expectedSleepMinutes = null;

        // ── Next-feed ────────────────────────────────────────────────────────
        NextFeedPrediction nextFeedPrediction = null;
        // Staleness is measured from the anchor, whichever event kind it is, not from the last
        // feed.
        boolean nextFeedTooOld = (now - ctx.time) > FEED_VALID_WINDOW_SECONDS;
        if (nextFeedTooOld) {
            log.info("btai predictor: next_feed suppressed (anchor stale, band 480min)");
        } else {
            Map<String, Double> feedFeatures = BTAINextFeedFeatures.compute(
                    babyId, ctx.feedAnchor, ctx.time, store);
            if (feedFeatures != null) {
                // inject writes the sleep features into feedFeatures itself before the feed models
                // read it; it runs even when the feed context is missing, so expectedSleepMinutes
                // can be set while nextFeed stays null.
                Injection injection = inject(feedFeatures, bucket, pairedSleepFeatures);
                Double inferredSleepDuration = injection.sleepDuration;
                if (inferredSleepDuration != null) expectedSleepMinutes = inferredSleepDuration;

                if (injection.success && !feedContextMissing) {
                    try {
                        double m  = manager.predict(ctx.nextFeedTarget, bucket, feedFeatures);
                        // The P25 and P75 targets are derived from the anchor's median target, so
                        // all three values come from the same anchor kind.
                        double lo = manager.predict(feedQuantileP25(ctx.nextFeedTarget), bucket, feedFeatures);
                        double hi = manager.predict(feedQuantileP75(ctx.nextFeedTarget), bucket, feedFeatures);
                        nextFeedPrediction = new NextFeedPrediction(
                                Math.max(m, 0), Math.max(Math.min(lo, m), 0),
                                Math.max(Math.max(hi, m), 0),
                                ctx.feedAnchor, ctx.confidence);
                    } catch (BTAIModelManager.ModelException e) {
                        log.warn("btai predictor: next_feed predict failed: " + e.getMessage());
                    }
                }
            }
        }

        // ── Diaper ───────────────────────────────────────────────────────────
        // Diaper kind 2 marks a wake-anchored context.
        double diaperValidWindow = (ctx.diaperKind == BTAIDiaperFeatures.KIND_WAKE)
                ? DIAPER_WAKE_VALID_WINDOW_SECONDS
                : DIAPER_OTHER_VALID_WINDOW_SECONDS;

        // Only events whose type lies between DIAPER_WET and DIAPER_MIXED count; the last match in
        // store order wins, matching the rule latestAnchor uses.
        Double lastDiaper = null;
        for (BTAIEvents.DiaperEvent e : store.diapers(babyId, null, now)) {
            if (e.type >= BTAIEvents.DIAPER_WET && e.type <= BTAIEvents.DIAPER_MIXED) lastDiaper = e.time;
        }
        boolean diaperContextMissing = (lastDiaper == null)
                || (now - lastDiaper > DIAPER_CONTEXT_CEILING_SECONDS);
        if (diaperContextMissing) {
            log.info("btai predictor: diaper suppressed (family outside training's diaper context)");
        }

        DiaperPrediction diaperPrediction = null;
        if (diaperContextMissing) {
            // suppress
        } else if (now - ctx.time > diaperValidWindow) {
            log.info("btai predictor: diaper suppressed (anchor stale)");
        } else {
            Map<String, Double> diaperFeatures = BTAIDiaperFeatures.compute(
                    babyId, ctx.diaperKind, ctx.time, store);
            if (diaperFeatures != null) {
                Injection injection = inject(diaperFeatures, bucket, pairedSleepFeatures);
                // The sleep estimate from the feed injection takes precedence; the diaper
                // injection only fills it when the feed branch produced none.
                if (expectedSleepMinutes == null) {
                    Double inferredSleepDuration = injection.sleepDuration;
                    if (inferredSleepDuration != null) expectedSleepMinutes = inferredSleepDuration;
                }
                if (injection.success) {
                    try {
                        double interval = manager.predict(BTAITarget.DIAPER_INTERVAL, bucket, diaperFeatures);
                        BTAIModelManager.DiaperTypePrediction classification =
                                manager.predictDiaperType(bucket, diaperFeatures);
                        Double topProbObj = classification.probabilities.get(classification.topClass);
                        double topProb = topProbObj == null ? 0.0 : topProbObj;
                        // An interval below zero is reported as 0; the uncertainty flag uses the
                        // probability after the missing-class fallback, so a missing class is
                        // always uncertain.
                        diaperPrediction = new DiaperPrediction(
                                Math.max(interval, 0), classification.topClass, topProb, topProb < 0.55);
                    } catch (BTAIModelManager.ModelException e) {
                        log.warn("btai predictor: diaper predict failed: " + e.getMessage());
                    }
                }
            }
        }

        // ── Validity ─────────────────────────────────────────────────────────
        Double validUntil = null;
        // Each produced prediction offers its own expiry and minFuture keeps the earliest one
        // still after now; onset only contributes when a wake time is known, and validUntil stays
        // null if nothing was produced or every expiry has passed.
        if (onsetPrediction != null && ctx.lastWakeTime != null) {
            validUntil = minFuture(validUntil,
                    ctx.lastWakeTime + ONSET_MAX_AWAKE_SECONDS, now);
        }
        if (nextFeedPrediction != null) {
            validUntil = minFuture(validUntil, ctx.time + FEED_VALID_WINDOW_SECONDS, now);
        }
        if (diaperPrediction != null) {
            validUntil = minFuture(validUntil, ctx.time + diaperValidWindow, now);
        }

        log.info("btai predictor: awake bundle anchor@" + (long) ctx.time
                + " onset=" + (onsetPrediction != null ? onsetPrediction.minutes : null)
                + " feed="  + (nextFeedPrediction != null ? nextFeedPrediction.minutes : null)
                + " diaper=" + (diaperPrediction != null ? diaperPrediction.intervalMinutes : null));

        // expectedSleepMinutes is floored at 0 here rather than in inject, so both injection paths
        // are clamped alike.
        return new AwakePredictions(ctx.time, onsetPrediction, nextFeedPrediction, diaperPrediction,
                expectedSleepMinutes != null ? Math.max(expectedSleepMinutes, 0) : null,
                validUntil, feedContextMissing, diaperContextMissing);
    }

    /**
     * Outcome of inject: success says whether the sleep features were written, and sleepDuration
     * is the sleep length used, or null on failure.
     */
    private static final class Injection {
        final boolean success;
        final Double  sleepDuration;
        Injection(boolean s, Double d) { success = s; sleepDuration = d; }
    }

    /**
     * Mutates the given features map. With a realized sleep it copies the three known values;
     * otherwise it runs the onset and duration models and stores their outputs under the same
     * three keys. A model failure leaves features unchanged and reports success=false.
     */
    private Injection inject(Map<String, Double> features, BTAIAgeBucket bucket,
                               Map<String, Double> pairedSleepFeatures) {
        if (pairedSleepFeatures != null) {
            features.putAll(pairedSleepFeatures);
            return new Injection(true, pairedSleepFeatures.get(FN.predicted_sleep_duration));
        }
        try {
            String[] onsetNames = manager.featureNames(BTAITarget.SLEEP_ONSET, bucket);
            // The onset model reads the awake time under a different key, so reindex moves it
            // before building that model's input.
            Map<String, Double> onsetInput = reindex(features, FN.awake_duration, FN.time_awake_so_far, onsetNames);
            double onsetMinutes = manager.predict(BTAITarget.SLEEP_ONSET, bucket, onsetInput);

            String[] durationNames = manager.featureNames(BTAITarget.SLEEP_DURATION, bucket);
            Map<String, Double> durationInput = reindex(features, FN.awake_duration, FN.awake_before_sleep, durationNames);
            // These three inputs are set to 0.0 after reindexing, overwriting any value or -1.0
            // fill that reindex placed under those names.
            durationInput.put(FN.time_sleep_so_far, 0.0);
            durationInput.put(FN.event_type, 0.0);
            durationInput.put(FN.sleep_so_far_vs_ytd, 0.0);
            double durationMinutes = manager.predict(BTAITarget.SLEEP_DURATION, bucket, durationInput);

            features.put(FN.predicted_mins_to_next_sleep, onsetMinutes);
            features.put(FN.predicted_sleep_duration, durationMinutes);
            // The feed-after-sleep value is the sum of onset and duration; example: 45 minutes to
            // sleep plus 80 of sleep gives 125.
            features.put(FN.predicted_feed_after_sleep, onsetMinutes + durationMinutes);
            return new Injection(true, durationMinutes);
        } catch (BTAIModelManager.ModelException e) {
            log.warn("btai predictor: inject failed: " + e.getMessage());
            return new Injection(false, null);
        }
    }

    /**
     * Builds a map with exactly the names in orderedNames. It first moves the value under
     * lastWakeKey to lastDiaperKey, then fills each absent name with -1.0. Example: {a=5, x=2}
     * with keys a to b and names [b, c] gives {b=5, c=-1.0}. The input map is copied and not
     * changed.
     */
    static Map<String, Double> reindex(Map<String, Double> features,
                                        String lastWakeKey, String lastDiaperKey,
                                        String[] orderedNames) {
        Map<String, Double> keyed = new HashMap<>(features);
        Double diaperValue = keyed.remove(lastWakeKey);
        if (diaperValue != null) keyed.put(lastDiaperKey, diaperValue);

        Map<String, Double> out = new HashMap<>(orderedNames.length * 2);
        for (String name : orderedNames) {
            Double v = keyed.get(name);
            out.put(name, v != null ? v : -1.0);
        }
        return out;
    }

    /**
     * Returns null instead of throwing when the baby is unknown, the age in days at the given time
     * is negative, or the bucket's models fail to load.
     */
    private BTAIAgeBucket loadModels(String babyId, double now) {
        BTAIEvents.BabyInfo baby = store.babyInfo(babyId);
        if (baby == null) {
            log.warn("btai predictor: loadModels -> null (baby not found)");
            return null;
        }
        int days = BTAIDateMath.dateDiffDays(baby.dob, now);
        if (days < 0) {
            log.info("btai predictor: loadModels -> null (age < 0)");
            return null;
        }
        BTAIAgeBucket bucket = BTAIAgeBucket.forAgeDays(days);
        try {
            manager.loadBucket(bucket);
            return bucket;
        } catch (BTAIModelManager.ModelException e) {
            log.warn("btai predictor: loadModels -> null (bucket " + bucket.folderName + " failed to load)");
            return null;
        }
    }

    static final class AnchorContext {
        final double    time;
        final Double    lastWakeTime;
        final int       feedAnchor;
        final int       diaperKind;
        final BTAITarget nextFeedTarget;
        final int       confidence;
        AnchorContext(double t, Double lw, int fa, int dk, BTAITarget nft, int c) {
            time = t; lastWakeTime = lw; feedAnchor = fa; diaperKind = dk;
            nextFeedTarget = nft; confidence = c;
        }
    }

    /**
     * Picks the newest of the last wake (only wakes at or before now), last feed and last
     * qualifying diaper. Later checks must be strictly newer, so ties go to wake over feed and
     * feed over diaper; example: wake and feed both at 1000 keep the wake anchor. The last wake
     * time is kept on every anchor kind and can be null. Returns null when no event exists.
     */
    AnchorContext latestAnchor(String babyId, double now) {
        Double lastWake = null;
        for (BTAIEvents.SleepEvent s : store.sleeps(babyId, null, now)) {
            if (s.wakeTime() <= now) lastWake = s.wakeTime();
        }
        Double lastFeed = null;
        List<BTAIEvents.FeedEvent> feeds = store.feeds(babyId, null, now);
        if (!feeds.isEmpty()) lastFeed = feeds.get(feeds.size() - 1).time;

        Double lastDiaper = null;
        for (BTAIEvents.DiaperEvent d : store.diapers(babyId, null, now)) {
            if (d.type >= BTAIEvents.DIAPER_WET && d.type <= BTAIEvents.DIAPER_MIXED) lastDiaper = d.time;
        }

        AnchorContext anchor = null;
        if (lastWake != null) {
            anchor = new AnchorContext(lastWake, lastWake,
                    BTAINextFeedFeatures.ANCHOR_WAKE, BTAIDiaperFeatures.KIND_WAKE,
                    BTAITarget.NEXT_FEED_WAKE, CONFIDENCE_MEDIUM);
        }
        if (lastFeed != null && (anchor == null || lastFeed > anchor.time)) {
            anchor = new AnchorContext(lastFeed, lastWake,
                    BTAINextFeedFeatures.ANCHOR_FEED, BTAIDiaperFeatures.KIND_FEED,
                    BTAITarget.NEXT_FEED_FEED, CONFIDENCE_LOWEST);
        }
        if (lastDiaper != null && (anchor == null || lastDiaper > anchor.time)) {
            anchor = new AnchorContext(lastDiaper, lastWake,
                    BTAINextFeedFeatures.ANCHOR_DIAPER, BTAIDiaperFeatures.KIND_DIAPER,
                    BTAITarget.NEXT_FEED_DIAPER, CONFIDENCE_LOW);
        }
        return anchor;
    }

    /**
     * Any target other than the wake and diaper medians, including NEXT_FEED_FEED, maps to the
     * feed-anchored quantile.
     */
    private static BTAITarget feedQuantileP25(BTAITarget median) {
        switch (median) {
            case NEXT_FEED_WAKE:   return BTAITarget.NEXT_FEED_WAKE_P25;
            case NEXT_FEED_DIAPER: return BTAITarget.NEXT_FEED_DIAPER_P25;
            default:               return BTAITarget.NEXT_FEED_FEED_P25;
        }
    }

    private static BTAITarget feedQuantileP75(BTAITarget median) {
        switch (median) {
            case NEXT_FEED_WAKE:   return BTAITarget.NEXT_FEED_WAKE_P75;
            case NEXT_FEED_DIAPER: return BTAITarget.NEXT_FEED_DIAPER_P75;
            default:               return BTAITarget.NEXT_FEED_FEED_P75;
        }
    }

    /**
     * Ignores candidates at or before now; example: earliest=null, candidate=now+100 gives
     * now+100, and then candidate=now+50 replaces it.
     */
    private static Double minFuture(Double earliest, double candidate, double now) {
        if (candidate <= now) return earliest;
        if (earliest == null || candidate < earliest) return candidate;
        return earliest;
    }
}
