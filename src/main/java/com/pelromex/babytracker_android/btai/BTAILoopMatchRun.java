/*
 * Replays recorded capture instants through the what's-next scheduler logic and a freshly built
 * card view, writing one line per capture and a JSON summary. A second mode instead waits for the
 * app's next resumed activity and dumps the strings its live card shows. Control enters at
 * autoStartIfRequested, then runs either start → background thread → run, or startDump → lifecycle
 * callback → waitForCard polling on the main looper → freezeAndDump → writeDump. Both paths set
 * the static clock override on BTAIWhatsNextCardView; shownStrings clears it again, but the dump
 * path leaves it set.
 */
package com.pelromex.babytracker_android.btai;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelromex.babytracker_android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Replays a list of capture instants through {@link BTAIWhatsNextLogic#compute} for the scheduler
 * state, then through the same {@link BTAIWhatsNextCardView} the home screen shows, laid out at a
 * real card width, and records the strings the card shows.
 *
 * Results go to the app-private files dir: per-capture lines in
 * {@code btai_loop_match/android_predictions.log}, a summary in {@code btai_loop_match_done.json}.
 *
 * Trigger file contract:
 * {@code {"babyID": "...", "tz": "...", "screenshots": true, "captures": [{"name": ".", "now": .}]}}
 */
public final class BTAILoopMatchRun {

    /**
     * Progress and milestones are logged at warn level, failures at error level, so both show
     * without debug logging.
     */
    static final XLogger log = XLoggerFactory.getXLogger(BTAILoopMatchRun.class);

    /**
     * startDump casts this to Application, so when only the dump trigger exists the context passed
     * to autoStartIfRequested must be the Application itself.
     */
    private final Context app;
    private String babyID;
    /**
     * Only echoed in the log next to the device's zone; nothing here changes the zone to match it.
     */
    private String tz;
    /**
     * names and times are parallel: index i in both describes the same capture, in trigger order.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Double> times = new ArrayList<>();
    private boolean screenshots;

    private BTAILoopMatchRun(Context app) { this.app = app; }

    /**
     * Once set, this is never cleared, so at most one replay or dump starts per process, even if
     * that one failed early.
     */
    private static BTAILoopMatchRun shared;

    public static void autoStartIfRequested(Context ctx) {
        // btai_loop_match_run.json requests a replay, btai_loop_dump_run.json a live card dump.
        File trigger = new File(ctx.getFilesDir(), "btai_loop_match_run.json");
        File dumpTrigger = new File(ctx.getFilesDir(), "btai_loop_dump_run.json");
        // Does nothing if a run already started or neither trigger file exists; when both exist
        // the replay trigger wins.
        if (shared != null || (!trigger.isFile() && !dumpTrigger.isFile())) return;
        shared = new BTAILoopMatchRun(ctx);
        if (trigger.isFile()) shared.start(trigger);
        else shared.startDump(dumpTrigger);
    }

    /**
     * Unlike startDump, this leaves the trigger file in place after reading it.
     */
    private void start(File trigger) {
        try (FileReader reader = new FileReader(trigger)) {
            JsonObject spec = JsonParser.parseReader(reader).getAsJsonObject();
            // A missing babyID or captures key throws here, is caught below, and the replay never
            // starts.
            babyID = spec.get("babyID").getAsString();
            tz = spec.has("tz") ? spec.get("tz").getAsString() : "";
            // Defaults to false unless the key is present and true.
            screenshots = spec.has("screenshots") && spec.get("screenshots").getAsBoolean();
            JsonArray caps = spec.getAsJsonArray("captures");
            for (int i = 0; i < caps.size(); i++) {
                JsonObject c = caps.get(i).getAsJsonObject();
                names.add(c.get("name").getAsString());
                // Capture instants are seconds since the epoch; they are multiplied by 1000
                // wherever they become a Date.
                times.add(c.get("now").getAsDouble());
            }
        } catch (Exception e) {
            log.error("btai loop match: bad trigger: " + e);
            return;
        }
        // A dedicated thread keeps the replay, including a model wait of up to ten minutes, off
        // the main thread. quitSafely in the finally ends that thread after its one task, whether
        // run succeeded or threw.
        HandlerThread t = new HandlerThread("btai-loop-match");
        t.start();
        new Handler(t.getLooper()).post(() -> {
            try {
                run();
            } catch (Throwable e) {
                log.error("btai loop match: FAILED: " + e, e);
            } finally {
                t.quitSafely();
            }
        });
    }

    private void run() throws Exception {
        File outDir = new File(app.getFilesDir(), "btai_loop_match");
        outDir.mkdirs();
        File shotDir = new File(outDir, "screenshots");
        if (screenshots) shotDir.mkdirs();

        // Reads the app's own database directly; the replay wraps this store in AsOf for each
        // capture.
        BTAIDatabaseEventStore store = new BTAIDatabaseEventStore(app.getDatabasePath("babytracker.db"));
        BTAIPredictor predictor = BTAIPredictor.getShared();
        BTAIModelDownloader downloader = BTAIModelDownloader.getShared();
        // The gate ignores the model ID it is given and answers only from the age.
        BTAIWhatsNextLogic.ModelsGate gate = (currentModelID, ageDays) -> downloader.modelsReady(ageDays);

        BTAIEvents.BabyInfo info = store.babyInfo(babyID);
        // An unknown baby aborts before the log is opened, so no done file is written.
        if (info == null) {
            log.error("btai loop match: baby " + babyID + " not in the database");
            return;
        }
        // Age comes from the first capture only, so every capture uses this one bucket and its
        // models. An empty captures list throws here and is logged as FAILED by start.
        int ageDays = BTAIDateMath.dateDiffDays(info.dob, times.get(0));
        BTAIAgeBucket bucket = BTAIAgeBucket.forAgeDays(ageDays);
        log.warn("btai loop match: baby=" + babyID + " ageDays=" + ageDays
                + " bucket=" + bucket.folderName + " captures=" + times.size()
                + " tz=" + TimeZone.getDefault().getID() + " (want " + tz + ")");
        // The callback counts down whether or not the download succeeded, so a failed download
        // still continues; only a timeout aborts the run.
        if (!downloader.modelsReady(ageDays)) {
            log.warn("btai loop match: downloading models for " + bucket.folderName);
            CountDownLatch latch = new CountDownLatch(1);
            downloader.ensureModels(ageDays, (ok, error) -> {
                log.warn("btai loop match: model download ok=" + ok
                        + (error != null ? " err=" + error.getMessage() : ""));
                latch.countDown();
            });
            if (!latch.await(10, TimeUnit.MINUTES)) {
                log.error("btai loop match: model download timed out");
                return;
            }
        }

        // SimpleDateFormat uses the device's default zone, which is why the log header records
        // deviceTz.
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // A single WalkMemo is passed to every compute call, in capture order, for the whole
        // replay.
        BTAIWhatsNextLogic.WalkMemo memo = new BTAIWhatsNextLogic.WalkMemo();
        // Views built from the bare application context would lack the app theme's attributes, so
        // the card is inflated through this themed wrapper.
        Context themed = new ContextThemeWrapper(app, R.style.AppThemeNormal1);
        // Card width is the screen width minus 10 dp on each side. Example: 1080 px at density
        // 2.625 gives (int) 26.25 = 26, so 1080 - 52 = 1028 px.
        int widthPx = app.getResources().getDisplayMetrics().widthPixels
                - 2 * (int) (10 * app.getResources().getDisplayMetrics().density);

        long started = System.currentTimeMillis();
        // Opening a PrintWriter on the file truncates any log from an earlier replay.
        PrintWriter out = new PrintWriter(new File(outDir, "android_predictions.log"));
        int rendered = 0;
        try {
            out.println("# babyID=" + babyID + " ageDays=" + ageDays + " bucket=" + bucket.folderName
                    + " deviceTz=" + TimeZone.getDefault().getID() + " captures=" + times.size());
            for (int i = 0; i < times.size(); i++) {
                double now = times.get(i);
                String name = names.get(i);
                // The logic only sees events up to this capture's instant.
                BTAIWhatsNextLogic.Outcome outcome = BTAIWhatsNextLogic.compute(
                        babyID, now, new AsOf(store, now), predictor, gate, memo);
                // Example line: "nap1.png\tnow=14:05:00\tRAW state=content p50=... feed=...
                // diaper=...\tSHOWN \"...\" \"...\"". The SHOWN part appears only when the card
                // rendered.
                StringBuilder line = new StringBuilder();
                line.append(name).append(".png").append("\tnow=")
                        .append(hm.format(new Date((long) (now * 1000)))).append('\t')
                        .append(raw(outcome, now, hm));
                File shot = screenshots ? new File(shotDir, name + ".png") : null;
                List<String> shown = shownStrings(themed, outcome, now, widthPx, shot);
                // A null result means rendering failed: the line is still written with its RAW
                // part, but rendered is not incremented.
                if (shown != null) {
                    rendered++;
                    line.append("\tSHOWN");
                    // Newlines inside a string are escaped so each capture stays on one log line.
                    for (String fact : shown) line.append(' ').append('"').append(fact.replace("\n", "\\n")).append('"');
                }
                out.println(line);
                if ((i + 1) % 200 == 0) log.warn("btai loop match: " + (i + 1) + "/" + times.size());
            }
        } finally {
            // Closed even if compute throws, but the exception then skips the done file below.
            out.close();
        }
        // Elapsed time is truncated to whole seconds.
        int seconds = (int) ((System.currentTimeMillis() - started) / 1000);
        // The done file appears only after every capture has been processed, so its presence marks
        // a finished replay.
        try (PrintWriter done = new PrintWriter(new File(app.getFilesDir(), "btai_loop_match_done.json"))) {
            done.println("{\"captures\": " + times.size() + ", \"rendered\": " + rendered
                    + ", \"seconds\": " + seconds + "}");
        }
        log.warn("btai loop match: DONE " + times.size() + " captures in " + seconds + "s");
    }

    // ---- live card dump ----

    /**
     * Reads a single capture from the trigger, then waits for the next resumed activity and dumps
     * the strings its live card shows.
     */
    private void startDump(File trigger) {
        // These locals shadow the fields; the dump trigger has top-level babyID, name and now keys
        // instead of a captures array.
        String babyID;
        String checkedAt;
        double now;
        try (FileReader reader = new FileReader(trigger)) {
            JsonObject spec = JsonParser.parseReader(reader).getAsJsonObject();
            babyID = spec.get("babyID").getAsString();
            checkedAt = spec.get("name").getAsString();
            now = spec.get("now").getAsDouble();
        } catch (Exception e) {
            log.error("btai loop dump: bad trigger: " + e);
            return;
        }
        // Deleted only after a successful parse, so the next launch does not dump again; a
        // malformed trigger stays on disk.
        trigger.delete();
        Application app = (Application) this.app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                // Unregistering first means only the first activity resumed after registration is
                // dumped.
                app.unregisterActivityLifecycleCallbacks(this);
                waitForCard(activity, babyID, checkedAt, now, 0);
            }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    /**
     * The previous poll's strings, compared against the next poll to decide when the card has
     * stopped changing; starts empty.
     */
    private List<String> lastShown = new ArrayList<>();

    /** Polls until the card's shown strings stop changing (or 40 tries pass), then dumps it. */
    private void waitForCard(Activity activity, String babyID, String name, double now, int attempt) {
        // Each attempt runs 250 ms later on the main looper. Attempts run 0 through 40, so at most
        // 41 polls (about 10.25 s) pass before dumping regardless.
        new Handler(app.getMainLooper()).postDelayed(() -> {
            View host = activity.findViewById(R.id.btai_whatsnext_card);
            List<String> seen = new ArrayList<>();
            // A missing, hidden or zero-width card yields no strings, which can never count as
            // settled, so polling continues.
            if (host != null && host.getVisibility() == View.VISIBLE && host.getWidth() > 0) {
                collect(host, seen);
            }
            // Settled needs at least three strings and an exact match with the previous poll, in
            // the same order.
            boolean settled = seen.size() >= 3 && seen.equals(lastShown);
            lastShown = seen;
            if (!settled && attempt < 40) {
                waitForCard(activity, babyID, name, now, attempt + 1);
                return;
            }
            // On timeout host may be null or not yet settled; freezeAndDump still runs.
            freezeAndDump(activity, host, babyID, name, now);
        }, 250);
    }

    private void freezeAndDump(Activity activity, View card, String babyID, String name, double now) {
        // Recompute the outcome for the raw part of the dump line.
        BTAIWhatsNextLogic.Outcome outcome = null;
        try {
            BTAIModelDownloader dl = BTAIModelDownloader.getShared();
            // This uses the unwrapped store and a fresh WalkMemo, so unlike the replay, compute
            // here can see events later than now.
            outcome = BTAIWhatsNextLogic.compute(babyID, now,
                    new BTAIDatabaseEventStore(app.getDatabasePath("babytracker.db")),
                    BTAIPredictor.getShared(), (m, d) -> dl.modelsReady(d),
                    new BTAIWhatsNextLogic.WalkMemo());
        } catch (Throwable e) {
            log.error("btai loop dump: compute failed: " + e);
        }
        // Pin the card's clock to the capture instant before repainting.
        BTAIWhatsNextCardView.clockOverrideSeconds = now;
        boolean repainted = false;
        // A null or non-card host skips the repaint, and a failed compute leaves outcome null,
        // which also skips it.
        if (card instanceof BTAIWhatsNextCardView && outcome != null) {
            try {
                BTAIWhatsNextCardView live = (BTAIWhatsNextCardView) card;
                // Only content states are repainted from the recomputed outcome.
                if (outcome.kind == BTAIWhatsNextLogic.Kind.AWAKE
                        || outcome.kind == BTAIWhatsNextLogic.Kind.ASLEEP
                        || outcome.kind == BTAIWhatsNextLogic.Kind.ASLEEP_NO_ESTIMATE) {
                    live.showOutcome(outcome, false);
                    repainted = true;
                }
            } catch (Throwable e) {
                log.error("btai loop dump: repaint failed: " + e);
            }
        }
        // An effectively final copy so the delayed lambda can capture it.
        final BTAIWhatsNextLogic.Outcome computed = outcome;
        new Handler(app.getMainLooper()).postDelayed(() -> {
            ArrayList<String> shown = new ArrayList<>();
            // The card is looked up again after the delay rather than reusing the earlier
            // reference.
            View frozen = activity.findViewById(R.id.btai_whatsnext_card);
            if (frozen != null && frozen.getVisibility() == View.VISIBLE) {
                collect(frozen, shown);
            }
            writeDump(name, now, computed, shown);
        }, repainted ? 300 : 0); // give the repaint its frame
    }

    private void writeDump(String name, double now, BTAIWhatsNextLogic.Outcome outcome, List<String> shown) {
        // If compute failed, nothing is written even though strings may have been collected.
        if (outcome == null) return;
        try {
            SimpleDateFormat hm = new SimpleDateFormat("HH:mm:ss", Locale.US);
            StringBuilder line = new StringBuilder(name).append(".png").append("\tnow=")
                    .append(hm.format(new Date((long) (now * 1000)))).append('\t')
                    .append(raw(outcome, now, hm)).append("\tSHOWN");
            for (String fact : shown) line.append(' ').append('"').append(fact.replace("\n", "\\n")).append('"');
            File out = new File(app.getFilesDir(), "btai_loop_dump.log");
            // Opened in append mode, so successive dumps accumulate in one file, unlike the replay
            // log, which is truncated.
            try (PrintWriter writer = new PrintWriter(new FileWriter(out, true))) {
                writer.println(line);
            }
            log.warn("btai loop dump: " + name + " strings=" + shown.size());
        } catch (Throwable e) {
            log.error("btai loop dump: failed: " + e, e);
        }
    }

    /** The un-phrased scheduler facts — written directly, never derived from the card's words. */
    private String raw(BTAIWhatsNextLogic.Outcome outcome, double now, SimpleDateFormat hm) {
        String kind;
        // The three content kinds collapse to "content"; any kind not listed falls back to its
        // enum name.
        switch (outcome.kind) {
            case AWAKE:
            case ASLEEP:
            case ASLEEP_NO_ESTIMATE: kind = "content"; break;
            case NEEDS_MODELS: kind = "needsModels"; break;
            case NO_DATA: kind = "noData"; break;
            case STALE_DATA: kind = "staleData"; break;
            case STALE_LONG_SLEEP: kind = "staleLongSleep"; break;
            case STALE_RUNNING_SLEEP: kind = "staleRunningSleep"; break;
            case BABY_TOO_OLD: kind = "babyTooOld"; break;
            default: kind = outcome.kind.name(); break;
        }
        StringBuilder r = new StringBuilder("RAW state=").append(kind);
        // Sleeping states report sleep start, predicted wake and its band; every other kind,
        // including the message states, reports onset p50 and its band.
        if (outcome.kind == BTAIWhatsNextLogic.Kind.ASLEEP || outcome.kind == BTAIWhatsNextLogic.Kind.ASLEEP_NO_ESTIMATE) {
            r.append(" sleepStart=").append(at(outcome.sleepStart, now, hm))
                    .append(" wake=").append(at(outcome.predictedWake, now, hm))
                    .append(" band=[").append(at(outcome.wakeLow, now, hm)).append("..")
                    .append(at(outcome.wakeHigh, now, hm)).append(']');
        } else {
            r.append(" p50=").append(at(outcome.onsetP50, now, hm))
                    .append(" band=[").append(at(outcome.onsetLow, now, hm)).append("..")
                    .append(at(outcome.onsetHigh, now, hm)).append(']');
            // Only present when the logic supplied it, printed to one decimal minute.
            if (outcome.expectedSleepMinutes != null)
                r.append(String.format(Locale.US, " expectedSleep=%.1fm", outcome.expectedSleepMinutes));
        }
        r.append(" feed=").append(at(outcome.feed, now, hm))
                .append(" diaper=").append(at(outcome.diaper, now, hm));
        return r.toString();
    }

    /**
     * Null prints "-". Otherwise it prints the clock time plus the signed offset from now in
     * minutes: t = now + 90 gives "(+1.5m)", and t = now - 30 gives "(-0.5m)".
     */
    private String at(Double t, double now, SimpleDateFormat hm) {
        if (t == null) return "-";
        return hm.format(new Date((long) (t * 1000)))
                + String.format(Locale.US, "(%+.1fm)", (t - now) / 60.0);
    }

    /**
     * Paints the scheduler outcome into the real card at a real width and harvests the glyphs a
     * user would see: plain text views directly, the timeline by replaying its draw onto a text
     * recorder, and a PNG of the card when one is wanted.
     */
    private List<String> shownStrings(Context themed, BTAIWhatsNextLogic.Outcome outcome,
                                      double now, int widthPx, File screenshot) {
        List<String> shown;
        try {
            // Pin the card's clock to the capture instant for this measure and draw only;
            // cleared again in the finally block.
            BTAIWhatsNextCardView.clockOverrideSeconds = now;
            // A new card for every capture, so no view state carries over from the previous one.
            BTAIWhatsNextCardView card = new BTAIWhatsNextCardView(themed);
            // Each non-content kind maps to the same message or overlay the card uses; the default
            // branch covers the content kinds and any other.
            switch (outcome.kind) {
                case NEEDS_MODELS -> card.showLoadingOverlay(true);
                case NO_DATA -> card.showMessage(themed.getString(R.string.btai_state_no_data));
                case STALE_DATA -> card.showMessage(themed.getString(R.string.btai_state_stale));
                case STALE_LONG_SLEEP -> card.showMessage(
                        BTAIWhatsNextCardView.stateMessage(themed, R.string.btai_state_stale_long_sleep));
                case STALE_RUNNING_SLEEP -> card.showMessage(
                        BTAIWhatsNextCardView.stateMessage(themed, R.string.btai_state_stale_running_sleep));
                case BABY_TOO_OLD -> card.showMessage(themed.getString(R.string.btai_state_baby_too_old));
                default -> card.showOutcome(outcome, false);
            }
            // Width is forced exactly; unspecified height lets the card take its natural height.
            card.measure(View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Layout assigns child sizes; without it the timeline would have zero size and
            // paintedText would return nothing.
            card.layout(0, 0, card.getMeasuredWidth(), card.getMeasuredHeight());

            shown = new ArrayList<>();
            collect(card, shown);
            if (screenshot != null) {
                // Math.max guards a zero-size card, since Bitmap.createBitmap rejects a width or
                // height of zero.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(card.getMeasuredWidth(), 1),
                        Math.max(card.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Painting white first gives the PNG an opaque background behind the card's
                // transparent areas.
                canvas.drawColor(Color.WHITE);
                card.draw(canvas);
                try (FileOutputStream fos = new FileOutputStream(screenshot)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                bitmap.recycle();
            }
        } catch (Throwable e) {
            log.error("btai loop match: render failed at " + now + ": " + e);
            return null;
        } finally {
            BTAIWhatsNextCardView.clockOverrideSeconds = null;
        }
        return shown;
    }

    /**
     * Depth-first walk in child order. Hidden or almost fully transparent views are pruned with
     * their whole subtree, as is the info view. A timeline view is read by replaying its draw, and
     * its children are not walked.
     */
    private void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() < 0.01f) return;
        if (view.getId() == R.id.btai_info) return; // skip the info view
        if (view instanceof BTAITimelineView) {
            out.addAll(paintedText(view));
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // TextViews with empty text add nothing.
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /**
     * Renders the timeline onto a recording canvas backed by a throwaway bitmap and returns the
     * drawn strings in draw order. A zero-size view returns an empty list, and a draw that throws
     * still keeps whatever was recorded before it failed.
     */
    private List<String> paintedText(View timeline) {
        List<String> texts = new ArrayList<>();
        if (timeline.getWidth() <= 0 || timeline.getHeight() <= 0) return texts;
        Bitmap bitmap = Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888);
        TextRecorder recorder = new TextRecorder(bitmap);
        try {
            timeline.draw(recorder);
        } catch (Throwable e) {
            log.warn("btai loop match: timeline replay failed: " + e);
        }
        bitmap.recycle();
        return recorder.texts;
    }

    /** A canvas that records every non-empty string drawn on it. */
    private static final class TextRecorder extends android.graphics.Canvas {
        final List<String> texts = new ArrayList<>();

        TextRecorder(Bitmap bitmap) { super(bitmap); }

        private void keep(String t) {
            if (t != null && !t.isEmpty()) texts.add(t);
        }

        /**
         * Each override records the string and then still draws it. Only these four drawText
         * overloads record; text reaching the canvas through any other call is not captured.
         */
        @Override public void drawText(String text, float x, float y, Paint paint) {
            keep(text); super.drawText(text, x, y, paint);
        }
        @Override public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            // end is exclusive, matching the range that super.drawText draws.
            keep(text.substring(start, end)); super.drawText(text, start, end, x, y, paint);
        }
        @Override public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            keep(text.subSequence(start, end).toString()); super.drawText(text, start, end, x, y, paint);
        }
        @Override public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            keep(new String(text, index, count)); super.drawText(text, index, count, x, y, paint);
        }
    }

    /** Hides every event that lies after {@code now}. */
    private static final class AsOf implements BTAIEventSource {
        private final BTAIEventSource inner;
        private final double now;

        AsOf(BTAIEventSource inner, double now) {
            this.inner = inner;
            this.now = now;
        }

        /**
         * A null end becomes now; otherwise the earlier of the two. Example: end = now + 3600
         * becomes now, while end = now - 60 is unchanged.
         */
        private Double cap(Double until) {
            return until == null ? now : Math.min(until, now);
        }

        @Override
        public BTAIEvents.BabyInfo babyInfo(String babyID) {
            return inner.babyInfo(babyID);
        }

        @Override
        public List<BTAIEvents.SleepEvent> sleeps(String babyID, Double start, Double end) {
            List<BTAIEvents.SleepEvent> out = new ArrayList<>();
            // The query end is capped at now, then any sleep whose wake time is after now is
            // dropped entirely, including one that began before now.
            for (BTAIEvents.SleepEvent s : inner.sleeps(babyID, start, cap(end))) {
                if (s.wakeTime() <= now) out.add(s);
            }
            return out;
        }

        @Override
        public BTAIEvents.SleepEvent lastSleepRow(String babyID, double before) {
            // The before bound is capped at now. A row still running at now is re-created with
            // duration 0.0, so its end after now is not exposed; rows that already have zero
            // duration pass through unchanged.
            BTAIEvents.SleepEvent row = inner.lastSleepRow(babyID, Math.min(before, now));
            if (row == null) return null;
            if (row.duration > 0 && row.wakeTime() > now) {
                return new BTAIEvents.SleepEvent(row.time, 0.0);
            }
            return row;
        }

        @Override
        public BTAIEvents.SleepEvent latestSleepIgnoringDurationCap(String babyID) {
            // The inner call has no time bound, so a row starting after now must be dropped
            // explicitly here.
            BTAIEvents.SleepEvent row = inner.latestSleepIgnoringDurationCap(babyID);
            if (row == null || row.time > now) return null;
            if (row.duration > 0 && row.wakeTime() > now) {
                return new BTAIEvents.SleepEvent(row.time, 0.0);
            }
            return row;
        }

        @Override
        public List<BTAIEvents.FeedEvent> feeds(String babyID, Double start, Double end) {
            // Only the end is capped; the start bound is passed through unchanged.
            return inner.feeds(babyID, start, cap(end));
        }

        @Override
        public List<BTAIEvents.DiaperEvent> diapers(String babyID, Double start, Double end) {
            return inner.diapers(babyID, start, cap(end));
        }

        @Override
        public List<BTAIEvents.TemperatureEvent> temperatures(String babyID, Double start, Double end) {
            return inner.temperatures(babyID, start, cap(end));
        }

        @Override
        public BTAIEvents.TimedValue lastWeightG(String babyID, double before) {
            // Capping before at now keeps later measurements hidden; the same rule applies to
            // length below.
            return inner.lastWeightG(babyID, Math.min(before, now));
        }

        @Override
        public BTAIEvents.TimedValue lastLengthMm(String babyID, double before) {
            return inner.lastLengthMm(babyID, Math.min(before, now));
        }

        @Override
        public Double firstSolidTime(String babyID) {
            Double t = inner.firstSolidTime(babyID);
            // A first solid after now is reported as never having happened.
            return (t == null || t > now) ? null : t;
        }

        @Override
        public double timezoneOffset(double atTime) {
            // Timezone offsets and baby info do not depend on the capture instant, so both pass
            // straight through.
            return inner.timezoneOffset(atTime);
        }
    }
}
