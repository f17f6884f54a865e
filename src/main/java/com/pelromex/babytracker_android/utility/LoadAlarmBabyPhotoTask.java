/*
 * Decodes a photo file off the UI thread and shows it in an ImageView, hiding a companion TextView
 * once a photo is displayed; both views are held weakly so a finished screen does not stay
 * reachable through the task.
 */
package com.pelromex.babytracker_android.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;

public class LoadAlarmBabyPhotoTask extends AsyncTask<File, Void, Bitmap> {

	private File file;
	private final WeakReference<ImageView> imageViewReference;
	private final WeakReference<TextView> textViewReference;
	
	public LoadAlarmBabyPhotoTask(ImageView imageView, TextView textView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		textViewReference = new WeakReference<TextView>(textView);
	}
	
	@Override
	protected Bitmap doInBackground(File... params) {
		file = params[0];
		if (file == null || !file.exists() || !file.isFile()) {
			return null;
		}
		// The view's measured size decides the decode: when both dimensions are known the file is
		// decoded to fit them, and when the view is gone or not yet measured (zero) the full-size
		// image is decoded.
		int imageViewWidth = 0;
		int imageViewHeight = 0;
		if (imageViewReference != null) {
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
		// A null bitmap (missing file or failed decode) leaves both the image and the text
		// untouched.
		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageBitmap(bitmap);
				if (textViewReference != null) {
					TextView textView = textViewReference.get();
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
