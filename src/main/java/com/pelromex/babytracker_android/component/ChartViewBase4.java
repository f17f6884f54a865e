/*
 * Base for the newer chart screens built on a ConstraintLayout: it inflates a subclass layout,
 * holds the baby, database service, stats, review day and period for the current load, and tracks
 * attachment to a window. loadData records the inputs, while the day and period getters fall back
 * to values saved in the app configuration when unset. ChartViewListener4 is the host callback
 * set, where full-chart requests carry a block type and a stats object instead of a parameter
 * object.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.PhotoViewParam;
import com.pelromex.babytracker_android.database.BTDatabaseService;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

abstract public class ChartViewBase4 extends ConstraintLayout {

    final static XLogger log = XLoggerFactory.getXLogger(ChartViewBase4.class);

    /**
     * Returns the runtime class name, so each subclass reports its own name without overriding
     * this.
     */
    public String screenName() {
        return this.getClass().getSimpleName();
    }

    public interface ChartViewListener4 {
        void onLoadData();
        void onLoadDataDone();
        void showFullChartView(ChartBlockType blockType, ChartStatsBase stats);
        void showPhotos(PhotoViewParam params);
        void showActivityEditor(Activity activity);

        void onSpecialPeriod(ChartPeriodType special);

        void onSwipeLeft();
        void onSwipeRight();
    }

    public ChartViewListener4 listener;

    protected Baby baby;
    protected BTDatabaseService dbService;
    /**
     * Null until a subclass assigns it; getStats returns it as is.
     */
    protected ChartStatsBase stats = null;

    /**
     * Starts as the current time, so the saved-day lookup in the getter runs only after the value
     * is set to null.
     */
    private Date _reviewDay = new Date();
    public Date getReviewDay() {
        // For example, loadData with a null day sets the field to null; the next call reads the
        // saved review day, uses now if that too is null, and keeps the result for later calls.
        if (_reviewDay == null) {
            _reviewDay = SingletoneHolder.getInstance(getContext()).getConfiguration().getSavedChartReviewDay();
            if (_reviewDay == null) {
                _reviewDay = new Date();
            }
        }
        return _reviewDay;
    }
    public void setReviewDay(Date reviewDay) {
        _reviewDay = reviewDay;
    }

    /**
     * Starts null, so the first getPeriodType call reads the saved period type from the
     * configuration.
     */
    private ChartPeriodType _periodType = null;
    public ChartPeriodType getPeriodType() {
        if (_periodType == null) {
            // No default is applied here; if the configuration returns null the field stays null
            // and the next call reads it again.
            _periodType = SingletoneHolder.getInstance(getContext()).getConfiguration().getSavedChartPeriodType();
        }

        return _periodType;
    }
    public void setPeriodType(ChartPeriodType periodType) {
        _periodType = periodType;
    }

    public ChartStatsBase getStats() { return stats; }

    protected boolean attached = false;

    public ChartViewBase4(Context context) {
        super(context);
        init();
    }

    public ChartViewBase4(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Called from both constructors, so subclass fields are not yet initialised when getLayoutID
     * and initChildView run.
     */
    protected void init() {
        log.entry("init");
        View v = inflate(getContext(), getLayoutID(), this);
        initChildView(v);
    }

    abstract protected int getLayoutID();
    abstract protected void initChildView(View v);

    abstract public ChartViewType getChartViewType();

    /**
     * Goes through the setters, so passing a null day or period makes the getters fall back to the
     * saved configuration values.
     */
    public void loadData(Baby baby, Date _reviewDay, ChartPeriodType _periodType, BTDatabaseService service) {
        this.baby = baby;
        this.dbService = service;
        setReviewDay(_reviewDay);
        setPeriodType(_periodType);
    }

    public boolean isAttached() {
        return attached;
    }

    @Override
    protected void onAttachedToWindow() {
        log.entry("onAttachedToWindow");
        super.onAttachedToWindow();

        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        log.entry("onDetachedFromWindow");
        super.onDetachedFromWindow();

        attached = false;
    }
}
