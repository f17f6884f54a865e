/*
 * Creates and seeds the app's SQLite database of baby events and pick-list entries, and on every
 * open brings older databases up to the current layout. Android's SQLiteOpenHelper drives it.
 * onCreate runs the table and index statements in BTCreateDatabase, then the default rows in
 * BTSeedingDatabase. onOpen runs on each open, including right after onCreate, and adds tables and
 * columns only when they are absent, so the version stays at 1 and onUpgrade only logs. onOpen
 * also records time-zone offset changes, reconciles the stored trial start with BTAIPlusManager
 * and, when mustRestInstallDay is set, resets the configured install date to the earliest event
 * time.
 */
package com.pelromex.babytracker_android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.btai.BTAIPlusManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Each helper instance carries its own mustRestInstallDay flag, so setMustRestInstallDay affects
 * only the instance it is called on.
 */
public class BTSQLiteOpenHelper extends SQLiteOpenHelper
{
    /**
     * Shared by the instance methods and the two static helpers; entry() traces each lifecycle
     * callback, info() records schema and log-table changes, and error() receives the formatted
     * stack traces built in every catch block.
     */
    static final XLogger log = XLoggerFactory.getXLogger(BTSQLiteOpenHelper.class);
    
    /**
     * Holds the application context taken in the constructor; it is used only to reach
     * SingletoneHolder when the install date is reset in onOpen.
     */
    private Context context;
    
    /**
     * When true, the next onOpen recomputes the install date from the earliest recorded event. It
     * is cleared only after that query and reset finish without an exception, so a failure leaves
     * it set and the work is retried on a later open.
     */
    private boolean mustRestInstallDay = false;
    
    /**
     * Only arms the flag; nothing happens until onOpen runs again, which SQLiteOpenHelper does
     * only when it actually opens the database file.
     */
    public void setMustRestInstallDay() {
        mustRestInstallDay = true;
    }
        
    /**
     * Opening is lazy in SQLiteOpenHelper: the file is not touched here, and onCreate and onOpen
     * run on the first getReadableDatabase or getWritableDatabase call.
     */
    public BTSQLiteOpenHelper(Context context)
    {
        // The fixed name and version 1 decide whether onCreate runs (no file yet) and keep
        // onUpgrade from running while the stored version is also 1.
        super(context, BTDatabaseName, null, BTDatabaseVersion);
        // getApplicationContext is used in place of the passed context so the helper does not keep
        // a reference to the caller's context, such as an Activity.
        this.context = context.getApplicationContext();
    }

	/**
	 * Runs once, when the database file does not yet exist, and always before the first onOpen;
	 * SQLiteOpenHelper wraps it in a transaction.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The argument is only a label for the trace output; no parameters are logged.
		log.entry("onCreate");
		
		// execute all queries in the array
		for (String query : BTCreateDatabase)
		{
			// Statements run in array order, so each CREATE INDEX must come after the CREATE TABLE
			// it refers to.
			try {
			    db.execSQL(query);
			} catch (Exception e) {
			    // The stack trace is written into a string so that the message and trace reach the
			    // logger as one entry, separated by a CRLF.
			    StringWriter sw = new StringWriter();
	            PrintWriter pw = new PrintWriter(sw);
	            e.printStackTrace(pw);
	            String stacktrace = sw.toString();
	            String errorMsg = e.getMessage() + "\r\n" + stacktrace;
	            log.error(errorMsg);
	            // The first failing statement ends onCreate at once: the remaining tables are not
	            // created and no seed rows are inserted, yet the exception is swallowed, so the
	            // helper still treats the database as created.
	            return;
			}
		}
		
        // execute all queries in the array
        for (String query : BTSeedingDatabase)
        {
            // Seeding runs only when every create statement succeeded, because any create failure
            // returned before this loop.
            try {
                db.execSQL(query);
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String stacktrace = sw.toString();
                String errorMsg = e.getMessage() + "\r\n" + stacktrace;
                log.error(errorMsg);
                // A failed insert stops the remaining seed rows; the rows already inserted stay,
                // since nothing here rolls them back.
                return;
            }
        }
	}

	/**
	 * With BTDatabaseVersion fixed at 1, SQLiteOpenHelper has no lower stored version to upgrade
	 * from, so schema changes are applied in onOpen instead.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
        log.entry("onUpgrade");
	}

	@Override
    public void onOpen(SQLiteDatabase db)
    {
        // The base implementation is called first; the schema steps below come after it.
        super.onOpen(db);
        log.entry("onOpen");
        
       // Each statement has its own try block, so a failure to create one table is logged and the
       // remaining steps still run.
       try {
            // AUTOINCREMENT on the INTEGER PRIMARY KEY makes SQLite hand out ever-increasing row
            // IDs and never reuse the ID of a deleted row.
            db.execSQL("CREATE TABLE IF NOT EXISTS \"TransactionLog\" (\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT, \"OpCode\" INTEGER NOT NULL, \"Log\" BLOB NOT NULL)");
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stacktrace = sw.toString();
            String errorMsg = e.getMessage() + "\r\n" + stacktrace;
            log.error(errorMsg);
        }
        
        try {
            // PhotoFile is the primary key, so each file name can appear only once; a second
            // insert of the same name fails.
            db.execSQL("CREATE TABLE IF NOT EXISTS \"PhotoList\" (\"PhotoFile\" TEXT PRIMARY KEY NOT NULL UNIQUE)");
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stacktrace = sw.toString();
            String errorMsg = e.getMessage() + "\r\n" + stacktrace;
            log.error(errorMsg);
        }
        
        try {
            // DownloadCount starts at 0 for rows inserted without it.
            db.execSQL("CREATE TABLE IF NOT EXISTS \"PhotoDownloadList\" (\"PhotoFile\" TEXT PRIMARY KEY NOT NULL UNIQUE, \"DownloadCount\" INTEGER DEFAULT 0)");
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stacktrace = sw.toString();
            String errorMsg = e.getMessage() + "\r\n" + stacktrace;
            log.error(errorMsg);
        }
        
        try {
            // Timezone holds an offset in seconds and Time holds seconds since the epoch as a
            // REAL, both as written by logTimezoneIfChanged.
            db.execSQL("CREATE TABLE IF NOT EXISTS \"TimezoneLog\" (\"Timezone\" INTEGER NOT NULL, \"Time\" REAL NOT NULL)");
            // Sits inside the same try as the CREATE, so if the table cannot be created the offset
            // is not logged, and an error while logging is reported the same way.
            logTimezoneIfChanged(db);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stacktrace = sw.toString();
            String errorMsg = e.getMessage() + "\r\n" + stacktrace;
            log.error(errorMsg);
        }

        try {
            // The table is meant to hold at most one row; reconcilePlusTrialDate reads one row and
            // clears the table before every write.
            db.execSQL("CREATE TABLE IF NOT EXISTS \"PlusTrialLog\" (\"TrialStartTime\" REAL NOT NULL)");
            // Runs after the CREATE in the same try; it does nothing when BTAIPlusManager has no
            // shared instance yet.
            reconcilePlusTrialDate(db);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stacktrace = sw.toString();
            String errorMsg = e.getMessage() + "\r\n" + stacktrace;
            log.error(errorMsg);
        }

        try {
            // DeviceID is the primary key, so each device has at most one SyncID row.
            db.execSQL("CREATE TABLE IF NOT EXISTS \"MergedTransaction\" (\"DeviceID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE, \"SyncID\" INTEGER)");
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stacktrace = sw.toString();
            String errorMsg = e.getMessage() + "\r\n" + stacktrace;
            log.error(errorMsg);
        }
        
        try {
            // ID is the primary key, so each ID appears at most once.
            db.execSQL("CREATE TABLE IF NOT EXISTS \"ReliveList\" (\"ID\" TEXT PRIMARY KEY NOT NULL UNIQUE)");
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stacktrace = sw.toString();
            String errorMsg = e.getMessage() + "\r\n" + stacktrace;
            log.error(errorMsg);
        }
        
        // add the per-side pump columns only if the Pump table lacks them
        Cursor cursor = db.rawQuery("PRAGMA table_info('Pump')", new String[0]);
        boolean pumpConverted = false;
        // The loop stops as soon as LeftAmount is found; the other three per-side columns are not
        // checked.
        while (cursor.moveToNext())
        {
            if (cursor.getString(1).equals("LeftAmount"))
            {
                pumpConverted = true;
                break;
            }
        }
        
        // New databases reach this branch too, because the Pump definition in BTCreateDatabase has
        // no per-side columns; the first onOpen after onCreate adds them.
        if (!pumpConverted)
        {
            // execute all queries in the array
            for (String query : BTUpdatePumpTableVersion4)
            {
                try {
                    // The four ALTERs run in order. Since only LeftAmount is checked above, a
                    // batch that added LeftAmount and then failed is not run again on later opens.
                    db.execSQL(query);
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    String stacktrace = sw.toString();
                    String errorMsg = e.getMessage() + "\r\n" + stacktrace;
                    log.error(errorMsg);
                    // Stops at the first failing ALTER, so the columns after it are not attempted
                    // in this pass.
                    break;
                }
            }
        }
        
        cursor = db.rawQuery("PRAGMA table_info('OtherFeed')", new String[0]);
        boolean hasUnit = false;
        while (cursor.moveToNext())
        {
            if (cursor.getString(1).equals("Unit"))
            {
                hasUnit = true;
                break;
            }
        }

        // OtherFeed as created in BTCreateDatabase already has Unit, so only databases made with
        // an earlier OtherFeed layout take this branch.
        if (!hasUnit)
        {
            log.info("missing unit on otherfeed");
            try {
                // ADD COLUMN without a default leaves Unit NULL in existing rows.
                db.execSQL("ALTER TABLE OtherFeed ADD COLUMN 'Unit' TEXT;");
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String stacktrace = sw.toString();
                String errorMsg = e.getMessage() + "\r\n" + stacktrace;
                log.error(errorMsg);
            }
        }
        
        try {
            // The composite primary key keeps one row per baby and progress type; inserting a
            // second row for the same pair fails unless the caller replaces it.
            db.execSQL("CREATE TABLE IF NOT EXISTS \"Progress\" (\"BabyID\" TEXT NOT NULL, \"ProgressType\" INTEGER NOT NULL, \"ProgressID\" TEXT NOT NULL, \"ProgressTime\" REAL NOT NULL, \"ProgressValue\" REAL NOT NULL, PRIMARY KEY(\"BabyID\", \"ProgressType\"))");
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stacktrace = sw.toString();
            String errorMsg = e.getMessage() + "\r\n" + stacktrace;
            log.error(errorMsg);
        }
        
        try {
            // ProgressType alone is the key here, so this table holds at most one row per progress
            // type, with no baby column.
            db.execSQL("CREATE TABLE IF NOT EXISTS \"ProgressPump\" (\"ProgressType\" INTEGER PRIMARY KEY NOT NULL UNIQUE, \"ProgressID\" TEXT NOT NULL, \"ProgressTime\" REAL NOT NULL, \"ProgressValue\" REAL NOT NULL)");
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stacktrace = sw.toString();
            String errorMsg = e.getMessage() + "\r\n" + stacktrace;
            log.error(errorMsg);
        }
        
		// nextInt(20) returns 0 to 19 and only 0 passes the check, so about 1 open in 20 (5%)
		// recomputes the install date even if the flag was not set.
		if (new Random().nextInt(20) < 1) {
		    mustRestInstallDay = true;
		}
        
        // Reached when setMustRestInstallDay was called or the 1-in-20 draw above succeeded.
        if (mustRestInstallDay) {
            try {
                // UNION ALL stacks the Time column of each listed event table. In SQLite the ORDER
                // BY ... LIMIT 1 applies to the whole compound select, so the inner query yields
                // the single earliest Time, or no row when all the tables are empty. If any listed
                // table is missing, the query throws and the catch below leaves the flag set.
                String query = "SELECT Time FROM ("
                        + "                         SELECT Time FROM Allergen"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM Bath"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM Diaper"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM DoctorVisit"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM Formula"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM Growth"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM HealthQuestion"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM Medicine"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM Milestone"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM Nursing"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM OtherActivity"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM OtherFeed"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM Pumped"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM Pump"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM Sick"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM Sleep"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM Temperature"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM Vaccine"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM Joy"
                        + "                         UNION ALL"
                        + "                         SELECT Time FROM Journal"
                        + "                         ORDER BY Time ASC LIMIT 1)";
                    // The cursor variable is reused here; this query's cursor is closed below once
                    // the date has been read.
                    cursor = db.rawQuery(query, null);
                    
                    // The query returns one row when at least one event exists and zero otherwise;
                    // with zero rows the install date is left unchanged.
                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        // Time is stored as seconds since the epoch with a fraction, so it is
                        // scaled to milliseconds for Date. For example, 1500000000.25 becomes
                        // 1500000000250; the cast drops any part below a millisecond.
                        long time = (long) (cursor.getDouble(0) * 1000);
                        // A zero or negative result is treated as no usable date, so the install
                        // date is not reset in that case.
                        Date firstDate = (time > 0 ? new Date(time) : null);
                        if (firstDate != null) {
                            // The earliest event time becomes the new install date through the
                            // configuration owned by the SingletoneHolder for this application
                            // context.
                            SingletoneHolder.getInstance(context).getConfiguration().resetInstallDate(firstDate);
                        }
                    }
                    cursor.close();
                    
                    // Cleared only after the query and reset complete; an exception skips this
                    // line, so the flag stays set.
                    mustRestInstallDay = false;
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String stacktrace = sw.toString();
                String errorMsg = e.getMessage() + "\r\n" + stacktrace;
                log.error(errorMsg);
            }
        }
    }

	/**
	 * Appends a row only when the device's standard offset differs from the newest logged one,
	 * building a history of offset changes. It is called from onOpen after TimezoneLog exists and
	 * may throw; onOpen catches and logs that.
	 */
	public static void logTimezoneIfChanged(SQLiteDatabase db) {
		// getRawOffset is the zone's standard offset in milliseconds, without daylight saving, so
		// seasonal clock changes do not add rows. For UTC+05:30, 19800000 ms becomes 19800
		// seconds.
		long currentOffset = TimeZone.getDefault().getRawOffset() / 1000;
		// Starts true so that an empty log always gets its first row.
		boolean needsInsert = true;
		// Rows are ordered by Time, so only the most recent entry counts; try-with-resources
		// closes the cursor even if reading fails.
		try (Cursor cursor = db.rawQuery(
				"SELECT Timezone FROM TimezoneLog ORDER BY Time DESC LIMIT 1", null)) {
			if (cursor.moveToFirst()) {
				// Compared as whole seconds, matching how the offset is stored.
				needsInsert = (cursor.getLong(0) != currentOffset);
			}
		}
		if (needsInsert) {
			// Time is stored as fractional seconds since the epoch (milliseconds divided by
			// 1000.0), the same unit the install-date query reads from event tables.
			db.execSQL("INSERT INTO TimezoneLog (Timezone, Time) VALUES (?, ?)",
					new Object[]{currentOffset, System.currentTimeMillis() / 1000.0});
			log.info("btai timezone: logged device offset " + currentOffset);
		}
	}

	/**
	 * Keeps the single PlusTrialLog row in line with the trial start chosen by BTAIPlusManager.
	 * The stored value, or null when the table is empty, is passed in, and the returned value
	 * decides the outcome. If it is null while a row exists, the table is cleared. If both are
	 * null, nothing changes. If they differ, the row is replaced.
	 */
	public static void reconcilePlusTrialDate(SQLiteDatabase db) {
		// Without a shared manager there is nothing to compare against, so the table is left
		// untouched.
		BTAIPlusManager manager = BTAIPlusManager.getSharedOrNull();
		if (manager == null) {
			return;
		}
		// Stays null when the table has no rows; only the first row is read because of LIMIT 1.
		Double storedTimestamp = null;
		try (Cursor cursor = db.rawQuery(
				"SELECT TrialStartTime FROM PlusTrialLog LIMIT 1", null)) {
			if (cursor.moveToFirst()) {
				storedTimestamp = cursor.getDouble(0);
			}
		}
		// The manager receives the stored seconds value (or null) and returns the start time it
		// settled on, in seconds, or null.
		Double chosenTimestamp = manager.reconcileTrialStartSeconds(storedTimestamp);
		// Stalled means the manager returned no start time although one was stored.
		boolean stalled = (chosenTimestamp == null && storedTimestamp != null);
		if (stalled) {
			// Removes every row, so the next call starts with storedTimestamp null.
			db.execSQL("DELETE FROM PlusTrialLog");
			log.info("btai plus: PlusTrialLog cleared");
			return;
		}
		// Here both values are null: no row is stored and none was chosen, so there is nothing to
		// write.
		if (chosenTimestamp == null) {
			return;
		}
		// A 0.001-second (1 ms) tolerance absorbs floating-point rounding of REAL values. For
		// example, stored 1700000000.0 and chosen 1700000000.0004 differ by 0.0004 and are left
		// alone, while chosen 1700000005.0 triggers a rewrite.
		boolean needsUpdate = (storedTimestamp == null)
				|| (Math.abs(chosenTimestamp - storedTimestamp) > 0.001);
		if (!needsUpdate) {
			return;
		}
		// Delete-then-insert keeps the table at one row; the two statements are not in an explicit
		// transaction.
		db.execSQL("DELETE FROM PlusTrialLog");
		// The value is bound as a parameter, so no number formatting goes into the SQL text.
		db.execSQL("INSERT INTO PlusTrialLog (TrialStartTime) VALUES (?)", new Object[]{chosenTimestamp});
		log.info("btai plus: PlusTrialLog updated -> " + chosenTimestamp);
	}

	/**
	 * Used only by onCreate, in array order. Lookup tables come first, each with an ID key, a
	 * Timestamp defaulting to 0, a unique Name and an index on Name. Baby and Picture follow, then
	 * the event tables. Most event tables have Time REAL NOT NULL and BabyID TEXT NOT NULL with an
	 * index on each. Pump has no BabyID and only a Time index. Tables named here must also be
	 * listed in onOpen's install-date UNION if their Time should count.
	 */
	private static final String BTCreateDatabase[] = {
		//Selection for combo box
		"CREATE TABLE \"main\".\"SickDesc\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Name\" TEXT NOT NULL UNIQUE , \"Description\" TEXT);",
		"CREATE INDEX \"main\".\"SickDescIndexName\" ON \"SickDesc\" (\"Name\" ASC);",
		
        "CREATE TABLE \"main\".\"BathDesc\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Name\" TEXT NOT NULL UNIQUE , \"Description\" TEXT);",
        "CREATE INDEX \"main\".\"BathDescIndexName\" ON \"BathDesc\" (\"Name\" ASC);",
        
        "CREATE TABLE \"main\".\"SleepDesc\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Name\" TEXT NOT NULL UNIQUE , \"Description\" TEXT);",
        "CREATE INDEX \"main\".\"SleepDescIndexName\" ON \"SleepDesc\" (\"Name\" ASC);",

        "CREATE TABLE \"main\".\"FeedDesc\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Name\" TEXT NOT NULL UNIQUE , \"Description\" TEXT);",
        "CREATE INDEX \"main\".\"FeedDescIndexName\" ON \"FeedDesc\" (\"Name\" ASC);",
        
        "CREATE TABLE \"main\".\"OtherActivityDesc\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Name\" TEXT NOT NULL UNIQUE , \"Description\" TEXT);",
        "CREATE INDEX \"main\".\"OtherActivityDescIndexName\" ON \"OtherActivityDesc\" (\"Name\" ASC);",
        
        "CREATE TABLE \"main\".\"MilestoneSelection\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Name\" TEXT NOT NULL UNIQUE , \"Description\" TEXT , \"ForAge\" INTEGER, \"BabyID\" TEXT);",
        "CREATE INDEX \"main\".\"MilestoneSelectionIndexName\" ON \"MilestoneSelection\" (\"Name\" ASC);",
        "CREATE INDEX \"main\".\"MilestoneSelectionIndexForBaby\" ON \"MilestoneSelection\" (\"BabyID\" ASC);",

        "CREATE TABLE \"main\".\"DoctorSelection\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Name\" TEXT NOT NULL UNIQUE , \"Description\" TEXT, \"Address\" TEXT, \"ClinicName\" TEXT, \"PhoneNumber\" TEXT);",
        "CREATE INDEX \"main\".\"DoctorSelectionIndexName\" ON \"DoctorSelection\" (\"Name\" ASC);",
        
        "CREATE TABLE \"main\".\"MedicineSelection\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Name\" TEXT NOT NULL UNIQUE , \"Description\" TEXT, \"IsPrescription\" INTEGER, \"AmountPerTime\" REAL, \"Unit\" TEXT, \"Interval\" INTEGER);",
        "CREATE INDEX \"main\".\"MedicineSelectionIndexName\" ON \"MedicineSelection\" (\"Name\" ASC);",
        
        "CREATE TABLE \"main\".\"VaccineSelection\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Name\" TEXT NOT NULL UNIQUE , \"Description\" TEXT , \"ForAge\" INTEGER);",
        "CREATE INDEX \"main\".\"VaccineSelectionIndexName\" ON \"VaccineSelection\" (\"Name\" ASC);",
        "CREATE INDEX \"main\".\"VaccineSelectionIndexForAge\" ON \"VaccineSelection\" (\"ForAge\" ASC);",

        "CREATE TABLE \"main\".\"OtherFeedSelection\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Name\" TEXT NOT NULL UNIQUE , \"Description\" TEXT , \"IsBottle\" INTEGER);",
        "CREATE INDEX \"main\".\"OtherFeedSelectionIndexName\" ON \"OtherFeedSelection\" (\"Name\" ASC);",
        "CREATE INDEX \"main\".\"OtherFeedSelectionIndexForIsBottle\" ON \"OtherFeedSelection\" (\"IsBottle\" ASC);",

        "CREATE TABLE \"main\".\"AllergenSourceSelection\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Name\" TEXT NOT NULL UNIQUE , \"Description\" TEXT);",
        "CREATE INDEX \"main\".\"AllergenSourceSelectionIndexName\" ON \"AllergenSourceSelection\" (\"Name\" ASC);",
        
        "CREATE TABLE \"main\".\"SleepLocationSelection\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Name\" TEXT NOT NULL UNIQUE , \"Description\" TEXT);",
        "CREATE INDEX \"main\".\"SleepLocationSelectionIndexName\" ON \"SleepLocationSelection\" (\"Name\" ASC);",

        "CREATE TABLE \"main\".\"OtherActivityLocationSelection\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Name\" TEXT NOT NULL UNIQUE , \"Description\" TEXT);",
        "CREATE INDEX \"main\".\"OtherActivityLocationSelectionIndexName\" ON \"OtherActivityLocationSelection\" (\"Name\" ASC);",
        
        // Baby
        "CREATE TABLE \"main\".\"Baby\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Name\" TEXT NOT NULL UNIQUE , \"DOB\" REAL , \"DueDay\" REAL , \"Gender\" INTEGER , \"Picture\" TEXT);",
        "CREATE INDEX \"main\".\"BabyIndexName\" ON \"Baby\" (\"Name\" ASC);",
        
        // Picture
        "CREATE TABLE \"main\".\"Picture\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"ActivityID\" TEXT NOT NULL, \"Type\" INTEGER , \"FileName\" TEXT NOT NULL, \"Thumbnail\" BLOB);",
        "CREATE INDEX \"main\".\"PictureIndexActivityID\" ON \"Picture\" (\"ActivityID\" ASC);",

        // Pump
        "CREATE TABLE \"main\".\"Pump\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"FinishSide\" INTEGER, \"Sides\" INTEGER, \"Amount\" REAL, \"IsEnglishScale\" INTEGER, \"Label\" TEXT, \"PumpedID\" TEXT);",
        "CREATE INDEX \"main\".\"PumpIndexTime\" ON \"Pump\" (\"Time\" ASC);",
        
        // Milestone
        "CREATE TABLE \"main\".\"Milestone\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"MilestoneSelectionID\" TEXT NOT NULL);",
        "CREATE INDEX \"main\".\"MilestoneIndexTime\" ON \"Milestone\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"MilestoneIndexBaby\" ON \"Milestone\" (\"BabyID\" ASC);",

        // OtherActivity
        "CREATE TABLE \"main\".\"OtherActivity\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"DescID\" TEXT, \"LocationID\" TEXT, \"Duration\" INTEGER);",
        "CREATE INDEX \"main\".\"OtherActivityIndexTime\" ON \"OtherActivity\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"OtherActivityIndexBaby\" ON \"OtherActivity\" (\"BabyID\" ASC);",

        // Bath
        "CREATE TABLE \"main\".\"Bath\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"DescID\" TEXT);",
        "CREATE INDEX \"main\".\"BathIndexTime\" ON \"Bath\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"BathIndexBaby\" ON \"Bath\" (\"BabyID\" ASC);",

        // Diaper
        "CREATE TABLE \"main\".\"Diaper\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"Status\" INTEGER NOT NULL, \"PeeColor\" INTEGER DEFAULT 5, \"PooColor\" INTEGER DEFAULT 5, \"Amount\" INTEGER DEFAULT 5, \"Texture\" INTEGER DEFAULT 5, \"Flag\" INTEGER DEFAULT 0);",
        "CREATE INDEX \"main\".\"DiaperIndexTime\" ON \"Diaper\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"DiaperIndexBaby\" ON \"Diaper\" (\"BabyID\" ASC);",

        // Sleep
        "CREATE TABLE \"main\".\"Sleep\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"Duration\" INTEGER DEFAULT 0, \"LocationID\" TEXT, \"DescID\" TEXT);",
        "CREATE INDEX \"main\".\"SleepIndexTime\" ON \"Sleep\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"SleepIndexBabyID\" ON \"Sleep\" (\"BabyID\" ASC);",

        // Nursing
        "CREATE TABLE \"main\".\"Nursing\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"DescID\" TEXT, \"FinishSide\" INTEGER, \"LeftDuration\" INTEGER DEFAULT 0, \"RightDuration\" INTEGER DEFAULT 0, \"BothDuration\" INTEGER DEFAULT 0);",
        "CREATE INDEX \"main\".\"NursingIndexTime\" ON \"Nursing\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"NursingIndexBabyID\" ON \"Nursing\" (\"BabyID\" ASC);",
        
        // OtherFeed
        "CREATE TABLE \"main\".\"OtherFeed\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"DescID\" TEXT, \"TypeID\" TEXT NOT NULL, \"Amount\" REAL DEFAULT 0, \"IsEnglishScale\" INTEGER DEFAULT 0, \"Unit\" TEXT);",
        "CREATE INDEX \"main\".\"OtherFeedIndexTime\" ON \"OtherFeed\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"OtherFeedIndexBabyID\" ON \"OtherFeed\" (\"BabyID\" ASC);",

        // Pumped
        "CREATE TABLE \"main\".\"Pumped\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"DescID\" TEXT, \"Amount\" REAL NOT NULL, \"IsEnglishScale\" INTEGER NOT NULL, \"PumpID\" TEXT);",
        "CREATE INDEX \"main\".\"PumpedIndexTime\" ON \"Pumped\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"PumpedIndexBabyID\" ON \"Pumped\" (\"BabyID\" ASC);",

        // Formula
        "CREATE TABLE \"main\".\"Formula\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"DescID\" TEXT, \"Amount\" REAL NOT NULL, \"IsEnglishScale\" INTEGER NOT NULL);",
        "CREATE INDEX \"main\".\"FormulaIndexTime\" ON \"Formula\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"FormulaIndexBabyID\" ON \"Formula\" (\"BabyID\" ASC);",

        // Temperature
        "CREATE TABLE \"main\".\"Temperature\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"Temp\" REAL NOT NULL, \"IsEnglishScale\" INTEGER NOT NULL);",
        "CREATE INDEX \"main\".\"TemperatureIndexTime\" ON \"Temperature\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"TemperatureIndexBabyID\" ON \"Temperature\" (\"BabyID\" ASC);",
        
        // Allergen
        "CREATE TABLE \"main\".\"Allergen\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"SourceID\" TEXT NOT NULL, \"Reaction\" TEXT, \"Severity\" INTEGER NOT NULL, \"NotSure\" INTEGER DEFAULT 0);",
        "CREATE INDEX \"main\".\"AllergenIndexTime\" ON \"Allergen\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"AllergenIndexBabyID\" ON \"Allergen\" (\"BabyID\" ASC);",
        
        // HealthQuestion
        "CREATE TABLE \"main\".\"HealthQuestion\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"Question\" TEXT NOT NULL, \"Answer\" TEXT, \"DoctorVisitID\" TEXT);",
        "CREATE INDEX \"main\".\"HealthQuestionIndexTime\" ON \"HealthQuestion\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"HealthQuestionIndexBabyID\" ON \"HealthQuestion\" (\"BabyID\" ASC);",
        
        // Medicine
        "CREATE TABLE \"main\".\"Medicine\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"MedID\" TEXT NOT NULL, \"Amount\" REAL);",
        "CREATE INDEX \"main\".\"MedicineIndexTime\" ON \"Medicine\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"MedicineIndexBabyID\" ON \"Medicine\" (\"BabyID\" ASC);",
        
        // Vaccine
        "CREATE TABLE \"main\".\"Vaccine\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"VaccID\" TEXT NOT NULL, \"DocVisitID\" TEXT NOT NULL);",
        "CREATE INDEX \"main\".\"VaccineIndexTime\" ON \"Vaccine\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"VaccineIndexBabyID\" ON \"Vaccine\" (\"BabyID\" ASC);",
        
        // Sick
        "CREATE TABLE \"main\".\"Sick\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"Symptom\" TEXT);",
        "CREATE INDEX \"main\".\"SickIndexTime\" ON \"Sick\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"SickIndexBabyID\" ON \"Sick\" (\"BabyID\" ASC);",
        
        // Growth
        "CREATE TABLE \"main\".\"Growth\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"Weight\" REAL DEFAULT 0, \"Length\" REAL DEFAULT 0, \"Head\" READ DEFAULT 0, \"IsEnglishLengthScale\" INTEGER DEFAULT 1, \"IsEnglishWeightScale\" INTEGER DEFAULT 1);",
        "CREATE INDEX \"main\".\"GrowthIndexTime\" ON \"Growth\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"GrowthIndexBabyID\" ON \"Growth\" (\"BabyID\" ASC);",
        
        // DoctorVisit
        "CREATE TABLE \"main\".\"DoctorVisit\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL, \"IsAppointment\" INTEGER NOT NULL, \"VisitType\" INTEGER DEFAULT 0, \"DoctorID\" TEXT, \"DoctorNote\" TEXT, \"Symptom\" TEXT, \"GrowthID\" TEXT, \"SickID\" TEXT);",
        "CREATE INDEX \"main\".\"DoctorVisitIndexTime\" ON \"DoctorVisit\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"DoctorVisitIndexBabyID\" ON \"DoctorVisit\" (\"BabyID\" ASC);",

        //DoctorVisitMedicine
        "CREATE TABLE \"main\".\"DoctorVisitMedicine\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"DoctorVisitID\" TEXT NOT NULL, \"MedID\" TEXT NOT NULL);",
        "CREATE INDEX \"main\".\"DoctorVisitMedicineIndexDocVisit\" ON \"DoctorVisitMedicine\" (\"DoctorVisitID\" ASC);",
        
        // Joy
        "CREATE TABLE \"main\".\"Joy\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL);",
        "CREATE INDEX \"main\".\"JoyIndexTime\" ON \"Joy\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"JoyIndexBabyID\" ON \"Joy\" (\"BabyID\" ASC);",

        // Journal
        "CREATE TABLE \"main\".\"Journal\" (\"ID\" TEXT PRIMARY KEY  NOT NULL  UNIQUE , \"Timestamp\" REAL DEFAULT 0 ,  \"Time\" REAL NOT NULL, \"Note\" TEXT, \"HasPicture\" INTEGER, \"BabyID\" TEXT NOT NULL);",
        "CREATE INDEX \"main\".\"JournalIndexTime\" ON \"Journal\" (\"Time\" ASC);",
        "CREATE INDEX \"main\".\"JournalIndexBabyID\" ON \"Journal\" (\"BabyID\" ASC);",
	};
	
	/**
	 * Default pick-list rows inserted by onCreate after all tables exist. Each row sets its own
	 * fixed ID and leaves Timestamp at its default of 0. Because Name is UNIQUE in these tables,
	 * repeating a name in this array would make that insert fail and stop the remaining seeds.
	 */
	private static final String BTSeedingDatabase[] = {
        "INSERT INTO \"main\".\"FeedDesc\" (Name, Description, ID) VALUES (\"Spit up\", \"\", \"EasyLogSeeda1c40f10-758f-11e2-bcfd-0800200c9a66\");",
        "INSERT INTO \"main\".\"FeedDesc\" (Name, Description, ID) VALUES (\"Burped\", \"\", \"EasyLogSeed1e3fbc10-7590-11e2-bcfd-0800200c9a66\");",
        "INSERT INTO \"main\".\"FeedDesc\" (Name, Description, ID) VALUES (\"Burped & spit up\", \"\", \"EasyLogSeed4c6bf4a0-7590-11e2-bcfd-0800200c9a66\");",

        "INSERT INTO \"main\".\"SleepDesc\" (Name, Description, ID) VALUES (\"Falling asleep naturally\", \"\", \"EasyLogSeed9f8f8700-bc08-11e2-9e96-0800200c9a66\");",
        "INSERT INTO \"main\".\"SleepDesc\" (Name, Description, ID) VALUES (\"Falling asleep when feeding\", \"\", \"EasyLogSeed420e28b0-798d-11e2-b92a-0800200c9a66\");",
        "INSERT INTO \"main\".\"SleepDesc\" (Name, Description, ID) VALUES (\"Crying it out\", \"\", \"EasyLogSeed76ab2220-798e-11e2-b92a-0800200c9a66\");",

        "INSERT INTO \"main\".\"SleepLocationSelection\" (Name, Description, ID) VALUES (\"Bassinet\", \"\", \"EasyLogSeeddaf20cc0-798a-11e2-b92a-0800200c9a66\");",
        "INSERT INTO \"main\".\"SleepLocationSelection\" (Name, Description, ID) VALUES (\"Car Seat\", \"\", \"EasyLogSeed5cf28970-798b-11e2-b92a-0800200c9a66\");",
        "INSERT INTO \"main\".\"SleepLocationSelection\" (Name, Description, ID) VALUES (\"Crib\", \"\", \"EasyLogSeed6b6d33b0-798b-11e2-b92a-0800200c9a66\");",
        "INSERT INTO \"main\".\"SleepLocationSelection\" (Name, Description, ID) VALUES (\"Our bed\", \"\", \"EasyLogSeeda13471c0-798b-11e2-b92a-0800200c9a66\");",
        "INSERT INTO \"main\".\"SleepLocationSelection\" (Name, Description, ID) VALUES (\"Stroller\", \"\", \"EasyLogSeedc69d2a60-798b-11e2-b92a-0800200c9a66\");",

        "INSERT INTO \"main\".\"AllergenSourceSelection\" (Name, Description, ID) VALUES (\"Milk\", \"\", \"EasyLogSeedd137d210-7f6f-11e2-9e96-0800200c9a66\");",
        "INSERT INTO \"main\".\"AllergenSourceSelection\" (Name, Description, ID) VALUES (\"Egg\", \"\", \"EasyLogSeeddbb3fe80-7f6f-11e2-9e96-0800200c9a66\");",
        "INSERT INTO \"main\".\"AllergenSourceSelection\" (Name, Description, ID) VALUES (\"Fish\", \"\", \"EasyLogSeede31f1a60-7f6f-11e2-9e96-0800200c9a66\");",
        "INSERT INTO \"main\".\"AllergenSourceSelection\" (Name, Description, ID) VALUES (\"Shellfish\", \"\", \"EasyLogSeede9ffd090-7f6f-11e2-9e96-0800200c9a66\");",
        "INSERT INTO \"main\".\"AllergenSourceSelection\" (Name, Description, ID) VALUES (\"Wheat\", \"\", \"EasyLogSeedfc0ffda0-7f6f-11e2-9e96-0800200c9a66\");",
        "INSERT INTO \"main\".\"AllergenSourceSelection\" (Name, Description, ID) VALUES (\"Tree nut\", \"\", \"EasyLogSeedf17e7470-7f6f-11e2-9e96-0800200c9a66\");",
        "INSERT INTO \"main\".\"AllergenSourceSelection\" (Name, Description, ID) VALUES (\"Peanut\", \"\", \"EasyLogSeed03bed940-7f70-11e2-9e96-0800200c9a66\");",
        "INSERT INTO \"main\".\"AllergenSourceSelection\" (Name, Description, ID) VALUES (\"Soybean\", \"\", \"EasyLogSeed0bbda9a0-7f70-11e2-9e96-0800200c9a66\");",
        
        "INSERT INTO \"main\".\"BathDesc\" (Name, Description, ID) VALUES (\"Sponge Bath\", \"\", \"EasyLogSeeda1b71e20-86a3-11e2-9e96-0800200c9a66\");",
        "INSERT INTO \"main\".\"BathDesc\" (Name, Description, ID) VALUES (\"Bubble Bath\", \"\", \"EasyLogSeedb0bec620-86a3-11e2-9e96-0800200c9a66\");",
        "INSERT INTO \"main\".\"BathDesc\" (Name, Description, ID) VALUES (\"Shower\", \"\", \"EasyLogSeed1d710590-bc09-11e2-9e96-0800200c9a66\");",
        "INSERT INTO \"main\".\"BathDesc\" (Name, Description, ID) VALUES (\"Washed Hair\", \"\", \"EasyLogSeedc0395430-86a3-11e2-9e96-0800200c9a66\");",
        
        "INSERT INTO \"main\".\"VaccineSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed001ddeae8f0-8805-11e2-9e96-0800200c9a66\", \"HepB\", \"Hepatitis B\", 0);",
        "INSERT INTO \"main\".\"VaccineSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed002e733ec90-8805-11e2-9e96-0800200c9a66\", \"RV\", \"Rotavirus\", 0);",
        "INSERT INTO \"main\".\"VaccineSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed003effe4a50-8805-11e2-9e96-0800200c9a66\", \"DTaP\", \"Diphtheria, Tetanus, Pertussis\", 0);",
        "INSERT INTO \"main\".\"VaccineSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed004f8ab3500-8805-11e2-9e96-0800200c9a66\", \"Hib\", \"Haemophilus influenzae type b\", 0);",
        "INSERT INTO \"main\".\"VaccineSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed0050051d340-8806-11e2-9e96-0800200c9a66\", \"PCV\", \"Pneumococcal\", 0);",
        "INSERT INTO \"main\".\"VaccineSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed0060838fcf0-8806-11e2-9e96-0800200c9a66\", \"IPV\", \"Inactivated Poliovirus\", 0);",
        "INSERT INTO \"main\".\"VaccineSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed007132f8980-8806-11e2-9e96-0800200c9a66\", \"Influenza\", \"Influenza\", 0);",
        "INSERT INTO \"main\".\"VaccineSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed0081d5383d0-8806-11e2-9e96-0800200c9a66\", \"MMR\", \"Measles, Mumps, Rubella\", 0);",
        "INSERT INTO \"main\".\"VaccineSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed00925268940-8806-11e2-9e96-0800200c9a66\", \"Varicella\", \"Varicella\", 0);",
        "INSERT INTO \"main\".\"VaccineSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed0102d1f1810-8806-11e2-9e96-0800200c9a66\", \"Hep A\", \"Hepatitis A\", 0);",
        
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed3b250600-894f-11e2-9e96-0800200c9a66\", \"Back home\", \" came home\", 0);",
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed44720140-894f-11e2-9e96-0800200c9a66\", \"Recognizes caregiver’s voice\", \" recognized our voice\", 0);",
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeedb5196be0-894f-11e2-9e96-0800200c9a66\", \"Recognizes familiar faces\", \" recognizes familiar faces\", 0);",
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed56cc56b0-894f-11e2-9e96-0800200c9a66\", \"First smile\", \"'s first smile\", 0);",
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed5ecef7a0-894f-11e2-9e96-0800200c9a66\", \"Raise head\", \" lifted head up\", 0);",
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed773fae60-894f-11e2-9e96-0800200c9a66\", \"Claps Hand\", \" claps hand\", 0);",        
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed852cb5a0-b815-11e2-9e96-0800200c9a66\", \"Slept through the night\", \" slept through the night\", 0);",          
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed8ca15060-894f-11e2-9e96-0800200c9a66\", \"Laughs out loud\", \"'s first laugh\", 0);",        
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed96964b70-894f-11e2-9e96-0800200c9a66\", \"Babbles\", \" babbles\", 0);",
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeeda0faf840-894f-11e2-9e96-0800200c9a66\", \"Holds head steady\", \"  holds head up\", 0);",          
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeeda7ef3670-894f-11e2-9e96-0800200c9a66\", \"Responds to own name\", \" responds when called\", 0);",         
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeedbd0eed70-894f-11e2-9e96-0800200c9a66\", \"Rolls over\", \" rolls over\", 0);",                    
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed00932210-b816-11e2-9e96-0800200c9a66\", \"Sits up\", \" sits up\", 0);",                              
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed22db0820-b815-11e2-9e96-0800200c9a66\", \"First tooth\", \"'s first tooth\", 0);",                              
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeedd3559840-894f-11e2-9e96-0800200c9a66\", \"Says mama\", \" says mama\", 0);",                       
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeeddaf4e380-894f-11e2-9e96-0800200c9a66\", \"Says dada\", \" says dada\", 0);",                                           
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed7b293110-b814-11e2-9e96-0800200c9a66\", \"First word\", \" says first word\", 0);",                        
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed662c00c0-b815-11e2-9e96-0800200c9a66\", \"Waves Bye-Bye\", \" waves Bye-Bye\", 0);",                        
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed2dae38c0-b816-11e2-9e96-0800200c9a66\", \"Stands up\", \" stands up\", 0);",                        
        "INSERT INTO \"main\".\"MilestoneSelection\" (ID, Name, Description, ForAge) VALUES (\"EasyLogSeed4f6c38e0-b816-11e2-9e96-0800200c9a66\", \"First steps\", \"'s first steps\", 0);",     
        
        "INSERT INTO 'main'.'OtherFeedSelection' (Name, Description, IsBottle, ID) VALUES (\"Cereal\", \"\", 0, \"EasyLogSeed6136db30-8c55-11e2-9e96-0800200c9a66\");",
        "INSERT INTO 'main'.'OtherFeedSelection' (Name, Description, IsBottle, ID) VALUES (\"Veggies\", \"\", 0, \"EasyLogSeed69ff6430-8c55-11e2-9e96-0800200c9a66\");",
        "INSERT INTO 'main'.'OtherFeedSelection' (Name, Description, IsBottle, ID) VALUES (\"Fruit\", \"\", 0, \"EasyLogSeed72504c30-8c55-11e2-9e96-0800200c9a66\");",
        "INSERT INTO 'main'.'OtherFeedSelection' (Name, Description, IsBottle, ID) VALUES (\"Meat\", \"\", 0, \"EasyLogSeed7ad367c0-8c55-11e2-9e96-0800200c9a66\");",
        "INSERT INTO 'main'.'OtherFeedSelection' (Name, Description, IsBottle, ID) VALUES (\"Finger Foods\", \"\", 0, \"EasyLogSeed84962f40-8c55-11e2-9e96-0800200c9a66\");",
        "INSERT INTO 'main'.'OtherFeedSelection' (Name, Description, IsBottle, ID) VALUES (\"Vitamins\", \"\", 0, \"EasyLogSeed8cdabb30-8c55-11e2-9e96-0800200c9a66\");",
        
        "INSERT INTO 'main'.'OtherFeedSelection' (Name, Description, IsBottle, ID) VALUES (\"Water\", \"\", 1, \"EasyLogSeed9500c2a0-8c55-11e2-9e96-0800200c9a66\");",
        "INSERT INTO 'main'.'OtherFeedSelection' (Name, Description, IsBottle, ID) VALUES (\"Juice\", \"\", 1, \"EasyLogSeed9c31bbb0-8c55-11e2-9e96-0800200c9a66\");",
        "INSERT INTO 'main'.'OtherFeedSelection' (Name, Description, IsBottle, ID) VALUES (\"Milk\", \"\", 1, \"EasyLogSeeda40424e0-8c55-11e2-9e96-0800200c9a66\");",
        
        "INSERT INTO \"main\".\"OtherActivityDesc\" (ID, Name, Description) VALUES (\"EasyLogSeed20029ae0-8cbf-11e2-9e96-0800200c9a66\", \"Crawling\", \"\");",
        "INSERT INTO \"main\".\"OtherActivityDesc\" (ID, Name, Description) VALUES (\"EasyLogSeed2cfd0dc0-8cbf-11e2-9e96-0800200c9a66\", \"Cruising\", \"\");",
        "INSERT INTO \"main\".\"OtherActivityDesc\" (ID, Name, Description) VALUES (\"EasyLogSeed3559dca0-8cbf-11e2-9e96-0800200c9a66\", \"Tummy Time\", \"\");",
        "INSERT INTO \"main\".\"OtherActivityDesc\" (ID, Name, Description) VALUES (\"EasyLogSeed537ed780-8cbf-11e2-9e96-0800200c9a66\", \"TV Time\", \"\");",
        "INSERT INTO \"main\".\"OtherActivityDesc\" (ID, Name, Description) VALUES (\"EasyLogSeed5b0a4ca0-8cbf-11e2-9e96-0800200c9a66\", \"Story Time\", \"\");",
        
        "INSERT INTO \"main\".\"OtherActivityLocationSelection\" (ID, Name, Description) VALUES (\"EasyLogSeed72f04f90-8cbf-11e2-9e96-0800200c9a66\", \"Our bed\", \"\");",
        "INSERT INTO \"main\".\"OtherActivityLocationSelection\" (ID, Name, Description) VALUES (\"EasyLogSeed7a672b40-8cbf-11e2-9e96-0800200c9a66\", \"Outdoors\", \"\");"
	};
	
	/**
	 * Applied from onOpen when Pump lacks LeftAmount. ADD COLUMN with DEFAULT 0 gives existing
	 * rows 0 in each new column, and the statements run in this order with LeftAmount first.
	 */
	private static final String BTUpdatePumpTableVersion4[] = {
		"ALTER TABLE Pump ADD COLUMN 'LeftAmount' REAL DEFAULT 0;",
		"ALTER TABLE Pump ADD COLUMN 'RightAmount' REAL DEFAULT 0;",
		"ALTER TABLE Pump ADD COLUMN 'LeftDuration' INTEGER DEFAULT 0;",
		"ALTER TABLE Pump ADD COLUMN 'RightDuration' INTEGER DEFAULT 0;"
	};
	
	
    /**
     * File name of the database opened by the constructor's super call; SQLiteOpenHelper places it
     * in the app's database directory.
     */
    public static final String BTDatabaseName = "babytracker.db";
    /**
     * Passed to SQLiteOpenHelper. Raising it would make existing databases go through onUpgrade
     * before onOpen.
     */
    private static final int BTDatabaseVersion = 1;
	
    /**
     * Table-name constants for the event and core tables, exposed so other code can build queries
     * against these tables; each value is a bare SQL table name.
     */
    public static final String BTDatabaseTableTemperature = "Temperature";
    public static final String BTDatabaseTableNursing = "Nursing";
    public static final String BTDatabaseTablePicture = "Picture";
    public static final String BTDatabaseTableAlarm = "Alarm";
    public static final String BTDatabaseTableBaby = "Baby";
    public static final String BTDatabaseTableHealthQuestion = "HealthQuestion";
    public static final String BTDatabaseTableMedicine = "Medicine";
    public static final String BTDatabaseTableGrowth = "Growth";
    public static final String BTDatabaseTableDoctorVisit = "DoctorVisit";
    public static final String BTDatabaseTableDoctorVisitMedicine = "DoctorVisitMedicine";
    public static final String BTDatabaseTableVaccine = "Vaccine";
    public static final String BTDatabaseTableSick = "Sick";
    public static final String BTDatabaseTableDiaper = "Diaper";
    public static final String BTDatabaseTableSleep = "Sleep";
    public static final String BTDatabaseTablePump = "Pump";
    public static final String BTDatabaseTablePumped = "Pumped";
    public static final String BTDatabaseTableBath = "Bath";
    public static final String BTDatabaseTableMilestone = "Milestone";
    public static final String BTDatabaseTableFormula = "Formula";
    public static final String BTDatabaseTableJoy = "Joy";
    public static final String BTDatabaseTableOtherActivity = "OtherActivity";
    public static final String BTDatabaseTableAllergen = "Allergen";
    public static final String BTDatabaseTableJournal = "Journal";
    
    /**
     * Table-name constants for the description and selection tables that hold pick-list entries,
     * plus the OtherFeed event table.
     */
    public static final String BTDatabaseTableFeedDesc = "FeedDesc";
    public static final String BTDatabaseTableSleepDesc = "SleepDesc";
    public static final String BTDatabaseTableBathDesc = "BathDesc";
    public static final String BTDatabaseTableMilestoneSelection = "MilestoneSelection";
    public static final String BTDatabaseTableVaccineSelection = "VaccineSelection";
    public static final String BTDatabaseTableSickDesc = "SickDesc";
    public static final String BTDatabaseTableMedicineSelection = "MedicineSelection";
    public static final String BTDatabaseTableDoctorSelection = "DoctorSelection";
    public static final String BTDatabaseTableOtherFeed = "OtherFeed";
    public static final String BTDatabaseTableOtherFeedSelection = "OtherFeedSelection";
    public static final String BTDatabaseTableOtherActivityDesc =  "OtherActivityDesc";
    public static final String BTDatabaseTableAllergenSourceSelection = "AllergenSourceSelection";
    public static final String BTDatabaseTableSleepLocationSelection = "SleepLocationSelection";
    public static final String BTDatabaseTableOtherActivityLocationSelection = "OtherActivityLocationSelection";
}
