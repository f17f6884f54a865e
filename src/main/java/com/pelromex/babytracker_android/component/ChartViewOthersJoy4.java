/*
 * Shows a scrolling list of the activities returned by the service's joy picture query over all
 * time. initChildView wires a RecyclerView to a ChartViewOthersJoyCellItemAdapter4 whose listener
 * forwards every event to this view's own listener. loadData runs the query, hands the resulting
 * list to the adapter and stores the same list as ChartJoyStats4 in the inherited stats field.
 * Cell taps reach the outer listener only through that forwarding listener.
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
import com.pelromex.babytracker_android.data_objects.ChartJoyStats4;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.PhotoViewParam;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewOthersJoy4 extends ChartViewBase4 {

    static final XLogger log = XLoggerFactory.getXLogger(ChartViewOthersJoy4.class);

	@Override
	public String screenName() {return "Chart Joy";}

    public ChartViewOthersJoy4(Context context) {
        super(context);
    }

    public ChartViewOthersJoy4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	protected int getLayoutID() {
		return R.layout.chart_others_joy4;
	}

    @Override
	protected void initChildView(View root) {
        log.entry("initChildView");
        // The cast assumes the view with this id in the layout is a RecyclerView; any other type
        // throws ClassCastException here.
        rv = (RecyclerView)root.findViewById(R.id.chart_others_joy_list);
        adapter = new ChartViewOthersJoyCellItemAdapter4();
        // A forwarding wrapper is used instead of passing listener directly: each method reads
        // this view's listener when the event fires, so a listener set or replaced after
        // initChildView still gets adapter events, and a null listener drops them.
        adapter.listener = new ChartViewListener4() {
            @Override
            public void onLoadData() {
                if (listener != null) { listener.onLoadData(); }
            }

            @Override
            public void onLoadDataDone() {
                if (listener != null) { listener.onLoadDataDone(); }
            }

            @Override
            public void showFullChartView(ChartBlockType chart, ChartStatsBase stats) {
                if (listener != null) { listener.showFullChartView(chart, stats); }
            }

            @Override
            public void onSpecialPeriod(ChartPeriodType periodType) {
                if (listener != null) { listener.onSpecialPeriod(periodType); }
            }

            @Override
            public void showActivityEditor(Activity activity) {
                if (listener != null) { listener.showActivityEditor(activity); }
            }

            @Override
            public void showPhotos(final PhotoViewParam param) {
                if (listener != null) { listener.showPhotos(param); }
            }

            @Override
            public void onSwipeLeft() {
                if (listener != null) { listener.onSwipeLeft(); }
            }

            @Override
            public void onSwipeRight() {
                if (listener != null) { listener.onSwipeRight(); }
            }
        };
        rv.setAdapter(adapter);
        // A LinearLayoutManager with its defaults lays the cells out as a single vertical list.
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rv.setLayoutManager(llm);
	}

    @Override
    public ChartViewType getChartViewType() { return ChartViewType.ChartViewTypeOtherJoy; }

    private RecyclerView rv;
    /**
     * Created in initChildView; loadData's callback calls setList on it, so initChildView must run
     * before any load completes.
     */
    ChartViewOthersJoyCellItemAdapter4 adapter;

    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService service) {
        super.loadData(baby, reviewDay, periodType, service);

        log.entry("loadData");

        // A null service still sends onLoadDataDone so anything waiting on the load is released;
        // this class never sends onLoadData itself.
        if (service == null) {
            if (listener != null) {
                listener.onLoadDataDone();
            }
            return;
        }

        // From the epoch to the largest millisecond value a Date can hold, so in practice no time
        // bound applies.
        service.getJoyPictureForBabyInPeriodAsync(
                baby,
                new Date(0),
                new Date(Long.MAX_VALUE),
                new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult result) {
                        if (listener != null) {
                            listener.onLoadDataDone();
                        }
                        // Starting with an empty list makes a failed query (nonzero resultCode)
                        // show zero rows.
                        ArrayList<Activity> jList = new ArrayList<>();
                        if (result.resultCode == 0) {
                            // A successful result with a null resultValue makes jList null; the
                            // adapter counts a null list as zero items.
                            jList = (ArrayList<Activity>) result.resultValue;
                        }
                        // setList calls notifyDataSetChanged, so every visible row is rebound.
                        adapter.setList(jList);
                        ChartJoyStats4 stats = new ChartJoyStats4();
                        stats.list = jList;
                        // The adapter and the stats share the same list object, so they describe
                        // identical rows.
                        ChartViewOthersJoy4.this.stats = stats;
                    }
                },
                null
        );
    }

}
