/*
 * Feeding chart that hosts one of four sub-charts (nursing, formula, pumping, supplement) inside
 * the ChartFeedContent container and switches between them with four buttons. The chosen kind
 * lives in chartFeedType. Each button click sets it, repaints the button highlights and reloads
 * the matching sub-chart through loadSub. getCurrentChartView builds or reuses the child view for
 * that kind, and loadData, getReportParam and getRealChartViewType all go through it. loadData
 * must run first to store the baby and the database service, because loadSub does nothing until
 * both are set.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartFeedType;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartReportItemParam;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.database.BTDatabaseService;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewFeed extends ChartViewBase {
    final static XLogger log = XLoggerFactory.getXLogger(ChartViewFeed.class);

    public ChartViewFeed(Context context) {
        super(context);
    }

    /**
     * Picks the starting sub-chart from the requested view type. The default label falls through
     * into the plain feeding case, so the generic feeding type and any unlisted type both start on
     * nursing.
     */
    public ChartViewFeed(Context context, ChartViewType type) {
        super(context);
        switch (type) {
            case ChartViewTypeFeedingNursing: chartFeedType = ChartFeedType.ChartFeedTypeNursing; break;
            case ChartViewTypeFeedingFormula: chartFeedType = ChartFeedType.ChartFeedTypeFormula; break;
            case ChartViewTypeFeedingPump: chartFeedType = ChartFeedType.ChartFeedTypePump; break;
            case ChartViewTypeFeedingSupplement: chartFeedType = ChartFeedType.ChartFeedTypeSupplement; break;
            default:
            case ChartViewTypeFeeding: chartFeedType = ChartFeedType.ChartFeedTypeNursing; break;
        }
    }
    public ChartViewFeed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_feeding;
    }

    @Override
    public void initChildView(View base) {
        log.entry("initChildView");
        Button buttonNursing = base.findViewById(R.id.ChartFeedNursing);
        Button buttonFormula = base.findViewById(R.id.ChartFeedFormula);
        Button buttonPump = base.findViewById(R.id.ChartFeedPump);
        Button buttonSupplement = base.findViewById(R.id.ChartFeedSupplement);

        // Each of the four buttons runs the same three steps: set chartFeedType, refresh which
        // button looks selected, then reload. Passing null to showSubButtonState makes it search
        // from this view rather than from a given root.
        buttonNursing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chartFeedType = ChartFeedType.ChartFeedTypeNursing;
                showSubButtonState(null);
                loadSub();
            }
        });
        buttonFormula.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chartFeedType = ChartFeedType.ChartFeedTypeFormula;
                showSubButtonState(null);
                loadSub();
            }
        });
        buttonPump.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chartFeedType = ChartFeedType.ChartFeedTypePump;
                showSubButtonState(null);
                loadSub();
            }
        });
        buttonSupplement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chartFeedType = ChartFeedType.ChartFeedTypeSupplement;
                showSubButtonState(null);
                loadSub();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes the button highlights once the view is on screen, so a type chosen in the
        // constructor shows as selected.
        showSubButtonState(null);
    }

    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeFeeding;
    }

    /**
     * Delegates to the child, which builds and attaches one if none exists yet, so this call can
     * change the view tree.
     */
    @Override
    public ChartViewType getRealChartViewType() {
        return getCurrentChartView().getRealChartViewType();
    }

    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService dbService) {
        super.loadData(baby, reviewDay, periodType, dbService);
        log.entry("loadData");
        // Kept so that later button clicks can reload through loadSub without a new loadData call.
        this.baby = baby;
        this.dbService = dbService;
        // With no database service nothing is loaded and no child is created, but the listener is
        // still told the load finished so a waiting caller is not left pending.
        if (dbService == null) {
            if (listener != null) {
                listener.onLoadDataDone();
            }
            return;
        }
        getCurrentChartView().loadData(baby, reviewDay, periodType, dbService);
    }

    @Override
    public ArrayList<ChartReportItemParam> getReportParam() {
        return getCurrentChartView().getReportParam();
    }

    private ChartFeedType chartFeedType = ChartFeedType.ChartFeedTypeNursing;
    private Baby baby = null;
    private BTDatabaseService dbService = null;
    /**
     * Child chart shown in the content container; null until first requested, and replaced
     * whenever chartFeedType no longer matches it.
     */
    private ChartViewBase currentChartView;

    /**
     * Highlights the one button matching chartFeedType and clears the other three; for example,
     * with Formula chosen only buttonFormula ends up selected.
     */
    private void showSubButtonState(View base) {
        log.entry("showSubButtonState");
        if (base == null) base = this;

        Button buttonNursing = base.findViewById(R.id.ChartFeedNursing);
        Button buttonFormula = base.findViewById(R.id.ChartFeedFormula);
        Button buttonPump = base.findViewById(R.id.ChartFeedPump);
        Button buttonSupplement = base.findViewById(R.id.ChartFeedSupplement);

        buttonNursing.setSelected(chartFeedType == ChartFeedType.ChartFeedTypeNursing);
        buttonFormula.setSelected(chartFeedType == ChartFeedType.ChartFeedTypeFormula);
        buttonPump.setSelected(chartFeedType == ChartFeedType.ChartFeedTypePump);
        buttonSupplement.setSelected(chartFeedType == ChartFeedType.ChartFeedTypeSupplement);
    }

    /**
     * Returns the child view for the current chartFeedType, reusing the existing one when its type
     * matches. A reused child is taken off whatever parent holds it and added again to the content
     * container, so it is always placed there on return. On a mismatch the container is emptied
     * and a new child is built. The listener is copied only at creation, so a listener set later
     * on this view does not reach an existing child.
     */
    private ChartViewBase getCurrentChartView() {
        log.entry("getCurrentChartView");
        if (currentChartView != null) {
            // Compares against the sub view type rather than chartFeedType, since children report
            // ChartViewType values; getSubChartViewType translates between the two.
            if (currentChartView.getChartViewType() == getSubChartViewType()) {
                ViewGroup parent = (ViewGroup) currentChartView.getParent();
                if (parent != null) {
                    // A view can have only one parent, and addView throws if the child is still
                    // attached elsewhere, so it is removed first.
                    parent.removeView(currentChartView);
                }
                currentChartView.setLayoutParams(new ViewGroup.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                getChartViewBG().addView(currentChartView);
                return currentChartView;
            }
            // The type changed, so the old child is dropped from the container before a new one is
            // built.
            getChartViewBG().removeAllViews();
            currentChartView = null;
        }
        switch (chartFeedType) {
            case ChartFeedTypeNursing:
                currentChartView = new ChartViewNursing(getContext());
                break;
            case ChartFeedTypeFormula:
                currentChartView = new ChartViewFormula(getContext());
                break;
            case ChartFeedTypePump:
                currentChartView = new ChartViewPumping(getContext());
                break;
            case ChartFeedTypeSupplement:
                currentChartView = new ChartViewSupplement(getContext());
                break;
        }
        if (currentChartView != null) {
            currentChartView.listener = listener;
            currentChartView.setLayoutParams(new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            getChartViewBG().addView(currentChartView);
        }
        return currentChartView;
    }

    /**
     * Maps chartFeedType to the ChartViewType a matching child reports, falling back to nursing.
     */
    private ChartViewType getSubChartViewType() {
        log.entry("getSubChartViewType");
        switch (chartFeedType) {
            case ChartFeedTypeNursing:
                return ChartViewType.ChartViewTypeFeedingNursing;
            case ChartFeedTypeFormula:
                return ChartViewType.ChartViewTypeFeedingFormula;
            case ChartFeedTypePump:
                return ChartViewType.ChartViewTypeFeedingPump;
            case ChartFeedTypeSupplement:
                return ChartViewType.ChartViewTypeFeedingSupplement;
        }
        return ChartViewType.ChartViewTypeFeedingNursing;
    }

    private ViewGroup getChartViewBG() {
        log.entry("getChartViewBG");
        return this.findViewById(R.id.ChartFeedContent);
    }

    /**
     * Reloads the current child after a button click, using the baby and service saved by loadData
     * and the inherited reviewDay and periodType, and signals onLoadData first. Before loadData
     * has supplied both a baby and a service it does nothing.
     */
    private void loadSub() {
        if (baby != null && dbService != null) {
            if (listener != null) {
                listener.onLoadData();
            }
            getCurrentChartView().loadData(baby, reviewDay, periodType, dbService);
        }
    }
}
