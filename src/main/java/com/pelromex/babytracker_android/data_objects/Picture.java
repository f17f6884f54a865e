/*
 * Describes a stored photo or video attached to an activity. It knows its file names, where its
 * files live in the app's picture directory, and how to load a cached thumbnail or a scaled,
 * EXIF-rotated full image. Rows are read from a Cursor and written through putValues; attached,
 * deleted and the thumbnail are held in memory only and are not written there.
 */
package com.pelromex.babytracker_android.data_objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.pelromex.babytracker_android.utility.BitmapUtilities;
import com.pelromex.babytracker_android.utility.URLUtility;

import java.io.File;

public class Picture extends BCObject {
    /**
     * Object ID of the activity this media belongs to.
     */
    private String activityID;
    private MediaType mediaType;
    /**
     * Base name without extension; the media type adds ".jpg" or ".mp4", and the thumbnail adds
     * "__thumbnail.jpg".
     */
    private String fileName;
    private boolean attached;
    private boolean deleted;

    /**
     * Transient, so the in-memory bitmap is left out of serialization and is never written to the
     * database.
     */
    private transient Bitmap thumbnail;

    /**
     * The file name defaults to the object ID, so each new picture gets a file name tied to its
     * own ID.
     */
    public Picture() {
        super();
        this.fileName = this.getObjectID();
        this.attached = false;
        this.mediaType = MediaType.MediaTypePicture;
        this.deleted = false;
    }

    public Picture(String objectID) {
        super(objectID);
        this.fileName = objectID;
        this.attached = false;
        this.mediaType = MediaType.MediaTypePicture;
        this.deleted = false;
    }

    public Picture(Picture other) {
        super(other);
        if (other != null) {
            this.fileName = other.getFileName();
            this.attached = other.isAttached();
            this.mediaType = other.getMediaType();
            this.activityID = other.getActivityID();
            this.deleted = other.isDeleted();
            this.thumbnail = other.thumbnail;
        }
    }

    /**
     * Reads columns 2 to 4. The media type is looked up by enum position, while putValues writes
     * mediaType.getValue(), so the two must produce the same number. attached keeps its default of
     * false.
     */
    public Picture(Cursor cursor) {
        super(cursor);
        this.activityID = cursor.getString(2);
        this.mediaType = MediaType.values()[cursor.getInt(3)];
        this.fileName = cursor.getString(4);
        this.deleted = false;
    }


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getActivityID() {
        return activityID;
    }

    public void setActivityID(String activityID) {
        this.activityID = activityID;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isAttached() {
        return attached;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    /**
     * For example a picture named "abc" maps to "abc.jpg" and a video to "abc.mp4"; any other
     * media type keeps the bare name.
     */
    public String getFileFullName() {
        String lastPortion = this.getFileName();
        MediaType mediaType = this.getMediaType();
        switch (mediaType) {
        case MediaTypePicture:
            return lastPortion + ".jpg";
        case MediaTypeVideo:
            return lastPortion + ".mp4";
        default:
            return lastPortion;
        }
    }

    public String getThumbnailFullName() {
        return this.getFileName()+"__thumbnail.jpg";
    }

    /**
     * Returns null when the app picture directory is unavailable; callers must check before using
     * the File.
     */
    public File getPictureFile(Context context) {
        File dir = URLUtility.getAppPictureDirectory(context);
        if ( dir != null) {
            return new File(dir, getFileFullName());
        } else {
            return dir;
        }
    }

    public File getThumbnailFile(Context context) {
        File dir = URLUtility.getAppPictureDirectory(context);
        if (dir != null) {
            return new File(dir, getThumbnailFullName());
        } else {
            return dir;
        }
    }

    /**
     * When no bitmap has been set, decodes the thumbnail file on every call without storing it in
     * the field. Returns null when the directory is missing or the file does not exist.
     */
    public Bitmap getThumbnail(Context context) {
        if (thumbnail == null) {
            File file = getThumbnailFile(context);
            if (file != null && file.exists() && file.isFile()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return BitmapFactory.decodeFile(file.getPath(), options);
            } else {
                return null;
            }
        }
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void putValues(ContentValues values) {
        super.putValues(values);
        values.put("ActivityID", this.activityID);
        values.put("Type", this.mediaType.getValue());
        values.put("FileName", this.fileName);
    }

    /**
     * Decodes the image at most at the larger bound, scales it to fit, then rotates it by its EXIF
     * orientation. Returns null for a zero bound, a missing directory or a failed decode.
     */
    public Bitmap getFullSizeImage(Context context, int maxWidth, int maxHeight) {
        if (maxWidth == 0 || maxHeight == 0) {
            return null;
        }
        final File imageFile = getPictureFile(context);
        if (imageFile == null) {
            return null;
        }
        // Starts as the normal orientation, so if EXIF cannot be read the image is scaled and
        // returned unrotated.
        int orientation = 1;
        try {
            ExifInterface ei = new ExifInterface(imageFile.getPath());
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {

        }
        // Decoding with the larger side as both bounds keeps enough detail whichever way the image
        // is later rotated.
        int boundaryToDecode = maxWidth>maxHeight?maxWidth:maxHeight;
        Bitmap unscaledBitmap = BitmapUtilities.decodeFile(imageFile.getPath(), boundaryToDecode, boundaryToDecode, BitmapUtilities.ScalingLogic.CENTER);
        if (unscaledBitmap == null) {
            return null;
        }
        // Rotated images swap their sides, so stretch the longer side to keep the aspect ratio
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            // Example: a 800x600 target with a 90 degree rotation becomes 1066x800 after scaling,
            // and 800x1066 after rotation. A square target is left unchanged.
            if (maxWidth > maxHeight) {
                int tmp = maxWidth;
                maxWidth = (int)((float)maxWidth * (float)maxWidth / maxHeight);
                maxHeight = tmp;
            } else if (maxWidth < maxHeight) {
                int tmp = maxHeight;
                maxHeight = (int)((float)maxHeight * (float)maxHeight / maxWidth);
                maxWidth = tmp;
            }
        }
        Bitmap scaledBitmap = BitmapUtilities.createScaledBitmap(unscaledBitmap, maxWidth, maxHeight, BitmapUtilities.ScalingLogic.CENTER);
        // Recycled because only the scaled bitmap is used from here on.
        unscaledBitmap.recycle();
        Bitmap finalBitmap = scaledBitmap;
        // Orientations other than 90, 180 and 270, including mirrored ones, return the scaled
        // bitmap unrotated.
        switch(orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
            finalBitmap = BitmapUtilities.rotateBitmap(scaledBitmap, 90f);
            break;

        case ExifInterface.ORIENTATION_ROTATE_180:
            finalBitmap = BitmapUtilities.rotateBitmap(scaledBitmap, 180f);
            break;

        case ExifInterface.ORIENTATION_ROTATE_270:
            finalBitmap = BitmapUtilities.rotateBitmap(scaledBitmap, 270f);
            break;
        }
        return finalBitmap;

    }

}
