/*
 * Carries out every read and write behind the database service: entries, babies and selection
 * kinds in SQLite, hidden-item lists and running-timer sessions in files, and the sync, backup,
 * CSV and PDF work built on them. Saves and deletes go through saveObject or deleteObject into
 * inTransaction, which wraps writeObject or removeObject so a row, its pictures and its sync log
 * rows commit or roll back together, then refreshes the widgets and the What's Next card. Reads
 * turn rows into objects with fromCursor for the table that tableFor names, and the chart, review
 * and progress methods add them up per local day, partly in SQL and partly in Java. The session
 * maps and pumpSession mirror the session files; each change to them is followed by storeSessions,
 * and the load methods must run before the session getters can see sessions from an earlier
 * process.
 */
package com.pelromex.babytracker_android.database;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.btai.BTAIWhatsNextController;
import com.pelromex.babytracker_android.component.BTWidgetHelper;
import com.pelromex.babytracker_android.component.BTWidgetHelper4;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.BCObject;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.BabyHolder;
import com.pelromex.babytracker_android.data_objects.Bath;
import com.pelromex.babytracker_android.data_objects.ChartAllStats;
import com.pelromex.babytracker_android.data_objects.ChartDiaperStats;
import com.pelromex.babytracker_android.data_objects.ChartFormulaStats;
import com.pelromex.babytracker_android.data_objects.ChartMedicationStats4;
import com.pelromex.babytracker_android.data_objects.ChartMedicationStatsItem4;
import com.pelromex.babytracker_android.data_objects.ChartNursingStats;
import com.pelromex.babytracker_android.data_objects.ChartOtherActivityStats4;
import com.pelromex.babytracker_android.data_objects.ChartOtherActivityStats;
import com.pelromex.babytracker_android.data_objects.ChartOtherActivityStatsItem4;
import com.pelromex.babytracker_android.data_objects.ChartOtherActivityStatsItem;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartPumpingStat;
import com.pelromex.babytracker_android.data_objects.ChartPumpingStats4;
import com.pelromex.babytracker_android.data_objects.ChartSleepStats4;
import com.pelromex.babytracker_android.data_objects.ChartSleepStats;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.ChartSupplementStats;
import com.pelromex.babytracker_android.data_objects.ChartSupplementStatsItem;
import com.pelromex.babytracker_android.data_objects.ChartTemperatureStats4;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.DiaperStatus;
import com.pelromex.babytracker_android.data_objects.EditableSelection;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;
import com.pelromex.babytracker_android.data_objects.EditableSelectionType;
import com.pelromex.babytracker_android.data_objects.Feed;
import com.pelromex.babytracker_android.data_objects.FeedDescription;
import com.pelromex.babytracker_android.data_objects.Formula;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.JoinGroupPictureList;
import com.pelromex.babytracker_android.data_objects.Journal;
import com.pelromex.babytracker_android.data_objects.Joy;
import com.pelromex.babytracker_android.data_objects.MainStats;
import com.pelromex.babytracker_android.data_objects.Medication;
import com.pelromex.babytracker_android.data_objects.MedicationSelection;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.MilestoneSelection;
import com.pelromex.babytracker_android.data_objects.MilestoneSelectionBabyExt;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.NursingSession;
import com.pelromex.babytracker_android.data_objects.NursingSessionState;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherActivityDescription;
import com.pelromex.babytracker_android.data_objects.OtherActivitySession;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.OtherFeedSelection;
import com.pelromex.babytracker_android.data_objects.Picture;
import com.pelromex.babytracker_android.data_objects.ProgressData;
import com.pelromex.babytracker_android.data_objects.ProgressDiaper;
import com.pelromex.babytracker_android.data_objects.ProgressExpressed;
import com.pelromex.babytracker_android.data_objects.ProgressFeed;
import com.pelromex.babytracker_android.data_objects.ProgressFormula;
import com.pelromex.babytracker_android.data_objects.ProgressLast;
import com.pelromex.babytracker_android.data_objects.ProgressNursing;
import com.pelromex.babytracker_android.data_objects.ProgressPump;
import com.pelromex.babytracker_android.data_objects.ProgressSleep;
import com.pelromex.babytracker_android.data_objects.Pump;
import com.pelromex.babytracker_android.data_objects.PumpSession;
import com.pelromex.babytracker_android.data_objects.Pumped;
import com.pelromex.babytracker_android.data_objects.ReviewData4;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.data_objects.ReviewStatInfo;
import com.pelromex.babytracker_android.data_objects.Sleep;
import com.pelromex.babytracker_android.data_objects.SleepPatternItemData;
import com.pelromex.babytracker_android.data_objects.StatDiaperCountDailySummary;
import com.pelromex.babytracker_android.data_objects.StatDiaperDailySummary;
import com.pelromex.babytracker_android.data_objects.StatDiaperInfo;
import com.pelromex.babytracker_android.data_objects.StatFeedCountDailySummary;
import com.pelromex.babytracker_android.data_objects.StatFeedInfo;
import com.pelromex.babytracker_android.data_objects.StatFormulaPumpedDailySummary;
import com.pelromex.babytracker_android.data_objects.StatLastBreastState;
import com.pelromex.babytracker_android.data_objects.StatLastBreastStateFeedType;
import com.pelromex.babytracker_android.data_objects.StatLastBreastStateFinishSide;
import com.pelromex.babytracker_android.data_objects.StatNursingDailySummary;
import com.pelromex.babytracker_android.data_objects.StatOtherActivityDailySummary;
import com.pelromex.babytracker_android.data_objects.StatPumpCountDailySummary;
import com.pelromex.babytracker_android.data_objects.StatPumpInfo4;
import com.pelromex.babytracker_android.data_objects.StatPumpingDailySummary4;
import com.pelromex.babytracker_android.data_objects.StatPumpingDailySummary;
import com.pelromex.babytracker_android.data_objects.StatSleepDailySummary4;
import com.pelromex.babytracker_android.data_objects.StatSleepDailySummary;
import com.pelromex.babytracker_android.data_objects.StatSleepInfo;
import com.pelromex.babytracker_android.data_objects.StatSupplementDailySummary;
import com.pelromex.babytracker_android.data_objects.StatsMedicationDailySummary;
import com.pelromex.babytracker_android.data_objects.Supplements4;
import com.pelromex.babytracker_android.data_objects.Temperature;
import com.pelromex.babytracker_android.data_objects.Vaccine;
import com.pelromex.babytracker_android.data_objects.VaccineSelection;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;
import com.pelromex.babytracker_android.pdf.PDFAllReport4;
import com.pelromex.babytracker_android.pdf.PDFBottleReport4;
import com.pelromex.babytracker_android.pdf.PDFDailyReport4;
import com.pelromex.babytracker_android.pdf.PDFDiaperReport4;
import com.pelromex.babytracker_android.pdf.PDFGrowthReport4;
import com.pelromex.babytracker_android.pdf.PDFJoyReport4;
import com.pelromex.babytracker_android.pdf.PDFMedicationReport4;
import com.pelromex.babytracker_android.pdf.PDFMilestoneReport4;
import com.pelromex.babytracker_android.pdf.PDFNursingReport4;
import com.pelromex.babytracker_android.pdf.PDFOtherActivityReport4;
import com.pelromex.babytracker_android.pdf.PDFPumpReport4;
import com.pelromex.babytracker_android.pdf.PDFReport4;
import com.pelromex.babytracker_android.pdf.PDFSleepReport4;
import com.pelromex.babytracker_android.pdf.PDFSupplementReport4;
import com.pelromex.babytracker_android.pdf.PDFTemperatureReport4;
import com.pelromex.babytracker_android.sync.DeviceSyncInfo;
import com.pelromex.babytracker_android.sync.SyncCallback;
import com.pelromex.babytracker_android.sync.SyncResult;
import com.pelromex.babytracker_android.sync.SyncService;
import com.pelromex.babytracker_android.sync.TransactionItem;
import com.pelromex.babytracker_android.sync.TransactionItemObject;
import com.pelromex.babytracker_android.sync.TransactionLogOpCode;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.BitmapUtilities;
import com.pelromex.babytracker_android.utility.Configuration;
import com.pelromex.babytracker_android.utility.DefaultValues;
import com.pelromex.babytracker_android.utility.GsonUtils;
import com.pelromex.babytracker_android.utility.URLUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Does the database work behind BTDatabaseService. Every method runs on the service's database
 * thread (DatabaseHandler calls them one at a time) and answers through the callback it is handed,
 * with the caller's callContext: resultCode 0 and resultValue on success, -1 and error on failure.
 * The callback runs on the main thread, since the screens update their views in it.
 * Times are stored as seconds (REAL), as the data objects' putValues and Cursor constructors do.
 * While sync is on, every change is written to TransactionLog for upload, and pictures to
 * PhotoList.
 */
public class BTDatabaseImple implements ServiceConnection {
    /**
     * Static so that the static file helpers readFile and writeFile can log through it as well as
     * the instance methods.
     */
    static final XLogger log = XLoggerFactory.getXLogger(BTDatabaseImple.class);

    /**
     * Always the application context, taken in the constructor; it serves files, settings,
     * broadcasts and the sync service binding for the life of this object.
     */
    private final Context context;
    /**
     * Opens the database lazily through getDb. The restore paths close it before swapping the
     * database file, and the next getDb call opens the new file.
     */
    private final BTSQLiteOpenHelper helper;

    /**
     * Bound in connectSync; null until the sync service is connected.
     */
    private SyncService syncService = null;

    /**
     * Running timer sessions, kept in the session files so they outlive the process. Nursing and
     * other-activity sessions are kept per baby ID; there is one pump session.
     */
    private final HashMap<String, NursingSession> nursingSessions = new HashMap<>();
    /**
     * Keyed by babyID of the session's baby, so a null baby uses the empty key. At most one
     * other-activity session exists per baby; putting a second one replaces the first.
     */
    private final HashMap<String, OtherActivitySession> otherActivitySessions = new HashMap<>();
    /**
     * Null means no pump timer is running; storeSessions then deletes the pump session file.
     */
    private PumpSession pumpSession = null;

    // Kinds of hidden lists; the selection kinds use EditableSelectionType values.
    private static final int HiddenTypeBaby = -1;
    /**
     * Both values are negative, so they never equal the positive selection-kind values that
     * hiddenType returns. hiddenFile and hiddenType must keep the same mapping, or a kind's IDs
     * would be read from one file and written to another.
     */
    private static final int HiddenTypeOtherFeed = -2;

    /**
     * Creates the helper without opening the database; the first getDb call opens it.
     */
    public BTDatabaseImple(Context context) {
        log.entry("BTDatabaseImple");
        // getApplicationContext is taken even when an application context is passed, so this
        // object never keeps an activity alive.
        this.context = context.getApplicationContext();
        this.helper = new BTSQLiteOpenHelper(this.context);
    }

    /**
     * Gives other classes the same helper, so they share one open database with this class.
     */
    public BTSQLiteOpenHelper getHelper() {
        return helper;
    }

    /**
     * Called for every statement rather than kept in a field, so after helper.close() in the
     * import and seed paths the next call opens the replaced file instead of using a closed
     * handle.
     */
    private SQLiteDatabase getDb() {
        return helper.getWritableDatabase();
    }

    // ============ sync connection ============

    public void connectSync() {
        // The binding completes asynchronously: syncService stays null until onServiceConnected
        // runs, and until then uploadIfSync does nothing and the start methods answer "sync is not
        // connected".
        log.entry("connectSync");
        Intent serviceIntent = new Intent(context, SyncService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, and this object receives the
        // connection events as the ServiceConnection.
        context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs on the main thread when the bind completes; from then on uploadIfSync and the start
     * methods can reach the service.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        log.entry("onServiceConnected");
        try {
            // The binder must be the service's SyncBinder; any other binder throws on the cast,
            // and syncService then stays null so sync requests fail cleanly.
            syncService = ((SyncService.SyncBinder) service).getService();
        } catch (Exception ex) {
            log.error("onServiceConnected exception: " + ex.getMessage());
            syncService = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        log.entry("onServiceDisconnected");
        // After a disconnect, uploads are skipped until the system reconnects and
        // onServiceConnected sets the service again.
        syncService = null;
    }

    /**
     * Read from the configuration on every call, so turning sync on or off affects the very next
     * write, log entry or picture queue.
     */
    private boolean isSync() {
        return SingletoneHolder.getInstance(context).getConfiguration().isSync();
    }

    /**
     * Asks the sync service to upload what is waiting, after a local change.
     */
    private void uploadIfSync() {
        // Both conditions are needed. While the service is unbound, logged rows stay in
        // TransactionLog for a later upload. While sync is off, logTransaction recorded nothing,
        // so there is nothing to send.
        if (syncService != null && isSync()) {
            syncService.uploadNewTransaction(true, null, null);
        }
    }

    // ============ results ============

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A null callback drops the result. Posting to the main looper means the callback always runs
     * after the database method has returned, in the order results were posted.
     */
    private void answer(final DatabaseCallback callback, final DatabaseResult result) {
        if (callback != null) {
            mainHandler.post(() -> callback.DatabaseDone(result));
        }
    }

    /**
     * resultCode 0 and the value are what every caller checks; error stays unset on success.
     */
    private void done(DatabaseCallback callback, Object callContext, Object value) {
        DatabaseResult result = new DatabaseResult();
        result.resultCode = 0;
        result.resultValue = value;
        result.callContext = callContext;
        answer(callback, result);
    }

    /**
     * The full stack trace goes to the log, while the caller receives only the message inside an
     * Error, with resultValue null.
     */
    private void failed(DatabaseCallback callback, Object callContext, Exception e) {
        if (e != null) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            log.error(e.getMessage() + "\r\n" + sw.toString());
        }
        DatabaseResult result = new DatabaseResult();
        result.resultCode = -1;
        result.resultValue = null;
        // A null exception still gives the caller a non-null error carrying a fixed message.
        result.error = new Error(e != null ? e.getMessage() : "database error");
        result.callContext = callContext;
        answer(callback, result);
    }

    /**
     * Answers what work returns, or the failure it throws.
     */
    private void answerWith(DatabaseCallback callback, Object callContext, java.util.concurrent.Callable<Object> work) {
        // Whatever work returns, including null, is answered as success. Any exception, including
        // the RuntimeException that dailyList throws, becomes a failure, so callers always get
        // exactly one answer.
        try {
            done(callback, callContext, work.call());
        } catch (Exception e) {
            failed(callback, callContext, e);
        }
    }

    // ============ helpers ============

    private static double sec(Date d) {
        // Converts to stored seconds with the milliseconds kept: a Date at 1,500 ms gives 1.5. A
        // null Date gives 0, so a null start matches every positive time and a null end matches
        // none.
        return d == null ? 0 : d.getTime() / 1000.0;
    }

    /**
     * Builds the text arguments for rawQuery. Dates become seconds, and every other value goes
     * through String.valueOf, so a null becomes the text "null" and an int such as 3 becomes "3".
     */
    private static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v instanceof Date) {
                // Plain seconds with milliseconds, never in exponent form.
                a[i] = String.format(java.util.Locale.US, "%.3f", sec((Date) v));
            } else {
                // Numbers passed as text still compare as numbers against REAL or INTEGER columns,
                // because SQLite converts text that looks numeric when the column has numeric
                // affinity.
                a[i] = String.valueOf(v);
            }
        }
        // The array always has one entry per value, in order, so it must line up with the
        // placeholders of the SQL it is passed with.
        return a;
    }

    /**
     * Gives an empty key instead of null, so the baby argument of a query is never null.
     */
    private static String babyID(Baby baby) {
        return baby == null ? "" : baby.getObjectID();
    }

    /**
     * The local day of a stored Time, as yyyy-MM-dd, the form the daily summaries parse.
     */
    private static final String LocalDay = "strftime('%Y-%m-%d', Time, 'unixepoch', 'localtime')";

    /**
     * The table that holds a kind of object, or null when it has none.
     */
    private static String tableFor(BCObject obj) {
        // The checks run in order and the first match wins, so a class that extends another listed
        // class must appear before its parent here.
        if (obj instanceof Baby) return BTSQLiteOpenHelper.BTDatabaseTableBaby;
        if (obj instanceof Picture) return BTSQLiteOpenHelper.BTDatabaseTablePicture;
        if (obj instanceof Sleep) return BTSQLiteOpenHelper.BTDatabaseTableSleep;
        if (obj instanceof Diaper) return BTSQLiteOpenHelper.BTDatabaseTableDiaper;
        if (obj instanceof Bath) return BTSQLiteOpenHelper.BTDatabaseTableBath;
        if (obj instanceof OtherActivity) return BTSQLiteOpenHelper.BTDatabaseTableOtherActivity;
        if (obj instanceof Milestone) return BTSQLiteOpenHelper.BTDatabaseTableMilestone;
        if (obj instanceof Nursing) return BTSQLiteOpenHelper.BTDatabaseTableNursing;
        if (obj instanceof Formula) return BTSQLiteOpenHelper.BTDatabaseTableFormula;
        if (obj instanceof Pumped) return BTSQLiteOpenHelper.BTDatabaseTablePumped;
        if (obj instanceof OtherFeed) return BTSQLiteOpenHelper.BTDatabaseTableOtherFeed;
        if (obj instanceof Pump) return BTSQLiteOpenHelper.BTDatabaseTablePump;
        if (obj instanceof Growth) return BTSQLiteOpenHelper.BTDatabaseTableGrowth;
        if (obj instanceof Joy) return BTSQLiteOpenHelper.BTDatabaseTableJoy;
        if (obj instanceof Journal) return BTSQLiteOpenHelper.BTDatabaseTableJournal;
        if (obj instanceof Temperature) return BTSQLiteOpenHelper.BTDatabaseTableTemperature;
        if (obj instanceof Vaccine) return BTSQLiteOpenHelper.BTDatabaseTableVaccine;
        if (obj instanceof Medication) return BTSQLiteOpenHelper.BTDatabaseTableMedicine;
        if (obj instanceof OtherActivityDescription) return BTSQLiteOpenHelper.BTDatabaseTableOtherActivityDesc;
        if (obj instanceof MilestoneSelection) return BTSQLiteOpenHelper.BTDatabaseTableMilestoneSelection;
        if (obj instanceof OtherFeedSelection) return BTSQLiteOpenHelper.BTDatabaseTableOtherFeedSelection;
        if (obj instanceof VaccineSelection) return BTSQLiteOpenHelper.BTDatabaseTableVaccineSelection;
        if (obj instanceof MedicationSelection) return BTSQLiteOpenHelper.BTDatabaseTableMedicineSelection;
        if (obj instanceof FeedDescription) return BTSQLiteOpenHelper.BTDatabaseTableFeedDesc;
        return null;
    }

    /**
     * Only the kinds listed have a table. Every other ActivityType gives null, and each caller
     * skips it.
     */
    private static String tableFor(ActivityType type) {
        switch (type) {
            case ActivityTypeDiaper: return BTSQLiteOpenHelper.BTDatabaseTableDiaper;
            case ActivityTypeSleep: return BTSQLiteOpenHelper.BTDatabaseTableSleep;
            case ActivityTypeNursing: return BTSQLiteOpenHelper.BTDatabaseTableNursing;
            case ActivityTypePumped: return BTSQLiteOpenHelper.BTDatabaseTablePumped;
            case ActivityTypeFormula: return BTSQLiteOpenHelper.BTDatabaseTableFormula;
            case ActivityTypeOtherFeed: return BTSQLiteOpenHelper.BTDatabaseTableOtherFeed;
            case ActivityTypeBath: return BTSQLiteOpenHelper.BTDatabaseTableBath;
            case ActivityTypeMilestone: return BTSQLiteOpenHelper.BTDatabaseTableMilestone;
            case ActivityTypePump: return BTSQLiteOpenHelper.BTDatabaseTablePump;
            case ActivityTypeGrowth: return BTSQLiteOpenHelper.BTDatabaseTableGrowth;
            case ActivityTypeVaccine: return BTSQLiteOpenHelper.BTDatabaseTableVaccine;
            case ActivityTypeMedicine: return BTSQLiteOpenHelper.BTDatabaseTableMedicine;
            case ActivityTypeTemperature: return BTSQLiteOpenHelper.BTDatabaseTableTemperature;
            case ActivityTypeOtherActivity: return BTSQLiteOpenHelper.BTDatabaseTableOtherActivity;
            case ActivityTypeJoy: return BTSQLiteOpenHelper.BTDatabaseTableJoy;
            case ActivityTypeJournal: return BTSQLiteOpenHelper.BTDatabaseTableJournal;
            // Reached for kinds such as a supplement group that have no table of their own.
            default: return null;
        }
    }

    /**
     * Builds the object of a row read by "SELECT *" from the given table.
     */
    private static BCObject fromCursor(String table, Cursor c) {
        // Must cover every table that tableFor can return; a table missing here makes query fill
        // its list with nulls.
        switch (table) {
            case BTSQLiteOpenHelper.BTDatabaseTableBaby: return new Baby(c);
            case BTSQLiteOpenHelper.BTDatabaseTablePicture: return new Picture(c);
            case BTSQLiteOpenHelper.BTDatabaseTableSleep: return new Sleep(c);
            case BTSQLiteOpenHelper.BTDatabaseTableDiaper: return new Diaper(c);
            case BTSQLiteOpenHelper.BTDatabaseTableBath: return new Bath(c);
            case BTSQLiteOpenHelper.BTDatabaseTableOtherActivity: return new OtherActivity(c);
            case BTSQLiteOpenHelper.BTDatabaseTableMilestone: return new Milestone(c);
            case BTSQLiteOpenHelper.BTDatabaseTableNursing: return new Nursing(c);
            case BTSQLiteOpenHelper.BTDatabaseTableFormula: return new Formula(c);
            case BTSQLiteOpenHelper.BTDatabaseTablePumped: return new Pumped(c);
            case BTSQLiteOpenHelper.BTDatabaseTableOtherFeed: return new OtherFeed(c);
            case BTSQLiteOpenHelper.BTDatabaseTablePump: return new Pump(c);
            case BTSQLiteOpenHelper.BTDatabaseTableGrowth: return new Growth(c);
            case BTSQLiteOpenHelper.BTDatabaseTableJoy: return new Joy(c);
            case BTSQLiteOpenHelper.BTDatabaseTableJournal: return new Journal(c);
            case BTSQLiteOpenHelper.BTDatabaseTableTemperature: return new Temperature(c);
            case BTSQLiteOpenHelper.BTDatabaseTableVaccine: return new Vaccine(c);
            case BTSQLiteOpenHelper.BTDatabaseTableMedicine: return new Medication(c);
            case BTSQLiteOpenHelper.BTDatabaseTableOtherActivityDesc: return new OtherActivityDescription(c);
            case BTSQLiteOpenHelper.BTDatabaseTableMilestoneSelection: return new MilestoneSelection(c);
            case BTSQLiteOpenHelper.BTDatabaseTableOtherFeedSelection: return new OtherFeedSelection(c);
            case BTSQLiteOpenHelper.BTDatabaseTableVaccineSelection: return new VaccineSelection(c);
            case BTSQLiteOpenHelper.BTDatabaseTableMedicineSelection: return new MedicationSelection(c);
            case BTSQLiteOpenHelper.BTDatabaseTableFeedDesc: return new FeedDescription(c);
            default: return null;
        }
    }

    /**
     * The element type is chosen by the caller through T and is not checked here; a wrong T fails
     * only when an element is used.
     */
    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> query(String table, String sql, String[] selectionArgs) {
        ArrayList<T> list = new ArrayList<>();
        // selectionArgs may be null when the SQL has no placeholders.
        Cursor c = getDb().rawQuery(sql, selectionArgs);
        try {
            while (c.moveToNext()) {
                // Each row object is built while the cursor sits on that row, so fromCursor must
                // read the row at once and not keep the cursor.
                list.add((T) fromCursor(table, c));
            }
        } finally {
            // The cursor is closed even when a row constructor throws; the exception then reaches
            // answerWith or the caller.
            c.close();
        }
        return list;
    }

    /**
     * Used for single rows by primary key; at most the first match is taken.
     */
    private BCObject loadByID(String table, String id) {
        // A null ID is queried as an empty string, which gives null unless a row has an empty ID.
        ArrayList<BCObject> list = query(table, "SELECT * FROM " + table + " WHERE ID = ?", new String[]{id == null ? "" : id});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Entries of one baby in [startTime, endTime), oldest first.
     */
    private <T> ArrayList<T> listForBaby(String table, Baby baby, Date startTime, Date endTime) {
        // Pump rows are not tied to a baby, so the baby is ignored and every pump entry in the
        // range is returned, adjustments included.
        if (BTSQLiteOpenHelper.BTDatabaseTablePump.equals(table)) {
            // The range is half-open: an entry exactly at endTime belongs to the next range. With
            // start 0 s and end 86400 s, times 0 and 86399.9 are listed but 86400 is not.
            return query(table, "SELECT * FROM Pump WHERE Time >= ? AND Time < ? ORDER BY Time ASC", args(startTime, endTime));
        }
        return query(table, "SELECT * FROM " + table + " WHERE BabyID = ? AND Time >= ? AND Time < ? ORDER BY Time ASC",
                args(babyID(baby), startTime, endTime));
    }

    /**
     * Answers the first column of the first row as an int, or 0 when there is no row.
     */
    private int count(String sql, String[] selectionArgs) {
        Cursor c = getDb().rawQuery(sql, selectionArgs);
        try {
            // A NULL in that column also reads as 0 through getInt.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Callers pass TOTAL(...), which SQLite answers as 0.0 for no rows, so an empty range sums to
     * 0 instead of null.
     */
    private double sum(String sql, String[] selectionArgs) {
        Cursor c = getDb().rawQuery(sql, selectionArgs);
        try {
            return c.moveToFirst() ? c.getDouble(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * The first column of the first row, or null when there is no row.
     */
    private String text(String sql, String[] selectionArgs) {
        // Used where null has to mean "no row", unlike count and sum, which fall back to 0.
        Cursor c = getDb().rawQuery(sql, selectionArgs);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    // ============ transaction log and photo lists ============

    private void logTransaction(SQLiteDatabase db, TransactionLogOpCode opCode, BCObject obj) throws Exception {
        // Writes nothing while sync is off. The row is inserted on the db handle the caller's
        // transaction uses, so a rollback removes the log row together with the change.
        if (!isSync()) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("OpCode", opCode.getValue());
        // The object goes into the log in its base64-encoded JSON form, which
        // TransactionItemObject reads back when another device merges it.
        cv.put("Log", obj.toJsonStringBase64Encoded());
        db.insert("TransactionLog", null, cv);
    }

    /**
     * Queues the full picture and its thumbnail, both files of one Picture.
     */
    private void addUploadPhoto(SQLiteDatabase db, Picture pic) {
        addUploadPhoto(db, pic.getPictureFile(context), pic.getThumbnailFile(context));
    }

    /**
     * Queues the files by their paths in the picture folder, which the sync service opens.
     */
    private void addUploadPhoto(SQLiteDatabase db, File... files) {
        // With sync off nothing is queued, so pictures saved then are not uploaded later by this
        // path.
        if (!isSync()) {
            return;
        }
        // Each file is its own row, so the full picture and the thumbnail are uploaded and removed
        // from the list independently.
        for (File file : files) {
            ContentValues cv = new ContentValues();
            cv.put("PhotoFile", file.getPath());
            // CONFLICT_IGNORE skips a row that would break a PhotoList constraint instead of
            // throwing and rolling back the caller's whole transaction.
            db.insertWithOnConflict("PhotoList", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Writes one object into its table (insert or replace by ID) and logs it for sync. The
     * caller holds the transaction.
     */
    private void writeObject(SQLiteDatabase db, String table, BCObject obj) throws Exception {
        // The existence check must come before the write, because after the REPLACE the row always
        // exists and every save would be logged as an insert.
        boolean exists = count("SELECT COUNT(*) FROM " + table + " WHERE ID = ?", new String[]{obj.getObjectID()}) > 0;
        // The timestamp is set before putValues, so the stored row and the logged copy carry the
        // same time.
        obj.setTimestamp(new Date());
        ContentValues cv = new ContentValues();
        obj.putValues(cv);
        // REPLACE turns a save of an existing ID into an overwrite of the whole row; columns
        // missing from cv are not kept from the old row.
        db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        // Update for an ID already present, insert for a new one; another device chooses its
        // action by this op code.
        logTransaction(db, exists ? TransactionLogOpCode.TransactionLogOpCodeUpdate : TransactionLogOpCode.TransactionLogOpCodeInsert, obj);
        // Pictures are written after their parent row, inside the same transaction, so they commit
        // or roll back with it.
        if (obj instanceof Activity) {
            writePictures(db, (Activity) obj);
        }
    }

    private void writePictures(SQLiteDatabase db, Activity activity) throws Exception {
        // Pictures that were never loaded are left alone. Saving an entry without loading its
        // pictures therefore neither deletes nor re-adds its stored pictures.
        if (!activity.isPictureLoaded() || activity.getPictureNote() == null) {
            return;
        }
        for (Picture pic : activity.getPictureNote()) {
            // Every picture is pointed at its parent, including ones added before the parent had
            // been saved.
            pic.setActivityID(activity.getObjectID());
            if (pic.isDeleted()) {
                // The delete is logged only when a row was actually removed, so deleting a picture
                // that was never stored sends nothing to sync.
                if (db.delete(BTSQLiteOpenHelper.BTDatabaseTablePicture, "ID = ?", new String[]{pic.getObjectID()}) > 0) {
                    logTransaction(db, TransactionLogOpCode.TransactionLogOpCodeDelete, pic);
                }
            } else {
                // A picture already stored is not rewritten; only new pictures are inserted,
                // logged and queued.
                boolean exists = count("SELECT COUNT(*) FROM Picture WHERE ID = ?", new String[]{pic.getObjectID()}) > 0;
                if (!exists) {
                    pic.setTimestamp(new Date());
                    ContentValues cv = new ContentValues();
                    pic.putValues(cv);
                    db.insertWithOnConflict(BTSQLiteOpenHelper.BTDatabaseTablePicture, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    logTransaction(db, TransactionLogOpCode.TransactionLogOpCodeInsert, pic);
                    // The thumbnail file is written to disk before the files are queued, so the
                    // upload list never names a thumbnail that is not yet written.
                    BitmapUtilities.writeBitmapToFile(pic.getThumbnail(context), pic.getThumbnailFile(context));
                    addUploadPhoto(db, pic);
                }
            }
        }
    }

    /**
     * Deletes one object and its pictures and logs it for sync. The caller holds the transaction.
     */
    private void removeObject(SQLiteDatabase db, String table, BCObject obj) throws Exception {
        // The parent is logged as deleted even if no row matched, so deleting twice sends the
        // delete twice.
        db.delete(table, "ID = ?", new String[]{obj.getObjectID()});
        logTransaction(db, TransactionLogOpCode.TransactionLogOpCodeDelete, obj);
        if (obj instanceof Activity) {
            // Pictures are read with this class's query, outside the db handle, which in
            // SQLiteDatabase is the same connection the transaction uses.
            ArrayList<Picture> pics = query(BTSQLiteOpenHelper.BTDatabaseTablePicture,
                    "SELECT * FROM Picture WHERE ActivityID = ?", new String[]{obj.getObjectID()});
            for (Picture pic : pics) {
                db.delete(BTSQLiteOpenHelper.BTDatabaseTablePicture, "ID = ?", new String[]{pic.getObjectID()});
                // Each picture delete is logged separately, so other devices drop the pictures as
                // well as the parent.
                logTransaction(db, TransactionLogOpCode.TransactionLogOpCodeDelete, pic);
            }
        }
    }

    /**
     * Database work done inside one transaction.
     */
    private interface Writing {
        /**
         * May throw; inTransaction turns any exception into a rollback and a failure answer.
         */
        void run(SQLiteDatabase db) throws Exception;
    }

    /**
     * Runs work in one transaction. A failure rolls it back and is answered, and gives false.
     * Every save or delete of an entry comes through here; once it is written, the widgets'
     * lists and the What's Next card are told.
     */
    private boolean inTransaction(Writing work, DatabaseCallback callback, Object callContext) {
        // All writes of one call share this handle and this transaction, so a multi-item save or
        // delete is all or nothing.
        SQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            work.run(db);
            // Marking success only after work returns means any exception leaves the transaction
            // unmarked, and endTransaction then rolls it back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // endTransaction runs before the failure is answered, so the rollback is complete
            // before the caller hears of it.
            db.endTransaction();
            failed(callback, callContext, e);
            return false;
        }
        db.endTransaction();
        // Widgets and the What's Next card are refreshed only after a commit; a failed write
        // leaves them as they were.
        BTWidgetHelper4.updateWidgetInfo(null, context);
        BTWidgetHelper.updateWidgetInfo(null);
        BTAIWhatsNextController.noteDatabaseWrite("database");
        // true tells the caller it may answer success; on false the failure has already been
        // answered and the caller must not answer again.
        return true;
    }

    private void saveObject(BCObject obj, DatabaseCallback callback, Object callContext) {
        // Invalid objects are refused before any database access, so nothing is written or logged.
        if (obj == null || !obj.isValid()) {
            failed(callback, callContext, new Exception("invalid object"));
            return;
        }
        // A null table here would make the SQL name the table "null" and fail inside the
        // transaction, which is then answered as a failure.
        String table = tableFor(obj);
        if (!inTransaction(db -> writeObject(db, table, obj), callback, callContext)) return;
        // setSaved runs only after a commit, so the object still counts as unsaved when the write
        // failed.
        obj.setSaved();
        done(callback, callContext, obj);
        // The answer is posted first; the upload request then runs on this thread and reads the
        // rows that were just committed.
        uploadIfSync();
    }

    /**
     * A null object is answered as a failure; a delete that matches no row still succeeds.
     */
    private void deleteObject(BCObject obj, DatabaseCallback callback, Object callContext) {
        if (obj == null) {
            failed(callback, callContext, new Exception("nothing to delete"));
            return;
        }
        String table = tableFor(obj);
        if (!inTransaction(db -> removeObject(db, table, obj), callback, callContext)) return;
        done(callback, callContext, obj);
        uploadIfSync();
    }

    /**
     * Wraps the synchronous listForBaby so that any exception becomes a failure answer.
     */
    private void listForBaby(String table, Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        answerWith(callback, callContext, () -> listForBaby(table, baby, startTime, endTime));
    }

    // ============ baby ============

    private ArrayList<Baby> allBabies(boolean includeHidden) {
        // Hidden IDs are read from the file on every call; a hidden ID that names no baby has no
        // effect.
        if (includeHidden) {
            return query(BTSQLiteOpenHelper.BTDatabaseTableBaby, "SELECT * FROM Baby ORDER BY Name ASC", null);
        }
        // The full list is read first so that hidden babies can be filtered out in Java while
        // keeping the name order.
        ArrayList<Baby> list = allBabies(true);
        java.util.Set<String> hidden = hiddenIDs(HiddenTypeBaby);
        ArrayList<Baby> visible = new ArrayList<>();
        for (Baby b : list) {
            if (!hidden.contains(b.getObjectID())) visible.add(b);
        }
        return visible;
    }

    /**
     * The picture is queued before saveObject runs, on its own outside the save's transaction.
     */
    public void saveBabyImple(Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("saveBabyImple");
        // A changed picture (each change takes a new name) goes to the group with its landscape copy.
        if (baby != null && baby.getPictureFile(context) != null
                && !baby.getPictureName().equals(text("SELECT Picture FROM Baby WHERE ID = ?", new String[]{baby.getObjectID()}))) {
            // Queues the baby picture and its landscape copy; addUploadPhoto does nothing while
            // sync is off.
            addUploadPhoto(getDb(), baby.getPictureFile(context), baby.getPictureLandscapeFile(context));
        }
        saveObject(baby, callback, callContext);
    }

    /**
     * Deletes a baby that has no entries; a baby with entries is kept and the answer is an error,
     * which the screens show as data that still has records.
     */
    public void deleteBabyImple(Baby baby, DatabaseCallback callback, Object callContext) {
        // Refuses a null baby before looking at any table.
        log.entry("deleteBabyImple");
        if (baby == null) {
            failed(callback, callContext, new Exception("no baby"));
            return;
        }
        // Every ActivityType with a table is checked, so adding a new entry kind with a BabyID
        // column to tableFor extends this check too.
        for (ActivityType type : ActivityType.values()) {
            String table = tableFor(type);
            // Pump is skipped because its rows have no BabyID column.
            if (table == null || table.equals(BTSQLiteOpenHelper.BTDatabaseTablePump)) continue;
            // One entry in any table is enough to refuse; the baby and every entry are kept and
            // nothing is deleted.
            if (count("SELECT COUNT(*) FROM " + table + " WHERE BabyID = ?", new String[]{baby.getObjectID()}) > 0) {
                failed(callback, callContext, new Exception("baby has records"));
                return;
            }
        }
        // The baby's running timers are dropped and the session files rewritten, so a restart does
        // not bring them back.
        nursingSessions.remove(baby.getObjectID());
        otherActivitySessions.remove(baby.getObjectID());
        storeSessions();
        // The hidden flag is removed too, so the hidden-baby file keeps no ID of a deleted baby.
        removeHidden(baby.getObjectID(), HiddenTypeBaby);
        deleteObject(baby, callback, callContext);
    }

    public void getBabyCountImple(DatabaseCallback callback, Object callContext) {
        log.entry("getBabyCountImple");
        // Counts every baby, hidden ones included.
        answerWith(callback, callContext, () -> Integer.valueOf(count("SELECT COUNT(*) FROM Baby", null)));
    }

    /**
     * The babies that are not hidden, by name.
     */
    public void getAllBabyImple(DatabaseCallback callback, Object callContext) {
        log.entry("getAllBabyImple");
        // Hidden babies are left out; the list keeps the name order of allBabies.
        answerWith(callback, callContext, () -> allBabies(false));
    }

    /**
     * Every baby with its hidden flag; hidden ones only when including is set.
     */
    public void getAllBabyIncludeHideImple(Boolean including, DatabaseCallback callback, Object callContext) {
        // Each BabyHolder carries the baby and whether it is hidden, so a settings screen can show
        // both states.
        log.entry("getAllBabyIncludeHideImple");
        answerWith(callback, callContext, () -> {
            ArrayList<BabyHolder> list = new ArrayList<>();
            for (Baby b : allBabies(true)) {
                boolean hidden = isHidden(b.getObjectID(), HiddenTypeBaby);
                // A null including is treated as false, so hidden babies are left out unless it is
                // explicitly true.
                if (hidden && (including == null || !including)) continue;
                BabyHolder holder = new BabyHolder(b);
                holder.setHidden(hidden);
                list.add(holder);
            }
            return list;
        });
    }

    /**
     * Answers null when no baby has that ID; hidden babies are returned as well.
     */
    public void getBabyWithBabyIDImple(String babyID, DatabaseCallback callback, Object callContext) {
        log.entry("getBabyWithBabyIDImple");
        answerWith(callback, callContext, () -> loadByID(BTSQLiteOpenHelper.BTDatabaseTableBaby, babyID));
    }

    /**
     * The baby the settings name as current; when it is gone or hidden, the first visible baby,
     * or null when there is none.
     */
    public void getCurrentBabyImple(DatabaseCallback callback, Object callContext) {
        // A hidden current baby is treated like a missing one and replaced by the first visible
        // baby.
        log.entry("getCurrentBabyImple");
        answerWith(callback, callContext, () -> {
            // The current ID comes from the configuration, not from the database, so it can name a
            // baby that no longer exists.
            String id = SingletoneHolder.getInstance(context).getConfiguration().getCurrentBabyID();
            Baby baby = null;
            if (id != null && !isHidden(id, HiddenTypeBaby)) {
                baby = (Baby) loadByID(BTSQLiteOpenHelper.BTDatabaseTableBaby, id);
            }
            if (baby == null) {
                ArrayList<Baby> list = allBabies(false);
                if (!list.isEmpty()) {
                    baby = list.get(0);
                    // The fallback is written back as the current baby, so later calls find it
                    // directly.
                    SingletoneHolder.getInstance(context).getConfiguration().setCurrentBabyID(baby.getObjectID());
                }
            }
            // Null when there is no visible baby; the configuration is then left unchanged.
            return baby;
        });
    }

    /**
     * The visible baby after (nextOrPrev true) or before the given one, wrapping around.
     */
    public void getNextBabyImple(Baby baby, Boolean nextOrPrev, DatabaseCallback callback, Object callContext) {
        // Wraps around the visible babies in name order. With three babies and the given one at
        // index 2, next gives (3 + 3) % 3 = 0; previous from index 0 gives (-1 + 3) % 3 = 2.
        log.entry("getNextBabyImple");
        answerWith(callback, callContext, () -> {
            ArrayList<Baby> list = allBabies(false);
            Baby result = null;
            if (!list.isEmpty()) {
                int index = -1;
                for (int i = 0; i < list.size(); i++) {
                    // If several entries match, the last one found is used.
                    if (list.get(i).isEqualToBCObject(baby)) index = i;
                }
                // A null direction counts as next.
                int step = (nextOrPrev == null || nextOrPrev) ? 1 : -1;
                // A baby that is missing or hidden (index -1) always gives the first visible baby,
                // whatever the direction.
                result = list.get(((index < 0 ? 0 : index + step) + list.size()) % list.size());
            }
            return result;
        });
    }

    // ============ hidden flags ============

    /**
     * Each kind keeps the IDs of its hidden items in its own file of the app's hidden_type
     * folder, one ID a line.
     */
    private File hiddenFile(int type) {
        // Must agree with hiddenType: each value here names the file that hiddenType gives for
        // that table.
        switch (type) {
            case HiddenTypeBaby: return URLUtility.getHiddenBabyFile(context);
            case 1 << 4: return URLUtility.getHiddenOtherActivityTypeFile(context);
            case 1 << 5: return URLUtility.getHiddenMilestoneTypeFile(context);
            case 1 << 7: return URLUtility.getHiddenMedicineTypeFile(context);
            case 1 << 8: return URLUtility.getHiddenVaccineTypeFile(context);
            // Every value not listed, including HiddenTypeOtherFeed, uses the supplement file.
            default: return URLUtility.getHiddenSupplementTypeFile(context);
        }
    }

    /**
     * A missing or unreadable file gives an empty set. The LinkedHashSet keeps the file's order
     * and drops duplicate lines.
     */
    private java.util.LinkedHashSet<String> hiddenIDs(int type) {
        java.util.LinkedHashSet<String> ids = new java.util.LinkedHashSet<>();
        String text = readFile(hiddenFile(type));
        if (text != null) {
            for (String line : text.split("\n")) {
                // Lines are trimmed and blank lines skipped, so stray whitespace or a trailing
                // newline adds no empty ID.
                if (line.trim().length() > 0) ids.add(line.trim());
            }
        }
        return ids;
    }

    /**
     * Reads the file on every call; loops that call this for each item read it once per item.
     */
    private boolean isHidden(String id, int type) {
        return hiddenIDs(type).contains(id);
    }

    /**
     * The whole file is rewritten with one ID per line. Hiding an ID twice keeps one line, and
     * unhiding an ID that is not listed rewrites the file unchanged.
     */
    private void setHidden(String id, int type, boolean hidden, DatabaseCallback callback, Object callContext) {
        answerWith(callback, callContext, () -> {
            java.util.LinkedHashSet<String> ids = hiddenIDs(type);
            if (hidden) ids.add(id); else ids.remove(id);
            StringBuilder sb = new StringBuilder();
            for (String s : ids) sb.append(s).append("\n");
            writeFile(hiddenFile(type), sb.toString());
            // Answers the ID, whether or not the set changed.
            return id;
        });
    }

    /**
     * Used while deleting; it sends no answer, because the delete that follows answers the caller.
     */
    private void removeHidden(String id, int type) {
        java.util.LinkedHashSet<String> ids = hiddenIDs(type);
        // The file is written only when the ID was listed.
        if (ids.remove(id)) {
            StringBuilder sb = new StringBuilder();
            for (String s : ids) sb.append(s).append("\n");
            writeFile(hiddenFile(type), sb.toString());
        }
    }

    private void checkHasHidden(int type, DatabaseCallback callback, Object callContext) {
        // Answers true when at least one ID of that kind is hidden, even if it names a deleted
        // item.
        answerWith(callback, callContext, () -> Boolean.valueOf(!hiddenIDs(type).isEmpty()));
    }

    public void checkHasHiddenBabyImple(DatabaseCallback callback, Object callContext) {
        log.entry("checkHasHiddenBabyImple");
        checkHasHidden(HiddenTypeBaby, callback, callContext);
    }

    public void hideBabyImple(String babyID, DatabaseCallback callback, Object callContext) {
        log.entry("hideBabyImple");
        // Only the hidden file changes; the baby row and its entries stay as they are.
        setHidden(babyID, HiddenTypeBaby, true, callback, callContext);
    }

    public void unHideBabyImple(String babyID, DatabaseCallback callback, Object callContext) {
        log.entry("unHideBabyImple");
        setHidden(babyID, HiddenTypeBaby, false, callback, callContext);
    }

    // ============ selections ============

    private static int hiddenType(String table) {
        // Tables not listed, including OtherFeedSelection, map to HiddenTypeOtherFeed, which
        // hiddenFile turns into the supplement file.
        switch (table) {
            case BTSQLiteOpenHelper.BTDatabaseTableOtherActivityDesc: return 1 << 4;
            case BTSQLiteOpenHelper.BTDatabaseTableMilestoneSelection: return 1 << 5;
            case BTSQLiteOpenHelper.BTDatabaseTableMedicineSelection: return 1 << 7;
            case BTSQLiteOpenHelper.BTDatabaseTableVaccineSelection: return 1 << 8;
            default: return HiddenTypeOtherFeed;
        }
    }

    /**
     * Reads every row in name order, then filters out hidden IDs unless includeHidden is set.
     */
    private <T> ArrayList<T> allSelections(String table, boolean includeHidden) {
        ArrayList<T> list = query(table, "SELECT * FROM " + table + " ORDER BY Name ASC", null);
        if (includeHidden) {
            return list;
        }
        java.util.Set<String> hidden = hiddenIDs(hiddenType(table));
        ArrayList<T> visible = new ArrayList<>();
        for (T s : list) {
            // Every T stored in a selection table must be a BCObject for this cast to hold.
            if (!hidden.contains(((BCObject) s).getObjectID())) visible.add(s);
        }
        return visible;
    }

    private void getAllSelections(String table, DatabaseCallback callback, Object callContext) {
        answerWith(callback, callContext, () -> allSelections(table, false));
    }

    /**
     * A null including is treated as false, as for babies.
     */
    private void getAllSelectionsIncludeHide(String table, Boolean including, DatabaseCallback callback, Object callContext) {
        answerWith(callback, callContext, () -> {
            ArrayList<EditableSelectionHolder> list = new ArrayList<>();
            ArrayList<EditableSelection> all = allSelections(table, true);
            for (EditableSelection s : all) {
                boolean hidden = isHidden(s.getObjectID(), hiddenType(table));
                // Hidden kinds are kept only when including is true, each marked through its
                // holder.
                if (hidden && (including == null || !including)) continue;
                EditableSelectionHolder holder = new EditableSelectionHolder(s);
                holder.setHidden(hidden);
                list.add(holder);
            }
            return list;
        });
    }

    private void getSelectionFromID(String table, String id, DatabaseCallback callback, Object callContext) {
        // Answers null when no row has that ID.
        answerWith(callback, callContext, () -> loadByID(table, id));
    }

    /**
     * Deletes a selection no entry uses; one in use is kept and the answer is an error, which the
     * screens show as data that still has records.
     */
    private void deleteSelection(EditableSelection selection, DatabaseCallback callback, Object callContext) {
        // Refuses a null selection before any query.
        if (selection == null) {
            failed(callback, callContext, new Exception("nothing to delete"));
            return;
        }
        EditableSelectionType type = selection.getSelectionType();
        // The table and column that reference this kind come from its EditableSelectionType; any
        // entry pointing at it blocks the delete.
        if (count("SELECT COUNT(*) FROM " + type.getUsedTableName() + " WHERE " + type.getUsedColumnName() + " = ?", new String[]{selection.getObjectID()}) > 0) {
            failed(callback, callContext, new Exception("selection has records"));
            return;
        }
        // The hidden flag is removed before the delete, so the hidden file keeps no ID of a
        // deleted kind.
        removeHidden(selection.getObjectID(), hiddenType(tableFor(selection)));
        deleteObject(selection, callback, callContext);
    }

    public void getOtherActivityDescFromIDImple(String descID, DatabaseCallback callback, Object callContext) {
        log.entry("getOtherActivityDescFromIDImple");
        getSelectionFromID(BTSQLiteOpenHelper.BTDatabaseTableOtherActivityDesc, descID, callback, callContext);
    }

    public void saveOtherActivityDescImple(OtherActivityDescription desc, DatabaseCallback callback, Object callContext) {
        log.entry("saveOtherActivityDescImple");
        // Goes through saveObject, so an invalid description is refused and a valid one is logged
        // for sync.
        saveObject(desc, callback, callContext);
    }

    public void getAllOtherActivityDescImple(DatabaseCallback callback, Object callContext) {
        log.entry("getAllOtherActivityDescImple");
        getAllSelections(BTSQLiteOpenHelper.BTDatabaseTableOtherActivityDesc, callback, callContext);
    }

    public void deleteOtherActivityDescImple(OtherActivityDescription desc, DatabaseCallback callback, Object callContext) {
        log.entry("deleteOtherActivityDescImple");
        deleteSelection(desc, callback, callContext);
    }

    public void getAllOtherActivityDescIncludeHideImple(Boolean including, DatabaseCallback callback, Object callContext) {
        log.entry("getAllOtherActivityDescIncludeHideImple");
        getAllSelectionsIncludeHide(BTSQLiteOpenHelper.BTDatabaseTableOtherActivityDesc, including, callback, callContext);
    }

    public void hideOtherActivityDescImple(OtherActivityDescription selection, DatabaseCallback callback, Object callContext) {
        log.entry("hideOtherActivityDescImple");
        // Only the hidden file changes; entries already using this description keep showing it.
        setHidden(selection.getObjectID(), hiddenType(BTSQLiteOpenHelper.BTDatabaseTableOtherActivityDesc), true, callback, callContext);
    }

    public void unHideOtherActivityDescImple(OtherActivityDescription selection, DatabaseCallback callback, Object callContext) {
        log.entry("unHideOtherActivityDescImple");
        setHidden(selection.getObjectID(), hiddenType(BTSQLiteOpenHelper.BTDatabaseTableOtherActivityDesc), false, callback, callContext);
    }

    public void checkHasHiddenOtherActivityDescImple(DatabaseCallback callback, Object callContext) {
        log.entry("checkHasHiddenOtherActivityDescImple");
        checkHasHidden(hiddenType(BTSQLiteOpenHelper.BTDatabaseTableOtherActivityDesc), callback, callContext);
    }

    public void getAllVaccineSelectionImple(DatabaseCallback callback, Object callContext) {
        log.entry("getAllVaccineSelectionImple");
        getAllSelections(BTSQLiteOpenHelper.BTDatabaseTableVaccineSelection, callback, callContext);
    }

    public void getAllVaccineSelectionIncludeHideImple(Boolean including, DatabaseCallback callback, Object callContext) {
        log.entry("getAllVaccineSelectionIncludeHideImple");
        getAllSelectionsIncludeHide(BTSQLiteOpenHelper.BTDatabaseTableVaccineSelection, including, callback, callContext);
    }

    public void getVaccineSelectionFromIDImple(String selectionID, DatabaseCallback callback, Object callContext) {
        log.entry("getVaccineSelectionFromIDImple");
        getSelectionFromID(BTSQLiteOpenHelper.BTDatabaseTableVaccineSelection, selectionID, callback, callContext);
    }

    public void saveVaccineSelectionImple(VaccineSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("saveVaccineSelectionImple");
        saveObject(selection, callback, callContext);
    }

    public void deleteVaccineSelectionImple(VaccineSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("deleteVaccineSelectionImple");
        deleteSelection(selection, callback, callContext);
    }

    public void hideVaccineTypeImple(VaccineSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("hideVaccineTypeImple");
        setHidden(selection.getObjectID(), hiddenType(BTSQLiteOpenHelper.BTDatabaseTableVaccineSelection), true, callback, callContext);
    }

    public void unHideVaccineTypeImple(VaccineSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("unHideVaccineTypeImple");
        setHidden(selection.getObjectID(), hiddenType(BTSQLiteOpenHelper.BTDatabaseTableVaccineSelection), false, callback, callContext);
    }

    public void checkHasHiddenVaccineTypeImple(DatabaseCallback callback, Object callContext) {
        log.entry("checkHasHiddenVaccineTypeImple");
        checkHasHidden(hiddenType(BTSQLiteOpenHelper.BTDatabaseTableVaccineSelection), callback, callContext);
    }

    public void getAllMedicineSelectionImple(DatabaseCallback callback, Object callContext) {
        log.entry("getAllMedicineSelectionImple");
        getAllSelections(BTSQLiteOpenHelper.BTDatabaseTableMedicineSelection, callback, callContext);
    }

    public void getAllMedicineSelectionIncludeHideImple(Boolean including, DatabaseCallback callback, Object callContext) {
        log.entry("getAllMedicineSelectionIncludeHideImple");
        getAllSelectionsIncludeHide(BTSQLiteOpenHelper.BTDatabaseTableMedicineSelection, including, callback, callContext);
    }

    public void getMedicineSelectionFromIDImple(String selectionID, DatabaseCallback callback, Object callContext) {
        log.entry("getMedicineSelectionFromIDImple");
        getSelectionFromID(BTSQLiteOpenHelper.BTDatabaseTableMedicineSelection, selectionID, callback, callContext);
    }

    public void saveMedicineSelectionImple(MedicationSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("saveMedicineSelectionImple");
        saveObject(selection, callback, callContext);
    }

    public void deleteMedicineSelectionImple(MedicationSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("deleteMedicineSelectionImple");
        deleteSelection(selection, callback, callContext);
    }

    public void hideMedicineTypeImple(MedicationSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("hideMedicineTypeImple");
        setHidden(selection.getObjectID(), hiddenType(BTSQLiteOpenHelper.BTDatabaseTableMedicineSelection), true, callback, callContext);
    }

    public void unHideMedicineTypeImple(MedicationSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("unHideMedicineTypeImple");
        setHidden(selection.getObjectID(), hiddenType(BTSQLiteOpenHelper.BTDatabaseTableMedicineSelection), false, callback, callContext);
    }

    public void checkHasHiddenMedicineTypeImple(DatabaseCallback callback, Object callContext) {
        log.entry("checkHasHiddenMedicineTypeImple");
        checkHasHidden(hiddenType(BTSQLiteOpenHelper.BTDatabaseTableMedicineSelection), callback, callContext);
    }

    public void getMilestoneSelectionFromIDImple(String descID, DatabaseCallback callback, Object callContext) {
        log.entry("getMilestoneSelectionFromIDImple");
        getSelectionFromID(BTSQLiteOpenHelper.BTDatabaseTableMilestoneSelection, descID, callback, callContext);
    }

    public void saveMilestoneSelectionImple(MilestoneSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("saveMilestoneSelectionImple");
        saveObject(selection, callback, callContext);
    }

    public void deleteMilestoneSelectionImple(MilestoneSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("deleteMilestoneSelectionImple");
        deleteSelection(selection, callback, callContext);
    }

    public void checkHasHiddenMilestoneTypeImple(DatabaseCallback callback, Object callContext) {
        log.entry("checkHasHiddenMilestoneTypeImple");
        checkHasHidden(hiddenType(BTSQLiteOpenHelper.BTDatabaseTableMilestoneSelection), callback, callContext);
    }

    public void getAllMilestoneSelectionIncludeHideImple(Boolean including, DatabaseCallback callback, Object callContext) {
        log.entry("getAllMilestoneSelectionIncludeHideImple");
        getAllSelectionsIncludeHide(BTSQLiteOpenHelper.BTDatabaseTableMilestoneSelection, including, callback, callContext);
    }

    /**
     * The visible milestone kinds that are common or belong to this baby.
     */
    public void getAllMilestoneSelectionForBabyImple(Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getAllMilestoneSelectionForBabyImple");
        answerWith(callback, callContext, () -> {
            // An empty or NULL BabyID marks a kind shared by all babies; the baby's own kinds are
            // added to those.
            ArrayList<MilestoneSelection> list = query(BTSQLiteOpenHelper.BTDatabaseTableMilestoneSelection,
                    "SELECT * FROM MilestoneSelection WHERE (BabyID IS NULL OR BabyID = '' OR BabyID = ?) ORDER BY Name ASC",
                    args(babyID(baby)));
            // Hidden kinds are dropped even when they belong to this baby.
            java.util.Set<String> hidden = hiddenIDs(hiddenType(BTSQLiteOpenHelper.BTDatabaseTableMilestoneSelection));
            ArrayList<MilestoneSelection> visible = new ArrayList<>();
            for (MilestoneSelection s : list) {
                if (!hidden.contains(s.getObjectID())) visible.add(s);
            }
            return visible;
        });
    }

    /**
     * The kind of the baby's latest milestone at or before reviewTime, or null.
     */
    public void getLastMilestoneSelectionForBabyImple(Baby baby, Date reviewTime, DatabaseCallback callback, Object callContext) {
        log.entry("getLastMilestoneSelectionForBabyImple");
        answerWith(callback, callContext, () -> {
            // A null reviewTime means now. The bound is inclusive, so a milestone exactly at
            // reviewTime counts.
            ArrayList<Milestone> list = query(BTSQLiteOpenHelper.BTDatabaseTableMilestone,
                    "SELECT * FROM Milestone WHERE BabyID = ? AND Time <= ? ORDER BY Time DESC LIMIT 1",
                    args(babyID(baby), reviewTime == null ? new Date() : reviewTime));
            MilestoneSelection selection = null;
            if (!list.isEmpty()) {
                // The kind is looked up without the hidden filter, so a hidden kind is still
                // answered; a kind whose row is gone gives null.
                selection = (MilestoneSelection) loadByID(BTSQLiteOpenHelper.BTDatabaseTableMilestoneSelection,
                        list.get(0).getMilestoneType().getObjectID());
            }
            return selection;
        });
    }

    public void getAllMilestoneSelectionImple(DatabaseCallback callback, Object callContext) {
        log.entry("getAllMilestoneSelectionImple");
        getAllSelections(BTSQLiteOpenHelper.BTDatabaseTableMilestoneSelection, callback, callContext);
    }

    public void hideMilestoneTypeImple(MilestoneSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("hideMilestoneTypeImple");
        setHidden(selection.getObjectID(), hiddenType(BTSQLiteOpenHelper.BTDatabaseTableMilestoneSelection), true, callback, callContext);
    }

    public void unHideMilestoneTypeImple(MilestoneSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("unHideMilestoneTypeImple");
        setHidden(selection.getObjectID(), hiddenType(BTSQLiteOpenHelper.BTDatabaseTableMilestoneSelection), false, callback, callContext);
    }

    public void saveOtherFeedSelectionImple(OtherFeedSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("saveOtherFeedSelectionImple");
        saveObject(selection, callback, callContext);
    }

    public void deleteOtherFeedSelectionImple(OtherFeedSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("deleteOtherFeedSelectionImple");
        deleteSelection(selection, callback, callContext);
    }

    public void getOtherFeedSelectionFromIDImple(String descID, DatabaseCallback callback, Object callContext) {
        log.entry("getOtherFeedSelectionFromIDImple");
        getSelectionFromID(BTSQLiteOpenHelper.BTDatabaseTableOtherFeedSelection, descID, callback, callContext);
    }

    public void getAllOtherFeedSelectionImple(DatabaseCallback callback, Object callContext) {
        log.entry("getAllOtherFeedSelectionImple");
        getAllSelections(BTSQLiteOpenHelper.BTDatabaseTableOtherFeedSelection, callback, callContext);
    }

    public void getAllOtherFeedSelectionIncludeHideImple(Boolean including, DatabaseCallback callback, Object callContext) {
        log.entry("getAllOtherFeedSelectionIncludeHideImple");
        getAllSelectionsIncludeHide(BTSQLiteOpenHelper.BTDatabaseTableOtherFeedSelection, including, callback, callContext);
    }

    public void hideSupplementTypeImple(OtherFeedSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("hideSupplementTypeImple");
        setHidden(selection.getObjectID(), HiddenTypeOtherFeed, true, callback, callContext);
    }

    public void unHideSupplementTypeImple(OtherFeedSelection selection, DatabaseCallback callback, Object callContext) {
        log.entry("unHideSupplementTypeImple");
        setHidden(selection.getObjectID(), HiddenTypeOtherFeed, false, callback, callContext);
    }

    public void checkHasHiddenSupplementTypeImple(DatabaseCallback callback, Object callContext) {
        log.entry("checkHasHiddenSupplementTypeImple");
        checkHasHidden(HiddenTypeOtherFeed, callback, callContext);
    }

    // ============ entries ============

    public void loadPictureNoteForActivityImple(Activity activity, DatabaseCallback callback, Object callContext) {
        // The pictures are loaded into the same object that is answered, so the caller's activity
        // now carries them.
        log.entry("loadPictureNoteForActivityImple");
        answerWith(callback, callContext, () -> {
            loadPictures(activity);
            return activity;
        });
    }

    private void loadPictures(Activity activity) {
        // Pictures are matched by ActivityID; an entry without pictures gets an empty list.
        activity.loadPictureNote(query(BTSQLiteOpenHelper.BTDatabaseTablePicture,
                "SELECT * FROM Picture WHERE ActivityID = ?", new String[]{activity.getObjectID()}));
    }

    public void saveSleepImple(Sleep activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveSleepImple");
        saveObject(activity, callback, callContext);
    }

    public void deleteSleepImple(Sleep activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteSleepImple");
        deleteObject(activity, callback, callContext);
    }

    public void getSleepForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getSleepForBabyImple");
        // The list comes back oldest first within [startTime, endTime).
        listForBaby(BTSQLiteOpenHelper.BTDatabaseTableSleep, baby, startTime, endTime, callback, callContext);
    }

    public void saveDiaperImple(Diaper activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveDiaperImple");
        saveObject(activity, callback, callContext);
    }

    public void deleteDiaperImple(Diaper activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteDiaperImple");
        deleteObject(activity, callback, callContext);
    }

    public void getDiaperForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getDiaperForBabyImple");
        listForBaby(BTSQLiteOpenHelper.BTDatabaseTableDiaper, baby, startTime, endTime, callback, callContext);
    }

    public void saveBathImple(Bath activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveBathImple");
        saveObject(activity, callback, callContext);
    }

    public void deleteBathImple(Bath activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteBathImple");
        deleteObject(activity, callback, callContext);
    }

    public void getBathForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getBathForBabyImple");
        listForBaby(BTSQLiteOpenHelper.BTDatabaseTableBath, baby, startTime, endTime, callback, callContext);
    }

    public void saveOtherActivityImple(OtherActivity activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveOtherActivityImple");
        saveObject(activity, callback, callContext);
    }

    public void deleteOtherActivityImple(OtherActivity activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteOtherActivityImple");
        deleteObject(activity, callback, callContext);
    }

    public void getOtherActivityForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getOtherActivityForBabyImple");
        listForBaby(BTSQLiteOpenHelper.BTDatabaseTableOtherActivity, baby, startTime, endTime, callback, callContext);
    }

    /**
     * Only entries with this exact description ID are listed; a null desc matches only entries
     * whose DescID is empty.
     */
    public void getOtherActivityForBabyImple(Baby baby, OtherActivityDescription desc, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getOtherActivityForBabyImple");
        answerWith(callback, callContext, () -> {
            ArrayList<OtherActivity> list = query(BTSQLiteOpenHelper.BTDatabaseTableOtherActivity,
                    "SELECT * FROM OtherActivity WHERE BabyID = ? AND DescID = ? AND Time >= ? AND Time < ? ORDER BY Time ASC",
                    args(babyID(baby), desc == null ? "" : desc.getObjectID(), startTime, endTime));
            for (OtherActivity a : list) {
                // Each entry gets the description object the caller passed, not a fresh read from
                // the table.
                if (desc != null) a.setDesc(desc);
            }
            return list;
        });
    }

    /**
     * The entry (may be null) with its description read in full.
     */
    private OtherActivity withDesc(OtherActivity a) {
        // A null entry, or one without a description, is returned untouched.
        if (a != null && a.getDesc() != null) {
            OtherActivityDescription d = (OtherActivityDescription) loadByID(BTSQLiteOpenHelper.BTDatabaseTableOtherActivityDesc, a.getDesc().getObjectID());
            // If the description row is gone, the entry keeps the partial description built from
            // its own row.
            if (d != null) a.setDesc(d);
        }
        return a;
    }

    private ArrayList<OtherActivity> fullOtherActivity(Baby baby, Date startTime, Date endTime) {
        // Each entry costs one extra query for its description.
        ArrayList<OtherActivity> list = listForBaby(BTSQLiteOpenHelper.BTDatabaseTableOtherActivity, baby, startTime, endTime);
        for (OtherActivity a : list) withDesc(a);
        return list;
    }

    /**
     * Like getOtherActivityForBabyImple, with each entry's description read in full.
     */
    public void getFullOtherActivityForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getFullOtherActivityForBabyImple");
        answerWith(callback, callContext, () -> fullOtherActivity(baby, startTime, endTime));
    }

    public void saveMilestoneImple(Milestone activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveMilestoneImple");
        saveObject(activity, callback, callContext);
    }

    public void deleteMilestoneImple(Milestone activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteMilestoneImple");
        deleteObject(activity, callback, callContext);
    }

    /**
     * Deletes the milestone entry the extension stands for.
     */
    public void deleteMilestoneSelectionBabyExtImple(MilestoneSelectionBabyExt milestoneSelectionBabyExt, DatabaseCallback callback, Object callContext) {
        // The extension is resolved to its milestone entry by ID, and that entry goes through the
        // normal delete path with its pictures.
        log.entry("deleteMilestoneSelectionBabyExtImple");
        BCObject milestone = loadByID(BTSQLiteOpenHelper.BTDatabaseTableMilestone, milestoneSelectionBabyExt.getMilestoneID());
        if (milestone == null) {
            // A missing milestone is answered as success with a null value, so deleting twice does
            // not fail.
            done(callback, callContext, null);
            return;
        }
        deleteObject(milestone, callback, callContext);
    }

    private ArrayList<Milestone> fullMilestone(Baby baby, Date startTime, Date endTime) {
        ArrayList<Milestone> list = listForBaby(BTSQLiteOpenHelper.BTDatabaseTableMilestone, baby, startTime, endTime);
        for (Milestone m : list) {
            // Each milestone gets its full kind and its pictures, two extra queries per entry.
            MilestoneSelection s = (MilestoneSelection) loadByID(BTSQLiteOpenHelper.BTDatabaseTableMilestoneSelection, m.getMilestoneType().getObjectID());
            if (s != null) m.setMilestoneType(s);
            loadPictures(m);
        }
        return list;
    }

    /**
     * The baby's milestones with their kinds and pictures read in full.
     */
    public void getFullMilestoneForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getFullMilestoneForBabyImple");
        // Copied into a list of Activity so that callers handling mixed entries can take it as
        // one.
        answerWith(callback, callContext, () -> new ArrayList<Activity>(fullMilestone(baby, startTime, endTime)));
    }

    public void saveNursingImple(Nursing activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveNursingImple");
        saveObject(activity, callback, callContext);
    }

    public void deleteNursingImple(Nursing activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteNursingImple");
        deleteObject(activity, callback, callContext);
    }

    public void getNursingForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getNursingForBabyImple");
        listForBaby(BTSQLiteOpenHelper.BTDatabaseTableNursing, baby, startTime, endTime, callback, callContext);
    }

    public void saveFormulaImple(Formula activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveFormulaImple");
        // The remembered amount is updated after saveObject returns, in the unit the settings
        // show.
        saveObject(activity, callback, callContext);
        // onSetting gives 0 for a null amount, so a formula saved without an amount resets the
        // remembered value to 0.
        SingletoneHolder.getInstance(context).getConfiguration().setLastFormulaAmount(onSetting(activity.getAmount()));
    }

    public void deleteFormulaImple(Formula activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteFormulaImple");
        deleteObject(activity, callback, callContext);
    }

    public void getFormulaForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getFormulaForBabyImple");
        listForBaby(BTSQLiteOpenHelper.BTDatabaseTableFormula, baby, startTime, endTime, callback, callContext);
    }

    public void savePumpedImple(Pumped activity, DatabaseCallback callback, Object callContext) {
        log.entry("savePumpedImple");
        saveObject(activity, callback, callContext);
        // Same as for formula: the expressed amount becomes the default for the next entry.
        SingletoneHolder.getInstance(context).getConfiguration().setLastPumpedAmount(onSetting(activity.getAmount()));
    }

    public void deletePumpedImple(Pumped activity, DatabaseCallback callback, Object callContext) {
        log.entry("deletePumpedImple");
        deleteObject(activity, callback, callContext);
    }

    public void getPumpedForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getPumpedForBabyImple");
        listForBaby(BTSQLiteOpenHelper.BTDatabaseTablePumped, baby, startTime, endTime, callback, callContext);
    }

    public void saveOtherFeedImple(OtherFeed activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveOtherFeedImple");
        saveObject(activity, callback, callContext);
    }

    public void deleteOtherFeedImple(OtherFeed activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteOtherFeedImple");
        deleteObject(activity, callback, callContext);
    }

    /**
     * The entry with its supplement kind read in full.
     */
    private OtherFeed withFeedType(OtherFeed f) {
        // A missing kind row leaves the entry with the partial kind read from its own row.
        OtherFeedSelection s = (OtherFeedSelection) loadByID(BTSQLiteOpenHelper.BTDatabaseTableOtherFeedSelection, f.getFeedType().getObjectID());
        if (s != null) f.setFeedType(s);
        return f;
    }

    private ArrayList<OtherFeed> fullOtherFeed(Baby baby, Date startTime, Date endTime) {
        ArrayList<OtherFeed> list = listForBaby(BTSQLiteOpenHelper.BTDatabaseTableOtherFeed, baby, startTime, endTime);
        for (OtherFeed f : list) withFeedType(f);
        return list;
    }

    public void getOtherFeedForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getOtherFeedForBabyImple");
        answerWith(callback, callContext, () -> fullOtherFeed(baby, startTime, endTime));
    }

    /**
     * Saves every item of the supplement entry and deletes the items the screen removed, in one
     * transaction.
     */
    public void saveSupplementImple(Supplements4 activity, ArrayList<OtherFeed> deletedList, DatabaseCallback callback, Object callContext) {
        log.entry("saveSupplementImple");
        // Removed items are deleted before the remaining ones are written, so an item both removed
        // and kept ends up written.
        if (!inTransaction(db -> {
            if (deletedList != null) {
                for (OtherFeed f : deletedList) {
                    removeObject(db, BTSQLiteOpenHelper.BTDatabaseTableOtherFeed, f);
                }
            }
            for (OtherFeed f : activity.getOtherList()) {
                // Every item gets the entry's time, because supplements() later regroups items
                // into one entry by equal time.
                f.setTime(activity.getTime());
                // Each item is its own OtherFeed row and its own log row; the group is not stored.
                writeObject(db, BTSQLiteOpenHelper.BTDatabaseTableOtherFeed, f);
            }
        }, callback, callContext)) return;
        // setSaved is called only after the whole transaction committed, never for some items
        // alone.
        for (OtherFeed f : activity.getOtherList()) {
            f.setSaved();
        }
        done(callback, callContext, activity);
        uploadIfSync();
    }

    public void savePumpImple(Pump activity, DatabaseCallback callback, Object callContext) {
        log.entry("savePumpImple");
        saveObject(activity, callback, callContext);
    }

    public void deletePumpImple(Pump activity, DatabaseCallback callback, Object callContext) {
        log.entry("deletePumpImple");
        deleteObject(activity, callback, callContext);
    }

    /**
     * Pumping is not kept per baby.
     */
    public void getPumpImple(Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getPumpImple");
        // The baby argument is null because pump rows are not per baby; adjustments come back too.
        listForBaby(BTSQLiteOpenHelper.BTDatabaseTablePump, null, startTime, endTime, callback, callContext);
    }

    /**
     * The inventory adjustments, the pump entries that carry a label, newest first.
     */
    public void getAllPumpAdjustmentImple(DatabaseCallback callback, Object callContext) {
        log.entry("getAllPumpAdjustmentImple");
        // A non-empty Label is what marks an adjustment; the pump totals and the last pump ignore
        // these rows.
        answerWith(callback, callContext, () -> query(BTSQLiteOpenHelper.BTDatabaseTablePump,
                "SELECT * FROM Pump WHERE Label IS NOT NULL AND Label <> '' ORDER BY Time DESC", null));
    }

    public void saveGrowthImple(Growth activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveGrowthImple");
        saveObject(activity, callback, callContext);
    }

    public void deleteGrowthImple(Growth activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteGrowthImple");
        deleteObject(activity, callback, callContext);
    }

    public void getGrowthForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getGrowthForBabyImple");
        listForBaby(BTSQLiteOpenHelper.BTDatabaseTableGrowth, baby, startTime, endTime, callback, callContext);
    }

    public void saveJoyImple(Joy activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveJoyImple");
        saveObject(activity, callback, callContext);
    }

    public void deleteJoyImple(Joy activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteJoyImple");
        deleteObject(activity, callback, callContext);
    }

    public void getJoyForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getJoyForBabyImple");
        listForBaby(BTSQLiteOpenHelper.BTDatabaseTableJoy, baby, startTime, endTime, callback, callContext);
    }

    /**
     * The baby's entries of the period that have pictures, with the pictures loaded, newest first.
     */
    public void getJoyPictureForBabyInPeriodImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getJoyPictureForBabyInPeriodImple");
        answerWith(callback, callContext, () -> {
            ArrayList<Activity> result = new ArrayList<>();
            for (ActivityType type : ActivityType.values()) {
                String table = tableFor(type);
                // Pump is skipped because it has no BabyID or pictures.
                if (table == null || table.equals(BTSQLiteOpenHelper.BTDatabaseTablePump)) continue;
                // HasPicture narrows the rows in SQL; the pictures are then loaded to confirm
                // there is at least one.
                ArrayList<Activity> list = query(table, "SELECT * FROM " + table
                        + " WHERE BabyID = ? AND HasPicture <> 0 AND Time >= ? AND Time < ?", args(babyID(baby), startTime, endTime));
                for (Activity a : list) {
                    loadPictures(a);
                    // An entry flagged as having pictures whose picture rows are all gone is left
                    // out.
                    if (!a.getPictureNote().isEmpty()) result.add(a);
                }
            }
            // Uses Activity's own ordering, reversed, to merge all kinds into one list.
            Collections.sort(result, Collections.reverseOrder());
            return result;
        });
    }

    public void saveTemperatureImple(Temperature activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveTemperatureImple");
        saveObject(activity, callback, callContext);
    }

    public void deleteTemperatureImple(Temperature activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteTemperatureImple");
        deleteObject(activity, callback, callContext);
    }

    public void getTemperatureForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getTemperatureForBabyImple");
        listForBaby(BTSQLiteOpenHelper.BTDatabaseTableTemperature, baby, startTime, endTime, callback, callContext);
    }

    public void saveVaccineImple(Vaccine activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveVaccineImple");
        saveObject(activity, callback, callContext);
    }

    public void deleteVaccineImple(Vaccine activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteVaccineImple");
        deleteObject(activity, callback, callContext);
    }

    public void getVaccineForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getVaccineForBabyImple");
        listForBaby(BTSQLiteOpenHelper.BTDatabaseTableVaccine, baby, startTime, endTime, callback, callContext);
    }

    /**
     * Only entries with this exact vaccine kind; a null type matches only entries with an empty
     * VaccID.
     */
    public void getVaccineForBabyImple(Baby baby, VaccineSelection type, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getVaccineForBabyImple");
        answerWith(callback, callContext, () -> {
            ArrayList<Vaccine> list = query(BTSQLiteOpenHelper.BTDatabaseTableVaccine,
                    "SELECT * FROM Vaccine WHERE BabyID = ? AND VaccID = ? AND Time >= ? AND Time < ? ORDER BY Time ASC",
                    args(babyID(baby), type == null ? "" : type.getObjectID(), startTime, endTime));
            for (Vaccine v : list) {
                // Entries get the caller's kind object instead of a fresh read.
                if (type != null) v.setVaccineType(type);
            }
            return list;
        });
    }

    private ArrayList<Vaccine> fullVaccine(Baby baby, Date startTime, Date endTime) {
        ArrayList<Vaccine> list = listForBaby(BTSQLiteOpenHelper.BTDatabaseTableVaccine, baby, startTime, endTime);
        for (Vaccine v : list) {
            // Each entry's kind is replaced by its full row when the row still exists.
            VaccineSelection s = (VaccineSelection) loadByID(BTSQLiteOpenHelper.BTDatabaseTableVaccineSelection, v.getVaccineType().getObjectID());
            if (s != null) v.setVaccineType(s);
        }
        return list;
    }

    public void getFullVaccineForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getFullVaccineForBabyImple");
        answerWith(callback, callContext, () -> fullVaccine(baby, startTime, endTime));
    }

    public void saveMedicineImple(Medication activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveMedicineImple");
        saveObject(activity, callback, callContext);
    }

    public void deleteMedicineImple(Medication activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteMedicineImple");
        deleteObject(activity, callback, callContext);
    }

    public void getMedicineForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getMedicineForBabyImple");
        listForBaby(BTSQLiteOpenHelper.BTDatabaseTableMedicine, baby, startTime, endTime, callback, callContext);
    }

    /**
     * Only entries of this medicine kind; a null type matches only entries with an empty MedID.
     */
    public void getMedicineForBabyImple(Baby baby, MedicationSelection type, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getMedicineForBabyImple");
        answerWith(callback, callContext, () -> {
            ArrayList<Medication> list = query(BTSQLiteOpenHelper.BTDatabaseTableMedicine,
                    "SELECT * FROM Medicine WHERE BabyID = ? AND MedID = ? AND Time >= ? AND Time < ? ORDER BY Time ASC",
                    args(babyID(baby), type == null ? "" : type.getObjectID(), startTime, endTime));
            for (Medication m : list) {
                if (type != null) m.setMedicationSelection(type);
            }
            return list;
        });
    }

    private ArrayList<Medication> fullMedicine(Baby baby, Date startTime, Date endTime) {
        ArrayList<Medication> list = listForBaby(BTSQLiteOpenHelper.BTDatabaseTableMedicine, baby, startTime, endTime);
        for (Medication m : list) {
            // Entries without a kind are kept as they are instead of being looked up.
            if (m.getMedicationSelection() == null) continue;
            MedicationSelection s = (MedicationSelection) loadByID(BTSQLiteOpenHelper.BTDatabaseTableMedicineSelection, m.getMedicationSelection().getObjectID());
            if (s != null) m.setMedicationSelection(s);
        }
        return list;
    }

    public void getFullMedicineForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getFullMedicineForBabyImple");
        answerWith(callback, callContext, () -> fullMedicine(baby, startTime, endTime));
    }

    /**
     * Entries of the given kinds, with their selections read in full, oldest first.
     */
    private ArrayList<Activity> allActivities(Baby baby, EnumSet<ActivityType> types, Date startTime, Date endTime) {
        // Each kind is read separately, oldest first within itself, and the final sort interleaves
        // them.
        ArrayList<Activity> list = new ArrayList<>();
        for (ActivityType type : types) {
            switch (type) {
                case ActivityTypeOtherActivity:
                    // These kinds get their selection rows read in full, as the full* helpers do.
                    list.addAll(fullOtherActivity(baby, startTime, endTime));
                    break;
                case ActivityTypeMilestone:
                    list.addAll(fullMilestone(baby, startTime, endTime));
                    break;
                case ActivityTypeVaccine:
                    list.addAll(fullVaccine(baby, startTime, endTime));
                    break;
                case ActivityTypeMedicine:
                    list.addAll(fullMedicine(baby, startTime, endTime));
                    break;
                case ActivityTypeOtherFeed:
                    list.addAll(fullOtherFeed(baby, startTime, endTime));
                    break;
                case ActivityTypePump:
                    // Adjustments are left out of activity lists, and pump rows are not filtered
                    // by baby.
                    list.addAll(pumpsWithoutAdjustment(startTime, endTime));
                    break;
                case ActivityTypeJoy:
                    for (Joy j : this.<Joy>listForBaby(BTSQLiteOpenHelper.BTDatabaseTableJoy, baby, startTime, endTime)) {
                        // Joy entries carry their pictures; other plain kinds are listed without
                        // pictures.
                        loadPictures(j);
                        list.add(j);
                    }
                    break;
                default: {
                    // Kinds without a table are skipped silently.
                    String table = tableFor(type);
                    if (table != null) {
                        ArrayList<Activity> items = listForBaby(table, baby, startTime, endTime);
                        list.addAll(items);
                    }
                    break;
                }
            }
        }
        // Sorted by Activity's own ordering, oldest first as the javadoc states, so the kinds are
        // interleaved in time.
        Collections.sort(list);
        return list;
    }

    public void getAllActivityForBabyImple(Baby baby, EnumSet<ActivityType> activityType, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getAllActivityForBabyImple");
        answerWith(callback, callContext, () -> allActivities(baby, activityType, startTime, endTime));
    }

    /**
     * A single delete goes through the list path, so it shares the transaction and supplement
     * handling.
     */
    public void deleteActivityImple(Activity activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteActivityImple");
        ArrayList<Activity> list = new ArrayList<>();
        list.add(activity);
        deleteActivityListImple(list, callback, callContext);
    }

    public void deleteActivityListImple(ArrayList<Activity> activityList, DatabaseCallback callback, Object callContext) {
        log.entry("deleteActivityListImple");
        // One transaction for the whole list: if any delete throws, none of them stay deleted.
        if (!inTransaction(db -> {
            for (Activity a : activityList) {
                // A supplement group has no row of its own; its items are deleted one by one from
                // OtherFeed.
                if (a instanceof Supplements4) {
                    for (OtherFeed f : ((Supplements4) a).getOtherList()) {
                        removeObject(db, BTSQLiteOpenHelper.BTDatabaseTableOtherFeed, f);
                    }
                } else {
                    // The entry's own table is chosen by its class through tableFor.
                    removeObject(db, tableFor(a), a);
                }
            }
        }, callback, callContext)) return;
        // The answer is the list that was passed in.
        done(callback, callContext, activityList);
        uploadIfSync();
    }

    // ============ counts and sums ============

    /**
     * Amount in the unit the settings show, from rows that keep Amount with IsEnglishScale.
     */
    private String amountExpr(String amount, String englishFlag) {
        // Builds SQL that converts each row's amount to the unit in the settings. With English
        // units shown, a row stored as 120 with the flag 0 gives 120 / 29.5735, about 4.06; with
        // the other unit shown, a row of 4 with the flag set gives 4 * 29.5735 = 118.294.
        if (SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure()) {
            // Rows stored in the unit already shown pass through unchanged.
            return "(CASE WHEN " + englishFlag + " <> 0 THEN " + amount + " ELSE " + amount + " / 29.5735 END)";
        }
        return "(CASE WHEN " + englishFlag + " <> 0 THEN " + amount + " * 29.5735 ELSE " + amount + " END)";
    }

    private VolumeMeasure volume(double value) {
        // The result is tagged with the unit currently in the settings, matching what amountExpr
        // produced.
        VolumeMeasure v = new VolumeMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());
        v.setValue((float) value);
        return v;
    }

    /**
     * getValueOnSetting converts a stored amount to the settings unit in Java, the counterpart of
     * amountExpr for values read as objects.
     */
    private float onSetting(VolumeMeasure m) {
        return m == null ? 0 : m.getValueOnSetting(context);
    }

    /**
     * The extra values fill the placeholders of where, after the three standard ones. For where "
     * AND Status = ?" with more = {2}, the arguments are baby ID, start, end, "2".
     */
    private int countForBaby(String table, String where, Baby baby, Date start, Date end, Object... more) {
        Object[] a = new Object[3 + more.length];
        a[0] = babyID(baby);
        a[1] = start;
        a[2] = end;
        System.arraycopy(more, 0, a, 3, more.length);
        // where is appended as SQL text, so it must begin with " AND" and carry no more
        // placeholders than values in more.
        return count("SELECT COUNT(*) FROM " + table + " WHERE BabyID = ? AND Time >= ? AND Time < ?" + where, args(a));
    }

    /**
     * expr is pasted inside TOTAL(...), so it must be a valid SQL expression over the table's
     * columns.
     */
    private double sumForBaby(String expr, String table, Baby baby, Date start, Date end) {
        return sum("SELECT TOTAL(" + expr + ") FROM " + table + " WHERE BabyID = ? AND Time >= ? AND Time < ?",
                args(babyID(baby), start, end));
    }

    /**
     * Status codes as diaperInfo reads them: 0 wet, 1 poopy, 2 mixed, 3 dry. A mixed diaper
     * therefore counts as both pee and poo.
     */
    private static final String DiaperPee = " AND Status IN (0, 2)";
    /**
     * Poo includes mixed, so pee plus poo can exceed the number of diapers.
     */
    private static final String DiaperPoo = " AND Status IN (1, 2)";

    public void getFeedSumAtDayImple(Date aDay, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getFeedSumAtDayImple");
        answerWith(callback, callContext, () -> {
            // The day runs from its start to the time endTimeofTheDay gives, as a half-open range.
            Date s = BTDateTime.startTimeOfTheDay(aDay), e = BTDateTime.endTimeofTheDay(aDay);
            // Four separate counts added, one per feeding table; a supplement group with several
            // items counts once per item.
            return countForBaby("Nursing", "", baby, s, e) + countForBaby("Formula", "", baby, s, e)
                    + countForBaby("Pumped", "", baby, s, e) + countForBaby("OtherFeed", "", baby, s, e);
        });
    }

    /**
     * Minutes of nursing, both sides together.
     */
    public void getNursingSumDurationForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getNursingSumDurationForBabyImple");
        // The SQL total is cast to int, so fractional minutes are dropped.
        answerWith(callback, callContext, () -> (int) sumForBaby("LeftDuration + RightDuration + BothDuration", "Nursing", baby, startTime, endTime));
    }

    /**
     * Formula and expressed milk together.
     */
    public void getBottleFeedSumAmountForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getBottleFeedSumAmountForBabyImple");
        answerWith(callback, callContext, () -> {
            String expr = amountExpr("Amount", "IsEnglishScale");
            // Both tables use the same conversion, so mixed units add up correctly before the
            // VolumeMeasure is built.
            return volume(sumForBaby(expr, "Formula", baby, startTime, endTime) + sumForBaby(expr, "Pumped", baby, startTime, endTime));
        });
    }

    public void getPumpedSumAmountForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getPumpedSumAmountForBabyImple");
        answerWith(callback, callContext, () -> volume(sumForBaby(amountExpr("Amount", "IsEnglishScale"), "Pumped", baby, startTime, endTime)));
    }

    public void getFormulaSumAmountForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getFormulaSumAmountForBabyImple");
        answerWith(callback, callContext, () -> volume(sumForBaby(amountExpr("Amount", "IsEnglishScale"), "Formula", baby, startTime, endTime)));
    }

    public void getSleepSumInfoForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getSleepSumInfoForBabyImple");
        answerWith(callback, callContext, () -> sleepInfo(baby, startTime, endTime));
    }

    public void getDiaperSumInfoForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getDiaperSumInfoForBabyImple");
        answerWith(callback, callContext, () -> diaperInfo(baby, startTime, endTime));
    }

    /**
     * Adjustments are skipped here, unlike breastMilkInventory, which counts them.
     */
    private double pumpTotal(Date startTime, Date endTime) {
        ArrayList<Pump> pumps = listForBaby(BTSQLiteOpenHelper.BTDatabaseTablePump, null, startTime, endTime);
        double total = 0;
        for (Pump p : pumps) {
            if (p.getLabel() != null && p.getLabel().length() > 0) continue;
            // Each pump's total is converted in Java to the settings unit before adding.
            total += onSetting(p.getTotalAmount());
        }
        return total;
    }

    public void getPumpSumAmountAsyncWithStartTime(Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getPumpSumAmountAsyncWithStartTime");
        answerWith(callback, callContext, () -> volume(pumpTotal(startTime, endTime)));
    }

    /**
     * Milk pumped (with the inventory adjustments) less the expressed milk fed, all time.
     */
    public void getBreastMilkInvertoryImple(DatabaseCallback callback, Object callContext) {
        log.entry("getBreastMilkInvertoryImple");
        answerWith(callback, callContext, () -> volume(breastMilkInventory()));
    }

    /**
     * Counts all time and every baby: all pump rows including adjustments, minus all expressed
     * milk fed. Pump rows totalling 300 (a 200 pumping and a 100 adjustment) and fed rows
     * totalling 120 give 180.
     */
    private double breastMilkInventory() {
        ArrayList<Pump> pumps = query(BTSQLiteOpenHelper.BTDatabaseTablePump, "SELECT * FROM Pump", null);
        double total = 0;
        for (Pump p : pumps) {
            total += onSetting(p.getTotalAmount());
        }
        // The fed amount is summed in SQL with the same unit conversion, so both sides share one
        // unit.
        total -= sum("SELECT TOTAL(" + amountExpr("Amount", "IsEnglishScale") + ") FROM Pumped", null);
        return total;
    }

    /**
     * The newest entry of the table for the baby, or null. For Pump the baby is ignored and
     * adjustments are skipped.
     */
    private <T> T last(String table, Baby baby) {
        ArrayList<T> list;
        if (BTSQLiteOpenHelper.BTDatabaseTablePump.equals(table)) {
            list = query(table, "SELECT * FROM Pump WHERE Label IS NULL OR Label = '' ORDER BY Time DESC LIMIT 1", null);
        } else {
            list = query(table, "SELECT * FROM " + table + " WHERE BabyID = ? ORDER BY Time DESC LIMIT 1", new String[]{babyID(baby)});
        }
        return list.isEmpty() ? null : list.get(0);
    }

    private Feed lastFeed(Baby baby) {
        Feed result = null;
        // The newest feed across four tables; all four must be Feed types for the unchecked result
        // to hold.
        for (String table : new String[]{"Nursing", "Formula", "Pumped", "OtherFeed"}) {
            Feed f = last(table, baby);
            // Only a strictly later time replaces the current pick, so on equal times the earlier
            // table in this order wins: nursing before formula, expressed and supplement.
            if (f != null && (result == null || f.getTime().after(result.getTime()))) result = f;
        }
        // A supplement feed is answered as its whole group instead of one item.
        if (result instanceof OtherFeed) {
            // The items one supplement entry saved share its time.
            ArrayList<OtherFeed> items = query(BTSQLiteOpenHelper.BTDatabaseTableOtherFeed,
                    "SELECT * FROM OtherFeed WHERE BabyID = ? AND Time = (SELECT Time FROM OtherFeed WHERE ID = ?)", new String[]{babyID(baby), result.getObjectID()});
            for (OtherFeed f : items) withFeedType(f);
            // The first group is always there, because the chosen item itself matches the query.
            result = supplements(baby, items).get(0);
        }
        return result;
    }

    /**
     * The supplement entries of the items, in time order: the items one save wrote share its time.
     */
    private ArrayList<Supplements4> supplements(Baby baby, ArrayList<OtherFeed> items) {
        // Groups consecutive items with equal times, so the items must arrive ordered by time.
        // Times t1, t1, t2 give two entries of two and one items; t1, t2, t1 would give three.
        ArrayList<Supplements4> list = new ArrayList<>();
        for (OtherFeed f : items) {
            if (list.isEmpty() || !list.get(list.size() - 1).getTime().equals(f.getTime())) {
                Supplements4 entry = new Supplements4();
                entry.setBaby(baby);
                entry.setTime(f.getTime());
                list.add(entry);
            }
            // The item joins the newest group, which the check above has just made sure has its
            // time.
            list.get(list.size() - 1).getOtherList().add(f);
        }
        return list;
    }

    public void getLastFeedForBabyImple(Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getLastFeedForBabyImple");
        answerWith(callback, callContext, () -> lastFeed(baby));
    }

    public void getLastDiaperForBabyImple(Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getLastDiaperForBabyImple");
        answerWith(callback, callContext, () -> last("Diaper", baby));
    }

    public void getLastSleepForBabyImple(Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getLastSleepForBabyImple");
        answerWith(callback, callContext, () -> last("Sleep", baby));
    }

    public void getLastOtherActivityForBabyImple(Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getLastOtherActivityForBabyImple");
        answerWith(callback, callContext, () -> withDesc(last("OtherActivity", baby)));
    }

    public void getLastGrowthForBabyImple(Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getLastGrowthForBabyImple");
        answerWith(callback, callContext, () -> last("Growth", baby));
    }

    public void getLastPumpImple(DatabaseCallback callback, Object callContext) {
        log.entry("getLastPumpImple");
        answerWith(callback, callContext, () -> last("Pump", null));
    }

    /**
     * Which breast was used last, by nursing or by pumping, and the side it finished on.
     */
    public void getLastBreastStateImple(DatabaseCallback callback, Object callContext) {
        log.entry("getLastBreastStateImple");
        answerWith(callback, callContext, () -> {
            StatLastBreastState state = new StatLastBreastState();
            state.feedType = StatLastBreastStateFeedType.StatLastBreastStateFeedTypeNone;
            state.finishSide = StatLastBreastStateFinishSide.StatLastBreastStateFinishSideNone;
            // The newest nursing of any baby, with no BabyID filter, matching the pump side, which
            // is not per baby.
            ArrayList<Nursing> nursing = query("Nursing", "SELECT * FROM Nursing ORDER BY Time DESC LIMIT 1", null);
            Pump pump = last("Pump", null);
            int side = 0;
            // Nursing wins when the pump is not strictly later, so a nursing and a pump at the
            // same time report nursing.
            if (!nursing.isEmpty() && (pump == null || !pump.getTime().after(nursing.get(0).getTime()))) {
                state.feedType = StatLastBreastStateFeedType.StatLastBreastStateFeedTypeNursing;
                side = nursing.get(0).getFinishSide().getValue();
            } else if (pump != null) {
                state.feedType = StatLastBreastStateFeedType.StatLastBreastStateFeedTypePump;
                side = pump.getFinishSide().getValue();
            }
            // Finish side values 1 and 2 map to left and right; any other value leaves the side as
            // none.
            if (side == 1) {
                state.finishSide = StatLastBreastStateFinishSide.StatLastBreastStateFinishSideLeft;
            } else if (side == 2) {
                state.finishSide = StatLastBreastStateFinishSide.StatLastBreastStateFinishSideRight;
            }
            return state;
        });
    }

    public void getDiaperPeeCountNODRYAtDayImple(Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getDiaperPeeCountNODRYAtDayImple");
        // Status 0 alone: wet diapers without the mixed ones.
        countAtDay("Diaper", " AND Status = 0", day, baby, callback, callContext);
    }

    public void getDiaperDryCountAtDayImple(Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getDiaperDryCountAtDayImple");
        // Status 3 is the dry diaper as diaperInfo reads it.
        countAtDay("Diaper", " AND Status = 3", day, baby, callback, callContext);
    }

    public void getDiaperPeeCountAtDayImple(Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getDiaperPeeCountAtDayImple");
        countAtDay("Diaper", DiaperPee, day, baby, callback, callContext);
    }

    public void getDiaperPooCountAtDayImple(Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getDiaperPooCountAtDayImple");
        countAtDay("Diaper", DiaperPoo, day, baby, callback, callContext);
    }

    public void getDiaperMixedCountAtDayImple(Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getDiaperMixedCountAtDayImple");
        // Mixed diapers only, which the pee and poo counts also include.
        countAtDay("Diaper", " AND Status = 2", day, baby, callback, callContext);
    }

    private void countAtDay(String table, String where, Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        // Shared by the per-day counters: it counts the baby's rows of the table for that local
        // day, with where appended.
        answerWith(callback, callContext, () -> countForBaby(table, where, baby, BTDateTime.startTimeOfTheDay(day), BTDateTime.endTimeofTheDay(day)));
    }

    public void getSleepCountAtDayImple(Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getSleepCountAtDayImple");
        countAtDay("Sleep", "", day, baby, callback, callContext);
    }

    public void getNursingCountAtDayImple(Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getNursingCountAtDayImple");
        countAtDay("Nursing", "", day, baby, callback, callContext);
    }

    public void getFormulaCountAtDayImple(Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getFormulaCountAtDayImple");
        countAtDay("Formula", "", day, baby, callback, callContext);
    }

    public void getPumpedCountAtDayImple(Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getPumpedCountAtDayImple");
        countAtDay("Pumped", "", day, baby, callback, callContext);
    }

    public void getBottleCountAtDayImple(Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getBottleCountAtDayImple");
        // Bottle feeds are formula plus expressed milk, counted as two queries.
        answerWith(callback, callContext, () -> countForBaby("Formula", "", baby, BTDateTime.startTimeOfTheDay(day), BTDateTime.endTimeofTheDay(day))
                + countForBaby("Pumped", "", baby, BTDateTime.startTimeOfTheDay(day), BTDateTime.endTimeofTheDay(day)));
    }

    public void getPumpCountAtDayImple(Date day, DatabaseCallback callback, Object callContext) {
        log.entry("getPumpCountAtDayImple");
        // Pumps are not per baby, so only labelless rows of that day are counted and adjustments
        // are left out.
        answerWith(callback, callContext, () -> count("SELECT COUNT(*) FROM Pump WHERE (Label IS NULL OR Label = '') AND Time >= ? AND Time < ?",
                args(BTDateTime.startTimeOfTheDay(day), BTDateTime.endTimeofTheDay(day))));
    }

    public void getOtherFeedCountAtDayImple(Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getOtherFeedCountAtDayImple");
        countAtDay("OtherFeed", "", day, baby, callback, callContext);
    }

    public void getMilestoneCountAtDayImple(Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getMilestoneCountAtDayImple");
        countAtDay("Milestone", "", day, baby, callback, callContext);
    }

    public void getGrowthCountAtDayImple(Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getGrowthCountAtDayImple");
        countAtDay("Growth", "", day, baby, callback, callContext);
    }

    public void getBathCountAtDayImple(Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getBathCountAtDayImple");
        countAtDay("Bath", "", day, baby, callback, callContext);
    }

    public void getOtherActivityCountAtDayImple(Date day, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getOtherActivityCountAtDayImple");
        countAtDay("OtherActivity", "", day, baby, callback, callContext);
    }

    // ============ day summaries (home screen, review) ============

    private StatFeedInfo feedInfo(Baby baby, Date s, Date e) {
        // Gathers the day's feeding counts and totals from separate queries; the StatFeedInfo
        // returned is new on every call.
        StatFeedInfo info = new StatFeedInfo();
        info.nursingTimes = countForBaby("Nursing", "", baby, s, e);
        info.nursingSumLeftMinutes = (int) sumForBaby("LeftDuration", "Nursing", baby, s, e);
        info.nursingSumRightMinutes = (int) sumForBaby("RightDuration", "Nursing", baby, s, e);
        // The total adds both-sides minutes to left and right; each part is truncated to int
        // before the addition.
        info.nursingSumMinutes = info.nursingSumLeftMinutes + info.nursingSumRightMinutes + (int) sumForBaby("BothDuration", "Nursing", baby, s, e);
        // Formula and expressed amounts are converted to the settings unit by the same expression.
        String expr = amountExpr("Amount", "IsEnglishScale");
        info.formulaTimes = countForBaby("Formula", "", baby, s, e);
        info.formulaSumAmount = volume(sumForBaby(expr, "Formula", baby, s, e));
        info.pumpedTimes = countForBaby("Pumped", "", baby, s, e);
        info.pumpedSumAmount = volume(sumForBaby(expr, "Pumped", baby, s, e));
        return info;
    }

    private StatDiaperInfo diaperInfo(Baby baby, Date s, Date e) {
        // One count per status; each diaper falls into exactly one of the four, so these sum to
        // the day's diapers with status 0 to 3.
        StatDiaperInfo info = new StatDiaperInfo();
        info.peeCount = countForBaby("Diaper", " AND Status = 0", baby, s, e);
        info.pooCount = countForBaby("Diaper", " AND Status = 1", baby, s, e);
        info.mixedCount = countForBaby("Diaper", " AND Status = 2", baby, s, e);
        info.dryCount = countForBaby("Diaper", " AND Status = 3", baby, s, e);
        return info;
    }

    /**
     * A sleep that starts inside the nap window of the settings counts as a nap (day sleep).
     */
    private boolean isNap(Date start) {
        // Uses the device's time zone, so the same stored sleep can switch between nap and night
        // after a zone change.
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        // Minutes since local midnight: 14:30 gives 870.
        int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        int napStart = SingletoneHolder.getInstance(context).getConfiguration().getNapStartMinute();
        int napEnd = SingletoneHolder.getInstance(context).getConfiguration().getNapEndMinute();
        // An ordinary window: with napStart 480 and napEnd 1200 a sleep at 870 is a nap. Equal
        // start and end give an empty window, so no sleep is a nap.
        if (napStart <= napEnd) {
            return minute >= napStart && minute < napEnd;
        }
        // A window that wraps past midnight: with napStart 1320 and napEnd 120, starts at 1350 or
        // at 60 both count as naps.
        return minute >= napStart || minute < napEnd;
    }

    /**
     * Each sleep is classed only by its start time, so a sleep that starts before the window and
     * runs into it counts wholly as night.
     */
    private StatSleepInfo sleepInfo(Baby baby, Date s, Date e) {
        StatSleepInfo info = new StatSleepInfo();
        ArrayList<Sleep> list = listForBaby("Sleep", baby, s, e);
        for (Sleep sleep : list) {
            // All of a sleep's minutes go to the day of its start and to one class, nap or night.
            if (isNap(sleep.getTime())) {
                info.napCount++;
                info.napMins += sleep.getDuration();
            } else {
                info.sleepCount++;
                info.sleepMins += sleep.getDuration();
            }
        }
        return info;
    }

    private StatPumpInfo4 pumpInfo(Date s, Date e) {
        StatPumpInfo4 info = new StatPumpInfo4();
        ArrayList<Pump> pumps = listForBaby(BTSQLiteOpenHelper.BTDatabaseTablePump, null, s, e);
        double total = 0, left = 0, right = 0;
        for (Pump p : pumps) {
            // Adjustments are skipped, so they count neither in the pump count nor in the amounts.
            if (p.getLabel() != null && p.getLabel().length() > 0) continue;
            info.count++;
            total += onSetting(p.getTotalAmount());
            left += onSetting(p.getLeftAmount());
            right += onSetting(p.getRightAmount());
            // Durations are added as stored, with no unit change.
            info.leftDuration += p.getLeftDuration();
            info.rightDuration += p.getRightDuration();
        }
        info.totalAmount = volume(total);
        info.leftAmount = volume(left);
        info.rightAmount = volume(right);
        return info;
    }

    /**
     * Fills the stats the caller hands in with the day's totals and the latest entries.
     */
    public void getMainStatInfoAsync(EnumSet<ActivityType> activityTypes, Baby baby, Date day, MainStats stats, DatabaseCallback callback, Object callContext) {
        log.entry("getMainStatInfoAsync");
        // The stats object the caller passed is filled and returned as the result value.
        answerWith(callback, callContext, () -> {
            // Today's totals use the local day of day, while the latest entries below ignore day
            // and take the newest overall.
            Date s = BTDateTime.startTimeOfTheDay(day), e = BTDateTime.endTimeofTheDay(day);
            StatFeedInfo feed = feedInfo(baby, s, e);
            stats.setTotalBreastfeedingTimes(feed.nursingTimes);
            stats.setTotalBreastBreastfeedingMinutes(feed.nursingSumMinutes);
            stats.setTotalFormulaTimes(feed.formulaTimes);
            stats.setTotalFormula(feed.formulaSumAmount);
            stats.setTotalPumpedTimes(feed.pumpedTimes);
            stats.setTotalPumped(feed.pumpedSumAmount);
            StatDiaperInfo diaper = diaperInfo(baby, s, e);
            stats.setTotalWetTimes(diaper.peeCount);
            stats.setTotalDirtyTimes(diaper.pooCount);
            stats.setTotalMixedTimes(diaper.mixedCount);
            stats.setTotalDryTimes(diaper.dryCount);
            StatSleepInfo sleep = sleepInfo(baby, s, e);
            stats.setTotalSleepTimes(sleep.sleepCount);
            stats.setTotalSleepMins(sleep.sleepMins);
            stats.setTotalNapTimes(sleep.napCount);
            stats.setTotalNapMins(sleep.napMins);
            StatPumpInfo4 pump = pumpInfo(s, e);
            stats.setTotalPumpTimes(pump.count);
            stats.setTotalPump(pump.totalAmount);
            stats.setLeftPump(pump.leftAmount);
            stats.setRightPump(pump.rightAmount);
            stats.setLeftPumpDuration(pump.leftDuration);
            stats.setRightPumpDuration(pump.rightDuration);
            // The inventory covers all time and all babies, not the chosen day.
            stats.setBreastMilkInventory(volume(breastMilkInventory()));
            stats.setLastFeed(lastFeed(baby));
            stats.setLastDiaper((Diaper) last("Diaper", baby));
            stats.setLastSleep((Sleep) last("Sleep", baby));
            stats.setLastOtherActivity(withDesc(last("OtherActivity", baby)));
            // The last milestone's kind is read in full; a missing kind row keeps the partial one.
            Milestone milestone = last("Milestone", baby);
            if (milestone != null) {
                MilestoneSelection ms = (MilestoneSelection) loadByID(BTSQLiteOpenHelper.BTDatabaseTableMilestoneSelection, milestone.getMilestoneType().getObjectID());
                if (ms != null) milestone.setMilestoneType(ms);
            }
            stats.setLastMilestone(milestone);
            stats.setLastGrowth((Growth) last("Growth", baby));
            stats.setLastTemperature((Temperature) last("Temperature", baby));
            Medication medication = last("Medicine", baby);
            // A medication without a kind is stored as it is.
            if (medication != null && medication.getMedicationSelection() != null) {
                MedicationSelection ms = (MedicationSelection) loadByID(BTSQLiteOpenHelper.BTDatabaseTableMedicineSelection, medication.getMedicationSelection().getObjectID());
                if (ms != null) medication.setMedicationSelection(ms);
            }
            stats.setLastMedication(medication);
            Vaccine vaccine = last("Vaccine", baby);
            if (vaccine != null) {
                VaccineSelection vs = (VaccineSelection) loadByID(BTSQLiteOpenHelper.BTDatabaseTableVaccineSelection, vaccine.getVaccineType().getObjectID());
                if (vs != null) vaccine.setVaccineType(vs);
            }
            stats.setLastVaccine(vaccine);
            // The last pump skips adjustments and is the same for every baby.
            stats.setLastPump((Pump) last("Pump", null));
            return stats;
        });
    }

    public void getReviewSumInfoAtDayImple(EnumSet<ActivityType> activityTypes, Date aDay, Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getReviewSumInfoAtDayImple");
        answerWith(callback, callContext, () -> {
            Date s = BTDateTime.startTimeOfTheDay(aDay), e = BTDateTime.endTimeofTheDay(aDay);
            ReviewStatInfo info = new ReviewStatInfo();
            info.statFeedInfo = feedInfo(baby, s, e);
            info.statDiaperInfo = diaperInfo(baby, s, e);
            info.statSleepInfo = sleepInfo(baby, s, e);
            // One day gives at most one group, so the first element is that day's pumping.
            ArrayList<StatPumpingDailySummary> pumping = pumpingDaily(s, e);
            // No pumping that day leaves the pumping info null instead of a zero summary.
            info.statPumpingInfo = pumping.isEmpty() ? null : pumping.get(0);
            return info;
        });
    }

    // ============ sessions ============

    private static String readFile(File file) {
        // A missing file and a read error both give null; callers treat both as no data.
        if (file == null || !file.exists()) return null;
        try (InputStream is = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) > 0) bos.write(buffer, 0, n);
            // The bytes are decoded as UTF-8, the same encoding writeFile uses.
            return bos.toString("UTF-8");
        } catch (Exception e) {
            log.error("readFile: " + e.getMessage());
            return null;
        }
    }

    /**
     * A null text deletes the file instead of writing an empty one, so "no session" leaves no file
     * behind.
     */
    private static void writeFile(File file, String text) {
        if (text == null) {
            file.delete();
            return;
        }
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
            log.error("writeFile: " + e.getMessage());
        }
    }

    /**
     * Writes the sessions to their files in the app's sessions folder: one file per running
     * nursing session, one for the other-activity sessions and one for the pump session.
     */
    private void storeSessions() {
        // Nursing sessions take files 0, 1, 2 in map order; the index has no link to the baby.
        int i = 0;
        for (NursingSession s : nursingSessions.values()) {
            writeFile(URLUtility.getAppNursingSessionFile(context, i++),
                    GsonUtils.getGson().toJson(s, NursingSession.class));
        }
        // Deletes the numbered files left over from a larger set. Three sessions shrinking to one
        // rewrite file 0 and delete files 1 and 2, so loadNursingSession, which stops at the first
        // gap, never reads a closed session.
        while (URLUtility.getAppNursingSessionFile(context, i).exists()) {
            URLUtility.getAppNursingSessionFile(context, i++).delete();
        }
        // All other-activity sessions share one file as a JSON array; an empty map writes an empty
        // array.
        writeFile(URLUtility.getAppOtherActivitySessionFile(context),
                GsonUtils.getGson().toJson(new ArrayList<>(otherActivitySessions.values()),
                        new com.google.gson.reflect.TypeToken<ArrayList<OtherActivitySession>>(){}.getType()));
        // A null pumpSession deletes the pump file.
        writeFile(URLUtility.getAppPumpSessionFile(context),
                pumpSession == null ? null : GsonUtils.getGson().toJson(pumpSession, PumpSession.class));
    }

    /**
     * Reads files 0, 1, 2 until the first missing index, rebuilding the map from scratch.
     */
    public void loadNursingSession() {
        log.entry("loadNursingSession");
        nursingSessions.clear();
        for (int i = 0; ; i++) {
            File file = URLUtility.getAppNursingSessionFile(context, i);
            if (!file.exists()) break;
            // A file that fails to parse is logged and skipped, and the loop goes on with the next
            // index.
            try {
                NursingSession s = GsonUtils.getGson().fromJson(readFile(file), NursingSession.class);
                // Keyed by the session's baby, so two files for the same baby leave the later one
                // in the map.
                if (s != null) nursingSessions.put(babyID(s.getBaby()), s);
            } catch (Exception e) {
                log.error("loadNursingSession: " + e.getMessage());
            }
        }
    }

    public void loadOtherActivitySession() {
        log.entry("loadOtherActivitySession");
        otherActivitySessions.clear();
        String json = readFile(URLUtility.getAppOtherActivitySessionFile(context));
        // No file means no sessions; the map stays cleared.
        if (json == null) return;
        try {
            ArrayList<OtherActivitySession> list = GsonUtils.getGson().fromJson(json,
                    new com.google.gson.reflect.TypeToken<ArrayList<OtherActivitySession>>(){}.getType());
            if (list != null) {
                // Each session goes into the map under its baby's key; a later one for the same
                // baby replaces the earlier.
                for (OtherActivitySession s : list) otherActivitySessions.put(babyID(s.getBaby()), s);
            }
        } catch (Exception e) {
            log.error("loadOtherActivitySession: " + e.getMessage());
        }
    }

    public void loadPumpSession() {
        log.entry("loadPumpSession");
        // Cleared first, so a missing or broken file leaves no pump session.
        pumpSession = null;
        String json = readFile(URLUtility.getAppPumpSessionFile(context));
        if (json != null) {
            try {
                pumpSession = GsonUtils.getGson().fromJson(json, PumpSession.class);
            } catch (Exception e) {
                log.error("loadPumpSession: " + e.getMessage());
            }
        }
    }

    /**
     * The running nursing session of the baby, or null.
     */
    public void getNursingSessionForBabyImple(Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getNursingSessionForBabyImple");
        // Answered directly on this thread from the map; no database access is involved.
        NursingSession s = nursingSessions.get(babyID(baby));
        // The caller receives a new NursingSession built from the stored one, not the map's
        // instance.
        done(callback, callContext, s == null ? null : new NursingSession(s));
    }

    public void getNursingSessionForBabyWithCreation(Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getNursingSessionForBabyWithCreation");
        // Creates a session only when the baby has none; an existing one is answered as it stands.
        if (nursingSessions.get(babyID(baby)) == null) {
            createNursingSessionForBabyImple(baby, callback, callContext);
            return;
        }
        getNursingSessionForBabyImple(baby, callback, callContext);
    }

    public void createNursingSessionForBabyImple(Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("createNursingSessionForBabyImple");
        // A new session replaces any the baby had, starting now, and is written to its file before
        // the answer.
        NursingSession s = new NursingSession();
        s.setBaby(baby);
        s.setTime(new Date());
        nursingSessions.put(babyID(baby), s);
        storeSessions();
        done(callback, callContext, new NursingSession(s));
    }

    /**
     * A finished session (both sides stopped or ended) is written as a nursing entry and closed;
     * a running one is kept for later.
     */
    public void saveNursingSessionImple(NursingSession activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveNursingSessionImple");
        String id = babyID(activity.getBaby());
        // Both-stopped and end are the finished states; any other state keeps the timer running.
        if (activity.getState() == NursingSessionState.NursingSessionStateBothStopped
                || activity.getState() == NursingSessionState.NursingSessionStateEnd) {
            // The finished session becomes a nursing entry and goes through the normal save, with
            // validation, pictures and sync log.
            Nursing nursing = new Nursing(activity);
            saveObject(nursing, callback, callContext);
            // The session stays when the nursing still reports isNew after saveObject, which calls
            // setSaved only after a commit.
            if (!nursing.isNew()) {
                nursingSessions.remove(id);
                storeSessions();
            }
            return;
        }
        // The stored session is a new object built from the caller's, and the caller's own object
        // is what is answered.
        nursingSessions.put(id, new NursingSession(activity));
        storeSessions();
        done(callback, callContext, activity);
    }

    public void deleteNursingSessionImple(NursingSession activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteNursingSessionImple");
        // Only the timer is removed; no nursing entry is written.
        nursingSessions.remove(babyID(activity.getBaby()));
        storeSessions();
        done(callback, callContext, activity);
    }

    /**
     * The baby's other-activity session; one that was never started is dropped and null is
     * answered.
     */
    public void getOtherActivitySessionForBabyImple(Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getOtherActivitySessionForBabyImple");
        OtherActivitySession s = otherActivitySessions.get(babyID(baby));
        // A session created but never started is thrown away here, and its file is rewritten.
        if (s != null && s.isNotStarted()) {
            otherActivitySessions.remove(babyID(baby));
            storeSessions();
            s = null;
        }
        done(callback, callContext, s == null ? null : new OtherActivitySession(s));
    }

    /**
     * Unlike the cleaning getter, this one keeps a session that was never started.
     */
    public void getOtherActivitySessionNoCleanForBabyImple(Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getOtherActivitySessionNoCleanForBabyImple");
        OtherActivitySession s = otherActivitySessions.get(babyID(baby));
        done(callback, callContext, s == null ? null : new OtherActivitySession(s));
    }

    public void createOtherActivitySessionForBabyImple(Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("createOtherActivitySessionForBabyImple");
        // Replaces any session the baby had, starting now.
        OtherActivitySession s = new OtherActivitySession();
        s.setBaby(baby);
        s.setTime(new Date());
        otherActivitySessions.put(babyID(baby), s);
        storeSessions();
        done(callback, callContext, new OtherActivitySession(s));
    }

    /**
     * A stopped session is written as an other-activity entry and closed; a running one is kept.
     */
    public void saveOtherActivitySessionImple(OtherActivitySession activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveOtherActivitySessionImple");
        // A null result means the session is still running and is only stored.
        OtherActivity other = activity.back2OtherActivity();
        if (other == null) {
            saveOtherActivitySessionNoDatabaseImple(activity, callback, callContext);
            return;
        }
        // The session is dropped and its file rewritten before the entry is saved.
        otherActivitySessions.remove(babyID(activity.getBaby()));
        storeSessions();
        saveObject(other, callback, callContext);
    }

    public void saveOtherActivitySessionNoDatabaseImple(OtherActivitySession activity, DatabaseCallback callback, Object callContext) {
        log.entry("saveOtherActivitySessionNoDatabaseImple");
        // The stored session is built from the caller's; the caller's object is answered.
        otherActivitySessions.put(babyID(activity.getBaby()), new OtherActivitySession(activity));
        storeSessions();
        done(callback, callContext, activity);
    }

    public void deleteOtherActivitySessionImple(OtherActivitySession activity, DatabaseCallback callback, Object callContext) {
        log.entry("deleteOtherActivitySessionImple");
        otherActivitySessions.remove(babyID(activity.getBaby()));
        storeSessions();
        done(callback, callContext, activity);
    }

    /**
     * The pump session; one that was never started is dropped and null is answered.
     */
    public void getPumpSessionImple(DatabaseCallback callback, Object callContext) {
        log.entry("getPumpSessionImple");
        // A never-started pump session is dropped and its file deleted.
        if (pumpSession != null && pumpSession.isNotStarted()) {
            pumpSession = null;
            storeSessions();
        }
        done(callback, callContext, pumpSession == null ? null : new PumpSession(pumpSession));
    }

    public void getPumpSessionNoCleanImple(DatabaseCallback callback, Object callContext) {
        log.entry("getPumpSessionNoCleanImple");
        // Keeps a never-started session, unlike getPumpSessionImple.
        done(callback, callContext, pumpSession == null ? null : new PumpSession(pumpSession));
    }

    public void createPumpSessionImple(DatabaseCallback callback, Object callContext) {
        log.entry("createPumpSessionImple");
        // Replaces any running pump session, starting now.
        pumpSession = new PumpSession();
        pumpSession.setTime(new Date());
        storeSessions();
        done(callback, callContext, new PumpSession(pumpSession));
    }

    /**
     * A new pump session starting from the amounts last entered.
     */
    public void createPumpSessionWithDefaultAmountImple(DatabaseCallback callback, Object callContext) {
        log.entry("createPumpSessionWithDefaultAmountImple");
        // The amounts come from the configuration and are tagged with the unit the settings use
        // now.
        Configuration cfg = SingletoneHolder.getInstance(context).getConfiguration();
        pumpSession = new PumpSession();
        pumpSession.setTime(new Date());
        VolumeMeasure amount = new VolumeMeasure(cfg.isUsesEnglishVolumeMeasure());
        amount.setValue(cfg.getLastPumpAmount());
        pumpSession.setAmount(amount);
        VolumeMeasure left = new VolumeMeasure(cfg.isUsesEnglishVolumeMeasure());
        left.setValue(cfg.getLastPumpAmountLeft());
        pumpSession.setLeftAmount(left);
        VolumeMeasure right = new VolumeMeasure(cfg.isUsesEnglishVolumeMeasure());
        right.setValue(cfg.getLastPumpAmountRight());
        pumpSession.setRightAmount(right);
        // The new session replaces any running one and is stored before the answer.
        storeSessions();
        done(callback, callContext, new PumpSession(pumpSession));
    }

    /**
     * A stopped session is written as a pump entry and closed; a running one is kept.
     */
    public void savePumpSessionImple(PumpSession activity, DatabaseCallback callback, Object callContext) {
        log.entry("savePumpSessionImple");
        // A null pump means the session still runs and is only stored.
        Pump pump = activity.back2Pump();
        if (pump == null) {
            savePumpSessionNoDatabaseImple(activity, callback, callContext);
            return;
        }
        // The session is cleared and the file deleted before saving.
        pumpSession = null;
        storeSessions();
        saveObject(pump, callback, callContext);
    }

    public void savePumpSessionNoDatabaseImple(PumpSession activity, DatabaseCallback callback, Object callContext) {
        log.entry("savePumpSessionNoDatabaseImple");
        pumpSession = new PumpSession(activity);
        storeSessions();
        done(callback, callContext, activity);
    }

    public void deletePumpSessionImple(PumpSession activity, DatabaseCallback callback, Object callContext) {
        log.entry("deletePumpSessionImple");
        // Clears the timer only; no pump entry is written.
        pumpSession = null;
        storeSessions();
        done(callback, callContext, activity);
    }

    // ============ chart statistics ============

    /**
     * One summary per row of the query, built by the class's Cursor constructor.
     */
    private <T> ArrayList<T> dailyList(String sql, String[] selectionArgs, Class<T> cls) {
        // Each summary class must have a public constructor taking a Cursor and read the columns
        // in the order its SQL selects them.
        ArrayList<T> list = new ArrayList<>();
        Cursor c = getDb().rawQuery(sql, selectionArgs);
        try {
            while (c.moveToNext()) {
                // Reflection finds the constructor for each row; a missing constructor fails on
                // the first row only, so an empty result never reveals it.
                list.add(cls.getConstructor(Cursor.class).newInstance(c));
            }
        } catch (Exception e) {
            // Reflection and cursor errors are wrapped unchecked, and answerWith turns them into a
            // failure.
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Uses the sum of the sides when it is positive, else the total, then converts the unit. Left
     * 60 and right 40 give 100 whatever the total; left and right 0 with total 120 give 120.
     */
    private String pumpAmountExpr(String total, String left, String right) {
        return amountExpr("(CASE WHEN " + left + " + " + right + " > 0 THEN " + left + " + " + right + " ELSE " + total + " END)", "IsEnglishScale");
    }

    /**
     * Spaces on both sides let it sit between WHERE and AND in the concatenated SQL.
     */
    private static final String PumpNoAdjustment = " (Label IS NULL OR Label = '') ";

    /**
     * Each entry contributes all of its own pattern items, in list order.
     */
    private ArrayList<SleepPatternItemData> patterns(ArrayList<? extends Activity> list) {
        ArrayList<SleepPatternItemData> result = new ArrayList<>();
        for (Activity a : list) {
            result.addAll(a.getPatternData());
        }
        return result;
    }

    private ArrayList<StatFeedCountDailySummary> feedCountDaily(Baby baby, Date s, Date e) {
        // A template with TABLE as a placeholder for the table name, repeated for each feeding
        // table below.
        String part = "SELECT " + LocalDay + " AS Day FROM TABLE WHERE BabyID = ? AND Time >= ? AND Time < ?";
        // UNION ALL keeps every row, so the count per local day is the number of entries across
        // the four feeding tables.
        return dailyList("SELECT COUNT(*), Day FROM (" + part.replace("TABLE", "Nursing") + " UNION ALL " + part.replace("TABLE", "Formula")
                        + " UNION ALL " + part.replace("TABLE", "Pumped") + " UNION ALL " + part.replace("TABLE", "OtherFeed") + ") GROUP BY Day ORDER BY Day",
                args(babyID(baby), s, e, babyID(baby), s, e, babyID(baby), s, e, babyID(baby), s, e), StatFeedCountDailySummary.class);
    }

    public void getChartAllStatsForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getChartAllStatsForBabyImple");
        answerWith(callback, callContext, () -> {
            ChartAllStats stats = new ChartAllStats();
            // The arguments are built once and reused by the daily queries that share the baby,
            // start and end placeholders.
            String[] a = args(babyID(baby), startTime, endTime);
            stats.feedStatList = feedCountDaily(baby, startTime, endTime);
            stats.diaperStatList = dailyList("SELECT COUNT(*), " + LocalDay + " AS Day FROM Diaper WHERE BabyID = ? AND Time >= ? AND Time < ? GROUP BY Day ORDER BY Day",
                    a, StatDiaperCountDailySummary.class);
            stats.sleepStatList = dailyList("SELECT TOTAL(Duration), " + LocalDay + " AS Day FROM Sleep WHERE BabyID = ? AND Time >= ? AND Time < ? GROUP BY Day ORDER BY Day",
                    a, StatSleepDailySummary.class);
            // Pump counts are not per baby, so only start and end are passed.
            stats.pumpStatList = dailyList("SELECT COUNT(*), " + LocalDay + " AS Day FROM Pump WHERE" + PumpNoAdjustment + "AND Time >= ? AND Time < ? GROUP BY Day ORDER BY Day",
                    args(startTime, endTime), StatPumpCountDailySummary.class);
            stats.sleepPatternItemList = patterns(listForBaby("Sleep", baby, startTime, endTime));
            // All feeding kinds go into one list, so one pattern shows every feed.
            ArrayList<Activity> feeds = new ArrayList<>();
            feeds.addAll(listForBaby("Nursing", baby, startTime, endTime));
            feeds.addAll(listForBaby("Formula", baby, startTime, endTime));
            feeds.addAll(listForBaby("Pumped", baby, startTime, endTime));
            feeds.addAll(listForBaby("OtherFeed", baby, startTime, endTime));
            stats.feedPatternItemList = patterns(feeds);
            stats.diaperPatternItemList = patterns(listForBaby("Diaper", baby, startTime, endTime));
            // Adjustments are left out of the pump pattern.
            stats.pumpPatternItemList = patterns(pumpsWithoutAdjustment(startTime, endTime));
            return stats;
        });
    }

    private ArrayList<Pump> pumpsWithoutAdjustment(Date s, Date e) {
        // Oldest first; adjustments are left out in SQL.
        return query("Pump", "SELECT * FROM Pump WHERE" + PumpNoAdjustment + "AND Time >= ? AND Time < ? ORDER BY Time ASC", args(s, e));
    }

    private ArrayList<StatDiaperDailySummary> diaperDaily(Baby baby, Date s, Date e) {
        ArrayList<StatDiaperDailySummary> list = new ArrayList<>();
        // Rows are grouped by day and status and ordered by day, so the rows of one day are
        // adjacent.
        for (StatDiaperDailySummary row : dailyList("SELECT COUNT(*), Status, " + LocalDay + " AS Day FROM Diaper WHERE BabyID = ? AND Time >= ? AND Time < ? GROUP BY Day, Status ORDER BY Day",
                args(babyID(baby), s, e), StatDiaperDailySummary.class)) {
            // Rows of the same day merge into the day's first summary. A day with wet and poopy
            // diapers gives two query rows and one summary.
            if (!list.isEmpty() && list.get(list.size() - 1).getDay().equals(row.getDay())) list.get(list.size() - 1).mergeStat(row);
            else list.add(row);
        }
        return list;
    }

    /**
     * One row per day, its statuses merged.
     */
    public void getDiaperDailySummaryForBabyImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getDiaperDailySummaryForBabyImple");
        answerWith(callback, callContext, () -> diaperDaily(baby, startTime, endTime));
    }

    public void getChartDiaperStatsForBabyAsyncImple(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext) {
        log.entry("getChartDiaperStatsForBabyAsyncImple");
        answerWith(callback, callContext, () -> {
            ChartDiaperStats stats = new ChartDiaperStats();
            stats.statList = diaperDaily(baby, startTime, endTime);
            // The previous period goes through the same path, so both lists compare like with
            // like.
            stats.prevStatList = diaperDaily(baby, prevStartTime, prevEndTime);
            ArrayList<Diaper> diapers = listForBaby("Diaper", baby, startTime, endTime);
            ArrayList<Diaper> wet = new ArrayList<>(), dirty = new ArrayList<>(), mixed = new ArrayList<>();
            for (Diaper d : diapers) {
                // Dry diapers fall into no pattern list.
                if (d.getStatus() == DiaperStatus.DiaperStatusWet) wet.add(d);
                else if (d.getStatus() == DiaperStatus.DiaperStatusPoopy) dirty.add(d);
                else if (d.getStatus() == DiaperStatus.DiaperStatusMixed) mixed.add(d);
            }
            stats.wetPatternItemList = patterns(wet);
            stats.dirtyPatternItemList = patterns(dirty);
            stats.mixedPatternItemList = patterns(mixed);
            return stats;
        });
    }

    private ArrayList<StatFormulaPumpedDailySummary> formulaPumpedDaily(Baby baby, Date s, Date e) {
        String amount = amountExpr("Amount", "IsEnglishScale");
        // The first column is always 0. F and P count formula and expressed entries per day, and
        // FA and PA their amounts in the settings unit.
        return dailyList("SELECT 0, TOTAL(F), TOTAL(P), TOTAL(FA), TOTAL(PA), Day FROM ("
                        + "SELECT 1 AS F, 0 AS P, " + amount + " AS FA, 0 AS PA, " + LocalDay + " AS Day FROM Formula WHERE BabyID = ? AND Time >= ? AND Time < ?"
                        + " UNION ALL SELECT 0, 1, 0, " + amount + ", " + LocalDay + " FROM Pumped WHERE BabyID = ? AND Time >= ? AND Time < ?"
                        + ") GROUP BY Day ORDER BY Day",
                args(babyID(baby), s, e, babyID(baby), s, e), StatFormulaPumpedDailySummary.class);
    }

    public void getFormulaPumpedDailySummaryForBabyImple(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext) {
        log.entry("getFormulaPumpedDailySummaryForBabyImple");
        answerWith(callback, callContext, () -> {
            ChartFormulaStats stats = new ChartFormulaStats();
            stats.statList = formulaPumpedDaily(baby, startTime, endTime);
            stats.prevStatList = formulaPumpedDaily(baby, prevStartTime, prevEndTime);
            return stats;
        });
    }

    private ArrayList<StatSleepDailySummary> sleepDaily(Baby baby, Date s, Date e) {
        // Sums minutes per local day as SQLite computes it; days without sleep give no row.
        return dailyList("SELECT TOTAL(Duration), " + LocalDay + " AS Day FROM Sleep WHERE BabyID = ? AND Time >= ? AND Time < ? GROUP BY Day ORDER BY Day",
                args(babyID(baby), s, e), StatSleepDailySummary.class);
    }

    public void getChartSleepStatsForBabyAsyncImple(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext) {
        log.entry("getChartSleepStatsForBabyAsyncImple");
        answerWith(callback, callContext, () -> {
            ChartSleepStats stats = new ChartSleepStats();
            stats.statList = sleepDaily(baby, startTime, endTime);
            stats.prevStatList = sleepDaily(baby, prevStartTime, prevEndTime);
            // Bar chart data comes from each sleep in time order.
            for (Sleep sleep : this.<Sleep>listForBaby("Sleep", baby, startTime, endTime)) {
                stats.patternItemList.addAll(sleep.getBarChartData());
            }
            return stats;
        });
    }

    /**
     * Day (nap window) and night sleep per day, in day order.
     */
    private ArrayList<StatSleepDailySummary4> sleepDaily4(Baby baby, Date s, Date e) {
        // day -> {count day, minutes day, count night, minutes night}
        java.util.LinkedHashMap<Date, int[]> days = new java.util.LinkedHashMap<>();
        // Days are keyed by their local start as a Date; the rows arrive oldest first, so the
        // LinkedHashMap keeps the days in time order.
        for (Sleep sleep : this.<Sleep>listForBaby("Sleep", baby, s, e)) {
            Date day = BTDateTime.startTimeOfTheDay(sleep.getTime());
            int[] sums = days.get(day);
            if (sums == null) {
                sums = new int[4];
                days.put(day, sums);
            }
            // Naps fill slots 0 and 1, night sleep slots 2 and 3. A 90-minute nap and a 600-minute
            // night on the same day give {1, 90, 1, 600}.
            int offset = isNap(sleep.getTime()) ? 0 : 2;
            sums[offset]++;
            // A sleep's minutes count wholly on the day it started, even when it runs past
            // midnight.
            sums[offset + 1] += sleep.getDuration();
        }
        ArrayList<StatSleepDailySummary4> list = new ArrayList<>();
        for (Date day : days.keySet()) {
            int[] sums = days.get(day);
            StatSleepDailySummary4 summary = new StatSleepDailySummary4();
            summary.setDay(day);
            summary.setCountDay(sums[0]);
            summary.setMinutesDay(sums[1]);
            summary.setCountNight(sums[2]);
            summary.setMinutesNight(sums[3]);
            list.add(summary);
        }
        return list;
    }

    public void getChartSleepStatsForBabyAsyncImple4(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext) {
        log.entry("getChartSleepStatsForBabyAsyncImple4");
        answerWith(callback, callContext, () -> {
            ChartSleepStats4 stats = new ChartSleepStats4();
            stats.statList = sleepDaily4(baby, startTime, endTime);
            stats.prevStatList = sleepDaily4(baby, prevStartTime, prevEndTime);
            ArrayList<Sleep> day = new ArrayList<>(), night = new ArrayList<>();
            for (Sleep sleep : this.<Sleep>listForBaby("Sleep", baby, startTime, endTime)) {
                // The split matches sleepDaily4 because both call isNap on the start time.
                if (isNap(sleep.getTime())) day.add(sleep); else night.add(sleep);
            }
            stats.dayPatternItemList = patterns(day);
            stats.nightPatternItemList = patterns(night);
            return stats;
        });
    }

    private ArrayList<StatNursingDailySummary> nursingDaily(Baby baby, Date s, Date e) {
        // Columns in order: entries, all minutes, left minutes, right minutes, entries with left
        // time, entries with right time, then the day. The summary constructor reads them in that
        // order.
        return dailyList("SELECT COUNT(*), TOTAL(LeftDuration + RightDuration + BothDuration), TOTAL(LeftDuration), TOTAL(RightDuration),"
                        + " TOTAL(CASE WHEN LeftDuration > 0 THEN 1 ELSE 0 END), TOTAL(CASE WHEN RightDuration > 0 THEN 1 ELSE 0 END), "
                        + LocalDay + " AS Day FROM Nursing WHERE BabyID = ? AND Time >= ? AND Time < ? GROUP BY Day ORDER BY Day",
                args(babyID(baby), s, e), StatNursingDailySummary.class);
    }

    public void getChartNursingStatsForBabyAsyncImple(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext) {
        log.entry("getChartNursingStatsForBabyAsyncImple");
        answerWith(callback, callContext, () -> {
            ChartNursingStats stats = new ChartNursingStats();
            stats.statList = nursingDaily(baby, startTime, endTime);
            stats.prevStatList = nursingDaily(baby, prevStartTime, prevEndTime);
            // Each feeding kind gets its own pattern list for the nursing chart.
            stats.nursingPatternList = patterns(listForBaby("Nursing", baby, startTime, endTime));
            stats.formulaPatternList = patterns(listForBaby("Formula", baby, startTime, endTime));
            stats.pumpedPatternList = patterns(listForBaby("Pumped", baby, startTime, endTime));
            stats.supplementPatternList = patterns(listForBaby("OtherFeed", baby, startTime, endTime));
            return stats;
        });
    }

    /**
     * The temperatures of the 24 hours up to reviewDay and of reviewDay's calendar day.
     */
    public void getChartTemperatureStatsForBabyAsyncImple(Baby baby, Date reviewDay, DatabaseCallback callback, Object callContext) {
        log.entry("getChartTemperatureStatsForBabyAsyncImple");
        answerWith(callback, callContext, () -> {
            // A null review day means now.
            Date day = reviewDay == null ? new Date() : reviewDay;
            ChartTemperatureStats4 stats = new ChartTemperatureStats4();
            stats.last24ReviewDay = day;
            stats.dailyReviewDay = day;
            // The window ends 1 ms after the review time, so an entry exactly at the review time
            // is included. A review at 10:00 covers 10:00 the day before up to 10:00 itself.
            stats.last24List = listForBaby("Temperature", baby, new Date(day.getTime() - 24L * 3600 * 1000), new Date(day.getTime() + 1));
            // The calendar-day list uses the same half-open day as the other daily queries.
            stats.dailyList = listForBaby("Temperature", baby, BTDateTime.startTimeOfTheDay(day), BTDateTime.endTimeofTheDay(day));
            return stats;
        });
    }

    /**
     * The unit last used with this supplement, or null.
     */
    public void getLastSupplementUnitAsyncImple(String typeID, DatabaseCallback callback, Object callContext) {
        log.entry("getLastSupplementUnitAsyncImple");
        // Entries with an empty unit are skipped, so an older unit is found instead. The query
        // covers every baby.
        answerWith(callback, callContext, () -> text("SELECT Unit FROM OtherFeed WHERE TypeID = ? AND Unit IS NOT NULL AND Unit <> '' ORDER BY Time DESC LIMIT 1",
                new String[]{typeID == null ? "" : typeID}));
    }

    private ArrayList<StatOtherActivityDailySummary> otherActivityDaily(Baby baby, String descID, Date s, Date e) {
        // Counts and minutes per day for one description; days without entries give no row.
        return dailyList("SELECT COUNT(*), TOTAL(Duration), " + LocalDay + " AS Day FROM OtherActivity WHERE BabyID = ? AND DescID = ? AND Time >= ? AND Time < ? GROUP BY Day ORDER BY Day",
                args(babyID(baby), descID, s, e), StatOtherActivityDailySummary.class);
    }

    /**
     * The descriptions used by the baby's other activities in the period.
     */
    private ArrayList<OtherActivityDescription> usedDescriptions(Baby baby, Date s, Date e) {
        // Only descriptions used in the period appear, in name order; hidden descriptions are
        // included when used.
        return query(BTSQLiteOpenHelper.BTDatabaseTableOtherActivityDesc,
                "SELECT * FROM OtherActivityDesc WHERE ID IN (SELECT DescID FROM OtherActivity WHERE BabyID = ? AND Time >= ? AND Time < ?) ORDER BY Name ASC",
                args(babyID(baby), s, e));
    }

    public void getChartOtherActivityStatsForBabyAsyncImple(Baby baby, Date startTime, Date endTime, DatabaseCallback callback, Object callContext) {
        log.entry("getChartOtherActivityStatsForBabyAsyncImple");
        answerWith(callback, callContext, () -> {
            ChartOtherActivityStats stats = new ChartOtherActivityStats();
            stats.statsItemList = new ArrayList<>();
            // One chart item per description, each costing its own daily query.
            for (OtherActivityDescription d : usedDescriptions(baby, startTime, endTime)) {
                ChartOtherActivityStatsItem item = new ChartOtherActivityStatsItem();
                item.type = ChartOtherActivityStatsItem.OtherActivityStatsType.OtherActivityStatsTypeOtherActivity;
                item.name = d.getName(context);
                item.dataList = otherActivityDaily(baby, d.getObjectID(), startTime, endTime);
                stats.statsItemList.add(item);
            }
            return stats;
        });
    }

    public void getChartOtherActivityStatsForBabyAsyncImple4(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext) {
        log.entry("getChartOtherActivityStatsForBabyAsyncImple4");
        answerWith(callback, callContext, () -> {
            ChartOtherActivityStats4 stats = new ChartOtherActivityStats4();
            // Kinds are chosen from the current period only, so one used only in the previous
            // period gets no item.
            for (OtherActivityDescription d : usedDescriptions(baby, startTime, endTime)) {
                ChartOtherActivityStatsItem4 item = new ChartOtherActivityStatsItem4();
                item.name = d.getName(context);
                item.dataList = otherActivityDaily(baby, d.getObjectID(), startTime, endTime);
                item.prevDataList = otherActivityDaily(baby, d.getObjectID(), prevStartTime, prevEndTime);
                stats.statsList.add(item);
            }
            return stats;
        });
    }

    /**
     * Amounts are summed raw, with no unit conversion, so items stored in different units add
     * together as numbers.
     */
    private ArrayList<StatSupplementDailySummary> supplementDaily(Baby baby, String typeID, Date s, Date e) {
        return dailyList("SELECT TOTAL(Amount), " + LocalDay + " AS Day FROM OtherFeed WHERE BabyID = ? AND TypeID = ? AND Time >= ? AND Time < ? GROUP BY Day ORDER BY Day",
                args(babyID(baby), typeID, s, e), StatSupplementDailySummary.class);
    }

    /**
     * Per supplement kind used in the period: the daily amounts, in the unit last used with it.
     */
    public void getChartSuppplementStatsForBabyAsyncImple(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext) {
        log.entry("getChartSuppplementStatsForBabyAsyncImple");
        answerWith(callback, callContext, () -> {
            ChartSupplementStats stats = new ChartSupplementStats();
            stats.supplementStatsList = new ArrayList<>();
            // Only supplement kinds used in the current period appear.
            ArrayList<OtherFeedSelection> kinds = query(BTSQLiteOpenHelper.BTDatabaseTableOtherFeedSelection,
                    "SELECT * FROM OtherFeedSelection WHERE ID IN (SELECT TypeID FROM OtherFeed WHERE BabyID = ? AND Time >= ? AND Time < ?) ORDER BY Name ASC",
                    args(babyID(baby), startTime, endTime));
            for (OtherFeedSelection k : kinds) {
                ChartSupplementStatsItem item = new ChartSupplementStatsItem();
                item.name = k.getName(context);
                item.dataList = supplementDaily(baby, k.getObjectID(), startTime, endTime);
                item.prevDataList = supplementDaily(baby, k.getObjectID(), prevStartTime, prevEndTime);
                // The unit comes from the kind's newest item of any baby and may be empty or null,
                // since this query does not skip empty units.
                item.unit = text("SELECT Unit FROM OtherFeed WHERE TypeID = ? ORDER BY Time DESC LIMIT 1", new String[]{k.getObjectID()});
                stats.supplementStatsList.add(item);
            }
            return stats;
        });
    }

    private ArrayList<StatsMedicationDailySummary> medicationDaily(Baby baby, String medID, Date s, Date e) {
        // Amounts are summed raw per day, as stored, next to the count.
        return dailyList("SELECT COUNT(*), TOTAL(Amount), " + LocalDay + " AS Day FROM Medicine WHERE BabyID = ? AND MedID = ? AND Time >= ? AND Time < ? GROUP BY Day ORDER BY Day",
                args(babyID(baby), medID, s, e), StatsMedicationDailySummary.class);
    }

    public void getChartMedicationStatsForBabyAsyncImple(Baby baby, Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext) {
        log.entry("getChartMedicationStatsForBabyAsyncImple");
        answerWith(callback, callContext, () -> {
            ChartMedicationStats4 stats = new ChartMedicationStats4();
            // Only medicines used in the current period appear; the unit is the kind's own, not
            // read from the entries.
            ArrayList<MedicationSelection> kinds = query(BTSQLiteOpenHelper.BTDatabaseTableMedicineSelection,
                    "SELECT * FROM MedicineSelection WHERE ID IN (SELECT MedID FROM Medicine WHERE BabyID = ? AND Time >= ? AND Time < ?) ORDER BY Name ASC",
                    args(babyID(baby), startTime, endTime));
            for (MedicationSelection k : kinds) {
                ChartMedicationStatsItem4 item = new ChartMedicationStatsItem4();
                item.name = k.getName(context);
                item.unit = k.getUnit();
                item.dataList = medicationDaily(baby, k.getObjectID(), startTime, endTime);
                item.prevDataList = medicationDaily(baby, k.getObjectID(), prevStartTime, prevEndTime);
                stats.statsList.add(item);
            }
            return stats;
        });
    }

    private ArrayList<StatPumpingDailySummary4> pumpingDaily4(Date s, Date e) {
        // The day is the first column here, unlike most daily queries; the Summary4 constructor
        // reads in this order.
        return dailyList("SELECT " + LocalDay + " AS Day, COUNT(*), TOTAL(" + pumpAmountExpr("Amount", "LeftAmount", "RightAmount") + "), TOTAL("
                        + amountExpr("LeftAmount", "IsEnglishScale") + "), TOTAL(" + amountExpr("RightAmount", "IsEnglishScale") + "), TOTAL(LeftDuration), TOTAL(RightDuration),"
                        + " TOTAL(CASE WHEN LeftAmount > 0 OR LeftDuration > 0 THEN 1 ELSE 0 END), TOTAL(CASE WHEN RightAmount > 0 OR RightDuration > 0 THEN 1 ELSE 0 END)"
                        + " FROM Pump WHERE" + PumpNoAdjustment + "AND Time >= ? AND Time < ? GROUP BY Day ORDER BY Day",
                args(s, e), StatPumpingDailySummary4.class);
    }

    private ArrayList<StatPumpingDailySummary> pumpingDaily(Date s, Date e) {
        // Count, converted amount, then day; adjustments are left out.
        return dailyList("SELECT COUNT(*), TOTAL(" + pumpAmountExpr("Amount", "LeftAmount", "RightAmount") + "), " + LocalDay
                        + " AS Day FROM Pump WHERE" + PumpNoAdjustment + "AND Time >= ? AND Time < ? GROUP BY Day ORDER BY Day",
                args(s, e), StatPumpingDailySummary.class);
    }

    public void getChartPumpingStatsForBabyAsyncImple(Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext) {
        log.entry("getChartPumpingStatsForBabyAsyncImple");
        answerWith(callback, callContext, () -> {
            ChartPumpingStat stats = new ChartPumpingStat();
            // Pump stats are not per baby despite the method name; no baby is passed.
            stats.statList = pumpingDaily(startTime, endTime);
            stats.prevStatList = pumpingDaily(prevStartTime, prevEndTime);
            return stats;
        });
    }

    public void getChartPumpingStatsForBabyAsyncImple4(Date startTime, Date endTime, Date prevStartTime, Date prevEndTime, DatabaseCallback callback, Object callContext) {
        log.entry("getChartPumpingStatsForBabyAsyncImple4");
        answerWith(callback, callContext, () -> {
            ChartPumpingStats4 stats = new ChartPumpingStats4();
            stats.statList = pumpingDaily4(startTime, endTime);
            stats.prevStatList = pumpingDaily4(prevStartTime, prevEndTime);
            // The pattern covers only the current period, like the other charts.
            stats.patternItemList = patterns(pumpsWithoutAdjustment(startTime, endTime));
            return stats;
        });
    }

    // ============ review ============

    private ArrayList<Activity> reviewActivities(Baby baby, EnumSet<ActivityType> types, OtherActivityDescription otherType, Date s, Date e) {
        // Starts from the full, oldest-first list, so items of one supplement save are adjacent
        // when grouped.
        ArrayList<Activity> list = allActivities(baby, types, s, e);
        // The review lists and edits a supplement entry as one Supplements4 of its items.
        ArrayList<Activity> filtered = new ArrayList<>();
        ArrayList<OtherFeed> feeds = new ArrayList<>();
        for (Activity a : list) {
            // All supplement items are set aside and come back as groups, whatever otherType says.
            if (a instanceof OtherFeed) {
                feeds.add((OtherFeed) a);
            } else if (otherType == null || !(a instanceof OtherActivity) || (((OtherActivity) a).getDesc() != null
                    && otherType.getObjectID().equals(((OtherActivity) a).getDesc().getObjectID()))) {
                filtered.add(a);
            }
        }
        list = filtered;
        // Groups are added after filtering, then the sort puts them into place.
        list.addAll(supplements(baby, feeds));
        // Newest first, as the review list shows them.
        Collections.sort(list, Collections.reverseOrder());
        return list;
    }

    private ReviewDataItem4 reviewDay(Baby baby, EnumSet<ActivityType> types, OtherActivityDescription otherType, Date day) {
        // Both the list and the summaries cover the same half-open local day.
        Date s = BTDateTime.startTimeOfTheDay(day), e = BTDateTime.endTimeofTheDay(day);
        ReviewDataItem4 item = new ReviewDataItem4();
        // The item's day is the day's start, not the time passed in.
        item.day = s;
        item.activityList = reviewActivities(baby, types, otherType, s, e);
        item.feedSummary = feedInfo(baby, s, e);
        item.diaperSummary = diaperInfo(baby, s, e);
        item.sleepSummary = sleepInfo(baby, s, e);
        // The pump summary is not per baby, so every baby's review shows the same pumping.
        item.pumpSummary = pumpInfo(s, e);
        return item;
    }

    /**
     * The time of the baby's first entry of the given kinds, or null when there is none.
     */
    private Date firstRecordTime(Baby baby, EnumSet<ActivityType> types) {
        // 0 means nothing found yet; a stored time of exactly 0 would be taken as none.
        double first = 0;
        for (ActivityType type : types) {
            String table = tableFor(type);
            if (table == null) continue;
            // Pump rows have no BabyID, so their earliest time is taken from every pump.
            Cursor c = table.equals(BTSQLiteOpenHelper.BTDatabaseTablePump)
                    ? getDb().rawQuery("SELECT MIN(Time) FROM Pump", null)
                    : getDb().rawQuery("SELECT MIN(Time) FROM " + table + " WHERE BabyID = ?", new String[]{babyID(baby)});
            try {
                // A table with no rows gives NULL from MIN and is skipped; otherwise the smaller
                // time wins.
                if (c.moveToFirst() && !c.isNull(0) && (first == 0 || c.getDouble(0) < first)) first = c.getDouble(0);
            } finally {
                c.close();
            }
        }
        // Seconds back to milliseconds: 1000.5 s gives 1000500 ms.
        return first > 0 ? new Date((long) (first * 1000)) : null;
    }

    /**
     * Up to itemCount days that have entries, newest first, from endDay (or the newest entry)
     * back to the first record; mustDay is listed even without entries.
     */
    public void getReviewDataForBabyImple(Baby baby, EnumSet<ActivityType> activityTypes, OtherActivityDescription otherType, Date endDay, int itemCount, Date mustDay, Date firstRecordTime, DatabaseCallback callback, Object callContext) {
        log.entry("getReviewDataForBabyImple");
        answerWith(callback, callContext, () -> {
            ReviewData4 data = new ReviewData4();
            data.list = new ArrayList<>();
            // The first record bounds the walk back; with no record at all the list is answered
            // empty.
            data.firstRecordTime = firstRecordTime(baby, activityTypes);
            if (data.firstRecordTime != null) {
                // Starts at the local start of endDay, or of today when endDay is null.
                Date day = BTDateTime.startTimeOfTheDay(endDay != null ? endDay : new Date());
                // Only without an endDay, a mustDay later than today moves the start forward so
                // that day can be listed.
                if (mustDay != null && endDay == null && BTDateTime.startTimeOfTheDay(mustDay).after(day)) day = BTDateTime.startTimeOfTheDay(mustDay);
                Date first = BTDateTime.startTimeOfTheDay(data.firstRecordTime);
                // Walks back one day at a time until itemCount days are found or the first
                // record's day is passed. With itemCount 2 and entries only on day D and D-3, it
                // checks D, D-1, D-2 and D-3.
                while (data.list.size() < itemCount && !day.before(first)) {
                    ReviewDataItem4 item = reviewDay(baby, activityTypes, otherType, day);
                    // Empty days are skipped, except mustDay, which is listed even without
                    // entries.
                    if (!item.activityList.isEmpty() || (mustDay != null && BTDateTime.startTimeOfTheDay(mustDay).equals(day))) {
                        data.list.add(item);
                    }
                    // nextdaySameTime with -1 steps back one day from the day's start.
                    day = BTDateTime.nextdaySameTime(day, -1);
                }
            }
            return data;
        });
    }

    /**
     * A PDF of the days from startDay to endDay, newest first.
     */
    public void getReviewReportForBabyImple(Baby baby, EnumSet<ActivityType> activityTypes, OtherActivityDescription otherType, Date startDay, Date endDay, DatabaseCallback callback, Object callContext) {
        log.entry("getReviewReportForBabyImple");
        try {
            ReviewData4 data = new ReviewData4();
            data.list = new ArrayList<>();
            // Every day from endDay back to startDay is checked; empty days are left out of the
            // report.
            Date first = BTDateTime.startTimeOfTheDay(startDay);
            for (Date day = BTDateTime.startTimeOfTheDay(endDay); !day.before(first); ) {
                ReviewDataItem4 item = reviewDay(baby, activityTypes, otherType, day);
                if (!item.activityList.isEmpty()) data.list.add(item);
                day = BTDateTime.nextdaySameTime(day, -1);
            }
            // The first record time goes to the report with the days, as in
            // getReviewDataForBabyImple.
            data.firstRecordTime = firstRecordTime(baby, activityTypes);
            PDFDailyReport4 report = new PDFDailyReport4(context);
            report.setBaby(baby);
            report.setReviewType(activityTypes);
            report.setOtherType(otherType);
            report.setReviewDay(endDay);
            report.setReviewStartDay(startDay);
            report.setReviewEndDay(endDay);
            File file = report.generateReport(data);
            // A null file from the report is answered as a failure, not as a null success.
            if (file == null) {
                failed(callback, callContext, new Exception("report not written"));
                return;
            }
            done(callback, callContext, file);
        } catch (Exception e) {
            failed(callback, callContext, e);
        }
    }

    /**
     * A PDF of the chart the screen shows, drawn from the stats it already holds.
     */
    public void getChartReportForBabyImple(Baby baby, ChartViewType chartViewType, ChartPeriodType periodType, Date reviewDay, ChartStatsBase chartStats, DatabaseCallback callback, Object callContext) {
        log.entry("getChartReportForBabyImple");
        try {
            PDFReport4 report;
            // Each chart view has its own report; views not listed get the all-kinds report.
            switch (chartViewType) {
                case ChartViewTypeFeedingNursing: report = new PDFNursingReport4(context); break;
                case ChartViewTypeFeedingFormula: report = new PDFBottleReport4(context); break;
                case ChartViewTypeFeedingPump: report = new PDFPumpReport4(context); break;
                case ChartViewTypeFeedingSupplement: report = new PDFSupplementReport4(context); break;
                case ChartViewTypeDiaper: report = new PDFDiaperReport4(context); break;
                case ChartViewTypeSleep: report = new PDFSleepReport4(context); break;
                case ChartViewTypeOtherGrowth: report = new PDFGrowthReport4(context); break;
                case ChartViewTypeOtherMilestone: report = new PDFMilestoneReport4(context); break;
                case ChartViewTypeOtherJoy: report = new PDFJoyReport4(context); break;
                case ChartViewTypeOtherOthers: report = new PDFOtherActivityReport4(context); break;
                case ChartViewTypeOtherMedication: report = new PDFMedicationReport4(context); break;
                case ChartViewTypeOtherTemperature: report = new PDFTemperatureReport4(context); break;
                default: report = new PDFAllReport4(context); break;
            }
            report.setBaby(baby);
            report.setReviewDay(reviewDay);
            report.periodType = periodType;
            report.chartStatsBase = chartStats;
            // The report is drawn from the stats the caller already has, so no query runs here.
            File file = report.generateReport(chartStats);
            if (file == null) {
                failed(callback, callContext, new Exception("report not written"));
                return;
            }
            done(callback, callContext, file);
        } catch (Exception e) {
            failed(callback, callContext, e);
        }
    }

    // ============ progress ============

    /**
     * The baby's best days so far (Progress rows, and ProgressPump for pumping).
     */
    private ArrayList<ProgressLast> progressRecords(Baby baby) {
        ArrayList<ProgressLast> list = new ArrayList<>();
        ProgressLast.ProgressLastType[] types = ProgressLast.ProgressLastType.values();
        // Per-baby records and pump records share one list; pump records have no BabyID and appear
        // for every baby.
        Cursor c = getDb().rawQuery("SELECT ProgressType, ProgressValue, ProgressTime, ProgressID FROM Progress WHERE BabyID = ?"
                + " UNION ALL SELECT ProgressType, ProgressValue, ProgressTime, ProgressID FROM ProgressPump ORDER BY ProgressType", new String[]{babyID(baby)});
        try {
            while (c.moveToNext()) {
                int type = c.getInt(0);
                // A stored type outside the enum's range is skipped instead of failing.
                if (type < 0 || type >= types.length) continue;
                // ProgressTime is stored in seconds and read back as milliseconds.
                list.add(new ProgressLast(types[type], (float) c.getDouble(1),
                        new Date((long) (c.getDouble(2) * 1000)), c.getString(3)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void getProgressLastRecordListForBabyImple(Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getProgressLastRecordListForBabyImple");
        answerWith(callback, callContext, () -> progressRecords(baby));
    }

    /**
     * Keeps value as the record of its kind when it beats the stored one.
     */
    private void updateProgress(Baby baby, ProgressLast.ProgressLastType type, float value, Date day) {
        // Zero or negative values are never recorded.
        if (value <= 0) return;
        // Pump records are told apart by the enum constant's name prefix and go to the table
        // without a baby.
        boolean pump = type.name().startsWith("ProgressLastTypePump");
        String table = pump ? "ProgressPump" : "Progress";
        // TOTAL gives 0 when no record exists, so the first positive value always becomes the
        // record.
        double stored = pump
                ? sum("SELECT TOTAL(ProgressValue) FROM ProgressPump WHERE ProgressType = ?", args(type.ordinal()))
                : sum("SELECT TOTAL(ProgressValue) FROM Progress WHERE BabyID = ? AND ProgressType = ?", args(babyID(baby), type.ordinal()));
        // A value equal to the record does not replace it, so the earlier day keeps the record.
        if (value <= stored) return;
        ContentValues cv = new ContentValues();
        if (!pump) cv.put("BabyID", babyID(baby));
        cv.put("ProgressType", type.ordinal());
        // The ID is the day as yyyy-MM-dd in the device's time zone.
        cv.put("ProgressID", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(day));
        cv.put("ProgressTime", sec(day));
        cv.put("ProgressValue", (double) value);
        // REPLACE overwrites a row that conflicts on the table's keys instead of failing.
        getDb().insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Today's feeding, pumping, diaper and sleep figures, with the records they are measured
     * against (updated when today beats them).
     */
    public void getProgressDataForBabyImple(Baby baby, DatabaseCallback callback, Object callContext) {
        log.entry("getProgressDataForBabyImple");
        answerWith(callback, callContext, () -> {
            // The day is today's local day, not one the caller chooses.
            Date s = BTDateTime.startTimeOfTheDay(new Date()), e = BTDateTime.endTimeofTheDay(s);
            StatFeedInfo feed = feedInfo(baby, s, e);
            ProgressData data = new ProgressData();
            data.feed = new ProgressFeed();
            data.feed.nursing = new ProgressNursing();
            data.feed.nursing.count = feed.nursingTimes;
            data.feed.nursing.minutes = feed.nursingSumMinutes;
            data.feed.expressed = new ProgressExpressed();
            data.feed.expressed.count = feed.pumpedTimes;
            data.feed.expressed.amount = feed.pumpedSumAmount;
            data.feed.formula = new ProgressFormula();
            data.feed.formula.count = feed.formulaTimes;
            data.feed.formula.amount = feed.formulaSumAmount;
            // The total includes supplement items, each counted once.
            data.feed.count = feed.nursingTimes + feed.pumpedTimes + feed.formulaTimes + countForBaby("OtherFeed", "", baby, s, e);
            StatPumpInfo4 pump = pumpInfo(s, e);
            data.pump = new ProgressPump();
            data.pump.count = pump.count;
            data.pump.minutes = pump.leftDuration + pump.rightDuration;
            data.pump.amount = pump.totalAmount;
            data.diaper = new ProgressDiaper();
            data.diaper.count = countForBaby("Diaper", "", baby, s, e);
            data.sleep = new ProgressSleep();
            ArrayList<Sleep> sleeps = listForBaby("Sleep", baby, s, e);
            // The longest single sleep of the day, used as the sleep record, not the day's total.
            int maxSleep = 0;
            for (Sleep sleep : sleeps) {
                data.sleep.count++;
                data.sleep.minutes += sleep.getDuration();
                maxSleep = Math.max(maxSleep, sleep.getDuration());
            }
            ProgressLast.ProgressLastType[] t = ProgressLast.ProgressLastType.values();
            // The values must be in the same order as the ProgressLastType constants; the loop
            // pairs them by index and stops at the shorter of the two.
            float[] values = {data.feed.count, feed.nursingTimes, feed.nursingSumMinutes, feed.pumpedTimes, feed.pumpedSumAmount.getValue(),
                    feed.formulaTimes, feed.formulaSumAmount.getValue(), data.diaper.count, maxSleep, pump.count, data.pump.minutes, pump.totalAmount.getValue()};
            for (int i = 0; i < t.length && i < values.length; i++) {
                // Records are updated before they are read back, so a record set today appears in
                // lastList.
                updateProgress(baby, t[i], values[i], s);
            }
            // Reading progress can therefore write to the Progress tables.
            data.lastList = progressRecords(baby);
            return data;
        });
    }

    // ============ sync ============

    /**
     * Passes what the sync service answers on to the database caller.
     */
    private SyncCallback relay(final DatabaseCallback callback, final Object callContext) {
        // Progress reports are ignored; only the final result reaches the caller.
        return new SyncCallback() {
            @Override
            public void SyncPrograss(SyncResult result) {
            }

            @Override
            public void SyncDone(SyncResult result) {
                DatabaseResult r = new DatabaseResult();
                // The sync result's code, value and error pass through unchanged, with this call's
                // context.
                r.resultCode = result.resultCode;
                r.resultValue = result.resultValue;
                r.error = result.error;
                r.callContext = callContext;
                answer(callback, r);
            }
        };
    }

    public void startUploadNewTransactionImple(DatabaseCallback callback, Object callContext) {
        log.entry("startUploadNewTransactionImple");
        // Fails at once when the service is unbound or sync is off, instead of waiting.
        if (syncService == null || !isSync()) {
            failed(callback, callContext, new Exception("sync is not connected"));
            return;
        }
        // The relay answers on the main thread when the sync service reports it is done.
        syncService.uploadNewTransaction(true, relay(callback, callContext), callContext);
    }

    public void startCheckNewTransactionImple(DatabaseCallback callback, Object callContext) {
        log.entry("startCheckNewTransactionImple");
        if (syncService == null || !isSync()) {
            failed(callback, callContext, new Exception("sync is not connected"));
            return;
        }
        syncService.checkNewTransactionRoutine(relay(callback, callContext), callContext);
    }

    public void deleteAllTransactionLogImple(DatabaseCallback callback, Object callContext) {
        log.entry("deleteAllTransactionLogImple");
        answerWith(callback, callContext, () -> {
            // Every pending change and picture upload is dropped, so nothing waiting is sent
            // afterwards.
            getDb().delete("TransactionLog", null, null);
            getDb().delete("PhotoList", null, null);
            return null;
        });
    }

    /**
     * The oldest change not yet uploaded, or null.
     */
    public void getFirstSyncTransactionLog(DatabaseCallback callback, Object callContext) {
        log.entry("getFirstSyncTransactionLog");
        answerWith(callback, callContext, () -> {
            // The lowest ID is the oldest change, so changes upload in the order they were logged.
            Cursor c = getDb().rawQuery("SELECT ID, OpCode, Log FROM TransactionLog ORDER BY ID ASC LIMIT 1", null);
            try {
                // Null when nothing waits.
                return c.moveToFirst() ? new TransactionItem(c) : null;
            } finally {
                c.close();
            }
        });
    }

    public void deleteSyncTransactionLog(TransactionItem transactionItem, DatabaseCallback callback, Object callContext) {
        log.entry("deleteSyncTransactionLog");
        answerWith(callback, callContext, () -> {
            // Removes the row by the item's SyncID, which is its TransactionLog ID.
            getDb().delete("TransactionLog", "ID = ?", args(transactionItem.SyncID));
            return transactionItem;
        });
    }

    /**
     * Drops an uploaded change and asks the sync service to go on with the next one.
     */
    public void deleteTransactionLogAndStartUploadNewTransactionImple(TransactionItem transactionItem, DatabaseCallback callback, Object callContext) {
        log.entry("deleteTransactionLogAndStartUploadNewTransactionImple");
        try {
            // The delete runs outside a transaction; a failure is answered and no further upload
            // is asked.
            getDb().delete("TransactionLog", "ID = ?", args(transactionItem.SyncID));
        } catch (Exception e) {
            failed(callback, callContext, e);
            return;
        }
        done(callback, callContext, transactionItem);
        // Asking again after each delete makes the service go on until TransactionLog is empty.
        uploadIfSync();
    }

    public void getFirstUploadPhoto(DatabaseCallback callback, Object callContext) {
        log.entry("getFirstUploadPhoto");
        // No order is given, so any waiting picture may come first.
        answerWith(callback, callContext, () -> text("SELECT PhotoFile FROM PhotoList LIMIT 1", null));
    }

    public void deleteUploadPhoto(String photoPath, DatabaseCallback callback, Object callContext) {
        log.entry("deleteUploadPhoto");
        answerWith(callback, callContext, () -> {
            // Removed by path; each full picture and thumbnail is its own row.
            getDb().delete("PhotoList", "PhotoFile = ?", new String[]{photoPath});
            return photoPath;
        });
    }

    /**
     * Drops an uploaded picture from the upload list and asks the sync service to go on.
     */
    public void deletePictureItemAndStartUploadNewPicture(String pictureFilePath, DatabaseCallback callback, Object callContext) {
        log.entry("deletePictureItemAndStartUploadNewPicture");
        try {
            // On failure the path stays queued and no further upload is asked.
            getDb().delete("PhotoList", "PhotoFile = ?", new String[]{pictureFilePath});
        } catch (Exception e) {
            failed(callback, callContext, e);
            return;
        }
        done(callback, callContext, pictureFilePath);
        // Asks the service to continue with the next waiting picture.
        uploadIfSync();
    }

    /**
     * The first picture waiting for download; unless noFailedLimit is set, pictures that failed
     * three times or more are passed over.
     */
    public void getFirstDownloadPhotoWithNoFailedLimit(Boolean noFailedLimit, DatabaseCallback callback, Object callContext) {
        log.entry("getFirstDownloadPhotoWithNoFailedLimit");
        // With noFailedLimit set, every picture is eligible and the least-failed comes first.
        answerWith(callback, callContext, () -> (noFailedLimit != null && noFailedLimit)
                ? text("SELECT PhotoFile FROM PhotoDownloadList ORDER BY DownloadCount ASC LIMIT 1", null)
                : text("SELECT PhotoFile FROM PhotoDownloadList WHERE DownloadCount < ? LIMIT 1", args(3)));
    }

    public void increaseDownloadPhotoFileFailedCount(String fileName, DatabaseCallback callback, Object callContext) {
        log.entry("increaseDownloadPhotoFileFailedCount");
        answerWith(callback, callContext, () -> {
            // Counts one more failure; a name not in the list changes nothing.
            getDb().execSQL("UPDATE PhotoDownloadList SET DownloadCount = DownloadCount + 1 WHERE PhotoFile = ?", new Object[]{fileName});
            return fileName;
        });
    }

    public void deleteDownloadPhotoFile(String fileName, DatabaseCallback callback, Object callContext) {
        log.entry("deleteDownloadPhotoFile");
        answerWith(callback, callContext, () -> {
            getDb().delete("PhotoDownloadList", "PhotoFile = ?", new String[]{fileName});
            return fileName;
        });
    }

    /**
     * A picture download ended: a done one leaves the list, a failed one counts a failure.
     */
    public void downloadPictureDone(String fileName, boolean success, DatabaseCallback callback, Object callContext) {
        log.entry("downloadPictureDone");
        // A successful download leaves the list; a failure raises its count toward the limit of
        // three.
        if (success) {
            deleteDownloadPhotoFile(fileName, callback, callContext);
        } else {
            increaseDownloadPhotoFileFailedCount(fileName, callback, callContext);
        }
    }

    public void getAllMergedTransactionDeviceInfo(DatabaseCallback callback, Object callContext) {
        log.entry("getAllMergedTransactionDeviceInfo");
        answerWith(callback, callContext, () -> {
            ArrayList<DeviceSyncInfo> list = new ArrayList<>();
            // One row per device, holding the last change merged from it.
            Cursor c = getDb().rawQuery("SELECT DeviceID, SyncID FROM MergedTransaction", null);
            try {
                while (c.moveToNext()) list.add(new DeviceSyncInfo(c));
            } finally {
                c.close();
            }
            return list;
        });
    }

    /**
     * Applies the changes another device uploaded, without logging them again, and remembers the
     * last one merged from that device. Pictures that arrive, and a changed baby's picture, are
     * queued for download.
     */
    public void mergeTransactionLogsImple(String deviceID, ArrayList<TransactionItem> transactionList, boolean silence, DatabaseCallback callback, Object callContext) {
        log.entry("mergeTransactionLogsImple");
        // The whole merge is one transaction, so a failing write leaves nothing merged and no
        // device record.
        if (!inTransaction(db -> {
            int lastSyncID = 0;
            for (TransactionItem item : transactionList) {
                // The device record keeps the highest SyncID seen, including items that fail to
                // parse and are skipped.
                lastSyncID = Math.max(lastSyncID, item.SyncID);
                BCObject obj;
                try {
                    // A change that cannot be decoded is logged and skipped without stopping the
                    // merge.
                    obj = new TransactionItemObject(item).Transaction;
                } catch (Exception e) {
                    log.error("merge: bad transaction " + item.SyncID);
                    continue;
                }
                String table = tableFor(obj);
                // Objects with no table are skipped.
                if (table == null) continue;
                if (item.OPCode == TransactionLogOpCode.TransactionLogOpCodeDelete) {
                    // Merged changes are applied with db directly, not through writeObject or
                    // removeObject, so they are not logged again or sent back.
                    db.delete(table, "ID = ?", new String[]{obj.getObjectID()});
                } else if (item.OPCode == TransactionLogOpCode.TransactionLogOpCodeInsert
                        || item.OPCode == TransactionLogOpCode.TransactionLogOpCodeUpdate
                        || item.OPCode == TransactionLogOpCode.TransactionLogOpCodeRelive) {
                    ContentValues cv = new ContentValues();
                    obj.putValues(cv);
                    // The object's own values are kept, including its timestamp, instead of a new
                    // one.
                    db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    // Pictures and a baby's picture files are queued for download by name.
                    String[] photos = obj instanceof Picture
                            ? new String[]{((Picture) obj).getFileFullName(), ((Picture) obj).getThumbnailFullName()}
                            : obj instanceof Baby && ((Baby) obj).getPictureFile(context) != null
                            ? new String[]{((Baby) obj).getPictureFile(context).getName(), ((Baby) obj).getPictureLandscapeFile(context).getName()}
                            : new String[0];
                    for (String name : photos) {
                        ContentValues p = new ContentValues();
                        p.put("PhotoFile", name);
                        p.put("DownloadCount", 0);
                        // IGNORE keeps a name already waiting and its failure count.
                        db.insertWithOnConflict("PhotoDownloadList", null, p, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
            DeviceSyncInfo info = new DeviceSyncInfo();
            info.DeviceUUID = deviceID;
            info.LastSyncID = lastSyncID;
            ContentValues cv = new ContentValues();
            info.putValues(cv);
            // REPLACE keeps one record per device; an empty list stores 0 as its last change.
            db.insertWithOnConflict("MergedTransaction", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }, callback, callContext)) return;
        // No upload is asked, because merged changes are not logged.
        done(callback, callContext, deviceID);
    }

    /**
     * Replaces the database with the group's seed and answers its babies and pictures, so the
     * pictures can be downloaded.
     */
    public void replaceDBWithGroupSeedAndReturnPictureListImple(File groupSeed, DatabaseCallback callback, Object callContext) {
        log.entry("replaceDBWithGroupSeedAndReturnPictureListImple");
        try {
            // The helper is closed before its file is replaced; the next getDb opens the copied
            // file.
            helper.close();
            // Sidecar files of the old database are deleted so they are not applied to the new
            // file.
            URLUtility.deleteDatabaseSidecars(context);
            if (!URLUtility.copyFile(groupSeed, context.getDatabasePath(BTSQLiteOpenHelper.BTDatabaseName))) {
                failed(callback, callContext, new Exception("seed not copied"));
                return;
            }
            // The install-day mark is set before the database is opened again.
            helper.setMustRestInstallDay();
            // The broadcast goes out before the lists are read, so screens reload while the answer
            // is built.
            databaseReset();
            JoinGroupPictureList list = new JoinGroupPictureList();
            list.BabyList = allBabies(true);
            // Every picture row is answered, so the caller can download each file.
            list.PictureList = query(BTSQLiteOpenHelper.BTDatabaseTablePicture, "SELECT * FROM Picture", null);
            done(callback, callContext, list);
        } catch (Exception e) {
            failed(callback, callContext, e);
        }
    }

    /**
     * The database file was replaced: the home screen and the What's Next card reload from it.
     */
    private void databaseReset() {
        // Sent through the local broadcast manager, so only this app's receivers hear it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(DefaultValues.DatabaseResetBroadcast));
    }

    // ============ export and import ============

    /**
     * Zips a copy of the database with every picture, for backup.
     */
    public void exportDataCloneImple(DatabaseCallback callback, Object callContext) {
        log.entry("exportDataCloneImple");
        try {
            // The helper is closed first, so the snapshot copies a closed database file.
            helper.close();
            if (!URLUtility.createSnapshot(context)) {
                failed(callback, callContext, new Exception("snapshot failed"));
                return;
            }
            // Everything the snapshot put in the prepare folder goes into the zip.
            File prepare = URLUtility.getDateClonePrepareFolder(context);
            ArrayList<File> files = new ArrayList<>();
            File[] all = prepare.listFiles();
            if (all != null) {
                for (File f : all) files.add(f);
            }
            // The output in the cache folder replaces any earlier export.
            File output = new File(context.getCacheDir(), "clone.btcp");
            if (output.exists()) output.delete();
            if (!URLUtility.zipFiles(files, output)) {
                failed(callback, callContext, new Exception("zip failed"));
                return;
            }
            done(callback, callContext, output);
        } catch (Exception e) {
            failed(callback, callContext, e);
        }
    }

    /**
     * Restores the database and pictures unpacked into the data clone folder.
     */
    public void importDataCloneImple(DatabaseCallback callback, Object callContext) {
        log.entry("importDataCloneImple");
        try {
            // Closed before the files are replaced, as in the seed path.
            helper.close();
            URLUtility.deleteDatabaseSidecars(context);
            if (!URLUtility.copySnapshot(context,
                    URLUtility.getDateCloneFolder(context))) {
                failed(callback, callContext, new Exception("clone not restored"));
                return;
            }
            helper.setMustRestInstallDay();
            // Opens the restored database at once, before screens are told to reload.
            getDb();
            databaseReset();
            done(callback, callContext, null);
        } catch (Exception e) {
            failed(callback, callContext, e);
        }
    }

    /**
     * One CSV per kind of entry and baby, zipped together.
     */
    public void exportCSVImple(DatabaseCallback callback, Object callContext) {
        log.entry("exportCSVImple");
        try {
            // The range covers every stored time, from 0 onward.
            Date from = new Date(0), to = new Date(Long.MAX_VALUE / 4);
            ArrayList<File> files = new ArrayList<>();
            // Hidden babies are exported too; each gets one CSV per entry kind.
            for (Baby baby : allBabies(true)) {
                files.add(CSVHelper.writeBathCSV(this.<Bath>listForBaby("Bath", baby, from, to), baby, context));
                files.add(CSVHelper.writeDiaperCSV(this.<Diaper>listForBaby("Diaper", baby, from, to), baby, context));
                files.add(CSVHelper.writeFormulaCSV(this.<Formula>listForBaby("Formula", baby, from, to), baby, context));
                files.add(CSVHelper.writeGrowthCSV(this.<Growth>listForBaby("Growth", baby, from, to), baby, context));
                // Medicines, milestones, other activities, supplements and vaccines are exported
                // with their kinds read in full.
                files.add(CSVHelper.writeMedicationCSV(fullMedicine(baby, from, to), baby, context));
                files.add(CSVHelper.writeNursingCSV(this.<Nursing>listForBaby("Nursing", baby, from, to), baby, context));
                files.add(CSVHelper.writeMilestoneCSV(fullMilestone(baby, from, to), baby, context));
                files.add(CSVHelper.writeOtherActivityCSV(fullOtherActivity(baby, from, to), baby, context));
                files.add(CSVHelper.writeOtherFeedCSV(fullOtherFeed(baby, from, to), baby, context));
                files.add(CSVHelper.writePumpedCSV(this.<Pumped>listForBaby("Pumped", baby, from, to), baby, context));
                files.add(CSVHelper.writeSleepCSV(this.<Sleep>listForBaby("Sleep", baby, from, to), baby, context));
                files.add(CSVHelper.writeTemperatureCSV(this.<Temperature>listForBaby("Temperature", baby, from, to), baby, context));
                files.add(CSVHelper.writeVaccineCSV(fullVaccine(baby, from, to), baby, context));
            }
            // Pump entries are written once for all babies, adjustments included.
            files.add(CSVHelper.writePumpCSV(this.<Pump>listForBaby("Pump", null, from, to), context));
            ArrayList<File> written = new ArrayList<>();
            for (File f : files) {
                // CSV writers that produce no file are left out of the zip.
                if (f != null) written.add(f);
            }
            // The CSV zip in the cache folder replaces any earlier one.
            File output = new File(context.getCacheDir(), "BabyTrackerCSV.zip");
            if (output.exists()) output.delete();
            if (!URLUtility.zipFiles(written, output)) {
                failed(callback, callContext, new Exception("zip failed"));
                return;
            }
            done(callback, callContext, output);
        } catch (Exception e) {
            failed(callback, callContext, e);
        }
    }
}
