/*
 * The same pairing as AsyncDrawable, but it holds a LoadFileBitmapForImageButtonTask, so an image
 * button's drawable can report the task loading its bitmap.
 */
package com.pelromex.babytracker_android.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class AsyncDrawableForImageButton extends BitmapDrawable {
    /**
     * Weak, so the drawable never keeps the task alive on its own; after collection the getter
     * yields null, which callers must handle.
     */
    private final WeakReference<LoadFileBitmapForImageButtonTask> bitmapWorkerTaskReference;

    public AsyncDrawableForImageButton(Resources res, Bitmap bitmap,
                         LoadFileBitmapForImageButtonTask bitmapWorkerTask) {
        super(res, bitmap);
        bitmapWorkerTaskReference = new WeakReference<LoadFileBitmapForImageButtonTask>(bitmapWorkerTask);
    }

    public LoadFileBitmapForImageButtonTask getBitmapWorkerTask() {
        return bitmapWorkerTaskReference.get();
    }
}
