/*
 * Loads the main baby photo file in the background into a weakly held ImageView, showing it
 * cropped to fill or, if the file is missing or cannot be decoded, a default baby picture.
 * Alongside the image it changes the view's bottom margin, clearing it for a real photo and
 * setting it to the home title height for the default picture.
 */
package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelromex.babytracker_android.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class LoadMainBabyPhotoTask extends AsyncTask<File, Void, Bitmap> {

	private Context context;
	private File file;
	private final WeakReference<ImageView> imageViewReference;
	
	public LoadMainBabyPhotoTask(Context context, ImageView imageView) {
		// Only the application context is kept; it is used solely to read a dimension in
		// onPostExecute.
		this.context = context.getApplicationContext();
		imageViewReference = new WeakReference<ImageView>(imageView);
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
		// A zero measured size, or a view already collected, leads to a full-size decode.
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
	    			// The view's layout params must be MarginLayoutParams or this cast throws;
	    			// they are changed in place, and a null value just skips the margin change.
	    			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)imageView.getLayoutParams();
	    			if (layoutParams != null) {
	    				layoutParams.bottomMargin = 0;
	    			}
	    			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setImageBitmap(bitmap);
	    		} else {
	    			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)imageView.getLayoutParams();
	    			if (layoutParams != null) {
	    				layoutParams.bottomMargin = (int)context.getResources().getDimension(R.dimen.home_title_height);
	    			}
	    			imageView.setScaleType(ImageView.ScaleType.CENTER);
					imageView.setImageResource(R.drawable.default_baby_photo50x60);
	    		}
			}
		}
	}

}
