/*
 * Replays one baby's recorded sleeps, feeds and diapers through the predictor and turns each ask
 * into a Row that pairs predicted minutes with the minutes that actually followed. replay builds
 * time arrays from the source and uses two binary searches: insideSleep drops anchors that fall
 * during a sleep, and firstAfter finds the next real event after an ask. writeRowsCsv dumps the
 * row list as it is. writeSummary groups the same list into (target, bucket) cells, filters them
 * with inTrainingBand and writes error statistics as JSON. Every member is static and no state is
 * kept between calls, so the writers depend only on the list that replay returns.
 */
package com.pelromex.babytracker_android.btai;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
* Backtest harness: replays a baby's past events through the predictor,
* predicting at each past anchor and scoring against what actually
* happened.
*
* Anchors are wakes, feeds and typed diaper changes (types 1..3); each
* anchor yields rows for sleep_onset, next_feed and diaper_interval /
* diaper_type. Sleep duration is asked at each sleep's onset and re-asked
* at ticks of BTAIWhatsNextLogic.durationCadenceMinutes until one minute
* before the final wake; the target there is the remaining sleep.
* Events under 0 or over 1825 days of age are skipped.
*
* The summary scores only creation asks inside each target's band:
*   sleep_duration [1, 720] min,
*   sleep_onset    [5, 600] min,
*   next_feed      [15, 480] min,
*   diaper_*       [10, 720] min.
* Rows without a prediction are counted as declined.
*/
public final class BTAIBacktestCore {
    static final XLogger log = XLoggerFactory.getXLogger(BTAIBacktestCore.class);

    private BTAIBacktestCore() {}

    /**
     * Flat record for one ask. predictedMin, lowMin and highMin are boxed so that null marks a
     * decline. actualType, predictedType and typeProb stay 0 when nothing was predicted.
     */
    public static final class Row {
        public String babyID;
        public String target;
        public String anchorKind;
        public String bucket;
        public double anchorTime;
        public double actualMin;
        public Double predictedMin;
        public Double lowMin;
        public Double highMin;
        public int actualType;
        public int predictedType;
        public double typeProb;
        public int askIndex = 1;   // 1 = creation anchor; 2.. = re-asks during sleep
        /**
         * Minutes from sleep onset to the re-ask tick; it stays 0.0 for creation asks and for
         * every non-sleep target.
         */
        public double offsetMin = 0.0;
    }

    /**
     * One baby: a {@link Row} per target at every anchor (diaper_* share
     * the anchor but are separate rows), then the sleep_duration rows.
     * Returns an empty list for an unknown baby.
     */
    public static List<Row> replay(String babyID, BTAIEventSource source,
                                   BTAIPredictor predictor) {
        BTAIEvents.BabyInfo info = source.babyInfo(babyID);
        if (info == null) { return Collections.emptyList(); }
        List<BTAIEvents.SleepEvent> sleep = source.sleeps(babyID, null, null);
        List<BTAIEvents.FeedEvent> feeds = source.feeds(babyID, null, null);
        List<BTAIEvents.DiaperEvent> diapers = new ArrayList<>();
        // Only diapers whose type lies in the DIAPER_WET..DIAPER_MIXED range are kept, so other
        // types are neither anchors nor targets.
        for (BTAIEvents.DiaperEvent event : source.diapers(babyID, null, null)) {
            if (event.type >= BTAIEvents.DIAPER_WET && event.type <= BTAIEvents.DIAPER_MIXED) { diapers.add(event); }
        }
        log.warn("btai backtest: baby " + babyID + ": "
            + sleep.size() + " sleeps, " + feeds.size() + " feeds, "
            + diapers.size() + " typed diapers");

        // all anchor events, time-ascending: type 0 wake, 1 feed, 2 diaper
        List<double[]> events = new ArrayList<>();
        // The second slot codes the anchor kind and is later used as an index into anchorNames.
        for (BTAIEvents.SleepEvent s : sleep) { events.add(new double[]{s.wakeTime(), 0}); }
        for (BTAIEvents.FeedEvent f : feeds) { events.add(new double[]{f.time, 1}); }
        for (BTAIEvents.DiaperEvent d : diapers) { events.add(new double[]{d.time, 2}); }
        // The sort sets only the iteration order of anchors. The binary searches below instead
        // rely on the per-kind arrays already being time-ascending as the source returns them.
        events.sort((a, b) -> Double.compare(a[0], b[0]));

        double[] sleepOnset = new double[sleep.size()];
        double[] sleepWake = new double[sleep.size()];
        for (int i = 0; i < sleep.size(); i++) {
            sleepOnset[i] = sleep.get(i).time;
            sleepWake[i] = sleep.get(i).wakeTime();
        }
        double[] feedTimes = new double[feeds.size()];
        for (int i = 0; i < feeds.size(); i++) { feedTimes[i] = feeds.get(i).time; }
        double[] diaperTimes = new double[diapers.size()];
        for (int i = 0; i < diapers.size(); i++) { diaperTimes[i] = diapers.get(i).time; }
        String[] anchorNames = {"wake", "feed", "diaper"};

        List<Row> out = new ArrayList<>();

        // ── anchor-event targets: sleep_onset, next_feed, diaper_* ──
        for (double[] anchor : events) {
            // Asking one second after the anchor makes the anchor event itself count as past,
            // because firstAfter needs a time strictly greater than t. A wake anchor then also
            // sits just outside its own sleep.
            double t = anchor[0] + 1;
            // An anchor during a sleep, such as a night feed, gets no rows. Anchors exactly on an
            // onset or a wake are not inside.
            if (insideSleep(sleepOnset, sleepWake, t)) { continue; }
            // Ages outside 0..1825 days, which is five 365-day years, skip the whole anchor before
            // the predictor is called.
            int age = BTAIDateMath.dateDiffDays(info.dob, anchor[0]);
            if (age < 0 || age > 1825) { continue; }
            String bucket = BTAIAgeBucket.forAgeDays(age).folderName;
            String anchorKind = anchorNames[(int) anchor[1]];

            // one prediction per anchor; null = no awake predictions here
            BTAIPredictor.AwakePredictions preds =
                predictor.awakePredictions(babyID, t, null);
            // Actual minutes are measured from the predictor's own anchorTime when it returns one,
            // so predicted and actual share a reference point. Otherwise they fall back to the raw
            // event time.
            double anchorTime = preds != null ? preds.anchorTime : anchor[0];

            int i = firstAfter(sleepOnset, t);
            if (i >= 0) {
                // Times are in seconds. For example, anchorTime 1000 and next onset 4600 give
                // actual = 3600 / 60 = 60 minutes.
                double actual = (sleepOnset[i] - anchorTime) / 60;
                Row row = row(babyID, "sleep_onset", anchorKind, bucket,
                    anchor[0], actual);
                if (preds != null && preds.sleepOnset != null) {
                    row.predictedMin = preds.sleepOnset.minutes;
                    row.lowMin = preds.sleepOnset.lowMinutes;
                    row.highMin = preds.sleepOnset.highMinutes;
                }
                out.add(row);  // declines kept
            }

            i = firstAfter(feedTimes, t);
            if (i >= 0) {
                double actual = (feedTimes[i] - anchorTime) / 60;
                Row row = row(babyID, "next_feed", anchorKind, bucket,
                    anchor[0], actual);
                if (preds != null && preds.nextFeed != null) {
                    row.predictedMin = preds.nextFeed.minutes;
                    row.lowMin = preds.nextFeed.lowMinutes;
                    row.highMin = preds.nextFeed.highMinutes;
                }
                out.add(row);
            }

            // Both diaper rows carry the same actual interval. Only the interval row ever gets
            // predictedMin, so in the summary the diaper_type row always counts as declined for
            // error and is judged by type_accuracy instead.
            i = firstAfter(diaperTimes, t);
            if (i >= 0) {
                double actual = (diaperTimes[i] - anchorTime) / 60;
                // Index i is valid for diapers because diaperTimes was filled from this same
                // filtered list in the same order.
                int actualType = diapers.get(i).type;
                Row rowInterval = row(babyID, "diaper_interval", anchorKind,
                    bucket, anchor[0], actual);
                Row rowType = row(babyID, "diaper_type", anchorKind,
                    bucket, anchor[0], actual);
                rowInterval.actualType = actualType;
                rowType.actualType = actualType;
                if (preds != null && preds.diaper != null) {
                    rowInterval.predictedMin = preds.diaper.intervalMinutes;
                    rowInterval.predictedType = preds.diaper.topType;
                    rowInterval.typeProb = preds.diaper.topProbability;
                    rowType.predictedType = preds.diaper.topType;
                    rowType.typeProb = preds.diaper.topProbability;
                }
                out.add(rowInterval);
                out.add(rowType);
            }
        }

        // ── sleep_duration target: creation ask + re-asks during the sleep ──
        for (BTAIEvents.SleepEvent stretch : sleep) {
            int age = BTAIDateMath.dateDiffDays(info.dob, stretch.time);
            if (age < 0 || age > 1825) { continue; }
            String bucket = BTAIAgeBucket.forAgeDays(age).folderName;

            // creation ask, one minute after onset
            double onsetT = stretch.time;
            // The creation ask is made 60 seconds after onset.
            BTAIPredictor.SleepDurationPrediction created =
                predictor.sleepDurationPredictionWithRange(babyID, stretch.time, onsetT + 60.0);
            Row first = row(babyID, "sleep_duration", "onset", bucket,
                stretch.time, stretch.duration);
            if (created != null) {
                first.predictedMin = created.minutes;
                first.lowMin = created.lowMinutes;
                first.highMin = created.highMinutes;
            }
            out.add(first);

            // The cadence depends on the baby's age at onset, so re-ask spacing changes across
            // buckets.
            double cadenceMin = BTAIWhatsNextLogic.durationCadenceMinutes(age);
            double tick = stretch.time + cadenceMin * 60;
            // re-asks stop one minute before the final wake
            double finalWake = stretch.time + stretch.duration * 60;
            int ask = 2;
            // Example: a 90-minute sleep with a 30-minute cadence has finalWake = onset + 5400.
            // Ticks come at +1800 (ask 2, actual 60) and +3600 (ask 3, actual 30). +5400 is not
            // below 5340, so the loop stops.
            while (tick < finalWake - 60) {
                double offsetMin = (tick - stretch.time) / 60;
                BTAIPredictor.SleepDurationPrediction pred =
                    predictor.sleepDurationPredictionWithRange(babyID, stretch.time, tick);
                // Re-ask rows use the tick as their anchor time, and their actual value is the
                // sleep time still remaining.
                Row row = row(babyID, "sleep_duration", "tick", bucket,
                    tick, stretch.duration - offsetMin);
                if (pred != null) {
                    row.predictedMin = pred.minutes;
                    row.lowMin = pred.lowMinutes;
                    row.highMin = pred.highMinutes;
                }
                row.askIndex = ask++;
                row.offsetMin = offsetMin;
                out.add(row);
                tick += cadenceMin * 60;
            }
        }

        return out;
    }

    private static Row row(String babyID, String target, String anchorKind,
                           String bucket, double anchorTime, double actualMin) {
        Row row = new Row();
        row.babyID = babyID;
        row.target = target;
        row.anchorKind = anchorKind;
        row.bucket = bucket;
        row.anchorTime = anchorTime;
        row.actualMin = actualMin;
        return row;
    }

    /** Whether t lies strictly inside a sleep stretch (binary search over onsets). */
    private static boolean insideSleep(double[] onsets, double[] wakes, double t) {
        // The search assumes stretches are ascending and do not overlap. Once a stretch contains t
        // inclusively, the strict check makes exact onset or wake times count as outside.
        int lo = 0, hi = onsets.length - 1;
        while (lo <= hi) {
            int mid = (lo + hi) / 2;
            if (t < onsets[mid]) { hi = mid - 1; }
            else if (t > wakes[mid]) { lo = mid + 1; }
            else { return t > onsets[mid] && t < wakes[mid]; }
        }
        return false;
    }

    /**
     * Returns the index of the first time strictly greater than t, or -1 if there is none. For
     * example, times [10, 20, 30] with t = 20 give index 2.
     */
    private static int firstAfter(double[] times, double t) {
        int lo = 0, hi = times.length;
        while (lo < hi) {
            int mid = (lo + hi) / 2;
            if (times[mid] <= t) { lo = mid + 1; } else { hi = mid; }
        }
        return lo < times.length ? lo : -1;
    }

    /** Per-target band of actual minutes that the summary scores (see class doc). */
    public static boolean inTrainingBand(Row row) {
        // Any target not listed here is treated as in band.
        switch (row.target) {
            case "sleep_duration":
                return row.actualMin >= 1 && row.actualMin <= 720;
            case "sleep_onset":
                return row.actualMin >= 5 && row.actualMin <= 600;
            case "next_feed":
                return row.actualMin >= 15 && row.actualMin <= 480;
            case "diaper_interval":
            case "diaper_type":
                return row.actualMin >= 10 && row.actualMin <= 720;
            default:
                return true;
        }
    }

    public static void writeRowsCsv(File file, List<Row> rows) throws Exception {
        try (PrintWriter w = new PrintWriter(file, "UTF-8")) {
            w.println("baby_id,target,anchor_kind,bucket,anchor_time,actual_min,"
                + "predicted_min,low_min,high_min,actual_type,predicted_type,"
                + "type_prob,ask_index,offset_min");
            for (Row row : rows) {
                // Locale.US forces '.' as the decimal mark, so numbers never add extra commas to
                // the CSV.
                Locale en = Locale.US;
                // The anchor time is truncated to whole seconds. A null prediction or bound is
                // written as an empty field.
                w.println(String.format(en, "%s,%s,%s,%s,%d,%.1f,%s,%s,%s,%d,%d,%.3f,%d,%.1f",
                    row.babyID,
                    row.target,
                    row.anchorKind,
                    row.bucket,
                    (long) row.anchorTime,
                    row.actualMin,
                    row.predictedMin == null ? "" : String.format(en, "%.1f", row.predictedMin),
                    row.lowMin == null ? "" : String.format(en, "%.1f", row.lowMin),
                    row.highMin == null ? "" : String.format(en, "%.1f", row.highMin),
                    row.actualType,
                    row.predictedType,
                    row.typeProb,
                    row.askIndex,
                    row.offsetMin));
            }
        }
    }

    /**
     * Writes the JSON summary: meta entries plus the total row count and per-cell n, scored,
     * declined, error statistics, p25_p75 coverage and, for diaper_type cells, type accuracy.
     */
    public static void writeSummary(File file, List<Row> rows,
                                    Map<String, Object> meta) throws Exception {
        // (target, bucket) cells over the creation anchor (ask 1), in-band only
        Map<String, List<Row>> cells = new TreeMap<>();
        for (Row row : rows) {
            // Re-asks during sleep are kept out of the summary. They appear only in the CSV.
            if (row.askIndex > 1) { continue; }
            // Keys look like "next_feed|3_6m". Because cells and cellsOut are TreeMaps, the JSON
            // lists cells sorted by key.
            String key = row.target + "|" + row.bucket;
            cells.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
        Map<String, Object> cellsOut = new TreeMap<>();
        for (Map.Entry<String, List<Row>> cell : cells.entrySet()) {
            String target = cell.getKey().split("\\|")[0];
            List<Row> inBand = new ArrayList<>();
            for (Row row : cell.getValue()) {
                if (inTrainingBand(row)) { inBand.add(row); }
            }
            List<Row> scored = new ArrayList<>();
            List<Double> abs = new ArrayList<>();
            for (Row row : inBand) {
                if (row.predictedMin != null) {
                    scored.add(row);
                    abs.add(Math.abs(row.predictedMin - row.actualMin));
                }
            }
            Collections.sort(abs);
            Map<String, Object> cellOut = new TreeMap<>();
            cellOut.put("n", inBand.size());
            cellOut.put("scored", scored.size());
            cellOut.put("declined", inBand.size() - scored.size());
            if (!abs.isEmpty()) {
                double sum = 0;
                for (double e : abs) { sum += e; }
                cellOut.put("mae", round2(sum / abs.size()));
                // For an even count this takes the upper middle value; with 4 errors it uses index
                // 2.
                cellOut.put("median_ae", round2(abs.get(abs.size() / 2)));
                cellOut.put("p90_ae", round2(
                    abs.get(Math.min((int) (abs.size() * 0.9), abs.size() - 1))));
                cellOut.put("within_15min", round4(fracWithin(abs, 15)));
                cellOut.put("within_30min", round4(fracWithin(abs, 30)));
                cellOut.put("within_60min", round4(fracWithin(abs, 60)));
            }
            int bandHits = 0, bandTotal = 0;
            for (Row row : scored) {
                // Only scored rows with both bounds count toward coverage. diaper_interval rows
                // never have bounds, so their cells get no coverage entry.
                if (row.lowMin == null || row.highMin == null) { continue; }
                bandTotal++;
                if (row.actualMin >= row.lowMin && row.actualMin <= row.highMin) {
                    bandHits++;
                }
            }
            if (bandTotal > 0) {
                // Coverage is the share of in-band scored rows whose actual value lies inside
                // [lowMin, highMin], bounds included.
                cellOut.put("p25_p75_coverage", round4((double) bandHits / bandTotal));
            }
            if (target.equals("diaper_type")) {
                int correct = 0, typed = 0;
                for (Row row : inBand) {
                    // A predictedType of 0 means no type was predicted, and such rows are left out
                    // of the accuracy count.
                    if (row.predictedType > 0) {
                        typed++;
                        if (row.predictedType == row.actualType) { correct++; }
                    }
                }
                if (typed > 0) {
                    cellOut.put("type_accuracy", round4((double) correct / typed));
                }
            }
            cellsOut.put(cell.getKey(), cellOut);
        }
        // The meta map is copied first, so "rows" and "cells" override any meta entries with those
        // keys.
        Map<String, Object> out = new TreeMap<>(meta);
        out.put("rows", rows.size());
        out.put("cells", cellsOut);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try (PrintWriter w = new PrintWriter(file, "UTF-8")) {
            w.println(gson.toJson(out));
        }
    }

    /**
     * Counts errors at or under the limit; the list need not be sorted for this. It is called only
     * when the list is not empty, so the division has a non-zero divisor.
     */
    private static double fracWithin(List<Double> sorted, double limit) {
        int count = 0;
        for (double e : sorted) { if (e <= limit) { count++; } }
        return (double) count / sorted.size();
    }

    /**
     * Rounds half up to two decimals; for example, 3.14159 becomes 3.14.
     */
    private static double round2(double v) { return Math.round(v * 100) / 100.0; }

    private static double round4(double v) { return Math.round(v * 10000) / 10000.0; }
}
