/*
 * Builds a map of named double features describing a baby's recent sleep, feed and diaper history
 * at the moment now, for one of three anchors. compute fetches baby info and event lists from a
 * BTAIEventSource and returns null when a guard fails. It then writes features shared by every
 * anchor, then the chosen anchor's branch, then features describing the state 24 hours earlier.
 * Some keys are read back after being written (baby_avg_feed_interval_7d, mins_since_last_feed,
 * ytd_mins_to_next_feed, current_formula_ml, feed_to_diaper_lag), so the order of puts matters.
 * The private helpers are called only from compute.
 */
package com.pelromex.babytracker_android.btai;

import static com.pelromex.babytracker_android.btai.BTAIDateMath.dateDiffDays;
import static com.pelromex.babytracker_android.btai.BTAIDateMath.dateDiffMinutes;
import static com.pelromex.babytracker_android.btai.BTAIDateMath.dayOfWeekUTC;
import static com.pelromex.babytracker_android.btai.BTAIDateMath.roundBankers;
import static com.pelromex.babytracker_android.btai.BTAIDateMath.roundHalfAway;
import static com.pelromex.babytracker_android.btai.BTAIDateMath.utcDay;
import static com.pelromex.babytracker_android.btai.BTAIDateMath.utcHour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Next-feed feature vector. Returns null for an unknown baby, an age outside 0-1825 days, or an
 * anchor without the events it needs; -1.0 is used as a sentinel for missing values.
 */
public final class BTAINextFeedFeatures {

    /**
     * Anchor codes select compute's branch; the final else branch handles any value other than
     * ANCHOR_FEED and ANCHOR_WAKE.
     */
    public static final int ANCHOR_FEED = 0;
    public static final int ANCHOR_WAKE = 1;
    public static final int ANCHOR_DIAPER = 2;

    static final XLogger log = XLoggerFactory.getXLogger(BTAINextFeedFeatures.class);

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private BTAINextFeedFeatures() {}

    /**
     * Returns a fresh map keyed by FN names, or null on a guard failure. Backward scans over the
     * event lists take the first match from the end as the latest event, so they treat list order
     * as time order. Times are in seconds: 86400 is 24h, 43200 is 12h, 21600 is 6h and 10800 is
     * 3h.
     */
    public static Map<String, Double> compute(String babyId, int inferenceAnchor, double now, BTAIEventSource src) {
        log.entry("compute");
        BTAIEvents.BabyInfo baby = src.babyInfo(babyId);
        if (baby == null) {
            log.warn("btai next_feed: baby not found -> null");
            return null;
        }
        // The age comes from the date of birth, so a birth date after now gives a negative age and
        // a null result.
        int ageDays = dateDiffDays(baby.dob, now);
        if (ageDays < 0 || ageDays > 1825) {
            log.info("btai next_feed: age " + ageDays + "d outside 0-1825 -> null");
            return null;
        }
        List<BTAIEvents.SleepEvent> sleeps = src.sleeps(babyId, null, now);
        List<BTAIEvents.FeedEvent> feeds = src.feeds(babyId, null, now);
        List<BTAIEvents.DiaperEvent> diapers = src.diapers(babyId, null, now);

        if (inferenceAnchor == ANCHOR_FEED && feeds.isEmpty()) {
            log.info("btai next_feed: feed anchor but no feeds -> null");
            return null;
        }
        if (inferenceAnchor == ANCHOR_DIAPER && diapers.isEmpty()) {
            log.info("btai next_feed: diaper anchor but no diapers -> null");
            return null;
        }
        // The wake anchor also needs the newest sleep to have ended by now; a sleep whose wake
        // time is still ahead returns null.
        if (inferenceAnchor == ANCHOR_WAKE) {
            if (sleeps.isEmpty() || sleeps.get(sleeps.size() - 1).wakeTime() > now) return null;
        }

        Map<String, Double> values = new HashMap<>();
        values.put(FN.age_days, (double) ageDays);
        // NaN, not the -1 sentinel, marks a missing due day.
        values.put(FN.due_age_days, baby.dueDay != null ? (double) dateDiffDays(baby.dueDay.doubleValue(), now) : Double.NaN);
        values.put(FN.gender, (double) baby.gender);
        values.put(FN.utc_hour, (double) utcHour(now));
        // The timezone offset is added to now before taking the hour, so local_hour is the UTC
        // hour of the shifted instant.
        values.put(FN.local_hour, (double) utcHour(src.timezoneOffset(now) + now));
        values.put(FN.day_of_week, (double) dayOfWeekUTC(now));

        // Finds the latest sleep that had ended by now. A sleep still in progress is skipped, so
        // lastSleep may be the one before it.
        int lastSleepIdx = -1;
        for (int i = sleeps.size() - 1; i >= 0; i--) {
            if (sleeps.get(i).wakeTime() <= now) { lastSleepIdx = i; break; }
        }
        double minutesSinceWake = -1.0;
        BTAIEvents.SleepEvent lastSleep = lastSleepIdx >= 0 ? sleeps.get(lastSleepIdx) : null;
        if (lastSleep != null) minutesSinceWake = dateDiffMinutes(lastSleep.wakeTime(), now);
        values.put(FN.last_sleep_duration, lastSleep != null ? lastSleep.duration : 0.0);

        // lastSleepDur holds the duration of the sleep before the last one, not of the last sleep.
        // wakePrevThis is the awake gap that ended when the last sleep began, and wakePrev2 is the
        // gap before that.
        Double lastSleepDur = null, wakePrevThis = null, wakePrev2 = null;
        if (lastSleepIdx >= 1) {
            wakePrevThis = (double) dateDiffMinutes(sleeps.get(lastSleepIdx - 1).wakeTime(), sleeps.get(lastSleepIdx).time);
            lastSleepDur = sleeps.get(lastSleepIdx - 1).duration;
        }
        if (lastSleepIdx >= 2)
            wakePrev2 = (double) dateDiffMinutes(sleeps.get(lastSleepIdx - 2).wakeTime(), sleeps.get(lastSleepIdx - 1).time);
        values.put(FN.prev_sleep_duration, BTAIStats.orElse(lastSleepDur, 0.0));
        values.put(FN.last_wake_duration, BTAIStats.orElse(wakePrevThis, 0.0));
        values.put(FN.prev_wake_duration, BTAIStats.orElse(wakePrev2, 0.0));
        // Counts sleeps up to the last one that started on the same UTC day as the last one. For
        // starts at 01:00 and 13:00 on one day, this gives 2. With no finished sleep it defaults
        // to 1.
        if (lastSleepIdx >= 0) {
            int todayCount = 0;
            int lastDay = utcDay(sleeps.get(lastSleepIdx).time);
            for (int i = 0; i <= lastSleepIdx; i++) if (utcDay(sleeps.get(i).time) == lastDay) todayCount++;
            values.put(FN.sleep_number_today, (double) todayCount);
        } else values.put(FN.sleep_number_today, 1.0);
        List<Double> recentWakes = new ArrayList<>();
        if (wakePrevThis != null) recentWakes.add(wakePrevThis);
        if (wakePrev2 != null) recentWakes.add(wakePrev2);
        // Averages at most two wake windows, despite the key name. For example, 90 and 120 give
        // 105. The result is NaN when neither exists.
        values.put(FN.avg_awake_last_3, recentWakes.isEmpty() ? Double.NaN : roundBankers(BTAISleepOnsetFeatures.sum(recentWakes) / recentWakes.size()));
        double awakePctWake = BTAIStats.orElse(wakePrevThis, 0.0);
        // Time since waking as a percent of the preceding wake window, capped at 300. For example,
        // 45 minutes awake after a 90-minute window gives 50. When wakePrevThis is null or 0, the
        // guard yields 0 before the division is reached.
        values.put(FN.awake_ratio_progress, awakePctWake > 0 ? Math.min(roundHalfAway(Math.max(minutesSinceWake, 0.0) * 100.0 / wakePrevThis), 300.0) : 0.0);
        double h24Wake = now - 86400.0;
        int open24 = -1;
        // open24 is the latest sleep that had ended 24h ago. The wake window after it is recorded
        // only if the next sleep started before now, otherwise -1.
        for (int i = sleeps.size() - 1; i >= 0; i--) if (sleeps.get(i).wakeTime() <= h24Wake) { open24 = i; break; }
        if (open24 >= 0 && open24 + 1 < sleeps.size() && sleeps.get(open24 + 1).time < now)
            values.put(FN.ytd_after_wake_window_duration, (double) dateDiffMinutes(sleeps.get(open24).wakeTime(), sleeps.get(open24 + 1).time));
        else values.put(FN.ytd_after_wake_window_duration, -1.0);
        values.put(FN.total_sleep_last_24h, BTAISleepOnsetFeatures.sumSleepEndedInWindow(sleeps, h24Wake, now));
        values.put(FN.total_sleep_last_12h, BTAISleepOnsetFeatures.sumSleepEndedInWindow(sleeps, now - 43200.0, now));
        values.put(FN.total_sleep_last_6h, BTAISleepOnsetFeatures.sumSleepEndedInWindow(sleeps, now - 21600.0, now));
        values.put(FN.total_sleep_last_3h, BTAISleepOnsetFeatures.sumSleepEndedInWindow(sleeps, now - 10800.0, now));

        // putSleepRhythm writes the rhythm features. Its return value is kept as the predicted
        // wake window for putExpectedSleep in the feed and diaper branches.
        Double nextSleepPred = BTAIDiaperFeatures.putSleepRhythm(values, sleeps, minutesSinceWake, true);

        // Index of the latest feed at or before now, or -1. The feed anchor's branch returns null
        // when this is -1, even if later feeds exist.
        int lastFeedIdx = BTAISleepOnsetFeatures.lastIndexAtOrBefore(feeds, now);
        double feedRef = -1.0;
        Double weeklyFeedAvg = null;
        if (lastFeedIdx >= 0) {
            double refFeed = feeds.get(lastFeedIdx).time;
            BTAISleepOnsetFeatures.putFeedRolling(values, feeds, refFeed);
            // Must be read right after putFeedRolling, which writes this key; the later
            // subtraction and the feed_to_diaper_lag_vs_typical term rely on it being -1 when there is no feed.
            feedRef = values.get(FN.baby_avg_feed_interval_7d).doubleValue();
            List<Double> priorFeedAmounts = new ArrayList<>();
            for (BTAIEvents.FeedEvent f : feeds) {
                // Collects formula and pumped amounts above zero from the 7 days (604800 s) before
                // the last feed, excluding the feed itself. Their average feeds
                // formula_ml_vs_typical.
                if (f.time >= refFeed - 604800 && f.time < refFeed && (f.type == BTAIEvents.FEED_FORMULA || f.type == BTAIEvents.FEED_PUMPED) && f.amountMl > 0)
                    priorFeedAmounts.add(f.amountMl);
            }
            weeklyFeedAvg = BTAIStats.avg(priorFeedAmounts);
        } else BTAISleepOnsetFeatures.putFeedRollingSentinels(values);
        // Either putFeedRolling or putFeedRollingSentinels must have written this key, or the
        // unboxing fails.
        double avgI = values.get(FN.baby_avg_feed_interval_3d).doubleValue();
        // Trend is the 3-day average interval minus the 7-day one, with -1 sentinels counted as 0.
        // For example, 180 and 200 give -20.
        values.put(FN.baby_feed_interval_trend, (avgI == -1.0 ? 0.0 : avgI) - (feedRef == -1.0 ? 0.0 : feedRef));

        // A negative filter counts feeds of every type, including FEED_OTHER, unlike the 24h type
        // tallies below.
        values.put(FN.feed_count_last_24h, (double) feedCount(feeds, now, 24, -1));
        values.put(FN.feed_count_last_12h, (double) feedCount(feeds, now, 12, -1));
        values.put(FN.feed_count_last_6h, (double) feedCount(feeds, now, 6, -1));
        values.put(FN.feed_count_last_3h, (double) feedCount(feeds, now, 3, -1));
        values.put(FN.feed_count_last_2h, (double) feedCount(feeds, now, 2, -1));
        // Within the last 24h, the feed count and nursing count skip FEED_OTHER, and the volume
        // adds formula and pumped millilitres.
        int count24h = 0, nursingType1For24h = 0; double volumeMl24h = 0;
        for (BTAIEvents.FeedEvent f : feeds)
            if (f.time >= h24Wake && f.time < now) {
                if (f.type == BTAIEvents.FEED_FORMULA || f.type == BTAIEvents.FEED_PUMPED) volumeMl24h += f.amountMl;
                if (f.type != BTAIEvents.FEED_OTHER) { count24h++; if (f.type == BTAIEvents.FEED_NURSING) nursingType1For24h++; }
            }
        values.put(FN.formula_ml_last_24h, volumeMl24h);
        // The literal type codes are compared directly with f.type by feedCount.
        values.put(FN.nursing_count_last_24h, (double) feedCount(feeds, now, 24, 1));
        values.put(FN.nursing_count_last_12h, (double) feedCount(feeds, now, 12, 1));
        values.put(FN.nursing_count_last_6h, (double) feedCount(feeds, now, 6, 1));
        values.put(FN.nursing_count_last_3h, (double) feedCount(feeds, now, 3, 1));
        values.put(FN.formula_count_last_24h, (double) feedCount(feeds, now, 24, 2));
        values.put(FN.formula_count_last_12h, (double) feedCount(feeds, now, 12, 2));
        values.put(FN.formula_count_last_6h, (double) feedCount(feeds, now, 6, 2));
        values.put(FN.formula_count_last_3h, (double) feedCount(feeds, now, 3, 2));
        values.put(FN.pumped_count_last_24h, (double) feedCount(feeds, now, 24, 3));
        values.put(FN.pumped_count_last_12h, (double) feedCount(feeds, now, 12, 3));
        // Nursing share of the non-other feeds, half-away rounded. For example, 3 of 8 gives 37.5,
        // which becomes 38. It is 0 when there were no such feeds.
        double pctType1In24h = count24h == 0 ? 0.0 : roundHalfAway(nursingType1For24h * 100.0 / count24h);
        values.put(FN.breast_ratio_last_24h, pctType1In24h);
        // The since-wake window is open at both ends: feeds exactly at the wake time or at now are
        // not counted.
        if (lastSleep != null) {
            double winStart = lastSleep.wakeTime();
            int c = 0, b1 = 0, b2 = 0, b3 = 0; double vs = 0;
            for (BTAIEvents.FeedEvent f : feeds)
                if (f.time > winStart && f.time < now) {
                    c++; if (f.type == BTAIEvents.FEED_NURSING) b1++; if (f.type == BTAIEvents.FEED_FORMULA) b2++; if (f.type == BTAIEvents.FEED_PUMPED) b3++;
                    if (f.type == BTAIEvents.FEED_FORMULA || f.type == BTAIEvents.FEED_PUMPED) vs += f.amountMl;
                }
            values.put(FN.feed_count_since_wake, (double) c);
            values.put(FN.nursing_count_since_wake, (double) b1);
            values.put(FN.formula_count_since_wake, (double) b2);
            values.put(FN.pumped_count_since_wake, (double) b3);
            values.put(FN.formula_ml_since_wake, vs);
        } else {
            values.put(FN.feed_count_since_wake, -1.0); values.put(FN.nursing_count_since_wake, -1.0);
            values.put(FN.formula_count_since_wake, -1.0); values.put(FN.pumped_count_since_wake, -1.0);
            double vAll = 0;
            for (BTAIEvents.FeedEvent f : feeds) if (f.time < now && (f.type == BTAIEvents.FEED_FORMULA || f.type == BTAIEvents.FEED_PUMPED)) vAll += f.amountMl;
            values.put(FN.formula_ml_since_wake, vAll);
        }
        int allc = 0, t1c = 0;
        for (BTAIEvents.FeedEvent f : feeds) if (f.time < now)
            if (f.type != BTAIEvents.FEED_OTHER) { allc++; if (f.type == BTAIEvents.FEED_NURSING) t1c++; }
        // Nursing percent over the whole history before now. It is -1, not 0, when there are no
        // non-other feeds.
        values.put(FN.baby_nursing_fraction, allc == 0 ? -1.0 : roundHalfAway(t1c * 100.0 / allc));

        if (inferenceAnchor == ANCHOR_FEED) {
            if (lastFeedIdx < 0) return null;
            BTAIEvents.FeedEvent lf = feeds.get(lastFeedIdx);
            values.put(FN.current_feed_type, (double) lf.type);
            values.put(FN.current_formula_ml, lf.type == BTAIEvents.FEED_FORMULA ? lf.amountMl : 0.0);
            values.put(FN.current_pumped_ml, lf.type == BTAIEvents.FEED_PUMPED ? lf.amountMl : 0.0);
            // current_* describes the feed at lastFeedIdx, and last_* describes the one before it.
            values.put(FN.current_nursing_mins, lf.nursingMins);
            if (lastFeedIdx >= 1) {
                BTAIEvents.FeedEvent pf = feeds.get(lastFeedIdx - 1);
                values.put(FN.last_feed_type, (double) pf.type);
                values.put(FN.last_formula_ml, pf.type == BTAIEvents.FEED_FORMULA ? pf.amountMl : 0.0);
                values.put(FN.last_pumped_ml, pf.type == BTAIEvents.FEED_PUMPED ? pf.amountMl : 0.0);
                values.put(FN.last_nursing_mins, pf.nursingMins);
                // On this anchor, mins_since_last_feed is the gap between the last two feeds,
                // capped at 1440, not the time up to now. The later feed_gap_* features use this
                // value.
                values.put(FN.mins_since_last_feed, Math.min(dateDiffMinutes(pf.time, lf.time), 1440.0));
            } else {
                values.put(FN.last_feed_type, 0.0); values.put(FN.last_formula_ml, 0.0); values.put(FN.last_pumped_ml, 0.0); values.put(FN.last_nursing_mins, 0.0);
                values.put(FN.mins_since_last_feed, -1.0);
            }
            // stats holds, in order: the mean of the newest two intervals, the mean of up to six,
            // the gap between the newest two, and the spread.
            double[] stats = feedStats(feeds, lastFeedIdx);
            values.put(FN.avg_feed_interval_3, stats[0]); values.put(FN.avg_feed_interval_7, stats[1]); values.put(FN.feed_interval_range, stats[2]); values.put(FN.feed_interval_std, stats[3]);
            values.put(FN.avg_nursing_interval_3, typeSplitInterval(feeds, now, BTAIEvents.FEED_NURSING, -1));
            // Formula and pumped feeds are pooled into one interval series here.
            values.put(FN.avg_formula_interval_3, typeSplitInterval(feeds, now, BTAIEvents.FEED_FORMULA, BTAIEvents.FEED_PUMPED));
            if (lastSleep != null) {
                int c4 = 0; double winS = lastSleep.wakeTime();
                // The upper bound here is inclusive, unlike the since-wake counts above.
                for (BTAIEvents.FeedEvent f : feeds) if (f.time > winS && f.time <= now && f.type == BTAIEvents.FEED_OTHER) c4++;
                values.put(FN.other_feed_count_since_wake, (double) c4);
            } else values.put(FN.other_feed_count_since_wake, 0.0);
            values.put(FN.awake_duration, minutesSinceWake);
            putExpectedSleep(values, nextSleepPred, minutesSinceWake);
            // Reads current_formula_ml written above and subtracts the rounded weekly average.
            // With no qualifying amounts, the average counts as 0.
            values.put(FN.formula_ml_vs_typical, values.get(FN.current_formula_ml).doubleValue() - (weeklyFeedAvg != null ? roundHalfAway(weeklyFeedAvg) : 0.0));
            putLastDiaper(values, diapers, now);
        } else if (inferenceAnchor == ANCHOR_WAKE) {
            BTAIEvents.FeedEvent lf = lastFeedIdx >= 0 ? feeds.get(lastFeedIdx) : null;
            values.put(FN.last_feed_type, lf != null ? (double) lf.type : 0.0);
            values.put(FN.last_formula_ml, lf != null && lf.type == BTAIEvents.FEED_FORMULA ? lf.amountMl : 0.0);
            values.put(FN.last_pumped_ml, lf != null && lf.type == BTAIEvents.FEED_PUMPED ? lf.amountMl : 0.0);
            // Here the gap runs from the last feed to now, capped at one day, or -1 when there is
            // no feed.
            values.put(FN.mins_since_last_feed, lf != null ? Math.min(dateDiffMinutes(lf.time, now), 1440.0) : -1.0);
            double[] stats = feedStats(feeds, lastFeedIdx);
            values.put(FN.avg_feed_interval_3, stats[0]); values.put(FN.avg_feed_interval_7, stats[1]); values.put(FN.feed_interval_std, stats[3]);
            // Last sleep that started at or before the 24h-ago mark, its wake shifted forward one day.
            BTAIEvents.SleepEvent sleepBefore24 = null;
            for (int i = sleeps.size() - 1; i >= 0; i--) if (sleeps.get(i).time <= h24Wake) { sleepBefore24 = sleeps.get(i); break; }
            // Minutes from that sleep's wake time plus 24h to now. It is 0 when no sleep started
            // before the mark.
            values.put(FN.wake_vs_ytd_delta, sleepBefore24 != null ? (double) dateDiffMinutes(sleepBefore24.wakeTime() + 86400.0, now) : 0.0);
            putLastDiaper(values, diapers, now);
        } else {
            List<BTAIEvents.DiaperEvent> eligible = new ArrayList<>();
            // Keeps diapers whose type lies in the numeric range from DIAPER_WET to DIAPER_MIXED
            // inclusive. The anchor and the 6h count use only this filtered list.
            for (BTAIEvents.DiaperEvent d : diapers) if (d.type >= BTAIEvents.DIAPER_WET && d.type <= BTAIEvents.DIAPER_MIXED) eligible.add(d);
            int anchorIdx = -1;
            for (int i = eligible.size() - 1; i >= 0; i--) if (eligible.get(i).time <= now) { anchorIdx = i; break; }
            if (anchorIdx < 0) return null;
            BTAIEvents.DiaperEvent ad = eligible.get(anchorIdx);
            values.put(FN.current_diaper_type, (double) ad.type);
            BTAIEvents.DiaperEvent prevValid = null;
            // Walks back from the anchor to the first earlier diaper that passes
            // isValidDiaperAnchor. The minutes between that diaper and the anchor, capped at 1440,
            // become mins_since_last_diaper.
            for (int i = anchorIdx - 1; i >= 0; i--) if (isValidDiaperAnchor(eligible.get(i), feeds, baby, now)) { prevValid = eligible.get(i); break; }
            values.put(FN.mins_since_last_diaper, prevValid != null ? Math.min(dateDiffMinutes(prevValid.time, ad.time), 1440.0) : -1.0);
            int diaperCount6h = 0;
            for (BTAIEvents.DiaperEvent d : eligible) if (d.time >= now - 21600.0 && d.time < now) diaperCount6h++;
            values.put(FN.diaper_count_last_6h, (double) diaperCount6h);
            BTAIEvents.FeedEvent lf = lastFeedIdx >= 0 ? feeds.get(lastFeedIdx) : null;
            values.put(FN.last_feed_type, lf != null ? (double) lf.type : 0.0);
            values.put(FN.last_formula_ml, lf != null && lf.type == BTAIEvents.FEED_FORMULA ? lf.amountMl : 0.0);
            values.put(FN.last_pumped_ml, lf != null && lf.type == BTAIEvents.FEED_PUMPED ? lf.amountMl : 0.0);
            values.put(FN.mins_since_last_feed, lf != null ? Math.min(dateDiffMinutes(lf.time, now), 1440.0) : -1.0);
            // The lag from the last feed is capped at 120 minutes.
            values.put(FN.feed_to_diaper_lag, lf != null ? Math.min(dateDiffMinutes(lf.time, now), 120.0) : -1.0);
            double[] stats = feedStats(feeds, lastFeedIdx);
            values.put(FN.avg_feed_interval_3, stats[0]); values.put(FN.avg_feed_interval_7, stats[1]); values.put(FN.feed_interval_std, stats[3]);
            // Compares the lag with a quarter of the 7-day interval. For example, a lag of 60 with
            // feedRef 180 gives 60 - 45 = 15. feedRef > 0 excludes the -1 sentinel.
            values.put(FN.feed_to_diaper_lag_vs_typical, feedRef > 0 ? values.get(FN.feed_to_diaper_lag).doubleValue() - roundHalfAway(feedRef * 0.25) : 0.0);
            values.put(FN.awake_duration, minutesSinceWake);
            putExpectedSleep(values, nextSleepPred, minutesSinceWake);
        }

        // now is passed twice, as both of the last two arguments.
        BTAISleepOnsetFeatures.putTemperatureGrowthSolids(values, src, babyId, now, now);
        double timeSinceLastSolidMins = -1.0;
        BTAIEvents.FeedEvent lastSolid = null;
        // Forward scan keeps overwriting lastSolid, so it ends on the last FEED_OTHER in list
        // order at or before now.
        for (BTAIEvents.FeedEvent f : feeds) if (f.type == BTAIEvents.FEED_OTHER && f.time <= now) lastSolid = f;
        if (lastSolid != null) timeSinceLastSolidMins = Math.min(dateDiffMinutes(lastSolid.time, now), 1440.0);
        values.put(FN.mins_since_last_solid, timeSinceLastSolidMins);

        // Feed state as of 24h ago.
        int idx24 = BTAISleepOnsetFeatures.lastIndexAtOrBefore(feeds, h24Wake);
        double minutesSinceFeedAtH24 = -1.0;
        if (idx24 >= 0) {
            BTAIEvents.FeedEvent ff24 = feeds.get(idx24);
            minutesSinceFeedAtH24 = Math.min(dateDiffMinutes(ff24.time, h24Wake), 1440.0);
            // Minutes from the last feed at or before the 24h mark to that mark, capped at 1440.
            values.put(FN.ytd_mins_since_last_feed, minutesSinceFeedAtH24);
            values.put(FN.ytd_last_feed_type, (double) ff24.type);
            // Despite its name, last3 holds at most two intervals: the two gaps ending at the feed
            // before the mark.
            List<Double> last3 = new ArrayList<>();
            if (idx24 >= 1) last3.add((double) dateDiffMinutes(feeds.get(idx24 - 1).time, ff24.time));
            if (idx24 >= 2) last3.add((double) dateDiffMinutes(feeds.get(idx24 - 2).time, feeds.get(idx24 - 1).time));
            values.put(FN.ytd_avg_feed_interval_3, last3.isEmpty() ? 0.0 : roundBankers(BTAISleepOnsetFeatures.sum(last3) / last3.size()));
            int nextIdx = idx24 + 1;
            // Minutes from the mark to the next feed, capped at 480. It is 480 when no later feed
            // exists and -1 when there is no feed before the mark.
            if (nextIdx < feeds.size()) values.put(FN.ytd_mins_to_next_feed, Math.min(dateDiffMinutes(h24Wake, feeds.get(nextIdx).time), 480.0));
            else values.put(FN.ytd_mins_to_next_feed, 480.0);
        } else {
            values.put(FN.ytd_mins_since_last_feed, -1.0); values.put(FN.ytd_last_feed_type, 0.0); values.put(FN.ytd_avg_feed_interval_3, 0.0);
            values.put(FN.ytd_mins_to_next_feed, -1.0);
        }
        double minutesToFeedAfterH24 = values.get(FN.ytd_mins_to_next_feed).doubleValue();
        int feeds48to27 = 0;
        // Counts feeds in the 3-hour window from 27h (97200 s) to 24h before now.
        for (BTAIEvents.FeedEvent f : feeds) if (f.time >= now - 97200.0 && f.time < h24Wake) feeds48to27++;
        values.put(FN.ytd_feed_count_3h, (double) feeds48to27);
        BTAIEvents.SleepEvent sleepAt24 = null;
        for (int i = sleeps.size() - 1; i >= 0; i--) if (sleeps.get(i).time <= h24Wake) { sleepAt24 = sleeps.get(i); break; }
        if (sleepAt24 != null) {
            // genuine24 is true when that sleep had ended by the mark. When false, the baby was
            // still asleep at the mark, and ytd_sleep_so_far gets the minutes slept so far, capped
            // at 600.
            boolean genuine24 = sleepAt24.wakeTime() <= h24Wake;
            values.put(FN.ytd_awake_duration, genuine24 ? Math.min(dateDiffMinutes(sleepAt24.wakeTime(), h24Wake), 600.0) : -1.0);
            values.put(FN.ytd_sleep_duration, sleepAt24.duration);
            // Remaining sleep at the mark, floored at 0. For example, a 120-minute sleep that
            // started 90 minutes before the mark gives 30.
            values.put(FN.ytd_mins_to_wake_up, Math.max(sleepAt24.duration - dateDiffMinutes(sleepAt24.time, h24Wake), 0.0));
            values.put(FN.ytd_sleep_so_far, genuine24 ? -1.0 : Math.min(dateDiffMinutes(sleepAt24.time, h24Wake), 600.0));
        } else {
            values.put(FN.ytd_awake_duration, -1.0); values.put(FN.ytd_sleep_duration, -1.0); values.put(FN.ytd_mins_to_wake_up, 0.0); values.put(FN.ytd_sleep_so_far, -1.0);
        }
        values.put(FN.prev_feed_type_window, lastFeedIdx >= 1 ? (double) feeds.get(lastFeedIdx - 1).type : 0.0);
        int di = -1;
        for (int i = diapers.size() - 1; i >= 0; i--) if (diapers.get(i).time <= now) { di = i; break; }
        // Unlike the diaper anchor, this uses the unfiltered diaper list.
        values.put(FN.prev_diaper_type_window, di >= 1 ? (double) diapers.get(di - 1).type : -1.0);
        // Every anchor branch writes mins_since_last_feed, so this read always finds a value. The
        // divisor is floored at 1, so a -1 sentinel in m24 divides by 1. For example, mfn 90 with
        // m24 180 gives 50.
        double mfn = values.get(FN.mins_since_last_feed).doubleValue();
        double m24 = values.get(FN.baby_avg_feed_interval_7d).doubleValue();
        values.put(FN.feed_gap_pct_of_typical, Math.min(mfn / Math.max(m24, 1.0) * 100.0, 300.0));
        values.put(FN.feed_gap_vs_typical, mfn - m24);
        // Length of the feed gap around the 24h mark, made of minutes before plus minutes after.
        // For example, 60 + 120 gives 180. It is -1 if either part is a sentinel, and both parts
        // carry their caps.
        double predictedItlElapsed = (minutesSinceFeedAtH24 < 0 || minutesToFeedAfterH24 < 0) ? -1.0 : minutesSinceFeedAtH24 + minutesToFeedAfterH24;
        values.put(FN.ytd_feed_interval, predictedItlElapsed);
        values.put(FN.feed_gap_vs_ytd, minutesSinceFeedAtH24 >= 0 ? mfn - minutesSinceFeedAtH24 : 0.0);
        return values;
    }

    /**
     * Counts feeds in [now - hours*3600, now). Feeds at exactly now are excluded.
     */
    private static int feedCount(List<BTAIEvents.FeedEvent> feeds, double now, double hours, int typeFilter) {
        int c = 0; double cutoff = now - hours * 3600.0;
        for (BTAIEvents.FeedEvent f : feeds)
            if (f.time >= cutoff && f.time < now && (typeFilter < 0 || f.type == typeFilter)) c++;
        return c;
    }

    /**
     * Collects up to six intervals backwards from idx, with iv[0] as the newest. An idx of 0 or -1
     * yields no intervals, and all four results are 0. The spread is the population standard
     * deviation of the newest three intervals. For example, 180, 150 and 210 give a variance of
     * 33000 - 32400 = 600, which becomes 24. With two intervals, the spread is half their
     * difference, and Math.max guards against a tiny negative variance.
     */
    private static double[] feedStats(List<BTAIEvents.FeedEvent> feeds, int idx) {
        List<Double> iv = new ArrayList<>();
        for (int k = 0; k < 6; k++) {
            int prev = idx - k - 1; if (prev < 0) break;
            iv.add((double) dateDiffMinutes(feeds.get(prev).time, feeds.get(idx - k).time));
        }
        double avgLastTwo = 0.0;
        if (!iv.isEmpty()) {
            int n = Math.min(2, iv.size()); double s = 0; for (int i = 0; i < n; i++) s += iv.get(i);
            avgLastTwo = roundBankers(s / n);
        }
        double avgAll = iv.isEmpty() ? 0.0 : roundBankers(BTAISleepOnsetFeatures.sum(iv) / iv.size());
        double lastTwoGap = iv.size() >= 2 ? Math.abs(iv.get(0) - iv.get(1)) : 0.0;
        double spread = 0.0;
        if (iv.size() >= 3) {
            double mean = (iv.get(0) + iv.get(1) + iv.get(2)) / 3.0;
            double var = (iv.get(0) * iv.get(0) + iv.get(1) * iv.get(1) + iv.get(2) * iv.get(2)) / 3.0 - mean * mean;
            spread = roundHalfAway(Math.sqrt(Math.max(0.0, var)));
        } else if (iv.size() == 2) spread = Math.abs(iv.get(0) - iv.get(1)) / 2.0;
        return new double[]{avgLastTwo, avgAll, lastTwoGap, spread};
    }

    /**
     * Uses the times of feeds at or before now whose type is t1 or t2; callers pass -1 for t2 when
     * only one type is wanted. Returns the mean of the newest one or two gaps, or 0 with fewer
     * than two feeds.
     */
    private static double typeSplitInterval(List<BTAIEvents.FeedEvent> feeds, double now, int t1, int t2) {
        List<Double> times = new ArrayList<>();
        for (BTAIEvents.FeedEvent f : feeds) if (f.time <= now && (f.type == t1 || f.type == t2)) times.add(f.time);
        if (times.size() < 2) return 0.0;
        List<Double> iv = new ArrayList<>();
        iv.add((double) dateDiffMinutes(times.get(times.size() - 2), times.get(times.size() - 1)));
        if (times.size() >= 3) iv.add((double) dateDiffMinutes(times.get(times.size() - 3), times.get(times.size() - 2)));
        return roundBankers(BTAISleepOnsetFeatures.sum(iv) / iv.size());
    }

    /**
     * predicted is the wake window from putSleepRhythm, and mfn is the minutes since wake, with -1
     * treated as 0. For example, predicted 120 and mfn 45 give 75 minutes to sleep and an awake
     * percent of 38. Both are -1 when predicted is missing or not positive.
     */
    private static void putExpectedSleep(Map<String, Double> rhythm, Double predicted, double mfn) {
        rhythm.put(FN.baby_avg_wake_window_7d, predicted != null ? roundHalfAway(predicted) : -1.0);
        if (predicted == null || predicted <= 0.0) {
            rhythm.put(FN.expected_mins_to_sleep, -1.0); rhythm.put(FN.awake_pct_of_typical, -1.0); return;
        }
        rhythm.put(FN.expected_mins_to_sleep, Math.max(roundHalfAway(predicted - Math.max(mfn, 0.0)), 0.0));
        rhythm.put(FN.awake_pct_of_typical, Math.min(roundHalfAway(Math.max(mfn, 0.0) * 100.0 / predicted), 300.0));
    }

    /**
     * Takes the latest diaper of any type at or before now. Both keys get -1 when there is none.
     */
    private static void putLastDiaper(Map<String, Double> values, List<BTAIEvents.DiaperEvent> diapers, double now) {
        BTAIEvents.DiaperEvent last = BTAISleepOnsetFeatures.lastDiaperAtOrBefore(diapers, now);
        // On the feed and wake anchors this sets mins_since_last_diaper to minutes since the last diaper; the
        // diaper anchor fills the same key with the interval between two anchors instead.
        if (last != null) { values.put(FN.last_diaper_type, (double) last.type); values.put(FN.mins_since_last_diaper, Math.min(dateDiffMinutes(last.time, now), 1440.0)); }
        else { values.put(FN.last_diaper_type, -1.0); values.put(FN.mins_since_last_diaper, -1.0); }
    }

    /**
     * An earlier diaper qualifies if the baby's age at that time is in 0-1825 days, and the first
     * later feed in list order comes 15 to 480 minutes after it. With no later feed, the diaper
     * must be at most 480 minutes before now.
     */
    private static boolean isValidDiaperAnchor(BTAIEvents.DiaperEvent d, List<BTAIEvents.FeedEvent> feeds, BTAIEvents.BabyInfo baby, double now) {
        int age = dateDiffDays(baby.dob, d.time);
        if (age < 0 || age > 1825) return false;
        BTAIEvents.FeedEvent next = null;
        for (BTAIEvents.FeedEvent f : feeds) if (f.time > d.time) { next = f; break; }
        if (next != null) {
            int dt = dateDiffMinutes(d.time, next.time);
            return dt >= 15 && dt <= 480;
        }
        return dateDiffMinutes(d.time, now) <= 480;
    }
}
