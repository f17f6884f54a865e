/*
 * Decodes an image file in the background for an ImageButton, showing it cropped to fill or, when
 * there is no image, a fallback drawable resource. The result is applied only if the button's
 * current drawable is an AsyncDrawableForImageButton that points back to this task. This lets a
 * button that is reused for another file ignore the results of older tasks.
 */
package com.pelromex.babytracker_android.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public class LoadFileBitmapForImageButtonTask extends AsyncTask<File, Void, Bitmap> {

	/**
	 * Off by default; the button's measured size is then ignored and the full image is decoded.
	 */
	private boolean scale = false;
	/**
	 * Zero means no fallback, so a missing image leaves whatever the button already shows.
	 */
	private int resID = 0;
	private File file;
	private final WeakReference<ImageButton> imageButtonReference;
	
	public LoadFileBitmapForImageButtonTask(ImageButton imageButton, int resID) {
		imageButtonReference = new WeakReference<>(imageButton);
		this.resID = resID;
		this.scale = false;
	}
	public LoadFileBitmapForImageButtonTask(ImageButton imageButton, int resID, boolean scale) {
		imageButtonReference = new WeakReference<>(imageButton);
		this.resID = resID;
		this.scale = scale;
	}
	
	@Override
	protected Bitmap doInBackground(File... params) {
		file = params[0];
		if (file == null || !file.exists() || !file.isFile()) {
			return null;
		}
		int imageViewWidth = 0;
		int imageViewHeight = 0;
		if (scale && imageButtonReference != null) {
			final ImageButton imageButton = imageButtonReference.get();
			if (imageButton != null) {
				imageViewWidth = imageButton.getMeasuredWidth();
				imageViewHeight = imageButton.getMeasuredHeight();
			}
		}
		if (imageViewWidth != 0 && imageViewHeight != 0) {
			return BitmapUtilities.decodeFile(file.getPath(), imageViewWidth, imageViewHeight, BitmapUtilities.ScalingLogic.CENTER);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			return BitmapFactory.decodeFile(file.getPath(), options);
		}
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task is treated like one with no image, so it can still set the fallback
		// resource if it is the button's current task.
		if (isCancelled()) {
            bitmap = null;
        }

        if (imageButtonReference != null) {
            final ImageButton imageButton = imageButtonReference.get();
            final LoadFileBitmapForImageButtonTask bitmapWorkerTask = getBitmapWorkerTask(imageButton);
            if (this == bitmapWorkerTask && imageButton != null) {
                if (bitmap != null) {
	    			imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    			imageButton.setImageBitmap(bitmap);
                } else if (resID != 0) {
                	imageButton.setScaleType(ImageView.ScaleType.CENTER);
                	imageButton.setImageResource(resID);
                }
            }
        }
	}
	
	/**
	 * Returns null for a null button or any drawable that is not an AsyncDrawableForImageButton,
	 * and null never equals this task.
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

	/**
	 * Null until doInBackground has stored the file argument, and null when that argument was
	 * null.
	 */
	public String getFilePath() {
		if (file != null) {
			return file.getPath();
		}
		return null;
	}
}
