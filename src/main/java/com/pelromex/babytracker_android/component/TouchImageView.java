/*
 * Keeps one Matrix as the image's transform. fitImage rebuilds it from scratch (cover scale ×
 * zoom, centred) whenever a new drawable, a new view size or setZoom sets resetPending; the
 * gesture detectors only add changes on top of it. After every pan or pinch, fixTranslation pushes
 * the picture back over any uncovered edge before the matrix is applied and the listener is told.
 * Touches go to the scale detector first, and the pan detector sees them only when no pinch is in
 * progress.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelromex.babytracker_android.utility.LoadTouchImageFileTask;

import java.io.File;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Image view whose picture the user can pan with one finger and zoom with two. The picture
 * always covers the view (as CENTER_CROP) at zoom 1, and the listener hears every move, so the
 * owner can keep what is visible (a snapshot of the view) as the edited photo.
 */
public class TouchImageView extends AppCompatImageView {
    static final XLogger log = XLoggerFactory.getXLogger(TouchImageView.class);

    public interface OnTouchImageViewListener {
        void onMove();
    }

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    private final Matrix matrix = new Matrix();
    /**
     * Current multiplier over the cover fit, kept within MIN_ZOOM..MAX_ZOOM.
     */
    private float zoom = 1f;
    // Pending zoom set before the view or the picture had a size; applied on the next layout.
    private boolean resetPending = true;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnTouchImageViewListener touchImageViewListener = null;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
                // The factor is recomputed after clamping so the matrix and zoom stay in step. For
                // example, zoom 2.8 × 1.2 = 3.36 clamps to 3, giving factor 3 / 2.8 ≈ 1.07.
                factor = newZoom / zoom;
                zoom = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                setImageMatrix(matrix);
                notifyMove();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report onScroll for the
                // gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are old minus new positions, so they are negated to move the
                // picture with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                fixTranslation();
                setImageMatrix(matrix);
                notifyMove();
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener l) {
        touchImageViewListener = l;
    }

    /**
     * Loads the file in the background, sized to this view and turned upright; deleteFile removes
     * the file once it is shown (a camera temp file).
     */
    public void loadImageFile(File file, boolean deleteFile) {
        log.entry("loadImageFile");
        LoadTouchImageFileTask task = new LoadTouchImageFileTask(this, deleteFile);
        task.execute(file);
    }

    /**
     * Zooms to the given scale over the cover fit (1 = the picture just covers the view),
     * centred.
     */
    public void setZoom(float scale) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        // If the view or the picture has no size yet, the flag stays set until onSizeChanged or
        // setImageDrawable runs fitImage again.
        resetPending = true;
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture resets the pan but keeps the current zoom.
        resetPending = true;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetPending = true;
        fitImage();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // matrix can still be null when the superclass constructor sets a drawable, because field
        // initialisers have not run yet.
        if (!resetPending || d == null || matrix == null || viewWidth == 0 || viewHeight == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        resetPending = false;
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // Cover the view, then apply the zoom around the centre.
        float base = Math.max(viewWidth / dw, viewHeight / dh);
        float scale = base * zoom;
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    // Keeps the picture covering the view: no empty border may show after a pan or zoom.
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // Since zoom >= 1 keeps the picture at least as large as the view, at most one side per
        // axis can be uncovered. For example, rect.left = 20 gives dx = -20.
        if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    private void notifyMove() {
        if (touchImageViewListener != null) {
            touchImageViewListener.onMove();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture there is nothing to move, so the default handling applies.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumes the touch while a picture is shown.
        return true;
    }
}
