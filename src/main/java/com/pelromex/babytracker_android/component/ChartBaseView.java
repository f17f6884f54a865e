/*
 * A custom Android view that draws a grid chart of line series and bar series over a chosen
 * period: a day, the last 24 hours, a week, the last 7 days, a month or the last 30 days. The
 * constructor reads styled attributes for the y range, label format and colours. Each setter that
 * changes state calls calculateDrawItems and then invalidate. calculateDrawItems turns the current
 * size, period and data into label layouts, rectangles and points, and onDraw only paints those
 * precomputed items. calculateDrawItems does nothing until onSizeChanged has stored a nonzero
 * size, so data added before layout is laid out on the first size change.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.BTLineChartData;
import com.pelromex.babytracker_android.data_objects.ChartBarRectList;
import com.pelromex.babytracker_android.data_objects.ChartLabel;
import com.pelromex.babytracker_android.data_objects.ChartLinePointList;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartViewBarDataObject;
import com.pelromex.babytracker_android.data_objects.ChartViewDataObject;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

/**
 * Chart View
 */
public class ChartBaseView extends View {
    /**
     * When true and the y axis shows time, every even-indexed y label is left blank, so only every
     * other hour label appears.
     */
    public boolean onPack = true;

    protected int viewWidth = 0, viewHeight = 0;

    protected Date reviewDay = new Date();
    protected ChartPeriodType periodType = ChartPeriodType.ChartPeriodTypeWeekly;

    /**
     * min is the value at the bottom grid line; max is not the requested top, but is derived in
     * calculateDrawItems as min + baseLineCount * step, so it can exceed userMax.
     */
    private int min = 0;
    private int max = 8;
    /**
     * Requested top value; for example, userMax 10, min 0 and baseLineCount 8 give step ceil(1.25)
     * = 2, so the drawn max becomes 16.
     */
    private int userMax = 8;
    protected int yLabelWidth = 0;
    protected Rect yLabelFrame = new Rect();
    protected int xLabelHeight = getResources().getDimensionPixelSize(R.dimen.chart_x_label_height);
    protected Rect xLabelFrame = new Rect();
    protected Rect chartFrame = new Rect();
    /**
     * Number of horizontal grid intervals, which is also the number of y labels; it divides the
     * chart height, so setBaseLineCount refuses zero.
     */
    private int baseLineCount = 8;
    /**
     * x is the pixel width of one column and y the pixel height of one row; both are whole pixels
     * from integer division of the chart frame.
     */
    protected Point gridSize = new Point();
    /**
     * Value covered by one grid row; it stays 0 until the first layout, and value2Y returns 0
     * while it is 0.
     */
    private int step = 0;

    /**
     * Applied with a single int argument, so with this default a line value of 5 reads "5.00".
     */
    protected String yLabelFormatString  = "%d.00";

    /**
     * When true, y labels are hour-of-day strings, the range defaults to 24, and setMax and
     * setyLabelFormatString have no effect.
     */
    protected boolean yIsTime = false;
    protected final int yLabelHMargin = getResources().getDimensionPixelSize(R.dimen.chart_y_label_h_margin);
    protected final int topMargin = getResources().getDimensionPixelSize(R.dimen.chart_top_margin);
    protected final int rightMargin = 1;

    protected int labelColor = getResources().getColor(R.color.text_gray);
    protected int labelFontSize = getResources().getDimensionPixelSize(R.dimen.note_small_size);
    protected int gridColor = Utility.getAttributeColor(R.attr.grid_color, getContext());
    protected int gridLineWidth = getResources().getDimensionPixelSize(R.dimen.line_height);

    protected ChartLabel[] yLabelList;
    protected ChartLabel[] xLabelList;

    protected ArrayList<Rect> weekendMarkList = new ArrayList<>();

    protected ArrayList<BTLineChartData> lineChartDataList = new ArrayList<>();
    protected ArrayList<ChartLinePointList> lineList = new ArrayList<>();
    protected final int dotRadius = getResources().getDimensionPixelSize(R.dimen.chart_dot_radius);

    protected ArrayList<BTBarChartData> barChartDataList = new ArrayList<>();
    protected ArrayList<ChartBarRectList> barList = new ArrayList<>();

    protected TextPaint labelPaint;
    protected Paint gridPaint;
    protected Paint weekendMarkPaint;

    protected boolean showCurrentTimeLine = true;
    /**
     * Pixel row of the current time marker, computed in calculateDrawItems through value2Y.
     */
    protected int currentTimeY;
    /**
     * A non-null currentTimeLinePaint is what tells onDraw to draw the current time marker;
     * calculateDrawItems sets both marker paints or clears both.
     */
    protected Paint currentTimeLinePaint;
    protected Paint currentTimeDotPaint;


    public ChartBaseView(Context context) {
        this(context, null);
    }

    public ChartBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // The typed array must be recycled after reading, which the finally block guarantees
            // even if a read throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.ChartBaseView,
                    0, 0
            );
            try {
                // The integer is used as an ordinal into ChartPeriodType.values(), so attribute
                // values have to follow the enum's declaration order.
                Integer type = a.getInteger(R.styleable.ChartBaseView_periodType, 0);
                this.periodType = ChartPeriodType.values()[type];

                String formatString = a.getString(R.styleable.ChartBaseView_yLabelFormatString);
                if (formatString != null && formatString.length() > 0)
                    this.yLabelFormatString = formatString;

                this.yIsTime = a.getBoolean(R.styleable.ChartBaseView_yIsTime, false);

                // yIsTime is read first because the defaults here and for maxValue depend on it:
                // 24 for a time axis, 8 otherwise.
                this.baseLineCount = a.getInt(R.styleable.ChartBaseView_baseLineCount, this.yIsTime? 24: 8);

                this.min = a.getInt(R.styleable.ChartBaseView_minValue, 0);
                this.max = a.getInt(R.styleable.ChartBaseView_maxValue, this.yIsTime? 24: 8);
                // Seeds the requested top, so the first layout uses the attribute's max.
                this.userMax = this.max;

                this.labelColor = a.getColor(R.styleable.ChartBaseView_labelColor, getResources().getColor(R.color.text_gray));
                this.labelFontSize = a.getDimensionPixelSize(R.styleable.ChartBaseView_labelFontSize, getResources().getDimensionPixelSize(R.dimen.note_small_size));

                this.gridColor = a.getColor(R.styleable.ChartBaseView_gridColor, Utility.getAttributeColor(R.attr.grid_color, getContext()));
                this.gridLineWidth = a.getDimensionPixelSize(R.styleable.ChartBaseView_gridLineWidth, getResources().getDimensionPixelSize(R.dimen.line_height));

                this.xLabelHeight = a.getDimensionPixelSize(R.styleable.ChartBaseView_xLabelHeight, getResources().getDimensionPixelSize(R.dimen.chart_x_label_height));

            } finally {
                a.recycle();
            }
        }

        // init paints
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Paints are built after the attributes are read, so they pick up any overridden colour,
        // size and width; the weekend colour always comes from the theme attribute.
        labelPaint.setColor(this.labelColor);
        labelPaint.setTextSize(this.labelFontSize);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(this.gridColor);
        gridPaint.setStrokeWidth(this.gridLineWidth);

        int markColor = Utility.getAttributeColor(R.attr.weekend_mark, getContext());

        weekendMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        weekendMarkPaint.setStyle(Paint.Style.FILL);
        weekendMarkPaint.setColor(markColor);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout is recomputed only when the size actually changes.
        if (w != oldw || h != oldh) {
            viewWidth = w;
            viewHeight = h;

            calculateDrawItems();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn before a size is known, because the frames and lists are still empty.
        if (viewHeight <= 0 || viewWidth <= 0)
            return;

        // draw Weekend Mark
        for (Rect r: weekendMarkList) {
            canvas.drawRect(r, weekendMarkPaint);
        }

        // draw Y labels
        if (yLabelList != null) {
            for (ChartLabel label: yLabelList) {
                canvas.save();
                canvas.translate(label.point.x, label.point.y);
                label.textLayout.draw(canvas);
                canvas.restore();
            }
        }

        // draw gridLines
        // y
        for (int i = 0; i <= baseLineCount; i++) {
            canvas.drawLine(chartFrame.left, chartFrame.bottom - gridSize.y * i, chartFrame.right, chartFrame.bottom - gridSize.y * i, gridPaint);
        }

        // draw X labels
        if (xLabelList != null) {
            for (ChartLabel label: xLabelList) {
                canvas.save();
                canvas.translate(label.point.x, label.point.y);
                label.textLayout.draw(canvas);
                canvas.restore();
            }
        }

        // draw gridline X
        for (int i = 0; i <= getYLineCount(); i++) {
            canvas.drawLine(chartFrame.left + gridSize.x * i, chartFrame.top, chartFrame.left + gridSize.x * i, chartFrame.bottom, gridPaint);
        }

        // draw line data
        for (ChartLinePointList chartLine: lineList) {
            for (Point point: chartLine.pointsList) {
                canvas.drawCircle(point.x, point.y, dotRadius, chartLine.pointPaint);
            }
            // A single point has no segment to connect, so it also gets a larger circle in the
            // stroke line paint, which shows as a ring around the dot.
            if (chartLine.pointsList != null && chartLine.pointsList.size() == 1) {
                Point point = chartLine.pointsList.get(0);
                canvas.drawCircle(point.x, point.y, dotRadius * 2, chartLine.paint);
            } else if (chartLine.pointsList != null && chartLine.pointsList.size() > 1) {
                // Starting lastPoint at the first point makes the first iteration draw a
                // zero-length segment, after which each point joins the one before it.
                Point lastPoint = chartLine.pointsList.get(0);
                for (int i = 0; i < chartLine.pointsList.size(); i++) {
                    Point point = chartLine.pointsList.get(i);
                    canvas.drawLine(lastPoint.x, lastPoint.y, point.x, point.y, chartLine.paint);
                    lastPoint = point;
                }
            }
        }

        // draw bar data
        for (ChartBarRectList chartBar: barList) {
            for (Rect rect: chartBar.rectList) {
                canvas.drawRect(rect, chartBar.paint);
            }
        }

        // draw current time line
        if (currentTimeLinePaint != null) {
            canvas.drawLine(chartFrame.left, currentTimeY, chartFrame.right, currentTimeY, currentTimeLinePaint);
            // The marker dot radius is read from resources on every draw, and a dot is placed at
            // each end of the line.
            float radius = getResources().getDimensionPixelSize(R.dimen.chart_current_time_line_dot_radius);
            canvas.drawCircle(chartFrame.left, currentTimeY, radius, currentTimeDotPaint);
            canvas.drawCircle(chartFrame.right, currentTimeY, radius, currentTimeDotPaint);
        }
    }

    public void setBaseLineCount(int baseLineCount) {
        // Zero is ignored because baseLineCount divides both the step and the row height in
        // calculateDrawItems.
        if (baseLineCount != 0 && baseLineCount != this.baseLineCount) {
            this.baseLineCount = baseLineCount;

            calculateDrawItems();
            invalidate();
        }
    }

    public void setPeriodType(ChartPeriodType periodType) {
        if (this.periodType != periodType) {
            this.periodType = periodType;

            // Data positions are relative to the period, so changing the period drops all series,
            // and callers must add them again.
            lineChartDataList.clear();
            barChartDataList.clear();

            calculateDrawItems();
            invalidate();
        }
    }

    public void setMin(int min) {
        if (this.min != min) {
            this.min = min;

            calculateDrawItems();
            invalidate();
        }
    }

    public void setMax(int max) {
        // The comparison is against the requested top, not the derived max, and a time axis keeps
        // its fixed 24-hour range.
        if (!this.yIsTime && this.userMax != max) {
            this.userMax = max;

            calculateDrawItems();
            invalidate();
        }
    }

    public void setReviewDay(Date reviewDay) {
        // Last24Hours recomputes even for the same calendar day because its window depends on the
        // given time, not just the date.
        if (!BTDateTime.isSameDay(this.reviewDay, reviewDay) ||
                this.periodType == ChartPeriodType.ChartPeriodTypeLast24Hours) {
            this.reviewDay = reviewDay;

            lineChartDataList.clear();
            barChartDataList.clear();

            calculateDrawItems();
            invalidate();
        }
    }

    public void setyLabelFormatString (String format) {
        if (!this.yIsTime && format != null && !format.equals(this.yLabelFormatString)) {
            this.yLabelFormatString = format;

            calculateDrawItems();
            invalidate();
        }
    }

    public void setyIsTime (boolean isTime) {
        if (isTime != this.yIsTime) {
            this.yIsTime = isTime;

            if (this.yIsTime) {
                // Switching to a time axis forces a 24-hour range; switching back leaves userMax
                // at 24 until setMax is called.
                this.userMax = 24;
            }

            calculateDrawItems();
            invalidate();
        }
    }

    public void setShowCurrentTimeLine(boolean showCurrentTimeLine) {
        if (this.showCurrentTimeLine != showCurrentTimeLine) {
            this.showCurrentTimeLine = showCurrentTimeLine;

            calculateDrawItems();
            invalidate();
        }
    }

    /**
     * Each added series triggers a full recomputation of every item, not just the new series.
     */
    public void addLineChartData(BTLineChartData chartData) {
        lineChartDataList.add(chartData);

        calculateDrawItems();
        invalidate();
    }

    public void clearLineChartData() {
        lineChartDataList.clear();

        calculateDrawItems();
        invalidate();
    }

    public void addBarChartData(BTBarChartData chartData) {
        barChartDataList.add(chartData);

        calculateDrawItems();
        invalidate();
    }

    public void clearBarChartData() {
        barChartDataList.clear();

        calculateDrawItems();
        invalidate();
    }


    /**
     * Number of x columns for the period. Daily uses the whole hours between the period's start
     * and end, so any leftover minutes are cut off by the integer division.
     */
    private int getYLineCount() {
        switch (this.periodType) {
            case ChartPeriodTypeLast24Hours:
                return 24;
            case ChartPeriodTypeDaily:
                return BTDateTime.minutesFrom(BTDateTime.periodStartTime(reviewDay, periodType), BTDateTime.periodEndTime(reviewDay, periodType))/60;
            case ChartPeriodTypeLast7Days:
                return 8;
            case ChartPeriodTypeWeekly:
                return 7;
            case ChartPeriodTypeLast30Days:
            case ChartPeriodTypeMonthly:
                return 31;
        }
        // Fallback used if the switch matches no case.
        return 7;
    }

    /**
     * Recomputes every drawable item in order: y scale and label width, the three frames, grid
     * cell size, y labels, x labels, weekend marks, line points, bar rectangles and the current
     * time marker. Later steps depend on the frames and gridSize set earlier.
     */
    protected void calculateDrawItems() {
        if (viewHeight == 0 || viewWidth == 0)
            return;

        // Calculate Y label width
        int yLabelWidth = 0;
        // Step is rounded up so the baseLineCount rows always reach at least userMax; for example,
        // a range of 0 to 24 over 8 lines gives step 3.
        step = (int)Math.ceil((float)(userMax - min)/baseLineCount);
        max = min + baseLineCount * step;

        if (yIsTime) {
            // For a time axis, every hour string from min to max is measured and the widest one
            // sets the label column width.
            for (int i = min; i <= max; i ++) {
                String text = BTDateTime.timeStringForTime(getContext(), i);
                int w = (int)Math.ceil(labelPaint.measureText(text));
                if (w > yLabelWidth)
                    yLabelWidth = w;
            }
            this.yLabelWidth = yLabelWidth +  yLabelHMargin * 2;
        } else {
            // For numbers, only the formatted max is measured, on the assumption that it is the
            // widest label.
            String text = String.format(this.yLabelFormatString, this.max);
            yLabelWidth = (int) Math.ceil(labelPaint.measureText(text));
            this.yLabelWidth = yLabelWidth + yLabelHMargin * 2;
        }

        // Calculate Y label frame
        yLabelFrame = new Rect(getPaddingLeft(), getPaddingTop() + topMargin, getPaddingLeft() + this.yLabelWidth, viewHeight - xLabelHeight - getPaddingBottom());

        // Calculate xLabelFrame
        xLabelFrame = new Rect(getPaddingLeft() + this.yLabelWidth, viewHeight - xLabelHeight - getPaddingBottom(), viewWidth - getPaddingRight(), viewHeight - getPaddingBottom());

        // Calculate chart frame
        chartFrame = new Rect(getPaddingLeft() + this.yLabelWidth, getPaddingTop() + topMargin, viewWidth - getPaddingRight() - rightMargin, viewHeight - xLabelHeight - getPaddingBottom());

        // Integer division can leave spare pixels, so the chart frame is rebuilt below as an exact
        // multiple of the cells. For example, 700 px over 31 columns gives 22 px cells and a 682
        // px wide frame, leaving 18 px unused on the right.
        gridSize = new Point(chartFrame.width()/getYLineCount(), chartFrame.height()/baseLineCount);
        chartFrame = new Rect(
                getPaddingLeft() + this.yLabelWidth,
                getPaddingTop() + topMargin,
                getPaddingLeft() + this.yLabelWidth + getYLineCount()*gridSize.x,
                getPaddingTop() + topMargin + baseLineCount*gridSize.y);

        // Calculate Y label
        yLabelList = new ChartLabel[baseLineCount];
        // Label i belongs to grid line i + 1 above the bottom, so the bottom line itself gets no
        // label.
        for (int i = 0; i < baseLineCount; i++) {
            String text;
            if (yIsTime) {
                if (onPack && i%2 == 0) {
                    text = "";
                }
                else {
                    // With the flip pattern, time labels rise from the bottom (min + (i + 1) *
                    // step). Otherwise they fall from max, which puts min at the top line. This
                    // matches how the current time marker is computed below.
                    if (SingletoneHolder.getInstance(getContext()).getConfiguration().isFlipPattern()) {
                        text = BTDateTime.timeStringForTime(getContext(), min + (i + 1) * step);
                    } else {
                        text = BTDateTime.timeStringForTime(getContext(), max - (i + 1) * step);
                    }
                }
            }
            else {
                text = String.format(this.yLabelFormatString, min + (i + 1) * step);
            }

            yLabelList[i] = new ChartLabel();
            yLabelList[i].textLayout = new StaticLayout(text, labelPaint, this.yLabelWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
            int height = yLabelList[i].textLayout.getHeight();
            // Shifting up by half the text height centres the label on its grid line.
            int y = chartFrame.bottom - gridSize.y * (i + 1) - height / 2;
            int x = yLabelFrame.left;
            yLabelList[i].point = new Point(x, y);
        }

        // Calculate X data
        Integer xStep = 5;
        switch (this.periodType) {
            case ChartPeriodTypeLast30Days:
            case ChartPeriodTypeMonthly:
                xStep = 5;
                break;
            case ChartPeriodTypeDaily:
            case ChartPeriodTypeLast24Hours:
                xStep = 2;
                break;
            default:
                xStep = 1;
                break;

        }
        ArrayList<ChartLabel> labelList = new ArrayList<>();

        // For hourly periods, a label is placed every xStep hours from the period start up to and
        // including its end. Each label is xStep cells wide and centred on a vertical grid line.
        // With 20 px cells and xStep 2, the first label starts 20 px left of the frame and is
        // centred on its left edge.
        if (periodType == ChartPeriodType.ChartPeriodTypeLast24Hours || periodType == ChartPeriodType.ChartPeriodTypeDaily) {
            long time = BTDateTime.periodStartTime(this.reviewDay, this.periodType).getTime();
            time += 0; // Set time if the x axis is not start from 0
            Date iterator = new Date(time);
            Date endTime = BTDateTime.periodEndTime(this.reviewDay, this.periodType);
            int i = 0;
            while (iterator.getTime() <= endTime.getTime()) {
                int x = i * xStep * gridSize.x - gridSize.x * xStep / 2 + xLabelFrame.left;
                ChartLabel label = new ChartLabel();

                String text;
                text = BTDateTime.shortStringForHourOnly(getContext(), iterator);

                label.textLayout = new StaticLayout(text, labelPaint, gridSize.x*xStep, Layout.Alignment.ALIGN_CENTER, 1, 0, true);

                int height = label.textLayout.getHeight();
                int y = xLabelFrame.top + (xLabelHeight - height)/2;
                label.point = new Point(x, y);
                labelList.add(label);
                i++;
                // Advances the label time by xStep hours, expressed in milliseconds.
                iterator = new Date(iterator.getTime() + xStep * 60 * 60 * 1000);
            }
        } else {
            // For day periods, the first label is the day at index xStep - 1, and label i is
            // centred on column i * xStep - 1. For example, monthly labels fall on columns 4, 9,
            // 14 and so on, and weekly labels on columns 0 to 6.
            Date iterator = BTDateTime.nextdaySameTime(BTDateTime.periodStartDay(this.reviewDay, this.periodType), xStep - 1);
            Date endTime = BTDateTime.periodEndTime(this.reviewDay, this.periodType);
            int i = 1;
            // The end time is excluded here, unlike the hourly loop, so no label is placed past
            // the last day.
            while (iterator.getTime() < endTime.getTime()) {
                int x = i * xStep * gridSize.x - gridSize.x / 2 - gridSize.x * xStep / 2 + xLabelFrame.left;
                ChartLabel label = new ChartLabel();

                String text;
                switch (this.periodType) {
                    case ChartPeriodTypeLast30Days:
                    case ChartPeriodTypeMonthly:
                        text = BTDateTime.shortStringForDayOnly(iterator);
                        break;
                    default:
                        text = BTDateTime.weekDayString(iterator);
                        break;

                }

                label.textLayout = new StaticLayout(text, labelPaint, gridSize.x*xStep, Layout.Alignment.ALIGN_CENTER, 1, 0, true);

                int height = label.textLayout.getHeight();
                int y = xLabelFrame.top + (xLabelHeight - height)/2;
                label.point = new Point(x, y);
                labelList.add(label);
                i++;
                iterator = BTDateTime.nextdaySameTime(iterator, xStep);
            }
        }
        xLabelList = labelList.toArray(new ChartLabel[labelList.size()]);

        // Calculate weekend mark
        if (this.periodType == ChartPeriodType.ChartPeriodTypeLast30Days || this.periodType == ChartPeriodType.ChartPeriodTypeMonthly) {
            weekendMarkList = new ArrayList<>();

            int positionOffset = 0;
            Date iterator = BTDateTime.periodStartDay(this.reviewDay, this.periodType);
            int day = BTDateTime.weekday(iterator);
            while (true) {
                if (day == 6 || day == 7) {
                    int x = chartFrame.left + positionOffset * gridSize.x;
                    Rect rect = new Rect(x, chartFrame.top, x + gridSize.x, chartFrame.bottom);
                    weekendMarkList.add(rect);

                    if (day == 6) {
                        iterator = BTDateTime.nextdaySameTime(iterator);
                        day = 7;
                        positionOffset ++;
                    } else {
                        // from the second weekend day to the next first weekend day
                        iterator = BTDateTime.nextdaySameTime(iterator, 6);
                        positionOffset += 6;
                        day = 6;
                    }
                } else {
                    positionOffset += 6 - day;
                    iterator = BTDateTime.nextdaySameTime(iterator, 6 - day);
                    day = 6;
                }
                // The walk stops once it reaches 31 days after the period start, matching the 31
                // columns used for both monthly periods, so marks cover columns 0 to 30.
                if (iterator.getTime() >= BTDateTime.nextdaySameTime(BTDateTime.periodStartDay(this.reviewDay, this.periodType), 31).getTime()) {
                    break;
                }
            }
        } else {
            // Other periods show no weekend shading, and a fresh empty list clears any earlier
            // marks.
            weekendMarkList = new ArrayList<>();
        }

            // Calculate lines points array
        lineList.clear();

        for (BTLineChartData dataObject: lineChartDataList) {
            ChartLinePointList pointList = new ChartLinePointList();

            // The stroke paint draws the connecting segments with the series colour, width and
            // optional dash, while the fill pointPaint draws the dots.
            pointList.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pointList.paint.setStyle(Paint.Style.STROKE);
            pointList.paint.setColor(dataObject.lineColor);
            pointList.paint.setStrokeWidth(dataObject.lineWidth);
            if (dataObject.dashPathEffect != null)
                pointList.paint.setPathEffect(dataObject.dashPathEffect);

            pointList.pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pointList.pointPaint.setStyle(Paint.Style.FILL);
            pointList.pointPaint.setColor(dataObject.lineColor);

            pointList.pointsList = new ArrayList<>();

            // In hourly periods, x is the fractional number of hours since the period start; for
            // example, 90 minutes gives 1.5 cells. Points before the start or beyond the last
            // column are skipped.
            if (this.periodType == ChartPeriodType.ChartPeriodTypeDaily || this.periodType == ChartPeriodType.ChartPeriodTypeLast24Hours) {
                for (ChartViewDataObject data: dataObject.dataList) {
                    float offset = ((float)BTDateTime.minutesFrom(BTDateTime.periodStartTime(this.reviewDay, this.periodType), data.getDay()))/60;
                    if (offset < 0 || offset > getYLineCount())
                        continue;
                    int x = chartFrame.left + (int)(offset * gridSize.x);
                    int y = value2Y(data.getData(getContext()));

                    Point point = new Point(x, y);
                    pointList.pointsList.add(point);
                }
            } else {
                // offset holds the column of the previous point, or -1 before the first one. It is
                // used to detect days that have no data.
                Integer offset = -1;
                for (ChartViewDataObject data: dataObject.dataList) {
                    int dayOffset = BTDateTime.daysBetween(BTDateTime.periodStartDay(this.reviewDay, this.periodType), data.getDay());
                    if (dayOffset < 0 || dayOffset > getYLineCount())
                        continue;

                    if (offset != -1) {
                        // A gap of two or more days is filled with points at min, so the line
                        // drops to the baseline for the missing days; for example, data on days 1
                        // and 4 adds points on days 2 and 3. This only works when the data is in
                        // ascending day order.
                        if (dayOffset - offset >= 2) {
                            for (Integer i = offset + 1; i < dayOffset; i ++) {
                                int x = chartFrame.left + i * gridSize.x + gridSize.x/2;
                                int y = value2Y(min);

                                Point point = new Point(x, y);
                                pointList.pointsList.add(point);
                            }
                        }
                    }
                    offset = dayOffset;
                    // Points in day periods sit at the horizontal centre of their day's column.
                    int x = chartFrame.left + offset * gridSize.x + gridSize.x/2;
                    int y = value2Y(data.getData(getContext()));

                    Point point = new Point(x, y);
                    pointList.pointsList.add(point);

                }
            }

            lineList.add(pointList);
        }

        // Calculate bars rect array
        barList.clear();

        for (BTBarChartData dataObject: barChartDataList) {
            ChartBarRectList rectList = new ChartBarRectList();

            rectList.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rectList.paint.setStyle(Paint.Style.FILL);
            rectList.paint.setColor(dataObject.barColor);

            rectList.rectList = new ArrayList<>();

            for (ChartViewBarDataObject data: dataObject.dataList) {
                // Bars are placed by day offset from the period start and fill their column, minus
                // 1 px on each side, so neighbouring bars stay apart.
                int offset = BTDateTime.daysBetween(BTDateTime.periodStartDay(this.reviewDay, this.periodType), data.getDay());
                if (offset < 0 || offset > getYLineCount())
                    continue;
                // The top edge comes from the end value and the bottom edge from the start value,
                // so each bar spans a range rather than rising from the baseline.
                int y = value2Y(data.getEndData(getContext()));
                int left = chartFrame.left + gridSize.x * offset + 1;
                int right = chartFrame.left + gridSize.x * (offset + 1) - 1;
                int bottom = value2Y(data.getStartData(getContext()));
                Rect rect = new Rect(left, y, right, bottom);
                rectList.rectList.add(rect);
            }

            barList.add(rectList);
        }

        // Calculate current time line position
        if (yIsTime && this.showCurrentTimeLine) {
            currentTimeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            currentTimeLinePaint.setStyle(Paint.Style.STROKE);
            currentTimeLinePaint.setColor(getResources().getColor(R.color.text_red));
            currentTimeLinePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.chart_current_time_line_width));

            currentTimeDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            currentTimeDotPaint.setStyle(Paint.Style.FILL);
            currentTimeDotPaint.setColor(getResources().getColor(R.color.text_red));

            Date current = new Date();
            if (SingletoneHolder.getInstance(getContext()).getConfiguration().isFlipPattern()) {
                // With the flip pattern, the marker value is the hours elapsed since midnight.
                // Otherwise it is the hours left until the end of the day; for example, 18:00
                // gives 6, which sits 6 hours below the top under the falling labels.
                currentTimeY = value2Y(BTDateTime.minutesFrom(BTDateTime.startTimeOfTheDay(current), current) / 60.0f);
            } else {
                currentTimeY = value2Y(BTDateTime.minutesFrom(current, BTDateTime.endTimeofTheDay(current)) / 60.0f);
            }
        } else {
            // Clearing both paints is what makes onDraw skip the marker.
            currentTimeDotPaint = null;
            currentTimeLinePaint = null;
        }
    }

    /**
     * Linear mapping from value to pixel row: max lands on chartFrame.top, and each step lower
     * moves down one row. For example, max 16, step 2, row 30 px, top 10 and value 4 give (12 / 2)
     * * 30 + 10 = 190. The step check avoids dividing by zero before the first layout.
     */
    private int value2Y(float value) {
        if (this.step == 0)
            return 0;
        return (int) ((max - value) / this.step * gridSize.y + chartFrame.top);
    }
}
