/*
 * Shows a baby's milestones as a grid of activities, loaded over the whole date range whatever the
 * chart date or period. loadData queries the database service asynchronously, and its callback
 * gives the result to a ChartMilestoneAdapter created in initChildView, which therefore has to run
 * first. Cell taps come back through the adapter's listener: a record tap opens the activity
 * editor, and a photo tap opens a viewer over the first picture of each milestone that has one,
 * starting at the tapped milestone.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Activity;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartReportItemParam;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.PhotoViewParam;
import com.pelromex.babytracker_android.data_objects.Picture;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewMilestone extends ChartViewBase {

	static final XLogger log = XLoggerFactory.getXLogger(ChartViewMilestone.class);

	/**
	 * Assigned only in initChildView and read by the tap handlers, the load callback and
	 * getOtherActivityList.
	 */
	private ChartMilestoneAdapter adapter;

	public ChartViewMilestone(Context context) {
		// Delegates with null attributes so that both constructors follow the same path.
		this(context, null);
	}

	public ChartViewMilestone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.chart_milestone;
	}

	@Override
	public void initChildView(View view) {
		log.entry("initChildView");

		adapter = new ChartMilestoneAdapter(view.getContext());
		adapter.listener = new ChartMilestoneListenerInterface() {
			
			@Override
			public void onShowRecord(int position) {
				log.entry("onShowRecord");
				// Nothing opens when the adapter has no activity at that position or no chart
				// listener is attached.
				Activity activity = (Activity) adapter.getItem(position);
				if (activity != null && listener != null) {
					listener.showActivityEditor(activity);
				}
			}
			
			@Override
			public void onShowPhoto(int selectedPosition)
			{
				log.entry("onShowPhoto");
				ArrayList<Activity> activityList = adapter.getActivityList();
				ArrayList<Picture> pictureList = new ArrayList<Picture>();
				int nodeIndex = 0;
				// Counts only activities that added a picture, so it always equals the index the
				// next picture gets in pictureList.
				int noneEmptyNodeIndex = 0;
				// Stays -1 unless the tapped cell has a picture.
				int selectedIndex = -1;
				
				// build picture list, only activities with a picture are included
				for (Activity activity : activityList) {
					ArrayList<Picture> pictures = activity.getPictureNote();
					if (pictures != null && pictures.size() > 0) {
						pictureList.add(pictures.get(0));
						if (nodeIndex == selectedPosition) {
							// Example: cells A (picture), B (none), C (picture). Tapping C at
							// position 2 gives index 1 because B was skipped, while tapping B
							// leaves -1.
							selectedIndex = noneEmptyNodeIndex;
						}
						noneEmptyNodeIndex++;
					}
					nodeIndex++;
				}
				// A tap on a cell without a picture opens no viewer.
				if (selectedIndex >= 0) {
					PhotoViewParam photoViewParam = new PhotoViewParam();
					photoViewParam.pictureList = pictureList;
					photoViewParam.startIndex = selectedIndex;
					listener.showPhotos(photoViewParam);
				}
			}
		};

		GridView grid = (GridView) view.findViewById(R.id.ChartMilestoneGrid);
		grid.setAdapter(adapter);
	}

	@Override
	public ChartViewType getChartViewType() {
		return ChartViewType.ChartViewTypeOtherMilestone;
	}

	@Override
	public ChartViewType getRealChartViewType() {
		return ChartViewType.ChartViewTypeOtherMilestone;
	}

	@Override
	public void loadData(Baby baby, Date date, ChartPeriodType periodType,
			BTDatabaseService databaseService) {
		super.loadData(baby, date, periodType, databaseService);
		log.entry("loadData");
		if (databaseService != null) {
			// load data in async mode
			Date startTime = new Date(0);
			Date endTime = new Date(Long.MAX_VALUE);
			databaseService.getFullMilestoneForBabyAsync(baby, startTime,
					endTime, new DatabaseCallback() {

						@Override
						public void DatabaseDone(DatabaseResult result) {
							if (listener != null) {
								// Completion is reported before the adapter receives its new list.
								listener.onLoadDataDone();
							}
							// Result code 0 is taken as success; any other code clears the grid
							// with an empty list.
							if (result.resultCode == 0) {
								adapter.setActivityList((ArrayList<Activity>) result.resultValue);
							} else {
								adapter.setActivityList(new ArrayList<Activity>());
							}
						}
					}, null);
		} else {
			// Without a database service the grid keeps its current list, but completion is still
			// reported.
			if (listener != null) {
				listener.onLoadDataDone();
			}
		}
	}


	@Override
	public ArrayList<ChartReportItemParam> getReportParam() {
		// A new empty list on each call, so milestones contribute no report items.
		return new ArrayList<ChartReportItemParam>();
	}

	@Override
	public ArrayList<Activity> getOtherActivityList() {
		// Returns the list most recently set by the load callback.
		return adapter.getActivityList();
	}
}
