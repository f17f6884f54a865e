/*
 * Shows every milestone recorded for a baby as a vertical list, whatever the chart period.
 * initChildView builds the list and its adapter and forwards each adapter listener event to this
 * view's listener. loadData asks the database service for all milestones, fills the adapter, and
 * keeps the same list as this view's stats. Because the query callback uses adapter, initChildView
 * must have run before any query returns.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartMilestoneStats4;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.Milestone;
import com.pelromex.babytracker_android.data_objects.PhotoViewParam;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewOthersMilestone4 extends ChartViewBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(ChartViewOthersMilestone4.class);

    @Override
    public String screenName() {
        return "Chart Milestone";
    }

    public ChartViewOthersMilestone4(Context context) {
        super(context);
    }

    public ChartViewOthersMilestone4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_others_milestone4;
    }

    @Override
    protected void initChildView(View v) {
        log.entry("initChildView");
        rv = (RecyclerView) v.findViewById(R.id.chart_others_milestone_list);
        adapter = new ChartViewOthersMilestoneCellItemAdapter4();
        // Every event is null-checked and passed on unchanged. The listener is read at the moment
        // of each event, so this view's listener can change after setup and the new one still
        // receives events.
        adapter.listener = new ChartViewListener4() {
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
            public void showFullChartView(ChartBlockType chartType, ChartStatsBase stats) {
                if (listener != null) {
                    listener.showFullChartView(chartType, stats);
                }
            }

            @Override
            public void onSpecialPeriod(ChartPeriodType specialType) {
                if (listener != null) {
                    listener.onSpecialPeriod(specialType);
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
            public void onSwipeLeft() {
                if (listener != null) {
                    listener.onSwipeLeft();
                }
            }

            @Override
            public void onSwipeRight() {
                if (listener != null) {
                    listener.onSwipeRight();
                }
            }
        };
        rv.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
        // A LinearLayoutManager with default settings gives a vertical, top-to-bottom list.
        rv.setLayoutManager(linearLayoutManager);
    }

    private RecyclerView rv;
    /**
     * Package-private, and null until initChildView runs.
     */
    ChartViewOthersMilestoneCellItemAdapter4 adapter;

    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeOtherMilestone;
    }

    @Override
    public void loadData(Baby baby, Date referenceDate, ChartPeriodType periodType, BTDatabaseService dbService) {
        super.loadData(baby, referenceDate, periodType, dbService);
        log.entry("loadData");
        // Unlike the medication page, a null baby also stops the load. The base load has still run
        // by then.
        if (dbService == null || baby == null) {
            return;
        }

        if (listener != null) {
            listener.onLoadData();
        }

        // The range from new Date(0) to new Date(Long.MAX_VALUE) covers every representable time,
        // so referenceDate and periodType do not filter the milestones.
        dbService.getFullMilestoneForBabyAsync(baby, new Date(0), new Date(Long.MAX_VALUE), new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                // The listener is told the load is done before the list is built, on success and
                // on failure alike.
                if (listener != null) {
                    listener.onLoadDataDone();
                }

                ArrayList<Milestone> newList = new ArrayList<>();
                // On any nonzero result code the new list stays empty. This clears the adapter
                // instead of keeping the rows from the last load.
                if (result.resultCode == 0) {
                    // resultValue is assumed to be an ArrayList whose elements are all Milestone
                    // objects. Any other Activity subtype makes the cast below throw
                    // ClassCastException.
                    ArrayList<Activity> list = (ArrayList<Activity>) result.resultValue;
                    for (Activity obj : list) {
                        Milestone milestone = (Milestone) obj;
                        newList.add(milestone);
                    }
                }
                // The adapter and the stats hold the same list instance, so both see the same
                // milestones.
                adapter.setList(newList);
                ChartMilestoneStats4 stats = new ChartMilestoneStats4();
                stats.list = newList;
                // The qualified this sets the stats field of the enclosing view, not a member of
                // the anonymous callback.
                ChartViewOthersMilestone4.this.stats = stats;
            }
        }, null);
    }
}
