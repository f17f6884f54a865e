/*
 * Builds an HTML report in the background from one ChartReportParam, writes it as "report.html" in
 * the given folder, and hands the resulting File to a listener on the main thread. doInBackground
 * first builds a header with the baby's name, the view type and, for most views, a date range. It
 * then adds each item's stats HTML and its charts, drawn to bitmaps and embedded as base64 PNG
 * data URIs. For milestone and joy views it also adds a photo grid three entries wide.
 * createTempFile replaces any file already there, and onPostExecute passes the File, or null, to
 * the listener.
 */
package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ChartReportChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartReportItemParam;
import com.pelromex.babytracker_android.data_objects.ChartReportParam;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.Picture;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The input is a ChartReportParam and the result is the written report File; the Integer progress
 * type is declared but no progress is published here.
 */
public class ChartReportTask extends AsyncTask<ChartReportParam, Integer, File>{
    static final XLogger log = XLoggerFactory.getXLogger(ChartReportTask.class);
    private Context context;
    private File folder;

    private ChartReportListener listener;

    public ChartReportTask(Context context, File folder, ChartReportListener listener){
        log.entry("ChartReportTask");
        // The application context is stored rather than the given one; it is used later for
        // strings, resources, date formatting and thumbnail lookup.
        this.context = context.getApplicationContext();
        this.folder = folder;
        this.listener = listener;
     }

    @Override
    protected File doInBackground(ChartReportParam... param) {
        log.entry("doInBackground");
        File file = null;
        // Only the first param is read; with no params nothing is built, the result stays null and
        // the listener receives null.
        if (param.length > 0) {
            ChartReportParam record = param[0];
            // The fixed XHTML head defines the CSS classes used below (titlefont, subtitlefont,
            // titledatefont, reviewfont, reviewfont1) and opens the two-column title table.
            StringBuilder htmlcontent = new StringBuilder("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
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
                    ".subtitlefont {\n" +
                    "\tfont-family: Arial, Helvetica, sans-serif;\n" +
                    "\tfont-size: 16pt;\n" +
                    "\tfont-weight: bold;\n" +
                    "}\n" +
                    "</style>\n" +
                    "\n" +
                    "<style type=\"text/css\">\n" +
                    ".titledatefont {\n" +
                    "\tfont-family: Arial, Helvetica, sans-serif;\n" +
                    "\tfont-size: 12pt;\n" +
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
                    "<style type=\"text/css\">\n" +
                    ".reviewfont1 {\n" +
                    "\tfont-family: Arial, Helvetica, sans-serif;\n" +
                    "\tfont-size: 12pt;\n" +
                    "}\n" +
                    "</style>\n" +
                    "\n" +
                    "</head><body>\n" +
                    "\n" +
                    "<table width=\"1000\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" >\n" +
                    "  <tr>\n" +
                    "    <td><font class=\"titlefont\" color=\"#BD4E85\">");

            htmlcontent.append(record.baby.getName());
            htmlcontent.append(" ");
            htmlcontent.append(context.getString(R.string.report_e98d2f001da5678b39482efbdf5770dc));
            htmlcontent.append(": ");

            htmlcontent.append(record.chartViewType.toString());

            htmlcontent.append("</font></td>\n");
            htmlcontent.append("    <td><div align=\"right\"><font class=\"titledatefont\">");
            // Growth and milestone views show an empty date cell; every other view shows the
            // period's start and end day, computed from reviewDay and periodType.
            if (record.chartViewType == ChartViewType.ChartViewTypeOtherGrowth || record.chartViewType == ChartViewType.ChartViewTypeOtherMilestone) {
                htmlcontent.append("");
            } else {
                htmlcontent.append(BTDateTime.shortStringForDateOnly(context, BTDateTime.periodStartDay(record.reviewDay, record.periodType), true));
                htmlcontent.append(" ~ ");
                htmlcontent.append(BTDateTime.shortStringForDateOnly(context, BTDateTime.periodEndDay(record.reviewDay, record.periodType), true));
            }
            htmlcontent.append("</font></div></td>\n" +
                    "  </tr>\n" +
                    "  <tr>\n" +
                    "    <td colspan=\"2\"><div align=\"center\">\n" +
                    "      <p> <font size=\"2\">Created in Baby Tracker: <a href=\"http://babyapp.example/babytracker\"> http://www.babyapp.example/babytracker</a></font></p>\n" +
                    "    </div></td>\n" +
                    "  </tr>\n" +
                    "</table>\n" +
                    "<p>&nbsp;</p>");

            // For each item, its prebuilt statInfoHtml is emitted first, then each chart's title
            // HTML followed by its image.
            for (ChartReportItemParam item: record.itemList) {
                htmlcontent.append(item.statInfoHtml);
                for (ChartReportChartViewParams chartView: item.chartList) {
                    htmlcontent.append(chartView.chartTitleHtml);
                    Bitmap bitmap = null;
                    // Image size depends on the chart kind: time-on-Y charts are drawn at
                    // 1000x1200, other charts at 1000x600, and growth charts at 1000x1000. If
                    // neither params object is set, the bitmap stays null and only the title HTML
                    // appears.
                    if (chartView.chartViewParams != null) {
                        if (chartView.chartViewParams.chartYIsTime) {
                            bitmap = BitmapUtilities.getChartImage(context, chartView.chartViewParams, new Rect(0, 0, 1000, 1200));
                        } else {
                            bitmap = BitmapUtilities.getChartImage(context, chartView.chartViewParams, new Rect(0, 0, 1000, 600));
                        }
                    } else if (chartView.growthViewParams != null) {
                        bitmap = BitmapUtilities.getGrowthChartImage(context, chartView.growthViewParams, new Rect(0, 0, 1000, 1000));
                    }
                    if (bitmap != null) {
                        String img = BitmapUtilities.base64EncodeBitmap(bitmap);
                        htmlcontent.append("<div align=\"center\"><img src=\"data:image/png;base64,");
                        htmlcontent.append(img);
                        htmlcontent.append("\" alt=\"img.png\" scale=\"0\"/></div>");
                    }
                }
            }

            // One grid row of up to three activities is written as four table rows: images, dates,
            // type names and notes. Each row is built in its own builder and flushed together.
            StringBuilder imgHtml = new StringBuilder();
            StringBuilder timeHtml = new StringBuilder();
            StringBuilder typeHtml = new StringBuilder();
            StringBuilder drugHtml = new StringBuilder();
            int nPhotoPerRow = 3;
            // Only the milestone and joy views get the photo grid; a growth view ends after its
            // charts.
            if (record.chartViewType == ChartViewType.ChartViewTypeOtherMilestone || record.chartViewType == ChartViewType.ChartViewTypeOtherJoy) {
                htmlcontent.append("<table width=\"998\" border=\"0\" align=\"center\" cellpadding=\"8\">");
                int i = 0;
                for (Activity act: record.otherList) {
                    // When i is a multiple of 3 a new grid row starts, so all four builders are
                    // replaced with fresh ones opened with a tr.
                    if (i % nPhotoPerRow == 0) {
                        imgHtml = new StringBuilder();
                        timeHtml = new StringBuilder();
                        typeHtml = new StringBuilder();
                        drugHtml = new StringBuilder();
                        imgHtml.append("<tr>");
                        timeHtml.append("<tr>");
                        typeHtml.append("<tr>");
                        drugHtml.append("<tr>");
                    }

                    String img64 = null;
                    ArrayList<Picture> photoNote = act.getPictureNote();
                    // The activity's first picture supplies a thumbnail loaded with bounds 332 and
                    // 217. Without pictures the bundled default photo is used. The img tag always
                    // forces 332x217, so the default image is scaled to that size too.
                    if (photoNote != null && photoNote.size() > 0) {
                        Picture note = photoNote.get(0);
                        Bitmap bitmap = BitmapUtilities.loadImageFile(note.getThumbnailFile(context), 332, 217);
                        img64 = BitmapUtilities.base64EncodeBitmap(bitmap);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_baby_photo50x60);
                        img64 = BitmapUtilities.base64EncodeBitmap(bitmap);
                    }

                    imgHtml.append("<td align=\"center\">");
                    imgHtml.append("<img src=\"data:image/png;base64,");
                    imgHtml.append(img64);
                    imgHtml.append("\" alt=\"img.png\" scale=\"0\" width=\"");
                    imgHtml.append(332);
                    imgHtml.append("\" height=\"");
                    imgHtml.append(217);
                    imgHtml.append("\"/>");
                    imgHtml.append("</td>");

                    timeHtml.append("<td align=\"center\" class=\"reviewfont1\">");
                    timeHtml.append(BTDateTime.shortStringForDateOnly(context, act.getTime()));
                    timeHtml.append("</td>");

                    typeHtml.append("<td height=\"32\" align=\"center\" class=\"reviewfont\">");
                    if (record.chartViewType == ChartViewType.ChartViewTypeOtherMilestone) {
                        // In the milestone view, every entry of otherList must be a Milestone; any
                        // other Activity subtype throws ClassCastException here.
                        Milestone mil = (Milestone) act;
                        typeHtml.append(mil.getMilestoneType().getName(context));
                    } else {
                        typeHtml.append(act.getActivityType().toString());
                    }
                    typeHtml.append("</td>");

                    drugHtml.append("<td height=\"32\" align=\"center\" class=\"reviewfont1\">");
                    // A null note leaves the cell empty instead of printing "null".
                    if (act.getNote() != null) {
                        drugHtml.append(act.getNote());
                    }
                    drugHtml.append("</td>");

                    // The grid row is closed and appended once its third cell is in, at i = 2, 5,
                    // 8 and so on.
                    if (i % nPhotoPerRow == nPhotoPerRow - 1) {
                        imgHtml.append("</tr>");
                        timeHtml.append("</tr>");
                        typeHtml.append("</tr>");
                        drugHtml.append("</tr>");
                        htmlcontent.append(imgHtml.toString());
                        htmlcontent.append(timeHtml.toString());
                        htmlcontent.append(typeHtml.toString());
                        htmlcontent.append(drugHtml.toString());
                    }
                    i++;
                }
                // add ending if last row not end
                while (i % nPhotoPerRow != 0) {
                    // This pads an unfinished last row with blank cells. With 4 activities, i is 4
                    // after the loop, so blanks are added at i=4 and i=5, the row is flushed at
                    // i=5, and the loop stops at i=6. With an empty list, i is 0 and nothing is
                    // added.
                    imgHtml.append("<td align=\"center\">&nbsp;</td>");
                    timeHtml.append("<td align=\"center\">&nbsp;</td>");
                    typeHtml.append("<td align=\"center\">&nbsp;</td>");
                    drugHtml.append("<td align=\"center\">&nbsp;</td>");

                    if (i % nPhotoPerRow == nPhotoPerRow - 1) {
                        imgHtml.append("</tr>");
                        timeHtml.append("</tr>");
                        typeHtml.append("</tr>");
                        drugHtml.append("</tr>");
                        htmlcontent.append(imgHtml.toString());
                        htmlcontent.append(timeHtml.toString());
                        htmlcontent.append(typeHtml.toString());
                        htmlcontent.append(drugHtml.toString());
                    }
                    i++;
                }
                htmlcontent.append("</table>\n" +
                        "<p>&nbsp;</p>");
            }
            htmlcontent.append("</body>\n" +
                    "</html>");

            // If writing fails, the IOException is dropped, file stays null, and the listener is
            // told with null.
            try {
                file = createTempFile(folder, "report.html", htmlcontent.toString());
            } catch (IOException e) {
            }
        }
        return file;
    }

    @Override
    protected void onPostExecute(File file) {
        log.entry("onPostExecute");
        super.onPostExecute(file);
        // The listener is optional; with none, the result is simply discarded.
        if (listener != null) {
            listener.onReportCreated(file);
        }
    }

    /**
     * The listener receives the written report file, or null when there was no param or the write
     * failed.
     */
    static public interface ChartReportListener {
        void onReportCreated(File file);
    }

    /**
     * createNewFile returns false when the file already exists. In that case the old file is
     * deleted and FileWriter recreates it. If the delete fails, createNewFile is tried once more;
     * if that also fails, the error is logged and an IOException is thrown.
     */
    private static File createTempFile(File folder, String fileName, String content) throws IOException {
        log.entry("createTempFile");
        File fWeek = new File(folder, fileName);
        boolean suc = fWeek.createNewFile();
        if (!suc) {
            if (fWeek.delete()) {
                // the writer below recreates the file
                suc = true;
            } else {
                suc = fWeek.createNewFile();
            }
        }

        if (suc) {
            // FileWriter creates or truncates the file, so the report replaces any earlier
            // content; close also flushes the buffer.
            BufferedWriter buf = new BufferedWriter(new FileWriter(fWeek));
            buf.append(content);
            buf.close();
        } else {
            log.error("can't create temp file");
            throw new IOException();
        }
        return fWeek;
    }
}
