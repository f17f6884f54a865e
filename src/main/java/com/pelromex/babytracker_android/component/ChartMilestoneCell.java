/*
 * A list row that shows a milestone's date or baby age, its name, note and first picture, and
 * reports taps on its photo and edit buttons through a listener with the stored row position. The
 * layout is inflated once in the constructor, and views are looked up again on each bind. The
 * thumbnail is decoded off the main thread: setActivity cancels any load already attached to the
 * button for another file, installs an AsyncDrawableForImageButton holding a new task, then
 * executes it. The hasPic flag set during binding gates photo taps and the bitmap recycle when the
 * row leaves the window.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.ActivityType;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.Picture;
import com.pelromex.babytracker_android.utility.AsyncDrawableForImageButton;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.LoadFileBitmapForImageButtonTask;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartMilestoneCell extends LinearLayout {
    static final XLogger log = XLoggerFactory.getXLogger(ChartMilestoneCell.class);

    /**
     * Set by the adapter; both click handlers skip the call while it is null.
     */
    public ChartMilestoneListenerInterface listener = null;
    /**
     * Index of the bound row, written at the end of setActivity and passed to the listener.
     */
    protected int position;
    /**
     * True only after a bind found a thumbnail; it stays false while the default image is shown.
     */
    protected boolean hasPic = false;

    public ChartMilestoneCell(Context context) {
        this(context, null);
    }

    public ChartMilestoneCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = inflate(context, R.layout.chart_milestone_cell, this);
        ImageButton pictureButton = (ImageButton)view.findViewById(R.id.ChartMilestonePic);
        pictureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the default image are ignored because hasPic is false.
                if (listener != null && hasPic)
                    listener.onShowPhoto(position);
            }
        });
        Button editButton = (Button)view.findViewById(R.id.ChartMilestoneEdit);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onShowRecord(position);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        log.entry("onDetachedFromWindow");

        final ImageButton pictureButton = (ImageButton)this.findViewById(R.id.ChartMilestonePic);
        // When a picture was shown, its bitmap is recycled and the drawable cleared before
        // detaching. Any exception from the cast or the recycle is swallowed, and the finally
        // block clears the drawable either way.
        if (pictureButton != null && hasPic) {
            try {
                Bitmap bitmap = ((BitmapDrawable)pictureButton.getDrawable()).getBitmap();
                bitmap.recycle();
            } catch (Exception e) {
                //ignore
            } finally {
                pictureButton.setImageDrawable(null);
            }
        }

        super.onDetachedFromWindow();
    }

    public void setActivity(Activity activity, int position) {
        ImageButton pictureButton = (ImageButton)this.findViewById(R.id.ChartMilestonePic);
        TextView dateText = (TextView)this.findViewById(R.id.ChartMilestoneDate);
        TextView nameText = (TextView)this.findViewById(R.id.ChartMilestoneName);
        TextView noteText = (TextView)this.findViewById(R.id.ChartMilestoneNote);

        // Only milestone activities are filled in; for any other type the views keep what the
        // recycled cell showed and only the position is updated.
        if (activity.getActivityType() == ActivityType.ActivityTypeMilestone) {
            final Milestone milestone = (Milestone)activity;

            // Age text needs the baby, its birthday and the time; if any of them is missing, the
            // plain date is shown instead.
            if (milestone.getBaby() == null || milestone.getBaby().getBirthDay() == null || milestone.getTime() == null) {
                dateText.setText(BTDateTime.shortStringForDateOnly(this.getContext(), milestone.getTime()));
            } else {
                dateText.setText(BTDateTime.ageString(dateText.getContext(), milestone.getBaby().getBirthDay(), milestone.getTime()));
            }
            // Without a milestone type, the generic Milestone string is shown.
            if (milestone.getMilestoneType() != null)
                nameText.setText(milestone.getMilestoneType().getName(nameText.getContext().getApplicationContext()));
            else
                nameText.setText(R.string.Milestone);
            if (milestone.getNote() != null)
                noteText.setText(milestone.getNote());
            else
                noteText.setText("");

            File file = null;
            ArrayList<Picture> pictures = milestone.getPictureNote();
            if (pictures != null && pictures.size() > 0)
                file = pictures.get(0).getThumbnailFile(this.getContext());

            // A null picture list, an empty list or a null thumbnail file all show the default
            // photo, centered.
            if (file == null) {
                pictureButton.setScaleType(ImageView.ScaleType.CENTER);
                pictureButton.setImageResource(R.drawable.default_baby_photo_s);
                hasPic = false;
            } else {
                // When the button already has a load running for this same path, no new task is
                // started, but hasPic is still set to true.
                if (cancelPotentialWork(file.getPath(), pictureButton)) {
                    // The async drawable links the button to its task so a later bind can find and
                    // cancel it; the task runs only after the drawable is installed.
                    final LoadFileBitmapForImageButtonTask task = new LoadFileBitmapForImageButtonTask(pictureButton, R.drawable.default_baby_photo_s, true);
                    final AsyncDrawableForImageButton asyncDrawable =
                            new AsyncDrawableForImageButton(getResources(), null, task);
                    pictureButton.setImageDrawable(asyncDrawable);
                    task.execute(file);
                }
                hasPic = true;
            }
        }

        this.position = position;
    }

    /**
     * A running task whose path is null counts as a different file and is cancelled with
     * interruption allowed.
     */
    public static boolean cancelPotentialWork(String filePath, ImageButton imageButton) {
        final LoadFileBitmapForImageButtonTask bitmapWorkerTask = getBitmapWorkerTask(imageButton);

        if (bitmapWorkerTask != null) {
            final String bitmapFilePath = bitmapWorkerTask.getFilePath();
            if ((bitmapFilePath == null) || (!bitmapFilePath.equals(filePath))) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageButton, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Returns the task held by the button's drawable, or null for a null button or any other kind
     * of drawable.
     */
    private static LoadFileBitmapForImageButtonTask getBitmapWorkerTask(ImageButton imageButton) {
        if (imageButton != null) {
            final Drawable drawable = imageButton.getDrawable();
            if (drawable instanceof AsyncDrawableForImageButton) {
                final AsyncDrawableForImageButton asyncDrawable = (AsyncDrawableForImageButton) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

}
