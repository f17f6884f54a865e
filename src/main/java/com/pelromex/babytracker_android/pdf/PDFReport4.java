/*
 * Builds a paginated PDF report with Android's PdfDocument on 612 by 792 point pages and writes it
 * to a fixed file in the daily report folder. generateReport resets the document state, opens the
 * first page and calls drawContent; each new page gets its header and page number before any body
 * drawing. Body drawing is a vertical flow inside the content rect: callers ask
 * requireRectForHeight for a slot, which starts a new page when the slot does not fit, draw into
 * it, then call commitRect to advance currentY. drawList uses that flow to print one day's
 * activities as a three-column table followed by summary lines, and the static helpers do the text
 * measuring and canvas drawing.
 */
package com.pelromex.babytracker_android.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.SizeF;

import androidx.core.content.ContextCompat;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.OtherActivityDescription;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.URLUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class PDFReport4 {
    static final XLogger log = XLoggerFactory.getXLogger(PDFReport4.class);

    /**
     * Page margins in PDF points; with the 612 by 792 page they give a visible rect from (40, 32)
     * to (572, 772).
     */
    public float leftMargin = 40.f;
    public float rightMargin = 40.f;
    public float topMargin = 32.f;
    public float bottomMargin = 20.f;
    /**
     * Heights reserved at the top and bottom of the visible rect for drawHead and drawFoot; body
     * content never starts inside them, leaving a content rect from y 90 to 740, 650 points tall.
     */
    public float headHeight = 58.f;
    public float footHeight = 32.f;
    public float thickLineWidth = 1.f;
    public float thinLineWidth = 0.5f;

    /**
     * Height of the slot last returned by requireRectForHeight; commitRect adds it to currentY, so
     * each require must be followed by its commit before the next require or the earlier height is
     * overwritten.
     */
    protected float lastRequiredHeight = 0.0f;

    /**
     * Row height and side indent of each summary line printed under a day's table.
     */
    public float sumInfoLineHeight = 12.f;
    public float sumInfoLeftMargin = 10.f;
    /**
     * Minimum height of an activity row; drawList raises it when the wrapped detail or note text
     * needs more.
     */
    public float itemLineHeight = 18.f;

    /**
     * Widths of the time and detail columns of the activity table; the note column takes what is
     * left.
     */
    public float timeWidth = 50.f;
    public float detailWidth = 278.f;
    /**
     * Width of the note column, the content width minus the other two columns: 532 - 278 - 50 =
     * 204 points with the default margins.
     */
    public float noteWidth () {
        return this.getContentRect().width() - detailWidth - timeWidth;
    }

    /**
     * Page size in points, US Letter at 72 points per inch; every layout rect is derived from it.
     */
    public Rect pageRect = new Rect(0, 0, 612, 792);

    /**
     * Stores the application context, used for string resources, colors and configuration lookups.
     */
    public PDFReport4(Context context) {
        this.context = context.getApplicationContext();
    }

    protected Context context;

    private String title;
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    private String durationTitle;
    public String getDurationTitle() {
        return durationTitle;
    }
    public void setDurationTitle(String durationTitle) {
        this.durationTitle = durationTitle;
    }
    /**
     * With color reports enabled, schema 0 to 3 pick one of four theme colors and any other schema
     * falls back to the first; otherwise the color is opaque black.
     */
    public int getTitleColor() {
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            switch (SingletoneHolder.getInstance(context).getConfiguration().getColorSchema()) {
                case 0:
                    return ContextCompat.getColor(context, R.color.theme1);
                case 1:
                    return ContextCompat.getColor(context, R.color.theme2);
                case 2:
                    return ContextCompat.getColor(context, R.color.theme3);
                case 3:
                    return ContextCompat.getColor(context, R.color.theme4);
                default:
                    return ContextCompat.getColor(context, R.color.theme1);
            }
        } else {
            return 0xFF000000;
        }
    }
    public int getSubTitleColor() {
        return 0xff888888;
    }
    private Baby baby;
    public Baby getBaby() {
        return baby;
    }
    public void setBaby(Baby baby) {
        this.baby = baby;
    }
    private Date reviewDay;
    public Date getReviewDay() {
        return reviewDay;
    }
    public void setReviewDay(Date reviewDay) {
        this.reviewDay = reviewDay;
    }
    private EnumSet<ActivityType> reviewType;
    public EnumSet<ActivityType> getReviewType() {
        return reviewType;
    }
    public void setReviewType(EnumSet<ActivityType> reviewType) {
        this.reviewType = reviewType;
    }
    private OtherActivityDescription otherType;
    public OtherActivityDescription getOtherType() {
        return otherType;
    }
    public void setOtherType(OtherActivityDescription otherType) {
        this.otherType = otherType;
    }

    public ChartPeriodType periodType;
    public ChartStatsBase chartStatsBase;

    /**
     * Page rect minus the four margins; header and footer are drawn inside it.
     */
    public RectF getVisibleRect() {
        return new RectF(pageRect.left + leftMargin,
                pageRect.top + topMargin,
                pageRect.right - rightMargin,
                pageRect.bottom - bottomMargin);
    }

    /**
     * Visible rect minus the header and footer bands; all body slots and table widths come from
     * this rect.
     */
    public RectF getContentRect() {
        RectF r = this.getVisibleRect();
        return new RectF(r.left, r.top + headHeight, r.right, r.bottom - footHeight);
    }

    /**
     * Drawing state for one generateReport run: the open document, the page being drawn, its
     * 1-based number, and the body offset from the content rect top.
     */
    protected PdfDocument pdfDocument = null;
    protected PdfDocument.Page currentPage = null;
    protected int pageNumber = 0;
    protected float currentY = 0.0f;


    /**
     * Returns the written file, or null when the data is null, no report folder is available, or
     * writing fails.
     */
    public File generateReport(Object reportData) {
        log.entry("generateReport");

        if (reportData == null) {
            return null;
        }

        File targetFolder = URLUtility.getDailyReportFolder4(context);
        if (targetFolder == null) {
            return null;
        }

        // The name is fixed, so each run overwrites the previous report in the same folder.
        File output = new File(targetFolder, "report.pdf");


        // State is reset so a second call on the same instance starts numbering from page 1 with
        // an empty document.
        pdfDocument = new PdfDocument();
        currentPage = null;
        pageNumber = 0;
        this.startNewPage();
        this.drawContent(reportData);
        // The last page is still open after drawContent; PdfDocument rejects writeTo while a page
        // is open, so it must be finished first.
        if (currentPage != null) {
            pdfDocument.finishPage(currentPage);
        }
        boolean ret = true;
        // Any exception while writing is logged and turns the result into null; try-with-resources
        // closes the stream either way.
        try (FileOutputStream stream = new FileOutputStream(output)) {
            pdfDocument.writeTo(stream);
        } catch (Exception ex) {
            ret = false;

            log.error("pdf output exception: %s", ex.getMessage());
        }

        return (ret) ? output : null;
    }

    /**
     * Finishes the open page first, since PdfDocument allows only one page open at a time, then
     * opens the next page numbered from 1 upward and draws head and foot so every page carries
     * them. Resetting currentY and lastRequiredHeight puts the next slot at the top of the new
     * content rect.
     */
    protected void startNewPage() {
        log.entry("startNewPage");
        if (currentPage != null) {
            pdfDocument.finishPage(currentPage);
        }
        this.pageNumber ++;
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageRect.width(), pageRect.height(), pageNumber).create();
        currentPage = pdfDocument.startPage(pageInfo);

        Canvas canvas = currentPage.getCanvas();

        this.drawHead(canvas);
        this.drawFoot(canvas);


        currentY = 0.0f;
        lastRequiredHeight = 0.0f;
    }

    /**
     * Empty in this class, so a report made by this class alone has only head and foot on its
     * first page.
     */
    protected void drawContent(Object reportData) {

    }

    /**
     * Returns a full-width slot of the given height at currentY, starting a new page first when
     * currentY + height would pass the content height. Example: at currentY 640 a request for 18
     * gives 658 > 650, so a new page opens and the slot runs from y 90 to 108. The slot is only
     * reserved; currentY moves when commitRect is called.
     */
    protected RectF requireRectForHeight(float height) {
        if (currentY + height > this.getContentRect().height()) {
            this.startNewPage();
        }
        lastRequiredHeight = height;
        RectF r = this.getContentRect();
        return new RectF(r.left, r.top + currentY, r.right, r.top + currentY + height);
    }

    /**
     * Advances the flow by the last required height; calling it twice without a new require
     * advances twice.
     */
    protected void commitRect() {
        currentY += lastRequiredHeight;
    }


    /**
     * Draws the header band at the top of the visible rect and returns the height it used;
     * startNewPage ignores it because headHeight is fixed. Title is left-aligned and duration
     * right-aligned in the same 32-point row, both centered vertically.
     */
    protected float drawHead(Canvas canvas) {
        log.entry("drawHead");
        float y = 0.f;

        float lineHeight = 32.f;

        // first line;
        RectF r = new RectF(this.getVisibleRect().left,
                this.getVisibleRect().top + y,
                this.getVisibleRect().right,
                this.getVisibleRect().top + y + lineHeight);

        float usedHeight = drawText(this.getTitle(), r, canvas, Typeface.DEFAULT_BOLD, 18, this.getTitleColor(), Paint.Align.LEFT, 0.f, 0.f);

        drawText(this.getDurationTitle(), r, canvas, Typeface.DEFAULT, 12, this.getTitleColor(), Paint.Align.RIGHT, 0.f, 0.f);

        // A short title still takes the full row, so the rule below sits at a fixed offset; a
        // title wrapping past 32 points pushes the rule down.
        if (usedHeight < lineHeight) {
            usedHeight = lineHeight;
        }
        y += usedHeight;

        // Thick rule in the title color right under the title row.
        RectF lineRect = new RectF(r.left, r.top + y, r.right, r.top + y + thickLineWidth);
        drawLine(canvas, getTitleColor(), lineRect.left,lineRect.top, lineRect.right, lineRect.top, thickLineWidth);

        y += thickLineWidth;

        // A 14-point row under the rule holds a centered credit line in small gray text.
        RectF footRect = new RectF(lineRect.left, lineRect.top + lineRect.height(), lineRect.right, lineRect.top + lineRect.height() + 14.f);

        String buildstr = context.getString(R.string.created_in_baby_tracker_http_www_nighp_com_babytracker_fda05b3ad093017bef8cf3e007ec0302);

        usedHeight = drawText(buildstr, footRect, canvas, Typeface.DEFAULT, 8, this.getSubTitleColor(), Paint.Align.CENTER, 0.f, 0.f);

        y += usedHeight;

        return y;
    }
    /**
     * Prints the page number centered in the bottom 12 points of the visible rect, inside the
     * footer band. The Canvas parameter is named context and shadows the field of that name.
     */
    protected void drawFoot(Canvas context) {
        log.entry("drawFoot");

        RectF footRect = new RectF(this.getVisibleRect().left,
                this.getVisibleRect().bottom - 12.f,
                this.getVisibleRect().right,
                this.getVisibleRect().bottom);

        drawText(String.format("%d", pageNumber), footRect, context, Typeface.DEFAULT, 8, 0xff000000, Paint.Align.CENTER, 0.f, 0.f);
    }

    /**
     * Maps the selected types to a localized label by comparing the whole set, so it must equal
     * one listed value exactly; a set holding two single types matches none of the one-element
     * cases. A null set gives an empty string.
     */
    protected String getTypeString() {
        if (this.getReviewType() == null) {
            return "";
        } else if (this.getReviewType().equals(ActivityType.ActivityTypeAll)) {
            return context.getString(R.string.all_activity);
        } else if (this.getReviewType().equals(ActivityType.ActivityTypeAllFeeding)) {
            return context.getString(R.string.feeding);
        } else if (this.getReviewType().equals(EnumSet.of(ActivityType.ActivityTypeDiaper))) {
            return context.getString(R.string.diaper_change);
        } else if (this.getReviewType().equals(EnumSet.of(ActivityType.ActivityTypeSleep))) {
            return context.getString(R.string.sleep);
        } else if (this.getReviewType().equals(EnumSet.of(ActivityType.ActivityTypePump))) {
            return context.getString(R.string.Pumping);
        } else if (this.getReviewType().equals(ActivityType.ActivityTypeAllOthers)) {
            return context.getString(R.string.all_others);
        } else if (this.getReviewType().equals(EnumSet.of(ActivityType.ActivityTypeMedicine))) {
            return context.getString(R.string.medication);
        } else if (this.getReviewType().equals(EnumSet.of(ActivityType.ActivityTypeGrowth))) {
            return context.getString(R.string.growth);
        } else if (this.getReviewType().equals(EnumSet.of(ActivityType.ActivityTypeMilestone))) {
            return context.getString(R.string.milestone);
        } else if (this.getReviewType().equals(EnumSet.of(ActivityType.ActivityTypeJoy))) {
            return context.getString(R.string.joy);
        } else if (this.getReviewType().equals(EnumSet.of(ActivityType.ActivityTypeOtherActivity))) {
            return context.getString(R.string.other_activity_6ded32d417c6011ea3e1ca0167c8858e);
        } else if (this.getReviewType().equals(EnumSet.of(ActivityType.ActivityTypeTemperature))) {
            return context.getString(R.string.Temperature);
        } else if (this.getReviewType().equals(EnumSet.of(ActivityType.ActivityTypeVaccine))) {
            return context.getString(R.string.vaccine);
        } else if ((this.getReviewType().isEmpty() || this.getReviewType().size() == 0) && this.getOtherType() != null && this.getOtherType().getName(context) != null) {
            return this.getOtherType().getName(context);
        } else {
            return "";
        }
    }


    /**
     * Draws one anti-aliased straight line with a fresh Paint per call.
     */
    public static void drawLine(Canvas context, int color, float x0, float y0, float x1, float y1, float width) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(width);
        context.drawLine(x0, y0, x1, y1, paint);
    }

    /**
     * Width of the text on one unwrapped line at the given size and typeface.
     */
    public static float calcTextWidth(String text, Typeface typeFace, int size) {


        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(size);
        textPaint.setTypeface(typeFace);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);

        float textWidth = textPaint.measureText(text);

        return textWidth;
    }

    /**
     * Returns the unwrapped line width and the height the text takes when wrapped to the given
     * width, rounded up to whole pixels; a non-positive width returns zero size. drawList uses the
     * height to size table rows before drawing them.
     */
    public static SizeF calcTextHeight(String text, float width, Typeface typeFace, int size) {
        if (width <= 0.f) {
            return new SizeF(0,0);
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(size);
        textPaint.setTypeface(typeFace);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);

        float textWidth = textPaint.measureText(text);
        float textHeight = 0.f;

        StaticLayout textLayout = StaticLayout.Builder
                .obtain(text, 0, text.length(), textPaint, (int) Math.ceil(width))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0.f, 1.f)
                .build();
        textHeight = textLayout.getHeight();

        return new SizeF(textWidth, textHeight);
    }

    /**
     * Draws text wrapped to the rect width minus paddingLeft on each side, centered vertically and
     * placed horizontally by align, and returns the wrapped height. Nothing is drawn and 0 is
     * returned for null or empty text or when the padded rect has no room. Text taller than the
     * rect is not clipped and spills equally above and below it.
     */
    public static float drawText(String text, RectF rect, Canvas context, Typeface typeFace, int size, int color, Paint.Align align, float paddingLeft, float paddingRight) {
        if (text == null || text.length() == 0 || rect.width() - paddingLeft * 2.f <= 0 || rect.height() - paddingRight * 2.f <= 0) {
            return 0.f;
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(color);
        textPaint.setTextSize(size);
        textPaint.setTypeface(typeFace);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);

        float textWidth = textPaint.measureText(text);
        float textHeight = 0.f;

        StaticLayout textLayout = StaticLayout.Builder
                .obtain(text, 0, text.length(), textPaint, (int) (rect.width() - paddingLeft * 2.f))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0.f, 1.f)
                .build();
        textHeight = textLayout.getHeight();
        // The drawn width is capped at the wrap width, so long wrapped text is positioned as a
        // block exactly as wide as the layout.
        textWidth = (textWidth < textLayout.getWidth()) ? textWidth : textLayout.getWidth();


        // Vertical centering: a 9-point block in an 18-point row starts 4.5 points below the row
        // top.
        float translateX = rect.left + (rect.width() - textWidth) / 2.f;
        float translateY = rect.top + (rect.height() - textHeight) / 2.f;
        switch (align) {
            case LEFT: {
                translateX = rect.left + paddingLeft;
            } break;
            case CENTER: {
                translateX = rect.left + (rect.width() - textWidth) / 2.f;

            } break;
            // paddingLeft also serves as the right inset: in a 100-wide rect with 40-wide text and
            // padding 10, the text starts 50 from the left.
            case RIGHT: {
                translateX = rect.left + rect.width() - textWidth - paddingLeft;

            } break;
            default: {

            } break;
        }
        // restore undoes the translate so later drawing by callers keeps page coordinates.
        context.save();
        context.translate(translateX, translateY);

        // 绘制文字
        textLayout.draw(context);

        context.restore();// 继续自由使用画布
        return textHeight;
    }

    /**
     * Filled and outlined rectangles, each with its own anti-aliased Paint.
     */
    public static void drawFillRect(Canvas context, int color, RectF rect) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        context.drawRect(rect, paint);
    }
    public static void drawStrokeRect(Canvas context, int color, RectF rect) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        context.drawRect(rect, paint);
    }

    /**
     * Hatches the region with 45-degree lines of width 0.5 spaced 5 apart.
     */
    public static void drawFillSlashLine(Canvas context, int color,  RectF region) {
        drawFillSlashLine(context, color, 0.5f, region, 5.f);
    }

    /**
     * Each line joins a left-edge point and a top-edge point both i*space from the top-left
     * corner, clipped to the region; the loop stops once that distance passes width + height so
     * the last lines cover the bottom-right corner. A space not larger than the line width becomes
     * twice the width, e.g. width 1 and space 0.5 give 2. Example: a 20 by 10 region with space 5
     * draws i = 0 to 6.
     */
    public static void drawFillSlashLine(Canvas context, int color, float width, RectF region, float space) {
        if (space <= width) {
            space = 2 * width;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);

        context.save();
        context.clipRect(region, Region.Op.INTERSECT);
        for (int i = 0; i*space <= region.height() + region.width(); i++) {
            context.drawLine(region.left, region.top + i*space, region.left + i*space, region.top, paint);
        }

        context.restore();
    }

    /**
     * Mirror of drawFillSlashLine: lines run from the right edge to the top edge, giving hatching
     * in the opposite direction.
     */
    public static void drawFillBackSlashLine(Canvas context, int color, RectF region) {
        drawFillBackSlashLine(context, color, 0.5f, region, 5f);
    }

    public static void drawFillBackSlashLine(Canvas context, int color, float borderWidth, RectF region, float space) {
        if (space <= borderWidth) {
            space = 2 * borderWidth;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);

        context.save();
        context.clipRect(region, Region.Op.INTERSECT);
        for (int i = 0; i*space <= region.height() + region.width(); i++) {
            context.drawLine(region.right, region.top + i*space, region.right - i*space, region.top, paint);

        }

        context.restore();
    }

    /**
     * Joins consecutive points with straight segments, each drawn as its own line and optionally
     * dashed; fewer than two points draw nothing.
     */
    public static void drawChartLine(Canvas context, int color, float width, DashPathEffect dash, java.util.List<PointF> points) {
        if (points == null || points.size() <= 1) {
            return;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        if (dash != null) {
            paint.setPathEffect(dash);
        }
        PointF lastPoint = points.get(0);
        for(int i = 1; i < points.size(); i ++){
            PointF p = points.get(i);
            context.drawLine(lastPoint.x, lastPoint.y, p.x, p.y, paint);
            lastPoint = p;
        }
    }
    /**
     * Draws one day in the page flow: a date header with a thick rule, one table row per activity,
     * a closing rule, summary lines for the selected feeding, diaper, sleep and pump types, and a
     * trailing gap. Every block goes through requireRectForHeight and commitRect, so rows move to
     * new pages as needed. Nothing is drawn when the data or its day is null.
     */
    protected void drawList(ReviewDataItem4 reportData, Context context) {
        log.entry("drawList");

        if (reportData == null || reportData.day == null) {
            return;
        }

        // Read once; the content rect is the same on every page, so it stays valid after page
        // breaks.
        RectF contentRect = this.getContentRect();

        // date header
        RectF r = this.requireRectForHeight(22.f);

        drawText(BTDateTime.fullStringForDateOnly(reportData.day), r, currentPage.getCanvas(), Typeface.DEFAULT, 12, this.getTitleColor(), Paint.Align.LEFT, 0.f, 0.f);
        this.commitRect();
        // Drawn after commitRect, so the rule sits at the bottom of the 22-point header slot.
        drawLine(currentPage.getCanvas(), 0xff000000, contentRect.left, contentRect.top + currentY, contentRect.right, contentRect.top + currentY, thickLineWidth);


        if (reportData.activityList == null) {
            // no activities
        } else {

            for (int idx = 0; idx < reportData.activityList.size(); idx ++) {
                Activity a = reportData.activityList.get(idx);
                // Row height is the largest of the minimum row, the wrapped note plus 10 and the
                // wrapped detail plus 10. Wrap widths subtract 20 because drawText pads those
                // columns by 10 on each side; the note wraps at 204 - 20 = 184 points.
                float requiredHeight = itemLineHeight;
                if (a.getNote() != null && a.getNote().length() > 0) {
                    SizeF sizeF = PDFReport4.calcTextHeight(a.getNote(), this.noteWidth() - 20.f, Typeface.DEFAULT, 8);
                	if (sizeF.getHeight() + 10.f > requiredHeight) {
                	    requiredHeight = sizeF.getHeight() + 10.f;
                	}
                }
                if (a.toReportString(context).length() > 0) {
                    SizeF sizeF = PDFReport4.calcTextHeight(a.toReportString(context), this.detailWidth - 20.f, Typeface.DEFAULT, 8);
                	if (sizeF.getHeight() + 10.f > requiredHeight) {
                	    requiredHeight = sizeF.getHeight() + 10.f;
                	}
                }
                // draw each item
                RectF rr = this.requireRectForHeight(requiredHeight);

                // One rect is reused for the three columns, moved right each time: time at 0 to
                // 50, detail at 50 to 328, note from 328 to the right edge, relative to the row's
                // left.
                RectF timeRect = new RectF(rr.left, rr.top, rr.left + timeWidth, rr.top + requiredHeight);
                drawText(BTDateTime.shortStringForTimeOnly(context, a.getTime()), timeRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, 0xff000000, Paint.Align.CENTER, 0.f, 0.f);

                timeRect.left += timeWidth;
                timeRect.right = rr.left + timeWidth + detailWidth;
                drawText(a.toReportString(context), timeRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, 0xff000000, Paint.Align.LEFT, 10.f, 0.f);

                timeRect.left += detailWidth;
                timeRect.right = rr.right;
                // A null or empty note draws nothing but the row still gets its column lines.
                drawText(a.getNote(), timeRect, currentPage.getCanvas(), Typeface.DEFAULT, 8, 0xff000000, Paint.Align.LEFT, 10.f, 0.f);

                // Thin column dividers and a bottom rule for the row.
                drawLine(currentPage.getCanvas(), 0xff000000, rr.left + timeWidth, rr.top, rr.left + timeWidth, rr.bottom, thinLineWidth);
                drawLine(currentPage.getCanvas(), 0xff000000, rr.left + timeWidth + detailWidth, rr.top, rr.left + timeWidth + detailWidth, rr.bottom, thinLineWidth);

                drawLine(currentPage.getCanvas(), 0xff000000,rr.left, rr.bottom, rr.right, rr.bottom, thinLineWidth);


                this.commitRect();
            }
        }

        // Thick rule closing the table at the current flow position, on the last row's page.
        drawLine(currentPage.getCanvas(), 0xff000000,contentRect.left, contentRect.top + currentY, contentRect.right, contentRect.top + currentY, thickLineWidth);



        // Counts the summary lines to print; each shows only if its summary exists and a matching
        // type is selected, and these conditions must match the drawing branches below so the
        // reserved slot fits the rows drawn.
        int summaryCount = 0;
        if (reportData.sleepSummary != null && reviewType.contains(ActivityType.ActivityTypeSleep)) {
            summaryCount ++;
        }
        if (reportData.feedSummary != null && (reviewType.contains(ActivityType.ActivityTypeNursing) || reviewType.contains(ActivityType.ActivityTypePumped) || reviewType.contains(ActivityType.ActivityTypeFormula)|| reviewType.contains(ActivityType.ActivityTypeOtherFeed))) {
            summaryCount ++;
        }
        if (reportData.pumpSummary != null && reviewType.contains(ActivityType.ActivityTypePump)) {
            summaryCount ++;
        }
        if (reportData.diaperSummary != null && reviewType.contains(ActivityType.ActivityTypeDiaper)) {
            summaryCount ++;
        }
        // Example: feed and sleep summaries both shown give 2 rows, a 24-point slot.
        float summaryHeight = summaryCount * sumInfoLineHeight;
        // A 4-point spacer above the summaries, added only when there are any.
        if (summaryCount > 0) {
            this.requireRectForHeight(4.0f);
            this.commitRect();
        }
        // The slot is requested even with zero summaries; its zero height then adds nothing to
        // currentY.
        RectF rr = this.requireRectForHeight(summaryHeight);


        // Row index inside the summary slot; rows go in the order feeding, diaper, sleep, pump,
        // each 12 points below the last and indented 10 points on each side.
        int currentIndex = 0;

        if (reportData.feedSummary != null && (reviewType.contains(ActivityType.ActivityTypeNursing) || reviewType.contains(ActivityType.ActivityTypePumped) || reviewType.contains(ActivityType.ActivityTypeFormula)|| reviewType.contains(ActivityType.ActivityTypeOtherFeed))) {
            // draw first summary item


            RectF infoRect = new RectF(rr.left + sumInfoLeftMargin, rr.top + currentIndex * (sumInfoLineHeight), rr.right - sumInfoLeftMargin, rr.top + currentIndex * (sumInfoLineHeight) + sumInfoLineHeight);
            drawText(reportData.feedSummary.infoString(false, this.context), infoRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.LEFT, 0.f, 0.f);

            currentIndex++;

        }


        if (reportData.diaperSummary != null && reviewType.contains(ActivityType.ActivityTypeDiaper)) {
            RectF infoRect = new RectF(rr.left + sumInfoLeftMargin, rr.top + currentIndex * (sumInfoLineHeight), rr.right - sumInfoLeftMargin, rr.top + currentIndex * (sumInfoLineHeight) + sumInfoLineHeight);
            drawText(reportData.diaperSummary.infoString(false, this.context), infoRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.LEFT, 0.f, 0.f);
            currentIndex++;

        }

        if (reportData.sleepSummary != null && reviewType.contains(ActivityType.ActivityTypeSleep)) {
            RectF infoRect = new RectF(rr.left + sumInfoLeftMargin, rr.top +  currentIndex * (sumInfoLineHeight), rr.right - sumInfoLeftMargin, rr.top + currentIndex * (sumInfoLineHeight) + sumInfoLineHeight);
            drawText(reportData.sleepSummary.infoString(false, this.context), infoRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.LEFT, 0.f, 0.f);

            currentIndex++;

        }

        if (reportData.pumpSummary != null && reviewType.contains(ActivityType.ActivityTypePump)) {


            RectF infoRect = new RectF(rr.left + sumInfoLeftMargin, rr.top + currentIndex * (sumInfoLineHeight), rr.right - sumInfoLeftMargin, rr.top + currentIndex * (sumInfoLineHeight) + sumInfoLineHeight);
            drawText(reportData.pumpSummary.infoString(false, this.context), infoRect, currentPage.getCanvas(), Typeface.DEFAULT_BOLD, 10, this.getTitleColor(), Paint.Align.LEFT, 0.f, 0.f);
        }


        // Commits the summary slot, moving currentY by summaryHeight.
        this.commitRect();

        // Spacer and closing rule under the summaries; if the spacer opens a new page, the rule is
        // drawn at the top of that page.
        if (summaryCount > 0) {

            this.requireRectForHeight(4.0f);
            this.commitRect();

            drawLine(currentPage.getCanvas(), 0xff000000,contentRect.left, contentRect.top + currentY, contentRect.right, contentRect.top + currentY, thickLineWidth);
        }

        // A 20-point gap after the day; if it does not fit, a new page starts now and the next day
        // begins there.
        this.requireRectForHeight(20.f);
        this.commitRect();
    }

}
