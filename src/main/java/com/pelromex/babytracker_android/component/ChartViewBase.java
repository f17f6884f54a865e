/*
 * Base for chart screens built on a LinearLayout: it inflates a subclass-supplied layout into
 * itself, tracks whether it is attached to a window, and keeps the review day and period that the
 * last loadData call passed in. The ChartViewListener interface lists the callbacks a host gets
 * for loading progress, opening full charts, photos and the activity editor, swipes, and enabling
 * the review period. Subclasses report their layout, view type and report items through the
 * abstract methods.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartGrowthViewParams;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartReportItemParam;
import com.pelromex.babytracker_android.data_objects.ChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.PhotoViewParam;
import com.pelromex.babytracker_android.database.BTDatabaseService;

import java.util.ArrayList;
import java.util.Date;

abstract public class ChartViewBase extends LinearLayout {

    public interface ChartViewListener {
        void onLoadData();
        void onLoadDataDone();
        void showFullChartView(ChartViewParams params);
        void showFullGrowthChartView(ChartGrowthViewParams params);
        void showPhotos(PhotoViewParam params);
        void showActivityEditor(Activity activity);
        void onSwipeLeft();
        void onSwipeRight();

        void setEnableReviewPeriod(boolean enabled);
    }

    /**
     * Public and never set here, so the host assigns it directly; it may be null until then.
     */
    public ChartViewListener listener;

    protected boolean attached = false;
    /**
     * Defaults to the current time and weekly period until loadData replaces them.
     */
    protected Date reviewDay = new Date();
    protected ChartPeriodType periodType = ChartPeriodType.ChartPeriodTypeWeekly;

    protected ChartViewBase(Context context) {
        super(context);
        init();
    }

    protected ChartViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from both constructors, before any subclass field initialisers, so getLayoutID and
     * initChildView must not depend on subclass fields. inflate attaches the layout to this view
     * and returns this view, which initChildView receives.
     */
    protected void init() {
        View v = inflate(getContext(), getLayoutID(), this);
        initChildView(v);
    }

    abstract protected int getLayoutID();
    abstract public void initChildView(View v);

    abstract public ChartViewType getChartViewType();
    abstract public ChartViewType getRealChartViewType();

    abstract public ArrayList<ChartReportItemParam> getReportParam();

    /**
     * Returns a new empty list on each call, so callers may add to it without affecting later
     * calls.
     */
    public ArrayList<Activity> getOtherActivityList() {
        return new ArrayList<>();
    }

    /**
     * Stores only the day and period; the baby and database service are not kept at this level.
     */
    public void loadData(Baby baby, Date _reviewDay, ChartPeriodType _periodType, BTDatabaseService service) {
        reviewDay = _reviewDay;
        periodType = _periodType;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * The attached flag follows the window lifecycle and is set after the superclass call, so
     * isAttached reads true only between attach and detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }
}
