/*
 * Renders the milestones from the ChartMilestoneStats4 in chartStatsBase as a list of entries.
 * Each entry may start with the thumbnail of its first picture. It then has a row with the date on
 * the left and the baby's age at that date on the right, the milestone type name, the note, and a
 * 16-unit spacer. Each row measures its text, reserves that height, draws, and commits before the
 * next row.
 */
package com.pelromex.babytracker_android.pdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.SizeF;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ChartMilestoneStats4;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.Picture;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.io.File;
import java.util.ArrayList;

public class PDFMilestoneReport4 extends PDFImageReport4 {

    public PDFMilestoneReport4(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return String.format(this.context.getString(R.string.report), getBaby().getName()) + ": " + this.context.getString(R.string.milestone);
    }

    @Override
    public String getDurationTitle() {
        // Milestone reports show no period range, so the duration title is empty.
        return "";
    }

    @Override
    protected void drawContent(Object data) {
        // Entries are drawn only for milestone statistics with a non-null list; otherwise the
        // method draws nothing.
        if (this.chartStatsBase == null || !(this.chartStatsBase instanceof ChartMilestoneStats4)) {
            return;
        }
        ChartMilestoneStats4 stats = (ChartMilestoneStats4)this.chartStatsBase;
        if (stats.list == null) {
            return;
        }

        for (Milestone milestone : stats.list) {
            ArrayList<Picture> pictures = milestone.getPictureNote();
            // Only the first picture is used, and only when its thumbnail file is non-null.
            if (pictures != null && pictures.size() > 0) {
                File thumbnail = pictures.get(0).getThumbnailFile(this.context);
                if (thumbnail != null) {
                    this.drawImageOnCurrentPosition(thumbnail);
                }
            }

            String time = BTDateTime.shortStringForDateOnly(this.context, milestone.getTime());
            // Heights are measured for text wrapped to the width of getLeftContentRect(); the date
            // row gets 2 extra units.
            SizeF size = PDFReport4.calcTextHeight(time, this.getLeftContentRect().width(), Typeface.DEFAULT, 12);
            RectF rect = requireRectForHeight(size.getHeight() + 2);
            drawText(time, rect, this.currentPage.getCanvas(), Typeface.DEFAULT, 12, this.getTitleColor(), Paint.Align.LEFT, 0, 0);
            // The age runs from the baby's birth day to the milestone time and is drawn
            // right-aligned in the same rect as the date.
            drawText(BTDateTime.ageString(this.context, milestone.getBaby().getBirthDay(), milestone.getTime()), rect, this.currentPage.getCanvas(), Typeface.DEFAULT, 12, this.getTitleColor(), Paint.Align.RIGHT, 0, 0);
            commitRect();

            // The type line is skipped when the type or its localized name is null.
            if (milestone.getMilestoneType() != null && milestone.getMilestoneType().getName(this.context) != null) {
                String text = milestone.getMilestoneType().getName(this.context);
                size = PDFReport4.calcTextHeight(text, this.getLeftContentRect().width(), Typeface.DEFAULT, 16);
                rect = requireRectForHeight(size.getHeight());
                drawText(text, rect, this.currentPage.getCanvas(), Typeface.DEFAULT, 16, Color.BLACK, Paint.Align.LEFT, 0, 0);
                commitRect();
            }

            // A null or empty note adds no row.
            if (milestone.getNote() != null && milestone.getNote().length() > 0) {
                String text = milestone.getNote();
                size = PDFReport4.calcTextHeight(text, this.getLeftContentRect().width(), Typeface.DEFAULT, 9);
                rect = requireRectForHeight(size.getHeight());
                drawText(text, rect, this.currentPage.getCanvas(), Typeface.DEFAULT, 9, Color.BLACK, Paint.Align.LEFT, 0, 0);
                commitRect();
            }

            // An empty 16-unit rect is committed only to space one entry from the next.
            rect = requireRectForHeight(16);
            commitRect();
        }


    }
}
