/*
 * Renders a fixed catalogue of made-up snapshots into PNG widget frames per language, and can also
 * publish one of those snapshots as the live ongoing notification. Both actions start from trigger
 * files in the app's files directory, checked by autoStartIfRequested, which creates the single
 * shared instance. The notification path reads a 0-based index, deletes its trigger and publishes
 * that case on the main looper after a delay. The render path reads its config, then runs on a
 * background HandlerThread, looping over languages and cases and writing PNGs, summary text, a
 * done marker and a case catalogue. Cases are numbered from 1 in file names and the "cases"
 * filter, but indexed from 0 in the notification trigger and cases.json.
 */
package com.pelromex.babytracker_android.btai;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Renders synthetic "what's next" snapshots as widget frames and can post one
 * of them as the ongoing notification.
 * <p>
 * Each case is rendered per language as a small, medium and large widget
 * (plus, optionally, a notification frame) into
 * {@code files/btai_widget_showcase/&lt;language&gt;/}, together with a dump of
 * the notification summary lines.
 * Results: {@code files/btai_widget_showcase_done.json {"cases", "frames"}}.
 */
public final class BTAIWidgetShowcaseRun {

    static final XLogger log = XLoggerFactory.getXLogger(BTAIWidgetShowcaseRun.class);

    /**
     * Single instance for the process; once it is set, later autoStartIfRequested calls return at
     * once, so each process starts at most one run.
     */
    private static @Nullable BTAIWidgetShowcaseRun shared;

    private final @NonNull Context app;
    /**
     * Defaults to true; the config's "notification" key can switch off the extra notification
     * frame per case.
     */
    private boolean withNotification = true;
    /**
     * Case numbers counted from 1 as in run(); null means every case, and a non-null set also puts
     * run() into subset mode, which writes no summary file and no cases.json.
     */
    private @Nullable Set<Integer> onlyCases;
    /**
     * Explicit language tags; when set they take precedence over allLanguages.
     */
    private @Nullable List<String> requestedLanguages;
    /**
     * Set only when "languages" is the string "all", ignoring case.
     */
    private boolean allLanguages;

    private BTAIWidgetShowcaseRun(@NonNull Context app) {

        this.app = app;
    }

    /**
     * Returns without doing anything if a run already exists or neither trigger exists; when both
     * triggers exist, the notification case is scheduled first and the renders start afterwards in
     * the same call.
     */
    public static void autoStartIfRequested(@NonNull Context appContext) {
        // btai_widget_showcase_run.json requests the renders, btai_notif_showcase_run.json one
        // notification case.
        File trigger = new File(appContext.getFilesDir(), "btai_widget_showcase_run.json");
        File notifTrigger = new File(appContext.getFilesDir(), "btai_notif_showcase_run.json");
        if (shared != null || (!trigger.isFile() && !notifTrigger.isFile())) return;
        shared = new BTAIWidgetShowcaseRun(appContext);
        if (notifTrigger.isFile()) shared.postNotification(notifTrigger);
        if (trigger.isFile()) {
            shared.readConfig(trigger);
            shared.start();
        }
    }

    private void readConfig(@NonNull File file) {

        // Keys that are absent keep their defaults; any parse or type error is only logged, and
        // fields assigned before the failing entry keep their values.
        try (FileReader reader = new FileReader(file)) {

            final JsonElement root = JsonParser.parseReader(reader);

            // A root that is not a JSON object leaves every default in place.
            if (root == null || !root.isJsonObject()) return;

            final JsonObject obj = root.getAsJsonObject();

            if (obj.has("notification")) withNotification = obj.get("notification").getAsBoolean();

            if (obj.has("cases")) {

                onlyCases = new HashSet<>();

                // A non-number entry throws here, leaving the numbers added so far in onlyCases.
                for (JsonElement e: obj.getAsJsonArray("cases")) onlyCases.add(e.getAsInt());
            }

            if (obj.has("languages")) {

                final JsonElement e = obj.get("languages");

                // For example, ["de","fr"] renders those two tags and "all" renders every app
                // language; any other string sets neither field, so run() falls back to English.
                if (e.isJsonArray()) {

                    requestedLanguages = new ArrayList<>();

                    for (JsonElement item: e.getAsJsonArray()) requestedLanguages.add(item.getAsString());
                }
                else if ("all".equalsIgnoreCase(e.getAsString())) {

                    allLanguages = true;
                }
            }
        }
        catch (Exception ex) {

            log.warn("btai widget showcase: bad trigger, using defaults: " + ex);
        }
    }

    private void start() {

        // Rendering runs off the main thread; quitSafely in the finally block ends the thread's
        // looper whether run() completes or throws, and any Throwable is only logged.
        final HandlerThread thread = new HandlerThread("btai-widget-showcase");

        thread.start();

        final Handler handler = new Handler(thread.getLooper());

        handler.post(() -> {

            try {

                run();
            }
            catch (Throwable e) {

                log.error("btai widget showcase: FAILED: " + e, e);
            }
            finally {

                thread.quitSafely();
            }
        });
    }

    /** Fixed wall-clock anchor: today at the given local time. */
    private static double todaySecondsAt(int hour, int minute) {

        // Takes today's date in the default time zone and sets the time to the given hour and
        // minute with zeroed seconds and millis, so the time of day stays fixed while the date
        // follows the device clock.
        final Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis() / 1000.0;
    }

    private static @Nullable Double addMinutes(double base, @Nullable Double minutes) {

        // Null passes through so optional predictions stay unset; e.g. base 1000 with minutes
        // -95.0 gives 1000 - 5700 = -4700 seconds.
        return minutes == null ? null : base + minutes * 60;
    }

    /**
     * Baseline snapshot: 200-day-old baby, strong feed, last feed 95 min ago,
     * last diaper 140 min ago, nap window 8:00 to 19:00, valid for 8 hours.
     */
    private @NonNull BTAIWhatsNextSnapshot base(double generatedAt, boolean isAsleep) {

        final BTAIWhatsNextSnapshot snap = new BTAIWhatsNextSnapshot();

        snap.babyID = "showcase";
        snap.babyName = "Emma";
        snap.generatedAt = generatedAt;
        snap.isAsleep = isAsleep;
        snap.feedStrong = true;
        snap.babyAgeDays = 200;
        snap.napStartMinute = 8 * 60;
        snap.napEndMinute = 19 * 60;
        snap.validUntil = generatedAt + 8 * 3600;

        snap.lastFeedInfo = new BTAIWhatsNextSnapshot.LastInfo();
        snap.lastFeedInfo.at = addMinutes(generatedAt, -95.0);
        snap.lastFeedInfo.detail = "Bottle 120ml";

        snap.lastDiaperInfo = new BTAIWhatsNextSnapshot.LastInfo();
        snap.lastDiaperInfo.at = addMinutes(generatedAt, -140.0);
        snap.lastDiaperInfo.detail = "Wet";

        snap.lastSleepInfo = new BTAIWhatsNextSnapshot.LastInfo();

        // An asleep baby gets a sleep that began 60 minutes before generation, stored in both at
        // and sleepingSince; an awake baby gets a last-sleep entry 120 minutes back with a
        // duration detail.
        if (isAsleep) {

            snap.lastSleepInfo.at = addMinutes(generatedAt, -60.0);
            snap.lastSleepInfo.timeSuffix = " 💤";
            snap.lastSleepInfo.sleepingSince = addMinutes(generatedAt, -60.0);
        }
        else {

            snap.lastSleepInfo.at = addMinutes(generatedAt, -120.0);
            snap.lastSleepInfo.detail = "Slept 1 hr 35 min";
        }

        return snap;
    }

    // -------------------- angle cases --------------------

    private void awake(@NonNull List<Case> list, @NonNull String name, double now, int ageDays,
        @Nullable Double p25, @Nullable Double p50, @Nullable Double p75,
        @Nullable Double expectedSleepMinutes, @Nullable Double feedMinutes, @Nullable Double diaperMinutes, boolean foldHidden) {

        // Every minute argument is an offset from now, and generatedAt equals now, so each case is
        // rendered at the moment it was generated; wake-up is always placed 120 minutes before
        // now.
        final BTAIWhatsNextSnapshot snap = base(now, false);

        // Replaces the base age of 200 days, so a newborn case can use a small value such as 30.
        snap.babyAgeDays = ageDays;

        snap.wakeUp = addMinutes(now, -120.0);
        snap.p25 = addMinutes(now, p25);
        snap.p50 = addMinutes(now, p50);
        snap.p75 = addMinutes(now, p75);

        snap.expectedSleepMinutes = expectedSleepMinutes;

        snap.feed = addMinutes(now, feedMinutes);
        snap.diaper = addMinutes(now, diaperMinutes);

        snap.hideFeedDiaper = foldHidden;

        list.add(new Case(name, snap, now));
    }

    /**
     * Short form that fills in age 200, expected sleep 45 minutes, feed due in 95, diaper due in
     * 125 and feed/diaper rows shown.
     */
    private void awake(@NonNull List<Case> list, @NonNull String name, double now,
        @Nullable Double p25, @Nullable Double p50, @Nullable Double p75) {

        awake(list, name, now, 200, p25, p50, p75, 45.0, 95.0, 125.0, false);
    }

    private void asleep(@NonNull List<Case> list, @NonNull String name, double now,
        double sleepStartOffset, @Nullable Double predictedWakeOffset,
        @Nullable Double durLow, @Nullable Double durHigh, @Nullable Double feedMinutes, @Nullable Double diaperMinutes, boolean foldHidden) {

        // Predicted wake and both duration bounds are minute offsets from now, not from the sleep
        // start; e.g. asleep_normal_nap_age puts sleepStart at now - 60 and predictedWake at now +
        // 40.
        final BTAIWhatsNextSnapshot snap = base(now, true);

        snap.sleepStart = addMinutes(now, sleepStartOffset);
        snap.predictedWake = addMinutes(now, predictedWakeOffset);
        snap.durationLow = addMinutes(now, durLow);
        snap.durationHigh = addMinutes(now, durHigh);

        snap.feed = addMinutes(now, feedMinutes);
        snap.diaper = addMinutes(now, diaperMinutes);

        snap.hideFeedDiaper = foldHidden;

        list.add(new Case(name, snap, now));
    }

    private void noEstimate(@NonNull List<Case> list, @NonNull String name, double now) {

        // An asleep snapshot in the "noData" state with the no-estimate flag, a sleep that began
        // 95 minutes ago and no wake or duration predictions.
        final BTAIWhatsNextSnapshot snap = base(now, true);

        snap.state = "noData";
        snap.asleepNoEstimate = true;
        snap.sleepStart = addMinutes(now, -95.0);

        list.add(new Case(name, snap, now));
    }

    /** One card-state case; "content" leaves the state unset. */
    private void state(@NonNull List<Case> list, @NonNull String name, double now,
        @NonNull String state, boolean expired, boolean staleLongSleep, boolean staleRunningSleep) {

        // The stale flags are set only when requested, so other cases keep the base values;
        // "expired" moves access end one minute into the past.
        final BTAIWhatsNextSnapshot snap = base(now, false);

        snap.state = "content".equals(state) ? null : state;
        if (staleLongSleep) snap.staleLongSleep = true;
        if (staleRunningSleep) snap.staleRunningSleep = true;

        if (expired) snap.accessEndsAt = now - 60; // access already ended

        list.add(new Case(name, snap, now));
    }

    private @NonNull List<Case> buildCases() {

        // List order is significant: a case's position gives its number in file names and the
        // onlyCases filter, and its index for the notification trigger, so inserting a case
        // renumbers every case after it.
        final double day = todaySecondsAt(12, 0);    // 12:00, fixed
        final double night = todaySecondsAt(22, 0);  // 22:00, fixed

        final List<Case> list = new ArrayList<>();

        // --- awake angles (render time == generatedAt) ---
        awake(list, "awake_nap_normal", day, 40.0, 55.0, 85.0);
        awake(list, "awake_sleep_normal", night, 40.0, 55.0, 85.0);
        awake(list, "awake_newborn_sleep", day, 30, 40.0, 55.0, 85.0, 45.0, 95.0, 125.0, false);
        awake(list, "awake_nap_window_open", day, -5.0, 8.0, 25.0);
        awake(list, "awake_sleep_window_open", night, -5.0, 8.0, 25.0);
        awake(list, "awake_nap_due_now", day, -20.0, -2.0, 85.0);
        awake(list, "awake_sleep_due_now", night, -20.0, -2.0, 85.0);
        awake(list, "awake_nap_passed", day, -40.0, -15.0, 85.0);
        awake(list, "awake_sleep_passed", night, -40.0, -15.0, 85.0);
        awake(list, "awake_nap_passed_long", day, -70.0, -45.0, 85.0);
        awake(list, "awake_sleep_passed_long", night, -70.0, -45.0, 85.0);
        // All three onset percentiles and the expected sleep are null, so the snapshot carries no
        // sleep prediction at all.
        awake(list, "awake_no_onset", day, 200, null, null, null, null, 95.0, 125.0, false);
        awake(list, "awake_tier2_likely", day, 40.0, 70.0, 115.0);
        awake(list, "awake_tier3_cues", day, 40.0, 80.0, 145.0);
        awake(list, "awake_nap_tier4_possible", day, 40.0, 100.0, 190.0);
        awake(list, "awake_sleep_tier4_possible", night, 40.0, 100.0, 190.0);
        // tight-row cases
        awake(list, "awake_nap_due_now_tight", day, -20.0, -2.0, 25.0);
        awake(list, "awake_sleep_due_now_tight", night, -20.0, -2.0, 25.0);
        awake(list, "awake_nap_window_open_soft", day, -5.0, 40.0, 130.0);
        awake(list, "awake_nap_p50_passed_tight", day, -40.0, -15.0, 10.0);
        awake(list, "awake_nap_p75_passed", day, -70.0, -45.0, -20.0);
        awake(list, "awake_sleep_p75_passed", night, -70.0, -45.0, -20.0);
        awake(list, "awake_nap_p75_passed_wide", day, -170.0, -80.0, -20.0);
        awake(list, "awake_sleep_p75_passed_wide", night, -170.0, -80.0, -20.0);
        awake(list, "awake_long_onset", day, 200, 180.0, 210.0, 250.0, 245.0, 88.0, 240.0, false);
        // fold cases: feed/diaper rows shown / hidden
        awake(list, "rows_folded_shown", day, 200, 40.0, 55.0, 85.0, 45.0, 95.0, 125.0, false);
        awake(list, "rows_folded_hidden", day, 200, 40.0, 55.0, 85.0, 45.0, 95.0, 125.0, true);

        // --- asleep angles (render time == generatedAt) ---
        asleep(list, "asleep_normal_nap_age", day, -60.0, 40.0, 30.0, 70.0, 150.0, 180.0, false);
        asleep(list, "asleep_normal_night", night, -60.0, 40.0, 30.0, 70.0, 150.0, 180.0, false);
        asleep(list, "asleep_wake_window_open", day, -60.0, 8.0, -44.0, 25.0, 150.0, 180.0, false);
        asleep(list, "asleep_wake_soon", day, -60.0, 3.0, null, null, 150.0, 180.0, false);
        asleep(list, "asleep_wake_anytime_floors", day, -60.0, -30.0, null, null, -5.0, -5.0, false);
        asleep(list, "asleep_feed_before_wake", day, -60.0, 40.0, 30.0, 70.0, 20.0, 20.0, false);
        asleep(list, "asleep_no_wake_prediction", day, -60.0, null, null, null, 150.0, 180.0, false);
        asleep(list, "asleep_tier2_likely", day, -60.0, 60.0, 30.0, 105.0, 150.0, 180.0, false);
        asleep(list, "asleep_tier3", day, -60.0, 70.0, 30.0, 135.0, 150.0, 180.0, false);
        asleep(list, "asleep_tier4_possible", day, -60.0, 90.0, 30.0, 180.0, 150.0, 180.0, false);
        asleep(list, "asleep_wake_p50_passed", day, -60.0, -10.0, -40.0, 30.0, 150.0, 180.0, false);
        asleep(list, "asleep_wake_p75_passed", day, -60.0, -40.0, -70.0, -10.0, 150.0, 180.0, false);
        asleep(list, "asleep_long_wake", day, -35.0, 210.0, 195.0, 245.0, 88.0, 240.0, false);
        asleep(list, "rows_folded_shown_asleep", day, -60.0, 40.0, 30.0, 70.0, 150.0, 180.0, false);
        asleep(list, "rows_folded_hidden_asleep", day, -60.0, 40.0, 30.0, 70.0, 150.0, 180.0, true);

        // --- card states ---
        state(list, "state_no_data", day, "noData", false, false, false);
        state(list, "state_stale_data", day, "staleData", false, false, false);
        state(list, "state_stale_long_sleep", day, "staleData", false, true, false);
        state(list, "state_stale_running_sleep", day, "staleData", false, false, true);
        state(list, "state_baby_too_old", day, "babyTooOld", false, false, false);
        state(list, "state_expired", day, "content", true, false, false);
        // These use their own times, 13:20 and 22:45, instead of the shared noon and 22:00
        // anchors.
        noEstimate(list, "state_asleep_no_estimate", todaySecondsAt(13, 20));
        noEstimate(list, "state_asleep_no_estimate_night", todaySecondsAt(22, 45));
        // The "state_no_snapshot" case added next has a null snapshot, so renderers receive null
        // and publishCase clears all stored snapshots instead of publishing.
        state(list, "state_needs_models", day, "needsModels", false, false, false);
        // no snapshot at all
        list.add(new Case("state_no_snapshot", null, day));

        // --- countdown-format cases ---
        awake(list, "awake_countdown_3h58", day, 200, 238.0, 265.0, 300.0, 45.0, 95.0, 125.0, false);
        // 238 minutes is 3 h 58 min, which is durationLow here and p25 in the awake case above.
        asleep(list, "asleep_countdown_3h58", day, -35.0, 265.0, 238.0, 300.0, 88.0, 240.0, false);

        return list;
    }

    // -------------------- notification case --------------------

    private void postNotification(@NonNull File trigger) {

        final int index;

        // The index counts from 0, as in cases.json; if parsing fails the method returns before
        // the delete below, so the trigger file stays in place.
        try (FileReader reader = new FileReader(trigger)) {

            index = JsonParser.parseReader(reader).getAsJsonObject().get("index").getAsInt();
        }
        catch (Exception e) {

            log.error("btai notif showcase: bad trigger: " + e);
            return;
        }

        // consume the one-shot trigger before publishing
        trigger.delete();

        // The trigger is deleted before the range check, so an out-of-range index also uses it up.
        final List<Case> cases = buildCases();

        if (index < 0 || index >= cases.size()) {

            log.error("btai notif showcase: index " + index + " out of range");

            return;
        }

        // The chosen case is published 6000 ms later on the main looper, and the timestamps are
        // re-anchored only at that point.
        final Case c = cases.get(index);

        // publish on the main looper after a delay
        new Handler(app.getMainLooper()).postDelayed(() -> publishCase(c, index), 6000);
    }

    /**
     * Moves every absolute timestamp in the snapshot by {@code delta} seconds.
     * The nap window minutes are shifted by the same amount (rounded to whole
     * minutes), wrapping around the day.
     */
    private static void shiftSnapshot(@Nullable BTAIWhatsNextSnapshot s, double delta) {

        // A null snapshot or a zero delta changes nothing.
        if (s == null || delta == 0) return;

        s.generatedAt += delta;
        s.wakeUp = shift(s.wakeUp, delta);
        s.p25 = shift(s.p25, delta);
        s.p50 = shift(s.p50, delta);
        s.p75 = shift(s.p75, delta);
        s.sleepStart = shift(s.sleepStart, delta);
        s.predictedWake = shift(s.predictedWake, delta);
        s.durationLow = shift(s.durationLow, delta);
        s.durationHigh = shift(s.durationHigh, delta);
        s.feed = shift(s.feed, delta);
        s.diaper = shift(s.diaper, delta);
        s.validUntil = shift(s.validUntil, delta);
        s.accessEndsAt = shift(s.accessEndsAt, delta);

        // Only the timestamps of the three last-event entries move; their detail and suffix text
        // stay as they are.
        for (BTAIWhatsNextSnapshot.LastInfo li : new BTAIWhatsNextSnapshot.LastInfo[]{s.lastFeedInfo, s.lastDiaperInfo, s.lastSleepInfo}) {

            if (li == null) continue;

            li.at = shift(li.at, delta);
            li.sleepingSince = shift(li.sleepingSince, delta);
        }

        // E.g. a delta of 5400 s gives 90 minutes, moving a nap start of 480 (08:00) to 570
        // (09:30).
        final int deltaMinutes = (int) Math.round(delta / 60.0);

        s.napStartMinute = shiftMinute(s.napStartMinute, deltaMinutes);
        s.napEndMinute = shiftMinute(s.napEndMinute, deltaMinutes);
    }

    private static @Nullable Double shift(@Nullable Double v, double delta) {

        return v == null ? null : v + delta;
    }

    private static @Nullable Integer shiftMinute(@Nullable Integer m, int delta) {

        // floorMod keeps the result within 0 to 1439 even for a negative sum; e.g. 30 shifted by
        // -60 gives 1410.
        return m == null ? null : Math.floorMod(m + delta, 1440);
    }

    private @NonNull String summaryLine(@NonNull Context ctx, @NonNull Case c, int line) {

        try {

            final BTAIWidgetRender render = new BTAIWidgetRender(ctx, c.snapshot, c.now, 1);
            final String[] lines = render.summaryLines();

            return lines == null || lines.length <= line || lines[line] == null ? "" : lines[line];
        }
        catch (Throwable t) {

            return "<failed: " + t + ">";
        }
    }

    private void publishCase(@NonNull Case c, int index) {

        // Changes the case's own snapshot in place; e.g. a case timed at 12:00 and published at
        // 15:30 moves by +12600 s, keeping every offset relative to now.
        try {

            // re-anchor the whole timeline to the current time
            shiftSnapshot(c.snapshot, (System.currentTimeMillis() / 1000.0) - c.now);

            if (c.snapshot == null) {

                BTAIWhatsNextSnapshot.clearAll(app);
            }
            else {

                if (c.snapshot.babyID == null) c.snapshot.babyID = "showcase";

                BTAIWhatsNextSnapshot.publish(app, c.snapshot);
            }

            // The notification is enabled before update so the newly published or cleared snapshot
            // is shown straight away; any failure is only logged.
            BTAIOngoingNotification.setEnabled(app, true);
            BTAIOngoingNotification.update(app);

            log.warn("btai notif showcase: posted " + String.format(Locale.US, "%02d", index + 1) + "_" + c.name + " (snapshot=" + (c.snapshot != null) + ")");
        }
        catch (Throwable t) {

            log.error("btai notif showcase: post failed: " + t, t);
        }
    }

    // -------------------- render runner --------------------

    private void run() throws Exception {

        // Explicit tags come first, then every app language when "all" was given, otherwise
        // English alone.
        final List<String> langs = requestedLanguages != null ? requestedLanguages

            : (allLanguages ? BTAIShowcaseRun.appLanguages(app) : Collections.singletonList("en"));
        final List<Case> cases = buildCases();
        // Multiplies the dp sizes below to get bitmap pixels.
        final float density = app.getResources().getDisplayMetrics().density;

        log.warn("btai widget showcase: " + cases.size() + " cases x " + langs.size() + " languages, notification=" + withNotification);

        int frames = 0;
        final StringBuilder summaries = new StringBuilder();
        // Declared outside the loop, so after it ends it points to the last language's folder,
        // which is where cases.json is written.
        File langDir = null;

        for (String tag: langs) {

            langDir = new File(app.getFilesDir(), "btai_widget_showcase/" + tag);
            //noinspection ResultOfMethodCallIgnored
            langDir.mkdirs();

            // Works on a copy so the app's own configuration is untouched; setting the layout
            // direction from the locale makes right-to-left languages render mirrored.
            final Configuration cfg = new Configuration(app.getResources().getConfiguration());
            final java.util.Locale loc = java.util.Locale.forLanguageTag(tag);

            cfg.setLocale(loc);
            cfg.setLayoutDirection(loc);

            final Context ctx = app.createConfigurationContext(cfg);

            // Summary text is rebuilt for each language and written to that language's folder.
            summaries.setLength(0);

            // Numbering restarts at 1 for each language, matching the numbers used in onlyCases.
            int number = 0;

            for (Case c: cases) {

                number ++;

                if (onlyCases != null && !onlyCases.contains(number)) continue;

                // Each call adds 1 only when a PNG was written; e.g. 2 languages x 10 cases with
                // the notification on gives at most 80 frames.
                frames += renderCase(ctx, langDir, number, c, 0, SMALL_W, SMALL_H, density, false);
                frames += renderCase(ctx, langDir, number, c, 1, MEDIUM_W, MEDIUM_H, density, false);
                frames += renderCase(ctx, langDir, number, c, 2, LARGE_W, LARGE_H, density, false);

                // The notification frame uses the medium family (1) at 328 x 155 dp.
                if (withNotification) {

                    // notification frame, 328 x 155 dp
                    frames += renderCase(ctx, langDir, number, c, 1, 328, 155, density, true);
                }

                // Header such as "01_awake_nap_normal", the same prefix as the case's PNG files.
                summaries.append(String.format(Locale.US, "%02d_%s%n", number, c.name));
                summaries.append("    title: ").append(summaryLine(ctx, c, 0)).append('\n');
                summaries.append("    text : ").append(summaryLine(ctx, c, 1)).append('\n');
            }

            // subset runs leave the full summary dump alone
            if (onlyCases == null) try (PrintWriter w = new PrintWriter(new File(langDir, "notification_summaries.txt"))) {

                // Written only for full runs; the file name is notification_summaries.txt in the
                // language folder.
                w.print(summaries);
            }

            log.warn("btai widget showcase: " + tag + " done");
        }

        try (PrintWriter w = new PrintWriter(new File(app.getFilesDir(), "btai_widget_showcase_done.json"))) {

            // Written in both modes; "cases" is the full list size even for a subset run, and
            // "frames" is the total across all languages.
            w.println("{\"cases\": " + cases.size() + ", \"frames\": " + frames + "}");
        }

        if (onlyCases != null) {

            log.warn("btai widget showcase: DONE, " + frames + " frames (subset)");

            return;
        }

        // case catalogue: index, name and render time of every case
        try (PrintWriter w = new PrintWriter(new File(langDir, "cases.json"))) {

            // Indexes here count from 0, matching the notification trigger, and "now" is printed
            // as whole epoch seconds.
            final StringBuilder sb = new StringBuilder("[");

            for (int i = 0; i < cases.size(); i ++) {

                if (i > 0) sb.append(',');

                sb.append(String.format(Locale.US, "{\"index\":%d,\"name\":\"%s\",\"now\":%.0f}", i, cases.get(i).name, cases.get(i).now));
            }

            w.println(sb.append(']'));
        }

        log.warn("btai widget showcase: DONE, " + frames + " frames");
    }

    /**
     * Tile widths in dp: small is square at 158 x 158, while medium (158 high) and large (354
     * high) are both 338 wide.
     */
    private static final int SMALL_W = 158;
    private static final int MEDIUM_W = 338;
    private static final int LARGE_W = 338;

    /** Widget tile heights in dp. */
    private static final int SMALL_H = 158, MEDIUM_H = 158, LARGE_H = 354;

    /**
     * Returns 1 when a PNG was written and 0 after a logged failure, so run() can total the
     * frames; family 0, 1 or 2 chooses the layout and the file-name suffix.
     */
    private int renderCase(@NonNull Context ctx, @NonNull File dir, int n, @NonNull Case c,
        int family, int widthDp, int heightDp, float density, boolean forNotification) {

        try {

            final BTAIWidgetRender render = new BTAIWidgetRender(ctx, c.snapshot, c.now, family);

            // notification renders are built 48 dp wider than the drawn frame
            final int gridW = forNotification ? widthDp + 48 : widthDp;
            final RemoteViews views = render.build(gridW, heightDp);

            // Adds the notification decoration using the baby name, or null when the case has no
            // snapshot.
            if (forNotification) BTAIOngoingNotification.decorate(app, views, render,
                c.snapshot != null ? c.snapshot.babyName : null);

            // notification frames wrap their content height; widget frames keep
            // the fixed tile height
            final FrameLayout host = new FrameLayout(ctx);
            // Inflates the RemoteViews into real views with host as parent, so they can be
            // measured and drawn off screen.
            final View hosted = views.apply(ctx, host);

            host.addView(hosted);

            // The cast truncates; e.g. 158 dp at density 2.75 is 434.5, giving 434 px.
            final int wPx = (int) (widthDp * density);
            int hPx = (int) (heightDp * density);

            hosted.getLayoutParams().width = wPx;
            hosted.getLayoutParams().height = forNotification ? ViewGroup.LayoutParams.WRAP_CONTENT : hPx;

            // Widget frames are measured at exact size; notification frames get an AT_MOST height,
            // so content shorter than 155 dp keeps its own height.
            host.measure(
                View.MeasureSpec.makeMeasureSpec(wPx, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(hPx, forNotification ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));

            // Kept at least 1 because Bitmap.createBitmap rejects a zero height.
            if (forNotification) hPx = Math.max(host.getMeasuredHeight(), 1);

            host.layout(0, 0, wPx, hPx);

            final Bitmap bmp = Bitmap.createBitmap(wPx, hPx, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bmp);

            // white behind notifications, light grey behind widgets
            canvas.drawColor(forNotification ? Color.WHITE : Color.rgb(242, 242, 247));

            host.draw(canvas);

            final String tag = forNotification ? "notification" : (family == 0 ? "small" : (family == 1 ? "medium" : "large"));

            // File names look like "03_awake_newborn_sleep_medium.png", numbered from 1.
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format(Locale.US, "%02d_%s_%s.png", n, c.name, tag)))) {

                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        catch (Throwable t) {

            log.error("btai widget showcase: case " + c.name + " family " + family + " failed: " + t, t);

            return 0;
        }

        return 1;
    }

    /**
     * Pairs a case name with its snapshot (null for the no-snapshot state) and its render time in
     * epoch seconds; the snapshot is mutable and publishCase shifts it in place.
     */
    private static final class Case {

        final @NonNull String name;
        final @Nullable BTAIWhatsNextSnapshot snapshot;
        final double now; // render time, seconds

        Case(@NonNull String name, @Nullable BTAIWhatsNextSnapshot snapshot, double now) {

            this.name = name;
            this.snapshot = snapshot;
            this.now = now;
        }
    }
}
