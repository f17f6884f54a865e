/*
 * Shows one milestone row: its time, the baby's age at that time, the milestone type name, an
 * optional note, and a thumbnail of its first picture loaded in the background. Taps on the image
 * and on the row report the holder's current adapter position through callback, which the adapter
 * sets. The thumbnail goes through an AsyncDrawable that carries its LoadFileBitmapTask. This lets
 * a reused cell tell whether its ImageView is already loading the same file, and cancel a load for
 * a different one.
 */
package com.pelromex.babytracker_android.component;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.Picture;
import com.pelromex.babytracker_android.utility.AsyncDrawable;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.LoadFileBitmapTask;

import java.io.File;
import java.util.ArrayList;

public class ChartViewOthersMilestoneCellViewHolder4 extends RecyclerView.ViewHolder {
    private TextView textTime;
    private TextView textTitle;
    private TextView textAge;
    private TextView textNote;
    private ImageView imageView;
    private Milestone milestone;

    public interface CellCallback {
        void showPhoto(int position);
        void showActivity(int position);
    }

    /**
     * This field is set by the adapter after construction, and the click handlers skip the call
     * while it is null.
     */
    public CellCallback callback;

    public ChartViewOthersMilestoneCellViewHolder4(View itemView) {
        super(itemView);
        textTime = (TextView) itemView.findViewById(R.id.chart_others_milestone_cell_time);
        textTitle = (TextView) itemView.findViewById(R.id.chart_others_milestone_cell_title);
        textAge = (TextView) itemView.findViewById(R.id.chart_others_milestone_cell_age);
        textNote = (TextView) itemView.findViewById(R.id.chart_others_milestone_cell_note);
        imageView = (ImageView) itemView.findViewById(R.id.chart_others_milestone_cell_image);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // getBindingAdapterPosition returns NO_POSITION (-1) while the holder is
                    // unbound or its position is not yet known. The receivers handle that value.
                    callback.showPhoto(getBindingAdapterPosition());
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.showActivity(getBindingAdapterPosition());
                }
            }
        });
    }

    public void setMilestone(Milestone milestone) {
        this.milestone = milestone;
        showMilestone();
    }

    private void showMilestone() {
        // A null milestone clears the text and hides the note and the image, so a reused cell
        // shows nothing from its previous row.
        if (this.milestone == null) {
            textTime.setText("");
            textTitle.setText("");
            textAge.setText("");
            textNote.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            return;
        }

        ArrayList<Picture> pics = milestone.getPictureNote();
        // Only the first picture is shown, which matches the first-picture-per-row list the
        // adapter builds for the photo viewer.
        if (pics == null || pics.size() <= 0) {
            imageView.setVisibility(View.GONE);
        }
        else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picture pic = pics.get(0);
            File f = pic.getThumbnailFile(imageView.getContext());
            if (f != null) {
                // A new load starts only when the ImageView is not already loading this same path.
                // A load for a different path is cancelled first.
                if (cancelPotentialWork(f.getPath())) {
                    LoadFileBitmapTask task = new LoadFileBitmapTask(imageView, 0, false);
                    // The AsyncDrawable is placed in the ImageView before the task runs, so
                    // getBitmapWorkerTask can find the task the next time this cell is bound.
                    AsyncDrawable d = new AsyncDrawable(itemView.getResources(), null, task);
                    imageView.setImageDrawable(d);
                    task.execute(f);
                }
            }
            else {
                // With no thumbnail file, the image is hidden instead of showing whatever the
                // reused cell held before.
                imageView.setVisibility(View.GONE);
            }
        }

        String timeStr = BTDateTime.shortStringForDateTime(textTime.getContext(),
                milestone.getTime(), false);
        textTime.setText(timeStr);

        // The age is measured from the baby's birthday to the milestone time, so getBaby must not
        // return null here.
        String ageStr = BTDateTime.ageString(textAge.getContext(), milestone.getBaby().getBirthDay(), milestone.getTime());
        textAge.setText(ageStr);

        // The application context is passed to the type's getName to resolve the title text.
        textTitle.setText(milestone.getMilestoneType().getName(textTitle.getContext().getApplicationContext()));

        // A null or empty note hides the note view, so reused cells do not keep old text.
        if (milestone.getNote() != null && milestone.getNote().length() != 0) {
            textNote.setVisibility(View.VISIBLE);
            textNote.setText(milestone.getNote());
        }
        else {
            textNote.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when a new load should start: either no task is attached, or the attached task
     * was for another path or a path not yet set and has been cancelled.
     */
    private boolean cancelPotentialWork(String filePath) {
        LoadFileBitmapTask bitmapWorkerTask = getBitmapWorkerTask();

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.getFilePath();
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null || !bitmapData.equals(filePath)) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Recovers the task from the drawable currently in the ImageView. Any drawable that is not an
     * AsyncDrawable means no task is tracked.
     */
    private LoadFileBitmapTask getBitmapWorkerTask() {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }
}
