/*
 * Renders the joy report: it lists the activities from ChartJoyStats4 in the two-column image
 * layout. Each entry stacks an optional thumbnail, a date line (plus age on the right for
 * milestones), the milestone name, the note and a 16-point spacer. Each text block is measured
 * with calcTextHeight at column width before its rect is requested, so requireRectForHeight can
 * move to the next column or page before anything is drawn. A single block is never split across
 * columns.
 */
package com.pelromex.babytracker_android.pdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ChartJoyStats4;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.Picture;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.io.File;
import java.util.ArrayList;

public class PDFJoyReport4 extends PDFImageReport4 {
    public PDFJoyReport4(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return String.format(this.context.getString(R.string.report), this.getBaby().getName())+": "+this.context.getString(R.string.joy);
    }

    @Override
    public String getDurationTitle() {
        return "";
    }

    @Override
    protected void drawContent(Object o) {
        // Without joy stats, or, below, without an activity list, nothing is drawn.
        if(this.chartStatsBase == null || !(this.chartStatsBase instanceof ChartJoyStats4)){
            return;
        }
        ChartJoyStats4 chartStats = (ChartJoyStats4)this.chartStatsBase;

        if(chartStats.list == null){
            return;
        }

        for(Activity activity: chartStats.list){
            //draw picture
            ArrayList<Picture> pictures = activity.getPictureNote();
            // Only the first attached picture is shown, via its thumbnail file.
            if(pictures!=null && pictures.size() > 0){
                File thumbnailFile = pictures.get(0).getThumbnailFile(this.context);
                if(thumbnailFile!=null){
                    this.drawImageOnCurrentPosition(thumbnailFile);
                }
            }

            //date
            String dateInfo = BTDateTime.shortStringForDateOnly(this.context, activity.getTime());
            // The date line's height is its 12-point text height at column width plus 2 points;
            // the left width is used for both columns because they are equally wide.
            RectF rect = this.requireRectForHeight(PDFReport4.calcTextHeight(dateInfo, this.getLeftContentRect().width(), Typeface.DEFAULT, 12).getHeight() + 2);

            drawText(dateInfo, rect, this.currentPage.getCanvas(), Typeface.DEFAULT, 12, this.getTitleColor(), Paint.Align.LEFT, 0, 0);

            // For milestones, the baby's age at the activity time is drawn right-aligned in the
            // same rect as the date.
            if(activity instanceof Milestone) {
                //draw age
                drawText(
                        BTDateTime.ageString(
                                this.context,
                                this.getBaby().getBirthDay(),
                                activity.getTime()
                        ),
                        rect,
                        this.currentPage.getCanvas(),
                        Typeface.DEFAULT, 12,
                        this.getTitleColor(),
                        Paint.Align.RIGHT,
                        0,
                        0
                );
            }

            this.commitRect();

            if(activity instanceof Milestone) {
                //draw milestone title
                if (((Milestone) activity).getMilestoneType() != null && ((Milestone) activity).getMilestoneType().getName(this.context) != null) {
                    String milestoneTitle = ((Milestone) activity).getMilestoneType().getName(this.context);

                    rect = this.requireRectForHeight(PDFReport4.calcTextHeight(milestoneTitle, this.getLeftContentRect().width(), Typeface.DEFAULT, 16).getHeight());
                    drawText(milestoneTitle, rect, this.currentPage.getCanvas(), Typeface.DEFAULT, 16, Color.BLACK, Paint.Align.LEFT, 0, 0);

                    this.commitRect();
                }
            }

            //draw note
            if(activity.getNote()!=null && activity.getNote().length() > 0) {

                String note = activity.getNote();

                rect = this.requireRectForHeight(PDFReport4.calcTextHeight(note, this.getLeftContentRect().width(), Typeface.DEFAULT, 9).getHeight());

                drawText(note, rect, this.currentPage.getCanvas(), Typeface.DEFAULT, 9, Color.BLACK, Paint.Align.LEFT, 0, 0);

                this.commitRect();
            }

            // Reserving and committing 16 points with nothing drawn leaves a gap between entries;
            // this request can itself trigger a column or page change.
            rect = this.requireRectForHeight(16);

            this.commitRect();
        }
    }
}
