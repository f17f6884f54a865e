/*
 * Copies the app's full-size picture files into the shared MediaStore image collection in the
 * background, and gives the number of copies that finished to a listener on the main thread. Each
 * eligible file gets a new MediaStore row with fixed metadata, and its bytes are streamed into
 * that row's output stream.
 */
package com.pelromex.babytracker_android.utility;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.utils.IOUtils;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class CopyPhotoTask extends AsyncTask<Void, Integer, Integer>{
    static final XLogger log = XLoggerFactory.getXLogger(CopyPhotoTask.class);
    private Context context;
    private CopyPhototListener listener;

    public CopyPhotoTask(Context context, CopyPhototListener listener){
        log.entry("CopyPhotoTask");
        this.context = context.getApplicationContext();
        this.listener = listener;
     }

    @Override
    protected Integer doInBackground(Void... nothing) {
        log.entry("doInBackground");
        int nPhoto = 0;
        File[] files = URLUtility.getAppAllPictures(context);
        for (File file: files) {
            // Directories and files whose names end in ThumbnailPost are skipped, so only
            // full-size pictures are copied.
            if (!file.getName().endsWith(DefaultValues.ThumbnailPost) && file.isDirectory() == false) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "BabyTracker");
                values.put(MediaStore.Images.Media.BUCKET_ID, "BabyTracker");
                values.put(MediaStore.Images.Media.DESCRIPTION, "");
                // Every row is labeled image/jpeg with title and bucket "BabyTracker", whatever
                // the source file holds.
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                Uri picUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                OutputStream imageOut = null;
                InputStream inStream = null;

                try {
                    imageOut = context.getContentResolver().openOutputStream(picUri);
                    inStream = new FileInputStream(file);
                    IOUtils.copy(inStream, imageOut);
                    // Each stream is set to null after a normal close, so the finally block won't
                    // close it a second time. nPhoto counts a file only once both closes succeed;
                    // a file that fails anywhere is left out of the count.
                    inStream.close();
                    inStream = null;
                    imageOut.close();
                    imageOut = null;
                    nPhoto++;
                } catch (Exception e) {
                } finally {
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (Exception e) {}
                    }
                    if (imageOut != null) {
                        try {
                            imageOut.close();
                        } catch (Exception e) {}
                    }
                }
            }
        }
        // The count returned is the number of photos copied.
        return Integer.valueOf(nPhoto);
    }

    @Override
    protected void onPostExecute(Integer n) {
        log.entry("onPostExecute");
        super.onPostExecute(n);
        if (listener != null) {
            // The listener receives the count as a plain int; if no listener was given, the count
            // is dropped.
            listener.onCopyPhotoDone(n.intValue());
        }
    }

    static public interface CopyPhototListener {
        void onCopyPhotoDone(int n);
    }
}
