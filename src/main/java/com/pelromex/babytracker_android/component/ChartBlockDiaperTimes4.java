/*
 * Shows daily diaper-change statistics for one period as figures and a bar chart. The figures
 * cover total, wet, dirty and mixed changes, each compared with the previous period. showData
 * takes a ChartDiaperStats, gets numbers from getStateInfo, fills the labels and stores the chart
 * scale in maxValue, then calls showChart. Clicking one of the four category check boxes runs
 * sendSignal, which moves showType to a new combination and redraws. Several steps set a query
 * index on the shared StatDiaperDailySummary objects before handing them to Utility, so the index
 * left on those objects depends on which method ran last.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartDiaperStats;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatDiaperDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Overrides the base block's layout, type, initChildView and showData hooks. Every other method
 * reads fields bound in initChildView, so showData or a click before that call would dereference
 * null views.
 */
public class ChartBlockDiaperTimes4 extends ChartBlockBase4 {
	static final XLogger log = XLoggerFactory.getXLogger(ChartBlockDiaperTimes4.class);

	public ChartBlockDiaperTimes4(Context context) {
		super(context);
	}
	public ChartBlockDiaperTimes4(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Tells sendSignal which of the four check boxes was clicked.
	 */
	private enum Signal {
		Total,
		Wet,
		Dirty,
		Mixed
	}
	/**
	 * Lists every combination the chart can show. ShowTotal is never combined with the other
	 * three, while wet, dirty and mixed can appear in any mix. ShowNothing is the empty mix.
	 */
	private enum ShowType {
		ShowTotal,
		ShowWet,
		ShowDirty,
		ShowMixed,
		ShowWetDirty,
		ShowWetMixed,
		ShowDirtyMixed,
		ShowWetDirtyMixed,
		ShowNothing
	}
	/**
	 * Starts as all three categories, and initChildView sets it back to that value each time it
	 * runs.
	 */
	private ShowType showType = ShowType.ShowWetDirtyMixed;
	private CheckedTextView textTotalAvg;
	private TextView textTotalAvgPrev;
	private CheckedTextView textTotalMin;
	private TextView textTotalMinPrev;
	private CheckedTextView textTotalMax;
	private TextView textTotalMaxPrev;
	private CheckedTextView textWetAvg;
	private TextView textWetAvgPrev;
	private CheckedTextView textWetMin;
	private TextView textWetMinPrev;
	private CheckedTextView textWetMax;
	private TextView textWetMaxPrev;
	private CheckedTextView textDirtyAvg;
	private TextView textDirtyAvgPrev;
	private CheckedTextView textDirtyMin;
	private TextView textDirtyMinPrev;
	private CheckedTextView textDirtyMax;
	private TextView textDirtyMaxPrev;
	private CheckedTextView textMixedAvg;
	private TextView textMixedAvgPrev;
	private CheckedTextView textMixedMin;
	private TextView textMixedMinPrev;
	private CheckedTextView textMixedMax;
	private TextView textMixedMaxPrev;
	private CheckBox checkTotal;
	private CheckBox checkWet;
	private CheckBox checkDirty;
	private CheckBox checkMixed;
	private ChartBaseView chart;
	/**
	 * Top of the chart's value axis. It is rewritten only when showData has current-period rows,
	 * so it stays 5 until the first such call and otherwise keeps the previous scale.
	 */
	private int maxValue = 5;
	/**
	 * reviewDay and periodType are passed to the chart and to BTDateTime.periodStartDay when bars
	 * are split into alternating colours.
	 */
	private Date reviewDay;
	private ChartPeriodType periodType;
	/**
	 * Holds the last stats given to showData; every chart method checks it for null before reading
	 * statList.
	 */
	private ChartDiaperStats stats = null;

	/**
	 * Inflated layout must contain every view id looked up in initChildView, because each cast
	 * result is used without a null check.
	 */
	@Override
	protected int getLayoutID() {
		return R.layout.chart_diaper_times4;
	}
	@Override
	public ChartBlockType getType() {
		return ChartBlockType.ChartBlockTypeDiaperTimes;
	}
	/**
	 * Binds the six labels of each category and its check box, resets the display state to the
	 * defaults, and looks up the chart view. The value labels are CheckedTextViews so showShowType
	 * can mark them along with their check box, while the comparison labels are plain TextViews.
	 */
	@Override
	protected void initChildView(View view) {
		log.entry("initChildView");
		// Resets the in-memory state only. The check boxes keep whatever checked state the layout
		// gives them until the first click runs showShowType.
		showType = ShowType.ShowWetDirtyMixed;
		reviewDay = new Date();
		periodType = ChartPeriodType.ChartPeriodTypeWeekly;

		textTotalAvg = (CheckedTextView)view.findViewById(R.id.chart_diaper_times_total_average_value);
		textTotalMin = (CheckedTextView)view.findViewById(R.id.chart_diaper_times_total_min_value);
		textTotalMax = (CheckedTextView)view.findViewById(R.id.chart_diaper_times_total_max_value);
		textTotalAvgPrev = (TextView) view.findViewById(R.id.chart_diaper_times_total_average_prev);
		textTotalMinPrev = (TextView) view.findViewById(R.id.chart_diaper_times_total_min_prev);
		textTotalMaxPrev = (TextView) view.findViewById(R.id.chart_diaper_times_total_max_prev);

		textWetAvg = (CheckedTextView) view.findViewById(R.id.chart_diaper_times_wet_average_value);
		textWetMin = (CheckedTextView) view.findViewById(R.id.chart_diaper_times_wet_min_value);
		textWetMax = (CheckedTextView) view.findViewById(R.id.chart_diaper_times_wet_max_value);
		textWetAvgPrev = (TextView) view.findViewById(R.id.chart_diaper_times_wet_average_prev);
		textWetMinPrev = (TextView) view.findViewById(R.id.chart_diaper_times_wet_min_prev);
		textWetMaxPrev = (TextView) view.findViewById(R.id.chart_diaper_times_wet_max_prev);

		textDirtyAvg = (CheckedTextView) view.findViewById(R.id.chart_diaper_times_dirty_average_value);
		textDirtyMin = (CheckedTextView) view.findViewById(R.id.chart_diaper_times_dirty_min_value);
		textDirtyMax = (CheckedTextView) view.findViewById(R.id.chart_diaper_times_dirty_max_value);
		textDirtyAvgPrev = (TextView) view.findViewById(R.id.chart_diaper_times_dirty_average_prev);
		textDirtyMinPrev = (TextView) view.findViewById(R.id.chart_diaper_times_dirty_min_prev);
		textDirtyMaxPrev = (TextView) view.findViewById(R.id.chart_diaper_times_dirty_max_prev);

		textMixedAvg = (CheckedTextView) view.findViewById(R.id.chart_diaper_times_mixed_average_value);
		textMixedMin = (CheckedTextView) view.findViewById(R.id.chart_diaper_times_mixed_min_value);
		textMixedMax = (CheckedTextView) view.findViewById(R.id.chart_diaper_times_mixed_max_value);
		textMixedAvgPrev = (TextView) view.findViewById(R.id.chart_diaper_times_mixed_average_prev);
		textMixedMinPrev = (TextView) view.findViewById(R.id.chart_diaper_times_mixed_min_prev);
		textMixedMaxPrev = (TextView) view.findViewById(R.id.chart_diaper_times_mixed_max_prev);

		// A CheckBox flips its own checked state before its click listener runs. sendSignal then
		// calls showShowType, which overwrites that state so the boxes always match showType
		// rather than the user's raw toggle.
		checkTotal = (CheckBox)view.findViewById(R.id.chart_diaper_times_total_icon);
		checkTotal.setOnClickListener(
				new OnClickListener(){
					@Override
					public void onClick(View v) {
						sendSignal(Signal.Total);
					}
				}
		);
		checkWet = (CheckBox)view.findViewById(R.id.chart_diaper_times_wet_icon);
		checkWet.setOnClickListener(
				new OnClickListener(){
					@Override
					public void onClick(View v) {
						sendSignal(Signal.Wet);
					}
				}
		);
		checkDirty = (CheckBox)view.findViewById(R.id.chart_diaper_times_dirty_icon);
		checkDirty.setOnClickListener(
				new OnClickListener(){
					@Override
					public void onClick(View v) {
						sendSignal(Signal.Dirty);
					}
				}
		);
		checkMixed = (CheckBox)view.findViewById(R.id.chart_diaper_times_mixed_icon);
		checkMixed.setOnClickListener(
				new OnClickListener(){
					@Override
					public void onClick(View v) {
						sendSignal(Signal.Mixed);
					}
				}
		);

		// Other methods draw only through this view, by clearing it, setting its max, and adding
		// one BTBarChartData per coloured series.
		chart = (ChartBaseView)view.findViewById(R.id.chart_diaper_times_chart);
	}

	/**
	 * Picks one of three display cases. With current rows, it shows computed figures and
	 * comparisons. With no current rows but some previous rows, it shows zeros and a full drop.
	 * Otherwise it shows zeros and dashes. Each case ends with showChart, so the chart is redrawn
	 * under the current showType.
	 */
	@Override
	public void showData(ChartStatsBase chartStats, Date day, ChartPeriodType pType) {
		log.entry("showData");

		// A null chartStats passes the cast and leads to the cleared-labels case. A ChartStatsBase
		// of another subtype throws ClassCastException here.
		stats = (ChartDiaperStats)chartStats;
		reviewDay = day;
		periodType = pType;

		// The review day and period are pushed to the chart before it is redrawn at the end of
		// this method.
		chart.setReviewDay(reviewDay);
		chart.setPeriodType(periodType);

		// Both lists become null when stats is null, which sends control to the final else branch.
		ArrayList<StatDiaperDailySummary> statList = (stats != null)?stats.statList:null;
		ArrayList<StatDiaperDailySummary> statPrevList = (stats != null)?stats.prevStatList:null;

		// Runs only when the current period has at least one row. An empty current list with a
		// null or empty previous list falls to the last branch.
		if (statList != null && statList.size() > 0) {
			StatInfo info = getStateInfo(statList, statPrevList, this.getContext());

			// The %d format without an explicit Locale uses the default locale, so the digits
			// follow the device's language settings.
			textTotalAvg.setText(String.format("%d", info.totalAvg));
			textTotalMin.setText(String.format("%d", info.totalMin));
			textTotalMax.setText(String.format("%d", info.totalMax));
			// Each comparison label gets Utility.compareString with the current value first and
			// the previous value second.
			textTotalAvgPrev.setText(Utility.compareString(info.totalAvg, info.totalAvgPrev));
			textTotalMinPrev.setText(Utility.compareString(info.totalMin, info.totalMinPrev));
			textTotalMaxPrev.setText(Utility.compareString(info.totalMax, info.totalMaxPrev));

			textWetAvg.setText(String.format("%d", info.wetAvg));
			textWetMin.setText(String.format("%d", info.wetMin));
			textWetMax.setText(String.format("%d", info.wetMax));
			textWetAvgPrev.setText(Utility.compareString(info.wetAvg, info.wetAvgPrev));
			textWetMinPrev.setText(Utility.compareString(info.wetMin, info.wetMinPrev));
			textWetMaxPrev.setText(Utility.compareString(info.wetMax, info.wetMaxPrev));

			textDirtyAvg.setText(String.format("%d", info.dirtyAvg));
			textDirtyMin.setText(String.format("%d", info.dirtyMin));
			textDirtyMax.setText(String.format("%d", info.dirtyMax));
			textDirtyAvgPrev.setText(Utility.compareString(info.dirtyAvg, info.dirtyAvgPrev));
			textDirtyMinPrev.setText(Utility.compareString(info.dirtyMin, info.dirtyMinPrev));
			textDirtyMaxPrev.setText(Utility.compareString(info.dirtyMax, info.dirtyMaxPrev));

			textMixedAvg.setText(String.format("%d", info.mixedAvg));
			textMixedMin.setText(String.format("%d", info.mixedMin));
			textMixedMax.setText(String.format("%d", info.mixedMax));
			textMixedAvgPrev.setText(Utility.compareString(info.mixedAvg, info.mixedAvgPrev));
			textMixedMinPrev.setText(Utility.compareString(info.mixedMin, info.mixedMinPrev));
			textMixedMaxPrev.setText(Utility.compareString(info.mixedMax, info.mixedMaxPrev));

			// Only this branch updates the scale. The two branches below leave maxValue as it was
			// before the call.
			maxValue = info.maxValue;
		} else if(statList != null && statList.size() == 0 && statPrevList != null && statPrevList.size() > 0) {
			// There was data in the previous period

			textTotalAvg.setText("0");
			textTotalMin.setText("0");
			textTotalMax.setText("0");
			// The current period is empty but the previous one had data, so every comparison shows
			// a down arrow with 100 percent instead of calling compareString.
			textTotalAvgPrev.setText("\u2193 100%");
			textTotalMinPrev.setText("\u2193 100%");
			textTotalMaxPrev.setText("\u2193 100%");

			textWetAvg.setText("0");
			textWetMin.setText("0");
			textWetMax.setText("0");
			textWetAvgPrev.setText("\u2193 100%");
			textWetMinPrev.setText("\u2193 100%");
			textWetMaxPrev.setText("\u2193 100%");

			textDirtyAvg.setText("0");
			textDirtyMin.setText("0");
			textDirtyMax.setText("0");
			textDirtyAvgPrev.setText("\u2193 100%");
			textDirtyMinPrev.setText("\u2193 100%");
			textDirtyMaxPrev.setText("\u2193 100%");

			textMixedAvg.setText("0");
			textMixedMin.setText("0");
			textMixedMax.setText("0");
			textMixedAvgPrev.setText("\u2193 100%");
			textMixedMinPrev.setText("\u2193 100%");
			textMixedMaxPrev.setText("\u2193 100%");
		} else {
			// No Data both for current and for previous, or we don't know if we were queried.

			// Just clean everything.
			textTotalAvg.setText("0");
			textTotalMin.setText("0");
			textTotalMax.setText("0");
			// With nothing to compare, each comparison label shows a dash and each value shows 0.
			textTotalAvgPrev.setText("-");
			textTotalMinPrev.setText("-");
			textTotalMaxPrev.setText("-");

			textWetAvg.setText("0");
			textWetMin.setText("0");
			textWetMax.setText("0");
			textWetAvgPrev.setText("-");
			textWetMinPrev.setText("-");
			textWetMaxPrev.setText("-");

			textDirtyAvg.setText("0");
			textDirtyMin.setText("0");
			textDirtyMax.setText("0");
			textDirtyAvgPrev.setText("-");
			textDirtyMinPrev.setText("-");
			textDirtyMaxPrev.setText("-");

			textMixedAvg.setText("0");
			textMixedMin.setText("0");
			textMixedMax.setText("0");
			textMixedAvgPrev.setText("-");
			textMixedMinPrev.setText("-");
			textMixedMaxPrev.setText("-");

		}
		// Redraws for the current showType even when the labels were cleared. The chart methods
		// then draw only an empty chart scaled to maxValue.
		showChart();
	}

	/**
	 * Plain holder for the integer figures of the current period and the matching Prev figures of
	 * the previous period, plus the chart scale. All values are truncated from Utility's StatData
	 * doubles.
	 */
	public static class StatInfo {
		public int totalAvg;
		public int totalAvgPrev;
		public int totalMin;
		public int totalMinPrev;
		public int totalMax;
		public int totalMaxPrev;
		public int wetAvg;
		public int wetAvgPrev;
		public int wetMin;
		public int wetMinPrev;
		public int wetMax;
		public int wetMaxPrev;
		public int dirtyAvg;
		public int dirtyAvgPrev;
		public int dirtyMin;
		public int dirtyMinPrev;
		public int dirtyMax;
		public int dirtyMaxPrev;
		public int mixedAvg;
		public int mixedAvgPrev;
		public int mixedMin;
		public int mixedMinPrev;
		public int mixedMax;
		public int mixedMaxPrev;
		public int maxValue;
	}

	/**
	 * Static and reads no fields, so it can be called without a view. It needs statList to be
	 * non-empty to compute anything. With a null or empty list it returns all zeros and a maxValue
	 * of 5. It calls setQueryIndex on every element of both lists, so the caller's summaries are
	 * left with query index 4.
	 */
	public static StatInfo getStateInfo(ArrayList<StatDiaperDailySummary> statList,
										ArrayList<StatDiaperDailySummary> statPrevList,
										Context context) {

		StatInfo info = new StatInfo();
		int maxValue;

		if (statList != null && statList.size() > 0) {
			ArrayList<StatDiaperDailySummary> prevStatList;
			// Float.MIN_VALUE is the smallest positive float, not a negative number, so any
			// positive total.max replaces it below.
			double showMax = Float.MIN_VALUE;

			StatDiaperDailySummary lastStat = statList.get(statList.size() - 1);
			// A row for today covers an unfinished day. It is kept out of the statistics so it
			// does not drag the average and minimum down, but it can still raise the chart scale.
			if (BTDateTime.isSameDay(new Date(), lastStat.getDay())) {
				// Is the last stat for today?
				prevStatList = new ArrayList<>(statList.subList(0, statList.size() - 1));
				// Today's total seeds the scale. For example, with earlier totals 6 and 8 and
				// today's 9, the figures come from 6 and 8 (avg 7, min 6, max 8), while showMax
				// stays 9 because 9 is not below 8.
				showMax = lastStat.getTotal();
			} else {
				// When the last row is not today, this is the same list object as statList, so the
				// index loops below set values on the caller's list directly. The copied list in
				// the other branch still holds the same element objects.
				prevStatList = statList;
			}

			// Query index 0 is set on each summary before the total statistics are taken. Each
			// later block sets 2, 3 and 4 before its matching Utility.getStat call, so each call
			// must follow its own loop.
			for (StatDiaperDailySummary stat : prevStatList) {
				stat.setQueryIndex(0);
			}
			// Only this total call, and totalPrev below, use the two-argument getStat. The three
			// category calls pass false as an extra argument.
			StatData total = Utility.getStat(prevStatList, context);
			// The scale is the larger of today's total and the highest total among the completed
			// days.
			if (showMax < total.max) {
				showMax = total.max;
			}
			// Rounds up so a fractional maximum never cuts the top bar, for example 7.2 becomes 8.
			showMax = Math.ceil(showMax);
			for (StatDiaperDailySummary stat : prevStatList) {
				stat.setQueryIndex(2);
			}
			StatData wet = Utility.getStat(prevStatList, false, context);
			for (StatDiaperDailySummary stat : prevStatList) {
				stat.setQueryIndex(3);
			}
			StatData dirty = Utility.getStat(prevStatList, false, context);
			for (StatDiaperDailySummary stat : prevStatList) {
				stat.setQueryIndex(4);
			}
			StatData mixed = Utility.getStat(prevStatList, false, context);

			StatData totalPrev, wetPrev, dirtyPrev, mixedPrev;

			// A null previous list skips the index loops but is still passed to Utility.getStat on
			// the next line, so that call decides what the Prev figures become.
			if (statPrevList != null) {
				for (StatDiaperDailySummary stat : statPrevList) {
					stat.setQueryIndex(0);
				}
			}
			totalPrev = Utility.getStat(statPrevList, context);
			if (statPrevList != null) {
				for (StatDiaperDailySummary stat : statPrevList) {
					stat.setQueryIndex(2);
				}
			}
			wetPrev = Utility.getStat(statPrevList, false, context);
			if (statPrevList != null) {
				for (StatDiaperDailySummary stat : statPrevList) {
					stat.setQueryIndex(3);
				}
			}
			dirtyPrev = Utility.getStat(statPrevList, false, context);
			if (statPrevList != null) {
				for (StatDiaperDailySummary stat : statPrevList) {
					stat.setQueryIndex(4);
				}
			}
			mixedPrev = Utility.getStat(statPrevList, false, context);

			// The int casts truncate toward zero, so an average of 3.7 is shown as 3. A
			// compareString on these ints therefore compares truncated values.
			info.totalAvg = (int) (total.average);
			info.totalMin = (int) (total.min);
			info.totalMax = (int) (total.max);
			info.totalAvgPrev = (int) (totalPrev.average);
			info.totalMinPrev = (int) (totalPrev.min);
			info.totalMaxPrev = (int) (totalPrev.max);

			info.wetAvg = (int) (wet.average);
			info.wetMin = (int) (wet.min);
			info.wetMax = (int) (wet.max);
			info.wetAvgPrev = (int) (wetPrev.average);
			info.wetMinPrev = (int) (wetPrev.min);
			info.wetMaxPrev = (int) (wetPrev.max);

			info.dirtyAvg = (int) (dirty.average);
			info.dirtyMin = (int) (dirty.min);
			info.dirtyMax = (int) (dirty.max);
			info.dirtyAvgPrev = (int) (dirtyPrev.average);
			info.dirtyMinPrev = (int) (dirtyPrev.min);
			info.dirtyMaxPrev = (int) (dirtyPrev.max);

			info.mixedAvg = (int) (mixed.average);
			info.mixedMin = (int) (mixed.min);
			info.mixedMax = (int) (mixed.max);
			info.mixedAvgPrev = (int) (mixedPrev.average);
			info.mixedMinPrev = (int) (mixedPrev.min);
			info.mixedMaxPrev = (int) (mixedPrev.max);

			// The chart scale is at least the minimum value
			int minValue = 5;
			// Gives a scale of at least 5. For example, a showMax of 8 gives 8, and a showMax of 4
			// or 5 gives 5, since 5 is not below 5.
			maxValue = (5 < showMax) ? (int) showMax : minValue;
			if (maxValue == 0 || maxValue == Integer.MIN_VALUE) {
				maxValue = minValue;
			}
		} else {
			// No current rows gives the default scale of 5, with every figure left at 0.
			maxValue = 5;
		}
		info.maxValue = maxValue;
		return info;
	}
	/**
	 * Moves showType to its next state for the clicked box, then updates the check marks and
	 * redraws. Total works as an exclusive toggle. Wet, dirty and mixed each add or remove their
	 * own category from the current mix.
	 */
	private void sendSignal(Signal signal) {
		log.entry("sendSignal");
		switch (signal) {
			// Clicking Total while it is shown goes back to all three categories. From any other
			// state, including ShowNothing, it switches to total alone.
			case Total:
				switch (showType){
					case ShowTotal:
						showType = ShowType.ShowWetDirtyMixed;
						break;
					case ShowWet:
						showType = ShowType.ShowTotal;
						break;
					case ShowDirty:
						showType = ShowType.ShowTotal;
						break;
					case ShowMixed:
						showType = ShowType.ShowTotal;
						break;
					case ShowWetDirty:
						showType = ShowType.ShowTotal;
						break;
					case ShowWetMixed:
						showType = ShowType.ShowTotal;
						break;
					case ShowDirtyMixed:
						showType = ShowType.ShowTotal;
						break;
					case ShowWetDirtyMixed:
						showType = ShowType.ShowTotal;
						break;
					case ShowNothing:
						showType = ShowType.ShowTotal;
						break;
				}
				break;
			// From ShowTotal, a category click shows that category alone. Otherwise it toggles wet
			// in the mix, so ShowDirty becomes ShowWetDirty, ShowWetDirtyMixed becomes
			// ShowDirtyMixed, and removing the only category gives ShowNothing.
			case Wet:
				switch (showType){
					case ShowTotal:
						showType = ShowType.ShowWet;
						break;
					case ShowWet:
						showType = ShowType.ShowNothing;
						break;
					case ShowDirty:
						showType = ShowType.ShowWetDirty;
						break;
					case ShowMixed:
						showType = ShowType.ShowWetMixed;
						break;
					case ShowWetDirty:
						showType = ShowType.ShowDirty;
						break;
					case ShowWetMixed:
						showType = ShowType.ShowMixed;
						break;
					case ShowDirtyMixed:
						showType = ShowType.ShowWetDirtyMixed;
						break;
					case ShowWetDirtyMixed:
						showType = ShowType.ShowDirtyMixed;
						break;
					case ShowNothing:
						showType = ShowType.ShowWet;
						break;
				}
				break;
			// Same toggle rule as Wet, applied to dirty. For example, ShowWetMixed gains dirty and
			// becomes ShowWetDirtyMixed.
			case Dirty:
				switch (showType){
					case ShowTotal:
						showType = ShowType.ShowDirty;
						break;
					case ShowWet:
						showType = ShowType.ShowWetDirty;
						break;
					case ShowDirty:
						showType = ShowType.ShowNothing;
						break;
					case ShowMixed:
						showType = ShowType.ShowDirtyMixed;
						break;
					case ShowWetDirty:
						showType = ShowType.ShowWet;
						break;
					case ShowWetMixed:
						showType = ShowType.ShowWetDirtyMixed;
						break;
					case ShowDirtyMixed:
						showType = ShowType.ShowMixed;
						break;
					case ShowWetDirtyMixed:
						showType = ShowType.ShowWetMixed;
						break;
					case ShowNothing:
						showType = ShowType.ShowDirty;
						break;
				}
				break;
			// Same toggle rule, applied to mixed. For example, ShowWetDirty gains mixed and
			// becomes ShowWetDirtyMixed, and ShowWetMixed loses it and becomes ShowWet.
			case Mixed:
				switch (showType){
					case ShowTotal:
						showType = ShowType.ShowMixed;
						break;
					case ShowWet:
						showType = ShowType.ShowWetMixed;
						break;
					case ShowDirty:
						showType = ShowType.ShowDirtyMixed;
						break;
					case ShowMixed:
						showType = ShowType.ShowNothing;
						break;
					case ShowWetDirty:
						showType = ShowType.ShowWetDirtyMixed;
						break;
					case ShowWetMixed:
						showType = ShowType.ShowWet;
						break;
					case ShowDirtyMixed:
						showType = ShowType.ShowDirty;
						break;
					case ShowWetDirtyMixed:
						showType = ShowType.ShowWetDirty;
						break;
					case ShowNothing:
						showType = ShowType.ShowMixed;
						break;
				}
				break;
			default:
				break;
		}
		// The check marks are synced before the redraw. Both calls read only showType, so the
		// labels and the chart always show the same state.
		showShowType();
		showChart();
	}
	/**
	 * For each state, sets the three value labels and the check box of every category to checked
	 * or unchecked. A category is checked only when showType includes it. The comparison labels
	 * are never changed here.
	 */
	private void showShowType() {
		log.entry("showShowType");
		switch (showType){
			case ShowTotal:
				textTotalAvg.setChecked(true);
				textTotalMin.setChecked(true);
				textTotalMax.setChecked(true);
				checkTotal.setChecked(true);

				textWetAvg.setChecked(false);
				textWetMin.setChecked(false);
				textWetMax.setChecked(false);
				checkWet.setChecked(false);

				textDirtyAvg.setChecked(false);
				textDirtyMin.setChecked(false);
				textDirtyMax.setChecked(false);
				checkDirty.setChecked(false);

				textMixedAvg.setChecked(false);
				textMixedMin.setChecked(false);
				textMixedMax.setChecked(false);
				checkMixed.setChecked(false);
				break;
			case ShowWet:
				textTotalAvg.setChecked(false);
				textTotalMin.setChecked(false);
				textTotalMax.setChecked(false);
				checkTotal.setChecked(false);

				textWetAvg.setChecked(true);
				textWetMin.setChecked(true);
				textWetMax.setChecked(true);
				checkWet.setChecked(true);

				textDirtyAvg.setChecked(false);
				textDirtyMin.setChecked(false);
				textDirtyMax.setChecked(false);
				checkDirty.setChecked(false);

				textMixedAvg.setChecked(false);
				textMixedMin.setChecked(false);
				textMixedMax.setChecked(false);
				checkMixed.setChecked(false);
				break;
			case ShowDirty:
				textTotalAvg.setChecked(false);
				textTotalMin.setChecked(false);
				textTotalMax.setChecked(false);
				checkTotal.setChecked(false);

				textWetAvg.setChecked(false);
				textWetMin.setChecked(false);
				textWetMax.setChecked(false);
				checkWet.setChecked(false);

				textDirtyAvg.setChecked(true);
				textDirtyMin.setChecked(true);
				textDirtyMax.setChecked(true);
				checkDirty.setChecked(true);

				textMixedAvg.setChecked(false);
				textMixedMin.setChecked(false);
				textMixedMax.setChecked(false);
				checkMixed.setChecked(false);
				break;
			case ShowMixed:
				textTotalAvg.setChecked(false);
				textTotalMin.setChecked(false);
				textTotalMax.setChecked(false);
				checkTotal.setChecked(false);

				textWetAvg.setChecked(false);
				textWetMin.setChecked(false);
				textWetMax.setChecked(false);
				checkWet.setChecked(false);

				textDirtyAvg.setChecked(false);
				textDirtyMin.setChecked(false);
				textDirtyMax.setChecked(false);
				checkDirty.setChecked(false);

				textMixedAvg.setChecked(true);
				textMixedMin.setChecked(true);
				textMixedMax.setChecked(true);
				checkMixed.setChecked(true);
				break;
			case ShowWetDirty:
				textTotalAvg.setChecked(false);
				textTotalMin.setChecked(false);
				textTotalMax.setChecked(false);
				checkTotal.setChecked(false);

				textWetAvg.setChecked(true);
				textWetMin.setChecked(true);
				textWetMax.setChecked(true);
				checkWet.setChecked(true);

				textDirtyAvg.setChecked(true);
				textDirtyMin.setChecked(true);
				textDirtyMax.setChecked(true);
				checkDirty.setChecked(true);

				textMixedAvg.setChecked(false);
				textMixedMin.setChecked(false);
				textMixedMax.setChecked(false);
				checkMixed.setChecked(false);
				break;
			case ShowWetMixed:
				textTotalAvg.setChecked(false);
				textTotalMin.setChecked(false);
				textTotalMax.setChecked(false);
				checkTotal.setChecked(false);

				textWetAvg.setChecked(true);
				textWetMin.setChecked(true);
				textWetMax.setChecked(true);
				checkWet.setChecked(true);

				textDirtyAvg.setChecked(false);
				textDirtyMin.setChecked(false);
				textDirtyMax.setChecked(false);
				checkDirty.setChecked(false);

				textMixedAvg.setChecked(true);
				textMixedMin.setChecked(true);
				textMixedMax.setChecked(true);
				checkMixed.setChecked(true);
				break;
			case ShowDirtyMixed:
				textTotalAvg.setChecked(false);
				textTotalMin.setChecked(false);
				textTotalMax.setChecked(false);
				checkTotal.setChecked(false);

				textWetAvg.setChecked(false);
				textWetMin.setChecked(false);
				textWetMax.setChecked(false);
				checkWet.setChecked(false);

				textDirtyAvg.setChecked(true);
				textDirtyMin.setChecked(true);
				textDirtyMax.setChecked(true);
				checkDirty.setChecked(true);

				textMixedAvg.setChecked(true);
				textMixedMin.setChecked(true);
				textMixedMax.setChecked(true);
				checkMixed.setChecked(true);
				break;
			case ShowWetDirtyMixed:
				textTotalAvg.setChecked(false);
				textTotalMin.setChecked(false);
				textTotalMax.setChecked(false);
				checkTotal.setChecked(false);

				textWetAvg.setChecked(true);
				textWetMin.setChecked(true);
				textWetMax.setChecked(true);
				checkWet.setChecked(true);

				textDirtyAvg.setChecked(true);
				textDirtyMin.setChecked(true);
				textDirtyMax.setChecked(true);
				checkDirty.setChecked(true);

				textMixedAvg.setChecked(true);
				textMixedMin.setChecked(true);
				textMixedMax.setChecked(true);
				checkMixed.setChecked(true);
				break;
			case ShowNothing:
				textTotalAvg.setChecked(false);
				textTotalMin.setChecked(false);
				textTotalMax.setChecked(false);
				checkTotal.setChecked(false);

				textWetAvg.setChecked(false);
				textWetMin.setChecked(false);
				textWetMax.setChecked(false);
				checkWet.setChecked(false);

				textDirtyAvg.setChecked(false);
				textDirtyMin.setChecked(false);
				textDirtyMax.setChecked(false);
				checkDirty.setChecked(false);

				textMixedAvg.setChecked(false);
				textMixedMin.setChecked(false);
				textMixedMax.setChecked(false);
				checkMixed.setChecked(false);
				break;
		}
	}
	/**
	 * Sends each state to its drawing method. Each drawing method clears the chart and sets
	 * maxValue itself, so the scale is the same across every combination.
	 */
	private void showChart() {
		log.entry("showChart");
		switch (showType){
			case ShowTotal:
				showTotalChart();
				break;
			case ShowWet:
				showWetChart();
				break;
			case ShowDirty:
				showDirtyChart();
				break;
			case ShowMixed:
				showMixedChart();
				break;
			case ShowWetDirty:
				showWetDirtyChart();
				break;
			case ShowWetMixed:
				showWetMixedChart();
				break;
			case ShowDirtyMixed:
				showDirtyMixedChart();
				break;
			case ShowWetDirtyMixed:
				showWetDirtyMixedChart();
				break;
			// Nothing is selected, so the chart is left empty but keeps the current scale.
			case ShowNothing:
				chart.clearBarChartData();
				chart.setMax(maxValue);
				break;
		}
	}
	/**
	 * Draws total changes as two series. Days are split by whether their distance from the period
	 * start is odd or even, so neighbouring bars alternate between the full and the 50 colour.
	 * Nothing is added when stats is null or its list is empty, which leaves a cleared chart.
	 */
	private void showTotalChart() {
		log.entry("showTotalChart");
		chart.clearBarChartData();
		chart.setMax(maxValue);
		if (stats != null) {
			if (stats.statList != null && stats.statList.size() > 0) {
				// All days are counted from the start of the period that holds reviewDay, not from
				// the first row in the list, so a missing day does not shift the colour pattern.
				Date totalStartDate = BTDateTime.periodStartDay(reviewDay, periodType);
				ArrayList<StatDiaperDailySummary> oddData = new ArrayList<>();
				ArrayList<StatDiaperDailySummary> evenData = new ArrayList<>();
				for (StatDiaperDailySummary daily : stats.statList) {
					// Index 0 is left on each summary, as in getStateInfo's total block, before
					// the list is passed to makeBarViewData.
					daily.setQueryIndex(0);
					// For example, if the period starts on a Monday, Monday is 0 days away and
					// goes to evenData in the diaper50 colour, Tuesday is 1 day away and goes to
					// oddData in the diaper colour, and Wednesday is even again.
					if (BTDateTime.daysBetween(totalStartDate, daily.getDay()) % 2 == 0) {
						evenData.add(daily);
					} else {
						oddData.add(daily);
					}
				}

				// The odd-day series is added before the even-day series. Any change to the colour
				// attributes must keep each attribute on the matching list.
				BTBarChartData barChartData1 = new BTBarChartData();
				barChartData1.dataList = Utility.makeBarViewData(oddData, getContext());
				barChartData1.barColor = Utility.getAttributeColor(R.attr.diaper, getContext());
				chart.addBarChartData(barChartData1);

				BTBarChartData barChartData2 = new BTBarChartData();
				barChartData2.dataList = Utility.makeBarViewData(evenData, getContext());
				barChartData2.barColor = Utility.getAttributeColor(R.attr.diaper50, getContext());
				chart.addBarChartData(barChartData2);
			}
		}
	}
	/**
	 * Same split as the total chart, but with query index 2, as in getStateInfo's wet block, and
	 * the wet colour pair.
	 */
	private void showWetChart() {
		log.entry("showWetChart");
		chart.clearBarChartData();
		chart.setMax(maxValue);
		if (stats != null) {
			if (stats.statList != null && stats.statList.size() > 0) {
				Date wetStartDate = BTDateTime.periodStartDay(reviewDay, periodType);
				ArrayList<StatDiaperDailySummary> oddData = new ArrayList<>();
				ArrayList<StatDiaperDailySummary> evenData = new ArrayList<>();
				for (StatDiaperDailySummary daily : stats.statList) {
					daily.setQueryIndex(2);
					if (BTDateTime.daysBetween(wetStartDate, daily.getDay()) % 2 == 0) {
						evenData.add(daily);
					} else {
						oddData.add(daily);
					}
				}

				BTBarChartData barChartData1 = new BTBarChartData();
				barChartData1.dataList = Utility.makeBarViewData(oddData, getContext());
				barChartData1.barColor = Utility.getAttributeColor(R.attr.wet, getContext());
				chart.addBarChartData(barChartData1);

				BTBarChartData barChartData2 = new BTBarChartData();
				barChartData2.dataList = Utility.makeBarViewData(evenData, getContext());
				barChartData2.barColor = Utility.getAttributeColor(R.attr.wet50, getContext());
				chart.addBarChartData(barChartData2);
			}
		}
	}
	/**
	 * Draws wet bars with makeBarViewData at index 2, then dirty bars at index 5 with
	 * makeBarViewDataWithStartEnd. The first pass must finish building its data before the second
	 * loop sets a new index on the same summary objects.
	 */
	private void showWetDirtyChart() {
		log.entry("showWetDirtyChart");
		chart.clearBarChartData();
		chart.setMax(maxValue);
		if (stats != null) {
			if (stats.statList != null && stats.statList.size() > 0) {
				Date wetStartDate = BTDateTime.periodStartDay(reviewDay, periodType);
				ArrayList<StatDiaperDailySummary> oddData = new ArrayList<>();
				ArrayList<StatDiaperDailySummary> evenData = new ArrayList<>();
				for (StatDiaperDailySummary daily : stats.statList) {
					daily.setQueryIndex(2);
					if (BTDateTime.daysBetween(wetStartDate, daily.getDay()) % 2 == 0) {
						evenData.add(daily);
					} else {
						oddData.add(daily);
					}
				}

				BTBarChartData barChartData1 = new BTBarChartData();
				barChartData1.dataList = Utility.makeBarViewData(oddData, getContext());
				barChartData1.barColor = Utility.getAttributeColor(R.attr.wet, getContext());
				chart.addBarChartData(barChartData1);

				BTBarChartData barChartData2 = new BTBarChartData();
				barChartData2.dataList = Utility.makeBarViewData(evenData, getContext());
				barChartData2.barColor = Utility.getAttributeColor(R.attr.wet50, getContext());
				chart.addBarChartData(barChartData2);

				// Recomputes the same period start as wetStartDate, so both series split their
				// days the same way.
				Date dirtyStartDate = BTDateTime.periodStartDay(reviewDay, periodType);
				ArrayList<StatDiaperDailySummary> dirtyOddData = new ArrayList<>();
				ArrayList<StatDiaperDailySummary> dirtyEvenData = new ArrayList<>();
				for (StatDiaperDailySummary daily : stats.statList) {
					// Index 5 is used only in this method and only with
					// makeBarViewDataWithStartEnd. It is not the plain dirty index 3 used by
					// showDirtyChart.
					daily.setQueryIndex(5);
					if (BTDateTime.daysBetween(dirtyStartDate, daily.getDay()) % 2 == 0) {
						dirtyEvenData.add(daily);
					} else {
						dirtyOddData.add(daily);
					}
				}

				BTBarChartData dirtyBarChartData1 = new BTBarChartData();
				dirtyBarChartData1.dataList = Utility.makeBarViewDataWithStartEnd(dirtyOddData, getContext());
				dirtyBarChartData1.barColor = Utility.getAttributeColor(R.attr.dirty, getContext());
				chart.addBarChartData(dirtyBarChartData1);

				BTBarChartData dirtyBarChartData2 = new BTBarChartData();
				dirtyBarChartData2.dataList = Utility.makeBarViewDataWithStartEnd(dirtyEvenData, getContext());
				dirtyBarChartData2.barColor = Utility.getAttributeColor(R.attr.dirty50, getContext());
				chart.addBarChartData(dirtyBarChartData2);
			}
		}
	}
	/**
	 * Same two-pass pattern as showWetDirtyChart. Wet bars come first at index 2, then the mixed
	 * series at index 6 through makeBarViewDataWithStartEnd with the mixed colour pair.
	 */
	private void showWetMixedChart() {
		log.entry("showWetMixedChart");
		chart.clearBarChartData();
		chart.setMax(maxValue);
		if (stats != null) {
			if (stats.statList != null && stats.statList.size() > 0) {
				Date wetStartDate = BTDateTime.periodStartDay(reviewDay, periodType);
				ArrayList<StatDiaperDailySummary> oddData = new ArrayList<>();
				ArrayList<StatDiaperDailySummary> evenData = new ArrayList<>();
				for (StatDiaperDailySummary daily : stats.statList) {
					daily.setQueryIndex(2);
					if (BTDateTime.daysBetween(wetStartDate, daily.getDay()) % 2 == 0) {
						evenData.add(daily);
					} else {
						oddData.add(daily);
					}
				}

				BTBarChartData barChartData1 = new BTBarChartData();
				barChartData1.dataList = Utility.makeBarViewData(oddData, getContext());
				barChartData1.barColor = Utility.getAttributeColor(R.attr.wet, getContext());
				chart.addBarChartData(barChartData1);

				BTBarChartData barChartData2 = new BTBarChartData();
				barChartData2.dataList = Utility.makeBarViewData(evenData, getContext());
				barChartData2.barColor = Utility.getAttributeColor(R.attr.wet50, getContext());
				chart.addBarChartData(barChartData2);

				Date mixedStartDate = BTDateTime.periodStartDay(reviewDay, periodType);
				ArrayList<StatDiaperDailySummary> mixedOddData = new ArrayList<>();
				ArrayList<StatDiaperDailySummary> mixedEvenData = new ArrayList<>();
				for (StatDiaperDailySummary daily : stats.statList) {
					// Index 6 is the last value left on the summaries when this method returns,
					// and it stays on the objects held in stats.
					daily.setQueryIndex(6);
					if (BTDateTime.daysBetween(mixedStartDate, daily.getDay()) % 2 == 0) {
						mixedEvenData.add(daily);
					} else {
						mixedOddData.add(daily);
					}
				}

				BTBarChartData mixedBarChartData1 = new BTBarChartData();
				mixedBarChartData1.dataList = Utility.makeBarViewDataWithStartEnd(mixedOddData, getContext());
				mixedBarChartData1.barColor = Utility.getAttributeColor(R.attr.mixed, getContext());
				chart.addBarChartData(mixedBarChartData1);

				BTBarChartData mixedBarChartData2 = new BTBarChartData();
				mixedBarChartData2.dataList = Utility.makeBarViewDataWithStartEnd(mixedEvenData, getContext());
				mixedBarChartData2.barColor = Utility.getAttributeColor(R.attr.mixed50, getContext());
				chart.addBarChartData(mixedBarChartData2);
			}
		}
	}
	/**
	 * Three passes over the same summaries, in order: wet at index 2 with makeBarViewData, dirty
	 * at index 7, then mixed at index 8, both with makeBarViewDataWithStartEnd. Six series are
	 * added in total, odd before even in each pair.
	 */
	private void showWetDirtyMixedChart() {
		log.entry("showWetDirtyMixedChart");
		chart.clearBarChartData();
		chart.setMax(maxValue);
		if (stats != null) {
			if (stats.statList != null && stats.statList.size() > 0) {
				Date wetStartDate = BTDateTime.periodStartDay(reviewDay, periodType);
				ArrayList<StatDiaperDailySummary> oddData = new ArrayList<>();
				ArrayList<StatDiaperDailySummary> evenData = new ArrayList<>();
				for (StatDiaperDailySummary daily : stats.statList) {
					daily.setQueryIndex(2);
					if (BTDateTime.daysBetween(wetStartDate, daily.getDay()) % 2 == 0) {
						evenData.add(daily);
					} else {
						oddData.add(daily);
					}
				}

				BTBarChartData barChartData1 = new BTBarChartData();
				barChartData1.dataList = Utility.makeBarViewData(oddData, getContext());
				barChartData1.barColor = Utility.getAttributeColor(R.attr.wet, getContext());
				chart.addBarChartData(barChartData1);

				BTBarChartData barChartData2 = new BTBarChartData();
				barChartData2.dataList = Utility.makeBarViewData(evenData, getContext());
				barChartData2.barColor = Utility.getAttributeColor(R.attr.wet50, getContext());
				chart.addBarChartData(barChartData2);

				Date dirtyStartDate = BTDateTime.periodStartDay(reviewDay, periodType);
				ArrayList<StatDiaperDailySummary> dirtyOddData = new ArrayList<>();
				ArrayList<StatDiaperDailySummary> dirtyEvenData = new ArrayList<>();
				for (StatDiaperDailySummary daily : stats.statList) {
					// The dirty pass here uses index 7, which differs from the 5 used by
					// showWetDirtyChart for its dirty bars.
					daily.setQueryIndex(7);
					if (BTDateTime.daysBetween(dirtyStartDate, daily.getDay()) % 2 == 0) {
						dirtyEvenData.add(daily);
					} else {
						dirtyOddData.add(daily);
					}
				}

				BTBarChartData dirtyBarChartData1 = new BTBarChartData();
				dirtyBarChartData1.dataList = Utility.makeBarViewDataWithStartEnd(dirtyOddData, getContext());
				dirtyBarChartData1.barColor = Utility.getAttributeColor(R.attr.dirty, getContext());
				chart.addBarChartData(dirtyBarChartData1);

				BTBarChartData dirtyBarChartData2 = new BTBarChartData();
				dirtyBarChartData2.dataList = Utility.makeBarViewDataWithStartEnd(dirtyEvenData, getContext());
				dirtyBarChartData2.barColor = Utility.getAttributeColor(R.attr.dirty50, getContext());
				chart.addBarChartData(dirtyBarChartData2);

				Date mixedStartDate = BTDateTime.periodStartDay(reviewDay, periodType);
				ArrayList<StatDiaperDailySummary> mixedOddData = new ArrayList<>();
				ArrayList<StatDiaperDailySummary> mixedEvenData = new ArrayList<>();
				for (StatDiaperDailySummary daily : stats.statList) {
					// Final pass, so the summaries in stats are left with index 8.
					daily.setQueryIndex(8);
					if (BTDateTime.daysBetween(mixedStartDate, daily.getDay()) % 2 == 0) {
						mixedEvenData.add(daily);
					} else {
						mixedOddData.add(daily);
					}
				}

				BTBarChartData mixedBarChartData1 = new BTBarChartData();
				mixedBarChartData1.dataList = Utility.makeBarViewDataWithStartEnd(mixedOddData, getContext());
				mixedBarChartData1.barColor = Utility.getAttributeColor(R.attr.mixed, getContext());
				chart.addBarChartData(mixedBarChartData1);

				BTBarChartData mixedBarChartData2 = new BTBarChartData();
				mixedBarChartData2.dataList = Utility.makeBarViewDataWithStartEnd(mixedEvenData, getContext());
				mixedBarChartData2.barColor = Utility.getAttributeColor(R.attr.mixed50, getContext());
				chart.addBarChartData(mixedBarChartData2);
			}
		}
	}
	/**
	 * Single-series dirty chart using index 3, the same index getStateInfo uses for its dirty
	 * figures, with makeBarViewData and the dirty colour pair.
	 */
	private void showDirtyChart() {
		log.entry("showDirtyChart");
		chart.clearBarChartData();
		chart.setMax(maxValue);
		if (stats != null) {
			if (stats.statList != null && stats.statList.size() > 0) {
				Date dirtyStartDate = BTDateTime.periodStartDay(reviewDay, periodType);
				ArrayList<StatDiaperDailySummary> oddData = new ArrayList<>();
				ArrayList<StatDiaperDailySummary> evenData = new ArrayList<>();
				for (StatDiaperDailySummary daily : stats.statList) {
					daily.setQueryIndex(3);
					if (BTDateTime.daysBetween(dirtyStartDate, daily.getDay()) % 2 == 0) {
						evenData.add(daily);
					} else {
						oddData.add(daily);
					}
				}

				BTBarChartData dirtyBarChartData1 = new BTBarChartData();
				dirtyBarChartData1.dataList = Utility.makeBarViewData(oddData, getContext());
				dirtyBarChartData1.barColor = Utility.getAttributeColor(R.attr.dirty, getContext());
				chart.addBarChartData(dirtyBarChartData1);

				BTBarChartData dirtyBarChartData2 = new BTBarChartData();
				dirtyBarChartData2.dataList = Utility.makeBarViewData(evenData, getContext());
				dirtyBarChartData2.barColor = Utility.getAttributeColor(R.attr.dirty50, getContext());
				chart.addBarChartData(dirtyBarChartData2);
			}
		}
	}
	/**
	 * The dirty bars come first at index 3 with makeBarViewData. The mixed bars come second at
	 * index 9 with makeBarViewDataWithStartEnd, following the same pattern as the wet-first
	 * combinations.
	 */
	private void showDirtyMixedChart() {
		log.entry("showDirtyMixedChart");
		log.entry("showDirtyChart");
		chart.clearBarChartData();
		chart.setMax(maxValue);
		if (stats != null) {
			if (stats.statList != null && stats.statList.size() > 0) {
				Date dirtyStartDate = BTDateTime.periodStartDay(reviewDay, periodType);
				ArrayList<StatDiaperDailySummary> oddData = new ArrayList<>();
				ArrayList<StatDiaperDailySummary> evenData = new ArrayList<>();
				for (StatDiaperDailySummary daily : stats.statList) {
					daily.setQueryIndex(3);
					if (BTDateTime.daysBetween(dirtyStartDate, daily.getDay()) % 2 == 0) {
						evenData.add(daily);
					} else {
						oddData.add(daily);
					}
				}

				BTBarChartData dirtyBarChartData1 = new BTBarChartData();
				dirtyBarChartData1.dataList = Utility.makeBarViewData(oddData, getContext());
				dirtyBarChartData1.barColor = Utility.getAttributeColor(R.attr.dirty, getContext());
				chart.addBarChartData(dirtyBarChartData1);

				BTBarChartData dirtyBarChartData2 = new BTBarChartData();
				dirtyBarChartData2.dataList = Utility.makeBarViewData(evenData, getContext());
				dirtyBarChartData2.barColor = Utility.getAttributeColor(R.attr.dirty50, getContext());
				chart.addBarChartData(dirtyBarChartData2);

				Date mixedStartDate = BTDateTime.periodStartDay(reviewDay, periodType);
				ArrayList<StatDiaperDailySummary> mixedOddData = new ArrayList<>();
				ArrayList<StatDiaperDailySummary> mixedEvenData = new ArrayList<>();
				for (StatDiaperDailySummary daily : stats.statList) {
					// Index 9 is used only here, for the mixed series when the chart shows dirty
					// and mixed together.
					daily.setQueryIndex(9);
					if (BTDateTime.daysBetween(mixedStartDate, daily.getDay()) % 2 == 0) {
						mixedEvenData.add(daily);
					} else {
						mixedOddData.add(daily);
					}
				}

				BTBarChartData mixedBarChartData1 = new BTBarChartData();
				mixedBarChartData1.dataList = Utility.makeBarViewDataWithStartEnd(mixedOddData, getContext());
				mixedBarChartData1.barColor = Utility.getAttributeColor(R.attr.mixed, getContext());
				chart.addBarChartData(mixedBarChartData1);

				BTBarChartData mixedBarChartData2 = new BTBarChartData();
				mixedBarChartData2.dataList = Utility.makeBarViewDataWithStartEnd(mixedEvenData, getContext());
				mixedBarChartData2.barColor = Utility.getAttributeColor(R.attr.mixed50, getContext());
				chart.addBarChartData(mixedBarChartData2);
			}
		}
	}
	/**
	 * Single-series mixed chart using index 4, the index getStateInfo uses for its mixed figures,
	 * with makeBarViewData and the mixed colour pair, odd days before even days.
	 */
	private void showMixedChart() {
		log.entry("showMixedChart");
		chart.clearBarChartData();
		chart.setMax(maxValue);
		if (stats != null) {
			if (stats.statList != null && stats.statList.size() > 0) {
				Date mixedStartDate = BTDateTime.periodStartDay(reviewDay, periodType);
				ArrayList<StatDiaperDailySummary> oddData = new ArrayList<>();
				ArrayList<StatDiaperDailySummary> evenData = new ArrayList<>();
				for (StatDiaperDailySummary daily : stats.statList) {
					daily.setQueryIndex(4);
					if (BTDateTime.daysBetween(mixedStartDate, daily.getDay()) % 2 == 0) {
						evenData.add(daily);
					} else {
						oddData.add(daily);
					}
				}

				BTBarChartData mixedBarChartData1 = new BTBarChartData();
				mixedBarChartData1.dataList = Utility.makeBarViewData(oddData, getContext());
				mixedBarChartData1.barColor = Utility.getAttributeColor(R.attr.mixed, getContext());
				chart.addBarChartData(mixedBarChartData1);

				BTBarChartData mixedBarChartData2 = new BTBarChartData();
				mixedBarChartData2.dataList = Utility.makeBarViewData(evenData, getContext());
				mixedBarChartData2.barColor = Utility.getAttributeColor(R.attr.mixed50, getContext());
				chart.addBarChartData(mixedBarChartData2);
			}
		}
	}
}
