package com.pelromex.babytracker_android.btai;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.pelromex.babytracker_android.R;

/**
 * Separator: a hairline gray rule with a small chevron. Expanded, the chevron points up near the
 * right end of the line; collapsed, the line shrinks into a lone downward V at the center.
 * Changes can morph between the two shapes on a 300 ms ease-in-out tween.
 * <p>
 * The view reports 37 dp tall; the drawn line stays at the vertical center.
 */
public class BTAIFoldLineView extends View {
    /**
     * The path is reset and refilled on every draw instead of being allocated per frame.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;

    private boolean selected;
    /**
     * 0 draws the expanded rule with the up chevron; 1 draws the collapsed V. Values in between
     * are mid-tween.
     */
    private float morph;
    private ValueAnimator animator;

    public BTAIFoldLineView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        init();
    }

    public BTAIFoldLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        init();
    }

    public BTAIFoldLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f * density);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        TypedValue tv = new TypedValue();
        // Falls back to a fixed light gray when the theme does not define veryLightGray.
        if (getContext().getTheme().resolveAttribute(R.attr.veryLightGray, tv, true)) {
            paint.setColor(tv.data);
        } else {
            paint.setColor(Color.rgb(230, 230, 230));
        }

        // Clickable so taps register here. This class itself never toggles the state on click.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored, so the view is always 37 dp tall whatever the parent offers.
        setMeasuredDimension(width, (int) (37f * density));
    }

    /** Whether the line currently shows the collapsed V. */
    public boolean isCollapsed() {
        return selected;
    }

    /**
     * @param selected whether the line shows the collapsed V
     * @param animate  true to morph smoothly instead of jumping (only while attached),
     *                 starting from the current shape and cancelling any tween in flight
     */
    public void setCollapsed(boolean selected, boolean animate) {
        // Returning on an unchanged state avoids restarting a tween that is already heading there.
        if (this.selected == selected) return;
        this.selected = selected;
        if (animator != null) animator.cancel();
        if (animate && isAttachedToWindow()) {
            // Starts from the current morph, so reversing mid-tween continues from the visible
            // shape without a jump.
            animator = ValueAnimator.ofFloat(morph, selected ? 1f : 0f);
            animator.setDuration(300);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(a -> {
                morph = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            // Also the path taken while detached, because an animator there would not produce
            // frames.
            morph = selected ? 1f : 0f;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float y = getHeight() / 2f;
        float vSpan = 8f * density;
        float vDepth = 6f * density;

        // The kink moves from near the right edge to the center as the line collapses.
        float kinkX = lerp(w - (12f * density) - (32f * density), w / 2f, morph);

        // The ends converge to w/2 ± vSpan, so the flat segments vanish when fully collapsed and
        // only the V remains.
        float leftEnd = lerp(0f, w / 2f - vSpan, morph);
        float rightEnd = lerp(w, w / 2f + vSpan, morph);
        // The kink sits above the line (an up chevron) when expanded and below it when collapsed.
        // It passes through flat at morph 0.5.
        float kinkY = lerp(y - vDepth, y + vDepth, morph);

        path.reset();
        path.moveTo(leftEnd, y);
        path.lineTo(kinkX - vSpan, y);
        path.lineTo(kinkX, kinkY);
        path.lineTo(kinkX + vSpan, y);
        path.lineTo(rightEnd, y);

        canvas.drawPath(path, paint);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
