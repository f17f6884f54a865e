/*
 * Lays out and draws a chart grid on a PDF page canvas, then plots line or bar series on that
 * grid. showBase must run first. From the maximum value, the review day and the period type, it
 * derives the y scale, label sizes, side paddings, vertical line count and cell size. It then
 * draws the background, weekend shading, grid lines and axis labels, and stores periodType and
 * reviewDay. drawLineChart and drawBarChart read those stored fields to map each data object's day
 * or time to a column, and its value to a y offset through value2Y. A right axis appears only when
 * rightMax holds a positive value before showBase runs.
 */
package com.pelromex.babytracker_android.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.SizeF;

import androidx.core.content.ContextCompat;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.BTLineChartData;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartViewBarDataObject;
import com.pelromex.babytracker_android.data_objects.ChartViewDataObject;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.ArrayList;
import java.util.Date;

public class PDFChartBase4 {

    protected Context context;

    /**
     * Keeps the application context rather than the one passed in, so the chart does not hold on
     * to an Activity; it serves resources, the configuration singleton and date formatting.
     */
    public PDFChartBase4(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Both are assigned only by showBase; until then they are null, and the date getters and draw
     * methods have nothing to work with.
     */
    protected ChartPeriodType periodType;
    protected Date reviewDay;

    /**
     * Outer bounds of the whole chart, including padding and label strips; every region getter
     * derives from it, so it must be assigned before showBase or any region getter runs.
     */
    protected RectF rect;
    protected SizeF yLabelSize; // used for caculating y label size
    protected SizeF yRightLabelSize; // used for caculating y label size
    /**
     * Set by showBase from the period type: daily charts get 25 lines (24 hour columns), weekly 8,
     * last-7-days 9, and monthly and last-30-days 32; the column count is always one less.
     */
    protected int yLineCount;   // count of vertical lines in chart
    /**
     * showBase rounds max up to step times the baseline count above getMin(), so each horizontal
     * line lands on a whole-number value.
     */
    protected int max;
    protected int step;
    /**
     * Width is chart width divided by yLineCount - 1, and height is chart height divided by
     * getBaseLineCount(); both are computed in showBase after the paddings are settled.
     */
    protected SizeF gridSize;   // size of the gap of 2 vertical lines, and 2 horizontal lines

    /**
     * Right axis scale: when rightMax is positive, showBase rounds it up the same way as max; a
     * value of zero or less hides the right labels and sets the right padding to 0.
     */
    protected int rightMax;
    protected int rightStep;
    protected int rightMin;

    /**
     * Each style property follows one pattern: a null field means unset, and the getter stores its
     * default on first read, so later reads return that value until a setter replaces it.
     */
    private Typeface _xTypeface;
    public Typeface getXTypeface() {
        if (_xTypeface == null)
            _xTypeface = Typeface.DEFAULT;
        return _xTypeface;
    }
    public void setXTypeface(Typeface xTypeface) {
        this._xTypeface = xTypeface;
    }

    private Integer _xFontSize;
    public int getXFontSize() {
        if (_xFontSize == null)
            _xFontSize = 9;
        return _xFontSize;
    }
    public void setXFontSize(int xFontSize) {
        this._xFontSize = xFontSize;
    }

    private Typeface _yTypeface;
    public Typeface getYTypeface() {
        if (_yTypeface == null)
            _yTypeface = Typeface.DEFAULT;
        return _yTypeface;
    }
    public void setYTypeface(Typeface yTypeface) {
        this._yTypeface = yTypeface;
    }

    private Integer _yFontSize;
    public int getYFontSize() {
        if (_yFontSize == null)
            _yFontSize = 9;
        return _yFontSize;
    }
    public void setYFontSize(int yFontSize) {
        this._yFontSize = yFontSize;
    }

    private Integer _xLabelColor;
    public int getXLabelColor() {
        if (_xLabelColor == null)
            _xLabelColor = Color.BLACK;
        return _xLabelColor;
    }
    public void setXLabelColor(int xLabelColor) {
        this._xLabelColor = xLabelColor;
    }

    private Integer _yLabelColor;
    public int getYLabelColor() {
        if (_yLabelColor == null)
            _yLabelColor = Color.BLACK;
        return _yLabelColor;
    }
    public void setYLabelColor(int yLabelColor) {
        this._yLabelColor = yLabelColor;
    }

    /**
     * Gap between the y label strip's right edge and the chart's left edge; getYRect subtracts it.
     */
    private Float _leftLinePadding;
    public float getLeftLinePadding() {
        if (_leftLinePadding == null)
            _leftLinePadding = 4.f;
        return _leftLinePadding;
    }
    public void setLeftLinePadding(float leftLinePadding) {
        this._leftLinePadding = leftLinePadding;
    }

    /**
     * showBase raises this to the widest left label plus getYLabelLeftPadding() when it is smaller
     * and never lowers it, so a larger value set by a caller is kept.
     */
    private Float _leftPadding;
    public float getLeftPadding() {
        if (_leftPadding == null) // calc yLabelSize maxWidth as leftPadding minWidth
            _leftPadding = 0.f;
        return _leftPadding;
    }
    public void setLeftPadding(float leftPadding) {
        this._leftPadding = leftPadding;
    }

    private String _yLabelFormatString;
    public String getYLabelFormatString() {
        if (_yLabelFormatString == null)
            _yLabelFormatString = "%d";
        return _yLabelFormatString;
    }
    public void setYLabelFormatString(String yLabelFormatString) {
        this._yLabelFormatString = yLabelFormatString;
    }

    /**
     * When true, left axis values are rendered by BTDateTime.timeStringForTime instead of the
     * format string. Unless the configuration's flip pattern is on, the labels also run downward
     * from the top line.
     */
    private Boolean _yIsTime;
    public boolean getYIsTime() {
        if (_yIsTime == null)
            _yIsTime = false;
        return _yIsTime;
    }
    public void setYIsTime(Boolean yIsTime) {
        this._yIsTime = yIsTime;
    }

    /**
     * showBase overwrites this on every call: the right label width plus getYLabelRightPadding()
     * when a right axis exists, otherwise 0.
     */
    private Float _rightPadding;
    public float getRightPadding() {
        if (_rightPadding == null)
            _rightPadding = 0.f;
        return _rightPadding;
    }
    public void setRightPadding(float rightPadding) {
        this._rightPadding = rightPadding;
    }

    private Float _topPadding;
    public float getTopPadding() {
        if (_topPadding == null)
            _topPadding = 10.f;
        return _topPadding;
    }
    public void setTopPadding(float topPadding) {
        this._topPadding = topPadding;
    }

    private Float _bottomPadding;
    public float getBottomPadding() {
        if (_bottomPadding == null)
            _bottomPadding = 12.f;
        return _bottomPadding;
    }
    public void setBottomPadding(float bottomPadding) {
        this._bottomPadding = bottomPadding;
    }

    private Float _yLabelLeftPadding; // padding between y label and chart
    public float getYLabelLeftPadding() {
        if (_yLabelLeftPadding == null)
            _yLabelLeftPadding = 12.f;
        return _yLabelLeftPadding;
    }
    public void setYLabelLeftPadding(float yLabelLeftPadding) {
        this._yLabelLeftPadding = yLabelLeftPadding;
    }

    private Float _yLabelRightPadding; // padding between y label and chart
    public float getYLabelRightPadding() {
        if (_yLabelRightPadding == null)
            _yLabelRightPadding = 12.f;
        return _yLabelRightPadding;
    }
    public void setYLabelRightPadding(float yLabelRightPadding) {
        this._yLabelRightPadding = yLabelRightPadding;
    }

    private Float _barGap;
    public float getBarGap() {
        if (_barGap == null)
            _barGap = 0.f;
        return _barGap;
    }
    public void setBarGap(float barGap) {
        this._barGap = barGap;
    }

    private Integer _baseLineHColor;
    public int getBaseLineHColor() {
        if (_baseLineHColor == null)
            _baseLineHColor = Color.GRAY;
        return _baseLineHColor;
    }
    public void setBaseLineHColor(int baseLineHColor) {
        this._baseLineHColor = baseLineHColor;
    }

    private Integer _baseLineVColor;
    public int getBaseLineVColor() {
        if (_baseLineVColor == null)
            _baseLineVColor = Color.GRAY;
        return _baseLineVColor;
    }
    public void setBaseLineVColor(int baseLineVColor) {
        this._baseLineVColor = baseLineVColor;
    }

    /**
     * Number of grid rows; one more horizontal line than this is drawn, and it also divides the y
     * range into steps.
     */
    private Integer _baseLineCount;
    public int getBaseLineCount() { // it's horizontal line count, do NOT get mixed with yLineCount
        if (_baseLineCount == null)
            _baseLineCount = 5;
        return _baseLineCount;
    }
    public void setBaseLineCount(int baseLineCount) {
        this._baseLineCount = baseLineCount;
    }

    private Float _baseLineWidth;
    public float getBaseLineWidth() {
        if (_baseLineWidth == null)
            _baseLineWidth = 0.3f;
        return _baseLineWidth;
    }
    public void setBaseLineWidth(float baseLineWidth) {
        this._baseLineWidth = baseLineWidth;
    }

    /**
     * Lowest value of the left axis; value2Y measures from it, and showBase's step computation
     * subtracts it.
     */
    private Integer _min;
    public int getMin() {
        if (_min == null)
            _min = 0;
        return _min;
    }
    public void setMin(int min) {
        this._min = min;
    }

    /**
     * Resolved once from the configuration's colour report flag: a light grey resource when colour
     * reports are on, white otherwise. The result is cached, so a later configuration change needs
     * an explicit set.
     */
    private Integer _chartBackgroundColor;
    public int getChartBackgroundColor() {
        if (_chartBackgroundColor == null) {
            boolean isColorReport = SingletoneHolder.getInstance(context).getConfiguration().isColorReport();
            if (isColorReport)
                _chartBackgroundColor = ContextCompat.getColor(context, R.color.veryLightGray0);
            else
                _chartBackgroundColor = Color.WHITE;
        }
        return _chartBackgroundColor;
    }
    public void setChartBackgroundColor(int chartBackgroundColor) {
        this._chartBackgroundColor = chartBackgroundColor;
    }

    /**
     * Colour of the weekend columns in month-length charts. In colour reports, schemas 1, 2 and 3
     * each pick their own theme resource and any other schema falls back to theme120; otherwise a
     * half-white resource is used. Cached after the first call.
     */
    private Integer _weekendMarkColor;
    public int getWeekendMarkColor() {
        if (_weekendMarkColor == null) {
            boolean isColorReport = SingletoneHolder.getInstance(context).getConfiguration().isColorReport();
            if (isColorReport) {
                int colorSchema = SingletoneHolder.getInstance(context).getConfiguration().getColorSchema();
                switch (colorSchema) {
                    case 1:
                        _weekendMarkColor = ContextCompat.getColor(context, R.color.theme220);
                        break;
                    case 2:
                        _weekendMarkColor = ContextCompat.getColor(context, R.color.theme320);
                        break;
                    case 3:
                        _weekendMarkColor = ContextCompat.getColor(context, R.color.theme420);
                        break;
                    default:
                        _weekendMarkColor = ContextCompat.getColor(context, R.color.theme120);
                        break;
                }
            } else
                _weekendMarkColor = ContextCompat.getColor(context, R.color.halfWhite20);
        }
        return _weekendMarkColor;
    }
    public void setWeekendMarkColor(int weekendMarkColor) {
        this._weekendMarkColor = weekendMarkColor;
    }

    /**
     * Plot area: the outer rect minus all four paddings. Each call builds a new RectF, so callers
     * may modify the result freely.
     */
    public RectF getChartRect() {
        return new RectF(
                rect.left + getLeftPadding(),
                rect.top + getTopPadding(),
                rect.right - getRightPadding(),
                rect.bottom - getBottomPadding()
        );
    }

    /**
     * Strip above the plot area, as wide as the plot and getTopPadding() high.
     */
    public RectF getTopRect() {
        return new RectF(
                rect.left + getLeftPadding(),
                rect.top,
                rect.right - getRightPadding(),
                rect.top + getTopPadding()
        );
    }

    /**
     * Left label strip: from the outer left edge to leftLinePadding short of the plot's left edge,
     * vertically aligned with the plot area.
     */
    public RectF getYRect() {
        return new RectF(
                rect.left,
                rect.top + getTopPadding(),
                rect.left + getLeftPadding() - getLeftLinePadding(),
                rect.bottom - getBottomPadding()
        );
    }

    /**
     * Right label strip: starts getYLabelRightPadding() past the plot's right edge and runs to the
     * outer right edge.
     */
    public RectF getRightYRect() {
        return new RectF(
                rect.right - getRightPadding() + getYLabelRightPadding(),
                rect.top + getTopPadding(),
                rect.right,
                rect.bottom - getBottomPadding()
        );
    }

    /**
     * Strip under the plot for x labels, getBottomPadding() high.
     */
    public RectF getXRect() {
        return new RectF(
                rect.left + getLeftPadding(),
                rect.bottom - getBottomPadding(),
                rect.right - getRightPadding(),
                rect.bottom
        );
    }

    /**
     * These four delegate to BTDateTime using the reviewDay and periodType stored by showBase.
     * Start day gives column indexes below, while start and end time bound spans and hour labels.
     */
    public Date getStartDay() {
        return BTDateTime.periodStartDay(reviewDay, periodType);
    }

    public Date getEndDay() {
        return BTDateTime.periodEndDay(reviewDay, periodType);
    }

    public Date getStartTime() {
        return BTDateTime.periodStartTime(reviewDay, periodType);
    }

    public Date getEndTime() {
        return BTDateTime.periodEndTime(reviewDay, periodType);
    }

    public SizeF getMaxYSize() { // use the max label size as the all label's size
        // The label range must match what showBase draws. With time labels and no flip pattern,
        // steps 0 to count-1 are labelled; otherwise steps 1 to count, leaving the bottom line
        // unlabelled. Example: min 0, step 5, count 5 gives 5, 10, 15, 20, 25. step must already
        // be set.
        int startStep, endStep;
        if (getYIsTime() && !SingletoneHolder.getInstance(context).getConfiguration().isFlipPattern()) {
            startStep = 0;
            endStep = getBaseLineCount() - 1;
        } else {
            startStep = 1;
            endStep = getBaseLineCount();
        }
        SizeF maxSize = new SizeF(0.f, 0.f);
        for (int i=startStep; i<=endStep; i++) {
            int yValue = getMin() + step * i;
            String label = getYIsTime() ? BTDateTime.timeStringForTime(context, yValue) : String.format(getYLabelFormatString(), yValue);
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(getYFontSize());
            textPaint.setTypeface(getYTypeface());
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Align.LEFT);
            // The layout width is the measured text width rounded up, so the label fits on one
            // line and the layout height is a single line's height at this font.
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(label,0,label.length(),textPaint,(int) Math.ceil(textPaint.measureText(label)));
            builder.setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(0.f,1.f);
            StaticLayout staticLayout = builder.build();
            float textWidth = textPaint.measureText(label);
            float textHeight = staticLayout.getHeight();
            // Only width decides the winner; the stored height is the widest label's, which
            // matches the others since they share one font and one line.
            if (textWidth > maxSize.getWidth()) {
                maxSize = new SizeF(textWidth, textHeight);
            }
        }
        return maxSize;
    }

    public SizeF getRightMaxYSize() { // use the max label size as the all label's size
        int startStep = 1;
        int endStep = getBaseLineCount();
        SizeF maxSize = new SizeF(0.f, 0.f);
        for (int i=startStep; i<=endStep; i++) {
            // Same measurement as getMaxYSize for the right axis, always steps 1 to count with the
            // format string; showBase sets rightMin and rightStep before calling.
            int yValue = rightMin + rightStep * i;
            String label = String.format(getYLabelFormatString(), yValue);
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(getYFontSize());
            textPaint.setTypeface(getYTypeface());
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Align.LEFT);
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(label,0,label.length(),textPaint,(int) Math.ceil(textPaint.measureText(label)));
            builder.setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(0.f,1.f);
            StaticLayout staticLayout = builder.build();
            float textWidth = textPaint.measureText(label);
            float textHeight = staticLayout.getHeight();
            if (textWidth > maxSize.getWidth()) {
                maxSize = new SizeF(textWidth, textHeight);
            }
        }
        return maxSize;
    }

    /**
     * Maps a value to a y offset from the chart top: min maps to the full height (bottom) and max
     * to 0 (top). Example: height 100, min 0, max 25 and value 10 give 100 - 4 * 10 = 60. Returns
     * 0 when max equals min, avoiding division by zero.
     */
    private float value2Y(float value) {
        if (max == getMin())
            return 0.f;
        return getChartRect().height() - getChartRect().height() / (max - getMin()) * (value - getMin());
    }

    /**
     * Returns without drawing when reviewDay or canvas is null, leaving the periodType and
     * reviewDay of any earlier call in place.
     */
    public void showBase(Canvas canvas, float maxValue, Date reviewDay, ChartPeriodType periodType) {
        if (reviewDay == null || canvas == null)
            return;

        // Example: maxValue 23, min 0 and count 5 give max 23, step ceil(4.6) = 5, then max 25. A
        // maxValue of 0 is treated as 5, giving step 1 and max 5.
        max = (int) Math.ceil(maxValue == 0.f ? 5.f : maxValue);
        step = (int) Math.ceil((max - getMin()) / (float) getBaseLineCount());
        max = step * getBaseLineCount() + getMin();
        // Measured only after step is fixed, because the labels are the step values.
        yLabelSize = getMaxYSize();
        if (this.rightMax > 0) {
            this.rightMax = (int) Math.ceil(this.rightMax);
            // Example: rightMin 0, rightMax 7 and count 5 give rightStep ceil(1.4) = 2 and
            // rightMax 10.
            rightStep = (int) Math.ceil((this.rightMax - (float) rightMin) / (float) getBaseLineCount());
            rightMax = rightStep * getBaseLineCount() + rightMin;
            yRightLabelSize = getRightMaxYSize();
        } else {
            yRightLabelSize = new SizeF(0, 0);
        }
        // Paddings must be settled before gridSize is computed, because getChartRect() depends on
        // them.
        if (getLeftPadding() < (yLabelSize.getWidth() + getYLabelLeftPadding())) {
            setLeftPadding(yLabelSize.getWidth() + getYLabelLeftPadding());
        }
        if (yRightLabelSize.getWidth() > 0) {
            setRightPadding(yRightLabelSize.getWidth() + getYLabelRightPadding());
        } else {
            setRightPadding(0);
        }

        this.periodType = periodType;
        this.reviewDay = reviewDay;
        // The line counts make each column one hour for daily charts and one day otherwise;
        // Last7Days has one column more than Weekly.
        switch (this.periodType) {
            case ChartPeriodTypeLast7Days:
                yLineCount = 9;
                break;
            case ChartPeriodTypeWeekly:
                yLineCount = 8;
                break;
            case ChartPeriodTypeLast30Days:
            case ChartPeriodTypeMonthly:
                yLineCount = 32;
                break;
            case ChartPeriodTypeLast24Hours:
            case ChartPeriodTypeDaily:
                yLineCount = 25;
                break;
            default:
                yLineCount = 8;
                break;
        }

        // Example: a chart 480 wide with 25 lines gives cells 20 wide; 100 high with 5 rows gives
        // cells 20 high.
        gridSize = new SizeF(
                getChartRect().width() / (yLineCount - 1),
                getChartRect().height() / getBaseLineCount()
        );

        // The background is filled only in colour reports; otherwise the canvas shows through.
        if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()) {
            Paint cpaint = new Paint();
            cpaint.setColor(getChartBackgroundColor());
            canvas.drawRect(getChartRect(), cpaint);
        }

        // Column index of the day being examined, counted from the period's first day.
        int dayDistance = 0;

        if (periodType == ChartPeriodType.ChartPeriodTypeMonthly || periodType == ChartPeriodType.ChartPeriodTypeLast30Days) {
            int weekday = BTDateTime.weekday(getStartDay());
            Date tmpDay = getStartDay();
            Date startDay = getStartTime();
            Paint wfilterpaint = new Paint();
            wfilterpaint.setColor(getWeekendMarkColor());
            // Walks weekday values. From any weekday other than 6 or 7 it jumps 6 - weekday days
            // to reach 6. At 6 or 7 it shades that column, then steps 1 day (6 to 7) or 6 days (7
            // to the next 6). Example: a first day of weekday 3 shades columns 3 and 4, then 10
            // and 11. Stops once the day is 31 or more days past the start.
            while (true) {
                int daysspan = BTDateTime.daysBetween(startDay, tmpDay);
                if (daysspan >= 31)
                    break;
                if (weekday != 6 && weekday != 7) {
                    dayDistance += 6 - weekday;
                    tmpDay = BTDateTime.nextdaySameTime(tmpDay, 6 - weekday);
                    weekday = 6;
                } else {
                    // The shading covers one column and reaches up through the top padding, the
                    // same height as the vertical lines.
                    float x = dayDistance * gridSize.getWidth();
                    canvas.drawRect(
                            new RectF(
                                    getChartRect().left + x,
                                    getChartRect().top - getTopPadding(),
                                    getChartRect().left + x + gridSize.getWidth(),
                                    getChartRect().bottom
                            ),
                            wfilterpaint
                    );
                    if (weekday == 6) {
                        tmpDay = BTDateTime.nextdaySameTime(tmpDay, 1);
                        dayDistance += 1;
                        weekday = 7;
                    } else {
                        tmpDay = BTDateTime.nextdaySameTime(tmpDay, 6);
                        dayDistance += 6;
                        weekday = 6;
                    }
                }
            }
        }

        Paint hlpaint = new Paint(); // paint for horizon line
        hlpaint.setStrokeWidth(getBaseLineWidth());
        hlpaint.setColor(getBaseLineHColor());
        // Draws getBaseLineCount() + 1 lines from the top edge to the bottom edge. Each extends 4
        // px left into the label gutter, and also 4 px right when a right axis is shown.
        for (int i=0; i<=getBaseLineCount(); i++) {
            float x = i * gridSize.getHeight();
            if (this.rightMax > 0) {
                canvas.drawLine(
                        getChartRect().left - 4,
                        getChartRect().top + x,
                        getChartRect().right + 4,
                        getChartRect().top + x,
                        hlpaint
                );
            } else {
                canvas.drawLine(
                        getChartRect().left - 4,
                        getChartRect().top + x,
                        getChartRect().right,
                        getChartRect().top + x,
                        hlpaint
                );
            }
        }

        Paint vlpaint = new Paint(); // paint for vertical line
        vlpaint.setStrokeWidth(getBaseLineWidth());
        vlpaint.setColor(getBaseLineVColor());
        // Vertical lines start at the outer top (chart top minus the top padding), so they cross
        // the top strip.
        for (int i=0; i<yLineCount; i++) {
            float x = i * gridSize.getWidth();
            canvas.drawLine(
                    getChartRect().left + x,
                    getChartRect().top - getTopPadding(),
                    getChartRect().left + x,
                    getChartRect().bottom,
                    vlpaint
            );
        }

        {
            // This range and the one in getMaxYSize must stay identical, or the measured width
            // will not fit the drawn labels.
            int startStep, endStep;
            if (getYIsTime() && !SingletoneHolder.getInstance(context).getConfiguration().isFlipPattern()) {
                startStep = 0;
                endStep = getBaseLineCount() - 1;
            } else {
                startStep = 1;
                endStep = getBaseLineCount();
            }
            for (int i=startStep; i<=endStep; i++) {
                float y;
                int yValue = getMin() + step * i;
                // With time labels and no flip pattern, step i sits on line i from the top, so
                // values grow downward; otherwise step i sits i rows above the bottom, so values
                // grow upward.
                if (getYIsTime() && !SingletoneHolder.getInstance(context).getConfiguration().isFlipPattern()) {
                    y = i * gridSize.getHeight();
                } else {
                    y = (getBaseLineCount() - i) * gridSize.getHeight();
                }

                // Each label box spans the whole left strip and is centred on its grid line using
                // the widest label's height.
                RectF rect = new RectF(
                        getYRect().left,
                        getYRect().top + y - yLabelSize.getHeight() / 2,
                        getYRect().right,
                        getYRect().top + y - yLabelSize.getHeight() / 2 + yLabelSize.getHeight()
                );
                String label = getYIsTime() ? BTDateTime.timeStringForTime(context, yValue) : String.format(getYLabelFormatString(), yValue);
                PDFReport4.drawText(label, rect, canvas, getYTypeface(), getYFontSize(), getYLabelColor(), Align.CENTER, 0, 0);
            }
        }

        if (this.rightMax > 0) {
            int startStep = 1;
            int endStep = getBaseLineCount();
            for (int i=startStep; i<=endStep; i++) {
                int yValue = rightMin + rightStep * i;
                // Right labels sit on the same lines as the upward left labels, in boxes as wide
                // as the widest right label, starting at the right strip's left edge.
                float y = (getBaseLineCount() - i) * gridSize.getHeight();
                RectF rect = new RectF(
                        getRightYRect().left,
                        getRightYRect().top + y - yRightLabelSize.getHeight() / 2,
                        getRightYRect().left + yRightLabelSize.getWidth(),
                        getRightYRect().top + y - yRightLabelSize.getHeight() / 2 + yRightLabelSize.getHeight()
                );
                String label = String.format(getYLabelFormatString(), yValue);
                PDFReport4.drawText(label, rect, canvas, getYTypeface(), getYFontSize(), getYLabelColor(), Align.CENTER, 0, 0);
            }
        }

        // xStep is how many columns one x label covers: 2 hours for daily charts, 5 days for
        // month-length charts, 1 day otherwise.
        int xStep = 0;
        switch (periodType) {
            case ChartPeriodTypeLast24Hours:
            case ChartPeriodTypeDaily:
                xStep = 2;
                break;
            case ChartPeriodTypeLast30Days:
            case ChartPeriodTypeMonthly:
                xStep = 5;
                break;
            default:
                xStep = 1;
                break;
        }

        // Hour labels are centred on vertical lines every xStep hours, from start time up to and
        // including end time.
        if (periodType == ChartPeriodType.ChartPeriodTypeDaily || periodType == ChartPeriodType.ChartPeriodTypeLast24Hours) {
            int step = 0;
            Date startTime = getStartTime();
            Date endTime = getEndTime();
            while (startTime.getTime() <= endTime.getTime()) {
                float x = step * xStep * gridSize.getWidth();
                float textWidth = xStep * gridSize.getWidth();
                RectF rect = new RectF(
                        getXRect().left + x - textWidth / 2,
                        getXRect().top,
                        getXRect().left + x - textWidth / 2 + textWidth,
                        getXRect().bottom
                );
                String label = BTDateTime.shortStringForHourOnlySingleLine(context, startTime);
                PDFReport4.drawText(label, rect, canvas, getXTypeface(), getXFontSize(), getXLabelColor(), Align.CENTER, 0, 0);
                startTime = new Date(startTime.getTime() + xStep * 3600 * 1000);
                step += 1;
            }
        } else {
            // Day labels are centred in columns rather than on lines: label n (counting from 1)
            // sits at the middle of column n * xStep - 1. xday starts xStep - 1 days after the
            // first day to match. Example: monthly with xStep 5 puts the fifth day at 4.5 cells.
            Date xday = BTDateTime.nextdaySameTime(getStartDay(), xStep - 1);
            int step = 1;
            Date startTime = getStartTime();
            // Caps labels at the column count: 7 for weekly, 8 for last 7 days, 31 otherwise.
            int daysLimit = 31;
            switch (periodType) {
                case ChartPeriodTypeWeekly:
                    daysLimit = 7;
                    break;
                case ChartPeriodTypeLast7Days:
                    daysLimit = 8;
                    break;
                default:
                    daysLimit = 31;
                    break;
            }
            while (true) {
                int daysspan = BTDateTime.daysBetween(startTime, xday);
                if (daysspan >= daysLimit)
                    break;
                float x = step * xStep * gridSize.getWidth() - gridSize.getWidth() / 2;
                float textWidth = xStep * gridSize.getWidth();
                RectF rect = new RectF(
                        (float) (getXRect().left + x - textWidth / 2.),
                        getXRect().top,
                        (float) (getXRect().left + x - textWidth / 2. + textWidth),
                        getXRect().bottom
                );
                String label;
                // Seven- and eight-day charts label columns with weekday names, and all others
                // with the short day string.
                switch (periodType) {
                    case ChartPeriodTypeLast7Days:
                    case ChartPeriodTypeWeekly:
                        label = BTDateTime.weekDayString(xday);
                        break;
                    default:
                        label = BTDateTime.shortStringForDayOnly(xday);
                }
                PDFReport4.drawText(label, rect, canvas, getXTypeface(), getXFontSize(), getXLabelColor(), Align.CENTER, 0, 0);
                xday = BTDateTime.nextdaySameTime(xday, xStep);
                step += 1;
            }
        }
    }

    /**
     * Places points by time of day, so it draws only for daily and last-24-hours periods and
     * returns for any other. It needs showBase to have run first, so gridSize, yLineCount, max and
     * reviewDay are set.
     */
    public void drawLineChart(Canvas canvas, BTLineChartData lineChartData) {

        if (periodType != ChartPeriodType.ChartPeriodTypeLast24Hours  && periodType != ChartPeriodType.ChartPeriodTypeDaily)
            return;

        ArrayList<PointF> points = new ArrayList<>();

        for (ChartViewDataObject dataObject : lineChartData.dataList) {
            // The variable holds hours since the period start, which is also the column offset,
            // since each column is one hour. Example: 90 minutes in gives 1.5, so x = left + 1.5
            // cells.
            float minutes = BTDateTime.minutesFrom(BTDateTime.periodStartTime(reviewDay, periodType), dataObject.getDay()) / 60.f;
            // Points before the period or past the last vertical line are skipped.
            if (minutes < 0 || minutes > yLineCount)
                continue;
            points.add(
                    new PointF(
                            getChartRect().left + minutes * gridSize.getWidth(),
                            getChartRect().top + value2Y(dataObject.getData(context)))
            );
        }

        // Points are joined in dataList order; nothing here sorts them by time.
        PDFReport4.drawChartLine(canvas, lineChartData.lineColor, lineChartData.lineWidth, lineChartData.dashPathEffect, points);

        // Each point also gets a dot of radius 4 in the line colour, and the dash effect is
        // applied to the dot paint when set.
        Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(lineChartData.lineColor);
        if (lineChartData.dashPathEffect != null)
            dotPaint.setPathEffect(lineChartData.dashPathEffect);

        for (PointF point : points) {
            canvas.drawCircle(point.x, point.y, 4, dotPaint);
        }

    }

    /**
     * Draws each series in list order, so later series paint over earlier ones; each bar fills its
     * day's column between its start and end values. Needs showBase to have run first.
     */
    public void drawBarChart(Canvas canvas, java.util.List<BTBarChartData> barChartDataList) {

        // With the left edge shifted 2 px right, a width of cell - 4 leaves a 2 px gap on both
        // sides of the column.
        float barWidth = gridSize.getWidth() - 4;

        for (BTBarChartData barChartData : barChartDataList) {

            // All four fill types build the same rectangle; only the drawing call differs.
            switch (barChartData.fillType) {
                case ChartBarFillTypeSlash:
                    for (ChartViewBarDataObject dataObject : barChartData.dataList) {
                        // Column index is whole days from the period start day; entries before the
                        // period or more than yLineCount days after it are skipped.
                        int daysBetween = BTDateTime.daysBetween(BTDateTime.periodStartDay(reviewDay, periodType), dataObject.getDay());
                        if (daysBetween < 0 || daysBetween > yLineCount)
                            continue;

                        // to avoid bar's intersection, reduce bar's 2px from right side
                        RectF barRect = new RectF(
                                getChartRect().left + gridSize.getWidth() * daysBetween + 2,
                                getChartRect().top + value2Y(dataObject.getEndData(context)),
                                getChartRect().left + gridSize.getWidth() * daysBetween + 2 + barWidth,
                                getChartRect().top + value2Y(dataObject.getEndData(context)) + (value2Y(dataObject.getStartData(context)) - value2Y(dataObject.getEndData(context)))
                        );
                        // The rect's top is value2Y of the end value and its bottom works out to
                        // value2Y of the start value. Example: height 100, max 25, start 5 and end
                        // 15 give top 40 and bottom 80 below the chart top.
                        PDFReport4.drawFillSlashLine(canvas, barChartData.barColor, barRect);
                    }
                break;

                case ChartBarFillTypeBackSlash:
                    for (ChartViewBarDataObject dataObject : barChartData.dataList) {
                        int daysBetween = BTDateTime.daysBetween(BTDateTime.periodStartDay(reviewDay, periodType), dataObject.getDay());
                        if (daysBetween < 0 || daysBetween > yLineCount)
                            continue;

                        // to avoid bar's intersection, reduce bar's 2px from right side
                        RectF barRect = new RectF(
                                getChartRect().left + gridSize.getWidth() * daysBetween + 2,
                                getChartRect().top + value2Y(dataObject.getEndData(context)),
                                getChartRect().left + gridSize.getWidth() * daysBetween + 2 + barWidth,
                                getChartRect().top + value2Y(dataObject.getEndData(context)) + (value2Y(dataObject.getStartData(context)) - value2Y(dataObject.getEndData(context)))
                        );
                        PDFReport4.drawFillBackSlashLine(canvas, barChartData.barColor, barRect);
                    }
                    break;

                case ChartBarFillTypeEmpty:
                    for (ChartViewBarDataObject dataObject : barChartData.dataList) {
                        int daysBetween = BTDateTime.daysBetween(BTDateTime.periodStartDay(reviewDay, periodType), dataObject.getDay());
                        if (daysBetween < 0 || daysBetween > yLineCount)
                            continue;

                        // to avoid bar's intersection, reduce bar's 2px from right side
                        RectF barRect = new RectF(
                                getChartRect().left + gridSize.getWidth() * daysBetween + 2,
                                getChartRect().top + value2Y(dataObject.getEndData(context)),
                                getChartRect().left + gridSize.getWidth() * daysBetween + 2 + barWidth,
                                getChartRect().top + value2Y(dataObject.getEndData(context)) + (value2Y(dataObject.getStartData(context)) - value2Y(dataObject.getEndData(context)))
                        );
                        PDFReport4.drawStrokeRect(canvas, barChartData.barColor, barRect);
                    }
                    break;

                case ChartBarFillTypeSolid:
                    // The solid paint is built once per series and reused for every bar in it.
                    Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    barPaint.setStyle(Paint.Style.FILL);
                    barPaint.setColor(barChartData.barColor);
                    for (ChartViewBarDataObject dataObject : barChartData.dataList) {
                        int daysBetween = BTDateTime.daysBetween(BTDateTime.periodStartDay(reviewDay, periodType), dataObject.getDay());
                        if (daysBetween < 0 || daysBetween > yLineCount)
                            continue;

                        // to avoid bar's intersection, reduce bar's 2px from right side
                        RectF barRect = new RectF(
                                getChartRect().left + gridSize.getWidth() * daysBetween + 2,
                                getChartRect().top + value2Y(dataObject.getEndData(context)),
                                getChartRect().left + gridSize.getWidth() * daysBetween + 2 + barWidth,
                                getChartRect().top + value2Y(dataObject.getEndData(context)) + (value2Y(dataObject.getStartData(context)) - value2Y(dataObject.getEndData(context)))
                        );

                        canvas.drawRect(barRect, barPaint);
                    }
                break;
            }

        }

    }

}
