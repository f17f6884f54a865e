/*
 * Turns one baby's recorded sleep, feed, diaper, temperature, growth and solid-food history up to
 * a reference time into a flat map of named numeric features, or null when a blocking guard fails.
 * compute fetches each event list from the source once, checks the guards, then fills the map
 * section by section, handing the same lists and the last wake time to the helpers. Sleeps are
 * reduced to wake/next-sleep pairs, which drive the day-offset snapshots and the 2-7 day averages.
 * Feed and diaper lists drive the since-wake counts and the rolling feed rates. Every list is read
 * as ascending by time, because its last element is taken as the latest event.
 */
package com.pelromex.babytracker_android.btai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import com.pelromex.babytracker_android.btai.BTAIEvents.BabyInfo;
import com.pelromex.babytracker_android.btai.BTAIEvents.DiaperEvent;
import com.pelromex.babytracker_android.btai.BTAIEvents.FeedEvent;
import com.pelromex.babytracker_android.btai.BTAIEvents.SleepEvent;
import com.pelromex.babytracker_android.btai.BTAIEvents.TemperatureEvent;
import com.pelromex.babytracker_android.btai.BTAIEvents.TimedValue;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Sleep-onset feature assembly. One pure function of {@code (babyId, ref, source)} producing a map of
 * feature keys to values, with fixed sentinels for missing data.
 */
public final class BTAISleepOnsetFeatures {

    /**
     * Shared static logger; compute uses it to record entry and to say which guard returned null.
     */
    static final XLogger log = XLoggerFactory.getXLogger(BTAISleepOnsetFeatures.class);

    /**
     * Only static helpers here, so the class is never instantiated.
     */
    private BTAISleepOnsetFeatures() {}

    /** Computes all sleep-onset features; null when the baby is missing, there is no completed sleep,
     * or the age is outside 0-1825 days. */
    public static Map<String, Double> compute(String babyId, double asof, BTAIEventSource source) {
        log.entry("compute");
        BabyInfo baby = source.babyInfo(babyId);
        if (baby == null) {
            log.warn("btai sleep_onset: baby not found -> null");
            return null;
        }
        // All three histories are fetched up to asof. The sleep list must be ascending, because
        // the code treats its final element as the most recent sleep and the elements before it as
        // earlier sleeps.
        List<SleepEvent> sleeps = source.sleeps(babyId, null, asof);
        List<FeedEvent> feedsAll = source.feeds(babyId, null, asof);
        List<DiaperEvent> diapersAll = source.diapers(babyId, null, asof);

        // Blocking guards.
        if (sleeps.isEmpty()) {
            log.info("btai sleep_onset: no sleep history -> null");
            return null;
        }
        // Only the newest sleep is checked. If it is still running at asof, no features are
        // produced, even when older sleeps have ended.
        SleepEvent lastSleepEvent = sleeps.get(sleeps.size() - 1);
        if (lastSleepEvent.wakeTime() > asof) {
            log.info("btai sleep_onset: no completed sleep before now -> null");
            return null;
        }
        double lastWakeTime = lastSleepEvent.wakeTime();
        // The range 0-1825 days is inclusive. An age of -1 (asof before the date of birth) or 1826
        // returns null.
        int ageDays = BTAIDateMath.dateDiffDays(baby.dob, asof);
        if (ageDays < 0 || ageDays > 1825) {
            log.info("btai sleep_onset: age " + ageDays + "d outside 0-1825 -> null");
            return null;
        }

        Map<String, Double> f = new HashMap<String, Double>();

        // Section B — temporal & age.
        f.put(FN.age_days, (double) ageDays);
        f.put(FN.due_age_days, baby.dueDay != null
                ? (double) BTAIDateMath.dateDiffDays(baby.dueDay.doubleValue(), asof) : Double.NaN);
        f.put(FN.gender, (double) baby.gender);
        f.put(FN.utc_hour, (double) BTAIDateMath.utcHour(asof));
        // The timezone offset is added straight to the epoch-seconds asof before the hour is
        // taken, so it must be in seconds.
        f.put(FN.local_hour, (double) BTAIDateMath.utcHour(source.timezoneOffset(asof) + asof));
        f.put(FN.day_of_week, (double) BTAIDateMath.dayOfWeekUTC(asof));
        // Minutes from the last completed wake to asof. Several later features reuse it as the
        // current awake time.
        double timeAwake = BTAIDateMath.dateDiffMinutes(lastWakeTime, asof);
        f.put(FN.time_awake_so_far, timeAwake);
        // Each window is (asof - N seconds, asof], e.g. 86400 for 24h. A sleep counts with its
        // full duration whenever its wake falls inside, even if it started before the window.
        f.put(FN.total_sleep_last_24h, sumSleepEndedInWindow(sleeps, asof - 86400, asof));
        f.put(FN.total_sleep_last_12h, sumSleepEndedInWindow(sleeps, asof - 43200, asof));
        f.put(FN.total_sleep_last_6h, sumSleepEndedInWindow(sleeps, asof - 21600, asof));
        f.put(FN.total_sleep_last_3h, sumSleepEndedInWindow(sleeps, asof - 10800, asof));

        // Last two sleep durations (0 fill) + gaps between the last sleeps (null -> 0 fill).
        int n = sleeps.size();
        // prev1..prev3 are the 2nd to 4th newest sleeps. They are null when the history is too
        // short, which leaves the matching gaps null.
        SleepEvent prev1 = n >= 2 ? sleeps.get(n - 2) : null;
        SleepEvent prev2 = n >= 3 ? sleeps.get(n - 3) : null;
        SleepEvent prev3 = n >= 4 ? sleeps.get(n - 4) : null;
        f.put(FN.last_sleep_duration, lastSleepEvent.duration);
        f.put(FN.prev_sleep_duration, prev1 != null ? prev1.duration : 0.0);
        // gap1 is the minutes awake between the previous sleep's wake and the last sleep's start.
        // gap2 and gap3 step one sleep further back each.
        Double gap1 = prev1 != null ? (double) BTAIDateMath.dateDiffMinutes(prev1.wakeTime(), lastSleepEvent.time) : null;
        Double gap2 = (prev2 != null && prev1 != null)
                ? (double) BTAIDateMath.dateDiffMinutes(prev2.wakeTime(), prev1.time) : null;
        Double gap3 = (prev3 != null && prev2 != null)
                ? (double) BTAIDateMath.dateDiffMinutes(prev3.wakeTime(), prev2.time) : null;
        f.put(FN.last_wake_duration, BTAIStats.orElse(gap1, 0.0));
        f.put(FN.prev_wake_duration, BTAIStats.orElse(gap2, 0.0));

        // Nap index of the last sleep within its UTC day.
        f.put(FN.sleep_number_today, napIndex(sleeps, lastSleepEvent));

        // Wake-window rollup.
        List<Pair> pairs = buildWakeSleepPairs(sleeps, baby.dob);

        // The snapshot point is exactly one day before the last wake, not one day before asof.
        double cutoffFull = lastWakeTime - 86400;
        // Index of the newest pair whose wake is at or before the cutoff. It is -1 when no pair
        // woke that early, and then the else branch writes the sentinels.
        int asofIdx = asofPairIndex(pairs, cutoffFull);
        double nextDurAfterAsof = -1;
        if (asofIdx >= 0) {
            Pair asofPair = pairs.get(asofIdx);
            Double nd = (asofIdx + 1 < pairs.size()) ? pairs.get(asofIdx + 1).window() : null;
            // When the pair's next sleep starts after the cutoff, the cutoff lies inside that wake
            // window. Example: wake 08:00, sleep 10:00, cutoff 09:30 gives time awake 90, and the
            // sleep-progress keys get -1.
            boolean asof_during_sleep = asofPair.sleepStart > cutoffFull;
            double timeAwakeAsof = asof_during_sleep
                    ? Math.min(BTAIDateMath.dateDiffMinutes(asofPair.wake, cutoffFull), 600) : -1;
            f.put(FN.ytd_time_awake_so_far, timeAwakeAsof);
            f.put(FN.ytd_wake_window_duration, Math.min(asofPair.window(), 600));
            f.put(FN.ytd_sleep_duration, asof_during_sleep ? asofPair.sleepDuration : -1);
            // Otherwise the cutoff lies after the sleep start. Example: cutoff 10:45, sleep start
            // 10:00, duration 60 gives sleep_so_far 45 and mins_to_wake_up 15, floored at 0 and
            // capped at 600.
            f.put(FN.ytd_sleep_so_far, asof_during_sleep
                    ? -1.0 : Math.min(BTAIDateMath.dateDiffMinutes(asofPair.sleepStart, cutoffFull), 600.0));
            f.put(FN.ytd_mins_to_wake_up, asof_during_sleep
                    ? -1 : Math.max(
                            asofPair.sleepDuration - BTAIDateMath.dateDiffMinutes(asofPair.sleepStart, cutoffFull), 0));
            // This is the following pair's wake window, but only when the cutoff fell after the
            // sleep start. It is -1 otherwise, and also when there is no later pair.
            nextDurAfterAsof = asof_during_sleep ? -1 : BTAIStats.orElse(nd, -1.0);
            f.put(FN.ytd_after_wake_window_duration, nextDurAfterAsof);
        } else {
            f.put(FN.ytd_time_awake_so_far, -1.0);
            f.put(FN.ytd_sleep_duration, -1.0);
            f.put(FN.ytd_sleep_so_far, -1.0);
            f.put(FN.ytd_mins_to_wake_up, -1.0);
            f.put(FN.ytd_after_wake_window_duration, -1.0);
            f.put(FN.ytd_wake_window_duration, 600.0);
        }

        // The ratio's time-awake term is the session awake time (time_awake_so_far).
        double ww = nextDurAfterAsof;
        // Example: timeAwake 90 with a following window of 120 gives 75. The result is capped at
        // 300 and is -1 when there is no positive window.
        double ratio = ww > 0 ? Math.min(BTAIDateMath.roundHalfAway((timeAwake * 100.0) / ww), 300) : -1;
        f.put(FN.awake_pct_of_ytd, ratio);

        // Repeats the same snapshot at 2 to 5 days before the last wake, keyed by k. Unlike the
        // one-day case, the window and after-window values are not capped here.
        for (int k = 2; k <= 5; k++) {
            double cutoff = lastWakeTime - k * 24 * 3600.0;
            int idx = asofPairIndex(pairs, cutoff);
            if (idx >= 0) {
                Pair p = pairs.get(idx);
                Double nd = (idx + 1 < pairs.size()) ? pairs.get(idx + 1).window() : null;
                f.put(FNL.d_wake_window_duration.get(k), p.window());
                f.put(FNL.d_after_wake_window_duration.get(k), BTAIStats.orElse(nd, -1.0));
                boolean during = p.sleepStart > cutoff;
                f.put(FNL.d_time_awake_so_far.get(k), during
                        ? Math.min(BTAIDateMath.dateDiffMinutes(p.wake, cutoff), 600) : -1.0);
                f.put(FNL.d_sleep_so_far.get(k), during
                        ? -1.0 : Math.min(BTAIDateMath.dateDiffMinutes(p.sleepStart, cutoff), 600));
            } else {
                f.put(FNL.d_wake_window_duration.get(k), -1.0);
                f.put(FNL.d_after_wake_window_duration.get(k), -1.0);
                f.put(FNL.d_time_awake_so_far.get(k), -1.0);
                f.put(FNL.d_sleep_so_far.get(k), -1.0);
            }
        }

        // Baby averages over 2d/3d/5d/7d.
        double[] windowsDays = new double[]{2, 3, 5, 7};
        String[] wNames = new String[]{"2d", "3d", "5d", "7d"};
        Map<String, Double> avgWakeWindow = new HashMap<String, Double>();
        Map<String, Double> avgSleepDuration = new HashMap<String, Double>();
        Map<String, Double> napsPerDay = new HashMap<String, Double>();
        for (int idx = 0; idx < wNames.length; idx++) {
            // The pairs whose wake lies in the N days before the last wake, exclusive of the last
            // wake itself.
            List<Pair> windowPairs2 = pairsIn(pairs, lastWakeTime, windowsDays[idx]);
            Double avgWw = BTAIStats.avg(map(windowPairs2, new ToDoubleFunction<Pair>() {
                @Override
                public double applyAsDouble(Pair p) {
                    return p.window();
                }
            }));
            Double avgSd = BTAIStats.avg(map(windowPairs2, new ToDoubleFunction<Pair>() {
                @Override
                public double applyAsDouble(Pair p) {
                    return p.sleepDuration;
                }
            }));
            avgWakeWindow.put(wNames[idx], avgWw);
            avgSleepDuration.put(wNames[idx], avgSd);
            // Example: 6 pairs over 3 days gives 2.0 naps per day. The side map stores null when
            // there are no pairs, while the feature key gets 0.0 from the same division.
            napsPerDay.put(wNames[idx], windowPairs2.isEmpty() ? null : windowPairs2.size() / windowsDays[idx]);
            f.put(FNL.baby_avg_wake_window.get(wNames[idx]), BTAIStats.orElse(avgWw, -1.0));
            f.put(FNL.baby_avg_sleep_duration.get(wNames[idx]), BTAIStats.orElse(avgSd, -1.0));
            f.put(FNL.baby_naps_per_day.get(wNames[idx]), windowPairs2.size() / windowsDays[idx]);
        }

        List<Pair> pairs7 = pairsIn(pairs, lastWakeTime, 7);
        double totalSleep = 0;
        for (int idx = 0; idx < pairs7.size(); idx++) totalSleep += pairs7.get(idx).sleepDuration;
        // The total is always divided by 7, whatever span the pairs cover. For example, 840
        // minutes in total gives 120.
        f.put(FN.baby_total_sleep_per_day_7d, pairs7.isEmpty() ? -1.0 : totalSleep / 7.0);
        // Start times are taken as minutes of the UTC day. A nap at 23:50 and one at 00:10 average
        // to about midday.
        f.put(FN.baby_avg_sleep_start_mins_7d, BTAIStats.orElse(BTAIStats.avg(map(pairs7, new ToDoubleFunction<Pair>() {
            @Override
            public double applyAsDouble(Pair p) {
                return (double) BTAIDateMath.utcMinuteOfDay(p.sleepStart);
            }
        })), -1.0));
        f.put(FN.baby_wake_window_std_7d, BTAIStats.orElse(BTAIStats.stdPop(map(pairs7, new ToDoubleFunction<Pair>() {
            @Override
            public double applyAsDouble(Pair p) {
                return p.window();
            }
        })), -1.0));
        f.put(FN.baby_sleep_duration_std_7d, BTAIStats.orElse(BTAIStats.stdPop(map(pairs7, new ToDoubleFunction<Pair>() {
            @Override
            public double applyAsDouble(Pair p) {
                return p.sleepDuration;
            }
        })), -1.0));
        f.put(FN.baby_nap_start_time_std_7d, BTAIStats.orElse(BTAIStats.stdPop(map(pairs7, new ToDoubleFunction<Pair>() {
            @Override
            public double applyAsDouble(Pair p) {
                return (double) BTAIDateMath.utcMinuteOfDay(p.sleepStart);
            }
        })), -1.0));

        // Each trend is the 3-day value minus the 7-day value. A missing average counts as 0 in
        // this difference.
        double aw3 = BTAIStats.orElse(avgWakeWindow.get("3d"), 0.0);
        double aw7 = BTAIStats.orElse(avgWakeWindow.get("7d"), 0.0);
        f.put(FN.baby_wake_window_trend, aw3 - aw7);
        double as3 = BTAIStats.orElse(avgSleepDuration.get("3d"), 0.0);
        double as7 = BTAIStats.orElse(avgSleepDuration.get("7d"), 0.0);
        f.put(FN.baby_sleep_duration_trend, as3 - as7);
        double np3 = BTAIStats.orElse(napsPerDay.get("3d"), 0.0);
        double np7 = BTAIStats.orElse(napsPerDay.get("7d"), 0.0);
        f.put(FN.baby_naps_per_day_trend, np3 - np7);
        f.put(FN.today_wake_window_vs_7d, timeAwake - aw7);
        // Compares the sleep that ended in the last 24h with the 7-day daily sleep total. That
        // total counts as 0 when there are no 7-day pairs.
        f.put(FN.today_sleep_vs_7d, f.get(FN.total_sleep_last_24h) - (pairs7.isEmpty() ? 0.0 : totalSleep / 7.0));

        // Section C — environmental.
        int feedAsofIdx = lastIndexAtOrBefore(feedsAll, asof);
        if (feedAsofIdx >= 0) {
            putFeedRolling(f, feedsAll, feedsAll.get(feedAsofIdx).time);
        } else {
            putFeedRollingSentinels(f);
        }
        double dph3 = f.get(FN.baby_avg_feed_interval_3d);
        double dph2 = f.get(FN.baby_avg_feed_interval_7d);
        // A -1 sentinel counts as 0 here. Example: 3-day interval 180 and no 7-day value gives a
        // trend of 180.
        f.put(FN.baby_feed_interval_trend, (dph3 == -1 ? 0 : dph3) - (dph2 == -1 ? 0 : dph2));

        // Mean of the recent inter-sleep gaps, and time awake relative to the last gap.
        List<Double> intervals = new ArrayList<Double>();
        if (gap1 != null) intervals.add(gap1);
        if (gap2 != null) intervals.add(gap2);
        if (gap3 != null) intervals.add(gap3);
        // Mean of up to three inter-sleep gaps, rounded. Example: gaps 120, 90 and 100 give
        // 103.33, which rounds to 103. It is NaN when there is only one sleep.
        f.put(FN.avg_awake_last_3, intervals.isEmpty() ? Double.NaN : BTAIDateMath.roundBankers(sum(intervals) / intervals.size()));
        // Current awake time as a percent of the last gap. Example: 150 minutes awake after a
        // 100-minute gap gives 150. It is capped at 200 and is 0 without a positive gap.
        double normAwake = BTAIStats.orElse(gap1, 0.0) > 0
                ? Math.min(BTAIDateMath.roundHalfAway((timeAwake * 100.0) / gap1), 200) : 0.0;
        f.put(FN.awake_ratio_progress, normAwake);

        // Events since the last wake.
        List<FeedEvent> feedsSince = new ArrayList<FeedEvent>();
        for (int i = 0; i < feedsAll.size(); i++) {
            FeedEvent fe = feedsAll.get(i);
            // Since wake means after lastWakeTime and up to asof inclusive. A feed logged at the
            // exact wake instant is excluded.
            if (fe.time > lastWakeTime && fe.time <= asof) feedsSince.add(fe);
        }
        List<DiaperEvent> diapSince = new ArrayList<DiaperEvent>();
        for (int i = 0; i < diapersAll.size(); i++) {
            DiaperEvent de = diapersAll.get(i);
            if (de.time > lastWakeTime && de.time <= asof) diapSince.add(de);
        }
        double bCount = countType(feedsSince, BTAIEvents.FEED_NURSING);
        double fCount = countType(feedsSince, BTAIEvents.FEED_FORMULA);
        double pCount = countType(feedsSince, BTAIEvents.FEED_PUMPED);
        f.put(FN.nursing_count_since_wake, bCount);
        f.put(FN.formula_count_since_wake, fCount);
        f.put(FN.formula_ml_since_wake, sumMl(feedsSince, BTAIEvents.FEED_FORMULA));
        f.put(FN.pumped_ml_since_wake, sumMl(feedsSince, BTAIEvents.FEED_PUMPED));
        double totalFeeds = bCount + fCount + pCount;
        // Only nursing, formula and pumped feeds count toward the total. Example: 2 nursing, 1
        // formula and 1 pumped give 50.
        f.put(FN.breast_ratio_since_wake, totalFeeds > 0 ? BTAIDateMath.roundHalfAway((bCount * 100.0) / totalFeeds) : 0.0);
        double wetCount = 0;
        for (int i = 0; i < diapSince.size(); i++) if (diapSince.get(i).type == BTAIEvents.DIAPER_WET) wetCount++;
        f.put(FN.wet_count_since_wake, wetCount);

        // Latest feed and diaper types before the most recent event since wake.
        List<double[]> latestSinceWake = new ArrayList<double[]>();
        for (int i = 0; i < feedsSince.size(); i++) {
            FeedEvent fe = feedsSince.get(i);
            latestSinceWake.add(new double[]{fe.time, 0, fe.type});
        }
        for (int i = 0; i < diapSince.size(); i++) {
            DiaperEvent de = diapSince.get(i);
            latestSinceWake.add(new double[]{de.time, 1, de.type});
        }
        // Collections.sort is stable. Rows with equal times keep feeds ahead of diapers, in the
        // order they were added.
        java.util.Collections.sort(latestSinceWake, new Comparator<double[]>() {
            @Override
            public int compare(double[] a, double[] b) {
                return Double.compare(a[0], b[0]);
            }
        });
        double latestFeedTypeVal = 0;
        // The scan starts at the second-newest row, so the newest event since wake is never used.
        // With one or no event, the defaults 0 and -1 remain.
        for (int i = latestSinceWake.size() - 2; i >= 0; i--) {
            if (latestSinceWake.get(i)[1] == 0) {
                latestFeedTypeVal = latestSinceWake.get(i)[2];
                break;
            }
        }
        double latestDiaperTypeVal = -1;
        for (int i = latestSinceWake.size() - 2; i >= 0; i--) {
            if (latestSinceWake.get(i)[1] == 1) {
                latestDiaperTypeVal = latestSinceWake.get(i)[2];
                break;
            }
        }
        f.put(FN.prev_feed_type_window, latestFeedTypeVal);
        f.put(FN.prev_diaper_type_window, latestDiaperTypeVal);

        // Last feed and last diaper.
        if (feedAsofIdx >= 0) {
            FeedEvent lastAny = feedsAll.get(feedAsofIdx);
            // Minutes since the newest feed at or before asof, capped at one day (1440).
            double minsSince = Math.min(BTAIDateMath.dateDiffMinutes(lastAny.time, asof), 1440);
            f.put(FN.mins_since_last_feed, minsSince);
            // The amount fields depend on the newest feed's type. last_nursing_mins is copied
            // whatever the type is.
            f.put(FN.last_formula_ml, lastAny.type == BTAIEvents.FEED_FORMULA ? lastAny.amountMl : 0.0);
            f.put(FN.last_pumped_ml, lastAny.type == BTAIEvents.FEED_PUMPED ? lastAny.amountMl : 0.0);
            f.put(FN.last_nursing_mins, lastAny.nursingMins);
            f.put(FN.last_feed_type, (double) lastAny.type);

            // Up to two intervals between the three newest feeds. Example: intervals of 150 and
            // 170 average to 160. The value is 0 with a single feed.
            List<Double> lastTwo = new ArrayList<Double>();
            if (feedAsofIdx >= 1) {
                lastTwo.add((double) BTAIDateMath.dateDiffMinutes(feedsAll.get(feedAsofIdx - 1).time, lastAny.time));
            }
            if (feedAsofIdx >= 2) {
                lastTwo.add((double) BTAIDateMath.dateDiffMinutes(feedsAll.get(feedAsofIdx - 2).time, feedsAll.get(feedAsofIdx - 1).time));
            }
            f.put(FN.avg_feed_interval_3, lastTwo.isEmpty() ? 0.0 : BTAIDateMath.roundBankers(sum(lastTwo) / lastTwo.size()));
        } else {
            f.put(FN.mins_since_last_feed, -1.0);
            f.put(FN.last_formula_ml, 0.0);
            f.put(FN.last_pumped_ml, 0.0);
            f.put(FN.last_nursing_mins, 0.0);
            f.put(FN.last_feed_type, 0.0);
            f.put(FN.avg_feed_interval_3, 0.0);
        }
        // Scans backward, so this relies on the diaper list being in ascending order like the
        // feeds.
        DiaperEvent lastDiap = lastDiaperAtOrBefore(diapersAll, asof);
        if (lastDiap != null) {
            f.put(FN.mins_since_last_diaper, Math.min(BTAIDateMath.dateDiffMinutes(lastDiap.time, asof), 1440.0));
            f.put(FN.last_diaper_type, (double) lastDiap.type);
        } else {
            f.put(FN.mins_since_last_diaper, -1.0);
            f.put(FN.last_diaper_type, -1.0);
        }

        // The same asof is passed both as the fetch bound and as the time that ages are measured
        // from.
        putTemperatureGrowthSolids(f, source, babyId, asof, asof);
        putCumulativeFeedProfile(f, feedsAll, asof);

        return f;
    }

    /** 1-based index of the last sleep among sleeps starting on its UTC day; 1 when it crosses midnight. */
    private static double napIndex(List<SleepEvent> sleeps, SleepEvent last) {
        // A sleep that starts and ends on different UTC days returns 1 at once.
        int day = BTAIDateMath.utcDay(last.time);
        if (day != BTAIDateMath.utcDay(last.wakeTime())) {
            return 1.0;
        }
        // The last sleep itself satisfies the test, so the count includes it before the +1.
        // Example: three sleeps starting today, the last included, give 4.
        int count = 0;
        for (int i = 0; i < sleeps.size(); i++) {
            SleepEvent s = sleeps.get(i);
            if (BTAIDateMath.utcDay(s.time) == day && s.time <= last.time) count++;
        }
        return count + 1;
    }

    /** Wake/next-sleep pairs with a 5-600 minute wake window and an age of 0-1825 days at sleep start. */
    private static List<Pair> buildWakeSleepPairs(List<SleepEvent> sleeps, double dob) {
        List<Pair> pairs = new ArrayList<Pair>();
        // Each pair joins the wake of sleep i-1 to the start of sleep i, and carries sleep i's
        // duration. A list of n sleeps yields at most n-1 pairs.
        for (int i = 1; i < sleeps.size(); i++) {
            double wake = sleeps.get(i - 1).wakeTime();
            double start = sleeps.get(i).time;
            double window = BTAIDateMath.dateDiffMinutes(wake, start);
            int ageDays = BTAIDateMath.dateDiffDays(dob, start);
            // A 3-minute gap or an 11-hour (660-minute) gap is dropped. So is any sleep that
            // starts before birth or after 1825 days of age.
            if (window >= 5.0 && window <= 600.0 && ageDays >= 0 && ageDays <= 1825) {
                pairs.add(new Pair(wake, start, sleeps.get(i).duration));
            }
        }
        return pairs;
    }

    /** Sum of sleep durations whose wake falls in (start, end]. */
    static double sumSleepEndedInWindow(List<SleepEvent> sleeps, double start, double end) {
        double sum = 0.0;
        for (int i = 0; i < sleeps.size(); i++) {
            SleepEvent s = sleeps.get(i);
            // A sleep that ends exactly at start is excluded, and one that ends exactly at end is
            // included.
            if (s.wakeTime() > start && s.wakeTime() <= end) sum += s.duration;
        }
        return sum;
    }

    /** Last index i with events[i].time <= asof, else -1. */
    static int lastIndexAtOrBefore(List<FeedEvent> events, double asof) {
        // Scans backward and returns the first match. This only equals the last qualifying index
        // if the list is ascending by time.
        for (int i = events.size() - 1; i >= 0; i--) if (events.get(i).time <= asof) return i;
        return -1;
    }

    /** Last diaper with time <= asof, else null. */
    static DiaperEvent lastDiaperAtOrBefore(List<DiaperEvent> events, double asof) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).time <= asof) return events.get(i);
        }
        return null;
    }

    /**
     * Counts the feeds whose type equals the given code, returned as a double so it can go
     * straight into the feature map.
     */
    static double countType(List<FeedEvent> feeds, int type) {
        int c = 0;
        for (int i = 0; i < feeds.size(); i++) if (feeds.get(i).type == type) c++;
        return c;
    }

    /**
     * Adds amountMl for the feeds of the given type only. An empty list gives 0.
     */
    static double sumMl(List<FeedEvent> feeds, int type) {
        double s = 0.0;
        for (int i = 0; i < feeds.size(); i++) if (feeds.get(i).type == type) s += feeds.get(i).amountMl;
        return s;
    }

    /**
     * Plain sum; an empty list gives 0, which callers avoid dividing by.
     */
    static double sum(List<Double> values) {
        double s = 0;
        for (int i = 0; i < values.size(); i++) s += values.get(i);
        return s;
    }

    /**
     * Applies fn to each item in order, keeping the same length and index alignment as the input.
     */
    static <T> List<Double> map(List<T> items, ToDoubleFunction<T> fn) {
        List<Double> out = new ArrayList<Double>(items.size());
        for (int i = 0; i < items.size(); i++) out.add(fn.applyAsDouble(items.get(i)));
        return out;
    }

    /** Feeds per day, average feed interval and nursing fraction over the windows before {@code ref}. */
    static void putFeedRolling(Map<String, Double> f, List<FeedEvent> feeds, double ref) {
        // The names and days arrays are index-aligned. The first loop covers all three windows,
        // while the second covers only 7d and 3d.
        String[] names = {"7d", "3d", "2d"};
        double[] days = {7.0, 3.0, 2.0};
        for (int w = 0; w < 3; w++) {
            int count = 0;
            for (FeedEvent fe : feeds) {
                // The window is [ref - days, ref), so the reference feed itself is not counted.
                if (fe.time >= ref - days[w] * 86400.0 && fe.time < ref) count++;
            }
            f.put(FNL.baby_feeds_per_day.get(names[w]), count / days[w]);
        }
        for (int w = 0; w < 2; w++) {
            int count = 0;
            int nursing = 0;
            for (FeedEvent fe : feeds) {
                if (fe.time >= ref - days[w] * 86400.0 && fe.time < ref) {
                    count++;
                    if (fe.type == BTAIEvents.FEED_NURSING) nursing++;
                }
            }
            // Example: 21 feeds in 7 days is 3 per day, which gives an interval of 480 minutes. 14
            // of those being nursing gives a nursing fraction of 67.
            f.put(FNL.baby_avg_feed_interval.get(names[w]),
                    count == 0 ? -1.0 : BTAIDateMath.roundHalfAway(1440.0 / (count / days[w])));
            f.put(FNL.baby_nursing_fraction.get(names[w]),
                    count == 0 ? -1.0 : BTAIDateMath.roundHalfAway(nursing * 100.0 / count));
        }
    }

    /** Rolling feed keys set to -1 when there is no feed at or before the reference time. */
    static void putFeedRollingSentinels(Map<String, Double> f) {
        // These are the same seven keys that putFeedRolling writes, so later reads such as the
        // feed interval trend never find them missing.
        String[] keys = {FN.baby_feeds_per_day_7d, FN.baby_feeds_per_day_3d, FN.baby_feeds_per_day_2d, FN.baby_avg_feed_interval_7d, FN.baby_avg_feed_interval_3d, FN.baby_nursing_fraction_7d, FN.baby_nursing_fraction_3d};
        for (int i = 0; i < 7; i++) {
            f.put(keys[i], -1.0);
        }
    }

    static void putTemperatureGrowthSolids(Map<String, Double> f, BTAIEventSource source, String babyId, double asof,
            double now) {
        // Takes the final list element as the latest reading. Its age in minutes is capped at 4320
        // (three days).
        List<TemperatureEvent> temps = source.temperatures(babyId, null, asof);
        if (!temps.isEmpty()) {
            TemperatureEvent lastTemp = temps.get(temps.size() - 1);
            f.put(FN.last_temp_c, lastTemp.tempC100);
            f.put(FN.mins_since_last_temp, Math.min(BTAIDateMath.dateDiffMinutes(lastTemp.time, now), 4320.0));
        } else {
            f.put(FN.last_temp_c, 0.0);
            f.put(FN.mins_since_last_temp, -1.0);
        }
        TimedValue weight = source.lastWeightG(babyId, asof);
        if (weight != null) {
            f.put(FN.last_weight_g, weight.value);
            // The weight's age in days is capped at 365. Without a weight reading, the weight is 0
            // and its age is -1.
            f.put(FN.days_since_last_weight, Math.min(BTAIDateMath.dateDiffDays(weight.time, now), 365.0));
        } else {
            f.put(FN.last_weight_g, 0.0);
            f.put(FN.days_since_last_weight, -1.0);
        }
        TimedValue length = source.lastLengthMm(babyId, asof);
        f.put(FN.last_length_mm, length != null ? length.value : 0.0);
        Double firstSolid = source.firstSolidTime(babyId);
        // A first solid recorded after now is treated the same as having none, and gives -1.
        if (firstSolid != null && firstSolid <= now) {
            f.put(FN.days_since_first_solid, (double) BTAIDateMath.dateDiffDays(firstSolid, now));
            return;
        }
        f.put(FN.days_since_first_solid, -1.0);
    }

    /** Nursing share of all non-type-4 feeds before {@code asof}, as a band (0/1/2) and a percentage. */
    static void putCumulativeFeedProfile(Map<String, Double> f, List<FeedEvent> feeds, double asof) {
        double total = 0.0;
        double nursing = 0.0;
        for (FeedEvent fe : feeds) {
            // Only feeds strictly before asof are counted. A nursing feed adds to the numerator,
            // while any feed not of the other type adds to the total.
            if (fe.time < asof) {
                if (fe.type == BTAIEvents.FEED_NURSING) nursing += 1.0;
                if (fe.type != BTAIEvents.FEED_OTHER) total += 1.0;
            }
        }
        if (total == 0.0) {
            f.put(FN.baby_feed_type, -1.0);
            f.put(FN.baby_nursing_fraction, -1.0);
            return;
        }
        double share = nursing / total;
        // Example: 8 nursing out of 10 gives a share of 0.8, band 0 and 80. A share of 0.3 or less
        // gives band 1, and a share in between gives band 2.
        f.put(FN.baby_feed_type, share >= 0.7 ? 0.0 : (share <= 0.3 ? 1.0 : 2.0));
        f.put(FN.baby_nursing_fraction, BTAIDateMath.roundHalfAway(share * 100.0));
    }

    /** Last pair index whose wake is at or before {@code cutoff}, else -1. */
    private static int asofPairIndex(List<Pair> pairs, double cutoff) {
        // Same backward scan as the event lookups. This is correct because pairs keep the sleep
        // list's order.
        for (int i = pairs.size() - 1; i >= 0; i--) {
            if (pairs.get(i).wake <= cutoff) return i;
        }
        return -1;
    }

    /** Pairs whose wake falls in [end - days, end). */
    private static List<Pair> pairsIn(List<Pair> pairs, double end, double days) {
        List<Pair> out = new ArrayList<Pair>();
        for (Pair p : pairs) {
            // The window is [end - days*86400, end). A pair that woke exactly at the last wake is
            // excluded.
            if (p.wake >= end - 86400.0 * days && p.wake < end) out.add(p);
        }
        return out;
    }

    /**
     * One wake window together with the sleep that ends it. The wake and sleepStart fields are
     * epoch seconds, and sleepDuration is the duration of that ending sleep.
     */
    private static final class Pair {
        final double wake;
        final double sleepStart;
        final double sleepDuration;

        /**
         * Stores the wake time, the next sleep's start and that sleep's duration without checking
         * them. buildWakeSleepPairs has already filtered out out-of-range windows.
         */
        Pair(double wake, double sleepStart, double sleepDuration) {
            this.wake = wake;
            this.sleepStart = sleepStart;
            this.sleepDuration = sleepDuration;
        }

        /** Wake window in minutes. */
        double window() {
            // Recomputed on every call, not cached. Example: wake 09:00 and sleep start 11:00 give
            // 120.
            return BTAIDateMath.dateDiffMinutes(wake, sleepStart);
        }
    }
}
