/*
 * Switches among six "Other" sub-charts (growth, milestone, joy, medication, other activities,
 * temperature) shown in the chart_content layout, chosen from a RadioGroup. A checked radio button
 * sets chartType. getCurrentChartView then creates or reuses the matching sub-chart and loadData
 * feeds it the baby, day, period and service kept by the base class. Callbacks from each sub-chart
 * pass through a wrapper to this view's listener. When a new sub-chart is created, the listener is
 * told which review period applies to that sub-chart.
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

public class ChartViewOthers4 extends ChartViewBase4 {
    /**
     * The radio buttons are assigned in initChildView and are null until it has run.
     */
    private RadioButton buttonGrowth;
    private RadioButton buttonMilestone;
    private RadioButton buttonJoy;
    private RadioButton buttonOthers;
    private  RadioButton buttonMedication;
    private RadioButton buttonTemperature;

    private ChartViewBase4 currentChartView;
    /**
     * The selected sub-chart type, growth by default; only the RadioGroup listener changes it.
     */
    private ChartViewType chartType = ChartViewType.ChartViewTypeOtherGrowth;
    private ConstraintLayout chartContent;

    static final XLogger log = XLoggerFactory.getXLogger(ChartViewOthers4.class);


    public ChartViewOthers4(Context context) {
        super(context);
    }

    public ChartViewOthers4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Selects the sub-chart by checking its radio button instead of writing chartType; the
     * RadioGroup listener from initChildView maps the checked id to chartType. For types without a
     * button, the default growth is kept.
     */
    public ChartViewOthers4(Context context, ChartViewType type) {
        super(context);
        switch (type) {
            case ChartViewTypeOtherGrowth:
                buttonGrowth.setChecked(true);
                break;
            case ChartViewTypeOtherMilestone:
                buttonMilestone.setChecked(true);
                break;
            case ChartViewTypeOtherJoy:
                buttonJoy.setChecked(true);
                break;
            case ChartViewTypeOtherMedication:
                buttonMedication.setChecked(true);
                break;
            case ChartViewTypeOtherOthers:
                buttonOthers.setChecked(true);
                break;
            case ChartViewTypeOtherTemperature:
                buttonTemperature.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public String screenName() {
        // Uses the active sub-chart's screen name when one exists, and a fixed name otherwise.
        if (currentChartView != null) {
            return currentChartView.screenName();
        } else {
            return "Chart Other";
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_others4;
    }
    @Override
    protected void initChildView(View v) {
        log.entry("initChildView");
        // All six button references and the container are taken from the inflated layout here,
        // before the change listener that uses them is set.
        chartContent = v.findViewById(R.id.chart_content);
        RadioGroup chartGroup = v.findViewById(R.id.chart_others_type);
        buttonGrowth = (RadioButton) v.findViewById(R.id.chart_others_type_growth);
        buttonMilestone = v.findViewById(R.id.chart_others_type_milestone);
        buttonJoy = v.findViewById(R.id.chart_others_type_joy);
        buttonMedication = v.findViewById(R.id.chart_others_type_medication);
        buttonOthers = v.findViewById(R.id.chart_others_type_other);
        buttonTemperature = v.findViewById(R.id.chart_others_type_temperature);

        chartGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that matches no button leaves chartType unchanged, so the current
                // sub-chart is kept.
                if (checkedId == R.id.chart_others_type_growth) {
                    chartType = ChartViewType.ChartViewTypeOtherGrowth;
                } else if (checkedId == R.id.chart_others_type_milestone) {
                    chartType = ChartViewType.ChartViewTypeOtherMilestone;
                } else if (checkedId == R.id.chart_others_type_joy) {
                    chartType = ChartViewType.ChartViewTypeOtherJoy;
                } else if (checkedId == R.id.chart_others_type_medication) {
                    chartType = ChartViewType.ChartViewTypeOtherMedication;
                } else if (checkedId == R.id.chart_others_type_other) {
                    chartType = ChartViewType.ChartViewTypeOtherOthers;
                } else if (checkedId == R.id.chart_others_type_temperature) {
                    chartType = ChartViewType.ChartViewTypeOtherTemperature;
                }
                // Called first to replace the container content when chartType has changed. The
                // reload then uses the baby, review day, period and service stored on this view,
                // so before loadData the sub-chart receives null data.
                getCurrentChartView();
                if (currentChartView != null) {
                    currentChartView.loadData(baby, getReviewDay(), getPeriodType(), dbService);
                }
            }
        });
    }

    @Override
    public ChartViewType getChartViewType() {
        // Reports the active sub-chart's own type, such as ChartViewTypeOtherTemperature; the
        // generic "Other" type is returned only while no sub-chart exists.
        if (currentChartView != null) {
            return currentChartView.getChartViewType();
        }
        return ChartViewType.ChartViewTypeOther;
    }

    @Override
    public ChartStatsBase getStats() {
        if (currentChartView != null) {
            return currentChartView.getStats();
        }
        // With no sub-chart yet, the base class's stats are used.
        return super.getStats();
    }


    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService service) {
        // The base call stores the values that the radio-group handler reuses later.
        // getCurrentChartView then makes sure a sub-chart exists before the load is passed on.
        super.loadData(baby, reviewDay, periodType, service);
        getCurrentChartView();
        if (currentChartView != null) {
            currentChartView.loadData(baby, reviewDay, periodType, service);
        }
    }

    private ChartViewBase4 getCurrentChartView(){
        log.entry("getCurrentChartView");
        if (currentChartView != null) {
            // Example: with a growth sub-chart cached and the temperature button checked, the
            // types differ, so the container is emptied and a temperature page is built below;
            // with equal types the cached view is returned.
            if (currentChartView.getChartViewType() != chartType) {
                chartContent.removeAllViews();
                currentChartView = null;
            } else {
                // A detached cached view is removed from its old parent, which this code casts to
                // ConstraintLayout, before it is added again full-size to chartContent.
                if (!currentChartView.isAttached()) {
                    final ConstraintLayout p = (ConstraintLayout) currentChartView.getParent();
                    if (p != null) {
                        p.removeView(currentChartView);
                    }
                    currentChartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    chartContent.addView(currentChartView);
                }

                return currentChartView;
            }
        }

        // A chartType with no case here leaves currentChartView null, so callers check for null
        // before using it.
        switch (chartType) {
            case ChartViewTypeOtherGrowth:
                currentChartView = new ChartViewOthersGrowth4(this.getContext());
                break;
            case ChartViewTypeOtherMilestone:
                currentChartView = new ChartViewOthersMilestone4(this.getContext());
                break;
            case ChartViewTypeOtherJoy:
                currentChartView = new ChartViewOthersJoy4(this.getContext());
                break;
            case ChartViewTypeOtherOthers:
                currentChartView = new ChartViewOthersOtherActivityPage4(this.getContext());
                break;
            case ChartViewTypeOtherMedication:
                currentChartView = new ChartViewOthersMedicationPage4(this.getContext());
                break;
            case ChartViewTypeOtherTemperature:
                currentChartView = new ChartViewOthersTemperaturePage4(this.getContext());
                break;
        }
        if (currentChartView != null) {
            // Forward the sub chart's callbacks to this view's listener
            currentChartView.listener = new ChartViewBase4.ChartViewListener4() {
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
                public void showPhotos(PhotoViewParam param) {
                    if (listener != null) {
                        listener.showPhotos(param);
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
            currentChartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            chartContent.addView(currentChartView);
            // This runs only when a new sub-chart is created, not on reuse. Growth, milestone and
            // joy request ChartPeriodTypeNone; other activities and medication restore the period
            // saved in the app configuration; temperature uses a daily period.
            switch (chartType) {
                case ChartViewTypeOtherGrowth:
                case ChartViewTypeOtherMilestone:
                case ChartViewTypeOtherJoy:
                    if (listener != null) {
                        listener.onSpecialPeriod(ChartPeriodType.ChartPeriodTypeNone);
                    }
                break;
                case ChartViewTypeOtherOthers:
                case ChartViewTypeOtherMedication:
                    if (listener != null) {
                        listener.onSpecialPeriod(SingletoneHolder.getInstance(getContext()).getConfiguration().getSavedChartPeriodType());
                    }
                    break;
                case ChartViewTypeOtherTemperature:
                    if (listener != null) {
                        listener.onSpecialPeriod(ChartPeriodType.ChartPeriodTypeDaily);
                    }
                    break;
            }
        }
        return currentChartView;
    }
}
