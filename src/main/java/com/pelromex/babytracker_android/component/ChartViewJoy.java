/*
 * Shows joy entries as a grid of activities for the chosen baby and chart period. loadData works
 * out the period bounds and asks the database service for joy pictures asynchronously. Its
 * callback hands the activity list to a ChartJoyAdapter that initChildView creates, so
 * initChildView must run before loadData, getOtherActivityList or any tap. Cell taps come back
 * through the adapter's listener: a record tap opens the activity editor, and a photo tap builds a
 * list of first pictures and passes it with a start index to the chart listener.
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
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewJoy extends ChartViewBase {

	static final XLogger log = XLoggerFactory.getXLogger(ChartViewJoy.class);

	/**
	 * Assigned only in initChildView; it holds the activity list that the tap handlers, the load
	 * callback and getOtherActivityList all read.
	 */
	private ChartJoyAdapter adapter;

	public ChartViewJoy(Context context) {
		super(context);
	}

	public ChartViewJoy(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.chart_joy;
	}

	@Override
	public void initChildView(View view) {
		log.entry("initChildView");

		adapter = new ChartJoyAdapter(view.getContext());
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
				int selectedIndex = 0;
				
				// build picture list
				for (Activity activity : activityList) {
					// Only the first picture of each activity goes into the list; an activity
					// without pictures adds nothing.
					ArrayList<Picture> pictures = activity.getPictureNote();
				if (pictures != null && pictures.size() > 0) {
					pictureList.add(pictures.get(0));
					}
					// The start index is taken from the count of entries added to pictureList,
					// not from the grid position.
					if (nodeIndex == selectedPosition) {
						// Example: cells A (picture), B (none), C (picture). Tapping B at position
						// 1 finds one entry so far and starts at index 0, A's picture, while
						// tapping C gives index 1. Math.max keeps the index at 0 when no picture
						// comes before the tapped cell.
						selectedIndex = Math.max(pictureList.size() - 1, 0);
					}
					nodeIndex++;
				}
				PhotoViewParam photoViewParam = new PhotoViewParam();
				photoViewParam.pictureList = pictureList;
				photoViewParam.startIndex = selectedIndex;
				listener.showPhotos(photoViewParam);
			}
		};

		GridView grid = (GridView) view.findViewById(R.id.ChartJoyGrid);
		grid.setAdapter(adapter);
	}

	@Override
	public ChartViewType getChartViewType() {
		return ChartViewType.ChartViewTypeOtherJoy;
	}

	@Override
	public ChartViewType getRealChartViewType() {
		return ChartViewType.ChartViewTypeOtherJoy;
	}

	@Override
	public void loadData(Baby baby, Date date, ChartPeriodType periodType,
			BTDatabaseService databaseService) {
		super.loadData(baby, date, periodType, databaseService);
		log.entry("loadData");
		if (databaseService != null) {
			// load data in async mode
			Date startTime = BTDateTime.periodStartTime(date, periodType);
			Date endTime = BTDateTime.periodEndTime(date, periodType);
			databaseService.getJoyPictureForBabyInPeriodAsync(baby, startTime,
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
		// A new empty list on each call, so this chart contributes no report items.
		return new ArrayList<ChartReportItemParam>();
	}

	@Override
	public ArrayList<Activity> getOtherActivityList() {
		// Returns the list most recently set by the load callback.
		return adapter.getActivityList();
	}
}
