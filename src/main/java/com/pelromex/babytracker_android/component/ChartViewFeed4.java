/*
 * Feeding chart page that shows one sub-page (nursing, bottle or supplement) in the chart_content
 * layout and lets a radio group switch between them. chartType holds the selection. The group
 * listener updates it, then getCurrentChartView builds or reattaches the matching page, which is
 * reloaded with the stored baby, day, period and service. loadData, screenName, getChartViewType
 * and getStats all defer to the current page when there is one, and fall back to generic feed
 * values otherwise. Each new page gets a listener that relays its events to this view's own
 * listener.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelromex.babytracker_android.R;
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

public class ChartViewFeed4 extends ChartViewBase4 {

    final static XLogger log = XLoggerFactory.getXLogger(ChartViewFeed4.class);

    public ChartViewFeed4(Context context) {
        super(context);
    }

    /**
     * Checks the radio button for the requested type. The change fires the group listener set in
     * initChildView, which sets chartType and builds that page. Any other type checks nothing and
     * leaves the nursing default in chartType.
     */
    public ChartViewFeed4(Context context, ChartViewType type) {
        super(context);
        switch (type) {
            case ChartViewTypeFeedingNursing:
                buttonNursing.setChecked(true);
                break;
            case ChartViewTypeFeedingFormula:
                buttonBottle.setChecked(true);
                break;
            case ChartViewTypeFeedingSupplement:
                buttonSupplement.setChecked(true);
                break;
            default:
                break;
        }
    }

    public ChartViewFeed4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String screenName() {
        if (currentChartView != null) {
            return currentChartView.screenName();
        }
        return "Chart Feed";
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_feed4;
    }

    @Override
    protected void initChildView(View base) {
        log.entry("initChildView");
        chartContent = base.findViewById(R.id.chart_content);

        buttonNursing = base.findViewById(R.id.chart_feed_type_nursing);
        buttonBottle = base.findViewById(R.id.chart_feed_type_bottle);
        buttonSupplement = base.findViewById(R.id.chart_feed_type_other);

        RadioGroup typeGroup = base.findViewById(R.id.chart_feed_type);
        // Any check change maps the button to chartType, then makes sure the matching page exists
        // and is attached. The page is then reloaded with the inherited baby and dbService fields
        // plus getReviewDay() and getPeriodType().
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unrecognised id leaves chartType unchanged, so the current page is simply
                // reloaded.
                if (checkedId == R.id.chart_feed_type_nursing) {
                    chartType = ChartViewType.ChartViewTypeFeedingNursing;
                } else if (checkedId == R.id.chart_feed_type_bottle) {
                    chartType = ChartViewType.ChartViewTypeFeedingFormula;
                } else if (checkedId == R.id.chart_feed_type_other) {
                    chartType = ChartViewType.ChartViewTypeFeedingSupplement;
                }
                getCurrentChartView();
                if (currentChartView != null) {
                    currentChartView.loadData(baby, getReviewDay(), getPeriodType(), dbService);
                }

            }
        });
    }

    @Override
    public ChartViewType getChartViewType() {
        // Reports the active page's type, for example ChartViewTypeFeedingFormula while the bottle
        // page shows; the generic feeding type is returned only while no page exists.
        if (currentChartView != null) {
            return currentChartView.getChartViewType();
        }
        return ChartViewType.ChartViewTypeFeeding;
    }

    @Override
    public ChartStatsBase getStats() {
        if (currentChartView != null) {
            return currentChartView.getStats();
        }
        return super.getStats();
    }

    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService dbService) {
        super.loadData(baby, reviewDay, periodType, dbService);
        // After the base load, the current page is created if needed and given the same arguments;
        // if no page can be built, nothing more happens.
        getCurrentChartView();
        if (currentChartView != null) {
            currentChartView.loadData(baby, reviewDay, periodType, dbService);
        }
    }

    /**
     * Page currently shown in chartContent; null until first requested, or when chartType has no
     * page.
     */
    private ChartViewBase4 currentChartView;
    private ChartViewType chartType = ChartViewType.ChartViewTypeFeedingNursing;
    private ConstraintLayout chartContent;
    private RadioButton buttonNursing;
    private RadioButton buttonBottle;
    private RadioButton buttonSupplement;

    /**
     * Returns the page for chartType, reusing the existing one when its type matches and
     * reattaching it to chartContent only if isAttached() reports it detached. On a mismatch
     * chartContent is cleared and a new page is built. The Pump case creates no page, leaving null
     * for callers to check.
     */
    private ChartViewBase4 getCurrentChartView() {
        log.entry("getCurrentChartView");
        if (currentChartView != null) {
            if (currentChartView.getChartViewType() == chartType) {
                if (!currentChartView.isAttached()) {
                    // The cast expects any current parent to be a ConstraintLayout; the page is
                    // removed from it first because a view can have only one parent.
                    ConstraintLayout parent = (ConstraintLayout) currentChartView.getParent();
                    if (parent != null) {
                        parent.removeView(currentChartView);
                    }
                    currentChartView.setLayoutParams(new ViewGroup.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    chartContent.addView(currentChartView);
                }
                return currentChartView;
            }
            chartContent.removeAllViews();
            currentChartView = null;
        }
        switch (chartType) {
            case ChartViewTypeFeedingNursing:
                currentChartView = new ChartViewFeedNursingPage4(getContext());
                break;
            case ChartViewTypeFeedingFormula:
                currentChartView = new ChartViewFeedBottlePage4(getContext());
                break;
            case ChartViewTypeFeedingSupplement:
                currentChartView = new ChartViewFeedSupplementPage4(getContext());
                break;
            case ChartViewTypeFeedingPump:
                break;
        }
        if (currentChartView != null) {
            // Each method reads this view's listener at call time, so a listener assigned after
            // the page was built still receives the events, and a null listener simply drops them.
            currentChartView.listener = new ChartViewListener4() {
                @Override
                public void onLoadData() {
                    if (listener != null) {
                        listener.onLoadData();
                    }
                }

                @Override
                public void onLoadDataDone() {
                    if (listener != null) {
                        listener.onLoadDataDone();
                    }
                }

                @Override
                public void showFullChartView(ChartBlockType type, ChartStatsBase stats) {
                    if (listener != null) {
                        listener.showFullChartView(type, stats);
                    }
                }

                @Override
                public void onSpecialPeriod(ChartPeriodType periodType) {
                    if (listener != null) {
                        listener.onSpecialPeriod(periodType);
                    }
                }

                @Override
                public void showActivityEditor(Activity activity) {
                    if (listener != null) {
                        listener.showActivityEditor(activity);
                    }
                }

                @Override
                public void showPhotos(PhotoViewParam photoViewParam) {
                    if (listener != null) {
                        listener.showPhotos(photoViewParam);
                    }
                }

                @Override
                public void onSwipeRight() {
                    if (listener != null) {
                        listener.onSwipeRight();
                    }
                }

                @Override
                public void onSwipeLeft() {
                    if (listener != null) {
                        listener.onSwipeLeft();
                    }
                }
            };
            currentChartView.setLayoutParams(new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            chartContent.addView(currentChartView);
        }
        return currentChartView;
    }
}
