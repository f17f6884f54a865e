/*
 * Draws a horizontal sleep timeline in one of two modes: ONSET runs from wake-up through the
 * p25–p75 onset range with a p50 marker, and DURATION runs from sleep start through elapsed sleep,
 * remaining time and an optional predicted wake window. Callers pass times in epoch seconds
 * through updateOnset or updateDuration; each call switches the mode, stores only that mode's
 * fields plus currentTime, then requests layout and a redraw. onMeasure sizes the height from a
 * top "now" label row, the axis zone and a bottom time-label row. onDraw maps each time to an x
 * position across the view's width and paints bars, dots and labels, hiding labels that would
 * collide.
 */
package com.pelromex.babytracker_android.btai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelromex.babytracker_android.R;

import java.util.Date;

public class BTAITimelineView extends View {

    /**
     * NONE holds until the first update call, and onDraw draws nothing while it lasts.
     */
    private enum Mode { NONE, ONSET, DURATION }

    private Mode mode = Mode.NONE;

    /**
     * Times are epoch seconds, because formatTime multiplies by 1000 for Date; null means unknown.
     * ONSET and DURATION keep separate fields, while currentTime is shared and is non-null after
     * any update call because both update methods take it as a primitive.
     */
    private Double wakeUpTime;
    private Double sleepStartTime;
    private Double currentTime;
    private Double p25Time;
    private Double p50Time;
    private Double p75Time;
    private Double predictedWakeTime;
    /**
     * updateDuration keeps these ordered so low <= high, or sets both to null.
     */
    private Double predictedWakeLowTime;
    private Double predictedWakeHighTime;
    private boolean showsCaptions = true;

    private int trackColor = Color.rgb(237, 237, 237);
    static final int SLEEP_GREEN = Color.rgb(68, 160, 106);
    private static final int SLEEP_MINT = Color.rgb(142, 221, 194);
    private int rangeColor = SLEEP_GREEN;
    private int remainingRangeColor = SLEEP_MINT;
    private int markerDotColor = Color.WHITE;
    private int currentDotBorderColor = Color.rgb(224, 224, 224);
    /**
     * Resolved from the theme in init and used for both the current dot and the "now" label.
     */
    private int currentDotColor;
    private int labelColor = Color.DKGRAY;

    /**
     * Every dimension below is a dp value converted to pixels with this density.
     */
    private final float density;
    private final float trackHeight;
    private final float rangeHeight;
    private final float currentDotSize;
    private final float currentDotBorderWidth;
    private final float markerDotSize;
    private final float labelSpacing;
    private final float bottomLabelSpacing;
    private final float axisRightInset = 0f;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint topLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by each draw of the wake-window progress fill and reset before each use.
     */
    private final Path cornerPath = new Path();

    public BTAITimelineView(Context context) {
        super(context);
        // Density must be assigned before the dp() calls below, since dp reads it.
        density = getResources().getDisplayMetrics().density;
        trackHeight = dp(2);
        rangeHeight = dp(6);
        currentDotSize = dp(12);
        currentDotBorderWidth = dp(2);
        markerDotSize = dp(3);
        labelSpacing = dp(2);
        bottomLabelSpacing = dp(2);
        init();
    }

    public BTAITimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackHeight = dp(2);
        rangeHeight = dp(6);
        currentDotSize = dp(12);
        currentDotBorderWidth = dp(2);
        markerDotSize = dp(3);
        labelSpacing = dp(2);
        bottomLabelSpacing = dp(2);
        init();
    }

    public BTAITimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        trackHeight = dp(2);
        rangeHeight = dp(6);
        currentDotSize = dp(12);
        currentDotBorderWidth = dp(2);
        markerDotSize = dp(3);
        labelSpacing = dp(2);
        bottomLabelSpacing = dp(2);
        init();
    }

    /**
     * labelColor is replaced only when textDarkGray resolves, so otherwise it stays DKGRAY.
     */
    private void init() {
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.theme_color, tv, true);
        currentDotColor = tv.data;

        if (getContext().getTheme().resolveAttribute(R.attr.textDarkGray, tv, true)) {
            labelColor = tv.data;
        }

        // Both label paints use 10sp text, and the top paint is bold for the "now" label.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, getResources().getDisplayMetrics());
        labelPaint.setTextSize(textSize);
        topLabelPaint.setTextSize(textSize);
        topLabelPaint.setFakeBoldText(true);
        // strokePaint draws only the ring around the current dot.
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    private float dp(float value) {
        return value * density;
    }

    // Rounds a time in seconds to the nearest five minutes.
    static double round5(double date) {
        // Example: 1000 s / 300 = 3.33, which rounds to 3 and gives 900 s (15 minutes).
        return Math.round(date / 300.0) * 300.0;
    }

    public void updateOnset(Double wakeUpDate, double currentDate, Double p25, Double p50, Double p75) {
        mode = Mode.ONSET;
        wakeUpTime = wakeUpDate;
        currentTime = currentDate;
        p25Time = p25;
        p50Time = p50;
        p75Time = p75;
        // requestLayout is needed because topZoneHeight changes from 0 to a label height once
        // currentTime is set.
        requestLayout();
        invalidate();
    }

    /**
     * Reversed bounds are swapped, so low 7200 and high 3600 become 3600 and 7200. If either bound
     * is missing, both are cleared, which turns hasWakeWindow off.
     */
    public void updateDuration(Double sleepStartDate, double currentDate, Double predictedWake, Double predictedWakeLow, Double predictedWakeHigh) {
        mode = Mode.DURATION;
        sleepStartTime = sleepStartDate;
        currentTime = currentDate;
        predictedWakeTime = predictedWake;

        if (predictedWakeLow != null && predictedWakeHigh != null) {
            predictedWakeLowTime = Math.min(predictedWakeLow, predictedWakeHigh);
            predictedWakeHighTime = Math.max(predictedWakeLow, predictedWakeHigh);
        } else {
            predictedWakeLowTime = null;
            predictedWakeHighTime = null;
        }

        requestLayout();
        invalidate();
    }

    public void setShowsCaptions(boolean showsCaptions) {
        this.showsCaptions = showsCaptions;
        // Only a redraw is needed, because captions share the top row and do not change the
        // measured height.
        invalidate();
    }

    private Double axisStart() {
        return mode == Mode.ONSET ? wakeUpTime : sleepStartTime;
    }

    /**
     * ONSET ends at p75. DURATION ends at the window's high bound, or at predictedWake when there
     * is no window. The end extends to currentTime when that is later, so the now dot stays on the
     * axis: with p75 5000 and current 6000 the end is 6000.
     */
    private Double axisEnd() {
        Double baseEnd = mode == Mode.ONSET ? p75Time : (hasWakeWindow() ? predictedWakeHighTime : predictedWakeTime);
        if (currentTime != null && (baseEnd == null || currentTime > baseEnd)) {
            return currentTime;
        }
        return baseEnd;
    }

    private boolean hasWakeWindow() {
        return mode == Mode.DURATION &&
                predictedWakeLowTime != null &&
                predictedWakeHighTime != null;
    }

    /**
     * In ONSET, p50 is clamped into [p25, p75], so p50 9000 with p75 8000 gives 8000. In DURATION
     * the marker exists only with a wake window, and predictedWake is clamped into [low, high].
     */
    private Double markerDotDate() {
        if (mode == Mode.ONSET) {
            Double onsetMarkerDate = p50Time;
            if (onsetMarkerDate != null && p25Time != null) {
                onsetMarkerDate = Math.max(onsetMarkerDate, p25Time);
            }
            if (onsetMarkerDate != null && p75Time != null) {
                onsetMarkerDate = Math.min(onsetMarkerDate, p75Time);
            }
            return onsetMarkerDate;
        } else if (!hasWakeWindow()) {
            return null;
        }

        Double durationMarkerDate = predictedWakeTime;
        if (durationMarkerDate != null) {
            durationMarkerDate = Math.max(durationMarkerDate, predictedWakeLowTime);
            durationMarkerDate = Math.min(durationMarkerDate, predictedWakeHighTime);
        }
        return durationMarkerDate;
    }

    private float labelHeight(Paint paint) {
        // The ascent is negative, so descent minus ascent is the full line height, rounded up to
        // whole pixels.
        return (float) Math.ceil(paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
    }

    private float axisZoneHeight() {
        // With the dimensions set in the constructors, the 12dp current dot is the tallest item
        // and sets the zone height.
        float dotProfile = Math.max(currentDotSize, markerDotSize);
        float barProfile = Math.max(trackHeight, rangeHeight);
        return Math.max(dotProfile, barProfile);
    }

    private float topZoneHeight() {
        // With no current time there is no "now" label, so the top row takes no space.
        if (currentTime == null) {
            return 0f;
        }
        return labelHeight(topLabelPaint) + labelSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken straight from the spec. The height adds the top row, the axis zone, a
        // 2dp gap and the bottom label row.
        float contentHeight = topZoneHeight() + axisZoneHeight() + bottomLabelSpacing + labelHeight(labelPaint);
        setMeasuredDimension(width, (int) Math.ceil(contentHeight));
    }

    private float xForDate(double date, double start, double span, float chartWidth) {
        // The ratio is clamped to [0, 1], so times outside the axis pin to its edges. With span
        // 3600 and width 300, date 900 maps to 75 and date 5000 maps to 300. onDraw guarantees
        // span > 0.
        double ratio = Math.min(Math.max((date - start) / span, 0.0), 1.0);
        return (float) (chartWidth * ratio);
    }

    private String formatTime(double date) {
        // DateFormat.getTimeFormat follows the device's 12/24-hour setting.
        return DateFormat.getTimeFormat(getContext()).format(new Date((long)(date * 1000)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mode == Mode.NONE) {
            return;
        }

        Double start = axisStart();
        Double end = axisEnd();
        float width = getWidth();
        // Drawing is skipped until both axis bounds exist and the view has been laid out with a
        // width.
        if (start == null || end == null || width <= 0f) {
            return;
        }

        double startValue = start;
        double span = end - startValue;
        // A zero or negative span would divide by zero or invert the axis in xForDate.
        if (span <= 0) {
            return;
        }

        float leftInset = 0f;
        float chartWidth = Math.max(width - leftInset - axisRightInset, 1f);
        float topZone = topZoneHeight();
        float axisY = topZone + axisZoneHeight() / 2f;
        float bottomZoneY = topZone + axisZoneHeight() + bottomLabelSpacing;
        // This is the same test as hasWakeWindow(), which already checks for DURATION.
        boolean usesWakeWindow = mode == Mode.DURATION && hasWakeWindow();
        // With a wake window, the remaining bar is thin and the window bar has full range height.
        // Without one, the remaining bar uses rangeHeight and the shallow height is 0.625 × 6dp =
        // 3.75dp.
        float remainingTrackHeight = usesWakeWindow ? trackHeight : rangeHeight;
        float remainingShallowHeight = rangeHeight * (usesWakeWindow ? 1.0f : 0.625f);
        float predictedRangeHeight = mode == Mode.DURATION ? trackHeight : rangeHeight;

        // Only ONSET draws the gray background track, and it spans the full width.
        if (mode == Mode.ONSET) {
            fillPaint.setColor(trackColor);
            RectF track = new RectF(
                    leftInset,
                    axisY - trackHeight / 2f,
                    width,
                    axisY + trackHeight / 2f
            );
            canvas.drawRoundRect(track, trackHeight / 2f, trackHeight / 2f, fillPaint);
        }

        // The first bar is p25–p75 in ONSET and the elapsed sleep from sleep start to now in
        // DURATION. Its width is at least its height, so a very short range still shows as a round
        // pill.
        Double predictedRangeStart = mode == Mode.ONSET ? p25Time : sleepStartTime;
        Double predictedRangeEnd = mode == Mode.ONSET ? p75Time : currentTime;
        RectF predictedRect = null;
        if (predictedRangeStart != null && predictedRangeEnd != null) {
            float startX = leftInset + xForDate(predictedRangeStart, startValue, span, chartWidth);
            float endX = leftInset + xForDate(predictedRangeEnd, startValue, span, chartWidth);
            float h = mode == Mode.ONSET ? rangeHeight : predictedRangeHeight;
            float w = Math.max(endX - startX, h);
            predictedRect = new RectF(
                    startX,
                    axisY - h / 2f,
                    startX + w,
                    axisY + h / 2f
            );
            fillPaint.setColor(rangeColor);
            canvas.drawRoundRect(predictedRect, h / 2f, h / 2f, fillPaint);
        }

        // The remaining bar runs from now to predictedWake when there is no window, or to the
        // window's low bound when there is one. It is skipped once now has reached the low bound.
        if (mode == Mode.DURATION && currentTime != null) {
            Double remainingEnd = !hasWakeWindow()
                    ? predictedWakeTime
                    : (currentTime >= predictedWakeLowTime ? null : predictedWakeLowTime);
            if (remainingEnd != null) {
                float startX = leftInset + xForDate(currentTime, startValue, span, chartWidth);
                float endX = leftInset + xForDate(remainingEnd, startValue, span, chartWidth);
                float h = remainingTrackHeight;
                float w = Math.max(endX - startX, h);
                if (usesWakeWindow) {
                    float highEndX = leftInset + xForDate(predictedWakeHighTime, startValue, span, chartWidth);
                    // The bar is stretched by the shallow height so it tucks under the window's
                    // rounded left end, but never past the window's high x. Example at 2x density:
                    // startX 100, endX 150, shallow 12 and highEndX 200 give w = min(62, 100) =
                    // 62.
                    w = Math.min(w + remainingShallowHeight, Math.max(highEndX - startX, h));
                }
                fillPaint.setColor(remainingRangeColor);
                canvas.drawRoundRect(
                        startX,
                        axisY - h / 2f,
                        startX + w,
                        axisY + h / 2f,
                        h / 2f,
                        h / 2f,
                        fillPaint
                );
            }
        }

        RectF predictionRect = null;
        // The mint window bar spans from low to high. Once now passes low, a green fill grows from
        // low to min(now, high).
        if (hasWakeWindow()) {
            float startX = leftInset + xForDate(predictedWakeLowTime, startValue, span, chartWidth);
            float endX = leftInset + xForDate(predictedWakeHighTime, startValue, span, chartWidth);
            float h = remainingShallowHeight;
            float w = Math.max(endX - startX, h);
            predictionRect = new RectF(
                    startX,
                    axisY - h / 2f,
                    startX + w,
                    axisY + h / 2f
            );
            fillPaint.setColor(remainingRangeColor);
            canvas.drawRoundRect(predictionRect, h / 2f, h / 2f, fillPaint);

            if (currentTime != null && currentTime > predictedWakeLowTime) {
                double progressEndDate = Math.min(currentTime, predictedWakeHighTime);
                float progressEndX = leftInset + xForDate(progressEndDate, startValue, span, chartWidth);
                float progressW = Math.max(
                        progressEndX - startX,
                        h
                );
                fillPaint.setColor(rangeColor);
                cornerPath.reset();
                cornerPath.addRoundRect(
                        new RectF(startX, predictionRect.top, startX + progressW, predictionRect.bottom),
                        new float[]{h / 2f, h / 2f, 0f, 0f, 0f, 0f, h / 2f, h / 2f},
                        Path.Direction.CW
                );
                canvas.drawPath(cornerPath, fillPaint);
            }
        }

        Double markerDate = markerDotDate();
        RectF activeRangeRect = mode == Mode.ONSET ? predictedRect : predictionRect;
        // The marker is drawn only over its range bar: the p25–p75 rect in ONSET, or the window
        // rect in DURATION.
        if (markerDate != null && activeRangeRect != null) {
            float x = leftInset + xForDate(markerDate, startValue, span, chartWidth);
            fillPaint.setColor(markerDotColor);
            canvas.drawCircle(x, axisY, markerDotSize / 2f, fillPaint);
        }

        Float currentPosition = null;
        if (currentTime != null) {
            float x = leftInset + xForDate(currentTime, startValue, span, chartWidth);
            currentPosition = x;
            fillPaint.setColor(currentDotColor);
            // The dot is drawn after the bars so it sits on top of them. The ring's radius is
            // inset by half the stroke width so the ring stays within the dot's size.
            canvas.drawCircle(x, axisY, currentDotSize / 2f, fillPaint);
            strokePaint.setColor(currentDotBorderColor);
            strokePaint.setStrokeWidth(currentDotBorderWidth);
            canvas.drawCircle(x, axisY, (currentDotSize - currentDotBorderWidth) / 2f, strokePaint);
        }

        // The baseline lets the text's descent end at the bottom of the top row, which starts at y
        // = 0.
        float topBaseline = labelHeight(topLabelPaint) - topLabelPaint.getFontMetrics().descent;
        Float nowLeft = null;
        Float nowRight = null;
        if (currentPosition != null) {
            String nowText = getContext().getString(R.string.btai_timeline_now);
            float nowWidth = topLabelPaint.measureText(nowText);
            // The label is centered on the dot and clamped to [leftInset, width - nowWidth]: with
            // width 300, label width 40 and dot x 290, it starts at 260.
            nowLeft = Math.min(Math.max(currentPosition - nowWidth / 2f, leftInset), Math.max(width - nowWidth, 0f));
            nowRight = nowLeft + nowWidth;
            topLabelPaint.setColor(currentDotColor);
            canvas.drawText(nowText, nowLeft, topBaseline, topLabelPaint);
        }

        if (mode != Mode.ONSET) {
            activeRangeRect = predictionRect;
        }
        // The caption is centered over the active range in the top row. When the now label lies
        // wholly on one side of that center, the caption's bound on that side moves 6dp past the
        // label. Example: center 150 and now label right edge 100 give a left bound of 106 and an
        // available width of min(44, 150) × 2 = 88.
        if (showsCaptions && activeRangeRect != null) {
            float captionCenter = activeRangeRect.centerX();
            float captionLeft = leftInset;
            float captionRight = width;
            if (nowLeft != null) {
                if (nowRight <= captionCenter) {
                    captionLeft = nowRight + dp(6);
                } else if (nowLeft >= captionCenter) {
                    captionRight = nowLeft - dp(6);
                }
            }

            float availableWidth = Math.min(captionCenter - captionLeft, captionRight - captionCenter) * 2f;
            String caption = null;
            String[] captions = {
                    getContext().getString(R.string.btai_timeline_likely_time_range),
                    getContext().getString(R.string.btai_timeline_likely_range)
            };
            // The longer caption is tried first, then the shorter one; no caption is drawn if
            // neither fits.
            for (String value : captions) {
                if (labelPaint.measureText(value) <= availableWidth) {
                    caption = value;
                    break;
                }
            }
            if (caption != null) {
                float captionWidth = labelPaint.measureText(caption);
                float captionX = Math.min(Math.max(leftInset + captionCenter - captionWidth / 2f, leftInset), Math.max(width - captionWidth, leftInset));
                // A caption within 5dp of the now label horizontally is skipped, because both use
                // the same baseline.
                boolean hasAdjacentCurrentLabel = nowLeft != null &&
                        captionX < nowRight + dp(5) &&
                        captionX + captionWidth > nowLeft - dp(5);
                if (!hasAdjacentCurrentLabel) {
                    labelPaint.setColor(rangeColor);
                    canvas.drawText(caption, captionX, topBaseline, labelPaint);
                }
            }
        }

        float labelHeight = labelHeight(labelPaint);
        float labelBaseline = bottomZoneY + labelHeight - labelPaint.getFontMetrics().descent;
        // The start label shows the axis start. The center label shows p50 or predictedWake; its
        // text is rounded to 5 minutes, but it is placed at the unrounded time.
        Double startLabelDate = mode == Mode.ONSET ? wakeUpTime : sleepStartTime;
        Double centerLabelDate = mode == Mode.ONSET ? p50Time : predictedWakeTime;

        labelPaint.setColor(labelColor);

        Float startLabelLeft = null;
        Float startLabelRight = null;
        if (startLabelDate != null) {
            String startText = formatTime(startLabelDate);
            float startWidth = labelPaint.measureText(startText);
            startLabelLeft = Math.min(Math.max(leftInset + xForDate(startLabelDate, startValue, span, chartWidth) - startWidth / 2f, leftInset), Math.max(width - startWidth, leftInset));
            startLabelRight = startLabelLeft + startWidth;
        }

        if (centerLabelDate != null) {
            String centerText = formatTime(round5(centerLabelDate));
            float centerWidth = labelPaint.measureText(centerText);
            float centerLeft = Math.min(Math.max(leftInset + xForDate(centerLabelDate, startValue, span, chartWidth) - centerWidth / 2f, leftInset), Math.max(width - centerWidth, leftInset));
            // The center label wins an overlap, padded by 4dp on each side: it is drawn first, and
            // the start label is dropped.
            boolean overlapsStart = startLabelLeft != null &&
                    startLabelLeft - dp(4) < centerLeft + centerWidth &&
                    startLabelRight + dp(4) > centerLeft;
            canvas.drawText(centerText, centerLeft, labelBaseline, labelPaint);
            if (overlapsStart) {
                startLabelLeft = null;
            }
        }

        if (startLabelLeft != null) {
            // startLabelDate is non-null here, since startLabelLeft is set only when it is.
            canvas.drawText(formatTime(startLabelDate), startLabelLeft, labelBaseline, labelPaint);
        }
    }
}
