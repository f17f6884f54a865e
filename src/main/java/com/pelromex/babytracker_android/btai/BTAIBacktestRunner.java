/*
 * Runs an unattended, one-account-at-a-time replay of the local sync database. It reads the
 * account range and credentials from a JSON config, binds SyncService, and takes each account
 * through join, sync settling, model-pack download, replay on a worker thread and disconnect
 * before it picks the next account. Each phase is chained from the previous phase's callback or
 * from a delayed post on one main-looper Handler. A single phaseTimeout runnable guards the
 * current phase. The done list and failed map decide which account comes next and are rewritten to
 * the progress file after each outcome.
 */
package com.pelromex.babytracker_android.btai;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.sync.SyncCallback;
import com.pelromex.babytracker_android.sync.SyncResult;
import com.pelromex.babytracker_android.sync.SyncService;

import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Sequential multi-account replay runner.
 *
 * Configured by btai_backtest_run.json (emailPattern, password, from, to).
 * Progress persists in btai_backtest_progress.json so finished and failed
 * accounts are skipped; per-account CSV + summary land in btai_backtest/.
 *
 * Per account: join group -> sync quiescence (two identical per-table counts
 * in a row, at most 120 rounds) -> ensure all model packs -> replay ->
 * write artifacts -> disconnect -> next account.
 */
public final class BTAIBacktestRunner implements ServiceConnection {
    static final XLogger log = XLoggerFactory.getXLogger(BTAIBacktestRunner.class);
    /**
     * Process-wide single runner: startShared creates one only while this is null, and it is never
     * reset, so later requests in the same process do nothing.
     */
    private static BTAIBacktestRunner shared;

    // Work dir: external files if the config was placed there, internal files otherwise.
    private static File baseDir(final Context context) {
        // getExternalFilesDir may return null when shared storage is unavailable, and that case
        // falls through to internal storage.
        final File ext = context.getExternalFilesDir(null);
        if (ext != null && new File(ext, "btai_backtest_run.json").isFile())
            return ext; // user seeded the config here -> this is the dir
        return context.getFilesDir();
    }

    /**
     * Only the presence of the config file triggers a run; its contents are not read until
     * start().
     */
    public static void autoStartIfRequested(final Context context) {
        // The run is requested by placing its config file in the work dir.
        if (new File(baseDir(context), "btai_backtest_run.json").isFile()) startShared(context);
    }

    private static void startShared(final Context context) {
        if (shared == null) {
            shared = new BTAIBacktestRunner(context);
            shared.start();
        }
    }

    private final Context context;
    /**
     * Sequencing, timeouts and the replay outcome are posted through this handler so they run on
     * the main looper.
     */
    private final Handler mainHandler;
    private final File filesDir;
    private final File reportDir;
    private final File progressFile;
    /**
     * Set in onServiceConnected and cleared on disconnect; the phases call it without a null
     * check, so the loop must only start after the connection.
     */
    private SyncService syncService;

    private String emailPattern;
    private String password;
    /**
     * Inclusive range of numbers substituted into emailPattern.
     */
    private int from;
    private int to;
    private final List<String> done = new ArrayList<>();
    /**
     * Maps each account to its failure reason, in insertion order. It also serves as the marker
     * that late callbacks check to see whether a deadline already ended an account.
     */
    private final Map<String, String> failed = new LinkedHashMap<>();

    /**
     * All paths are fixed here from baseDir, so moving the config file later does not change where
     * progress and reports go.
     */
    private BTAIBacktestRunner(final Context context) {
        this.context = context;
        mainHandler = new Handler(context.getMainLooper());
        filesDir = baseDir(context);
        reportDir = new File(filesDir, "btai_backtest");
        progressFile = new File(filesDir, "btai_backtest_progress.json");
    }

    private void start() {
        try {
            // A missing key makes cfg.get return null and the getAs call throw, which lands in the
            // catch and aborts before the service is bound.
            final JsonObject cfg = JsonParser.parseReader(
                    new FileReader(new File(filesDir, "btai_backtest_run.json")))
                    .getAsJsonObject();
            emailPattern = cfg.get("emailPattern").getAsString();
            password = cfg.get("password").getAsString();
            from = cfg.get("from").getAsInt();
            to = cfg.get("to").getAsInt();
        } catch (final Exception e) {
            log.error("btai backtest: cannot parse btai_backtest_run.json: " + e);
            return;
        }
        // Progress is loaded before any account is chosen so a restarted run resumes past finished
        // and failed accounts.
        loadProgress();
        // The report directory must exist before replay writes its CSV and summary.
        reportDir.mkdirs();
        log.warn("btai backtest: loop starting (" + from + ".." + to
                + "), done=" + done.size() + " failed=" + failed.size());
        // Bind the sync service; nextAccount() runs via onServiceConnected.
        context.bindService(new Intent(context, SyncService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        log.warn("btai backtest: sync service connected");
        syncService = ((SyncService.SyncBinder) service).getService();
        // Waits 5 seconds after connection before choosing the first account.
        mainHandler.postDelayed(this::nextAccount, 5000);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        syncService = null;
    }

    private void loadProgress() {
        try {
            final JsonObject p = JsonParser.parseReader(new FileReader(progressFile)).getAsJsonObject();
            final JsonArray d = p.getAsJsonArray("done");
            for (final JsonElement e : d) done.add(e.getAsString());
            // If done parses but failed is absent, the exception stops loading after done is
            // filled, so progress can be partially restored.
            final JsonObject f = p.getAsJsonObject("failed");
            for (final String k : f.keySet()) failed.put(k, f.get(k).getAsString());
        } catch (final Exception ignored) {
            // first run
        }
    }

    private void saveProgress() {
        // Rewrites the whole file from the in-memory state each time; PrintWriter truncates the
        // existing file.
        try (PrintWriter w = new PrintWriter(progressFile, "UTF-8")) {
            final JsonObject p = new JsonObject();
            final JsonArray d = new JsonArray();
            for (final String s : done) d.add(s);
            p.add("done", d);
            final JsonObject f = new JsonObject();
            for (final Map.Entry<String, String> e : failed.entrySet()) f.addProperty(e.getKey(), e.getValue());
            p.add("failed", f);
            w.println(new Gson().toJson(p));
        } catch (final Exception e) {
            log.error("btai backtest: cannot save progress: " + e);
        }
    }

    // ---- account sequencing -----------------------------------------------

    private void nextAccount() {
        String email = null;
        // Scans the range in order and takes the first formatted value found in neither list; e.g.
        // pattern tester%d with from=1, to=3 and tester1 done yields tester2. Failed accounts are
        // not retried, even after a restart.
        for (int n = from; n <= to; n++) {
            final String candidate = String.format(Locale.US, emailPattern, n);
            if (!done.contains(candidate) && !failed.containsKey(candidate)) {
                email = candidate;
                break;
            }
        }
        // Nothing left: the loop stops here and the service stays bound.
        if (email == null) {
            log.warn("btai backtest: ALL ACCOUNTS COMPLETE (done=" + done.size()
                    + " failed=" + failed.size() + ")");
            return;
        }
        log.warn("btai backtest: ==== account " + email + " ====");
        joinAndRun(email);
    }

    /**
     * Records and persists the reason at once, then tears down and advances to the next account.
     */
    private void fail(final String email, final String reason) {
        log.error("btai backtest: " + email + " FAILED: " + reason);
        failed.put(email, reason);
        saveProgress();
        disconnectThenNext();
    }

    // Per-phase deadline: on expiry the account is marked failed and the loop advances.
    private Runnable phaseTimeout;

    /**
     * Only one deadline is pending at a time because the previous one is removed first. seconds is
     * a long, so 7200 becomes 7,200,000 ms without int overflow.
     */
    private void armTimeout(final long seconds, final String email, final String phase) {
        clearTimeout();
        phaseTimeout = () -> fail(email, "timeout in " + phase);
        mainHandler.postDelayed(phaseTimeout, seconds * 1000);
    }

    private void clearTimeout() {
        if (phaseTimeout != null) mainHandler.removeCallbacks(phaseTimeout);
        phaseTimeout = null;
    }

    // ---- 1. join ----------------------------------------------------------

    private void joinAndRun(final String email) {
        joinAndRun(email, true);
    }

    /**
     * A non-zero result code is retried once after 10 seconds with retryLeft false; a second
     * non-zero code fails the account, while code 0 proceeds to quiescence.
     */
    private void joinAndRun(final String email, final boolean retryLeft) {
        armTimeout(1800, email, "join");
        log.warn("btai backtest: joining " + email);
        syncService.joinGroup(email, password, new SyncCallback() {
            @Override
            public void SyncPrograss(final SyncResult result) {
                log.info("btai backtest: join status: " + result.resultValue);
            }

            @Override
            public void SyncDone(final SyncResult result) {
                // The 30-minute join deadline is cancelled as soon as any final result arrives.
                clearTimeout();
                if (result.resultCode != 0) {
                    if (retryLeft) {
                        log.warn("btai backtest: join failed code=" + result.resultCode + " -> retrying in 10s");
                        mainHandler.postDelayed(() -> joinAndRun(email, false), 10000);
                    } else
                        fail(email, "join failed code=" + result.resultCode);
                    return;
                }
                log.warn("btai backtest: joined " + email + "; waiting for sync quiescence");
                waitForQuiescence(email, 0, null, 0);
            }
        }, null);
    }

    // ---- 2. quiescence ----------------------------------------------------

    private void waitForQuiescence(final String email, final int cleanRounds,
                                   final List<Integer> lastCounts, final int rounds) {
        // rounds counts sync checks from 0, so after 120 checks without settling, setup proceeds
        // to the model packs instead of failing.
        if (rounds >= 120) {
            log.warn("btai backtest: quiescence rounds exhausted; proceeding");
            ensureModels(email);
            return;
        }
        // Each check gets its own 25-minute deadline, re-armed every round.
        armTimeout(1500, email, "quiescence");
        syncService.checkNewTransactionRoutine(new SyncCallback() {
            @Override
            public void SyncPrograss(final SyncResult result) {
            }

            @Override
            public void SyncDone(final SyncResult result) {
                clearTimeout();
                final List<Integer> counts = recordCounts();
                // The first round (lastCounts null) gives 0, each later round with identical
                // counts adds 1, and any change resets to 0. Reaching 2 therefore takes three
                // identical snapshots in a row.
                final int clean = (lastCounts != null && counts.equals(lastCounts)) ? cleanRounds + 1 : 0;
                log.info("btai backtest: quiesce round=" + rounds + " counts=" + counts + " clean=" + clean);
                if (clean >= 2) {
                    log.warn("btai backtest: sync quiescent for " + email + "; counts=" + counts);
                    ensureModels(email);
                } else {
                    // The next check runs 8 seconds later and carries this round's counts forward
                    // for comparison.
                    mainHandler.postDelayed(() -> waitForQuiescence(email, clean, counts, rounds + 1), 8000);
                }
            }
        }, null);
    }

    /**
     * Row counts for seven tables in fixed order, so list equality compares table by table. A
     * count with no row gives -1. An open or query error appends -1 and stops, which leaves a
     * shorter list, and two identical failures still compare equal.
     */
    private List<Integer> recordCounts() {
        final List<Integer> counts = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("babytracker.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            for (final String table : new String[]{"Sleep", "Nursing", "Formula", "Pumped", "OtherFeed", "Diaper", "Baby"}) {
                try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
                    counts.add(c.moveToFirst() ? c.getInt(0) : -1);
                }
            }
        } catch (final RuntimeException e) {
            counts.add(-1);
        }
        return counts;
    }

    // ---- 3. model packs ---------------------------------------------------

    private void ensureModels(final String email) {
        // One 15-minute deadline covers downloading every bucket together, not each one.
        armTimeout(900, email, "models");
        log.warn("btai backtest: ensuring all model packs");
        // Mutable copy that ensureBucket consumes from the front.
        final ArrayList<BTAIAgeBucket> todo = new ArrayList<>(Arrays.asList(BTAIAgeBucket.values()));
        ensureBucket(email, todo);
    }

    private void ensureBucket(final String email, final List<BTAIAgeBucket> todo) {
        if (todo.isEmpty()) {
            clearTimeout();
            runBacktest(email);
            return;
        }
        // Buckets are ensured strictly one after another, each callback starting the next. The
        // empty-list case clears the deadline and begins replay.
        final BTAIAgeBucket b = todo.remove(0);
        BTAIModelDownloader.getShared().ensurePack(b, (ok, error) -> {
            if (failed.containsKey(email)) return; // deadline already ended this account
            if (!ok) {
                fail(email, "model pack " + b.folderName + " failed: " + (error != null ? error.getMessage() : "?"));
                return;
            }
            ensureBucket(email, todo);
        });
    }

    // ---- 4. replay --------------------------------------------------------

    private void runBacktest(final String email) {
        // Two-hour deadline for the whole replay; the work runs on a separate thread and its
        // outcome is posted back.
        armTimeout(7200, email, "backtest");
        log.warn("btai backtest: replay starting for " + email);
        new Thread(() -> {
            final long t0 = System.currentTimeMillis();
            try {
                final BTAIDatabaseEventStore source = new BTAIDatabaseEventStore(
                        context.getDatabasePath("babytracker.db"));
                final BTAIPredictor predictor = new BTAIPredictor(BTAIModelManager.getShared(), source);
                // If the Baby query fails this list is empty, and the account is still reported
                // done with zero rows.
                final List<String> babies = babyIDs();
                final List<BTAIBacktestCore.Row> rows = new ArrayList<>();
                for (final String babyID : babies)
                    rows.addAll(BTAIBacktestCore.replay(babyID, source, predictor));
                source.reconnect();
                final double elapsed = (System.currentTimeMillis() - t0) / 1000.0;
                final String base = email.replace("@", "_").replace(".", "_");
                BTAIBacktestCore.writeRowsCsv(new File(reportDir, base + "_rows.csv"), rows);
                // TreeMap keeps the meta keys in sorted order.
                final Map<String, Object> meta = new TreeMap<>();
                meta.put("account", email);
                meta.put("babies", babies);
                // Elapsed time in whole seconds, truncated.
                meta.put("seconds", (int) elapsed);
                BTAIBacktestCore.writeSummary(new File(reportDir, base + "_summary.json"), rows, meta);
                log.warn("btai backtest: " + email + " DONE -- " + rows.size() + " rows, "
                        + babies.size() + " babies, " + (int) elapsed + "s");
                // Posting back keeps done, failed and the timer on the main looper instead of the
                // worker thread.
                mainHandler.post(() -> {
                    if (failed.containsKey(email)) return; // deadline already ended this account
                    clearTimeout();
                    done.add(email);
                    saveProgress();
                    disconnectThenNext();
                });
            } catch (final Exception e) {
                log.error("btai backtest: replay failed: " + e);
                mainHandler.post(() -> {
                    if (failed.containsKey(email)) return; // deadline already ended this account
                    clearTimeout();
                    fail(email, "replay: " + e.getMessage());
                });
            }
        }, "btai-backtest").start();
    }

    /**
     * Reads every ID from Baby as a string. On a database error it logs and returns whatever was
     * read so far, possibly nothing.
     */
    private List<String> babyIDs() {
        final List<String> ids = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("babytracker.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT ID FROM Baby", null)) {
            while (c.moveToNext()) ids.add(c.getString(0));
        } catch (final RuntimeException e) {
            log.error("btai backtest: baby list failed: " + e);
        }
        return ids;
    }

    // ---- 5. teardown ------------------------------------------------------

    private void disconnectThenNext() {
        // When the configuration is not in sync mode there is nothing to disconnect, so the next
        // account is scheduled directly.
        if (!SingletoneHolder.getInstance(context).getConfiguration().isSync()) {
            mainHandler.postDelayed(this::nextAccount, 3000);
            return;
        }
        log.warn("btai backtest: disconnecting");
        syncService.disconnect(new SyncCallback() {
            @Override
            public void SyncPrograss(final SyncResult result) {
            }

            @Override
            public void SyncDone(final SyncResult result) {
                // Advances after 3 seconds whatever the disconnect result code is.
                mainHandler.postDelayed(BTAIBacktestRunner.this::nextAccount, 3000);
            }
        }, null);
    }
}
