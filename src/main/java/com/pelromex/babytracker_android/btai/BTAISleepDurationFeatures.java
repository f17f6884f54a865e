/*
 * Builds a map of named numeric features describing a baby's sleep that began at sleepStart, as
 * seen at time now. compute first validates the baby, the age and the wake window before this
 * sleep, and returns null on any failed check rather than a partial map. It then keeps only the
 * sleeps, feeds and diapers timed before sleepStart, and turns the sleeps into Base records
 * (onset, duration, preceding wake window). From these it fills the map section by section, with
 * some sections written by shared helpers on BTAISleepOnsetFeatures. Later sections read values
 * put by earlier ones, so the order of the puts matters.
 */
package com.pelromex.babytracker_android.btai;

import com.pelromex.babytracker_android.btai.BTAIEvents.DiaperEvent;
import com.pelromex.babytracker_android.btai.BTAIEvents.FeedEvent;
import com.pelromex.babytracker_android.btai.BTAIEvents.SleepEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * BTAISleepDurationFeatures
 *
 * Extracts scalar features for sleep duration prediction.
 */
public final class BTAISleepDurationFeatures {

    /**
     * Logs entry to compute and the reason for each null result.
     */
    static final XLogger log = XLoggerFactory.getXLogger(BTAISleepDurationFeatures.class);

    private BTAISleepDurationFeatures() {}

    /**
     * @param sleepStart sleep onset time
     * @param now current time, at or after sleepStart
     * @return features, or null when the baby is unknown or the inputs are out of range
     */
    public static Map<String, Double> compute(String babyId, double sleepStart, double now,
                                              BTAIEventSource source) {
        log.entry("compute");
        BTAIEvents.BabyInfo baby = source.babyInfo(babyId);
        // The baby lookup runs before this check, so a missing baby and a reversed time pair both
        // end here with null.
        if (now < sleepStart || baby == null) {
            log.warn("btai sleep_duration: now < sleepStart or baby not found -> null");
            return null;
        }

        int ageDays = BTAIDateMath.dateDiffDays(baby.dob, sleepStart);
        // Ages are whole days from the date of birth to sleepStart, accepted only from 0 to 1825
        // inclusive.
        if (ageDays < 0 || ageDays > 1825) {
            log.info("btai sleep_duration: age " + ageDays + "d outside 0-1825 -> null");
            return null;
        }

        // Prior lists, strictly before sleepStart.
        List<SleepEvent> sS = new ArrayList<>();
        for (SleepEvent s : source.sleeps(babyId, null, null)) {
            if (s.time < sleepStart) sS.add(s);
        }
        List<FeedEvent> feedsBefore = new ArrayList<>();
        for (FeedEvent f : source.feeds(babyId, null, null)) {
            if (f.time < sleepStart) feedsBefore.add(f);
        }
        List<DiaperEvent> diapersBefore = new ArrayList<>();
        for (DiaperEvent d : source.diapers(babyId, null, null)) {
            if (d.time < sleepStart) diapersBefore.add(d);
        }

        // Every later section needs at least one earlier sleep.
        if (sS.isEmpty()) {
            log.info("btai sleep_duration: no prior sleep -> null");
            return null;
        }

        // The last element is taken as the most recent sleep, so the code relies on the source
        // returning sleeps in ascending time order.
        SleepEvent lastSleep = sS.get(sS.size() - 1);
        double wakeTime = lastSleep.wakeTime();
        // Wake window before this sleep must lie within [5, 600] minutes.
        double awakeBefore = BTAIDateMath.dateDiffMinutes(wakeTime, sleepStart);
        if (awakeBefore < 5 || awakeBefore > 600) {
            log.info("btai sleep_duration: awake_before_sleep " + awakeBefore + "min outside 5-600 -> null");
            return null;
        }

        int n = sS.size();
        // These are the second and third most recent prior sleeps, or null when fewer than two or
        // three exist.
        SleepEvent lastWake = n >= 2 ? sS.get(n - 2) : null;
        SleepEvent twoWake  = n >= 3 ? sS.get(n - 3) : null;

        // Per-sleep schedule bases: onset, duration and the preceding wake window.
        List<Base> baseList = new ArrayList<>();
        // Base i stores the minutes from sleep i-1's wake time to sleep i's onset, and the first
        // base stores null because no earlier wake exists.
        for (int i = 0; i < n; i++) {
            Double awakeBeforeI = i >= 1
                ? (double) BTAIDateMath.dateDiffMinutes(sS.get(i - 1).wakeTime(), sS.get(i).time) : null;
            baseList.add(new Base(sS.get(i).time, sS.get(i).duration, awakeBeforeI));
        }

        Map<String, Double> f = new HashMap<>();

        // Core features
        f.put(FN.age_days, (double) ageDays);
        // A missing due day yields NaN rather than a numeric sentinel.
        f.put(FN.due_age_days, baby.dueDay != null ? (double) BTAIDateMath.dateDiffDays(baby.dueDay, sleepStart) : Double.NaN);
        f.put(FN.gender, (double) baby.gender);
        // UTC hour at now.
        f.put(FN.utc_hour, (double) BTAIDateMath.utcHour(now));
        // Local hour at now, using the timezone shift measured at sleepStart.
        f.put(FN.local_hour, (double) ((BTAIDateMath.utcHour(now)
            + (BTAIDateMath.utcHour(sleepStart + source.timezoneOffset(sleepStart)) - BTAIDateMath.utcHour(sleepStart)) + 24) % 24));
        f.put(FN.day_of_week, (double) BTAIDateMath.dayOfWeekUTC(now));
        f.put(FN.awake_before_sleep, awakeBefore);
        // Cumulative sleep — window inclusive-lower / exclusive-upper.
        f.put(FN.total_sleep_last_24h, sumStarted(sS, sleepStart, 24));
        f.put(FN.total_sleep_last_12h, sumStarted(sS, sleepStart, 12));
        f.put(FN.total_sleep_last_6h, sumStarted(sS, sleepStart, 6));
        f.put(FN.total_sleep_last_3h, sumStarted(sS, sleepStart, 3));

        // Prior nap durations
        f.put(FN.last_sleep_duration, lastSleep.duration);
        // With no second prior sleep, the previous sleep duration and previous wake duration
        // default to 0.
        f.put(FN.prev_sleep_duration, lastWake != null ? lastWake.duration : 0.0);
        Double awakeBeforeLastWake = lastWake != null
            ? (double) BTAIDateMath.dateDiffMinutes(lastWake.wakeTime(), lastSleep.time) : null;
        Double awakeBeforeLastWake2 = (twoWake != null && lastWake != null)
            ? (double) BTAIDateMath.dateDiffMinutes(twoWake.wakeTime(), lastWake.time) : null;
        f.put(FN.prev_wake_duration, BTAIStats.orElse(awakeBeforeLastWake, 0.0));
        // Counts earlier sleeps on the same UTC day as sleepStart; the +1 numbers this sleep, so
        // the first sleep of the day gets 1.
        int today = BTAIDateMath.utcDay(sleepStart);
        int napsT = 0;
        for (SleepEvent s : sS) {
            if (BTAIDateMath.utcDay(s.time) == today) ++napsT;
        }
        f.put(FN.sleep_number_today, (double) (napsT + 1));
        // Mean of up to three recent wake windows.
        List<Double> wbL = new ArrayList<>();
        // The current wake window is always present, so the divisor is 1 to 3. With windows of 90,
        // 60 and 75 minutes the mean is 75.
        wbL.add(awakeBefore);
        if (awakeBeforeLastWake != null) wbL.add(awakeBeforeLastWake);
        if (awakeBeforeLastWake2 != null) wbL.add(awakeBeforeLastWake2);
        f.put(FN.avg_awake_last_3, BTAIDateMath.roundBankers(BTAISleepOnsetFeatures.sum(wbL) / wbL.size()));
        // Ratios vs the last wake window: 100*awakeBefore/ref, capped 300; no ref → 100.
        f.put(FN.awake_ratio, BTAIStats.orElse(awakeBeforeLastWake, 0.0) > 0
            ? Math.min(BTAIDateMath.roundHalfAway(100.0 * awakeBefore / awakeBeforeLastWake), 300.0) : 100.0);
        double lastWakeDur = lastWake != null ? lastWake.duration : 0.0;
        // Compares the last sleep with the one before it, e.g. 45 and 90 minutes give 50, with a
        // cap of 400.
        f.put(FN.sleep_duration_ratio, lastWakeDur > 0
            ? Math.min(BTAIDateMath.roundHalfAway(100.0 * lastSleep.duration / lastWakeDur), 400.0) : 100.0);

        // Wake-period activity
        // Feeds/diapers STRICTLY between wakeTime and sleepStart.
        List<FeedEvent> fW = new ArrayList<>();
        for (FeedEvent fe : feedsBefore) {
            if (fe.time > wakeTime && fe.time < sleepStart) fW.add(fe);
        }
        List<DiaperEvent> dW = new ArrayList<>();
        for (DiaperEvent de : diapersBefore) {
            if (de.time > wakeTime && de.time < sleepStart) dW.add(de);
        }

        // Each feed type is counted separately over the wake-period feeds.
        double bf = BTAISleepOnsetFeatures.countType(fW, BTAIEvents.FEED_NURSING);
        double f1 = BTAISleepOnsetFeatures.countType(fW, BTAIEvents.FEED_FORMULA);
        double f2 = BTAISleepOnsetFeatures.countType(fW, BTAIEvents.FEED_PUMPED);
        f.put(FN.nursing_count_since_wake, bf);
        double bNursingMin = 0; for (FeedEvent fe : fW) if (fe.type == BTAIEvents.FEED_NURSING) bNursingMin += fe.nursingMins;
        f.put(FN.total_nursing_mins_since_wake, bNursingMin);
        f.put(FN.formula_count_since_wake, f1);
        f.put(FN.formula_ml_since_wake, BTAISleepOnsetFeatures.sumMl(fW, BTAIEvents.FEED_FORMULA));
        f.put(FN.pumped_count_since_wake, f2);
        f.put(FN.pumped_ml_since_wake, BTAISleepOnsetFeatures.sumMl(fW, BTAIEvents.FEED_PUMPED));
        f.put(FN.other_feed_count_since_wake, BTAISleepOnsetFeatures.countType(fW, BTAIEvents.FEED_OTHER));
        // The share of nursing among nursing, formula and pumped feeds, in percent, is 0 when none
        // of these occurred. Feeds of the other type are left out of the denominator.
        f.put(FN.breast_ratio_since_wake, (bf + f1 + f2) > 0 ? BTAIDateMath.roundHalfAway(100.0 * bf / (bf + f1 + f2)) : 0.0);
        // The second-to-last feed in the wake period is used, with sentinel 0 when fewer than two
        // exist. The diaper version below uses -1.
        f.put(FN.prev_feed_type, fW.size() >= 2 ? (double) fW.get(fW.size() - 2).type : 0.0);
        // Slots hold wet, dirty and mixed counts in that order; diapers of any other type are not
        // counted.
        int[] dc = {0, 0, 0};
        for (DiaperEvent d : dW) {
            if (d.type == BTAIEvents.DIAPER_WET) ++dc[0];
            if (d.type == BTAIEvents.DIAPER_DIRTY) ++dc[1];
            if (d.type == BTAIEvents.DIAPER_MIXED) ++dc[2];
        }
        f.put(FN.wet_count_since_wake, (double) dc[0]); f.put(FN.dirty_count_since_wake, (double) dc[1]); f.put(FN.mixed_count_since_wake, (double) dc[2]);
        f.put(FN.prev_diaper_type, dW.size() >= 2 ? (double) dW.get(dW.size() - 2).type : -1.0);

        // Last feed
        int lfi = BTAISleepOnsetFeatures.lastIndexAtOrBefore(feedsBefore, sleepStart);
        // When no feed index is found, every last-feed feature gets a sentinel: -1 for the minutes
        // and 0 for the rest.
        if (lfi >= 0) {
            FeedEvent last = feedsBefore.get(lfi);
            // Measured to now rather than to sleepStart, and capped at 1440 minutes.
            f.put(FN.mins_since_last_feed, Math.min(BTAIDateMath.dateDiffMinutes(last.time, now), 1440.0));
            f.put(FN.last_feed_type, (double) last.type);
            f.put(FN.last_formula_ml, last.type == BTAIEvents.FEED_FORMULA ? last.amountMl : 0.0);
            f.put(FN.last_pumped_ml, last.type == BTAIEvents.FEED_PUMPED ? last.amountMl : 0.0);
            f.put(FN.last_nursing_mins, last.nursingMins);
            List<Double> gaps = new ArrayList<>();
            // Up to two gaps between the last three feeds are averaged. With one earlier feed only
            // a single gap is used.
            if (lfi >= 1) gaps.add((double) BTAIDateMath.dateDiffMinutes(feedsBefore.get(lfi - 1).time, last.time));
            if (lfi >= 2) gaps.add((double) BTAIDateMath.dateDiffMinutes(feedsBefore.get(lfi - 2).time, feedsBefore.get(lfi - 1).time));
            f.put(FN.avg_feed_interval_3, gaps.isEmpty() ? 0.0 : BTAIDateMath.roundBankers(BTAISleepOnsetFeatures.sum(gaps) / gaps.size()));
        } else {
            f.put(FN.mins_since_last_feed, -1.0); f.put(FN.last_feed_type, 0.0); f.put(FN.last_formula_ml, 0.0); f.put(FN.last_pumped_ml, 0.0); f.put(FN.last_nursing_mins, 0.0); f.put(FN.avg_feed_interval_3, 0.0);
        }

        // Last diaper
        DiaperEvent lastD = BTAISleepOnsetFeatures.lastDiaperAtOrBefore(diapersBefore, sleepStart);
        // Without any earlier diaper, both diaper features are -1.
        if (lastD != null) {
            f.put(FN.mins_since_last_diaper, Math.min(BTAIDateMath.dateDiffMinutes(lastD.time, now), 1440.0));
            f.put(FN.last_diaper_type, (double) lastD.type);
        } else {
            f.put(FN.mins_since_last_diaper, -1.0); f.put(FN.last_diaper_type, -1.0);
        }

        // Temperature + physical growth + solids start — shared.
        BTAISleepOnsetFeatures.putTemperatureGrowthSolids(f, source, babyId, sleepStart, now);

        // Solid-food timing relative to sleep start, not now.
        FeedEvent lastS = null;
        // The last matching entry in list order wins, so with ordered feeds this is the most
        // recent solid before sleepStart.
        for (FeedEvent fz : feedsBefore) {
            if (fz.type == BTAIEvents.FEED_OTHER && fz.time <= sleepStart) lastS = fz;
        }
        f.put(FN.last_solid_to_sleep_lag, lastS != null ? Math.min(BTAIDateMath.dateDiffMinutes(lastS.time, sleepStart), 1440.0) : -1.0);

        // The reference time is 22 hours before sleepStart, e.g. 16:00 yesterday for a sleep
        // starting at 14:00 today.
        double asof0 = sleepStart - 22 * 3600.0;
        // Latest sleep starting at or before 22 hours before sleepStart.
        int asofBase = asofBaseIndex(baseList, asof0);
        double pd0;
        if (asofBase >= 0) {
            Base b0 = baseList.get(asofBase);
            Base bNext = (asofBase + 1) < baseList.size() ? baseList.get(asofBase + 1) : null;
            // Minutes from the base sleep's wake to the reference time.
            double award0 = (double) BTAIDateMath.dateDiffMinutes(sS.get(asofBase).wakeTime(), asof0);
            // Example: a base sleep starting at 15:30 and lasting 60 minutes, with reference
            // 16:00, gives so0 = 30, napD0 = 30 minutes still left to sleep and pwk0 = 0 minutes
            // awake after it. Durations are used in minutes here.
            double so0 = (double) BTAIDateMath.dateDiffMinutes(b0.sleepTime, asof0);
            pd0 = b0.duration;
            double napD0 = Math.max(pd0 - so0, 0.0);
            double pwk0 = Math.max(so0 - b0.duration, 0.0);

            f.put(FN.ytd_sleep_duration, b0.duration);
            f.put(FN.ytd_mins_to_wake_up, napD0);
            f.put(FN.ytd_time_awake_after_sleep, pwk0);
            f.put(FN.ytd_after_wake_window_duration, bNext != null ? BTAIStats.orElse(bNext.awakeBefore, -1.0) : -1.0);
            f.put(FN.ytd_after_sleep_duration, bNext != null ? bNext.duration : -1.0);
            // Awake time is reported only when the base sleep had already ended by the reference
            // time, otherwise -1.
            f.put(FN.ytd_time_awake_so_far, sS.get(asofBase).wakeTime() <= asof0
                ? Math.min(award0, 600.0) : -1.0);
            f.put(FN.ytd_wake_window_duration, Math.min(BTAIStats.orElse(b0.awakeBefore, 0.0), 600.0));
            f.put(FN.ytd_sleep_so_far, b0.sleepTime <= asof0 ? Math.min(so0, 600.0) : -1.0);
            // The base onset is shifted forward 22 hours and compared with sleepStart: 15:30
            // becomes 13:30, giving 30 minutes before a 14:00 sleepStart.
            f.put(FN.ytd_sleep_onset_delta, (double) BTAIDateMath.dateDiffMinutes(b0.sleepTime + 22 * 3600.0, sleepStart));
        } else {
            f.put(FN.ytd_sleep_duration, -1.0); f.put(FN.ytd_mins_to_wake_up, 0.0); f.put(FN.ytd_time_awake_after_sleep, 0.0);
            f.put(FN.ytd_after_wake_window_duration, -1.0); f.put(FN.ytd_after_sleep_duration, -1.0); f.put(FN.ytd_time_awake_so_far, -1.0); f.put(FN.ytd_wake_window_duration, 0.0); f.put(FN.ytd_sleep_so_far, -1.0); f.put(FN.ytd_sleep_onset_delta, 0.0);
            // A -1 here makes sleep_so_far_vs_ytd fall back to -1 at the end.
            pd0 = -1.0;
        }

        // Days 2..7 base one-sleep windows
        for (int d = 2; d <= 7; ++d) {
            // Each reference time is two hours short of d whole days back: 46 hours for d = 2 and
            // 166 hours for d = 7, matching the 22-hour offset used for yesterday.
            double off = 3600.0 * (24.0 * d - 2);
            double asof = sleepStart - off;
            int ai = asofBaseIndex(baseList, asof);
            if (ai >= 0) {
                Base bD = baseList.get(ai);
                double soD = (double) BTAIDateMath.dateDiffMinutes(bD.sleepTime, asof);
                f.put(FNL.d_sleep_duration.get(d), bD.duration);
                f.put(FNL.d_mins_to_wake_up.get(d), Math.max(bD.duration - soD, 0.0));
                f.put(FNL.d_sleep_so_far.get(d), bD.sleepTime <= asof ? Math.min(soD, 600.0) : -1.0);
                f.put(FNL.d_wake_window_duration.get(d), Math.min(BTAIStats.orElse(bD.awakeBefore, 0.0), 600.0));
                // As for yesterday, the onset is moved forward by the same offset before it is
                // compared with sleepStart.
                f.put(FNL.d_sleep_onset_delta.get(d), (double) BTAIDateMath.dateDiffMinutes(bD.sleepTime + off, sleepStart));
            } else {
                f.put(FNL.d_sleep_duration.get(d), -1.0); f.put(FNL.d_mins_to_wake_up.get(d), 0.0);
                f.put(FNL.d_sleep_so_far.get(d), -1.0); f.put(FNL.d_wake_window_duration.get(d), 0.0);
                f.put(FNL.d_sleep_onset_delta.get(d), 0.0);
            }
        }

        // Historical baby averages 2d/3d/5d/7d, null → -1.
        // Window bounds inclusive/exclusive.
        Map<String, Double> axb = new HashMap<>();
        Map<String, Double> dxb = new HashMap<>();
        Map<String, Double> nxd = new HashMap<>();
        String[] winKeys = {"2d", "3d", "5d", "7d"}; double[] winDays = {2, 3, 5, 7};
        // For each window, the averages are null when no sleeps fall in it and are written as -1.
        // Naps per day is written as 0 then, while nxd keeps null.
        for (int w = 0; w < winKeys.length; ++w) {
            List<Base> fw = basesIn(baseList, sleepStart, winDays[w]);
            Double ax = BTAIStats.avg(BTAISleepOnsetFeatures.map(fw, b -> BTAIStats.orElse(b.awakeBefore, 0.0)));
            Double dx = BTAIStats.avg(BTAISleepOnsetFeatures.map(fw, b -> b.duration));
            axb.put(winKeys[w], ax); dxb.put(winKeys[w], dx);
            // nxd keeps null for an empty window, while the map gets 0; the trend below treats
            // both as 0.
            nxd.put(winKeys[w], fw.isEmpty() ? null : (double) fw.size() / winDays[w]);
            f.put(FNL.baby_avg_wake_window.get(winKeys[w]), BTAIStats.orElse(ax, -1.0));
            f.put(FNL.baby_avg_sleep_duration.get(winKeys[w]), BTAIStats.orElse(dx, -1.0));
            f.put(FNL.baby_naps_per_day.get(winKeys[w]), (double) fw.size() / winDays[w]);
        }
        List<Base> fw7 = basesIn(baseList, sleepStart, 7);
        double totalDur7 = 0;
        for (Base b : fw7) totalDur7 += b.duration;
        // The 7-day total is always divided by 7 days, even when data covers fewer.
        f.put(FN.baby_total_sleep_per_day_7d, fw7.isEmpty() ? -1.0 : totalDur7 / 7.0);
        f.put(FN.baby_avg_sleep_start_mins_7d, BTAIStats.orElse(BTAIStats.avg(BTAISleepOnsetFeatures.map(fw7, b -> (double) BTAIDateMath.utcMinuteOfDay(b.sleepTime))), -1.0));
        f.put(FN.baby_wake_window_std_7d, BTAIStats.orElse(BTAIStats.stdPop(BTAISleepOnsetFeatures.map(fw7, b -> BTAIStats.orElse(b.awakeBefore, 0.0))), -1.0));
        f.put(FN.baby_sleep_duration_std_7d, BTAIStats.orElse(BTAIStats.stdPop(BTAISleepOnsetFeatures.map(fw7, b -> b.duration)), -1.0));
        f.put(FN.baby_nap_start_time_std_7d, BTAIStats.orElse(BTAIStats.stdPop(BTAISleepOnsetFeatures.map(fw7, b -> (double) BTAIDateMath.utcMinuteOfDay(b.sleepTime))), -1.0));
        // Trends are the 3-day value minus the 7-day value, with missing values counted as 0.
        f.put(FN.baby_wake_window_trend, BTAIStats.orElse(axb.get("3d"), 0.0) - BTAIStats.orElse(axb.get("7d"), 0.0));
        f.put(FN.baby_sleep_duration_trend, BTAIStats.orElse(dxb.get("3d"), 0.0) - BTAIStats.orElse(dxb.get("7d"), 0.0));
        f.put(FN.baby_naps_per_day_trend, BTAIStats.orElse(nxd.get("3d"), 0.0) - BTAIStats.orElse(nxd.get("7d"), 0.0));
        // Difference from the 7-day average wake window.
        f.put(FN.today_wake_window_vs_7d, awakeBefore - BTAIStats.orElse(axb.get("7d"), 0.0));
        double avgDailyNapDur7 = fw7.isEmpty() ? 0.0 : totalDur7 / 7.0;
        // This depends on total_sleep_last_24h being put earlier; the 24-hour total is compared with the
        // 7-day daily mean.
        f.put(FN.today_sleep_vs_7d, f.get(FN.total_sleep_last_24h) - avgDailyNapDur7);

        // Time-of-day conditioned averages, bucket = floor(local hour / 2) * 2.
        int hb = onsetLocalHour(source, sleepStart) / 2 * 2;
        List<Base> same = new ArrayList<>();
        // Each past sleep's local hour uses the timezone offset at its own onset, not the one at
        // sleepStart.
        for (Base b : fw7) if (onsetLocalHour(source, b.sleepTime) / 2 * 2 == hb) same.add(b);
        f.put(FN.baby_avg_sleep_dur_this_hour_7d, BTAIStats.orElse(BTAIStats.avg(BTAISleepOnsetFeatures.map(same, b -> b.duration)), -1.0));
        f.put(FN.baby_avg_wake_window_this_hour_7d, BTAIStats.orElse(BTAIStats.avg(BTAISleepOnsetFeatures.map(same, b -> BTAIStats.orElse(b.awakeBefore, 0.0))), -1.0));

        // Feed rolling patterns at last-feed time — shared.
        if (lfi >= 0) BTAISleepOnsetFeatures.putFeedRolling(f, feedsBefore, feedsBefore.get(lfi).time);
        else BTAISleepOnsetFeatures.putFeedRollingSentinels(f);
        // Each operand maps -1 to 0 before the difference.
        double avgFeedInterval3d = f.get(FN.baby_avg_feed_interval_3d) == -1 ? 0.0 : f.get(FN.baby_avg_feed_interval_3d);
        double avgFeedInterval7d = f.get(FN.baby_avg_feed_interval_7d) == -1 ? 0.0 : f.get(FN.baby_avg_feed_interval_7d);
        f.put(FN.baby_feed_interval_trend, avgFeedInterval3d - avgFeedInterval7d);

        // Cumulative feed profile — shared.
        BTAISleepOnsetFeatures.putCumulativeFeedProfile(f, feedsBefore, sleepStart);

        // Minutes slept so far, from sleepStart to now.
        double mem = BTAIDateMath.dateDiffMinutes(sleepStart, now);
        // An event type of 0 marks a request made at the moment of onset, with no minutes elapsed.
        f.put(FN.time_sleep_so_far, mem);
        f.put(FN.event_type, mem == 0 ? 0.0 : 1.0);
        // Compares elapsed sleep with yesterday's matched sleep duration: 45 minutes against 90
        // gives 50, capped at 300. Without a match it is -1.
        f.put(FN.sleep_so_far_vs_ytd, pd0 > 0 ? Math.min(BTAIDateMath.roundHalfAway(100.0 * mem / pd0), 300.0) : -1.0);

        // Wake window vs a reference value; the divisor is floored at 1.
        double refMin = f.get(FN.baby_avg_wake_window_7d);
        f.put(FN.awake_before_sleep_vs_typical, awakeBefore - refMin);
        // With the -1 sentinel the divisor becomes 1, so 120 awake minutes give 12000 percent,
        // capped to 300.
        f.put(FN.awake_before_sleep_pct_of_typical, Math.min(awakeBefore / Math.max(refMin, 1.0) * 100.0, 300.0));
        double nr = mem;
        double sc = f.get(FN.baby_avg_sleep_dur_this_hour_7d);
        // A non-positive same-hour average, including the -1 sentinel, yields -1.
        sc = sc > 0 ? Math.min(nr / sc * 100.0, 300.0) : -1.0;
        f.put(FN.sleep_pct_of_this_hour_typical, sc);

        return f;
    }

    /** Sum of durations where sleep.time >= sleepStart - hours*3600 && < sleepStart. */
    private static double sumStarted(List<SleepEvent> s, double sleepStart, double hours) {
        // Example: for hours 3 and sleepStart 12:00, sleeps starting at 09:00 or later count and
        // later ones do not.
        double sum = 0;
        double lower = sleepStart - 3600.0 * hours;
        for (SleepEvent x : s) {
            if (x.time >= lower && x.time < sleepStart) sum += x.duration;
        }
        return sum;
    }

    /** Last index whose sleepTime is at or before asofTime, or -1. */
    private static int asofBaseIndex(List<Base> baseList, double asofTime) {
        // The scan runs backward and stops at the first match, which is the latest onset only if
        // the list is in ascending time order.
        for (int i = baseList.size() - 1; i >= 0; --i) {
            if (baseList.get(i).sleepTime <= asofTime) return i;
        }
        return -1;
    }

    /** Sleeps whose sleepTime is in [sleepStart - days*86400, sleepStart). */
    private static List<Base> basesIn(List<Base> baseList, double sleepStart, double days) {
        List<Base> out = new ArrayList<>();
        for (Base b : baseList) {
            // The lower bound is inclusive and sleepStart itself is excluded, so a 2-day window
            // spans 172800 seconds before sleepStart.
            if (b.sleepTime >= sleepStart - 86400.0 * days && b.sleepTime < sleepStart) out.add(b);
        }
        return out;
    }

    /** Local hour of ts, using the timezone offset at ts. */
    private static int onsetLocalHour(BTAIEventSource source, double ts) {
        // Unlike the local_hour feature, the offset is taken at ts itself.
        return BTAIDateMath.utcHour(ts + source.timezoneOffset(ts));
    }

    /** Per-sleep schedule base. */
    private static final class Base {
        /**
         * Onset time in the same seconds-based clock as the events.
         */
        final double sleepTime;
        /**
         * Copied from the sleep event and used in minutes by the features above.
         */
        final double duration;
        final Double awakeBefore;   // null for the first sleep
        Base(double sleepTime, double duration, Double awakeBefore) {
            this.sleepTime = sleepTime; this.duration = duration; this.awakeBefore = awakeBefore;
        }
    }
}
