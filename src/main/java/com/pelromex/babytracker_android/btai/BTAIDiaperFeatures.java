/*
 * Turns a baby's logged sleeps, feeds and diapers up to a probe time into a flat map of named
 * numeric features for the diaper model. compute checks the baby and its age, then reads the three
 * event lists once. It splits diapers into typed, wet and dirty views and fills groups of keys in
 * a fixed order: context, last event, window counts, feeds, sleep, rhythm, feeding and diaper
 * states. Later groups read keys that earlier groups wrote, and putSleepRhythm needs
 * total_sleep_last_24h already in the map. Missing history is mostly written as sentinels such as
 * -1, 0 or NaN rather than left out.
 */
package com.pelromex.babytracker_android.btai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Builds the feature map for the diaper model.
 */
public final class BTAIDiaperFeatures {

    /**
     * Event kinds passed as pKind; the value is stored as the event_type feature, and only
     * KIND_DIAPER changes how the last-event group is built.
     */
    public static final int KIND_DIAPER = 0;
    public static final int KIND_FEED = 1;
    public static final int KIND_WAKE = 2;

    static final XLogger log = XLoggerFactory.getXLogger(BTAIDiaperFeatures.class);

    /**
     * Only static methods are offered, so instances are not allowed.
     */
    private BTAIDiaperFeatures() {}

    /**
     * @return the feature map, or null when the baby is unknown, its age is outside 0-1825 days,
     *         or a diaper event has no typed diaper at or before the probe time.
     */
    public static Map<String, Double> compute(String pBabyId, int pKind, double pAtTime, BTAIEventSource src) {
        XLogger _logger = log;
        _logger.entry("compute");

        // An unknown baby ends the computation before any event list is fetched.
        BTAIEvents.BabyInfo ba = src.babyInfo(pBabyId);
        if (ba == null) {
            _logger.warn("btai diaper: baby not found -> null");
            return null;
        }
        double _atTime = pAtTime;
        // Age in whole days from birth to the probe time; a negative age means the probe falls
        // before birth, and 1825 is five 365-day years.
        int age = BTAIDateMath.dateDiffDays(ba.dob, _atTime);
        if (age < 0 || age > 1825) {
            _logger.info("btai diaper: age " + age + "d outside 0-1825 -> null");
            return null;
        }

        // Each list is fetched with a null first bound and the probe time as the second. The
        // backward scans below take the first match found from the end as the latest event, which
        // relies on each list being in ascending time order.
        List<BTAIEvents.SleepEvent> sleeps = src.sleeps(pBabyId, null, _atTime);
        List<BTAIEvents.FeedEvent> feeds = src.feeds(pBabyId, null, _atTime);
        List<BTAIEvents.DiaperEvent> diapers = src.diapers(pBabyId, null, _atTime);

        List<BTAIEvents.DiaperEvent> typedDiapers = new java.util.ArrayList<BTAIEvents.DiaperEvent>();
        List<BTAIEvents.DiaperEvent> wet = new java.util.ArrayList<BTAIEvents.DiaperEvent>();
        List<BTAIEvents.DiaperEvent> dirty = new java.util.ArrayList<BTAIEvents.DiaperEvent>();
        // A mixed diaper lands in all three views, wet and dirty ones in two, and types outside
        // the DIAPER_WET to DIAPER_MIXED range in none.
        for (BTAIEvents.DiaperEvent x : diapers) {
            if (x.type >= BTAIEvents.DIAPER_WET && x.type <= BTAIEvents.DIAPER_MIXED) {
                typedDiapers.add(x);
            }
            if (x.type == BTAIEvents.DIAPER_WET || x.type == BTAIEvents.DIAPER_MIXED) {
                wet.add(x);
            }
            if (x.type == BTAIEvents.DIAPER_DIRTY || x.type == BTAIEvents.DIAPER_MIXED) {
                dirty.add(x);
            }
        }

        // ---- Group 1: context ----
        Map<String, Double> f = new HashMap<String, Double>();
        // The kind is stored as a number so one model can tell diaper, feed and wake probes apart.
        f.put(FN.event_type, (double) pKind);
        f.put(FN.age_days, (double) age);
        // unknown due date -> NaN
        f.put(FN.due_age_days, ba.dueDay != null
                ? (double) BTAIDateMath.dateDiffDays(ba.dueDay, _atTime)
                : Double.NaN);
        f.put(FN.gender, (double) ba.gender);
        f.put(FN.utc_hour, (double) BTAIDateMath.utcHour(_atTime));
        // The source's offset for the probe time is added to the timestamp before taking the hour,
        // so it must be in the same unit as event times.
        f.put(FN.local_hour, (double) BTAIDateMath.utcHour(_atTime + src.timezoneOffset(_atTime)));
        f.put(FN.day_of_week, (double) BTAIDateMath.dayOfWeekUTC(_atTime));

        // ---- Group 2: last event ----
        if (pKind == KIND_DIAPER) {
            // For a diaper probe, the current diaper is the latest typed one at or before the
            // probe, and its predecessor in the typed list gives the last type and the gap. For
            // example, typed diapers at 08:00 and 10:30 give a gap of 150 minutes, and any gap
            // above a day is capped at 1440.
            int ix = -1;
            for (int i = typedDiapers.size() - 1; i >= 0; i--) {
                if (typedDiapers.get(i).time <= _atTime) {
                    ix = i;
                    break;
                }
            }
            // Without a typed diaper the diaper probe has nothing to describe, so null is returned
            // instead of a partial map.
            if (ix < 0) {
                _logger.info("btai diaper: diaper event but no typed diaper -> null");
                return null;
            }
            f.put(FN.current_diaper_type, (double) typedDiapers.get(ix).type);
            // -1 marks that the current diaper is the first typed one on record.
            f.put(FN.last_diaper_type, ix >= 1 ? (double) typedDiapers.get(ix - 1).type : -1.0);
            f.put(FN.mins_since_last_diaper, ix >= 1
                    ? Math.min(BTAIDateMath.dateDiffMinutes(typedDiapers.get(ix - 1).time, typedDiapers.get(ix).time), 1440.0) : -1.0);
        } else {
            // Non-diaper probes have no current diaper, so its type is 0 and the last diaper is
            // searched in the full list, untyped ones included, measured up to the probe time.
            f.put(FN.current_diaper_type, 0.0);
            BTAIEvents.DiaperEvent last = BTAISleepOnsetFeatures.lastDiaperAtOrBefore(diapers, _atTime);
            if (last != null) {
                f.put(FN.last_diaper_type, (double) last.type);
                f.put(FN.mins_since_last_diaper, Math.min(BTAIDateMath.dateDiffMinutes(last.time, _atTime), 1440.0));
            } else {
                f.put(FN.last_diaper_type, -1.0);
                f.put(FN.mins_since_last_diaper, -1.0);
            }
        }

        // ---- Group 3: diaper counts in trailing windows ----
        f.put(FN.diaper_count_last_6h, (double) countIn(typedDiapers, _atTime, 6));
        f.put(FN.dirty_count_last_24h, (double) countIn(dirty, _atTime, 24));
        f.put(FN.dirty_count_last_12h, (double) countIn(dirty, _atTime, 12));
        f.put(FN.dirty_count_last_6h, (double) countIn(dirty, _atTime, 6));
        f.put(FN.wet_count_last_24h, (double) countIn(wet, _atTime, 24));
        f.put(FN.wet_count_last_12h, (double) countIn(wet, _atTime, 12));
        f.put(FN.wet_count_last_6h, (double) countIn(wet, _atTime, 6));
        f.put(FN.wet_count_last_3h, (double) countIn(wet, _atTime, 3));

        // ---- Group 4: last feed ----
        int lf = BTAISleepOnsetFeatures.lastIndexAtOrBefore(feeds, _atTime);
        if (lf >= 0) {
            BTAIEvents.FeedEvent lst = feeds.get(lf);
            f.put(FN.mins_since_last_feed, Math.min(BTAIDateMath.dateDiffMinutes(lst.time, _atTime), 1440.0));
            f.put(FN.last_feed_type, (double) lst.type);
            // Amounts count only for the matching feed type, so a nursing feed gives 0 ml on both
            // keys.
            f.put(FN.last_formula_ml, lst.type == BTAIEvents.FEED_FORMULA ? lst.amountMl : 0.0);
            f.put(FN.last_pumped_ml, lst.type == BTAIEvents.FEED_PUMPED ? lst.amountMl : 0.0);
            f.put(FN.last_nursing_mins, lst.nursingMins);
        } else {
            f.put(FN.mins_since_last_feed, -1.0);
            f.put(FN.last_feed_type, 0.0);
            f.put(FN.last_formula_ml, 0.0);
            f.put(FN.last_pumped_ml, 0.0);
            f.put(FN.last_nursing_mins, 0.0);
        }
        // The nursing minutes are repeated under a second key, so both keys always hold the same
        // value.
        f.put(FN.last_nursing_mins_1, f.get(FN.last_nursing_mins));

        // ---- Group 5: sleep context (latest sleep that ended at or before the probe time) ----
        BTAIEvents.SleepEvent slp = null;
        // The latest sleep whose wake time is at or before the probe; a sleep still running at the
        // probe time is skipped, so awake_duration measures from the end of the last finished
        // sleep, or is -1 if none.
        for (int i = sleeps.size() - 1; i >= 0; i--) {
            if (sleeps.get(i).wakeTime() <= _atTime) {
                slp = sleeps.get(i);
                break;
            }
        }
        f.put(FN.awake_duration, slp != null ? BTAIDateMath.dateDiffMinutes(slp.wakeTime(), _atTime) : -1.0);
        f.put(FN.last_sleep_duration, slp != null ? slp.duration : 0.0);

        // previous / two-ago sleeps relative to the last sleep
        int s0 = -1;
        // Finds the same sleep as slp, but by index, so its neighbours in the list can be read.
        for (int i = sleeps.size() - 1; i >= 0; i--) {
            if (sleeps.get(i).wakeTime() <= _atTime) {
                s0 = i;
                break;
            }
        }
        Double prevWakeGap = null;
        Double prevDur = null;
        // prevWakeGap is the awake gap before the last sleep, from the wake of sleep s0-1 to the
        // start of sleep s0; waking at 13:00 and sleeping again at 15:30 gives 150. prevPrevGap is
        // the gap one sleep earlier.
        if (s0 >= 1) {
            prevWakeGap = (double) BTAIDateMath.dateDiffMinutes(sleeps.get(s0 - 1).wakeTime(), sleeps.get(s0).time);
            prevDur = sleeps.get(s0 - 1).duration;
        }
        Double prevPrevGap = null;
        if (s0 >= 2) {
            prevPrevGap = (double) BTAIDateMath.dateDiffMinutes(sleeps.get(s0 - 2).wakeTime(), sleeps.get(s0 - 1).time);
        }
        f.put(FN.prev_sleep_duration, BTAIStats.orElse(prevDur, (double) 0));
        f.put(FN.last_wake_duration, BTAIStats.orElse(prevWakeGap, (double) 0));

        // sleeps starting on the same UTC day as the last sleep, up to and including it
        int sleepsThatDay = 0;
        // Counts sleeps from the start of the list through s0 that start on the same UTC day as
        // the last finished sleep; with no finished sleep the count is 1.
        if (s0 >= 0) {
            int d0 = BTAIDateMath.utcDay(sleeps.get(s0).time);
            for (int i = 0; i <= s0; i++) {
                if (BTAIDateMath.utcDay(sleeps.get(i).time) == d0) {
                    sleepsThatDay++;
                }
            }
        } else {
            sleepsThatDay = 1;
        }
        f.put(FN.sleep_number_today, (double) sleepsThatDay);

        // Current awake time as a percentage of the previous wake gap, rounded half away from zero
        // and capped at 300; 90 minutes awake against a 120-minute gap gives 75. A positive gap
        // implies s0 >= 1, so sleeps.get(s0) is in range here.
        f.put(FN.awake_ratio_progress, BTAIStats.orElse(prevWakeGap, (double) 0) > 0
                ? Math.min(BTAIDateMath.roundHalfAway(
                    100.0 * Math.max(
                    BTAIDateMath.dateDiffMinutes(sleeps.get(s0).wakeTime(), _atTime), 0)
                        / prevWakeGap), 300)
                : 0.0);

        // Averages the one or two known gaps; gaps of 120 and 130 give 125. With neither gap the
        // key is NaN.
        List<Double> onsetWakeWins = new java.util.ArrayList<Double>();
        if (prevWakeGap != null) {
            onsetWakeWins.add(prevWakeGap);
        }
        if (prevPrevGap != null) {
            onsetWakeWins.add(prevPrevGap);
        }
        f.put(FN.avg_awake_last_3, onsetWakeWins.isEmpty() ? Double.NaN
                : BTAIDateMath.roundBankers(BTAISleepOnsetFeatures.sum(onsetWakeWins) / onsetWakeWins.size()));

        // ---- Group 6: sleep minutes ended in trailing 24h/12h/6h/3h windows ----
        Double dayStart = _atTime - 86400;
        f.put(FN.total_sleep_last_24h, BTAISleepOnsetFeatures.sumSleepEndedInWindow(sleeps, dayStart, _atTime));
        f.put(FN.total_sleep_last_12h, BTAISleepOnsetFeatures.sumSleepEndedInWindow(sleeps, _atTime - 43200, _atTime));
        f.put(FN.total_sleep_last_6h, BTAISleepOnsetFeatures.sumSleepEndedInWindow(sleeps, _atTime - 21600, _atTime));
        f.put(FN.total_sleep_last_3h, BTAISleepOnsetFeatures.sumSleepEndedInWindow(sleeps, _atTime - 10800, _atTime));

        // ---- Group 7: sleep state 24 hours ago ----
        BTAIEvents.SleepEvent prevNight = null;
        // The latest sleep that started at or before dayStart, which describes the baby's state at
        // this clock time a day earlier.
        for (int i = sleeps.size() - 1; i >= 0; i--) {
            if (sleeps.get(i).time <= dayStart) {
                prevNight = sleeps.get(i);
                break;
            }
        }
        if (prevNight != null) {
            // If that sleep had ended by dayStart, the baby was awake: awake minutes are reported,
            // capped at 600, and ytd_sleep_so_far is -1. Otherwise the reverse holds, with minutes
            // asleep so far.
            boolean wokeOvernight = prevNight.wakeTime() <= dayStart;
            f.put(FN.ytd_awake_duration, wokeOvernight
                    ? Math.min(BTAIDateMath.dateDiffMinutes(prevNight.wakeTime(), dayStart), 600.0) : -1.0);
            f.put(FN.ytd_sleep_duration, prevNight.duration);
            // Minutes of that sleep left after dayStart, floored at 0; a 300-minute sleep that
            // began 120 minutes before dayStart leaves 180.
            f.put(FN.ytd_mins_to_wake_up, Math.max(prevNight.duration - BTAIDateMath.dateDiffMinutes(prevNight.time, dayStart), 0.0));
            f.put(FN.ytd_sleep_so_far, !wokeOvernight
                    ? Math.min(BTAIDateMath.dateDiffMinutes(prevNight.time, dayStart), 600.0) : -1.0);
        } else {
            f.put(FN.ytd_awake_duration, -1.0);
            f.put(FN.ytd_sleep_duration, -1.0);
            f.put(FN.ytd_mins_to_wake_up, 0.0);
            f.put(FN.ytd_sleep_so_far, -1.0);
        }

        int curSleep = -1;
        // curSleep is the latest sleep ended by dayStart. When the next sleep starts before the
        // probe time, it closes that wake window and its length in minutes is reported; otherwise
        // -1.
        for (int i = sleeps.size() - 1; i >= 0; i--) {
            if (sleeps.get(i).wakeTime() <= dayStart) {
                curSleep = i;
                break;
            }
        }
        f.put(FN.ytd_after_wake_window_duration, (curSleep >= 0 && curSleep + 1 < sleeps.size() && sleeps.get(curSleep + 1).time < _atTime)
                ? (double) BTAIDateMath.dateDiffMinutes(sleeps.get(curSleep).wakeTime(), sleeps.get(curSleep + 1).time)
                : -1.0);

        // ---- Group 8: sleep rhythm and feed intervals ----
        putSleepRhythm(f, sleeps, f.get(FN.awake_duration));
        // Rolling feed keys are anchored at the latest feed time, or filled with sentinels when
        // there is no feed.
        if (lf >= 0) {
            BTAISleepOnsetFeatures.putFeedRolling(f, feeds, feeds.get(lf).time);
        } else {
            BTAISleepOnsetFeatures.putFeedRollingSentinels(f);
        }
        // Values of -1 are read as 0, so the trend stays defined: 3-day 180 and 7-day 200 give
        // -20, while an unknown 7-day value gives 180.
        double _t0 = f.get(FN.baby_avg_feed_interval_3d);
        double _t1 = f.get(FN.baby_avg_feed_interval_7d);
        double fe_trend = (_t0 == -1 ? 0.0 : _t0) - (_t1 == -1 ? 0.0 : _t1);
        f.put(FN.baby_feed_interval_trend, fe_trend);

        // ---- Group 9: feeding context ----
        double e = _atTime;
        int feedCount2h = 0;
        double ml2h = 0;
        int todayFeeds = 0;
        int todayNursing = 0;
        for (BTAIEvents.FeedEvent fd : feeds) {
            // The 2-hour window is half-open, [e - 7200, e); millilitres are summed only for
            // formula and pumped feeds.
            if (fd.time >= e - 7200 && fd.time < e) {
                feedCount2h++;
                if (fd.type == BTAIEvents.FEED_FORMULA || fd.type == BTAIEvents.FEED_PUMPED) {
                    ml2h += fd.amountMl;
                }
            }
            // Type 4 feeds are left out of the daily feed count and the nursing share.
            if (fd.time >= dayStart && fd.time < e && fd.type != BTAIEvents.FEED_OTHER) {
                todayFeeds++;
                if (fd.type == BTAIEvents.FEED_NURSING) {
                    todayNursing++;
                }
            }
        }
        f.put(FN.feed_count_last_2h, (double) feedCount2h);
        f.put(FN.feed_ml_last_2h, ml2h);
        // The nursing share is a percentage rounded half away from zero; for example, 3 of 4 feeds
        // gives 75. No feeds gives 0, which avoids dividing by zero.
        f.put(FN.breast_ratio_last_24h, todayFeeds == 0 ? 0.0
                : BTAIDateMath.roundHalfAway(100.0 * todayNursing / todayFeeds));

        // Since-wake figures use feeds strictly after the last finished sleep's wake and strictly
        // before the probe; with no finished sleep all three are 0.
        Double sinceWake = (slp != null) ? slp.wakeTime() : null;
        if (sinceWake != null) {
            int sbFeeds = 0;
            double sml = 0;
            int ssFeeds = 0;
            int ssNursing = 0;
            for (BTAIEvents.FeedEvent fd : feeds) {
                // sbFeeds counts nursing feeds, while ssFeeds leaves out FEED_OTHER, so this ratio
                // matches the rule of the 24-hour ratio.
                if (fd.time > sinceWake && fd.time < e) {
                    if (fd.type == BTAIEvents.FEED_NURSING) {
                        sbFeeds++;
                    }
                    if (fd.type == BTAIEvents.FEED_FORMULA || fd.type == BTAIEvents.FEED_PUMPED) {
                        sml += fd.amountMl;
                    }
                    if (fd.type != BTAIEvents.FEED_OTHER) {
                        ssFeeds++;
                        if (fd.type == BTAIEvents.FEED_NURSING) {
                            ssNursing++;
                        }
                    }
                }
            }
            f.put(FN.nursing_count_since_wake, (double) sbFeeds);
            f.put(FN.formula_ml_since_wake, sml);
            f.put(FN.breast_ratio_since_wake, ssFeeds == 0 ? 0.0
                    : BTAIDateMath.roundHalfAway(100.0 * ssNursing / ssFeeds));
        } else {
            f.put(FN.nursing_count_since_wake, 0.0);
            f.put(FN.formula_ml_since_wake, 0.0);
            f.put(FN.breast_ratio_since_wake, 0.0);
        }
        // ---- Group 10: diaper states ----
        double demupType = 0.0;
        // Type of the feed just before the latest one, or 0 when there are fewer than two feeds.
        if (lf >= 1) {
            demupType = feeds.get(lf - 1).type;
        }
        f.put(FN.prev_feed_type_window, demupType);
        BTAISleepOnsetFeatures.putCumulativeFeedProfile(f, feeds, _atTime);
        // baby_feed_type is repeated under a second key.
        f.put(FN.baby_feed_type_1, f.get(FN.baby_feed_type));
        // Each pair holds minutes since the last diaper of the set and the rounded mean of its
        // last two gaps.
        double[] pgA = lastGapStats(dirty, e); // dirty set = types 2 and 3
        double[] pgB = lastGapStats(wet, e);   // wet set = types 1 and 3
        f.put(FN.mins_since_last_dirty_diaper, pgA[0]);
        f.put(FN.mins_since_last_wet_diaper, pgB[0]);
        f.put(FN.avg_dirty_interval_3, pgA[1]);
        f.put(FN.avg_wet_interval_3, pgB[1]);
        // Lag from the last feed to the latest dirty or wet diaper, capped at eight hours.
        f.put(FN.last_feed_to_dirty_lag, feedToLag(dirty, feeds, e));
        f.put(FN.last_feed_to_wet_lag, feedToLag(wet, feeds, e));
        // Minutes from the last wet diaper to dayStart show how long the baby had gone without one
        // at this time yesterday, capped at 1440.
        BTAIEvents.DiaperEvent lastWetAtDayStart =
                BTAISleepOnsetFeatures.lastDiaperAtOrBefore(wet, dayStart);
        f.put(FN.ytd_mins_since_last_wet, lastWetAtDayStart != null
                ? Math.min(BTAIDateMath.dateDiffMinutes(lastWetAtDayStart.time, dayStart), 1440.0) : -1.0);
        // Counts wet diapers in [e - 27h, e - 24h), the 3-hour window that ends at dayStart.
        int u24 = 0;
        for (BTAIEvents.DiaperEvent q : wet) {
            if (q.time >= e - 27 * 3600 && q.time < dayStart) {
                u24++;
            }
        }
        f.put(FN.ytd_wet_count_3h, (double) u24);
        // For each day offset from 2 to 7, minutes from the last wet diaper to the probe time
        // shifted back that many days, capped at 1440; offset 2 uses e - 172800 seconds.
        for (int _id = 2; _id <= 7; _id++) {
            double _ws = e - _id * 24 * 3600;
            BTAIEvents.DiaperEvent lw = BTAISleepOnsetFeatures.lastDiaperAtOrBefore(wet, _ws);
            f.put(FNL.d_mins_since_last_wet.get(_id),
                    lw != null ? Math.min(BTAIDateMath.dateDiffMinutes(lw.time, _ws), 1440.0) : -1.0);
        }
        // weekly wet frequency before the last wet diaper at or before now
        int wi = -1;
        // wi marks the last wet diaper at or before now; the week before it, [ww - 7 days, ww),
        // leaves that diaper itself out.
        for (int i = wet.size() - 1; i >= 0; i--) {
            if (wet.get(i).time <= e) {
                wi = i;
                break;
            }
        }
        boolean hasW = wi >= 0;
        double ww = hasW ? wet.get(wi).time : 0;
        int cwk = 0;
        for (BTAIEvents.DiaperEvent q : wet) {
            if (q.time >= ww - 604800 && q.time < ww) {
                cwk++;
            }
        }
        // Wet diapers per day over that week, and the implied interval in minutes: 14 diapers give
        // 2.0 per day and 1440 / 2 = 720. Zero diapers give -1 instead of a division by zero.
        double freqW = cwk / 7.0;
        double intvW = hasW
                ? (freqW == 0 ? -1.0 : BTAIDateMath.roundHalfAway(1440.0 / freqW)) : -1.0;
        f.put(FN.baby_wet_diapers_per_day_7d, hasW ? freqW : -1.0);
        f.put(FN.baby_avg_wet_interval_7d, intvW);
        // Minutes since the last wet diaper minus the typical interval; with no wet diaper this is
        // -1 - 0 = -1.
        f.put(FN.wet_gap_vs_typical, f.get(FN.mins_since_last_wet_diaper) - (hasW ? intvW : 0));
        BTAISleepOnsetFeatures.putTemperatureGrowthSolids(f, src, pBabyId, _atTime, e);
        // last type-4 feed at or before now
        BTAIEvents.FeedEvent lsf = null;
        // Scans every feed and keeps the last FEED_OTHER at or before now, so list order decides
        // which one wins.
        for (BTAIEvents.FeedEvent qf : feeds) {
            if (qf.type == BTAIEvents.FEED_OTHER && qf.time <= e) {
                lsf = qf;
            }
        }
        f.put(FN.mins_since_last_solid, lsf != null ? Math.min(BTAIDateMath.dateDiffMinutes(lsf.time, e), 1440.0) : -1.0);
        double _fal = f.get(FN.mins_since_last_feed);
        double _f3d = f.get(FN.baby_avg_feed_interval_7d);
        // Elapsed feed time as a percentage of the 7-day average interval, with the divisor
        // floored at 1 and the result capped at 300; 150 minutes against 200 gives 75.
        f.put(FN.feed_gap_pct_of_typical, Math.min(_fal / Math.max(_f3d, 1) * 100, 300));
        f.put(FN.feed_gap_vs_typical, _fal - _f3d);

        return f;
    }

    // ---------------------------------------------------------------------
    // Sleep rhythm over the 2/3/5/7-day windows ending at the last sleep start.
    //
    // Puts the per-window rhythm keys and the 7-day consistency and trend keys into {@code r},
    // and returns the 7-day average wake gap in minutes (null when unknown).
    static Double putSleepRhythm(Map<String, Double> r, List<BTAIEvents.SleepEvent> sleeps,
            double lastWake) {
        // Delegates with fixed false, so the 7-day wake-window key is written.
        return putSleepRhythm(r, sleeps, lastWake, false);
    }

    // With fixed set, the 7-day average wake window key is not written.
    static Double putSleepRhythm(Map<String, Double> r, List<BTAIEvents.SleepEvent> sleeps,
            double lastWake, boolean fixed) {
        // Builds parallel lists of start times, durations and the wake gap before each sleep,
        // using NaN for the first sleep, which has no predecessor.
        int n = sleeps.size();
        List<Double> times = new java.util.ArrayList<Double>();
        List<Double> durations = new java.util.ArrayList<Double>();
        List<Double> winHist = new java.util.ArrayList<Double>();
        for (int i = 0; i < n; i++) {
            times.add(sleeps.get(i).time);
            durations.add(sleeps.get(i).duration);
            winHist.add(i >= 1
                    ? (double) BTAIDateMath.dateDiffMinutes(sleeps.get(i - 1).wakeTime(), sleeps.get(i).time)
                    : Double.NaN);
        }

        // windows end at the start of the last sleep (exclusive)
        Double baseTs = (n > 0) ? times.get(n - 1) : null;

        // windows table: {label, days}
        String[] labels = new String[]{"2d", "3d", "5d", "7d"};
        // Window lengths in days, matched by index to the labels above.
        double[] windowDays = new double[]{2, 3, 5, 7};

        Map<String, Double> avgIntervals = new HashMap<String, Double>();
        Map<String, Double> avgDurations = new HashMap<String, Double>();
        Map<String, Double> napsPerDay = new HashMap<String, Double>();
        List<Double> dur7 = new java.util.ArrayList<Double>();
        List<Double> intv7 = new java.util.ArrayList<Double>();
        List<Double> st7 = new java.util.ArrayList<Double>();
        Double avgInt7 = null;

        // Each window keeps sleeps starting in [baseTs - days, baseTs), so the last sleep is never
        // counted; with baseTs on day 10 at noon, the 3d window starts on day 7 at noon. With no
        // sleeps, baseTs is null and every sleep is skipped.
        for (int wi = 0; wi < labels.length; wi++) {
            double days = windowDays[wi];
            List<Double> intervals = new java.util.ArrayList<Double>();
            List<Double> durs = new java.util.ArrayList<Double>();
            int count = 0;
            for (int i = 0; i < n; i++) {
                double t = times.get(i);
                if (baseTs == null || t < baseTs - days * 24 * 3600 || t >= baseTs) {
                    continue;
                }
                count++;
                durs.add(durations.get(i));
                if (!Double.isNaN(winHist.get(i))) {
                    intervals.add(winHist.get(i));
                }
                if (days == 7) { // only 7-day window feeds consistency stats
                    dur7.add(durations.get(i));
                    st7.add((double) BTAIDateMath.utcMinuteOfDay(t));
                    if (!Double.isNaN(winHist.get(i))) {
                        intv7.add(winHist.get(i));
                    }
                }
            }
            Double avgInt = BTAIStats.avg(intervals);
            Double avgDur = BTAIStats.avg(durs);
            String wl = labels[wi];
            avgIntervals.put(wl, avgInt);
            avgDurations.put(wl, avgDur);
            // An empty window stores null here so the trends treat it as 0, while the written naps
            // key is 0 for an empty window and -1 only when there are no sleeps at all.
            napsPerDay.put(wl, count == 0 ? null : (count / days));
            if ("7d".equals(wl)) {
                avgInt7 = avgInt;
            }
            // With fixed set, only the 7-day wake-window key is skipped; the 2d, 3d and 5d keys
            // are still written.
            if (!"7d".equals(wl) || !fixed) {
                r.put(FNL.baby_avg_wake_window.get(wl), BTAIStats.orElse(avgInt, -1.0));
            }
            r.put(FNL.baby_avg_sleep_duration.get(wl), BTAIStats.orElse(avgDur, -1.0));
            r.put(FNL.baby_naps_per_day.get(wl), baseTs == null ? -1.0 : (count / days));
        }

        // The 7-day sum is divided by 7 however many days actually hold sleeps; -1 when the window
        // is empty.
        double sum7 = BTAISleepOnsetFeatures.sum(dur7);
        r.put(FN.baby_total_sleep_per_day_7d, dur7.isEmpty() ? -1.0 : sum7 / 7);
        r.put(FN.baby_avg_sleep_start_mins_7d, BTAIStats.orElse(BTAIStats.avg(st7), -1.0));
        // Population standard deviations of gaps, durations and start minutes in the 7-day window,
        // -1 when unknown.
        r.put(FN.baby_wake_window_std_7d, BTAIStats.orElse(BTAIStats.stdPop(intv7), -1.0));
        r.put(FN.baby_sleep_duration_std_7d, BTAIStats.orElse(BTAIStats.stdPop(dur7), -1.0));
        r.put(FN.baby_nap_start_time_std_7d, BTAIStats.orElse(BTAIStats.stdPop(st7), -1.0));
        // trends: 3-day average minus 7-day average
        r.put(FN.baby_wake_window_trend, BTAIStats.orElse(avgIntervals.get("3d"), 0.0) - BTAIStats.orElse(avgInt7, 0.0));
        r.put(FN.baby_sleep_duration_trend, BTAIStats.orElse(avgDurations.get("3d"), 0.0) - BTAIStats.orElse(avgDurations.get("7d"), 0.0));
        r.put(FN.baby_naps_per_day_trend, BTAIStats.orElse(napsPerDay.get("3d"), 0.0) - BTAIStats.orElse(napsPerDay.get("7d"), 0.0));
        // A negative lastWake, such as the -1 sentinel, is taken as 0.
        r.put(FN.today_wake_window_vs_7d, Math.max(lastWake, 0.0) - BTAIStats.orElse(avgInt7, 0.0));
        // This requires FN.total_sleep_last_24h to already be in r; a missing key would throw here.
        double nap7dCms = r.get(FN.total_sleep_last_24h).doubleValue()
                - (dur7.isEmpty() ? 0 : sum7 / 7);
        // Last-24h sleep minus the 7-day daily average, with an empty week counting as 0.
        r.put(FN.today_sleep_vs_7d, nap7dCms);

        // compute ignores this return value, and callers may receive null.
        return avgInt7;
    }

    // ---- internals ----

    private static int countIn(List<BTAIEvents.DiaperEvent> type, double t, double hours) {
        // Counts events in the half-open window [t - hours*3600, t), so list order does not
        // matter.
        int c = 0;
        for (BTAIEvents.DiaperEvent x : type) {
            if (x.time >= t - hours * 3600 && x.time < t) {
                c++;
            }
        }
        return c;
    }

    /** Returns {minutes since the last event at or before t, rounded mean of its last two gaps}. */
    private static double[] lastGapStats(List<BTAIEvents.DiaperEvent> type, double t) {
        // Events at 06:00, 09:00 and 11:00 with t at 12:00 give a gap of 60 and a mean of the 120
        // and 180 gaps, 150. With no event the pair is -1 and 0.
        int ix = -1;
        for (int i = type.size() - 1; i >= 0; i--) {
            if (type.get(i).time <= t) {
                ix = i;
                break;
            }
        }
        if (ix < 0) {
            return new double[]{-1.0, 0.0}; // gap, avgGap — defaults
        }
        double gap = Math.min(BTAIDateMath.dateDiffMinutes(type.get(ix).time, t), 1440.0);
        List<Double> gaps = new java.util.ArrayList<Double>();
        if (ix >= 1) {
            gaps.add((double) BTAIDateMath.dateDiffMinutes(type.get(ix - 1).time, type.get(ix).time));
        }
        if (ix >= 2) {
            gaps.add((double) BTAIDateMath.dateDiffMinutes(type.get(ix - 2).time, type.get(ix - 1).time));
        }
        return new double[]{gap,
            gaps.isEmpty() ? 0.0 : BTAIDateMath.roundBankers(BTAISleepOnsetFeatures.sum(gaps) / gaps.size())};
    }

    /**
     * Minutes from the last feed at or before the latest diaper of the set to that diaper, capped
     * at 480, or -1 when either is missing. Feeds at 07:00 and 09:30 with a diaper at 10:00 give
     * 30.
     */
    private static double feedToLag(List<BTAIEvents.DiaperEvent> type, List<BTAIEvents.FeedEvent> feeds,
            double t) {
        BTAIEvents.DiaperEvent d = BTAISleepOnsetFeatures.lastDiaperAtOrBefore(type, t);
        if (d == null) {
            return -1.0;
        }
        BTAIEvents.FeedEvent fd = null;
        for (BTAIEvents.FeedEvent q : feeds) {
            if (q.time <= d.time) {
                fd = q;
            }
        }
        return fd != null
                ? Math.min(BTAIDateMath.dateDiffMinutes(fd.time, d.time), 480.0) : -1.0; // 480 (8h) cap
    }
}
