package com.pelromex.babytracker_android.btai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * In-memory {@link BTAIEventSource}.
 *
 * <p>Values are normalized as they are added (weight to grams, length to
 * millimeters, bottle amounts to ml, nursing minutes, temperatures and diaper
 * types through the {@link BTAIEvents} helpers).
 *
 * <p>Window reads ({@code sleeps}/{@code feeds}/{@code diapers}/
 * {@code temperatures}) include both window edges
 * ({@code from <= time <= to}). Sleeps additionally drop rows whose duration
 * is {@code <= 0} or {@code > 720} minutes.
 *
 * <p>{@link #timezoneOffset} is a step function: the entry with the greatest
 * {@code logged_at <= t} wins; if no entry precedes {@code t}, the earliest
 * entry's offset is used. {@link #defaultTzOffset} is used only when the log
 * is empty.
 *
 * <p>Plain ArrayLists sorted ascending by time, no synchronization.
 */
public final class BTAIMemoryEventStore implements BTAIEventSource {

    private static final int FEED_SOLID = 4;

    private BTAIEvents.BabyInfo baby;
    private final List<BTAIEvents.SleepEvent> rawSleeps = new ArrayList<>();
    private final List<BTAIEvents.FeedEvent> feeds = new ArrayList<>();
    private final List<BTAIEvents.DiaperEvent> diapers = new ArrayList<>();
    private final List<BTAIEvents.TemperatureEvent> temps = new ArrayList<>();
    // {epochSec, grams}.
    private final List<double[]> weights = new ArrayList<>();
    // {epochSec, millimeters}.
    private final List<double[]> lengths = new ArrayList<>();
    // {loggedAtEpochSec, offsetHours}, ascending by logged_at.
    private final List<double[]> tzLog = new ArrayList<>();
    private double defaultTzOffset = 0.0;

    /**
     * @param birthEpochSec  birth time; when {@code <= 0} the due date is used instead
     * @param dueEpochSec    may be null, or 0.0 (treated as unset)
     * @param geneticSetting passed through to {@link BTAIEvents.BabyInfo}
     */
    public void setBaby(double birthEpochSec, Double dueEpochSec, int geneticSetting) {
        // Due 0.0 is turned into null so the fallback below never picks a zero due date as the
        // birth time.
        if (dueEpochSec != null && dueEpochSec == 0.0) dueEpochSec = null;
        // With birthEpochSec 0 and dueEpochSec 1.7e9, birth becomes 1.7e9. If both are unset, the
        // non-positive birth value is kept as given.
        double birth = birthEpochSec <= 0.0 && dueEpochSec != null ? dueEpochSec : birthEpochSec;
        this.baby = new BTAIEvents.BabyInfo(birth, dueEpochSec, geneticSetting);
    }

    public void addSleep(double startEpochSec, double durationMins) {
        rawSleeps.add(new BTAIEvents.SleepEvent(startEpochSec, durationMins));
        // Each add re-sorts the whole list. The ascending order is what lastSleepRow,
        // latestSleepIgnoringDurationCap and firstSolidTime rely on when they take the last or
        // first match.
        rawSleeps.sort(Comparator.comparingDouble(s -> s.time));
    }

    /** A direct-nursing session (feed type 1). */
    public void addNursing(double startEpochSec, double minutes) {
        feeds.add(new BTAIEvents.FeedEvent(startEpochSec,
                BTAIEvents.FEED_NURSING, 0.0, BTAIEvents.normalizeNursingMins(minutes)));
        feeds.sort(Comparator.comparingDouble(f -> f.time));
    }

    /** A bottle feed of the given feed type. */
    public void addBottle(int feedType, double startEpochSec, double amount, boolean isMetric) {
        feeds.add(new BTAIEvents.FeedEvent(startEpochSec, feedType,
                BTAIEvents.normalizeBottleMl(amount, isMetric), 0.0));
        feeds.sort(Comparator.comparingDouble(f -> f.time));
    }

    /** Rows whose normalized type is negative are dropped. */
    public void addDiaper(double startEpochSec, int rawType, int capType) {
        int diaperType = BTAIEvents.normalizeDiaperType(rawType, capType);
        // Rows dropped here never reach the list, so they cannot appear in diapers() reads.
        if (diaperType < 0) return;
        diapers.add(new BTAIEvents.DiaperEvent(startEpochSec, diaperType));
        diapers.sort(Comparator.comparingDouble(d -> d.time));
    }

    /** Rows whose normalized value is NaN are dropped. */
    public void addTemperature(double startEpochSec, double valueC100) {
        double celsius = BTAIEvents.normalizeTempC100(valueC100);
        // A NaN check is needed here because NaN compares false with every bound, so the window
        // filter could never exclude it.
        if (Double.isNaN(celsius)) return;
        temps.add(new BTAIEvents.TemperatureEvent(startEpochSec, celsius));
        temps.sort(Comparator.comparingDouble(t -> t.time));
    }

    public void addGrowth(double loggedAtEpochSec, double weight, boolean isMetricWeight,
                          double height, boolean isMetricHeight) {
        // A weight or height of zero or less is skipped on its own, so one growth row can add to
        // only one of the two series.
        if (weight > 0.0) {
            weights.add(new double[]{loggedAtEpochSec, BTAIEvents.normalizeWeightG(weight, isMetricWeight)});
            weights.sort(Comparator.comparingDouble(w -> w[0]));
        }
        if (height > 0.0) {
            lengths.add(new double[]{loggedAtEpochSec, BTAIEvents.normalizeLengthMm(height, isMetricHeight)});
            lengths.sort(Comparator.comparingDouble(h -> h[0]));
        }
    }

    /** A timezone-change record; the log is kept sorted by logged_at. */
    public void addTimezoneLog(double loggedAtEpochSec, double offsetHours) {
        tzLog.add(new double[]{loggedAtEpochSec, offsetHours});
        tzLog.sort(Comparator.comparingDouble(e -> e[0]));
    }

    /** The offset used when the timezone log is empty. */
    public void setDefaultTimezoneOffset(double offsetHoursEastOfUtc) {
        this.defaultTzOffset = offsetHoursEastOfUtc;
    }

    // ── BTAIEventSource ─────────────────────────────────────────────

    @Override
    public BTAIEvents.BabyInfo babyInfo(String babyId) {
        // Ignores babyId and returns null until setBaby has been called. All reads in this class
        // serve one baby.
        return baby;
    }

    @Override
    public List<BTAIEvents.SleepEvent> sleeps(String babyId, Double from, Double to) {
        // Duration exclusion (<=0/>720) plus the inclusive from/to window.
        List<BTAIEvents.SleepEvent> result = new ArrayList<>();
        for (BTAIEvents.SleepEvent s : rawSleeps) {
            // The bounds are exclusive at 0 and inclusive at 720, so a 720-minute row is kept and
            // a 720.5-minute row is dropped.
            if (s.duration <= 0.0 || s.duration > 720.0) continue;
            // A null bound leaves that side of the window open. A bound of 0.0 is still applied as
            // a real time.
            if (from != null && s.time < from) continue;
            if (to != null && s.time > to) continue;
            result.add(s);
        }
        return result;
    }

    @Override
    public BTAIEvents.SleepEvent lastSleepRow(String babyId, double onOrBeforeEpochSec) {
        // Latest row regardless of its duration.
        BTAIEvents.SleepEvent latest = null;
        // Rows are kept ascending by time, so the last match in the loop is the latest row at or
        // before the cutoff. Rows with zero, negative or over-cap durations are still returned
        // here, unlike in sleeps.
        for (BTAIEvents.SleepEvent s : rawSleeps) {
            if (s.time <= onOrBeforeEpochSec) latest = s;
        }
        return latest;
    }

    @Override
    public BTAIEvents.SleepEvent latestSleepIgnoringDurationCap(String babyId) {
        // Only the positive-duration gate; no upper cap, no time window.
        BTAIEvents.SleepEvent latest = null;
        // Ascending order makes the last positive-duration row the latest. Returns null when every
        // row has a duration of zero or less, or when no sleeps were added.
        for (BTAIEvents.SleepEvent s : rawSleeps) {
            if (s.duration > 0.0) latest = s;
        }
        return latest;
    }

    private static <T> List<T> window(List<T> source, Double from, Double to, ToDoubleFunction<T> timeOf) {
        List<T> out = new ArrayList<>();
        for (T e : source) {
            double t = timeOf.applyAsDouble(e);
            if (from != null && t < from) continue;
            if (to != null && t > to) continue;
            out.add(e);
        }
        return out;
    }

    @Override
    public List<BTAIEvents.FeedEvent> feeds(String babyId, Double from, Double to) {
        return window(feeds, from, to, f -> f.time);
    }

    @Override
    public List<BTAIEvents.DiaperEvent> diapers(String babyId, Double from, Double to) {
        return window(diapers, from, to, d -> d.time);
    }

    @Override
    public List<BTAIEvents.TemperatureEvent> temperatures(String babyId, Double from, Double to) {
        return window(temps, from, to, t -> t.time);
    }

    @Override
    public BTAIEvents.TimedValue lastWeightG(String babyId, double onOrBeforeEpochSec) {
        return lastTimed(weights, onOrBeforeEpochSec);
    }

    @Override
    public BTAIEvents.TimedValue lastLengthMm(String babyId, double onOrBeforeEpochSec) {
        return lastTimed(lengths, onOrBeforeEpochSec);
    }

    private static BTAIEvents.TimedValue lastTimed(List<double[]> pairs, double cutoff) {
        double[] latest = null;
        for (double[] p : pairs) {
            // Both series are sorted by time, so this gives the newest entry at or before the
            // cutoff. It returns null if every entry is later than the cutoff.
            if (p[0] <= cutoff) latest = p;
        }
        return latest == null ? null : new BTAIEvents.TimedValue(latest[0], latest[1]);
    }

    @Override
    public Double firstSolidTime(String babyId) {
        // Earliest by construction — the stream is kept ascending.
        for (BTAIEvents.FeedEvent f : feeds) {
            // Because feeds are ascending, the first type-4 match is the earliest solid feed. It
            // returns null if no solid feed was added.
            if (f.type == FEED_SOLID) return f.time;
        }
        return null;
    }

    @Override
    public double timezoneOffset(double epochSec) {
        // Greatest logged_at <= t wins.
        double[] latest = null;
        // A scan over the whole log in ascending order leaves the last entry at or before
        // epochSec. With two entries sharing a logged_at, the one sorted later wins.
        for (double[] e : tzLog) {
            if (e[0] <= epochSec) latest = e;
        }
        if (latest != null) return latest[1];
        // No log entry precedes t: fall back to the earliest known offset.
        if (!tzLog.isEmpty()) return tzLog.get(0)[1];
        return defaultTzOffset;
    }
}
