/*
 * Row holder for the RecyclerView picker that binds one baby's name, age and photo and wires the
 * edit, select and unhide buttons to the item callback. Each button reports the currently bound
 * Baby and does nothing until both a callback and a Baby are set. bindBaby with a BabyHolder sets
 * the unhide button from the hidden flag and then binds the Baby. The photo loads on a background
 * task unless the picture name is unchanged, and the icon view serves as a placeholder when there
 * is no picture.
 */
package com.pelromex.babytracker_android.component;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.BabyHolder;
import com.pelromex.babytracker_android.utility.AsyncDrawable;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.LoadFileBitmapTask;

import java.io.File;

public class BabyPickerViewHolder4 extends RecyclerView.ViewHolder {

    /**
     * Placeholder that is shown while there is no picture and hidden once a picture file is found.
     */
    private final TextView icon;
    private final ImageView img;
    private final TextView name;
    private final TextView age;
    private final Button viewButton;
    private final Button editButton;
    private final Button buttonHide;
    private BabyPickerItemCallback4 callback = null;
    /**
     * Assigned last in bindBaby, so the reload test compares against the previously bound Baby.
     */
    private Baby baby;

    public BabyPickerViewHolder4(View itemView) {
        super(itemView);

        icon = itemView.findViewById(R.id.baby_select_cell_icon);
        img = itemView.findViewById(R.id.baby_select_cell_img);
        name = itemView.findViewById(R.id.baby_select_cell_name);
        age = itemView.findViewById(R.id.baby_select_cell_age);
        editButton = itemView.findViewById(R.id.baby_select_cell_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && baby != null) {
                    callback.onEditBaby(baby);
                }
            }
        });

        viewButton = itemView.findViewById(R.id.baby_select_cell_button);
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && baby != null) {
                    callback.onBabySelected(baby);
                }
            }
        });

        // Only bindBaby with a hidden BabyHolder makes this button visible; a click asks the
        // callback to unhide.
        buttonHide = itemView.findViewById(R.id.baby_select_cell_hide);
        buttonHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && baby != null) {
                    callback.onUnHideBaby(baby);
                }
            }
        });

        baby = null;
    }

    public void setCallback(BabyPickerItemCallback4 cb) {
        this.callback = cb;
    }

    public void bindBaby(BabyHolder babyHolder) {
        // A null holder leaves the row unchanged.
        if (babyHolder != null) {
            if (babyHolder.isHidden()) {
                buttonHide.setVisibility(View.VISIBLE);
                // Visibility, enabled and clickable are set together, so a recycled row does not
                // keep the previous baby's hide-button setting.
                buttonHide.setEnabled(true);
                buttonHide.setClickable(true);
            } else {
                buttonHide.setVisibility(View.GONE);
                buttonHide.setEnabled(false);
                buttonHide.setClickable(false);
            }
            bindBaby(babyHolder.getBaby());
        }
    }

    public void bindBaby(Baby babyData) {
        String oldPicture = null;
        if (this.baby != null) {
            oldPicture = this.baby.getPictureName();
        }

        // A null Baby clears the texts and image and shows the icon; baby then becomes null, so
        // the next bind always reloads the picture.
        if (babyData == null) {
            if (name != null) {
                name.setText("");
            }
            if (age != null) {
                age.setText("");
            }
            if (icon != null) {
                icon.setVisibility(View.VISIBLE);
            }
            if (img != null) {
                img.setImageDrawable(null);
            }
        } else {
            if (name != null) {
                name.setText(babyData.getName());
            }
            if (age != null) {
                age.setText(BTDateTime.ageString(age.getContext(), babyData.getBirthDay()));
            }
            // The photo is skipped only when the old and new picture names are both non-null and
            // equal, so rebinding the same baby keeps its image without starting a new task.
            if (oldPicture == null || babyData.getPictureName() == null || !oldPicture.equals(babyData.getPictureName())) {
                if (img != null) {
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    File imageFile = babyData.getPictureFile(img.getContext());
                    if (imageFile != null) {
                        // If a load of the same path is already running, no new task starts, but
                        // the icon is still hidden below.
                        if (cancelPotentialWork(imageFile.getPath())) {
                            LoadFileBitmapTask task = new LoadFileBitmapTask(img,
                                    0, false);
                            AsyncDrawable asyncDrawable = new AsyncDrawable(itemView.getResources(), null, task);
                            img.setImageDrawable(asyncDrawable);
                            task.execute(imageFile);
                        }
                        if (icon != null) {
                            icon.setVisibility(View.GONE);
                        }
                    } else {
                        // With no file, any previous photo is cleared and the icon is shown.
                        img.setImageDrawable(null);
                        if (icon != null) {
                            icon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        baby = babyData;
    }

    /**
     * Returns false only when img holds a running task for this same path; otherwise any existing
     * task is cancelled and the caller may start a new load.
     */
    public boolean cancelPotentialWork(String imagePath) {
        final LoadFileBitmapTask bitmapWorkerTask = getBitmapWorkerTask();

        if (bitmapWorkerTask != null) {
            final String filePath = bitmapWorkerTask.getFilePath();
            if (filePath == null || !filePath.equals(imagePath)) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled.
        return true;
    }


    /**
     * Finds the task through the AsyncDrawable placed on img; any other drawable gives null.
     */
    private LoadFileBitmapTask getBitmapWorkerTask() {
        if (img != null) {
            final Drawable drawable = img.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }
}
