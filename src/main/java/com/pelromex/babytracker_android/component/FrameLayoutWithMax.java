/*
 * Frame layout that caps its measured width and height at limits given as XML attributes, where 0
 * means no cap.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelromex.babytracker_android.R;

public class FrameLayoutWithMax extends FrameLayout {
    private int maxWidth = 0;
    private int maxHeight = 0;

    public FrameLayoutWithMax(Context context) {
        super(context);
    }
    public FrameLayoutWithMax(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this constructor reads the limits, so a layout built in code keeps both at 0 and is
        // never capped; the TypedArray is recycled in finally even if reading fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FrameLayoutWithMax, 0, 0);
        try {
            maxWidth = a.getDimensionPixelSize(R.styleable.FrameLayoutWithMax_maxWidth, 0);
            maxHeight = a.getDimensionPixelSize(R.styleable.FrameLayoutWithMax_maxHeight, 0);
        }
        finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (maxWidth > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Only the size is lowered and the parent's mode is kept: an AT_MOST 900 spec with
            // maxWidth 600 becomes AT_MOST 600, while offers at or below the cap pass unchanged.
            if (width > maxWidth) {
                int mode = MeasureSpec.getMode(widthMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
            }
        }

        if (maxHeight > 0) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (height > maxHeight) {
                int mode = MeasureSpec.getMode(heightMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, mode);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
