/*
 * Exports one kind of a baby's recorded events to a comma-separated file in the app's cache
 * directory. There is one public static method per record kind, plus one for pump sessions, which
 * has no baby column. Every writer takes the same path: build a file name from the baby's name and
 * the kind, delete any earlier file, write a localized header row from string resources, then
 * write one row per record with each data field passed through escapeString, and return the File.
 * Some headers take their unit labels from the configuration held by SingletoneHolder. Any
 * exception is logged with its stack trace and makes the method return null.
 */
package com.pelromex.babytracker_android.database;

import android.content.Context;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.Bath;
import com.pelromex.babytracker_android.data_objects.Diaper;
import com.pelromex.babytracker_android.data_objects.DiaperAmount;
import com.pelromex.babytracker_android.data_objects.DiaperStatus;
import com.pelromex.babytracker_android.data_objects.Formula;
import com.pelromex.babytracker_android.data_objects.Growth;
import com.pelromex.babytracker_android.data_objects.Medication;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.Nursing;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.OtherFeed;
import com.pelromex.babytracker_android.data_objects.Pump;
import com.pelromex.babytracker_android.data_objects.Pumped;
import com.pelromex.babytracker_android.data_objects.Sleep;
import com.pelromex.babytracker_android.data_objects.Temperature;
import com.pelromex.babytracker_android.data_objects.Vaccine;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Holds no state except the logger. Every method is static and works on its own, so the writers
 * can be called in any order and each call rewrites only the file it names.
 */
public class CSVHelper {
    /**
     * One XLogger shared by every writer: entry traces go out when a method starts, and error
     * messages with full stack traces go out from the catch blocks.
     */
    final static XLogger log = XLoggerFactory.getXLogger(CSVHelper.class);

    /**
     * Writes Baby, Time and Note columns for each bath and returns the written file, or null if
     * anything in the try block throws. An empty list gives a file with only the header row.
     */
    public static File writeBathCSV(ArrayList<Bath> bathArrayList, Baby baby, Context c) {
        // XLogger.entry logs at trace level with its arguments; here the only argument is the
        // method name.
        log.entry("writeBathCSV");
        // Files go into the application context's cache directory, which the system may clear, so
        // the caller should use the returned File promptly, for example to attach or share it.
        File parentDir = c.getApplicationContext().getCacheDir();
        // The name depends only on the baby's name and a fixed suffix, so a later export for the
        // same name replaces the earlier file; a baby named X gets X_bath.csv.
        File exportCSV = new File(parentDir, baby.getName() + "_bath.csv");
        // The boolean result of delete is not checked; the FileWriter opened next overwrites the
        // file from the start either way.
        if (exportCSV.exists()) {
            exportCSV.delete();
        }
        FileWriter mFileWriter = null;
        try
        {
            // FileWriter encodes characters with the platform default charset, which on Android is
            // UTF-8, so localized labels and notes keep their letters.
            mFileWriter = new FileWriter(exportCSV);
            // Header labels come from string resources in the device language and are appended
            // without escapeString, unlike every data field written per row.
            mFileWriter.append(c.getApplicationContext().getString(R.string.Baby));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Time));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Note));
            mFileWriter.append("\n");
            // Each record adds one line with exactly as many comma-separated fields as the header
            // (three here), so columns stay aligned when a spreadsheet opens the file.
            for (Bath b:bathArrayList) {
                // The baby's name is repeated in the first column of every row instead of being
                // stored once in the file.
                mFileWriter.append(escapeString(baby.getName()));
                mFileWriter.append(",");
                // The time string comes from BTDateTime.shortStringForDateTimeNoComm with false as
                // its last argument and is quoted like every other data field, so a separator
                // inside the formatted text stays in one field.
                mFileWriter.append(escapeString(BTDateTime.shortStringForDateTimeNoComm(c, b.getTime(), false)));
                mFileWriter.append(",");
                // A null note leaves the last field empty instead of passing null to escapeString,
                // which would write the four letters null inside quotes.
                if (b.getNote() != null) {
                    mFileWriter.append(escapeString(b.getNote()));
                }
                mFileWriter.append("\n");
            }
            // Flushing and closing before returning means the caller finds the complete content
            // when it reads or shares the file.
            mFileWriter.flush();
            mFileWriter.close();
            return exportCSV;
        } catch (Exception e) {
            // The stack trace is printed into a string so the log gets a single message holding
            // the exception message, a line break and the full trace.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String message = e.getMessage() + "\r\n" + sStackTrace;
            log.error(message);
            // The writer is still null when the FileWriter constructor itself failed. Otherwise it
            // is closed here, because the close in the try block was skipped; a failure while
            // closing is only logged.
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (Exception inner) {
                    log.error("can't close file");
                }
            }
            // Null is the only failure signal. A partial file with the header and any rows written
            // before the exception can remain in the cache directory.
            return null;
        }
    }

    /**
     * Writes Baby, Time, Status and Note columns for each diaper change and returns the file, or
     * null on any exception.
     */
    public static File writeDiaperCSV(ArrayList<Diaper> diaperArrayList, Baby baby, Context c) {
        log.entry("writeDiaperCSV");
        File parentDir = c.getApplicationContext().getCacheDir();
        // Same naming rule as the other writers, with the diaper suffix; an earlier export for the
        // same baby name is replaced.
        File exportCSV = new File(parentDir, baby.getName() + "_diaper.csv");
        if (exportCSV.exists()) {
            exportCSV.delete();
        }
        FileWriter mFileWriter = null;
        try
        {
            mFileWriter = new FileWriter(exportCSV);
            mFileWriter.append(c.getApplicationContext().getString(R.string.Baby));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Time));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Status));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Note));
            mFileWriter.append("\n");
            // One row per diaper in list order; the list is not sorted here, so rows keep whatever
            // order the caller passed.
            for (Diaper d:diaperArrayList) {
                mFileWriter.append(escapeString(baby.getName()));
                mFileWriter.append(",");
                mFileWriter.append(escapeString(BTDateTime.shortStringForDateTimeNoComm(c, d.getTime(), false)));
                mFileWriter.append(",");
                // A diaper marked wet but with amount none is reported as dry. setStatus changes
                // the Diaper object passed in, so the caller's object keeps the dry status after
                // the export.
                if ((d.getAmount() == DiaperAmount.DiaperAmountNone) && (d.getStatus() == DiaperStatus.DiaperStatusWet)) {
                    d.setStatus(DiaperStatus.DiaperStatusDry);
                }
                // The status text comes from the context-taking toString of DiaperStatus. A null
                // status would throw here, and the catch would then make the method return null.
                mFileWriter.append(escapeString(d.getStatus().toString(c)));
                mFileWriter.append(",");
                if (d.getNote() != null) {
                    mFileWriter.append(escapeString(d.getNote()));
                }
                mFileWriter.append("\n");
            }
            mFileWriter.flush();
            mFileWriter.close();
            return exportCSV;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String message = e.getMessage() + "\r\n" + sStackTrace;
            log.error(message);
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (Exception inner) {
                    log.error("can't close file");
                }
            }
            return null;
        }
    }

    /**
     * Writes Baby, Time, Amount and Note for each formula feed. The volume unit is chosen once for
     * the header, and each row writes only the number.
     */
    public static File writeFormulaCSV(ArrayList<Formula> formulaArrayList, Baby baby, Context c) {
        log.entry("writeFormulaCSV");
        File parentDir = c.getApplicationContext().getCacheDir();
        File exportCSV = new File(parentDir, baby.getName() + "_formula.csv");
        if (exportCSV.exists()) {
            exportCSV.delete();
        }
        FileWriter mFileWriter = null;
        try
        {
            mFileWriter = new FileWriter(exportCSV);
            mFileWriter.append(c.getApplicationContext().getString(R.string.Baby));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Time));
            mFileWriter.append(",");
            // The Amount header becomes the label followed by the unit in parentheses, for example
            // Amount (ml), so the unit travels with the column instead of with each value.
            mFileWriter.append(c.getApplicationContext().getString(R.string.Amount));
            mFileWriter.append(" (");
            // The configuration's English volume flag picks between the oz and ml resource labels.
            // The row values are produced by getValueStringOnSettingNoUnit, which also receives
            // the context.
            if (SingletoneHolder.getInstance(c).getConfiguration().isUsesEnglishVolumeMeasure()) {
                mFileWriter.append(c.getApplicationContext().getString(R.string.oz_));
            } else {
                mFileWriter.append(c.getApplicationContext().getString(R.string.ml_9830e1f81f623b33106acc186b93374e));
            }
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Note));
            mFileWriter.append("\n");
            for (Formula f:formulaArrayList) {
                mFileWriter.append(escapeString(baby.getName()));
                mFileWriter.append(",");
                mFileWriter.append(escapeString(BTDateTime.shortStringForDateTimeNoComm(c, f.getTime(), false)));
                mFileWriter.append(",");
                // A null amount leaves its field empty, but the comma after it is still written,
                // so the Note column stays in place.
                if (f.getAmount() != null)
                    mFileWriter.append(escapeString(f.getAmount().getValueStringOnSettingNoUnit(c)));
                mFileWriter.append(",");
                if (f.getNote() != null)
                    mFileWriter.append(escapeString(f.getNote()));
                mFileWriter.append("\n");
            }
            mFileWriter.flush();
            mFileWriter.close();
            return exportCSV;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String message = e.getMessage() + "\r\n" + sStackTrace;
            log.error(message);
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (Exception inner) {
                    log.error("can't close file");
                }
            }
            return null;
        }
    }

    /**
     * Writes length, weight and head size columns, each headed with a unit, and then Note, for
     * each growth entry.
     */
    public static File writeGrowthCSV(ArrayList<Growth> growthArrayList, Baby baby, Context c) {
        log.entry("writeGrowthCSV");
        File parentDir = c.getApplicationContext().getCacheDir();
        File exportCSV = new File(parentDir, baby.getName() + "_growth.csv");
        if (exportCSV.exists()) {
            exportCSV.delete();
        }
        FileWriter mFileWriter = null;
        try
        {
            mFileWriter = new FileWriter(exportCSV);
            mFileWriter.append(c.getApplicationContext().getString(R.string.Baby));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Time));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Length));
            mFileWriter.append(" (");
            // All three header unit labels are chosen by the configuration's English length flag;
            // the inches and cm resources are reused for both length and head size.
            if (SingletoneHolder.getInstance(c).getConfiguration().isUsesEnglishLengthMeasure()) {
                mFileWriter.append(c.getApplicationContext().getString(R.string.inches));
            } else {
                mFileWriter.append(c.getApplicationContext().getString(R.string.cm_820eb5b696ea2a657c0db1e258dc7d81));
            }
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Weight));
            mFileWriter.append(" (");
            if (SingletoneHolder.getInstance(c).getConfiguration().isUsesEnglishLengthMeasure()) {
                mFileWriter.append(c.getApplicationContext().getString(R.string.lbs_));
            } else {
                mFileWriter.append(c.getApplicationContext().getString(R.string.kg_ebe86682666f2ab3da0843ed3097e4b3));
            }
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.head_size));
            mFileWriter.append(" (");
            if (SingletoneHolder.getInstance(c).getConfiguration().isUsesEnglishLengthMeasure()) {
                mFileWriter.append(c.getApplicationContext().getString(R.string.inches));
            } else {
                mFileWriter.append(c.getApplicationContext().getString(R.string.cm_820eb5b696ea2a657c0db1e258dc7d81));
            }
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Note));
            mFileWriter.append("\n");
            // Each growth entry gives six fields in the same order as the header, whichever
            // measurements it actually holds.
            for (Growth g:growthArrayList) {
                mFileWriter.append(escapeString(baby.getName()));
                mFileWriter.append(",");
                mFileWriter.append(escapeString(BTDateTime.shortStringForDateTimeNoComm(c, g.getTime(), false)));
                mFileWriter.append(",");
                // A measurement is written only when it is present and greater than zero. Example:
                // length 0, weight present and positive, head null gives an empty length field,
                // the weight string, and an empty head field.
                if (g.getLength() != null && g.getLength().getValue() > 0)
                    mFileWriter.append(escapeString(g.getLength().getValueStringOnSettingNoUnit(c)));
                mFileWriter.append(",");
                if (g.getWeight() != null && g.getWeight().getValue() > 0)
                    mFileWriter.append(escapeString(g.getWeight().getValueStringOnSettingNoUnit(c)));
                mFileWriter.append(",");
                if (g.getHead() != null && g.getHead().getValue() > 0)
                    mFileWriter.append(escapeString(g.getHead().getValueStringOnSettingNoUnit(c)));
                mFileWriter.append(",");
                if (g.getNote() != null)
                    mFileWriter.append(escapeString(g.getNote()));
                mFileWriter.append("\n");
            }
            mFileWriter.flush();
            mFileWriter.close();
            return exportCSV;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String message = e.getMessage() + "\r\n" + sStackTrace;
            log.error(message);
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (Exception inner) {
                    log.error("can't close file");
                }
            }
            return null;
        }
    }

    /**
     * Writes medication name, amount and unit for each dose. The header leaves the unit column's
     * title blank by writing two commas in a row after Amount.
     */
    public static File writeMedicationCSV(ArrayList<Medication> medicationArrayList, Baby baby, Context c) {
        log.entry("writeMedicationCSV");
        File parentDir = c.getApplicationContext().getCacheDir();
        File exportCSV = new File(parentDir, baby.getName() + "_medication.csv");
        if (exportCSV.exists()) {
            exportCSV.delete();
        }
        FileWriter mFileWriter = null;
        try
        {
            mFileWriter = new FileWriter(exportCSV);
            mFileWriter.append(c.getApplicationContext().getString(R.string.Baby));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Time));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.medication_name));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Amount));
            mFileWriter.append(",");
            // The second comma closes the empty header cell that sits above the unit field each
            // row writes right after the amount.
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Note));
            mFileWriter.append("\n");
            for (Medication m:medicationArrayList) {
                mFileWriter.append(escapeString(baby.getName()));
                mFileWriter.append(",");
                mFileWriter.append(escapeString(BTDateTime.shortStringForDateTimeNoComm(c, m.getTime(), false)));
                mFileWriter.append(",");
                // Both the selection and its localized name are checked for null; if either is
                // missing, the name field stays empty while the following columns keep their
                // places.
                if (m.getMedicationSelection() != null) {
                    if (m.getMedicationSelection().getName(c) != null)
                        mFileWriter.append(escapeString(m.getMedicationSelection().getName(c)));
                }
                mFileWriter.append(",");
                // The unit defaults to an empty string, so a dose without a known unit still
                // writes an empty pair of quotes in the unit column.
                String unit = "";
                if (m.getMedicationSelection() != null) {
                    if (m.getMedicationSelection().getUnit() != null)
                        unit = m.getMedicationSelection().getUnit();
                }
                // A new formatter is made for each row, using the default locale with at most two
                // fraction digits and grouping. In an English locale 1234.567 becomes 1,234.57; in
                // a locale that uses a decimal comma, 1.5 becomes 1,5. Quoting keeps such commas
                // inside one field.
                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setMaximumFractionDigits(2);
                // The amount is written even when it is zero, unlike the duration fields in the
                // other writers, which are skipped when not positive.
                mFileWriter.append(escapeString(numberFormat.format(m.getAmount())));
                mFileWriter.append(",");
                mFileWriter.append(escapeString(unit));
                mFileWriter.append(",");
                if (m.getNote() != null)
                    mFileWriter.append(escapeString(m.getNote()));
                mFileWriter.append("\n");
            }
            mFileWriter.flush();
            mFileWriter.close();
            return exportCSV;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String message = e.getMessage() + "\r\n" + sStackTrace;
            log.error(message);
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (Exception inner) {
                    log.error("can't close file");
                }
            }
            return null;
        }
    }

    /**
     * Writes finish side and left, right and total minutes for each nursing session. A single
     * formatter built before the loop is shared by all rows.
     */
    public static File writeNursingCSV(ArrayList<Nursing> nursingArrayList, Baby baby, Context c) {
        log.entry("writeNursingCSV");
        File parentDir = c.getApplicationContext().getCacheDir();
        // Same naming rule as the other writers, with the nursing suffix.
        File exportCSV = new File(parentDir, baby.getName() + "_nursing.csv");
        if (exportCSV.exists()) {
            exportCSV.delete();
        }
        FileWriter mFileWriter = null;
        try
        {
            mFileWriter = new FileWriter(exportCSV);
            mFileWriter.append(c.getApplicationContext().getString(R.string.Baby));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Time));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.start_side));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.left_duration));
            mFileWriter.append(" (");
            // The minute label from the min_time resource follows each of the three duration
            // headers in parentheses.
            mFileWriter.append(c.getApplicationContext().getString(R.string.min_time));
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.right_duration));
            mFileWriter.append(" (");
            mFileWriter.append(c.getApplicationContext().getString(R.string.min_time));
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Total));
            mFileWriter.append(" (");
            mFileWriter.append(c.getApplicationContext().getString(R.string.min_time));
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Note));
            mFileWriter.append("\n");

            // No fraction digits and locale grouping: 90 is written as 90, and 1500 as 1,500 in an
            // English locale. escapeString keeps that comma inside the field.
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(0);

            for (Nursing n:nursingArrayList) {
                mFileWriter.append(escapeString(baby.getName()));
                mFileWriter.append(",");
                mFileWriter.append(escapeString(BTDateTime.shortStringForDateTimeNoComm(c, n.getTime(), false)));
                mFileWriter.append(",");
                String side = "";
                // Switching on the enum throws NullPointerException when getFinishSide returns
                // null, which the catch turns into a null result. Any value without a case here
                // leaves side as the empty string.
                switch (n.getFinishSide()) {
                    case NursingFinishSideNotSet:
                        side = "";
                        break;
                    case NursingFinishSideLeft: {
                        side = c.getApplicationContext().getString(R.string.Left);
                        break;
                    }
                    case NursingFinishSideRight: {
                        side = c.getApplicationContext().getString(R.string.Right);
                        break;
                    }
                }
                mFileWriter.append(escapeString(side));
                mFileWriter.append(",");
                // A zero duration leaves its field empty instead of writing 0, so a session that
                // used only one side shows a blank for the other.
                if (n.getLeftDuration() > 0)
                    mFileWriter.append(escapeString(numberFormat.format(n.getLeftDuration())));
                mFileWriter.append(",");
                if (n.getRightDuration() > 0)
                    mFileWriter.append(escapeString(numberFormat.format(n.getRightDuration())));
                mFileWriter.append(",");
                // A positive both-sides duration is written as the total on its own; only when it
                // is not positive is the total computed as left plus right. Example: left 10,
                // right 5, both 0 gives 15; both 20 gives 20 whatever left and right are. If the
                // sum is also zero, the field stays empty.
                if (n.getBothDuration() > 0)
                    mFileWriter.append(escapeString(numberFormat.format(n.getBothDuration())));
                else {
                    int total = n.getLeftDuration() + n.getRightDuration();
                    if (total > 0)
                        mFileWriter.append(escapeString(numberFormat.format(total)));
                }
                mFileWriter.append(",");
                if (n.getNote() != null)
                    mFileWriter.append(escapeString(n.getNote()));
                mFileWriter.append("\n");
            }
            mFileWriter.flush();
            mFileWriter.close();
            return exportCSV;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String message = e.getMessage() + "\r\n" + sStackTrace;
            log.error(message);
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (Exception inner) {
                    log.error("can't close file");
                }
            }
            return null;
        }
    }

    /**
     * Writes the milestone type's localized name for each record, with Baby, Time and Note around
     * it.
     */
    public static File writeMilestoneCSV(ArrayList<Milestone> milestoneArrayList, Baby baby, Context c) {
        log.entry("writeMilestoneCSV");
        File parentDir = c.getApplicationContext().getCacheDir();
        File exportCSV = new File(parentDir, baby.getName() + "_milestone.csv");
        if (exportCSV.exists()) {
            exportCSV.delete();
        }
        FileWriter mFileWriter = null;
        try
        {
            mFileWriter = new FileWriter(exportCSV);
            mFileWriter.append(c.getApplicationContext().getString(R.string.Baby));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Time));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Milestone));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Note));
            mFileWriter.append("\n");
            for (Milestone m:milestoneArrayList) {
                mFileWriter.append(escapeString(baby.getName()));
                mFileWriter.append(",");
                mFileWriter.append(escapeString(BTDateTime.shortStringForDateTimeNoComm(c, m.getTime(), false)));
                mFileWriter.append(",");
                // The type and its name are both checked for null; if either is missing, the
                // milestone field is empty but the row still has four fields.
                if (m.getMilestoneType() != null) {
                    if (m.getMilestoneType().getName(c) != null)
                        mFileWriter.append(escapeString(m.getMilestoneType().getName(c)));
                }
                mFileWriter.append(",");
                if (m.getNote() != null)
                    mFileWriter.append(escapeString(m.getNote()));
                mFileWriter.append("\n");
            }
            mFileWriter.flush();
            mFileWriter.close();
            return exportCSV;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String message = e.getMessage() + "\r\n" + sStackTrace;
            log.error(message);
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (Exception inner) {
                    log.error("can't close file");
                }
            }
            return null;
        }
    }

    /**
     * Writes the activity description's name and its duration in minutes for each record, to a
     * file with the other_activity suffix.
     */
    public static File writeOtherActivityCSV(ArrayList<OtherActivity> otherActivityArrayList, Baby baby, Context c) {
        log.entry("writeOtherActivityCSV");
        File parentDir = c.getApplicationContext().getCacheDir();
        File exportCSV = new File(parentDir, baby.getName() + "_other_activity.csv");
        if (exportCSV.exists()) {
            exportCSV.delete();
        }
        FileWriter mFileWriter = null;
        try
        {
            mFileWriter = new FileWriter(exportCSV);
            mFileWriter.append(c.getApplicationContext().getString(R.string.Baby));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Time));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.other_activity));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Duration));
            mFileWriter.append(" (");
            mFileWriter.append(c.getApplicationContext().getString(R.string.min_time));
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Note));
            mFileWriter.append("\n");
            for (OtherActivity o:otherActivityArrayList) {
                mFileWriter.append(escapeString(baby.getName()));
                mFileWriter.append(",");
                mFileWriter.append(escapeString(BTDateTime.shortStringForDateTimeNoComm(c, o.getTime(), false)));
                mFileWriter.append(",");
                // The description object and the name it returns for the context are both checked
                // for null; if either is missing, the activity field is left empty.
                if (o.getDesc() != null) {
                    if (o.getDesc().getName(c) != null)
                        mFileWriter.append(escapeString(o.getDesc().getName(c)));
                }
                mFileWriter.append(",");
                // A duration that is not positive leaves the field empty. For a positive one, a
                // formatter with no fraction digits is made for that row, so a fractional value
                // would be rounded half-even, for example 12.5 to 12.
                if (o.getDuration() > 0) {
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setMaximumFractionDigits(0);
                    mFileWriter.append(escapeString(numberFormat.format(o.getDuration())));
                }
                mFileWriter.append(",");
                if (o.getNote() != null)
                    mFileWriter.append(escapeString(o.getNote()));
                mFileWriter.append("\n");
            }
            mFileWriter.flush();
            mFileWriter.close();
            return exportCSV;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String message = e.getMessage() + "\r\n" + sStackTrace;
            log.error(message);
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (Exception inner) {
                    log.error("can't close file");
                }
            }
            return null;
        }
    }

    /**
     * Writes supplement records to a file with the supplement suffix: the feed type name, the
     * amount, a unit column and the note.
     */
    public static File writeOtherFeedCSV(ArrayList<OtherFeed> otherFeedArrayList, Baby baby, Context c) {
        log.entry("writeOtherFeedCSV");
        File parentDir = c.getApplicationContext().getCacheDir();
        File exportCSV = new File(parentDir, baby.getName() + "_supplement.csv");
        if (exportCSV.exists()) {
            exportCSV.delete();
        }
        FileWriter mFileWriter = null;
        try
        {
            mFileWriter = new FileWriter(exportCSV);
            mFileWriter.append(c.getApplicationContext().getString(R.string.Baby));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Time));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Supplement));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Amount));
            mFileWriter.append(",");
            // As in the medication export, two commas in a row leave the unit column's header cell
            // empty.
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Note));
            mFileWriter.append("\n");
            for (OtherFeed o:otherFeedArrayList) {
                mFileWriter.append(escapeString(baby.getName()));
                mFileWriter.append(",");
                mFileWriter.append(escapeString(BTDateTime.shortStringForDateTimeNoComm(c, o.getTime(), false)));
                mFileWriter.append(",");
                // A null feed type or a null localized name leaves the supplement field empty.
                if (o.getFeedType() != null) {
                    if (o.getFeedType().getName(c) != null)
                        mFileWriter.append(escapeString(o.getFeedType().getName(c)));
                }
                mFileWriter.append(",");
                // The amount has no null check, so a record without one throws and the whole
                // export returns null. This uses getValueStringNoUnit, the variant that takes no
                // context argument.
                mFileWriter.append(escapeString(o.getAmount().getValueStringNoUnit()));
                mFileWriter.append(",");
                String unit = "";
                // The unit is read from the record itself and defaults to an empty string, giving
                // an empty quoted field.
                if (o.getUnit() != null) {
                    unit = o.getUnit();
                }
                mFileWriter.append(escapeString(unit));
                mFileWriter.append(",");
                if (o.getNote() != null)
                    mFileWriter.append(escapeString(o.getNote()));
                mFileWriter.append("\n");
            }
            mFileWriter.flush();
            mFileWriter.close();
            return exportCSV;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String message = e.getMessage() + "\r\n" + sStackTrace;
            log.error(message);
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (Exception inner) {
                    log.error("can't close file");
                }
            }
            return null;
        }
    }

    /**
     * Writes expressed-milk records to a file with the expressed suffix, putting the volume unit
     * in the Amount header as the formula export does.
     */
    public static File writePumpedCSV(ArrayList<Pumped> pumpedArrayList, Baby baby, Context c) {
        log.entry("writePumpedCSV");
        File parentDir = c.getApplicationContext().getCacheDir();
        File exportCSV = new File(parentDir, baby.getName() + "_expressed.csv");
        if (exportCSV.exists()) {
            exportCSV.delete();
        }
        FileWriter mFileWriter = null;
        try
        {
            mFileWriter = new FileWriter(exportCSV);
            mFileWriter.append(c.getApplicationContext().getString(R.string.Baby));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Time));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Amount));
            mFileWriter.append(" (");
            // The configuration's English volume flag chooses the oz or ml label for the header
            // only; each row then writes the bare number.
            if (SingletoneHolder.getInstance(c).getConfiguration().isUsesEnglishVolumeMeasure()) {
                mFileWriter.append(c.getApplicationContext().getString(R.string.oz_));
            } else {
                mFileWriter.append(c.getApplicationContext().getString(R.string.ml_9830e1f81f623b33106acc186b93374e));
            }
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Note));
            mFileWriter.append("\n");
            for (Pumped p:pumpedArrayList) {
                mFileWriter.append(escapeString(baby.getName()));
                mFileWriter.append(",");
                mFileWriter.append(escapeString(BTDateTime.shortStringForDateTimeNoComm(c, p.getTime(), false)));
                mFileWriter.append(",");
                // There is no null check on the amount here, so a record without one throws and
                // the method returns null.
                mFileWriter.append(escapeString(p.getAmount().getValueStringOnSettingNoUnit(c)));
                mFileWriter.append(",");
                if (p.getNote() != null)
                    mFileWriter.append(escapeString(p.getNote()));
                mFileWriter.append("\n");
            }
            mFileWriter.flush();
            mFileWriter.close();
            return exportCSV;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String message = e.getMessage() + "\r\n" + sStackTrace;
            log.error(message);
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (Exception inner) {
                    log.error("can't close file");
                }
            }
            return null;
        }
    }

    /**
     * Writes one duration column in minutes for each sleep record, between Time and Note.
     */
    public static File writeSleepCSV(ArrayList<Sleep> sleepArrayList, Baby baby, Context c) {
        log.entry("writeSleepCSV");
        File parentDir = c.getApplicationContext().getCacheDir();
        File exportCSV = new File(parentDir, baby.getName() + "_sleep.csv");
        if (exportCSV.exists()) {
            exportCSV.delete();
        }
        FileWriter mFileWriter = null;
        try
        {
            mFileWriter = new FileWriter(exportCSV);
            mFileWriter.append(c.getApplicationContext().getString(R.string.Baby));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Time));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Duration));
            mFileWriter.append(" (");
            mFileWriter.append(c.getApplicationContext().getString(R.string.min_time));
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Note));
            mFileWriter.append("\n");
            for (Sleep s:sleepArrayList) {
                mFileWriter.append(escapeString(baby.getName()));
                mFileWriter.append(",");
                mFileWriter.append(escapeString(BTDateTime.shortStringForDateTimeNoComm(c, s.getTime(), false)));
                mFileWriter.append(",");
                // Only positive durations are written, formatted with no fraction digits and
                // locale grouping; zero leaves the field empty.
                if (s.getDuration() > 0) {
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setMaximumFractionDigits(0);
                    mFileWriter.append(escapeString(numberFormat.format(s.getDuration())));
                }
                mFileWriter.append(",");
                if (s.getNote() != null)
                    mFileWriter.append(escapeString(s.getNote()));
                mFileWriter.append("\n");
            }
            mFileWriter.flush();
            mFileWriter.close();
            return exportCSV;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String message = e.getMessage() + "\r\n" + sStackTrace;
            log.error(message);
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (Exception inner) {
                    log.error("can't close file");
                }
            }
            return null;
        }
    }

    /**
     * Writes one temperature reading per row, with the unit given in the header.
     */
    public static File writeTemperatureCSV(ArrayList<Temperature> temperatureArrayList, Baby baby, Context c) {
        log.entry("writeTemperatureCSV");
        File parentDir = c.getApplicationContext().getCacheDir();
        File exportCSV = new File(parentDir, baby.getName() + "_temperature.csv");
        if (exportCSV.exists()) {
            exportCSV.delete();
        }
        FileWriter mFileWriter = null;
        try
        {
            mFileWriter = new FileWriter(exportCSV);
            mFileWriter.append(c.getApplicationContext().getString(R.string.Baby));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Time));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Temperature));
            mFileWriter.append(" (");
            // The header label switches between the Fahrenheit and Celsius resources according to
            // the configuration's English volume flag.
            if (SingletoneHolder.getInstance(c).getConfiguration().isUsesEnglishVolumeMeasure()) {
                mFileWriter.append(c.getApplicationContext().getString(R.string.degree_fahrenheit));
            } else {
                mFileWriter.append(c.getApplicationContext().getString(R.string.degree_celsius));
            }
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Note));
            mFileWriter.append("\n");
            for (Temperature t:temperatureArrayList) {
                mFileWriter.append(escapeString(baby.getName()));
                mFileWriter.append(",");
                mFileWriter.append(escapeString(BTDateTime.shortStringForDateTimeNoComm(c, t.getTime(), false)));
                mFileWriter.append(",");
                // A null temperature leaves its field empty. Otherwise the value string comes from
                // getValueStringOnSettingNoUnit with the context.
                if (t.getTemperature() != null)
                    mFileWriter.append(escapeString(t.getTemperature().getValueStringOnSettingNoUnit(c)));
                mFileWriter.append(",");
                if (t.getNote() != null)
                    mFileWriter.append(escapeString(t.getNote()));
                mFileWriter.append("\n");
            }
            mFileWriter.flush();
            mFileWriter.close();
            return exportCSV;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String message = e.getMessage() + "\r\n" + sStackTrace;
            log.error(message);
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (Exception inner) {
                    log.error("can't close file");
                }
            }
            return null;
        }
    }


    /**
     * Writes the vaccine type's localized name for each record, with Baby, Time and Note.
     */
    public static File writeVaccineCSV(ArrayList<Vaccine> vaccineArrayList, Baby baby, Context c) {
        log.entry("writeVaccineCSV");
        File parentDir = c.getApplicationContext().getCacheDir();
        File exportCSV = new File(parentDir, baby.getName() + "_vaccine.csv");
        if (exportCSV.exists()) {
            exportCSV.delete();
        }
        FileWriter mFileWriter = null;
        try
        {
            mFileWriter = new FileWriter(exportCSV);
            mFileWriter.append(c.getApplicationContext().getString(R.string.Baby));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Time));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.vaccine));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Note));
            mFileWriter.append("\n");
            for (Vaccine v:vaccineArrayList) {
                mFileWriter.append(escapeString(baby.getName()));
                mFileWriter.append(",");
                mFileWriter.append(escapeString(BTDateTime.shortStringForDateTimeNoComm(c, v.getTime(), false)));
                mFileWriter.append(",");
                // The type and its name are both checked for null before writing; if either is
                // missing, the vaccine field is empty.
                if (v.getVaccineType() != null) {
                    if (v.getVaccineType().getName(c) != null)
                        mFileWriter.append(escapeString(v.getVaccineType().getName(c)));
                }
                mFileWriter.append(",");
                if (v.getNote() != null)
                    mFileWriter.append(escapeString(v.getNote()));
                mFileWriter.append("\n");
            }
            mFileWriter.flush();
            mFileWriter.close();
            return exportCSV;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String message = e.getMessage() + "\r\n" + sStackTrace;
            log.error(message);
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (Exception inner) {
                    log.error("can't close file");
                }
            }
            return null;
        }
    }

    /**
     * Writes pump sessions, which take no Baby argument, so there is no Baby column and the file
     * name is always pump.csv. Each export replaces the previous one.
     */
    public static File writePumpCSV(ArrayList<Pump> pumpArrayList, Context c) {
        log.entry("writePumpCSV");
        File parentDir = c.getApplicationContext().getCacheDir();
        File exportCSV = new File(parentDir, "pump.csv");
        if (exportCSV.exists()) {
            exportCSV.delete();
        }
        FileWriter mFileWriter = null;
        try
        {
            mFileWriter = new FileWriter(exportCSV);
            // The header starts with Time, and each row starts with the time too, so the columns
            // line up without a baby field.
            mFileWriter.append(c.getApplicationContext().getString(R.string.Time));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.start_side));
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.left_duration));
            mFileWriter.append(" (");
            mFileWriter.append(c.getApplicationContext().getString(R.string.min_time));
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.right_duration));
            mFileWriter.append(" (");
            mFileWriter.append(c.getApplicationContext().getString(R.string.min_time));
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.total_duration));
            mFileWriter.append(" (");
            mFileWriter.append(c.getApplicationContext().getString(R.string.min_time));
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.left_amount));
            mFileWriter.append(" (");
            // Each of the three amount headers reads the configuration again, and all three use
            // the English volume flag to choose between the oz and ml labels.
            if (SingletoneHolder.getInstance(c).getConfiguration().isUsesEnglishVolumeMeasure()) {
                mFileWriter.append(c.getApplicationContext().getString(R.string.oz_));
            } else {
                mFileWriter.append(c.getApplicationContext().getString(R.string.ml_9830e1f81f623b33106acc186b93374e));
            }
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.right_amount));
            mFileWriter.append(" (");
            if (SingletoneHolder.getInstance(c).getConfiguration().isUsesEnglishVolumeMeasure()) {
                mFileWriter.append(c.getApplicationContext().getString(R.string.oz_));
            } else {
                mFileWriter.append(c.getApplicationContext().getString(R.string.ml_9830e1f81f623b33106acc186b93374e));
            }
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.total_amount));
            mFileWriter.append(" (");
            if (SingletoneHolder.getInstance(c).getConfiguration().isUsesEnglishVolumeMeasure()) {
                mFileWriter.append(c.getApplicationContext().getString(R.string.oz_));
            } else {
                mFileWriter.append(c.getApplicationContext().getString(R.string.ml_9830e1f81f623b33106acc186b93374e));
            }
            mFileWriter.append(")");
            mFileWriter.append(",");
            mFileWriter.append(c.getApplicationContext().getString(R.string.Note));
            mFileWriter.append("\n");

            // One formatter with no fraction digits is shared by all rows, as in the nursing
            // export.
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(0);

            for (Pump p:pumpArrayList) {
                mFileWriter.append(escapeString(BTDateTime.shortStringForDateTimeNoComm(c, p.getTime(), false)));
                mFileWriter.append(",");
                // The finish side is written with its context-taking toString and left empty when
                // null. The nursing export instead switches over its own enum.
                if (p.getFinishSide() != null)
                    mFileWriter.append(escapeString(p.getFinishSide().toString(c)));
                mFileWriter.append(",");
                if (p.getLeftDuration() > 0)
                    mFileWriter.append(escapeString(numberFormat.format(p.getLeftDuration())));
                mFileWriter.append(",");
                if (p.getRightDuration() > 0)
                    mFileWriter.append(escapeString(numberFormat.format(p.getRightDuration())));
                mFileWriter.append(",");
                // The total duration is computed here from left and right. For example, 7 and 8
                // minutes give 15; when the sum is zero, the field stays empty.
                if ((p.getLeftDuration() + p.getRightDuration()) > 0)
                    mFileWriter.append(escapeString(numberFormat.format(p.getLeftDuration() + p.getRightDuration())));
                mFileWriter.append(",");
                // Each amount is written only when it is present and positive. The total amount
                // column comes from getAmount, not from adding the left and right amounts, so it
                // shows whatever the record stores.
                if ((p.getLeftAmount() != null) && (p.getLeftAmount().getValue() > 0)) {
                    mFileWriter.append(escapeString(p.getLeftAmount().getValueStringOnSettingNoUnit(c)));
                }
                mFileWriter.append(",");
                if ((p.getRightAmount() != null) && (p.getRightAmount().getValue() > 0)) {
                    mFileWriter.append(escapeString(p.getRightAmount().getValueStringOnSettingNoUnit(c)));
                }
                mFileWriter.append(",");
                if ((p.getAmount() != null) && (p.getAmount().getValue() > 0)) {
                    mFileWriter.append(escapeString(p.getAmount().getValueStringOnSettingNoUnit(c)));
                }
                mFileWriter.append(",");
                if (p.getNote() != null)
                    mFileWriter.append(escapeString(p.getNote()));
                mFileWriter.append("\n");
            }
            mFileWriter.flush();
            mFileWriter.close();
            return exportCSV;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String sStackTrace = sw.toString();
            String message = e.getMessage() + "\r\n" + sStackTrace;
            log.error(message);
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (Exception inner) {
                    log.error("can't close file");
                }
            }
            return null;
        }
    }

    // Quotes a CSV field, doubling any embedded quotes
    private static String escapeString(String text) {
        // String.valueOf turns null into the text null, so callers check notes and names for null
        // first where an empty field is wanted. Example: the text 5" tall becomes "5"" tall" with
        // surrounding quotes. Commas and line breaks inside the quotes stay part of one field for
        // CSV readers.
        return "\"" + String.valueOf(text).replace("\"", "\"\"") + "\"";
    }

}
