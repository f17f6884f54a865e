/*
 * Baby cell for the older picker, showing name, age and photo and running a two-state delete flow.
 * In the initial state, a tap or long press on the cover button reports the Baby. The delete
 * button switches the cell to the pending-delete state, swaps in a confirm button and shadows the
 * cover. From there the confirm button reports onDeleteBaby, while a tap or long press on the
 * cover cancels. setBaby rebinds the cell for reuse and starts an asynchronous photo load only
 * when the picture may have changed.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.utility.AsyncDrawable;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.LoadFileBitmapTask;

import java.io.File;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class BabyPickerItemBabyView extends BabyPickerItemViewBase {
    static final XLogger log = XLoggerFactory.getXLogger(BabyPickerItemBabyView.class);

    /**
     * Init shows the delete button; OnDelete shows the confirm button instead and sends cover taps
     * to cancelDeletion.
     */
    private enum BabyPickerState {
        BabyPickerStateInit, // Init state
        BabyPickerStateOnDelete, // Will delete me
    }

    private BabyPickerState state = BabyPickerState.BabyPickerStateInit;
    /**
     * Null until setBaby is called; taps before that report null to the callback.
     */
    private Baby baby = null;

    public BabyPickerItemBabyView(final Context context, AttributeSet attrs, BabyPickerItemCallback callback) {
        super(context, attrs, callback);

        log.entry("BabyPickerItemBabyView");
        itemType = BabyPickerItemType.BabyPickerItemTypeBaby;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.baby_select_this, this);
        }

        // Init delete button
        ImageButton imageButton = findViewById(R.id.imageButton);
        // The confirm button starts hidden and disabled and is shown only by onDeleteClicked.
        imageButton.setVisibility(GONE);
        imageButton.setEnabled(false);
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteConfirmClicked();
            }
        });

        ImageButton imageButtonDelete = findViewById(R.id.BabySelectIBDelete);
        imageButtonDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteClicked();
            }
        });

        // Full-cell cover button whose tap and long press mean different things depending on
        // state.
        Button buttonCancelDelete = findViewById(R.id.BabySelectCancelDeletion);
        buttonCancelDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onTap();
            }
        });
        buttonCancelDelete.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onLongPressed();
                return true;
            }
        });

        // Init cancel delete button background
        setButtonCancelDeleteBG();
    }

    /**
     * Picks the shadowed cover in the pending-delete state and the plain one otherwise, so it must
     * run after each state change.
     */
    private void setButtonCancelDeleteBG() {
        log.entry("setButtonCancelDeleteBG");
        Button buttonCancelDelete = findViewById(R.id.BabySelectCancelDeletion);
        if (state == BabyPickerState.BabyPickerStateOnDelete) {
            buttonCancelDelete.setBackground(getResources().getDrawable(R.drawable.shadow_cover_button));
        } else {
            buttonCancelDelete.setBackground(getResources().getDrawable(R.drawable.cover_button));
        }
    }

    @Override
    public void cancelDeletion() {
        log.entry("cancelDeletion");

        ImageButton imageButtonDelete = findViewById(R.id.BabySelectIBDelete);
        imageButtonDelete.setVisibility(VISIBLE);

        ImageButton confirmButton = findViewById(R.id.imageButton);
        confirmButton.setVisibility(GONE);
        confirmButton.setEnabled(false);

        state = BabyPickerState.BabyPickerStateInit;
        setButtonCancelDeleteBG();

        if (callback != null) {
            callback.onCancelDeletingBaby();
        }
    }

    /**
     * Resets the buttons and state before reporting onDeleteBaby, so the cell is already back in
     * its initial state when the callback runs.
     */
    private void onDeleteConfirmClicked() {
        log.entry("onDeleteConfirmClicked");

        ImageButton imageButtonDelete = findViewById(R.id.BabySelectIBDelete);
        imageButtonDelete.setVisibility(VISIBLE);

        ImageButton confirmButton = findViewById(R.id.imageButton);
        confirmButton.setVisibility(GONE);
        confirmButton.setEnabled(false);

        state = BabyPickerState.BabyPickerStateInit;
        setButtonCancelDeleteBG();

        if (callback != null) {
            callback.onDeleteBaby(baby);
        }
    }

    private void onTap() {
        log.entry("onTap");
        // Example: after onDeleteClicked, a tap cancels the pending delete instead of selecting
        // the Baby.
        switch (state) {
            case BabyPickerStateInit: {
                if (callback != null) {
                    callback.onBabyTapped(baby);
                }
            } break;

            case BabyPickerStateOnDelete: {
                cancelDeletion();
            } break;
        }
    }

    private void onLongPressed() {
        log.entry("onLongPressed");
        switch (state) {
            case BabyPickerStateInit: {
                if (callback != null) {
                    callback.onBabyLongPressed(baby);
                }
            } break;

            case BabyPickerStateOnDelete: {
                cancelDeletion();
            } break;
        }
    }

    /**
     * Enters the pending-delete state, then passes this view to the callback so it can reach the
     * cell later.
     */
    private void onDeleteClicked() {
        log.entry("onDeleteClicked");

        ImageButton imageButtonDelete = findViewById(R.id.BabySelectIBDelete);
        imageButtonDelete.setVisibility(GONE);

        ImageButton confirmButton = findViewById(R.id.imageButton);
        confirmButton.setVisibility(VISIBLE);
        confirmButton.setEnabled(true);

        state = BabyPickerState.BabyPickerStateOnDelete;
        setButtonCancelDeleteBG();

        if (callback != null) {
            callback.onDeletingBaby(this);
        }
    }

    public Baby getBaby() {
        return baby;
    }

    public void setBaby(Baby baby) {
        log.entry("setBaby");
        // The old picture name is read before this.baby is overwritten, for the reload test below.
        String oldPicture = null;
        if (this.baby != null) {
            oldPicture = this.baby.getPictureName();
        }
        // This is a reference comparison: rebinding the same Baby object keeps a pending delete,
        // while any other object cancels it.
        if (state == BabyPickerState.BabyPickerStateOnDelete && this.baby != baby) {
            cancelDeletion();
        }
        this.baby = baby;
        TextView textViewName = findViewById(R.id.BabySelectTVName);
        textViewName.setText(baby.getName());
        TextView textViewAge = findViewById(R.id.BabySelectTVAge);
        textViewAge.setText(BTDateTime.ageString(getContext(), baby.getBirthDay()));
        // The photo is kept only when the old and new picture names are both non-null and equal; a
        // null on either side always reloads it.
        if (oldPicture == null || baby.getPictureName() == null || !oldPicture.equals(baby.getPictureName())) {
            ImageView imageViewPhoto = findViewById(R.id.BabySelectIVPhoto);
            if (imageViewPhoto != null) {
                imageViewPhoto.setScaleType(ImageView.ScaleType.CENTER);
                File imageFile = baby.getPictureFile(getContext());
                if (imageFile != null) {
                    // Starts a task only if no load of the same path is already running on this
                    // view; the AsyncDrawable ties the task to the ImageView so a later call can
                    // find and cancel it.
                    if (cancelPotentialWork(imageFile.getPath(), imageViewPhoto)) {
                        LoadFileBitmapTask task = new LoadFileBitmapTask(imageViewPhoto,
                                R.drawable.default_baby_photo50x60, true);
                        AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), null, task);
                        imageViewPhoto.setImageDrawable(asyncDrawable);
                        task.execute(imageFile);
                    }
                } else {
                    // With no picture file, the default photo is shown directly and no task runs.
                    imageViewPhoto.setImageResource(R.drawable.default_baby_photo50x60);
                }
            }
        }
    }

    /**
     * Returns false only when the view already has a running task for the same path. A task for
     * another path or an unknown path is cancelled and true is returned, as it is when no task
     * exists.
     */
    public static boolean cancelPotentialWork(String imagePath, ImageView imageView) {
        final LoadFileBitmapTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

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
     * A task is found only through an AsyncDrawable; any other drawable, or a null view, gives
     * null.
     */
    private static LoadFileBitmapTask getBitmapWorkerTask(ImageView imageView) {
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
