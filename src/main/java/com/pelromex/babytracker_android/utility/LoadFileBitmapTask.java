/*
 * ImageView counterpart of the image-button loader: it decodes a file in the background,
 * optionally at the view's measured size, then shows the bitmap center-cropped or falls back to a
 * drawable resource. Binding goes through an AsyncDrawable placed on the view. The result is
 * dropped unless that drawable still names this task, which keeps stale loads from overwriting a
 * view that now belongs to a newer request.
 */
package com.pelromex.babytracker_android.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public class LoadFileBitmapTask extends AsyncTask<File, Void, Bitmap> {

	private boolean scale = false;
	private int resID = 0;
	private File file;
	private final WeakReference<ImageView> imageViewReference;
	
	public LoadFileBitmapTask(ImageView imageView, int resID) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.resID = resID;
		this.scale = false;
	}
	public LoadFileBitmapTask(ImageView imageView, int resID, boolean scale) {
		imageViewReference = new WeakReference<ImageView>(imageView);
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
		// Only consulted when scale is true; e.g. a 200 by 150 view measured before this runs gets
		// a decode fitted to 200 by 150, while an unmeasured one falls through to the full-size
		// decode.
		if (scale && imageViewReference != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageViewWidth = imageView.getMeasuredWidth();
				imageViewHeight = imageView.getMeasuredHeight();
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
		if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewReference != null) {
            final ImageView imageView = imageViewReference.get();
            final LoadFileBitmapTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
            if (this == bitmapWorkerTask && imageView != null) {
                if (bitmap != null) {
	    			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    			imageView.setImageBitmap(bitmap);
                } else if (resID != 0) {
                	imageView.setScaleType(ImageView.ScaleType.CENTER);
                	imageView.setImageResource(resID);
                }
            }
        }
	}
	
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

	public String getFilePath() {
		if (file != null) {
			return file.getPath();
		}
		return null;
	}
}
