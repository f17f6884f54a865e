/*
 * Turns image files and views into bitmaps of bounded size, then into JPEG files or base64 PNG
 * text. Loading runs in two stages. decodeFile reads only the bounds and picks a power-of-two
 * subsampling with calculateSampleSize, so the decode needs less memory. createScaledBitmap then
 * draws the result into the exact fitted rectangle from calculateDstRect. copyImageFileWithScale
 * chains these with EXIF rotation and writeBitmapToFile, recycling each intermediate bitmap as
 * soon as it is replaced. Chart images are made by filling a chart view, sizing it by hand and
 * drawing it off screen.
 */
package com.pelromex.babytracker_android.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.component.ChartBaseView;
import com.pelromex.babytracker_android.component.ChartGrowthView;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.BTGrowthReferenceLineData;
import com.pelromex.babytracker_android.data_objects.BTLineChartData;
import com.pelromex.babytracker_android.data_objects.ChartGrowthViewParams;
import com.pelromex.babytracker_android.data_objects.ChartViewParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Bitmap helpers: decoding files at a size close to their target, scaling, rotating, saving,
 * snapshots of views and charts, and base64 for the HTML reports.
 */
public class BitmapUtilities {
    static final XLogger log = XLoggerFactory.getXLogger(BitmapUtilities.class);

    /**
     * CENTER keeps the aspect ratio and fits the picture inside the target size, centred; nothing
     * is cut off.
     */
    public enum ScalingLogic {
        CENTER
    }

    // Longest side in pixels a stored photo gets for each photo size setting.
    private static final int PhotoSizeSmall = 640;
    /**
     * Each size is used as both target width and height, so the longer side of the stored photo
     * ends at most at this value.
     */
    private static final int PhotoSizeMedium = 1024;
    private static final int PhotoSizeLarge = 1600;

    private BitmapUtilities() {}

    /**
     * Decodes the file with the largest power-of-two subsampling that still leaves the fitted side
     * at least the target size. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only outWidth and outHeight. For a file that cannot be decoded
        // these are not positive, so calculateSampleSize falls back to 1 and the second pass
        // returns null.
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // inSampleSize must be set between the bounds pass and the real decode; the decoder then
        // divides each side by it.
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap to fit inside dstWidth x dstHeight with its aspect ratio kept; the result
     * is the fitted size (one side equals the target, the other is at most the target).
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        Rect srcRect = new Rect(0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight());
        Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight);
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * Returns a copy turned clockwise by degrees; the source is recycled when a new bitmap is
     * made.
     */
    public static Bitmap rotateBitmap(Bitmap source, float degrees) {
        // Any multiple of 360, including negatives such as -360, returns the same object, so
        // callers cannot assume they get a new bitmap.
        if (source == null || degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // Recycling only when a different object came back keeps the returned bitmap valid if
        // createBitmap handed back the source itself.
        if (rotated != source) {
            source.recycle();
        }
        return rotated;
    }

    /**
     * Writes inFile to outFile as a JPEG no larger than the photo size setting, upright per its
     * EXIF orientation. With the actual size setting the picture keeps its pixels. Returns false
     * when the file cannot be read or written.
     */
    public static boolean copyImageFileWithScale(Context context, File inFile, File outFile) {
        log.entry("copyImageFileWithScale");
        // Stays 0 when there is no configuration or setting, and for any setting not listed. 0
        // selects a full-size copy.
        int maxSide = 0;
        Configuration configuration = SingletoneHolder.getInstance(context).getConfiguration();
        if (configuration != null && configuration.getPhotoSize() != null) {
            switch (configuration.getPhotoSize()) {
                case EasyLogPhotoSizeSmall:
                    maxSide = PhotoSizeSmall;
                    break;
                case EasyLogPhotoSizeMedium:
                    maxSide = PhotoSizeMedium;
                    break;
                case EasyLogPhotoSizeLarge:
                    maxSide = PhotoSizeLarge;
                    break;
                default:
                    maxSide = 0;
                    break;
            }
        }
        return copyImageFileWithScale(inFile, outFile, maxSide);
    }

    /** As above with the small photo size. */
    public static boolean copyImageFileWithScale(File inFile, File outFile) {
        return copyImageFileWithScale(inFile, outFile, PhotoSizeSmall);
    }

    /**
     * Returns false on a missing input, an image that cannot be decoded, or a failed write.
     * Example with maxSide 640 and a 4000x3000 photo: sampling by 4 decodes 1000x750, which is
     * over 640 and is scaled to 640x480. A 500x400 photo is copied at its own size and is never
     * enlarged.
     */
    private static boolean copyImageFileWithScale(File inFile, File outFile, int maxSide) {
        if (inFile == null || outFile == null || !inFile.exists()) {
            return false;
        }
        Bitmap bitmap;
        if (maxSide > 0) {
            Bitmap unscaled = decodeFile(inFile.getPath(), maxSide, maxSide, ScalingLogic.CENTER);
            if (unscaled == null) {
                return false;
            }
            if (unscaled.getWidth() > maxSide || unscaled.getHeight() > maxSide) {
                bitmap = createScaledBitmap(unscaled, maxSide, maxSide, ScalingLogic.CENTER);
                unscaled.recycle();
            } else {
                bitmap = unscaled;
            }
        } else {
            bitmap = BitmapFactory.decodeFile(inFile.getPath());
            if (bitmap == null) {
                return false;
            }
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // A failure reading EXIF is ignored, and the picture is kept as decoded.
        try {
            ExifInterface exif = new ExifInterface(inFile.getPath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception ignore) {
        }
        // Only the three pure rotations are applied; mirrored orientations are left as they are.
        // Rotating after scaling works on fewer pixels, and the square limit still holds when
        // width and height swap.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateBitmap(bitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateBitmap(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateBitmap(bitmap, 270);
                break;
        }
        boolean ret = writeBitmapToFile(bitmap, outFile);
        // Every earlier bitmap is already recycled, so this last one is freed once written,
        // whether or not the write worked.
        bitmap.recycle();
        return ret;
    }

    /**
     * Draws the view as it is now on screen into a new bitmap of its size; null when it has no
     * size yet.
     */
    public static Bitmap getBitmapFromView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // Areas the view does not paint stay transparent, unlike drawOffScreen, which fills white
        // first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /** Saves the bitmap as a JPEG; false when it is null or the file cannot be written. */
    public static boolean writeBitmapToFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90; JPEG has no alpha channel, so any transparency is lost.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            log.error("writeBitmapToFile: " + e.getMessage());
            return false;
        } finally {
            // Closing is always attempted, and a failure on close is ignored without changing the
            // result.
            if (out != null) try { out.close(); } catch (IOException ignore) { }
        }
    }

    /** Decodes an image file fitted into width x height; null when it cannot be read. */
    public static Bitmap loadImageFile(File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap unscaled = decodeFile(file.getPath(), width, height, ScalingLogic.CENTER);
        if (unscaled == null) {
            return null;
        }
        // Unlike copyImageFileWithScale, this always scales, so a small picture is enlarged to
        // fit. Example: 300x200 into 600x600 becomes 600x400.
        Bitmap bitmap = createScaledBitmap(unscaled, width, height, ScalingLogic.CENTER);
        unscaled.recycle();
        return bitmap;
    }

    /** PNG bytes of the bitmap in base64 (no line breaks); null for a null bitmap. */
    public static String base64EncodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect and transparency is kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /** Draws a line/bar chart from its parameters, off screen, into a white bitmap of rect's size. */
    public static Bitmap getChartImage(Context context, ChartViewParams params, Rect rect) {
        if (params == null) {
            return null;
        }
        // The view is never attached to a window. All its data comes from params, and
        // drawOffScreen gives it its size.
        ChartBaseView chartView = new ChartBaseView(context);
        // Null optional fields leave the view's own defaults in place. The two data lists must not
        // be null, because they are iterated directly.
        if (params.chartPeriodType != null) {
            chartView.setPeriodType(params.chartPeriodType);
        }
        if (params.chartReviewDay != null) {
            chartView.setReviewDay(params.chartReviewDay);
        }
        chartView.setBaseLineCount(params.chartBaseLineCount);
        chartView.setMin(params.chartMinValue);
        chartView.setMax(params.chartMaxValue);
        chartView.setyIsTime(params.chartYIsTime);
        if (params.chartYFormatString != null) {
            chartView.setyLabelFormatString(params.chartYFormatString);
        }
        // A report is a picture of the period, not of this moment.
        chartView.setShowCurrentTimeLine(false);
        for (BTLineChartData data : params.lineChartDataList) {
            chartView.addLineChartData(data);
        }
        for (BTBarChartData data : params.barChartDataList) {
            chartView.addBarChartData(data);
        }
        return drawOffScreen(chartView, rect);
    }

    /** Draws a growth chart from its parameters, off screen, into a white bitmap of rect's size. */
    public static Bitmap getGrowthChartImage(Context context, ChartGrowthViewParams params, Rect rect) {
        if (params == null) {
            return null;
        }
        ChartGrowthView chartView = new ChartGrowthView(context);
        if (params.birthDay != null) {
            chartView.setBirthday(params.birthDay);
        }
        chartView.setMin(params.chartMinValue);
        chartView.setMax(params.chartMaxValue);
        for (BTGrowthReferenceLineData data : params.referenceLineList) {
            chartView.addReferenceLine(data);
        }
        if (params.growthLineData != null) {
            chartView.addGrowthLine(params.growthLineData);
        }
        return drawOffScreen(chartView, rect);
    }

    private static Bitmap drawOffScreen(View view, Rect rect) {
        // Only the rect's width and height are used; its position is ignored.
        int width = rect.width();
        int height = rect.height();
        // An unattached view has no size until it is measured and laid out. EXACTLY forces the
        // given size, and without the layout call its width and height would stay 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB bitmap starts transparent, so white is filled first to give the chart a solid
        // background.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    // Power-of-two sample size that keeps the side that limits the fit at or above its target.
    private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        // Non-positive sizes, such as those from a failed bounds read, give 1, meaning no
        // subsampling.
        if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
            return 1;
        }
        final float srcAspect = (float) srcWidth / (float) srcHeight;
        final float dstAspect = (float) dstWidth / (float) dstHeight;
        int ratio;
        // The side that limits the fit sets the ratio, and integer division truncates it. Example:
        // 4000x3000 into 640x640 is wider, so the ratio is 4000/640 = 6 and the loop stops at 4,
        // leaving 1000x750, still at least 640 on the limiting side.
        if (srcAspect > dstAspect) {
            ratio = srcWidth / dstWidth;
        } else {
            ratio = srcHeight / dstHeight;
        }
        int sampleSize = 1;
        // Finds the largest power of two not above ratio. A ratio below 2, including 0 for an
        // image smaller than the target, gives 1.
        while (sampleSize * 2 <= ratio) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Fits the source aspect into dst, anchored at 0,0: a wider source fills dstWidth, otherwise
     * dstHeight is filled. Example: 1000x750 into 640x640 gives 640x480.
     */
    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        final float srcAspect = (float) srcWidth / (float) srcHeight;
        final float dstAspect = (float) dstWidth / (float) dstHeight;
        if (srcAspect > dstAspect) {
            // The max with 1 keeps a very thin image at least one pixel high. For example,
            // 10000x10 into 640x640 would otherwise get height 0.
            return new Rect(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
        } else {
            return new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
        }
    }
}
