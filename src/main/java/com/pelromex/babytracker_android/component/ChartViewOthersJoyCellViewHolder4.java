/*
 * Holds one joy cell row showing an activity's time, title, optional note and optional thumbnail.
 * setActivity stores the activity and rewrites every view, because holders are reused across rows
 * and each field must be overwritten. The thumbnail loads asynchronously through a
 * LoadFileBitmapTask wrapped in an AsyncDrawable set on the image view; cancelPotentialWork
 * compares that task's file path with the new one, so a reused cell neither restarts a load of the
 * same file nor keeps loading an old one. Taps on the image and on the rest of the row report the
 * current adapter position to the callback set by the adapter.
 */
package com.pelromex.babytracker_android.component;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.Joy;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.OtherActivity;
import com.pelromex.babytracker_android.data_objects.Picture;
import com.pelromex.babytracker_android.utility.AsyncDrawable;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.LoadFileBitmapTask;

import java.io.File;
import java.util.ArrayList;

public class ChartViewOthersJoyCellViewHolder4 extends RecyclerView.ViewHolder {

    private TextView textTime;
    private TextView textTitle;
    private TextView textNote;
    private ImageView imageView;

    private Activity activity;

    /**
     * Positions come from getBindingAdapterPosition and can be RecyclerView.NO_POSITION (-1) when
     * the holder is not bound, so implementations must range-check them.
     */
    public interface CellCallback {
        void showPhoto(int activityPosition);
        void showActivity(int activityPosition);
    }

    public CellCallback callback;

    public ChartViewOthersJoyCellViewHolder4(View itemView) {
        super(itemView);

        // 从itemView中获取控件
        textTime = (TextView)itemView.findViewById(R.id.chart_others_joy_cell_time);
        textTitle = (TextView)itemView.findViewById(R.id.chart_others_joy_cell_title);
        textNote = (TextView)itemView.findViewById(R.id.chart_others_joy_cell_note);
        imageView = (ImageView)itemView.findViewById(R.id.chart_others_joy_cell_image);
        // The image view has its own click listener, so it consumes taps on the image; taps
        // elsewhere in the row reach the itemView listener below.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The position is read at tap time, so it follows moves made after binding.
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

    public void setActivity(Activity activity) {
        this.activity = activity;
        showActivity();
    }

    private void showActivity() {
        // A null activity blanks the texts and hides the note and image, so a reused cell shows
        // nothing from its previous row.
        if (activity == null) {
            textTime.setText("");
            textTitle.setText("");
            textNote.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            return;
        }

        ArrayList<Picture> noteList = activity.getPictureNote();
        if (noteList != null && noteList.size() > 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            File file = noteList.get(0).getThumbnailFile(imageView.getContext());
            // A missing thumbnail file hides the image rather than leaving an earlier row's
            // picture visible.
            if (file != null) {
                // False means the same file is already loading into this view, so the current
                // drawable and task are kept.
                boolean cancelPotentialWork = cancelPotentialWork(file.getPath());
                if (cancelPotentialWork) {
                    final LoadFileBitmapTask task = new LoadFileBitmapTask(imageView, 0, false);
                    final AsyncDrawable asyncDrawable = new AsyncDrawable(itemView.getResources(), null, task);

                    // The AsyncDrawable is set on the view before the task starts, so a later
                    // rebind can find and cancel the task through getBitmapWorkerTask.
                    imageView.setImageDrawable(asyncDrawable);

                    task.execute(file);
                }
            } else {
                imageView.setVisibility(View.GONE);
            }

        } else {
            // Activities without pictures hide the image so a recycled cell does not show another
            // row's thumbnail.
            imageView.setVisibility(View.GONE);
        }

        textTime.setText(BTDateTime.shortStringForDateTime(textTime.getContext(), activity.getTime(), false));

        // The title depends on the concrete type: the milestone type's name, the OtherActivity
        // description's name, and empty for Joy and any other type.
        if (activity instanceof Milestone) {
            Milestone from = (Milestone) activity;
            textTitle.setText(from.getMilestoneType().getName(textTitle.getContext().getApplicationContext()));
        } else if (activity instanceof Joy) {
            textTitle.setText("");
        } else if (activity instanceof OtherActivity) {
            OtherActivity from = (OtherActivity) activity;
            textTitle.setText(from.getDesc().getName(textTitle.getContext().getApplicationContext()));
        } else {
            textTitle.setText("");
        }

        // A null or empty note hides the note view with GONE so it takes no space in the row.
        if (activity.getNote() == null || activity.getNote().length() == 0) {
            textNote.setVisibility(View.GONE);
        } else {
            textNote.setVisibility(View.VISIBLE);
            textNote.setText(activity.getNote());
        }
    }

    /**
     * Decides whether showActivity must start a load for filePath; it returns false only when the
     * view's current task already targets that exact path.
     */
    private boolean cancelPotentialWork(String filePath) {
        final LoadFileBitmapTask bitmapWorkerTask = getBitmapWorkerTask();
        if (bitmapWorkerTask != null) {
            String bitmapData = bitmapWorkerTask.getFilePath();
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
     * Finds the task only through the drawable now on the image view; no drawable or any other
     * drawable type yields null.
     */
    private LoadFileBitmapTask getBitmapWorkerTask() {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

}
