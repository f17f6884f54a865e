/*
 * A bitmap drawable that also records which LoadFileBitmapTask is filling it, so code holding the
 * drawable can ask for that task.
 */
package com.pelromex.babytracker_android.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class AsyncDrawable extends BitmapDrawable {
    /**
     * Weak, so the drawable does not keep the task reachable; once the task is collected,
     * getBitmapWorkerTask returns null.
     */
    private final WeakReference<LoadFileBitmapTask> bitmapWorkerTaskReference;

    public AsyncDrawable(Resources res, Bitmap bitmap,
                         LoadFileBitmapTask bitmapWorkerTask) {
        super(res, bitmap);
        bitmapWorkerTaskReference = new WeakReference<LoadFileBitmapTask>(bitmapWorkerTask);
    }

    public LoadFileBitmapTask getBitmapWorkerTask() {
        return bitmapWorkerTaskReference.get();
    }
}
