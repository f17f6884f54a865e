/*
 * Hosts one of four sub-charts (growth, milestone, joy, others) inside the ChartOthersContent
 * container and forwards loading, report parameters and activity lists to whichever sub-chart
 * matches chartOthersType. The four buttons change chartOthersType, refresh the selection
 * highlight and the review-period switch through showSubButtonState, and then reload through
 * loadSub. getCurrentChartView builds the sub-chart lazily and swaps it when the type changes.
 * Loading depends on baby and dbService: loadData sets them, and detaching from the window clears
 * them.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartOthersType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartReportItemParam;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.database.BTDatabaseService;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewOthers extends ChartViewBase {
    /**
     * Selected sub-chart; it starts as growth so that a view built without a ChartViewType still
     * has a valid sub-chart.
     */
    private ChartOthersType chartOthersType =  ChartOthersType.ChartOthersTypeGrowth;
    private Baby baby = null;
    private BTDatabaseService dbService= null;

    /**
     * Cached sub-chart; it is rebuilt only when its reported type no longer matches
     * getSubChartViewType().
     */
    private ChartViewBase currentChartView;

    static final XLogger log = XLoggerFactory.getXLogger(ChartViewOthers.class);


    public ChartViewOthers(Context context) {
        super(context);
    }

    public ChartViewOthers(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The default label falls through into the growth case, so any ChartViewType outside the four
     * "Other" values selects growth.
     */
    public ChartViewOthers(Context context, ChartViewType type) {
        super(context);
        switch (type) {
            default:
            case ChartViewTypeOtherGrowth:
                chartOthersType = ChartOthersType.ChartOthersTypeGrowth;
                break;
            case ChartViewTypeOtherMilestone:
                chartOthersType = ChartOthersType.ChartOthersTypeMilestone;
                break;
            case ChartViewTypeOtherJoy:
                chartOthersType = ChartOthersType.ChartOthersTypeJoy;
                break;
            case ChartViewTypeOtherOthers:
                chartOthersType = ChartOthersType.ChartOthersTypeOthers;
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_others;
    }
    @Override
    public void initChildView(View v) {
        log.entry("initChildView");
        final Button buttonGrowth = v.findViewById(R.id.ChartOthersGrowth);
        final Button buttonMilestone = v.findViewById(R.id.ChartOthersMilestone);
        final Button buttonJoy = v.findViewById(R.id.ChartOthersJoy);
        final Button buttonOthers = v.findViewById(R.id.ChartOthersOthers);
        // Each button handler follows the same order: set the type, refresh the highlight and
        // review-period state, then reload. loadSub does nothing until loadData has supplied a
        // baby and a service.
        buttonGrowth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chartOthersType = ChartOthersType.ChartOthersTypeGrowth;
                showSubButtonState(null);
                loadSub();
            }
        });
        buttonMilestone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chartOthersType = ChartOthersType.ChartOthersTypeMilestone;
                showSubButtonState(null);
                loadSub();
            }
        });
        buttonJoy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chartOthersType = ChartOthersType.ChartOthersTypeJoy;
                showSubButtonState(null);
                loadSub();
            }
        });
        buttonOthers.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chartOthersType = ChartOthersType.ChartOthersTypeOthers;
                showSubButtonState(null);
                loadSub();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Passing null makes showSubButtonState search this view, so the highlight and
        // review-period state match chartOthersType once the view is on screen.
        showSubButtonState(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing these stops loadSub from querying after detach until loadData runs again.
        dbService = null;
        baby = null;
    }

    @Override
    public ChartViewType getChartViewType() {
        // Always reports the generic "Other" type; the sub-chart's own type is available only
        // through getRealChartViewType.
        return ChartViewType.ChartViewTypeOther;
    }

    @Override
    public ChartViewType getRealChartViewType() {
        // Calling getCurrentChartView may create and attach the sub-chart if none exists yet.
        return getCurrentChartView().getRealChartViewType();
    }

    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService service) {
        super.loadData(baby, reviewDay, periodType, service);
        log.entry("loadData");
        this.baby = baby;
        this.dbService = service;
        // With no service nothing can be queried, so onLoadDataDone is sent at once so the
        // listener does not wait for a load that never starts.
        if (this.dbService == null) {
            if (listener != null) {
                listener.onLoadDataDone();
            }
        } else {
            getCurrentChartView().loadData(baby, reviewDay, periodType, service);
        }
    }

    @Override
    public ArrayList<ChartReportItemParam> getReportParam() {
        return getCurrentChartView().getReportParam();
    }

    @Override
    public ArrayList<Activity> getOtherActivityList() {
       return getCurrentChartView().getOtherActivityList();
    }

    /**
     * v may be null, and the button ids are then looked up from this view. The method also tells
     * the listener whether the review period applies: it is off for growth and milestone and on
     * for joy and others.
     */
    private void showSubButtonState(View v) {
        log.entry("showSubButtonState");

        if (v == null) {
            v = this;
        }
        final Button buttonGrowth = v.findViewById(R.id.ChartOthersGrowth);
        final Button buttonMilestone = v.findViewById(R.id.ChartOthersMilestone);
        final Button buttonJoy = v.findViewById(R.id.ChartOthersJoy);
        final Button buttonOthers = v.findViewById(R.id.ChartOthersOthers);

        buttonGrowth.setSelected(chartOthersType == ChartOthersType.ChartOthersTypeGrowth);
        buttonMilestone.setSelected(chartOthersType == ChartOthersType.ChartOthersTypeMilestone);
        buttonJoy.setSelected(chartOthersType == ChartOthersType.ChartOthersTypeJoy);
        buttonOthers.setSelected(chartOthersType == ChartOthersType.ChartOthersTypeOthers);

        switch (chartOthersType) {
            case ChartOthersTypeGrowth:
            case ChartOthersTypeMilestone:
                if (listener != null) {
                    listener.setEnableReviewPeriod(false);
                }
                break;

            case ChartOthersTypeJoy:
            case ChartOthersTypeOthers:
                if (listener != null) {
                    listener.setEnableReviewPeriod(true);
                }
                break;
        }
    }

    private ChartViewBase getCurrentChartView(){
        log.entry("getCurrentChartView");
        if (currentChartView != null) {
            // Example: after the joy button is pressed, getSubChartViewType() returns
            // ChartViewTypeOtherJoy; a cached view reporting another type is removed with
            // everything else in the container, and a new one is built below.
            if (currentChartView.getChartViewType() != getSubChartViewType()) {
                getChartViewBG().removeAllViews();
                currentChartView = null;
            } else {
                // The same sub-chart is reused, but if it was detached it is first taken from any
                // old parent, because a view cannot have two parents, and then added back
                // full-size.
                if (!currentChartView.isAttached()) {
                    final ViewGroup p = (ViewGroup) currentChartView.getParent();
                    if (p != null) {
                        p.removeView(currentChartView);
                    }
                    currentChartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    getChartViewBG().addView(currentChartView);
                }
                return currentChartView;
            }
        }

        switch (chartOthersType) {
            case ChartOthersTypeGrowth:
                currentChartView = new ChartViewGrowth(this.getContext());
                break;
            case ChartOthersTypeMilestone:
                currentChartView = new ChartViewMilestone(this.getContext());
                break;
            case ChartOthersTypeJoy:
                currentChartView = new ChartViewJoy(this.getContext());
                break;
            case ChartOthersTypeOthers:
                currentChartView = new ChartViewOthersOther(this.getContext());
                break;
        }
        if (currentChartView != null) {
            // The listener reference is copied when the sub-chart is created, so the sub-chart
            // reports its load callbacks directly to this view's current listener.
            currentChartView.listener = this.listener;
            currentChartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            getChartViewBG().addView(currentChartView);
        }
        return currentChartView;
    }

    private ChartViewType getSubChartViewType(){
        // The default label falls into the growth case, matching the constructor's fallback.
        log.entry("getSubChartViewType");
        switch (chartOthersType) {
            default:
            case ChartOthersTypeGrowth:
                return ChartViewType.ChartViewTypeOtherGrowth;
            case ChartOthersTypeMilestone:
                return ChartViewType.ChartViewTypeOtherMilestone;
            case ChartOthersTypeJoy:
                return ChartViewType.ChartViewTypeOtherJoy;
            case ChartOthersTypeOthers:
                return ChartViewType.ChartViewTypeOtherOthers;
        }
    }

    private ViewGroup getChartViewBG() {
        log.entry("getChartViewBG");
        return findViewById(R.id.ChartOthersContent);
    }

    private void loadSub() {
        // Both values come only from loadData; before that, or after detach, a button press
        // changes the highlight without loading.
        if (baby != null && dbService != null) {
            if (listener != null) {
                // onLoadData is sent before the sub-chart starts loading. The inherited reviewDay
                // and periodType from the last loadData call are reused.
                listener.onLoadData();
            }
            getCurrentChartView().loadData(baby, reviewDay, periodType, dbService);
        }
    }
}
