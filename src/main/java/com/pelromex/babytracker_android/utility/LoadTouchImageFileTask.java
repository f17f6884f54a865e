/*
 * Decodes an image file on a background thread into a bitmap sized from a TouchImageView's
 * measured size and turned upright by its EXIF orientation. On the UI thread it then shows the
 * bitmap in that view, reset to center crop at zoom 1.0. The view is held weakly, so a view that
 * is gone by then is skipped. The file is kept from doInBackground and, if requested, deleted in
 * onPostExecute whether or not a bitmap was produced.
 */
package com.pelromex.babytracker_android.utility;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.pelromex.babytracker_android.component.TouchImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public class LoadTouchImageFileTask extends AsyncTask<File, Void, Bitmap> {

    private final WeakReference<TouchImageView> imageViewReference;
    private boolean deleteFile = false;
    /**
     * Set on the background thread in doInBackground and read afterwards in onPostExecute, so the
     * file to delete is the one that was decoded.
     */
    private File file;

    public LoadTouchImageFileTask(TouchImageView imageView, boolean deleteFile) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<TouchImageView>(imageView);
        this.deleteFile = deleteFile;
    }
    
    @Override
    protected Bitmap doInBackground(File... params) {
        // Only the first argument is used, so execute must be given at least one file; a null or
        // missing file gives a null result.
        this.file = params[0];
        if (file != null && file.exists() && file.isFile()) {
            int viewWidth = 0;
            int viewHeight = 0;
            TouchImageView imageView;
            if ( imageViewReference != null &&
                 (imageView = imageViewReference.get()) != null) {
                viewWidth = imageView.getMeasuredWidth();
                viewHeight = imageView.getMeasuredHeight();
            }
            
            // Null is returned only when both sides are zero, meaning the view has not been laid
            // out yet.
            if (viewWidth == 0 && viewHeight == 0) {
                // view size layout is not ready
                return null;
            } else {
                // read orientation info from exif
                int orientation = ExifInterface.ORIENTATION_NORMAL;
                try {
                    ExifInterface exif = new ExifInterface(file.getPath());
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } catch (Exception ignore) {
                }
                // The decode box is a square of the longer view side, e.g. an 800x480 view decodes
                // within 800x800.
                int sampling = viewWidth > viewHeight ? viewWidth : viewHeight;
                Bitmap unscaledBitmap = BitmapUtilities.decodeFile(file.getPath(), sampling, sampling, BitmapUtilities.ScalingLogic.CENTER);
                if (unscaledBitmap == null) {
                    return null;
                } else {
                    // For a 90 or 270 turn, the pre-rotation box keeps the view's aspect ratio but
                    // is enlarged so its short side equals the view's long side. E.g. 800x480
                    // becomes 1333x800, and the rotated result is 800x1333. Square views are left
                    // unchanged.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                        orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        if (viewWidth > viewHeight) {
                            int tmp = viewWidth;
                            viewWidth = (int)((float)viewWidth * (float)viewWidth / (float)viewHeight);
                            viewHeight = tmp;
                        } else if (viewWidth < viewHeight) {
                            int tmp = viewHeight;
                            viewHeight = (int)((float)viewHeight * (float)viewHeight / (float)viewWidth);
                            viewWidth = tmp;
                        }
                    }
                    Bitmap bitmap = BitmapUtilities.createScaledBitmap(unscaledBitmap, viewWidth, viewHeight, BitmapUtilities.ScalingLogic.CENTER);
                    // The decoded source is no longer needed once the scaled copy exists.
                    unscaledBitmap.recycle();
                    // Rotation happens after scaling. Orientations other than these three, such as
                    // normal or mirrored, are shown as decoded.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90 :
                            bitmap = BitmapUtilities.rotateBitmap(bitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270 :
                            bitmap = BitmapUtilities.rotateBitmap(bitmap, 270);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180 :
                            bitmap = BitmapUtilities.rotateBitmap(bitmap, 180);
                            break;
                    }
                    return bitmap;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewReference != null) {
            TouchImageView imageView = imageViewReference.get();
            // If no bitmap was produced or the view is gone, nothing is displayed, but the file is
            // still deleted below.
            if (bitmap != null && imageView != null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setZoom(1.0f);
                imageView.setImageBitmap(bitmap);
            }
            if (deleteFile && file != null) {
                try {
                    // The boolean result of delete is ignored.
                    file.delete();
                } catch (Exception ignore) {
                }
            }
        }
    }

}
