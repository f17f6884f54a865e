/*
 * Builds an HTML daily report of a baby's activities on a background thread, writes it to
 * dailyreport.html in a given folder, and passes the resulting file, or null on failure, to a
 * listener on the main thread. doInBackground reads only the first ReviewReportParam. Its review
 * type picks the title and which summary blocks appear, its activity list becomes one table row
 * per activity, and its stat info adds a shaded summary row. The page is built as a single string
 * and then handed to createTempFile, while the Context supplies localized strings and date,
 * duration and volume formatting.
 */
package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ReviewReportParam;
import com.pelromex.babytracker_android.data_objects.ReviewType;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ReviewReportTask extends AsyncTask<ReviewReportParam, Integer, File> {
    static final XLogger log = XLoggerFactory.getXLogger(ReviewReportTask.class);

    /**
     * Receives the report file, or null when no parameter was given or writing the file failed.
     */
    public interface OnReportDoneListener {
        void onReportCreated(File result);
    }

    private Context context;
    private File folder;
    private OnReportDoneListener listener;

    /**
     * The context is used from the background thread for string resources and formatting, and the
     * folder is the directory the report is written into.
     */
    public ReviewReportTask(Context context, File folder, OnReportDoneListener listener) {
        log.entry("ReviewReportTask");
        this.context = context;
        this.folder = folder;
        this.listener = listener;
    }

    @Override
    protected File doInBackground(ReviewReportParam... reviewReportParams) {
        log.entry("doInBackground");
        // With no parameters there is nothing to report, so the result is null and the listener
        // still gets called with null.
        if (reviewReportParams.length <= 0) {
            return null;
        }

        // Fixed page header: it declares the CSS classes titlefont, titledatefont and reviewfont
        // used below and opens the title table, whose first cell receives the title text.
        String htmlContent = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                "<head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
                "<title>Baby Tracker Report</title>\n" +
                "<style type=\"text/css\">\n" +
                ".titlefont {\n" +
                "\tfont-family: Arial, Helvetica, sans-serif;\n" +
                "\tfont-size: 20pt;\n" +
                "\tfont-weight: bold;\n" +
                "}\n" +
                "</style>\n" +
                "\n" +
                "<style type=\"text/css\">\n" +
                ".titledatefont {\n" +
                "\tfont-family: Arial, Helvetica, sans-serif;\n" +
                "\tfont-size: 16pt;\n" +
                "\tfont-weight: bold;\n" +
                "}\n" +
                "</style>\n" +
                "\n" +
                "<style type=\"text/css\">\n" +
                ".reviewfont {\n" +
                "\tfont-family: Arial, Helvetica, sans-serif;\n" +
                "\tfont-size: 12pt;\n" +
                "\tfont-weight: bold;\n" +
                "}\n" +
                "</style>\n" +
                "\n" +
                "</head><body>\n" +
                "\n" +
                "<table width=\"1000\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" >\n" +
                "  <tr>\n" +
                "<td><font class=\"titlefont\">";

        ReviewReportParam param;
        // Parameters after the first are ignored.
        param = reviewReportParams[0];
        // The title is the localized daily_report format filled with the baby's name, followed by
        // a colon and the name of the review kind.
        htmlContent += String.format(context.getString(R.string.daily_report), param.baby.getName()) + ": ";

        // For the Other review type the title suffix comes from otherTypeParam, and if that is
        // null nothing follows the colon.
        if (param.reviewType == ReviewType.ReviewTypeOther) {
            if (param.otherTypeParam != null) {
                switch (param.otherTypeParam.otherSelectionType) {
                    // The user-chosen activity description supplies the name here, while every
                    // other selection type falls to the default branch and uses its own localized
                    // name.
                    case OtherSelectionTypeOther: {
                        if (param.otherTypeParam.otherActivityDescription != null) {
                            htmlContent += param.otherTypeParam.otherActivityDescription.getName(context);
                        } else {
                            htmlContent += "";
                        }
                    }
                    break;
                    default: {
                        htmlContent += param.otherTypeParam.otherSelectionType.toString(context);
                    }
                    break;
                }
            }
        } else {
            htmlContent += param.reviewType.toString(context);
        }

        htmlContent += "</font></td>\n" +
                "    <td><div align=\"right\"><font class=\"titledatefont\">";

        // The right-aligned date cell stays empty when no review day is set.
        if (param.reviewDay != null) {
            htmlContent += BTDateTime.shortStringForDateOnly(context, param.reviewDay);
        } else {
            htmlContent += "";
        }

        // Closes the title table, adds a credit row spanning both columns, and opens the bordered
        // three-column activity table.
        htmlContent += "</font></div></td>\n" +
                "  </tr>\n" +
                "  <tr>\n" +
                "    <td colspan=\"2\"><div align=\"center\">\n" +
                "      <p> <font size=\"2\">Created in Baby Tracker: <a href=\"http://reports.example/app\"> http://www.reports.example/app</a></font></p>\n" +
                "    </div></td>\n" +
                "  </tr>\n" +
                "</table>\n" +
                "<p>&nbsp;</p><table width=\"1000\" border=1 align=\"center\"   cellpadding=8   cellspacing=0   bordercolor= \"#CCCCCC\" \n" +
                "style= \"border-collapse:collapse \">";

        // Each activity becomes one row with a 150-pixel time cell, the activity type name
        // followed by its report string, and the note; param.activityList must not be null because
        // the loop dereferences it.
        for (Activity activity : param.activityList) {
            htmlContent += "<tr>\n" +
                    "     <td width=\"150\"><font class=\"reviewfont\">";
            htmlContent += BTDateTime.shortStringForDateTime(context, activity.getTime(), false);
            htmlContent += "</font></td>\n" +
                    "    <td><font class=\"reviewfont\">";
            htmlContent += activity.getActivityType().toString(context) + " " +
                    activity.toReportString(context);
            htmlContent += "</font></td>\n" +
                    "    <td><font class=\"reviewfont\">";
            if (activity.getNote() != null) {
                // The note is free text, so it is HTML-escaped; for example "a<b" is written as
                // "a&lt;b".
                htmlContent += TextUtils.htmlEncode(activity.getNote());
            } else {
                htmlContent += "";
            }
            htmlContent += "</font></td>\n" +
                    "  </tr>";
        }

        // The summary row spans all three columns and is written whenever stat info exists, even
        // if none of the blocks below qualifies.
        if (param.statInfo != null) {
            htmlContent += "<tr>\n" +
                    "    <td colspan=\"3\" bgcolor=\"#F0F0F0\">";

            // The feeding block appears only for a Feed or All review and only when there are
            // nursing sessions or a positive formula or pumped total, so an empty "Feeding:" line
            // is never written.
            if (param.statInfo.statFeedInfo != null &&
                    (param.reviewType == ReviewType.ReviewTypeFeed || param.reviewType == ReviewType.ReviewTypeAll) &&
                    (param.statInfo.statFeedInfo.nursingTimes > 0 ||
                            (param.statInfo.statFeedInfo.formulaSumAmount != null && param.statInfo.statFeedInfo.formulaSumAmount.getValue() > 0) ||
                            (param.statInfo.statFeedInfo.pumpedSumAmount != null && param.statInfo.statFeedInfo.pumpedSumAmount.getValue() > 0))) {
                // Tracks whether a part has already been written, so commas go only between parts;
                // with nursing and pumped but no formula, the output is "Feeding: nursing...,
                // pumped ..." with a single comma.
                boolean showSeparator = false;
                htmlContent += "<p><font class=\"reviewfont\">";
                htmlContent += context.getString(R.string.Feeding) + ":";
                if (param.statInfo.statFeedInfo.nursingTimes > 0) {
                    // The nursing part shows the session count and total duration, then the left
                    // and right durations in parentheses.
                    htmlContent += " " + context.getString(R.string.nursing_5fa5c826ee0de79bed6a5694932308e9) + BTDateTime.timesString(context, param.statInfo.statFeedInfo.nursingTimes) + " " +
                            BTDateTime.durationString(context, param.statInfo.statFeedInfo.nursingSumMinutes) +
                            "(" + context.getString(R.string.left) + " " +
                            BTDateTime.durationString(context, param.statInfo.statFeedInfo.nursingSumLeftMinutes) +
                            " " + context.getString(R.string.right) + " " +
                            BTDateTime.durationString(context, param.statInfo.statFeedInfo.nursingSumRightMinutes) + ")";
                    showSeparator = true;
                }

                if (param.statInfo.statFeedInfo.formulaSumAmount != null && param.statInfo.statFeedInfo.formulaSumAmount.getValue() > 0) {
                    if (showSeparator) {
                        htmlContent += ",";
                    }
                    htmlContent += " " + context.getString(R.string.formula) + " " + param.statInfo.statFeedInfo.formulaSumAmount.getValueStringOnSetting(context);
                    showSeparator = true;
                }

                // Pumped is the last feeding part, so showSeparator does not need to be set after
                // it.
                if (param.statInfo.statFeedInfo.pumpedSumAmount != null && param.statInfo.statFeedInfo.pumpedSumAmount.getValue() > 0) {
                    if (showSeparator) {
                        htmlContent += ",";
                    }
                    htmlContent += " " + context.getString(R.string.pumped) + " " + param.statInfo.statFeedInfo.pumpedSumAmount.getValueStringOnSetting(context);
                }
                htmlContent += "</font></p>";
            }

            // The diaper block needs a Diaper or All review and a positive sum of the dry, pee,
            // poo and mixed counts.
            if (param.statInfo.statDiaperInfo != null && (param.reviewType == ReviewType.ReviewTypeAll || param.reviewType == ReviewType.ReviewTypeDiaper) &&
                    (param.statInfo.statDiaperInfo.dryCount + param.statInfo.statDiaperInfo.peeCount + param.statInfo.statDiaperInfo.pooCount + param.statInfo.statDiaperInfo.mixedCount > 0)) {
                htmlContent += "<p><font class=\"reviewfont\">";
                // The total includes dry changes, but only the wet, dirty and mixed counts are
                // broken out, using the ShowZero formatter rather than timesString.
                htmlContent += context.getString(R.string.diaper_change) + ": " + BTDateTime.timesString(context, param.statInfo.statDiaperInfo.dryCount + param.statInfo.statDiaperInfo.peeCount + param.statInfo.statDiaperInfo.pooCount + param.statInfo.statDiaperInfo.mixedCount) + " " +
                        context.getString(R.string.wet) + " " + BTDateTime.timesStringShowZero(context, param.statInfo.statDiaperInfo.peeCount) + " " +
                        context.getString(R.string.dirty) + " " + BTDateTime.timesStringShowZero(context, param.statInfo.statDiaperInfo.pooCount) + " " +
                        context.getString(R.string.mixed) + " " + BTDateTime.timesStringShowZero(context, param.statInfo.statDiaperInfo.mixedCount);
                htmlContent += "</font></p>";
            }

            // The sleep block needs a Sleep or All review and at least one sleep.
            if (param.statInfo.statSleepInfo != null && (param.reviewType == ReviewType.ReviewTypeAll || param.reviewType == ReviewType.ReviewTypeSleep) &&
                    param.statInfo.statSleepInfo.sleepCount > 0) {
                htmlContent += "<p><font class=\"reviewfont\">";
                htmlContent += context.getString(R.string.Slept) + ": " + BTDateTime.timesString(context, param.statInfo.statSleepInfo.sleepCount) + " " +
                        BTDateTime.durationString(context, param.statInfo.statSleepInfo.sleepMins);
                htmlContent += "</font></p>";
            }

            // The pumping block is separate from the pumped total in the feeding block and appears
            // for Feed or All reviews when the pumping count sum is positive.
            if (param.statInfo.statPumpingInfo != null && (param.reviewType == ReviewType.ReviewTypeAll || param.reviewType == ReviewType.ReviewTypeFeed) &&
                    param.statInfo.statPumpingInfo.getCountSum() > 0) {
                htmlContent += "<p><font class=\"reviewfont\">";
                float amountSum = param.statInfo.statPumpingInfo.getAmountSum();
                // The float sum is wrapped in a VolumeMeasure carrying the configured
                // English-measure flag, so getValueStringOnSetting formats it in the user's volume
                // unit.
                VolumeMeasure amountSumMeasure = new VolumeMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());
                amountSumMeasure.setEnglishMeasure(SingletoneHolder.getInstance(context).getConfiguration().isUsesEnglishVolumeMeasure());
                amountSumMeasure.setValue(amountSum);
                htmlContent += context.getString(R.string.Pumping) + ": " + amountSumMeasure.getValueStringOnSetting(context) +
                        " " + BTDateTime.timesString(context, param.statInfo.statPumpingInfo.getCountSum());
                htmlContent += "</font></p>";
            }

            htmlContent += "</td>\n" +
                    "  </tr>";
        }
        // The table and document are closed on every path, whether or not a summary row was added.
        htmlContent += "</table>\n" +
                "\n" +
                "</body>\n" +
                "</html>";

        // An IOException from writing becomes a null result instead of propagating, and
        // onPostExecute still runs.
        try {
            return createTempFile(folder, "dailyreport.html", htmlContent);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Runs on the main thread after doInBackground and forwards the result, including null, when a
     * listener was supplied.
     */
    @Override
    protected void onPostExecute(File result) {
        log.entry("onPostExecute");
        super.onPostExecute(result);
        if (listener != null) {
            listener.onReportCreated(result);
        }
    }

    /**
     * Writes content to fileName inside outputDir, replacing any existing file, and returns that
     * file.
     */
    private static File createTempFile(File outputDir, String fileName, String content) throws IOException {
        log.entry("createTempFile");
        File outputFile = new File(outputDir, fileName);

        // If the file already exists, delete it and create it again
        if (!outputFile.createNewFile()) {
            // When deletion succeeds the file is absent and the FileWriter below creates it again;
            // only if deletion fails is a second createNewFile tried, and if that also fails an
            // IOException is thrown.
            if (!outputFile.delete()) {
                if (!outputFile.createNewFile()) {
                    log.error("can't create temp file");
                    throw new IOException();
                }
            }
        }

        // FileWriter starts the file empty and writes the whole string, and close flushes the
        // buffer to disk.
        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(outputFile));
        bufferedWriter.append(content);
        bufferedWriter.close();

        return outputFile;
    }
}
