package com.pelromex.babytracker_android.btai;

import java.util.List;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Pure "What's Next" decision logic. All reads go through {@link BTAIEventSource},
 * so this can be exercised against any event dataset.
 */
public final class BTAIWhatsNextLogic {

    private BTAIWhatsNextLogic() {}

    static final XLogger log = XLoggerFactory.getXLogger(BTAIWhatsNextLogic.class);

    /**
     * Ages above this many days (five years of 365 days) short-circuit to BABY_TOO_OLD before any
     * model or sleep lookup.
     */
    public static final int MAX_AGE_DAYS = 1825;

    /**
     * Display-state threshold used while the previously held wake estimate was
     * already marked; otherwise a much tighter threshold applies.
     */
    public static final double DURATION_HYSTERESIS_MINUTES = 5.0;

    /**
     * Walks back over sleeps that ended less than five minutes before the current
     * chain head and merges them. Returns {chain head, chain end}.
     */
    static double[] sleepChain(BTAIEventSource source, String babyId, double sleepStart) {
        // anchor is the chain head and only moves earlier; end only moves later, so a merged sleep
        // can never shrink the span.
        double anchor = sleepStart;
        double end = sleepStart;
        List<BTAIEvents.SleepEvent> sleeps = source.sleeps(babyId, null, sleepStart);
        // Walks newest to oldest so the first gap of 300 seconds or more stops the merge; later
        // rows beyond that gap are never examined.
        for (int i = sleeps.size() - 1; i >= 0; i--) {
            BTAIEvents.SleepEvent s = sleeps.get(i);
            if (s.time >= anchor) continue; // rows at or after the chain head
            // Gap is measured from the current head, not the original start: sleeps ending at
            // 10:00 and 10:04 before a 10:07 start chain to the earliest start.
            if (anchor - s.wakeTime() < 300) {
                anchor = Math.min(anchor, s.time);
                end = Math.max(end, s.wakeTime());
            } else {
                break;
            }
        }
        return new double[] { anchor, end };
    }

    public enum Kind {
        NO_DATA, STALE_DATA, STALE_LONG_SLEEP, STALE_RUNNING_SLEEP,
        BABY_TOO_OLD, NEEDS_MODELS, ASLEEP_NO_ESTIMATE, AWAKE, ASLEEP
    }

    /** Whether the prediction models are ready for this baby at this age. */
    public interface ModelsGate {
        boolean modelsReady(String babyId, int ageDays);
    }

    public static final class Outcome {
        public final Kind kind;
        public int ageDays;
        // .awake
        public Double wakeUp, onsetLow, onsetP50, onsetHigh, expectedSleepMinutes, refreshAt;
        // .asleep
        public Double sleepStart, predictedWake, wakeLow, wakeHigh;
        public boolean wakeRefreshedInWindow, chained;
        // shared context
        public Double feed, feedLow, feedHigh;
        public boolean feedStrong, feedContextMissing;
        public Double diaper;
        public boolean couldBeDirty, diaperContextMissing;

        public Outcome(Kind k) { this.kind = k; }
    }

    /**
     * Held wake estimate for a running sleep, kept between passes so the answer is
     * only re-asked at the next scheduled grid time. Cleared whenever no running
     * sleep without an end is being estimated.
     */
    public static final class WalkMemo {
        Double heldSleepStart, heldWake, heldWakeLow, heldWakeHigh;
        Double askGrid, nextAskTime;
        boolean heldLeadMarked;

        void clear() {
            heldSleepStart = null; heldWake = null; heldWakeLow = null; heldWakeHigh = null;
            askGrid = null; nextAskTime = null; heldLeadMarked = false;
        }
    }

    /** Re-evaluation cadence of the running-sleep wake estimate per age bucket. */
    public static double durationCadenceMinutes(int ageDays) {
        if (ageDays < 28) return 15;
        if (ageDays < 90) return 20;
        if (ageDays < 730) return 30;
        return 60;
    }

    public static Outcome compute(String babyId, double now, BTAIEventSource source,
                                  BTAIPredictor predictor, ModelsGate gate,
                                  WalkMemo memo) {
        log.entry("compute");
        // A null id never reaches the source and is reported as NO_DATA, the same as an unknown
        // baby.
        BTAIEvents.BabyInfo baby = babyId == null ? null : source.babyInfo(babyId);
        if (baby == null) return new Outcome(Kind.NO_DATA);
        int age = BTAIDateMath.dateDiffDays(baby.dob, now);
        if (age > MAX_AGE_DAYS) return new Outcome(Kind.BABY_TOO_OLD);
        // A birth date after now gives a negative age and is treated as missing data, checked
        // after the too-old test.
        if (age < 0) return new Outcome(Kind.NO_DATA);

        // Model readiness gate applies before sleep-state resolution.
        if (!gate.modelsReady(babyId, age)) return new Outcome(Kind.NEEDS_MODELS);

        // Is the baby asleep according to the latest sleep row?
        Double committedStart = null;
        Double committedLiveStart = null;  // start of the latest row itself (not chain-anchored)
        Double liveWake = null;            // recorded end of a sleep still in progress

        BTAIEvents.SleepEvent latest = source.lastSleepRow(babyId, now);

        if (latest != null) {
            // A duration of zero or less marks a sleep still running with no recorded end.
            if (latest.duration <= 0) {
                // Running sleep without a recorded end.
                committedStart = latest.time;
                committedLiveStart = latest.time;
            } else if (latest.wakeTime() > now) {
                committedStart = latest.time;
                committedLiveStart = latest.time;
                liveWake = latest.wakeTime();
            }
            // else the latest sleep ended in the past -> baby is awake; committedStart stays null.
        }

        if (committedStart != null) {
            double[] chain = sleepChain(source, babyId, committedStart);
            if (chain[0] < committedStart) {
                log.info("btai whatsnext: live sleep chains back -> anchored at chain head");
                committedStart = chain[0];
            }
            // A recorded end more than 12 hours after the chain head is reported as a stale long
            // sleep instead of an estimate.
            if (liveWake != null && liveWake - chain[0] > 12 * 3600) {
                return new Outcome(Kind.STALE_LONG_SLEEP);
            }
        }

        BTAIPredictor.RealizedSleep realized;
        Double nextAskTime;
        if (committedStart != null && liveWake != null) {
            // With a recorded future end the duration is known, so no held estimate is needed and
            // the memo is dropped.
            realized = new BTAIPredictor.RealizedSleep(committedStart, (liveWake - committedStart) / 60.0);
            memo.clear();
            nextAskTime = null;
        } else if (committedStart != null) {
            double start = committedStart;
            // Beyond 12 hours the chain head is discarded first; only if the latest row alone is
            // also older than 12 hours is the sleep reported as stale.
            if (now - start > 12 * 3600) {
                // The chain is too long to estimate; fall back to the latest row's own start.
                if (committedLiveStart != null) start = committedLiveStart;
                if (now - start <= 12 * 3600) {
                    Outcome noEst = new Outcome(Kind.ASLEEP_NO_ESTIMATE);
                    noEst.ageDays = age;
                    noEst.sleepStart = start;
                    noEst.chained = true;
                    return noEst;
                }
                return new Outcome(Kind.STALE_RUNNING_SLEEP);
            }
            double cadence = durationCadenceMinutes(age) * 60.0;
            double askGrid;
            double askTime;
            double[] held; // {wake, wakeLow, wakeHigh}
            boolean leadMarked;
            // The held estimate is reused only when it was made for this exact start and every
            // held field is present; a partial memo restarts at the sleep start.
            if (memo.heldSleepStart != null && memo.heldSleepStart.doubleValue() == start
                    && memo.askGrid != null
                    && memo.nextAskTime != null
                    && memo.heldWake != null
                    && memo.heldWakeLow != null
                    && memo.heldWakeHigh != null) {
                askGrid = memo.askGrid;
                held = new double[] { memo.heldWake, memo.heldWakeLow, memo.heldWakeHigh };
                askTime = memo.nextAskTime;
                leadMarked = memo.heldLeadMarked;
            } else {
                askGrid = start;
                askTime = askGrid;
                leadMarked = false;
                held = null;
            }
            // Re-ask the model at each due grid time (at most 64 steps per pass).
            int steps = 0;
            boolean exhausted;
            while (true) {
                // With an answer in hand the loop stops once the next ask lies in the future;
                // without one it keeps asking until the model answers or the step cap is hit.
                if (held != null && !(askTime <= now)) {
                    exhausted = false;
                    break;
                }
                BTAIPredictor.SleepDurationPrediction p = null;
                // The cap of 64 model calls bounds one pass after a long gap; steps past the cap
                // leave p null and end the loop as exhausted.
                if (++steps <= 64) {
                    if (held != null) {
                        // Snaps the ask time down onto the cadence grid anchored at the start,
                        // e.g. start 0, cadence 900, askTime 2000 gives askGrid 1800.
                        askGrid = start + Math.floor((askTime - start) / cadence) * cadence;
                    }
                    p = predictor.sleepDurationPredictionWithRange(babyId, start, askGrid);
                }
                if (p == null) {
                    exhausted = true;
                    break;
                }
                double newWake = askGrid + p.minutes * 60.0;
                // Keep the held answer unless the new one moves by at least 5 minutes.
                if (held == null || !(Math.abs(newWake - held[0]) < 300)) {
                    if (held != null) {
                        BTAIDisplayBand band = BTAIDisplayBand.band(held[1], held[2], held[0]);
                        // Whether the previous answer was already marked decides the threshold for
                        // the next check, so the mark does not flicker across the boundary.
                        leadMarked = BTAIDisplayBand.state(askGrid,
                                Double.valueOf(Math.min(held[1], held[2])), held[0],
                                band != null ? Double.valueOf(band.high) : null,
                                leadMarked ? DURATION_HYSTERESIS_MINUTES : 0.5)
                                != BTAIDisplayBand.State.NORMAL;
                    } else {
                        leadMarked = false;
                    }
                    held = new double[] { newWake, askGrid + p.lowMinutes * 60.0,
                            askGrid + p.highMinutes * 60.0 };
                }
                askTime = held[0];
                // The next ask always lands at least one cadence cell past the current grid.
                double askCell = Math.floor((askGrid - start) / cadence);
                if (!(Math.floor((askTime - start) / cadence) > askCell)) {
                    askTime = start + (askCell + 1) * cadence;
                }
            }
            if (held == null) {
                memo.clear();
                Outcome noEst = new Outcome(Kind.ASLEEP_NO_ESTIMATE);
                noEst.ageDays = age;
                noEst.sleepStart = committedLiveStart != null ? committedLiveStart : start;
                noEst.chained = false;
                return noEst;
            }
            // A capped or failed pass retries one cadence from now instead of at a grid time
            // already in the past.
            if (exhausted) askTime = now + cadence;
            // Keyed by the chain head, while the comparison above uses the possibly fallen-back
            // start; both are equal on this path because the fallback path always returns early.
            memo.heldSleepStart = committedStart;
            memo.heldWake = held[0];
            memo.heldWakeLow = held[1];
            memo.heldWakeHigh = held[2];
            memo.askGrid = askGrid;
            memo.nextAskTime = askTime;
            memo.heldLeadMarked = leadMarked;
            nextAskTime = askTime;
            realized = new BTAIPredictor.RealizedSleep(start, (held[0] - start) / 60.0);
        } else {
            memo.clear();
            nextAskTime = null;
            realized = null;
        }

        BTAIPredictor.AwakePredictions pred = predictor.awakePredictions(babyId, now, realized);
        double anchor = pred != null ? pred.anchorTime : now;

        Double feedOut = null, feedLo = null, feedHi = null;
        boolean feedStrong = false;
        if (pred != null && pred.nextFeed != null) {
            feedOut = anchor + pred.nextFeed.minutes * 60.0;
            feedStrong = pred.nextFeed.confidence == BTAIPredictor.CONFIDENCE_MEDIUM;
            if (pred.nextFeed.anchor == BTAINextFeedFeatures.ANCHOR_FEED) {
                feedLo = anchor + pred.nextFeed.lowMinutes * 60.0;
                feedHi = anchor + pred.nextFeed.highMinutes * 60.0;
            }
        }
        Double diaperOut = null;
        boolean couldBeDirty = false;
        if (pred != null && pred.diaper != null) {
            diaperOut = anchor + pred.diaper.intervalMinutes * 60.0;
            couldBeDirty = pred.diaper.topType >= 2 || pred.diaper.isUncertain;
        }

        if (committedStart != null && realized != null) {
            Outcome asleep = new Outcome(Kind.ASLEEP);
            asleep.ageDays = age;
            asleep.sleepStart = committedLiveStart != null ? committedLiveStart : committedStart;
            asleep.wakeRefreshedInWindow = memo.heldLeadMarked;
            // Uses the chain head, so the predicted wake equals the held wake for running sleeps
            // and the recorded end for sleeps with one.
            asleep.predictedWake = committedStart + realized.durationMinutes * 60.0;
            if (liveWake == null) {
                asleep.wakeLow = memo.heldWakeLow;
                asleep.wakeHigh = memo.heldWakeHigh;
            }
            fillShared(asleep, feedOut, feedLo, feedHi, feedStrong, pred, diaperOut, couldBeDirty);
            asleep.refreshAt = minNonNull(
                    liveWake != null ? liveWake + 1.0 : nextAskTime,
                    pred != null ? pred.validUntil : null);
            return asleep;
        }

        // Awake path: the last wake is the end of the latest sleep already over.
        Double lastWake = null;
        List<BTAIEvents.SleepEvent> rows = source.sleeps(babyId, null, now);
        for (BTAIEvents.SleepEvent s : rows) {
            // Keeps the last row that ended by now, assuming rows come in time order.
            if (s.wakeTime() <= now) lastWake = s.wakeTime();
        }

        if (pred != null && pred.sleepOnset != null) {
            Outcome awake = new Outcome(Kind.AWAKE);
            awake.ageDays = age;
            awake.wakeUp = lastWake;
            awake.onsetLow = anchor + pred.sleepOnset.lowMinutes * 60.0;
            awake.onsetP50 = anchor + pred.sleepOnset.minutes * 60.0;
            awake.onsetHigh = anchor + pred.sleepOnset.highMinutes * 60.0;
            awake.expectedSleepMinutes = pred.expectedSleepMinutes;
            fillShared(awake, feedOut, feedLo, feedHi, feedStrong, pred, diaperOut, couldBeDirty);
            awake.refreshAt = pred.validUntil;
            return awake;
        }
        // No onset and the last wake is more than 10 h ago: report a recent long sleep
        // (over 12 h) separately from plain stale data.
        if (lastWake != null && now - lastWake > 10 * 3600) {
            BTAIEvents.SleepEvent confirm = source.latestSleepIgnoringDurationCap(babyId);
            // Duration here is compared in minutes: over 720 minutes is longer than 12 hours.
            if (confirm != null && confirm.duration > 12 * 60) {
                if (now - confirm.wakeTime() <= 10 * 3600) {
                    return new Outcome(Kind.STALE_LONG_SLEEP);
                }
            }
            return new Outcome(Kind.STALE_DATA);
        }

        return new Outcome(Kind.NO_DATA);
    }

    private static void fillShared(Outcome outcome, Double feed, Double feedLow, Double feedHigh,
                                   boolean feedStrong, BTAIPredictor.AwakePredictions predictions,
                                   Double diaper, boolean couldBeDirty) {
        outcome.feed = feed;
        outcome.feedLow = feedLow;
        outcome.feedHigh = feedHigh;
        outcome.feedStrong = feedStrong;
        outcome.feedContextMissing = predictions != null && predictions.feedContextMissing;
        outcome.diaper = diaper;
        outcome.couldBeDirty = couldBeDirty;
        outcome.diaperContextMissing = predictions != null && predictions.diaperContextMissing;
    }

    private static Double minNonNull(Double a, Double b) {
        if (a == null) return b;
        if (b == null) return a;
        // Only null is skipped; two present values give the earlier time.
        return Math.min(a, b);
    }
}
