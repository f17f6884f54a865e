/*
 * Draws a chart of measured values against days since a start date onto an Android Canvas for a
 * PDF report. Styling and padding live in lazily defaulted properties. showBase fixes the value
 * range and span, computes the layout state (per-day column width, band height, content size) and
 * paints the background, grid and axis labels. drawReferenceLine and drawChartLine then place each
 * data point through that same grid and value2Y, so they must run after showBase on the same
 * instance. Text and polylines are drawn through static PDFReport4 helpers.
 */
package com.pelromex.babytracker_android.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.SizeF;

import androidx.core.content.ContextCompat;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.BTGrowthReferenceLineData;
import com.pelromex.babytracker_android.data_objects.BTLineBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartViewDataObject;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PDFChartGrowth4 {
    /**
     * Count of weekly grid columns drawn after the zero line and the highest week label; also sets
     * the default span of twelve weeks after the birth time, used when no end time is set.
     */
    final static int DefaultWeekLength = 12;
    /**
     * First month that gets a vertical line and label; month numbers and the month title are drawn
     * only when the span covers more months than this.
     */
    final static int DefaultMonthLineStart = 3;
    final static int DefaultMaxVisableMonths = 8;
    final static int DotRadius = 4;
    /**
     * Days per week; multiplied by the per-day grid width to place weekly lines and labels, e.g. a
     * 5-unit day width gives 35-unit weeks.
     */
    private final static float DayCostPerWeek = 7.0f;

    protected Context context;

    private Date _birthTime;
    /**
     * Falls back to the current time when unset; showBase replaces it with its startDay, and every
     * x position is counted in days from this date.
     */
    public Date getBirthTime() {
        if (_birthTime == null) {
            _birthTime = new Date();
        }
        return _birthTime;
    }
    public void setBirthTime(Date value) {
        _birthTime = value;
    }

    private Date _lastDayEndTime;
    /**
     * Without an explicit end, the span defaults to the birth time plus DefaultWeekLength weeks;
     * showBase sets it to its endDay, and points after it are not plotted.
     */
    public Date getLastDayEndTime() {
        if (_lastDayEndTime == null) {
            _lastDayEndTime = BTDateTime.nextWeekSameTime(getBirthTime(), DefaultWeekLength);
        }
        return _lastDayEndTime;
    }

    public void setLastDayEndTime(Date value) {
        _lastDayEndTime = value;
    }

    private Integer _chartBackgroundColor;
    /**
     * Chosen once from the report configuration, light gray for colour reports and white
     * otherwise, then cached, so later configuration changes take effect only through the setter.
     */
    public int getChartBackgroundColor(){
        if (_chartBackgroundColor == null){
            if (SingletoneHolder.getInstance(context).getConfiguration().isColorReport()){
            _chartBackgroundColor = ContextCompat.getColor(this.context, R.color.veryLightGray0);}
            else{
                _chartBackgroundColor = Color.WHITE;
                }
        }
        return _chartBackgroundColor;
    }
    public void setChartBackgroundColor(int value) {
       _chartBackgroundColor = value;
    }

    private Typeface _xTypeface;
    public Typeface getXTypeface(){
        if (_xTypeface == null){
            _xTypeface = Typeface.DEFAULT;
        }
        return _xTypeface;
    }
    public void setXTypeface(Typeface value) {
        _xTypeface = value;
    }

    private Integer _xFontSize;
    public int getXFontSize(){
        if (_xFontSize == null){
            _xFontSize = 8;
        }
        return _xFontSize;
    }
    public void setXFontSize(int value) {
        _xFontSize = value;
    }

    private Typeface _yTypeface;
    public Typeface getYTypeface(){
        if (_yTypeface == null){
            _yTypeface = Typeface.DEFAULT;
        }
        return _yTypeface;
    }
    public void setYTypeface(Typeface value) {
        _yTypeface = value;
    }

    private Integer _yFontSize;
    public int getYFontSize(){
        if (_yFontSize == null){
            _yFontSize = 8;
        }
        return _yFontSize;
    }
    public void setYFontSize(int value) {
        _yFontSize = value;
    }

    private Integer _xLabelColor;
    public int getXLabelColor(){
        if (_xLabelColor == null){
            _xLabelColor = Color.BLACK;
        }
        return _xLabelColor;
    }
    public void setXLabelColor(int value) {
        _xLabelColor = value;
    }

    private Integer _yLabelColor;
    public int getYLabelColor(){
        if (_yLabelColor == null){
            _yLabelColor = Color.BLACK;
        }
        return _yLabelColor;
    }
    public void setYLabelColor(int value) {
        _yLabelColor = value;
    }

    private String _yUnitTitle;
    public String getYUnitTitle(){
        if (_yUnitTitle == null){
            _yUnitTitle = this.context.getString(R.string.inch);
        }
        return _yUnitTitle;
    }
    public void setYUnitTitle(String value) {
        _yUnitTitle = value;
    }

    private Float _leftPadding;
    /**
     * Width of the y-label column; showBase raises it when the widest label plus its side padding
     * does not fit, and keeps it otherwise.
     */
    public float getLeftPadding(){
        if (_leftPadding == null){
            _leftPadding = 10.0f;
        }
        return _leftPadding;
    }
    public void setLeftPadding(float value) {
        float oldV = getLeftPadding();
        if (oldV != value){
            _leftPadding = value;
        }
    }

    private String _yLabelFormatString;
    public String getYLabelFormatString(){
        if (_yLabelFormatString == null){
            _yLabelFormatString = "%d";
        }
        return _yLabelFormatString;
    }
    public void setYLabelFormatString(String value) {
        _yLabelFormatString = value;
    }

    private Typeface _referenceLabelTypeface;
    public Typeface getReferenceLabelTypeface(){
        if (_referenceLabelTypeface == null){
            _referenceLabelTypeface = Typeface.DEFAULT;
        }
        return _referenceLabelTypeface;
    }
    public void setReferenceLabelTypeface(Typeface value) {
        _referenceLabelTypeface = value;
    }

    private Integer _referenceLabelFontSize;
    public int getReferenceLabelFontSize(){
        if (_referenceLabelFontSize == null){
            _referenceLabelFontSize = 8;
        }
        return _referenceLabelFontSize;
    }
    public void setReferenceLabelFontSize(int value) {
        _referenceLabelFontSize = value;
    }

    private Integer _referenceLabelColor;
    public int getReferenceLabelColor(){
        if (_referenceLabelColor == null){
            _referenceLabelColor = Color.DKGRAY;
        }
        return _referenceLabelColor;
    }
    public void setReferenceLabelColor(int value) {
        _referenceLabelColor = value;
    }

    private Float _rightPadding;
    public float getRightPadding(){
        if (_rightPadding == null){
            _rightPadding = 0.0f;
        }
        return _rightPadding;
    }
    public void setRightPadding(float value) {
        float oldV = getRightPadding();
        if (oldV != value){
            _rightPadding = value;
        }
    }

    private Float _topPadding;
    public float getTopPadding(){
        if (_topPadding == null){
            _topPadding = 0.0f;
        }
        return _topPadding;
    }
    public void setTopPadding(float value) {
        float oldV = getTopPadding();
        if (oldV != value){
            _topPadding = value;
        }
    }

    private Float _bottomPadding;
    /**
     * Height of the x-label band under the plot; showBase resets it to two label rows.
     */
    public float getBottomPadding(){
        if (_bottomPadding == null){
            _bottomPadding = 20.0f;
        }
        return _bottomPadding;
    }
    public void setBottomPadding(float value) {
        float oldV = getBottomPadding();
        if (oldV != value){
            _bottomPadding = value;
        }
    }

    private Float _xLabelHeight;
    /**
     * Height of one x-label row; the band holds week numbers and the month title in the first row,
     * and the week title and month numbers in the second.
     */
    public float getXLabelHeight(){
        if (_xLabelHeight == null){
            _xLabelHeight = 10.0f;
        }
        return _xLabelHeight;
    }
    public void setXLabelHeight(float value) {
        float oldV = getXLabelHeight();
        if (oldV != value){
            _xLabelHeight = value;
        }
    }

    private Float _yLabelLeftPadding;
    public float getYLabelLeftPadding(){
        if (_yLabelLeftPadding == null){
            _yLabelLeftPadding = 2.0f;
        }
        return _yLabelLeftPadding;
    }
    public void setYLabelLeftPadding(float value) {
        float oldV = getYLabelLeftPadding();
        if (oldV != value){
            _yLabelLeftPadding = value;
        }
    }

    private Integer _baseLineColor;
    public int getBaseLineColor(){
        if (_baseLineColor == null){
            _baseLineColor = ContextCompat.getColor(this.context, R.color.veryLightGray);
        }
        return _baseLineColor;
    }
    public void setBaseLineColor(int value) {
        _baseLineColor = value;
    }

    private Integer _baseLineCount;
    public int getBaseLineCount(){
        if (_baseLineCount == null){
            _baseLineCount = 5;
        }
        return _baseLineCount;
    }
    public void setBaseLineCount(int value) {
        int oldV = getBaseLineCount();
        if (oldV != value){
          _baseLineCount = value;
        }
    }

    private Float _baseLineWidth;
    public float getBaseLineWidth(){
        if (_baseLineWidth == null){
            _baseLineWidth = 0.3f;
        }
        return _baseLineWidth;
    }
    public void setBaseLineWidth(float value) {
        float oldV = getBaseLineWidth();
        if (oldV != value){
           _baseLineWidth = value;
        }
    }

    private Integer _min;
    public int getMin(){
        if (_min == null){
            _min = 0;
        }
        return _min;
    }
    public void setMin(int value) {
        int oldV = getMin();
        if (oldV != value){
        _min = value;
        }
    }

    private Integer _dataScale;
    public int getDataScale(){
        if (_dataScale == null){
            _dataScale = 1;
        }
        return _dataScale;
    }

    public void setDataScale(int value) {
        int oldV = getDataScale();
        if (oldV != value){
            _dataScale = value;
        }
    }

    // layout state
    protected int dayCount;
    /**
     * Value mapped to the plot top by value2Y; step is the gap between neighbouring y labels, so
     * labels line up with plotted values only when step times the base line count equals max minus
     * min.
     */
    protected int max;
    protected int step;
    /**
     * Box for one y label: width of the widest digit string, height twice the text height.
     */
    protected SizeF yLabelSize;
    /**
     * Outer drawing area for the whole chart; it must be assigned before showBase or any rect
     * getter runs, as this class does not set it.
     */
    protected RectF rect;
    protected SizeF chartContentSize;
    /**
     * Width of one day column and height of one horizontal band, both computed by showBase and
     * used by the drawing methods to place points.
     */
    protected SizeF gridSize;

    public RectF getChartRect(){
        // Plot area: the outer rect shrunk by all four paddings, so it excludes the y-label column
        // and the x-label band.
        return new RectF(rect.left + getLeftPadding(), rect.top + getTopPadding(), rect.right -getRightPadding(), rect.bottom - getBottomPadding());
    }

    public RectF getChartBGRect(){
        return new RectF(rect.left + getLeftPadding(), rect.top + getTopPadding(), rect.right - getRightPadding(), rect.bottom);
    }

    public RectF getYRect() {
        return new RectF(rect.left, rect.top + getTopPadding(), rect.left + getLeftPadding(), rect.bottom - getBottomPadding());
    }

    public RectF getXRect(){
        // X-label band: a strip bottomPadding high at the foot of the outer rect, e.g. outer top 0
        // and bottom 300 with bottom padding 20 gives 280 to 300, running across chartContentSize,
        // so it needs showBase to have run.
        return new RectF(rect.left + getLeftPadding(), rect.top + getChartBGRect().height() - getBottomPadding(), rect.left + chartContentSize.getWidth(), rect.top + getChartBGRect().height());
    }

    public PDFChartGrowth4(Context context) {
        this.context = context;
    }

    /**
     * Sets the range and span, computes the grid, then paints background, grid lines, y labels,
     * week labels and, for longer spans, month labels. startDay must lie at least one day before
     * endDay, because the plot width is divided by the day count.
     */
    public void showBase(Canvas canvas, int max, int min, int step, int baseLineCount, Date startDay, Date endDay){
        this.setMin(min);
        this.max = max;
        this.step = step;

        this.setBaseLineCount(baseLineCount);

        setBirthTime(startDay);
        String lastString;
        // Picks a string of eights with as many digits as max, up to four, to measure the widest y
        // label; e.g. max 45 measures 88.
        if (max < 10){
            lastString = "8";
        }
        else if (max < 100) {
            lastString = "88";
        }
        else if (max < 1000) {
            lastString = "888";
        } else {
            lastString = "8888";
        }
        SizeF maxSize = PDFReport4.calcTextHeight(lastString, rect.width(), getYTypeface(), getYFontSize());
        yLabelSize = new SizeF(maxSize.getWidth(), maxSize.getHeight() * 2);

        // Grows the left padding to fit the label plus yLabelLeftPadding on each side, e.g. a
        // 10-wide label with padding 2 needs 14, replacing the default 10.
        if (getLeftPadding() < yLabelSize.getWidth() + getYLabelLeftPadding() * 2){
            setLeftPadding(yLabelSize.getWidth() + getYLabelLeftPadding() * 2);
        }

        int monthCount = BTDateTime.monthBetween(startDay, endDay);
        setLastDayEndTime(endDay);

        if (monthCount > DefaultMonthLineStart) {
            setBottomPadding(getXLabelHeight() * 2);
        }
        else {
            setBottomPadding(getXLabelHeight() * 2);
        }

        // Both values are the whole span in days; with one column per day, chartContentSize comes
        // out as wide as the plot.
        dayCount = BTDateTime.daysBetween(startDay, getLastDayEndTime());
        int lastDay = BTDateTime.daysBetween(startDay, getLastDayEndTime());
        // E.g. an 84-day span on a 420-wide plot gives 5 units per day; a 150-high plot with 5
        // base lines gives 30-unit bands.
        gridSize = new SizeF((getChartRect().width()) / lastDay, getChartRect().height() / getBaseLineCount());
        chartContentSize = new SizeF(dayCount * gridSize.getWidth(), getChartRect().height());

        //draw background
        if (SingletoneHolder.getInstance(this.context).getConfiguration().isColorReport()) {
            Paint backgroundPaint = new Paint();
            backgroundPaint.setColor(getChartBackgroundColor());
            canvas.drawRect(getChartRect(), backgroundPaint);
        }
        //draw line
        Paint baseLinePaint = new Paint();
        baseLinePaint.setStrokeWidth(getBaseLineWidth());
        baseLinePaint.setColor(getBaseLineColor());

        // Lines run from the plot top (i = 0) down to the bottom (i = base line count) across the
        // content width, one more line than bands.
        for (int i = 0; i <= getBaseLineCount(); i++) {
            float y = gridSize.getHeight() * i;
            if (y == 0) {
                y = 0.5f;
            }
            canvas.drawLine(getChartRect().left, getChartRect().top + y, getChartRect().left + chartContentSize.getWidth(), getChartRect().top + y, baseLinePaint);
        }
        // draw x base weekly
        for (int i = 0; i <= DefaultWeekLength; i++) {
            // Vertical lines every 7 days from day 0 through week 12, e.g. 13 lines at x = 0, 35
            // ... 420 with a 5-unit day width.
            float x = i * gridSize.getWidth() * DayCostPerWeek;
            canvas.drawLine(getChartRect().left + x, getChartRect().top, getChartRect().left + x, getChartRect().bottom, baseLinePaint);
        }
        // draw x base monthly
        for (int i = DefaultMonthLineStart; i <= monthCount; i++) {
            // Month lines use the calendar date of each month after the birth time, so their
            // spacing follows month lengths rather than a fixed day count.
            Date nextDay = BTDateTime.nextMonthSameTime(getBirthTime(), i);
            // This local dayCount shadows the field, which keeps the full span.
            int dayCount = BTDateTime.daysBetween(getBirthTime(), nextDay);
            float x = gridSize.getWidth() * dayCount;
            canvas.drawLine(getChartRect().left + x, getChartRect().top, getChartRect().left + x, getChartRect().bottom, baseLinePaint);
        }
        //draw y base labels
        for (int i = 0; i <= getBaseLineCount(); i++) {
            // Label i sits on the line i bands up from the bottom, e.g. min 0, step 5 and 5 lines
            // give 0 at the bottom and 25 at the top.
            int number = getMin() + step * i;
            float y = gridSize.getHeight() * (getBaseLineCount() - i);
            // The label box is centred vertically on its grid line and inset by yLabelLeftPadding
            // from the column's left edge.
            RectF labelRect = new RectF(getYRect().left + getYLabelLeftPadding(), getYRect().top + y - yLabelSize.getHeight() / 2, getYRect().left + getYLabelLeftPadding() + yLabelSize.getWidth(), getYRect().top + y - yLabelSize.getHeight() / 2 + yLabelSize.getHeight());
            PDFReport4.drawText(String.format(getYLabelFormatString(), number), labelRect, canvas, getYTypeface(), getYFontSize(),getYLabelColor(), Paint.Align.CENTER, 0f, 0f);
        }

        // draw x labels weekly
        int weekGap;
        // Longer spans label fewer weeks: every week up to 6 months, every second up to 24 months,
        // every fifth beyond.
        if (monthCount <= 6) {
            weekGap = 1;
        }
        else if (monthCount > 6 && monthCount <= 24) {
            weekGap = 2;
        }
        else
        {
            weekGap = 5;
        }
        // Each week label box is weekGap weeks wide and centred on its line, e.g. weekGap 2 labels
        // weeks 2, 4 ... 12 in boxes two weeks wide.
        for (int i = weekGap; i <= DefaultWeekLength; i = i+weekGap) {
            float weekWidth = gridSize.getWidth() * DayCostPerWeek * weekGap;
            RectF weekLabelRect = new RectF(getXRect().left + gridSize.getWidth() * DayCostPerWeek * i - weekWidth / 2, getXRect().top, getXRect().left + gridSize.getWidth() * DayCostPerWeek * i - weekWidth / 2 + weekWidth, getXRect().top + getXLabelHeight());
            PDFReport4.drawText(String.format( "%d", i), weekLabelRect, canvas, getXTypeface(), getXFontSize(),getXLabelColor(), Paint.Align.CENTER, 0f, 0f);
        }
        // Width of the left-aligned week title box in the second label row, starting at the x
        // band's left edge.
        float lastX = gridSize.getWidth() * DayCostPerWeek * weekGap * DefaultWeekLength;
        float weekYOff = getXLabelHeight();
        RectF weekEndRect = new RectF(getXRect().left, getXRect().top + weekYOff, getXRect().left + lastX, getXRect().top + weekYOff + this.getXLabelHeight());
        PDFReport4.drawText(context.getString(R.string.week) , weekEndRect, canvas, getXTypeface(), getXFontSize(),getXLabelColor(), Paint.Align.LEFT, 0f, 0f);

        // draw x labels monthly
        int monthGap;
        // The gap between month numbers is 1 up to 6 months, 2 up to 24 and 3 beyond, starting at
        // month DefaultMonthLineStart.
        if (monthCount > DefaultMonthLineStart) {
            if (monthCount <= 6) {
                monthGap = 1;
            }
            else if (monthCount > 6 && monthCount <= 24) {
                monthGap = 2;
            }
            else
            {
                monthGap = 3;
            }
            for (int i = DefaultMonthLineStart; i <= monthCount; i = i+monthGap) {
                Date nextDay = BTDateTime.nextMonthSameTime(getBirthTime(), i);
                int dayCount = BTDateTime.daysBetween(getBirthTime(), nextDay);
                // Label boxes are 31 days per gap wide and centred on the month line in the second
                // row, e.g. gap 2 with 5-unit days gives a 310-wide box.
                float monthWidth = gridSize.getWidth() * 31 * monthGap;
                RectF monthLabelRect = new RectF(getXRect().left + gridSize.getWidth() * dayCount - monthWidth / 2, getXRect().top + this.getXLabelHeight(), getXRect().left + gridSize.getWidth() * dayCount - monthWidth / 2 + monthWidth, getXRect().top + this.getXLabelHeight() + this.getXLabelHeight());
                PDFReport4.drawText(String.format( "%d", i), monthLabelRect, canvas, getXTypeface(), getXFontSize(),getXLabelColor(),Paint.Align.CENTER, 0f, 0f);
            }

            // The month title starts at the month-3 line in the first row and stretches to the
            // right edge of the x band.
            Date nextDay = BTDateTime.nextMonthSameTime(getBirthTime(), DefaultMonthLineStart);
            int dayCountEnd = BTDateTime.daysBetween(getBirthTime(), nextDay);
            RectF monthEndRect = new RectF(getXRect().left + gridSize.getWidth() * dayCountEnd , getXRect().top , getXRect().left + gridSize.getWidth() * dayCountEnd + getXRect().width() - gridSize.getWidth() * dayCountEnd, getXRect().top + this.getXLabelHeight());
            PDFReport4.drawText(context.getString(R.string.month), monthEndRect, canvas, getXTypeface(), getXFontSize(),getXLabelColor(), Paint.Align.LEFT, 0f, 0f);
        }
    }

    /**
     * Plots a reference curve with the same day-to-x and value2Y mapping as drawChartLine, then
     * writes its label, if any, at the plot's right edge. Nothing is drawn when the line, its data
     * or its list is null.
     */
    public void drawReferenceLine(Canvas canvas, BTGrowthReferenceLineData line) {
        if (line != null && line.data != null && line.data.dataList != null) {
            // y keeps the height of the last accepted point, or the plot top when none is
            // accepted, and the label is placed just above that height.
            float y = getChartRect().top;

            List<PointF> ps = new ArrayList<PointF>();
            for (ChartViewDataObject data : line.data.dataList){
                int dayCount = BTDateTime.daysBetween(getBirthTime(), data.getDay());
                // Points before the birth time or after the end time are skipped, so the curve
                // stays within the span.
                if(dayCount >=0 && data.getDay().getTime() <= getLastDayEndTime().getTime()) {
                    y = value2Y(data.getData(context));

                    PointF p = new PointF(getChartRect().left + dayCount * gridSize.getWidth(), y);
                    ps.add(p);
                }
            }
            PDFReport4.drawChartLine(canvas, line.data.lineColor, line.data.lineWidth, null, ps);

            if (line.referenceLabel != null){
                SizeF maxSize = PDFReport4.calcTextHeight(line.referenceLabel, getChartRect().width(), Typeface.DEFAULT, 8);
                RectF labelRect = new RectF(getChartRect().right - maxSize.getWidth(), y - maxSize.getHeight(), getChartRect().right, y);
                PDFReport4.drawText(line.referenceLabel, labelRect,canvas, Typeface.DEFAULT, 8, 0xff888888, Paint.Align.CENTER, 0f, 0f);

            }
        }
    }

    /**
     * Plots measured values as a polyline, then a filled dot and a vertical drop line to the plot
     * bottom at each point, applying the data's dash effect when present. Requires showBase to
     * have set the grid first.
     */
    public void drawChartLine(Canvas canvas, BTLineBarChartData data){
        if (data != null && data.dataList != null) {


            List<PointF> ps = new ArrayList<PointF>();
            for (ChartViewDataObject dataPoint : data.dataList){
                int dayCount = BTDateTime.daysBetween(getBirthTime(), dataPoint.getDay());
                if(dayCount >=0 && dataPoint.getDay().getTime() <= getLastDayEndTime().getTime()) {

                    float y =value2Y(dataPoint.getData(context));

                    PointF p = new PointF(getChartRect().left + dayCount * gridSize.getWidth(), y);
                    ps.add(p);
                }
            }
            PDFReport4.drawChartLine(canvas, data.lineColor, data.lineWidth, null, ps);

            //Paint
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);
            p.setColor(data.lineColor);
            p.setStrokeWidth(data.lineWidth);
            if (data.dashPathEffect != null){
                p.setPathEffect(data.dashPathEffect);
            }
            for (PointF pa :ps ){
                canvas.drawCircle(pa.x,pa.y,DotRadius, p);
            }
            //draw growth line
            Paint baseLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            baseLinePaint.setStyle(Paint.Style.STROKE);
            baseLinePaint.setColor(data.lineColor);
            baseLinePaint.setStrokeWidth(data.lineWidth);
            if (data.dashPathEffect != null){
                baseLinePaint.setPathEffect(data.dashPathEffect);
            }

            for (PointF pa :ps ){

                canvas.drawLine(pa.x, pa.y, pa.x, getChartRect().bottom, baseLinePaint);
            }
        }
    }

    /**
     * Linear map from value to canvas y, with min at the plot bottom and max at the top, e.g. min
     * 0, max 30, bottom 200, height 150 puts 12 at 200 - 5 * 12 = 140. Values outside the range
     * land outside the plot.
     */
    private float value2Y(float value){
        float y;
        // Equal max and min would divide by zero, so every value maps to y 0 instead.
        if (max == getMin()) {
            y = 0;
        } else {
            y = getChartRect().bottom - getChartRect().height() / (max - getMin()) * (value - getMin());
        }
        return y;
    }

}
