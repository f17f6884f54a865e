/*
 * Loads an image from a content Uri on whatever thread runs it, straightens it using its EXIF
 * orientation, and writes it as a JPEG to a temporary photo file, optionally producing a scaled
 * copy in a second temporary file. The Uri is opened twice, once for the EXIF read and once for
 * decoding. Each outcome handled here ends by posting the resulting File, or null on failure, to
 * the DownloadCallback on the main looper, so the receiver can touch the UI.
 */
package com.pelromex.babytracker_android.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadTask implements Runnable {

	final private Activity act;
	final private Uri uri;
	/**
	 * Unboxed when the JPEG is written; the three-argument constructor sets it to true, so scaling
	 * is on unless the caller turns it off.
	 */
	private Boolean scale;
	final private DownloadCallback callback;
	
	public DownloadTask(Activity act, Uri uri, DownloadCallback callback) {
		this.act = act;
		this.uri = uri;
		this.callback = callback;
		this.scale = true;
	}
	
	public DownloadTask(Activity act, Uri uri, DownloadCallback callback, Boolean scale) {
		this.act = act;
		this.uri = uri;
		this.callback = callback;
		this.scale = scale;
	}
	
	@Override
	public void run() {
		// rotation in degrees taken from the EXIF orientation tag
		int orientation = 0;
        InputStream in = null;
        try {
            in = act.getContentResolver().openInputStream(uri);
            // Reading EXIF consumes this stream, which is why the image is decoded from a fresh
            // stream below; on IOException the orientation stays 0 and the image is used
            // unrotated.
            ExifInterface exifInterface = new ExifInterface(in);
            int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                	orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                	orientation = 180;
                	break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                	orientation = 270;
                    break;
                // Normal, missing and mirrored orientations all map to 0, so no rotation is
                // applied for them.
                default:
                	orientation = 0;
                    break;
            }
        } catch (IOException e) {
        } finally {
            if (in != null) try { in.close(); } catch (IOException e) { }
        }
		Bitmap src = null;
		try {
			in = act.getContentResolver().openInputStream(uri);
			src = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
        	src = null;
        } finally {
            if (in != null) try { in.close(); } catch (IOException e) { }
        }
		if (src != null && orientation != 0) {
			src = BitmapUtilities.rotateBitmap(src, orientation);
		}
		if (src != null) {
			File tmp1 = null;
			try {
				File tmp2 = null;
				tmp1 = URLUtility.getPhotoTmp1(act.getApplicationContext());
				tmp2 = URLUtility.getPhotoTmp2(act.getApplicationContext());
				if (tmp1 != null) {
					FileOutputStream out = new FileOutputStream(tmp1);
					src.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					// With scaling, the full-size JPEG in tmp1 is only an intermediate and the
					// caller receives tmp2; without scaling, tmp1 itself is delivered below.
					if (scale) {
						BitmapUtilities.copyImageFileWithScale(act.getApplicationContext(), tmp1, tmp2);
						final File file = tmp2;
						if (callback != null) {
							new Handler(act.getApplicationContext().getMainLooper()).post(new Runnable() {
						        @Override
						        public void run() {
						        	callback.callback(file);
						        }
						    });
						}
						return;
					}
				}
			} catch (Exception e) {
				if (callback != null) {
					final File file = null;
					new Handler(act.getApplicationContext().getMainLooper()).post(new Runnable() {
				        @Override
				        public void run() {
				        	callback.callback(file);
				        }
				    });
				}
				return;
			}
			// Reached when scaling is off or getPhotoTmp1 returned null; in the second case the
			// callback receives null.
			final File file = tmp1;
			if (callback != null) {
				new Handler(act.getApplicationContext().getMainLooper()).post(new Runnable() {
			        @Override
			        public void run() {
			        	callback.callback(file);
			        }
			    });
			}
			return;
		}
		if (callback != null) {
			final File file = null;
			new Handler(act.getApplicationContext().getMainLooper()).post(new Runnable() {
		        @Override
		        public void run() {
		        	callback.callback(file);
		        }
		    });
		}
		return;
	}

}
