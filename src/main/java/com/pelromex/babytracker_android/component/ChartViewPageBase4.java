/*
 * Shared base for paged chart views. It inflates a layout holding a ViewPager2, fills the pager
 * with a page adapter set to the subclass's chart type, period type and review day, and turns page
 * selections into swipe events for the listener. Subclasses start an async load in loadData and
 * send the result to afterLoadDataCallback, which refreshes the adapter and resets the pager
 * position. The page-change callback is built in initChildView but is registered only while the
 * view is attached to a window.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.PhotoViewParam;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class ChartViewPageBase4 extends ChartViewBase4 {

    static final XLogger log = XLoggerFactory.getXLogger( ChartViewPageBase4.class);

    protected ViewPager2 viewPager;
    protected ChartPageViewAdapter4 adapter;
    // The first page selection after attaching is the initial positioning, not a user swipe
    private boolean isInitSwipe = true;

    public ChartViewPageBase4(Context context) {
        super(context);
    }

    public ChartViewPageBase4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_page4;
    }

    @Override
    public void setReviewDay(Date reviewDay) {
        super.setReviewDay(reviewDay);
        // adapter is created in initChildView, so calling this before that has run throws
        // NullPointerException.
        adapter.setReviewDay(reviewDay);
    }

    protected ViewPager2.OnPageChangeCallback viewPageCallback;

    @Override
    protected void initChildView(View baseView) {
        log.entry("initChildView");

        viewPager = baseView.findViewById(R.id.chart_content_page);
        adapter = new ChartPageViewAdapter4();
        adapter.setChartType(getChartViewType());
        adapter.setPeriodType(getPeriodType());
        adapter.setReviewDay(getReviewDay());
        // Full-chart and photo requests from the pages go to this view's listener, read at call
        // time; with no listener they are dropped.
        adapter.callback = new ChartViewPageCallback4() {
            @Override
            public void showFullChartView(ChartBlockType blockType, ChartStatsBase stats) {
                if (listener != null) {
                    listener.showFullChartView(blockType, stats);
                }
            }

            @Override
            public void showPhotos(PhotoViewParam param) {
                if (listener != null) {
                    listener.showPhotos(param);
                }
            }
        };
        viewPager.setAdapter(adapter);
        // Position 0 reports a swipe right and position 2 a swipe left; the middle position 1
        // reports nothing.
        viewPageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                log.entry("onPageSelected, ", position);
                if (isInitSwipe) {
                    isInitSwipe = false;
                } else {
                    if (position == 0 && listener != null) {
                        listener.onSwipeRight();
                    } else if (position == 2 && listener != null) {
                        listener.onSwipeLeft();
                    }
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is reset on every attach, so a view that is attached again also ignores its
        // first selection.
        isInitSwipe = true;
        viewPager.registerOnPageChangeCallback(viewPageCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here pairs with the register on attach, so repeated attach and detach
        // cycles do not stack callbacks.
        viewPager.unregisterOnPageChangeCallback(viewPageCallback);
    }

    protected void afterLoadDataCallback(DatabaseResult result) {
        log.entry("afterUpdateStat");

        // Stats are cleared first, so any non-zero result code leaves the adapter with null stats
        // instead of the previous data.
        stats = null;
        if (result.resultCode == 0){
            stats = (ChartStatsBase)result.resultValue;
        }
        // Chart type, period type and review day are pushed again before the stats, because the
        // review day can change after initChildView through setReviewDay.
        adapter.setChartType(getChartViewType());
        adapter.setPeriodType(getPeriodType());
        adapter.setReviewDay(getReviewDay());
        adapter.setStats(stats);
        // Rebinds every page so each one draws with the new values.
        adapter.notifyDataSetChanged();
        // For example, a last-7-days or last-30-days period moves the pager to page 0, and any
        // other period, such as daily, moves it to page 1.
        if (getPeriodType() == ChartPeriodType.ChartPeriodTypeLast7Days || getPeriodType() == ChartPeriodType.ChartPeriodTypeLast30Days) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }
}
