/*
 * Loads the main baby photo in the background into a weakly held ImageView and then reports the
 * bitmap to an optional callback. A decoded photo is shown cropped with no vertical offset;
 * otherwise a default picture is shown centered and the view is pushed down by half the status bar
 * height.
 */
package com.pelromex.babytracker_android.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.pelromex.babytracker_android.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class LoadMainBabyPhotoTask4 extends AsyncTask<File, Void, Bitmap> {

	private File file;
	private final WeakReference<ImageView> imageViewReference;
	/**
	 * May be null; when set, it runs on the UI thread after the view is updated, and it also runs
	 * when the view is gone or the bitmap is null.
	 */
	private final BitmapCallback callback;
	
	public LoadMainBabyPhotoTask4(ImageView imageView, BitmapCallback callback) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.callback = callback;
	}
	
	@Override
	protected Bitmap doInBackground(File... params) {
		file = params[0];
		if (file == null || !file.exists() || !file.isFile()) {
			return null;
		}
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
		if (imageViewReference != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				if (bitmap != null) {
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setImageBitmap(bitmap);
					// Undoes any offset left over from an earlier default picture.
					imageView.setTranslationY(0.0f);
				} else {
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					imageView.setImageResource(R.drawable.default_baby_photo50x60);
					WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(imageView);
					int statusBarHeight = 0;
					if (insets != null) {
						// Uses the status bar's top inset; when the view has no root insets the
						// offset stays 0. For example, a 96 pixel status bar moves the default
						// picture down 48 pixels.
						Insets windowInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
						statusBarHeight = windowInsets.top;
					}
					imageView.setTranslationY(statusBarHeight / 2.0f);
				}
			}
		}
		if (callback != null) {
			callback.onBitmapLoaded(bitmap);
		}
	}

	public interface BitmapCallback {
		void onBitmapLoaded(Bitmap bitmap);
	}
}
