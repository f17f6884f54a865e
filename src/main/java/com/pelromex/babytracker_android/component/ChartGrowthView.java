/*
 * Draws a growth chart of values against a baby's age: horizontal value grid lines with labels on
 * the left, age ticks along the bottom, reference curves with end labels, and measured growth
 * lines with dots. Setters and the add and clear methods store their input and call
 * calculateDrawItems, which turns dates and values into pixel positions and label layouts kept in
 * fields. onDraw only paints those precomputed lists, so every change must go through a
 * recalculation before the next draw. Nothing is computed until onSizeChanged has supplied a
 * non-zero size.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTGrowthReferenceLineData;
import com.pelromex.babytracker_android.data_objects.BTLineBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartLabel;
import com.pelromex.babytracker_android.data_objects.ChartLinePointList;
import com.pelromex.babytracker_android.data_objects.ChartViewDataObject;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

/**
 * The x axis is age in days from the birthday to lastDay. The y axis runs from min to max in
 * baseLineCount equal steps.
 */
public class ChartGrowthView extends View {

    /**
     * Day zero of the x axis. It starts as the moment of construction until setBirthday replaces
     * it.
     */
    private Date birthday;
    private int min;
    private int max;
    /**
     * Number of horizontal grid intervals. It is recomputed by getBestLineCount on each
     * recalculation.
     */
    private int baseLineCount;
    /**
     * Value covered by one grid interval. It is zero until the first recalculation.
     */
    private int step;
    /**
     * End date of the x axis from getChartLastDay. It is null until the view has a size.
     */
    private Date lastDay;

    protected int viewWidth = 0;
    protected int viewHeight = 0;

    protected TextPaint labelPaint;
    protected Paint gridPaint;

    protected ArrayList<BTGrowthReferenceLineData> referenceLineList;
    protected ArrayList<BTLineBarChartData> lineChartDataList;

    /**
     * x is pixels per day and y is pixels per grid interval, both set in calculateDrawItems.
     */
    protected PointF dayGridSize;

    protected int yLabelWidth = 0;
    protected Rect yLabelFrame;
    protected final int yLabelHMargin;
    protected final int topMargin;
    protected final int rightMargin;

    /**
     * The x label band is split into an upper half and a lower half, holding two rows of labels.
     */
    protected int xLabelHeight;
    protected Rect xLabelFrame;

    protected Rect chartFrame;

    protected final int dotRadius;

    protected String yLabelFormatString = "%d";

    protected int labelColor;
    protected int labelFontSize;

    protected int gridColor;
    protected int gridLineWidth;

    protected ArrayList<ChartLabel> yLabelList;
    protected ArrayList<ChartLabel> xLabelList;
    protected ArrayList<Integer> vLineXList;

    protected ArrayList<ChartLinePointList> lineList;
    protected ArrayList<ChartLabel> referenceLabelList;

    protected ArrayList<ChartLinePointList> growthLineList;

    /**
     * Bounds on the number of value intervals chosen by getBestLineCount.
     */
    private static final int MinXLineCount = 3;
    private static final int MaxXLineCount = 8;

    public ChartGrowthView(Context context) {
        this(context, null);
    }

    public ChartGrowthView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.birthday = new Date();
        this.min = 0;
        this.max = 8;
        this.baseLineCount = 5;
        this.step = 0;

        this.yLabelFrame = new Rect();
        this.yLabelHMargin = getResources().getDimensionPixelSize(R.dimen.chart_y_label_h_margin);
        this.topMargin = getResources().getDimensionPixelSize(R.dimen.chart_top_margin);
        this.rightMargin = getResources().getDimensionPixelSize(R.dimen.chart_growth_right_margin);
        this.xLabelHeight = getResources().getDimensionPixelSize(R.dimen.chart_growth_x_label_height);
        this.xLabelFrame = new Rect();
        this.chartFrame = new Rect();
        this.dotRadius = getResources().getDimensionPixelSize(R.dimen.chart_dot_radius);
        this.yLabelFormatString = "%d";

        this.labelColor = getResources().getColor(R.color.text_gray);
        this.labelFontSize = getResources().getDimensionPixelSize(R.dimen.note_small_size);

        this.labelPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        this.labelPaint.setColor(this.labelColor);
        this.labelPaint.setTextSize(this.labelFontSize);

        this.gridColor = Utility.getAttributeColor(R.attr.grid_color, getContext());
        this.gridLineWidth = getResources().getDimensionPixelSize(R.dimen.line_height);

        this.referenceLineList = new ArrayList<>();
        this.lineChartDataList = new ArrayList<>();

        this.lineList = new ArrayList<>();
        this.referenceLabelList = new ArrayList<>();

        this.growthLineList = new ArrayList<>();

        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setColor(this.gridColor);
        this.gridPaint.setStrokeWidth(this.gridLineWidth);
    }

    public Date getBirthday() {
        return birthday;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getBaseLineCount() {
        return baseLineCount;
    }

    public int getStep() {
        return step;
    }

    public Date getLastDay() {
        return lastDay;
    }

    /**
     * Returns the live list, so adding to it directly skips the recalculation that
     * addReferenceLine performs.
     */
    public ArrayList<BTGrowthReferenceLineData> getReferenceLineList() {
        return referenceLineList;
    }

    public ArrayList<BTLineBarChartData> getLineChartDataList() {
        return lineChartDataList;
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A recalculation is needed only when the size really changes, because every pixel
        // position depends on viewWidth and viewHeight.
        if (w != oldw || h != oldh) {
            this.viewWidth = w;
            this.viewHeight = h;
            calculateDrawItems();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before the first size pass, dayGridSize and the label lists have not been built.
        if (this.viewHeight <= 0 || this.viewWidth <= 0) {
            return;
        }

        if (yLabelList != null && yLabelList.size() > 0) {
            for (ChartLabel label : yLabelList) {
                canvas.save();
                canvas.translate(label.point.x, label.point.y);
                label.textLayout.draw(canvas);
                canvas.restore();
            }
        }

        // Uses <= so that baseLineCount + 1 lines are drawn, covering both the bottom and the top
        // edge of the value range.
        for (int i = 0; i <= baseLineCount; i++) {
            canvas.drawLine(chartFrame.left, chartFrame.bottom - i * dayGridSize.y, chartFrame.right, chartFrame.bottom - i * dayGridSize.y, gridPaint);
        }

        for (ChartLabel label : xLabelList) {
            canvas.save();
            canvas.translate(label.point.x, label.point.y);
            label.textLayout.draw(canvas);
            canvas.restore();
        }

        for (Integer x : vLineXList) {
            canvas.drawLine(x.intValue(), chartFrame.top, x.intValue(), chartFrame.bottom, gridPaint);
        }

        // Reference curves are drawn before the growth lines so that measurements paint over them.
        // The first segment joins point 0 to itself.
        for (ChartLinePointList list : lineList) {
            if (list.pointsList != null && list.pointsList.size() > 0) {
                Point p1, p2;
                p1 = list.pointsList.get(0);
                for (int i = 0; i < list.pointsList.size(); i++) {
                    p2 = list.pointsList.get(i);
                    canvas.drawLine(p1.x, p1.y, p2.x, p2.y, list.paint);
                    p1 = p2;
                }
            }
        }

        for (ChartLabel label : this.referenceLabelList) {
            canvas.save();
            canvas.translate(label.point.x, label.point.y);
            label.textLayout.draw(canvas);
            canvas.restore();
        }

        // Each measurement gets a filled dot, a polyline through all dots, and a vertical drop
        // line to the chart bottom.
        for (ChartLinePointList list : growthLineList) {
            for (Point p : list.pointsList) {
                canvas.drawCircle(p.x, p.y, dotRadius, list.pointPaint);
            }

            if (list.pointsList != null && list.pointsList.size() > 1) {
                Point p1, p2;
                p1 = list.pointsList.get(0);
                for (int i = 0; i < list.pointsList.size(); i++) {
                    p2 = list.pointsList.get(i);
                    canvas.drawLine(p1.x, p1.y, p2.x, p2.y, list.paint);
                    p1 = p2;
                }
            }

            for (Point p : list.pointsList) {
                canvas.drawLine(p.x, p.y, p.x, chartFrame.bottom, list.paint);
            }
        }
    }

    public void setBirthday(Date birthday) {
        // Compares milliseconds so that setting an equal but separate Date does not trigger a
        // recalculation.
        if (this.birthday.getTime() != birthday.getTime()) {
            this.birthday = birthday;
            calculateDrawItems();
            invalidate();
        }
    }

    /**
     * Because calculateDrawItems rounds max up, a later call with the originally requested value
     * can differ from the stored one and recalculate again.
     */
    public void setMax(int max) {
        if (max != this.max) {
            this.max = max;
            calculateDrawItems();
            invalidate();
        }
    }

    public void setMin(int min) {
        if (min != this.min) {
            this.min = min;
            calculateDrawItems();
            invalidate();
        }
    }

    public void addReferenceLine(BTGrowthReferenceLineData data) {
        this.referenceLineList.add(data);
        calculateDrawItems();
        invalidate();
    }

    public void clearReferenceLine() {
        this.referenceLineList.clear();
        calculateDrawItems();
        invalidate();
    }

    public void addGrowthLine(BTLineBarChartData data) {
        this.lineChartDataList.add(data);
        calculateDrawItems();
        invalidate();
    }

    public void clearGrowthLine() {
        this.lineChartDataList.clear();
        calculateDrawItems();
        invalidate();
    }

    /**
     * Before three months, the end is the day count rounded up to the next full week, with a
     * minimum of 28. For example, 30 days gives (30/7+1)*7 = 35. An exact 28 also becomes 35,
     * because the formula always adds a week. From three months on, the end is the next whole
     * month after the current age.
     */
    public static Date getChartLastDay(Date birthday, Date today) {
        int months = BTDateTime.monthBetween(birthday, today);
        if (months < 3) {
            int days = BTDateTime.daysBetween(birthday, today);
            int last;
            if (days < 28) {
                last = 28;
            } else {
                last = (days / 7 + 1) * 7;
            }
            return BTDateTime.nextdaySameTime(birthday, last);
        } else {
            return BTDateTime.nextMonthSameTime(birthday, BTDateTime.monthBetween(birthday, today) + 1);
        }
    }

    protected void calculateDrawItems() {
        // Layout cannot be computed without a size. onSizeChanged calls this again once one
        // exists.
        if (viewHeight == 0 || viewWidth == 0) {
            return;
        }
        Date today = new Date();
        // The age in months at the current time chooses the x-axis mode below: under 3, under 6,
        // or later.
        int months = BTDateTime.monthBetween(birthday, today);
        lastDay = getChartLastDay(this.birthday, today);
        baseLineCount = getBestLineCount(this.min, this.max);
        // Rounds the step up and then raises max so that the top grid line carries a whole label.
        // For example, min 0 and max 10 give 5 lines with step 2, so max stays 10. min 0 and max
        // 11 give step 3 across 4 lines, so max becomes 12.
        step = (int)Math.ceil(((float)max - min) / baseLineCount);
        max = min + step * baseLineCount;

        String maxString = String.format(yLabelFormatString, max);

        // The y label column is as wide as the widest expected label, the max value, plus a margin
        // on each side.
        yLabelWidth = (int) Math.ceil(labelPaint.measureText(maxString)) + yLabelHMargin * 2;

        yLabelFrame = new Rect(getPaddingLeft(), getPaddingTop() + topMargin, getPaddingLeft() + yLabelWidth, viewHeight - xLabelHeight - getPaddingBottom());
        xLabelFrame = new Rect(getPaddingLeft() + yLabelWidth, viewHeight - xLabelHeight - getPaddingBottom(), viewWidth - getPaddingRight(), viewHeight - getPaddingBottom());
        chartFrame = new Rect(getPaddingLeft() + yLabelWidth, getPaddingTop() + topMargin, viewWidth - getPaddingRight(), viewHeight - xLabelHeight - getPaddingBottom());

        int totalDays = BTDateTime.daysBetween(this.birthday, lastDay);

        // Horizontal scale leaves rightMargin free on the right so that end labels fit. Vertical
        // scale divides the full chart height evenly into baseLineCount bands.
        dayGridSize = new PointF(((float) (chartFrame.width() - rightMargin)) / totalDays, ((float) chartFrame.height()) / baseLineCount);

        // Narrows the chart's right edge to exactly where lastDay falls. Grid lines and
        // right-aligned reference labels then end on the last day, not at the padding.
        chartFrame = new Rect(getPaddingLeft() + yLabelWidth, getPaddingTop() + topMargin, xLabelFrame.left + (int) (totalDays * dayGridSize.x), viewHeight - xLabelHeight - getPaddingBottom());

        yLabelList = new ArrayList<>();
        for (int i = 0; i <= baseLineCount; i++) {
            String numberString = String.format(yLabelFormatString, min + step * i);
            ChartLabel item = new ChartLabel();
            item.textLayout = new StaticLayout(numberString, labelPaint, this.yLabelWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            int height = item.textLayout.getHeight();
            // yLabelFrame.bottom equals chartFrame.bottom, so each label is vertically centred on
            // grid line i.
            int yCenter = this.yLabelFrame.bottom - (int)(i * dayGridSize.y);
            int y = yCenter - height / 2;
            item.point = new Point(this.yLabelFrame.left ,y);
            this.yLabelList.add(item);
        }
        this.xLabelList = new ArrayList<>();
        this.vLineXList = new ArrayList<>();


        // Under three months: the x axis is in weeks. The word for week sits in the lower half of
        // the label band, and week numbers sit in the upper half, each centred at the end of its
        // week.
        if (months < 3) {
            // Day mode, week
            ChartLabel weekTitle = new ChartLabel();
            String weekTitleString = getResources().getString(R.string.week);
            int weekTitleWidth = (int) Math.ceil(labelPaint.measureText(weekTitleString));
            weekTitle.textLayout = new StaticLayout(weekTitleString, labelPaint, weekTitleWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            int height = weekTitle.textLayout.getHeight();
            // Centres the title within the lower half of the x label band.
            int y = xLabelFrame.bottom - (xLabelHeight / 2 - height) / 2 - height;
            weekTitle.point = new Point(xLabelFrame.left, y);
            this.xLabelList.add(weekTitle);

            // week labels
            for (int i = 0; i * 7 < BTDateTime.daysBetween(this.birthday, lastDay); i++) {
                String weekString = String.format("%d", i + 1);
                ChartLabel weekLabel = new ChartLabel();
                int labelWidth = (int) Math.ceil(labelPaint.measureText(weekString));
                weekLabel.textLayout = new StaticLayout(weekString, labelPaint, labelWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                int labelHeight = weekLabel.textLayout.getHeight();
                int labelY = xLabelFrame.top + (xLabelHeight / 2 - labelHeight) / 2;
                weekLabel.point = new Point(xLabelFrame.left + (int) ((i + 1) * 7 * dayGridSize.x) - labelWidth / 2, labelY);
                this.xLabelList.add(weekLabel);
            }

            // draw vertical lines
            for (int i = 0, x = chartFrame.left + (int) (i * 7 * dayGridSize.x); x <= chartFrame.right + 10; i++, x = chartFrame.left + (int) (i * 7 * dayGridSize.x)) {
                this.vLineXList.add(x);
            }
        } else if (months < 6) {
            // Week mode, weeks for the first 3 months, then months
            ChartLabel weekTitle = new ChartLabel();
            String weekTitleString = getResources().getString(R.string.week);
            int weekTitleWidth = (int) Math.ceil(labelPaint.measureText(weekTitleString));
            weekTitle.textLayout = new StaticLayout(weekTitleString, labelPaint, weekTitleWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            int height = weekTitle.textLayout.getHeight();
            int y = xLabelFrame.bottom - (xLabelHeight / 2 - height) / 2 - height;
            weekTitle.point = new Point(xLabelFrame.left, y);
            this.xLabelList.add(weekTitle);

            ChartLabel monthTitle = new ChartLabel();
            String monthTitleString = getResources().getString(R.string.month);
            int monthTitleWidth = (int) Math.ceil(labelPaint.measureText(monthTitleString));
            monthTitle.textLayout = new StaticLayout(monthTitleString, labelPaint, monthTitleWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            Date monthEnd = BTDateTime.nextMonthSameTime(birthday, 3);
            int daysBeforeMonth = BTDateTime.daysBetween(birthday, monthEnd);
            height = monthTitle.textLayout.getHeight();
            y = xLabelFrame.top + (xLabelHeight / 2 - height) / 2;
            // The month title is drawn in the upper row, at the 3-month point where the week
            // numbers stop.
            monthTitle.point = new Point(xLabelFrame.left + (int)(daysBeforeMonth * dayGridSize.x), y);
            this.xLabelList.add(monthTitle);

            // week
            for (int i = 0; i * 7 < 12 * 7; i++) {
                String weekString = String.format("%d", i + 1);
                ChartLabel weekLabel = new ChartLabel();
                int labelWidth = (int) Math.ceil(labelPaint.measureText(weekString));
                weekLabel.textLayout = new StaticLayout(weekString, labelPaint, labelWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                int labelHeight = weekLabel.textLayout.getHeight();
                int labelY = xLabelFrame.top + (xLabelHeight / 2 - labelHeight) / 2;
                weekLabel.point = new Point(xLabelFrame.left + (int) ((i + 1) * 7 * dayGridSize.x) - labelWidth / 2, labelY);
                this.xLabelList.add(weekLabel);
            }

            // week lines
            for (int i = 0, x = xLabelFrame.left + (int) (i * 7 * dayGridSize.x); i * 7 <= 12 * 7; i++, x = xLabelFrame.left + (int) (i * 7 * dayGridSize.x)) {
                this.vLineXList.add(x);
            }

            // month labels from the third month on
            int i = 3;
            // monthEnd starts at the 3-month date, so the first month label reads 3. A do-while
            // always emits at least one month, even if lastDay came first.
            do {
                String monthString = String.format("%d", i);
                ChartLabel monthLabel = new ChartLabel();
                int labelWidth = (int) Math.ceil(labelPaint.measureText(monthString));
                monthLabel.textLayout = new StaticLayout(monthString, labelPaint, labelWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                int labelHeight = monthLabel.textLayout.getHeight();
                int labelY = xLabelFrame.top + (xLabelHeight / 2 - labelHeight) / 2;
                // Moves month numbers to the lower half, below the week numbers of the upper row.
                labelY += xLabelHeight / 2;
                int xLabel = BTDateTime.daysBetween(birthday, monthEnd);
                monthLabel.point = new Point(xLabelFrame.left + (int)(xLabel * dayGridSize.x) - labelWidth / 2, labelY);
                this.xLabelList.add(monthLabel);

                // month vertical lines
                int x = xLabelFrame.left + (int)(xLabel * dayGridSize.x);
                this.vLineXList.add(x);

                monthEnd = BTDateTime.nextMonthSameTime(monthEnd, 1);
                i++;
            } while (monthEnd.getTime() <= lastDay.getTime());
        } else {
            // Month mode, a label every gap months
            ChartLabel monthTitle = new ChartLabel();
            String monthTitleString = getResources().getString(R.string.month);
            int monthTitleWidth = (int) Math.ceil(labelPaint.measureText(monthTitleString));
            monthTitle.textLayout = new StaticLayout(monthTitleString, labelPaint, monthTitleWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            int height = monthTitle.textLayout.getHeight();
            int y = xLabelFrame.bottom - (xLabelHeight / 2 - height) / 2 - height;
            monthTitle.point = new Point(xLabelFrame.left, y);
            this.xLabelList.add(monthTitle);

            // month vertical lines
            this.vLineXList.add(xLabelFrame.left);

            int gap = BTDateTime.monthBetween(birthday, lastDay) / 12;
            if (gap == 0) {
                gap = 1;
            }

            int i = 1;
            Date monthFirst = BTDateTime.nextMonthSameTime(birthday, 1);
            do {
                int day = BTDateTime.daysBetween(this.birthday, monthFirst);

                if (i % gap == 0) {
                    String monthString = String.format("%d", i);
                    ChartLabel monthLabel = new ChartLabel();
                    int labelWidth = (int) Math.ceil(labelPaint.measureText(monthString));
                    monthLabel.textLayout = new StaticLayout(monthString, labelPaint, labelWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                    int labelHeight = monthLabel.textLayout.getHeight();
                    int labelY = xLabelFrame.top + (xLabelHeight / 2 - labelHeight) / 2;
                    monthLabel.point = new Point(xLabelFrame.left + (int) (day * dayGridSize.x) - labelWidth / 2, labelY);
                    this.xLabelList.add(monthLabel);
                }

                // month vertical lines
                int x = xLabelFrame.left + (int)(day * dayGridSize.x);
                this.vLineXList.add(x);

                monthFirst = BTDateTime.nextMonthSameTime(monthFirst, 1);
                i++;
            } while (monthFirst.getTime() <= lastDay.getTime());
        }

        // The lists are cleared and refilled rather than replaced, because onDraw iterates these
        // same instances.
        this.lineList.clear();
        this.referenceLabelList.clear();

        for (BTGrowthReferenceLineData item : referenceLineList) {
            ChartLinePointList list = new ChartLinePointList();
            list.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            list.paint.setStyle(Paint.Style.STROKE);
            list.paint.setColor(item.data.lineColor);
            list.paint.setStrokeWidth(item.data.lineWidth);
            if (item.data.dashPathEffect != null) {
                list.paint.setPathEffect(item.data.dashPathEffect);
            }
            list.pointsList = new ArrayList<>();
            // Holds the y of the last point kept inside the date range. It stays 0 if none is
            // kept, which puts the label above the chart top.
            int lastY = 0;
            for (ChartViewDataObject entry : item.data.dataList) {
                int daysFromBirthday = BTDateTime.daysBetween(this.birthday, entry.getDay());
                // Only entries from the birthday to lastDay are plotted, so curves never leave the
                // x range.
                if (daysFromBirthday >= 0 && entry.getDay().getTime() <= lastDay.getTime()) {
                    float valueF = entry.getData(getContext());
                    int y = value2Y(valueF);
                    lastY = y;
                    Point point = new Point(chartFrame.left + (int) (daysFromBirthday * dayGridSize.x), y);
                    list.pointsList.add(point);
                }
            }
            this.lineList.add(list);

            ChartLabel referenceLabel = new ChartLabel();
            String textString = item.referenceLabel;
            int labelWidth = (int) Math.ceil(labelPaint.measureText(textString));
            referenceLabel.textLayout = new StaticLayout(textString, labelPaint, labelWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            int labelHeight = referenceLabel.textLayout.getHeight();
            // The reference label sits at the chart's right edge, just above where its curve ends.
            int labelY = lastY - labelHeight;
            referenceLabel.point = new Point(chartFrame.right - labelWidth, labelY);
            this.referenceLabelList.add(referenceLabel);
        }


        this.growthLineList.clear();
        for (BTLineBarChartData item : lineChartDataList) {
            ChartLinePointList list = new ChartLinePointList();
            list.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            list.paint.setStyle(Paint.Style.STROKE);
            list.paint.setColor(item.lineColor);
            list.paint.setStrokeWidth(item.lineWidth);
            if (item.dashPathEffect != null) {
                list.paint.setPathEffect(item.dashPathEffect);
            }
            // A separate fill paint in the line colour is used for the measurement dots.
            list.pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            list.pointPaint.setStyle(Paint.Style.FILL);
            list.pointPaint.setColor(item.lineColor);
            list.pointsList = new ArrayList<>();
            for (ChartViewDataObject entry : item.dataList) {
                int daysFromBirthday = BTDateTime.daysBetween(this.birthday, entry.getDay());
                if (daysFromBirthday >= 0 && entry.getDay().getTime() <= lastDay.getTime()) {
                    float valueF = entry.getData(getContext());
                    Point point = new Point(chartFrame.left + (int) (daysFromBirthday * dayGridSize.x), value2Y(valueF));
                    list.pointsList.add(point);
                }
            }
            this.growthLineList.add(list);
        }
    }

    /**
     * Maps a value to a pixel y, with max at chartFrame.top and one step per dayGridSize.y pixels.
     * For example, max 10, step 2, band 40 px and top 20 place value 6 at (10-6)/2*40+20 = 100.
     * Values outside min to max fall outside the frame. step is zero when max equals min, and
     * every point then gets y 0.
     */
    private int value2Y(float value) {
        if (this.step == 0) {
            return 0;
        } else {
            return (int) ((this.max - value) / this.step * this.dayGridSize.y + chartFrame.top);
        }
    }

    /**
     * Ranges of up to 8 use one interval per unit, so a range of 5 gives 5 lines. A range of zero
     * or less falls back to 3. Wider ranges try counts from 8 down to 3 and keep the one whose
     * rounded-up max overshoots least. Because the comparison is strict, ties keep the larger
     * count. For example, range 10 gives overshoots of 6, 4, 2, 0, 2 and 2 for counts 8 to 3, so 5
     * is chosen.
     */
    public static int getBestLineCount(int min, int max) {
        int range = max - min;
        if (range <= MaxXLineCount) {
            if (range <= 0) {
                return MinXLineCount;
            }
            return range;
        } else {
            int baseCount = MinXLineCount;
            int greatestError = Integer.MAX_VALUE;
            for (int i = MaxXLineCount; i >= MinXLineCount; i--) {
                int step = (int)Math.ceil(((float) max - min) / i);
                int newMax = min + step * i;
                int error = newMax - max;
                if (error < greatestError) {
                    baseCount = i;
                    greatestError = error;
                }
            }
            if (baseCount <= 0) {
                baseCount = MinXLineCount;
            }
            return baseCount;
        }
    }
}
