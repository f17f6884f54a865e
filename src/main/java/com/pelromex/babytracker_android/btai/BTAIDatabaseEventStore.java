/*
 * Reads a baby's sleep, feed, diaper, temperature, growth and timezone rows from a SQLite file
 * through one lazily opened read-only connection and turns them into BTAIEvents values. Every read
 * goes through onDbThread, so opening and cursor iteration run on the wired Handler's looper
 * thread when one is set, and inline otherwise. When open fails it returns null, and reads then
 * yield empty lists or null instead of throwing. reconnect drops the handle so the next read opens
 * it again. Range queries grow their SQL with appendTimeBounds, which keeps placeholders and bound
 * arguments in the same order.
 */
package com.pelromex.babytracker_android.btai;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/** {@link BTAIEventSource} backed by a read-only SQLite connection to the tracker database. */
public final class BTAIDatabaseEventStore implements BTAIEventSource {
    static final XLogger log = XLoggerFactory.getXLogger(BTAIDatabaseEventStore.class);

    private final File databaseFile;
    /**
     * Guarded by this object's monitor through synchronized open and the lock in reconnect; null
     * or closed means the next read opens a new connection.
     */
    private SQLiteDatabase db;

    /** Handler of the database thread; null runs database work on the calling thread. */
    private volatile Handler dbThread;

    /**
     * Nothing is opened here; the file is first opened by the first read.
     */
    public BTAIDatabaseEventStore(File databaseFile) { this.databaseFile = databaseFile; }

    /** Wire the database thread all opens and queries are marshalled to. Unwired (null) runs
     *  them inline on the calling thread. */
    public void setDatabaseThread(Handler thread) {
        // The field is volatile, so a handler set from any thread is seen by later reads on other
        // threads.
        this.dbThread = thread;
        log.info("btai eventstore: db ops " + (thread != null
                ? "marshal to " + thread.getLooper().getThread().getName()
                : "run on the calling thread (db thread unwired)"));
    }

    /** Run {@code op} on the db thread and return its result. Runs inline when already there
     *  or when unwired. */
    private <T> T onDbThread(Callable<T> op) {
        // Read the field once, so the null check, the looper comparison and the post all use the
        // same handler even if setDatabaseThread runs concurrently.
        Handler t = dbThread;
        // Posting from the handler's own looper thread would deadlock, because task.get would wait
        // for a message that only this blocked thread could run; that case runs inline instead.
        if (t != null && Looper.myLooper() != t.getLooper()) {
            FutureTask<T> task = new FutureTask<>(op);
            // Handler.post returns false when the looper is quitting.
            if (t.post(task)) {
                try {
                    // Blocks the caller until the looper has run the task, so results written by
                    // the callable are complete on return.
                    return task.get();
                } catch (ExecutionException e) {
                    // Surface the failure on the caller's frame.
                    Throwable c = e.getCause();
                    // Unchecked failures are rethrown as they are; checked ones are wrapped.
                    if (c instanceof RuntimeException) throw (RuntimeException) c;
                    throw new RuntimeException(c);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the interrupted wait cleared before
                    // converting to an unchecked exception.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
            // Post refused (looper quitting) — fall through inline rather than block forever.
        }
        return callInline(op);
    }

    /**
     * Same exception contract as the posted path: RuntimeExceptions pass through unchanged and
     * checked exceptions are wrapped.
     */
    private static <T> T callInline(Callable<T> op) {
        try {
            return op.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private synchronized SQLiteDatabase open() {
        // Reuses a live handle; a handle that was closed is replaced by a fresh open.
        if (db != null && db.isOpen()) return db;
        try {
            db = SQLiteDatabase.openDatabase(databaseFile.getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            log.info("btai eventstore: read-only connection opened");
            return db;
        } catch (RuntimeException e) {
            // Reads are skipped while the database cannot be opened.
            log.error("btai eventstore: open FAILED " + e);
            // On failure db keeps its previous value and callers treat null as "skip this read".
            return null;
        }
    }

    /** Closes the read-only handle (on the db thread) so the next access reopens the database
     *  file at its current path. */
    public void reconnect() {
        // Runs on the db thread so the close cannot interleave with a query iterating a cursor
        // there.
        onDbThread(() -> {
            // Same monitor as the synchronized open, so open never sees a half-cleared handle.
            synchronized (BTAIDatabaseEventStore.this) {
                if (db != null) {
                    db.close();
                    log.info("btai eventstore: read-only connection dropped; reopens on next access");
                }
                db = null; // open() rebinds to the current path on the next read
                return null;
            }
        });
    }

    @Override
    public BTAIEvents.BabyInfo babyInfo(String babyId) {
        return onDbThread(() -> {
            SQLiteDatabase conn = open();
            if (conn == null) return null;
            try (Cursor c = conn.rawQuery(
                    "SELECT DOB, DueDay, Gender FROM Baby WHERE ID = ?", new String[]{babyId})) {
                if (!c.moveToFirst()) return null;
                double dob = c.getDouble(0);
                // A SQL NULL and a stored 0 both mean "no due day" after the next line.
                Double due = c.isNull(1) ? null : Double.valueOf(c.getDouble(1));
                if (due != null && due == 0) due = null;
                int gender = c.getInt(2);
                // A missing (non-positive) DOB falls back to the due day when there is one.
                if (dob <= 0 && due != null) dob = due;
                return new BTAIEvents.BabyInfo(dob, due, gender);
            } catch (RuntimeException e) {
                log.error("btai eventstore: babyInfo failed: " + e);
                // A query error is reported the same way as a missing baby row.
                return null;
            }
        });
    }

    @Override
    public List<BTAIEvents.SleepEvent> sleeps(String babyId, Double fromTime, Double toTime) {
        List<BTAIEvents.SleepEvent> out = new ArrayList<>();
        StringBuilder sql = new StringBuilder(
                "SELECT Time, Duration FROM Sleep WHERE BabyID = ? AND Duration > 0 AND Duration <= 720");
        List<String> args = new ArrayList<>();
        args.add(babyId);
        // Bounds are appended after the fixed WHERE clause, so their arguments follow babyId in
        // the same order.
        appendTimeBounds(sql, args, fromTime, toTime);
        sql.append(" ORDER BY Time");
        // The handler runs on the db thread, but query returns only after iteration finishes, so
        // out is complete before it is returned.
        query(sql.toString(), args, c -> out.add(
                new BTAIEvents.SleepEvent(c.getDouble(0), c.getInt(1))));
        return out;
    }

    @Override
    public BTAIEvents.SleepEvent lastSleepRow(String babyId, double beforeTime) {
        List<BTAIEvents.SleepEvent> out = new ArrayList<>(1);
        // Unlike sleeps, this has no duration filter, so the latest row at or before beforeTime is
        // returned even with a zero or very long duration.
        query("SELECT Time, Duration FROM Sleep WHERE BabyID = ? AND Time <= ? "
                        + "ORDER BY Time DESC LIMIT 1",
                listOf(babyId, String.valueOf(beforeTime)),
                c -> out.add(new BTAIEvents.SleepEvent(c.getDouble(0), c.getDouble(1))));
        return out.isEmpty() ? null : out.get(0);
    }

    @Override
    public BTAIEvents.SleepEvent latestSleepIgnoringDurationCap(String babyId) {
        List<BTAIEvents.SleepEvent> out = new ArrayList<>(1);
        // Keeps the positive-duration filter but drops the 720 upper bound used in sleeps.
        query("SELECT Time, Duration FROM Sleep WHERE BabyID = ? AND Duration > 0 "
                        + "ORDER BY Time DESC LIMIT 1",
                listOf(babyId),
                c -> out.add(new BTAIEvents.SleepEvent(c.getDouble(0), c.getInt(1))));
        return out.isEmpty() ? null : out.get(0);
    }

    @Override
    public List<BTAIEvents.FeedEvent> feeds(String babyId, Double fromTime, Double toTime) {
        List<BTAIEvents.FeedEvent> out = new ArrayList<>();
        StringBuilder nurse = new StringBuilder(
                "SELECT Time, LeftDuration + RightDuration + BothDuration FROM Nursing"
                        + " WHERE BabyID = ?");
        List<String> args = new ArrayList<>();
        args.add(babyId);
        appendTimeBounds(nurse, args, fromTime, toTime);
        nurse.append(" ORDER BY Time");
        // Nursing rows carry 0.0 as the bottle amount and the summed side durations as minutes.
        query(nurse.toString(), args, c -> out.add(
                new BTAIEvents.FeedEvent(c.getDouble(0), BTAIEvents.FEED_NURSING, 0.0,
                        BTAIEvents.normalizeNursingMins(c.getDouble(1)))));

        // Parallel arrays: index t pairs each table with its feed type, so both must keep the same
        // length and order.
        String[] bottleTables = {"Formula", "Pumped", "OtherFeed"};
        int[] types = {BTAIEvents.FEED_FORMULA, BTAIEvents.FEED_PUMPED, BTAIEvents.FEED_OTHER};
        for (int t = 0; t < bottleTables.length; t++) {
            StringBuilder bq = new StringBuilder(
                    "SELECT Time, Amount, IsEnglishScale FROM " + bottleTables[t] + " WHERE BabyID = ?");
            List<String> bargs = new ArrayList<>();
            bargs.add(babyId);
            appendTimeBounds(bq, bargs, fromTime, toTime);
            bq.append(" ORDER BY Time");
            // Copied into a final local so the lambda captures this iteration's type.
            final int type = types[t];
            // Bottle rows carry 0.0 nursing minutes; the unit flag is read per row, so mixed
            // scales in one table are each normalized.
            query(bq.toString(), bargs, c -> out.add(new BTAIEvents.FeedEvent(c.getDouble(0), type,
                    BTAIEvents.normalizeBottleMl(c.getDouble(1), c.getInt(2) == 1), 0.0)));
        }
        // The merged stream of all feed tables is sorted by time.
        out.sort((a, b) -> Double.compare(a.time, b.time));
        return out;
    }

    @Override
    public List<BTAIEvents.DiaperEvent> diapers(String babyId, Double fromTime, Double toTime) {
        List<BTAIEvents.DiaperEvent> out = new ArrayList<>();
        StringBuilder sql = new StringBuilder(
                "SELECT Time, Status, Amount FROM Diaper WHERE BabyID = ? AND Status IN (0, 1, 2)");
        List<String> args = new ArrayList<>();
        args.add(babyId);
        appendTimeBounds(sql, args, fromTime, toTime);
        sql.append(" ORDER BY Time");
        query(sql.toString(), args, c -> {
            int kind = BTAIEvents.normalizeDiaperType(c.getInt(1), c.getInt(2));
            if (kind >= 0) out.add(new BTAIEvents.DiaperEvent(c.getDouble(0), kind));
        });
        return out;
    }

    @Override
    public List<BTAIEvents.TemperatureEvent> temperatures(String babyId, Double fromTime, Double toTime) {
        List<BTAIEvents.TemperatureEvent> out = new ArrayList<>();
        StringBuilder sql = new StringBuilder(
                "SELECT Time, Temp FROM Temperature WHERE BabyID = ?");
        List<String> args = new ArrayList<>();
        args.add(babyId);
        appendTimeBounds(sql, args, fromTime, toTime);
        sql.append(" ORDER BY Time");
        query(sql.toString(), args, c -> {
            double celsius = BTAIEvents.normalizeTempC100(c.getDouble(1));
            // A NaN from the normalizer skips the row instead of storing it.
            if (!Double.isNaN(celsius)) {
                out.add(new BTAIEvents.TemperatureEvent(c.getDouble(0), celsius));
            }
        });
        return out;
    }

    @Override
    public BTAIEvents.TimedValue lastWeightG(String babyId, double beforeTime) {
        List<BTAIEvents.TimedValue> out = new ArrayList<>(1);
        // Weight > 0 skips growth rows that only record a length; lastLengthMm mirrors this with
        // Length > 0.
        query("SELECT Time, Weight, IsEnglishWeightScale FROM Growth "
                        + "WHERE BabyID = ? AND Weight > 0 AND Time <= ? ORDER BY Time DESC LIMIT 1",
                listOf(babyId, String.valueOf(beforeTime)),
                c -> out.add(new BTAIEvents.TimedValue(c.getDouble(0),
                        BTAIEvents.normalizeWeightG(c.getDouble(1), c.getInt(2) == 1))));
        return out.isEmpty() ? null : out.get(0);
    }

    @Override
    public BTAIEvents.TimedValue lastLengthMm(String babyId, double beforeTime) {
        List<BTAIEvents.TimedValue> out = new ArrayList<>(1);
        query("SELECT Time, Length, IsEnglishLengthScale FROM Growth "
                        + "WHERE BabyID = ? AND Length > 0 AND Time <= ? ORDER BY Time DESC LIMIT 1",
                listOf(babyId, String.valueOf(beforeTime)),
                c -> out.add(new BTAIEvents.TimedValue(c.getDouble(0),
                        BTAIEvents.normalizeLengthMm(c.getDouble(1), c.getInt(2) == 1))));
        return out.isEmpty() ? null : out.get(0);
    }

    @Override
    public Double firstSolidTime(String babyId) {
        List<Double> out = new ArrayList<>(1);
        // MIN over zero rows still returns one row holding NULL, so the null check is what turns
        // "no other feeds" into a null result.
        query("SELECT MIN(Time) FROM OtherFeed WHERE BabyID = ?", listOf(babyId),
                c -> { if (!c.isNull(0)) out.add(c.getDouble(0)); });
        return out.isEmpty() ? null : out.get(0);
    }

    @Override
    public double timezoneOffset(double atTime) {
        List<Double> out = new ArrayList<>(1);
        // The log holds no baby id, so the offset applies across babies.
        query("SELECT Timezone FROM TimezoneLog WHERE Time <= ? ORDER BY Time DESC LIMIT 1",
                listOf(String.valueOf(atTime)), c -> out.add(c.getDouble(0)));
        if (out.isEmpty()) {
            // Before the first logged change: the OLDEST log entry, not the system tz.
            query("SELECT Timezone FROM TimezoneLog ORDER BY Time LIMIT 1",
                    listOf(), c -> out.add(c.getDouble(0)));
        }
        // Example: entries at times 100 and 500 and atTime 50 find nothing in the first query, so
        // the entry at 100 is used. With no entries, the raw device offset in milliseconds is
        // converted to seconds, e.g. 3600000 becomes 3600.0.
        if (!out.isEmpty()) return out.get(0);
        // No log at all → the device's raw tz offset (DST not applied).
        return TimeZone.getDefault().getRawOffset() / 1000.0;
    }

    // --- internals -----------------------------------------------------------------------

    private interface RowHandler { void row(Cursor c); }

    /**
     * Each call is a separate task on the db thread; a handler that throws is caught like a query
     * error, so rows added before the failure stay in the caller's list.
     */
    private void query(String sql, List<String> args, RowHandler handler) {
        onDbThread(() -> {
            SQLiteDatabase conn = open();
            if (conn == null) return null; // read skipped while the database cannot be opened
            // Failures are caught per query, so one failing query does not drop the results
            // of the others.
            try (Cursor c = conn.rawQuery(sql, args.toArray(new String[0]))) {
                while (c.moveToNext()) handler.row(c);
            } catch (RuntimeException e) {
                log.error("btai eventstore: query failed: " + e);
            }
            return null;
        });
    }

    /**
     * A null bound leaves that side open. Example: fromTime 100 and toTime null appends " AND Time
     * >= ?" and the argument "100.0".
     */
    private static void appendTimeBounds(StringBuilder sql, List<String> args,
            Double fromTime, Double toTime) {
        if (fromTime != null) { sql.append(" AND Time >= ?"); args.add(String.valueOf(fromTime)); }
        if (toTime != null) { sql.append(" AND Time <= ?"); args.add(String.valueOf(toTime)); }
    }

    /**
     * Returns a new ArrayList that query turns into the bind-argument array; no arguments give an
     * empty array.
     */
    private static List<String> listOf(String... values) {
        List<String> list = new ArrayList<>(values.length);
        for (String v : values) list.add(v);
        return list;
    }
}
