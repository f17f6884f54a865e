/*
 * Shows a nursing-duration chart block with three rows of figures (total, left and right), each
 * giving an average, a minimum and a maximum plus a comparison with the previous period, above a
 * bar chart. showData stores the stats, review day and period, fills the rows from getStateInfo,
 * then draws the chart. The three icon checkboxes call sendSignal, which moves showType through a
 * small state machine and then redraws both the highlighted rows and the bars. The
 * StatNursingDailySummary objects are shared by the statistics code and the chart code, and each
 * reader sets their query index just before reading them, so the order of those calls matters.
 * onLayout shrinks value text that runs into the unit label, one step per layout pass.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.ChartBlockType;
import com.pelromex.babytracker_android.data_objects.ChartNursingStats;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatNursingDailySummary;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * getLayoutID and initChildView are overrides of ChartBlockBase4. showData, sendSignal and
 * onLayout all use views that only initChildView binds, so none of them may run before it.
 */
public class ChartBlockFeedNursingHours4 extends ChartBlockBase4 {
	static final XLogger log = XLoggerFactory.getXLogger(ChartBlockFeedNursingHours4.class);
	/**
	 * Result holder filled by getStateInfo. Each figure has a current-period field and a matching
	 * Prev field for the previous period, both truncated to int by a cast. maxValue is the
	 * bar-chart ceiling and is never below 5.
	 */
	public static class StatInfo {
		public int totalAvg;
		public int totalAvgPrev;
		public int totalMin;
		public int totalMinPrev;
		public int totalMax;
		public int totalMaxPrev;
		public int leftAvg;
		public int leftAvgPrev;
		public int leftMin;
		public int leftMinPrev;
		public int leftMax;
		public int leftMaxPrev;
		public int rightAvg;
		public int rightAvgPrev;
		public int rightMin;
		public int rightMinPrev;
		public int rightMax;
		public int rightMaxPrev;
		public int maxValue;
	}
	/**
	 * Selects which series the bar chart draws and which value rows are shown checked. ShowNothing
	 * leaves the chart empty but keeps its scale.
	 */
	private enum ShowType {
		ShowTotal,
		ShowLeft,
		ShowRight,
		ShowLeftRight,
		ShowNothing
	}
	/**
	 * Identifies which of the three icons was tapped. sendSignal combines it with the current
	 * ShowType to pick the next ShowType.
	 */
	private enum Signal
	{
		Total,
		Left,
		Right
	}
	private CheckedTextView textTotalAvg;
	private CheckedTextView textTotalMin;
	private CheckedTextView textTotalMax;
	private TextView textTotalAvgPrev;
	private TextView textTotalMinPrev;
	private TextView textTotalMaxPrev;
	/**
	 * Container of the total row's max value. onLayout compares its right edge with the left edge
	 * of textUnit to detect that the row has run into the unit label.
	 */
	private View maxBG;
	private CheckedTextView textLAvg;
	private CheckedTextView textLMin;
	private CheckedTextView textLMax;
	private TextView textLAvgPrev;
	private TextView textLMinPrev;
	private TextView textLMaxPrev;
	private View lMaxBG;
	private CheckedTextView textRAvg;
	private CheckedTextView textRMin;
	private CheckedTextView textRMax;
	private TextView textRAvgPrev;
	private TextView textRMinPrev;
	private TextView textRMaxPrev;
	private View rMaxBG;
	private CheckBox checkTotal;
	private CheckBox checkLeft;
	private CheckBox checkRight;
	private TextView textUnit;
	private ChartBaseView chart;

	/**
	 * Defaults to today in initChildView and is replaced by every showData call. Together with
	 * periodType, the chart methods use it to find the first day of the period, which the
	 * alternating bar shades count from.
	 */
	private Date reviewDay;
	private ChartPeriodType periodType;

	/**
	 * Kept across showData calls, so new data is drawn in the mode the user last picked rather
	 * than in the default mode.
	 */
	private ShowType showType = ShowType.ShowTotal;
	/**
	 * Ceiling passed to chart.setMax. showData resets it to 5 and raises it only from
	 * getStateInfo's result.
	 */
	private int maxValue = 5;
	/**
	 * Stays null until the first showData call. Each chart method checks it before reading
	 * statList.
	 */
	private ChartNursingStats stats = null;
	
	public ChartBlockFeedNursingHours4(Context context)
	{
		super(context);
	}
	
	public ChartBlockFeedNursingHours4(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.chart_feed_nursing_hours4;
	}

	@Override
	public ChartBlockType getType() {
		return ChartBlockType.ChartBlockTypeFeedNursingHours;
	}

	@Override
	protected void initChildView(View parent) {
		log.entry("initChildView");

		// Sets a mode, a day and a period here, so the block is consistent before any data
		// arrives.
		showType = ShowType.ShowTotal;
		reviewDay = new Date();
		periodType = ChartPeriodType.ChartPeriodTypeWeekly;
		
		textTotalAvg = parent.findViewById(R.id.chart_feed_nursing_hours_total_average_value);
		textTotalMin = parent.findViewById(R.id.chart_feed_nursing_hours_total_min_value);
		textTotalMax = parent.findViewById(R.id.chart_feed_nursing_hours_total_max_value);
		
		textTotalAvgPrev = parent.findViewById(R.id.chart_feed_nursing_hours_total_average_prev);
		textTotalMinPrev = parent.findViewById(R.id.chart_feed_nursing_hours_total_min_prev);
		textTotalMaxPrev = parent.findViewById(R.id.chart_feed_nursing_hours_total_max_prev);
		maxBG = parent.findViewById(R.id.chart_feed_nursing_hours_total_max);

		textLAvg = parent.findViewById(R.id.chart_feed_nursing_hours_l_average_value);
		textLMin = parent.findViewById(R.id.chart_feed_nursing_hours_l_min_value);
		textLMax = parent.findViewById(R.id.chart_feed_nursing_hours_l_max_value);
		
		textLAvgPrev = parent.findViewById(R.id.chart_feed_nursing_hours_l_average_prev);
		textLMinPrev = parent.findViewById(R.id.chart_feed_nursing_hours_l_min_prev);
		textLMaxPrev = parent.findViewById(R.id.chart_feed_nursing_hours_l_max_prev);
		lMaxBG = parent.findViewById(R.id.chart_feed_nursing_hours_l_max);

		textRAvg = parent.findViewById(R.id.chart_feed_nursing_hours_r_average_value);
		textRMin = parent.findViewById(R.id.chart_feed_nursing_hours_r_min_value);
		textRMax = parent.findViewById(R.id.chart_feed_nursing_hours_r_max_value);
		
		textRAvgPrev = parent.findViewById(R.id.chart_feed_nursing_hours_r_average_prev);
		textRMinPrev = parent.findViewById(R.id.chart_feed_nursing_hours_r_min_prev);
		textRMaxPrev = parent.findViewById(R.id.chart_feed_nursing_hours_r_max_prev);
		rMaxBG = parent.findViewById(R.id.chart_feed_nursing_hours_r_max);

		checkTotal = parent.findViewById(R.id.chart_feed_nursing_hours_total_icon);
		// The CheckBox has already toggled itself when this listener runs. sendSignal then calls
		// showShowType, which overwrites every check state, so the icons always reflect showType
		// and not the raw click.
		checkTotal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ChartBlockFeedNursingHours4.this.sendSignal(Signal.Total);
			}
		});
		checkLeft = parent.findViewById(R.id.chart_feed_nursing_hours_l_icon);
		checkLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ChartBlockFeedNursingHours4.this.sendSignal(Signal.Left);
			}
		});
		checkRight = parent.findViewById(R.id.chart_feed_nursing_hours_r_icon);
		checkRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ChartBlockFeedNursingHours4.this.sendSignal(Signal.Right);
			}
		});
		
		chart = parent.findViewById(R.id.chart_feed_nursing_hours_chart);
		textUnit = parent.findViewById(R.id.chart_feed_nursing_hours_unit);
		// Only syncs the check marks to ShowTotal. No bars are drawn until showData supplies
		// stats.
		showShowType();
	}

	@Override
	public void showData(ChartStatsBase stats, Date reviewDay,
						 ChartPeriodType periodType) {
		log.entry("showData");
		// Any ChartStatsBase that is not a ChartNursingStats makes this cast throw. A null value
		// passes through and ends in the last branch below, which shows zeros and dashes.
		this.stats = (ChartNursingStats) stats;
		this.reviewDay = reviewDay;
		this.periodType = periodType;
		chart.setReviewDay(reviewDay);
		chart.setPeriodType(periodType);

		ArrayList<StatNursingDailySummary> statList = null;
		if (this.stats != null) {
			statList = this.stats.statList;
		}
		
		// Resets the ceiling so that the previous data set's maximum does not carry over when the
		// new data is empty.
		maxValue = 5;
		
		// Restores the starting size of 14, because onLayout may have shrunk these texts for
		// earlier values. If the new text still overflows, the next layout shrinks it again.
		textTotalAvg.setTextSize(14);
		textTotalMin.setTextSize(14);
		textTotalMax.setTextSize(14);
		textLAvg.setTextSize(14);
		textLMin.setTextSize(14);
		textLMax.setTextSize(14);
		textRAvg.setTextSize(14);
		textRMin.setTextSize(14);
		textRMax.setTextSize(14); 
		
		if (statList != null && statList.size() > 0) {
            // prevStatList may be null; getStateInfo then uses fresh StatData objects for every
            // previous figure.
            StatInfo info = ChartBlockFeedNursingHours4.getStateInfo(statList, this.stats.prevStatList, getContext());
			
			textTotalAvg.setText(BTDateTime.durationShortStringShowZero(getContext(), info.totalAvg, true));
			textTotalMin.setText(BTDateTime.durationShortStringShowZero(getContext(), info.totalMin, true));
			textTotalMax.setText(BTDateTime.durationShortStringShowZero(getContext(), info.totalMax, true));
			
			textTotalAvgPrev.setText(Utility.compareString(info.totalAvg, info.totalAvgPrev));
			textTotalMinPrev.setText(Utility.compareString(info.totalMin, info.totalMinPrev));
			textTotalMaxPrev.setText(Utility.compareString(info.totalMax, info.totalMaxPrev));
			
			textLAvg.setText(BTDateTime.durationShortStringShowZero(getContext(), info.leftAvg, true));
			textLMin.setText(BTDateTime.durationShortStringShowZero(getContext(), info.leftMin, true));
			textLMax.setText(BTDateTime.durationShortStringShowZero(getContext(), info.leftMax, true));
			
			textLAvgPrev.setText(Utility.compareString(info.leftAvg, info.leftAvgPrev));
			textLMinPrev.setText(Utility.compareString(info.leftMin, info.leftMinPrev));
			textLMaxPrev.setText(Utility.compareString(info.leftMax, info.leftMaxPrev));
			
			textRAvg.setText(BTDateTime.durationShortStringShowZero(getContext(), info.rightAvg, true));
			textRMin.setText(BTDateTime.durationShortStringShowZero(getContext(), info.rightMin, true));
			textRMax.setText(BTDateTime.durationShortStringShowZero(getContext(), info.rightMax, true));
            	
			textRAvgPrev.setText(Utility.compareString(info.rightAvg, info.rightAvgPrev));
			textRMinPrev.setText(Utility.compareString(info.rightMin, info.rightMinPrev));
			textRMaxPrev.setText(Utility.compareString(info.rightMax, info.rightMaxPrev));
			
			// Only this branch raises the ceiling above the default of 5 set just before.
			maxValue = info.maxValue;
		} else if (statList != null && statList.size() == 0 && this.stats.prevStatList != null && this.stats.prevStatList.size() > 0) {
			// The current period has no days but the previous period has some, so every value is
			// zero and every comparison shows a down arrow with a 100% drop.
			textTotalAvg.setText("0");
			textTotalMin.setText("0");
			textTotalMax.setText("0");
			textTotalAvgPrev.setText("\u2193 100%");
			textTotalMinPrev.setText("\u2193 100%");
			textTotalMaxPrev.setText("\u2193 100%");
			
			textLAvg.setText("0");
			textLMin.setText("0");
			textLMax.setText("0");
			textLAvgPrev.setText("\u2193 100%");
			textLMinPrev.setText("\u2193 100%");
			textLMaxPrev.setText("\u2193 100%");
			
			textRAvg.setText("0");
			textRMin.setText("0");
			textRMax.setText("0");
			textRAvgPrev.setText("\u2193 100%");
			textRMinPrev.setText("\u2193 100%");
			textRMaxPrev.setText("\u2193 100%");
		} else {
			// Reached when stats is null, when its statList is null, or when both lists are empty.
			// Values show zero and comparisons show a dash.
			textTotalAvg.setText("0");
			textTotalMin.setText("0");
			textTotalMax.setText("0");
			textTotalAvgPrev.setText("-");
			textTotalMinPrev.setText("-");
			textTotalMaxPrev.setText("-");
			
			textLAvg.setText("0");
			textLMin.setText("0");
			textLMax.setText("0");
			textLAvgPrev.setText("-");
			textLMinPrev.setText("-");
			textLMaxPrev.setText("-");
			
			textRAvg.setText("0");
			textRMin.setText("0");
			textRMax.setText("0");
			textRAvgPrev.setText("-");
			textRMinPrev.setText("-");
			textRMaxPrev.setText("-");
		}

		// Redraws the bars in the current mode with the maxValue just computed.
		showChart();
	}

    /**
     * Computes the figures in three passes over the same summaries. Before each Utility.getStat
     * call it sets every summary's query index: 1 for the total figures, 2 for left and 3 for
     * right, and it does the same for prevStatList. It returns with the summaries left at index 3,
     * so any later reader must set its own index. Today's summary is excluded from the figures but
     * still counts toward the chart ceiling. If statList is null or empty, every figure is 0 and
     * maxValue is 5.
     */
    public static StatInfo getStateInfo( ArrayList<StatNursingDailySummary> statList , ArrayList<StatNursingDailySummary> prevStatList , Context context ) {

        StatInfo info = new StatInfo();

        int maxValue = 5;
        if (statList != null && statList.size() > 0) {

            // today's entry is left out of the stats and only counts towards the chart maximum
            StatNursingDailySummary lastTodaySummary = statList.get(statList.size() - 1);
            // Float.MIN_VALUE is the smallest positive float, not a negative number. When today
            // has no entry, this value is below any positive maximum and gets replaced at the
            // check that follows.
            float todayValue = Float.MIN_VALUE;
            if (BTDateTime.isSameDay(new Date(), lastTodaySummary.getDay())) {
                // Works on a copy without today's entry, so the caller's statList keeps it. The
                // chart methods draw from that list, so today's bar is still shown.
                statList = new ArrayList<>(statList.subList(0, statList.size() - 1));
                todayValue = lastTodaySummary.getMinutesSum();
            }
            StatData totalStat, leftStat, rightStat, totalPrevStat, leftPrevStat, rightPrevStat;


            for (StatNursingDailySummary statData :statList) {
                statData.setQueryIndex(1);
            }
            // The total pass uses the two-argument getStat; the left and right passes use the
            // overload with a false flag.
            totalStat = Utility.getStat(statList, context);
            // Keeps the larger of today's minute sum and the rounded-up highest total among the
            // other days. For example, today 400 with a past maximum of 300 keeps 400, while today
            // 120 with a past maximum of 250.4 becomes 251.
            if (!(todayValue > totalStat.max)) {
                todayValue = (int)Math.ceil(totalStat.max);
            }

            for (StatNursingDailySummary statData :statList) {
                statData.setQueryIndex(2);
            }
            leftStat = Utility.getStat(statList, false, context);

            for (StatNursingDailySummary statData :statList) {
                statData.setQueryIndex(3);
            }
            rightStat = Utility.getStat(statList, false, context);

            // With previous data, the same three passes run in the same index order, so each Prev
            // figure matches its current figure.
            if (prevStatList != null) {
                for (StatNursingDailySummary statData : prevStatList) {
                    statData.setQueryIndex(1);
                }
                totalPrevStat = Utility.getStat(prevStatList, context);

                for (StatNursingDailySummary statData : prevStatList) {
                    statData.setQueryIndex(2);
                }
                leftPrevStat = Utility.getStat(prevStatList, false, context);

                for (StatNursingDailySummary statData : prevStatList) {
                    statData.setQueryIndex(3);
                }
                rightPrevStat = Utility.getStat(prevStatList, false, context);
            } else {
                totalPrevStat = new StatData();
                leftPrevStat = new StatData();
                rightPrevStat = new StatData();
            }

            // The cast drops the fraction, so an average of 45.8 is stored as 45 before it is
            // formatted and compared.
            info.totalAvg = (int) totalStat .average;
            info.totalMin = (int) totalStat .min;
            info.totalMax = (int) totalStat .max;
            info.totalAvgPrev = (int) totalPrevStat .average;
            info.totalMinPrev = (int) totalPrevStat .min;
            info.totalMaxPrev = (int) totalPrevStat .max;

            info.leftAvg = (int) leftStat .average;
            info.leftMin = (int) leftStat .min;
            info.leftMax = (int) leftStat .max;
            info.leftAvgPrev = (int) leftPrevStat .average;
            info.leftMinPrev = (int) leftPrevStat .min;
            info.leftMaxPrev = (int) leftPrevStat .max;

            info.rightAvg = (int) rightStat .average;
            info.rightMin = (int) rightStat .min;
            info.rightMax = (int) rightStat .max;
            info.rightAvgPrev = (int) rightPrevStat .average;
            info.rightMinPrev = (int) rightPrevStat .min;
            info.rightMaxPrev = (int) rightPrevStat .max;

            // Divides by 60, rounds up, and never goes below 5. For example, 400 becomes 6.67,
            // then 7, so the ceiling is 7, while 251 becomes 4.18, then 5, and the ceiling stays
            // 5.
            double roundedMax = Math.ceil(todayValue / 60.0);
            maxValue = 5;
            if (maxValue < roundedMax) {
                maxValue = (int)roundedMax;
            }

            if (maxValue==0 || maxValue == Integer.MIN_VALUE) {
                maxValue = 5;
            }

        } else {

            info.totalAvg = 0;
            info.totalMin = 0;
            info.totalMax = 0;
            info.totalAvgPrev = 0;
            info.totalMinPrev = 0;
            info.totalMaxPrev = 0;

            info.leftAvg = 0;
            info.leftMin = 0;
            info.leftMax = 0;
            info.leftAvgPrev = 0;
            info.leftMinPrev = 0;
            info.leftMaxPrev = 0;

            info.rightAvg = 0;
            info.rightMin = 0;
            info.rightMax = 0;
            info.rightAvgPrev = 0;
            info.rightMinPrev = 0;
            info.rightMaxPrev = 0;

            maxValue = 5;
        }


        info.maxValue = maxValue;

        return info;
    }


	
	/**
	 * Computes the next mode from the tapped icon and the current mode, then refreshes the
	 * highlights and the bars in that order. The Left and Right icons act as independent switches
	 * for each side, while Total switches between the total alone and both sides together.
	 */
	private void sendSignal(Signal signal) {

		ShowType newType;
		ShowType currentType;
		
		currentType = showType;
		
		switch (signal) {
		// Total goes from ShowTotal to ShowLeftRight and back. From any side-only mode or from
		// ShowNothing it returns to ShowTotal.
		case Total:
			switch (currentType)
			{
			case ShowLeft:
				newType = ShowType.ShowTotal;
				break;
			case ShowRight:
				newType = ShowType.ShowTotal;
				break;
			case ShowLeftRight:
				newType = ShowType.ShowTotal;
				break;
			case ShowTotal:
				newType = ShowType.ShowLeftRight;
				break;
			default:
			case ShowNothing:
				newType = ShowType.ShowTotal;
				break;
			}
			break;
		// Left flips only the left side and keeps the right side: ShowRight becomes ShowLeftRight,
		// ShowLeftRight becomes ShowRight, and ShowLeft becomes ShowNothing. From ShowTotal or
		// ShowNothing it starts with left alone.
		case Left:
			switch (currentType)
			{
			case ShowLeft:
				newType = ShowType.ShowNothing;
				break;
			case ShowRight:
				newType = ShowType.ShowLeftRight;
				break;
			case ShowLeftRight:
				newType = ShowType.ShowRight;
				break;
			case ShowTotal:
				newType = ShowType.ShowLeft;
				break;
			default:
			case ShowNothing:
				newType = ShowType.ShowLeft;
				break;
			}
			break;
		// Mirror of the Left rules: ShowLeft becomes ShowLeftRight, ShowLeftRight becomes
		// ShowLeft, ShowRight becomes ShowNothing, and ShowTotal or ShowNothing becomes ShowRight.
		case Right:

			switch (currentType)
			{
			case ShowLeft:
				newType = ShowType.ShowLeftRight;
				break;
			case ShowRight:
				newType = ShowType.ShowNothing;
				break;
			case ShowLeftRight:
				newType = ShowType.ShowLeft;
				break;
			case ShowTotal:
				newType = ShowType.ShowRight;
				break;
			default:
			case ShowNothing:
				newType = ShowType.ShowRight;
				break;
			}
			
			
			break;
		default:
			newType = currentType;
			break;
		}

		showType = newType;
		showShowType();
		showChart();
	}

	/**
	 * Writes showType onto the three icons and the nine value texts. A checked value text marks a
	 * row whose series is currently on the chart, so in ShowLeftRight both side rows are checked
	 * and the total row is not.
	 */
	private void showShowType() {
		log.entry("showShowType");
		
		switch (showType) {
		case ShowTotal:
			checkTotal.setChecked(true);
			checkLeft.setChecked(false);
			checkRight.setChecked(false);

			textTotalAvg.setChecked(true);
			textTotalMin.setChecked(true);
			textTotalMax.setChecked(true);
			textLAvg.setChecked(false);
			textLMin.setChecked(false);
			textLMax.setChecked(false);
			textRAvg.setChecked(false);
			textRMin.setChecked(false);
			textRMax.setChecked(false);
			break;
		case ShowLeft:
			checkTotal.setChecked(false);
			checkLeft.setChecked(true);
			checkRight.setChecked(false);

			textTotalAvg.setChecked(false);
			textTotalMin.setChecked(false);
			textTotalMax.setChecked(false);
			textLAvg.setChecked(true);
			textLMin.setChecked(true);
			textLMax.setChecked(true);
			textRAvg.setChecked(false);
			textRMin.setChecked(false);
			textRMax.setChecked(false);
			break;
		case ShowRight:
			checkTotal.setChecked(false);
			checkLeft.setChecked(false);
			checkRight.setChecked(true);

			textTotalAvg.setChecked(false);
			textTotalMin.setChecked(false);
			textTotalMax.setChecked(false);
			textLAvg.setChecked(false);
			textLMin.setChecked(false);
			textLMax.setChecked(false);
			textRAvg.setChecked(true);
			textRMin.setChecked(true);
			textRMax.setChecked(true);
			break;
		case ShowLeftRight:
			checkTotal.setChecked(false);
			checkLeft.setChecked(true);
			checkRight.setChecked(true);

			textTotalAvg.setChecked(false);
			textTotalMin.setChecked(false);
			textTotalMax.setChecked(false);
			textLAvg.setChecked(true);
			textLMin.setChecked(true);
			textLMax.setChecked(true);
			textRAvg.setChecked(true);
			textRMin.setChecked(true);
			textRMax.setChecked(true);
			break;
		case ShowNothing:
			checkTotal.setChecked(false);
			checkLeft.setChecked(false);
			checkRight.setChecked(false);

			textTotalAvg.setChecked(false);
			textTotalMin.setChecked(false);
			textTotalMax.setChecked(false);
			textLAvg.setChecked(false);
			textLMin.setChecked(false);
			textLMax.setChecked(false);
			textRAvg.setChecked(false);
			textRMin.setChecked(false);
			textRMax.setChecked(false);
			break;
		}
	}

	/**
	 * Sends each mode to its drawing method. Every path clears the chart and sets maxValue first,
	 * so old bars never stay behind.
	 */
	private void showChart() {
		switch (showType)
		{
		case ShowLeft:
			showLeftChart();
			break;
		case ShowLeftRight:
			showLeftRightChart();
			break;
		case ShowRight:
			showRightChart();
			break;
		case ShowTotal:
			showTotalChart();
			break;
		default:
		// With nothing selected, the chart is emptied but still receives the ceiling, so the scale
		// does not jump when a series is switched back on.
		case ShowNothing:
			chart.clearBarChartData();

			chart.setMax(maxValue);
			break;
		}
	}

	/**
	 * Draws the summaries at query index 1 in two alternating shades. Unlike getStateInfo, it uses
	 * the full stats.statList, including today, which is why the ceiling was raised to fit today's
	 * value.
	 */
	private void showTotalChart() {
		log.entry("showTotalChart");
		chart.clearBarChartData();

		chart.setMax(maxValue);
		if (stats != null && stats.statList != null && stats.statList.size() > 0) {
			Date startDay = BTDateTime.periodStartDay(reviewDay, periodType);
			ArrayList<StatNursingDailySummary> dataArrayEven = new ArrayList<StatNursingDailySummary>();
			ArrayList<StatNursingDailySummary> dataArrayOdd = new ArrayList<StatNursingDailySummary>();
			for(StatNursingDailySummary data : stats.statList) {
				data.setQueryIndex(1);
				// Days at an even offset from the period start go into dataArrayOdd and get the
				// lighter feeding50 colour, while odd offsets go into dataArrayEven and get
				// feeding. For example, the start day (offset 0) is light and the next day (offset
				// 1) is full colour.
				if (BTDateTime.daysBetween(startDay, data.getDay()) % 2 == 0) {
					dataArrayOdd.add(data);
				} else {
					dataArrayEven.add(data);
				}
			}
			// Each parity group becomes its own dataset. The full-colour set is added first and
			// the lighter set second.
			BTBarChartData barData1 = new BTBarChartData();
			barData1.dataList = Utility.makeBarViewData(dataArrayEven, getContext());
			barData1.barColor = Utility.getAttributeColor(R.attr.feeding, getContext());
			chart.addBarChartData(barData1);
			BTBarChartData barData2 = new BTBarChartData();
			barData2.dataList = Utility.makeBarViewData(dataArrayOdd, getContext());
			barData2.barColor = Utility.getAttributeColor(R.attr.feeding50, getContext());
			chart.addBarChartData(barData2);
		}
	}
	
	/**
	 * Same parity split as the total chart, but it reads the summaries at query index 2 and uses
	 * the nursingL colours.
	 */
	private void showLeftChart() {
		log.entry("showLeftChart");
		chart.clearBarChartData();

		chart.setMax(maxValue);
		if (stats != null && stats.statList != null && stats.statList.size() > 0) {
			Date startDay = BTDateTime.periodStartDay(reviewDay, periodType);
			ArrayList<StatNursingDailySummary> dataArrayEven = new ArrayList<StatNursingDailySummary>();
			ArrayList<StatNursingDailySummary> dataArrayOdd = new ArrayList<StatNursingDailySummary>();
			for(StatNursingDailySummary data : stats.statList) {
				data.setQueryIndex(2);
				if (BTDateTime.daysBetween(startDay, data.getDay()) % 2 == 0) {
					dataArrayOdd.add(data);
				} else {
					dataArrayEven.add(data);
				}
			}
			BTBarChartData barData1 = new BTBarChartData();
			barData1.dataList = Utility.makeBarViewData(dataArrayEven, getContext());
			barData1.barColor = Utility.getAttributeColor(R.attr.nursingL, getContext());
			chart.addBarChartData(barData1);
			BTBarChartData barData2 = new BTBarChartData();
			barData2.dataList = Utility.makeBarViewData(dataArrayOdd, getContext());
			barData2.barColor = Utility.getAttributeColor(R.attr.nursingL50, getContext());
			chart.addBarChartData(barData2);
		}
	}
	
	/**
	 * Same parity split again, reading the summaries at query index 3 with the nursingR colours.
	 */
	private void showRightChart() {
		log.entry("showRightChart");
		chart.clearBarChartData();

		chart.setMax(maxValue);
		if (stats != null && stats.statList != null && stats.statList.size() > 0) {
			Date startDay = BTDateTime.periodStartDay(reviewDay, periodType);
			ArrayList<StatNursingDailySummary> dataArrayEven = new ArrayList<StatNursingDailySummary>();
			ArrayList<StatNursingDailySummary> dataArrayOdd = new ArrayList<StatNursingDailySummary>();
			for(StatNursingDailySummary data : stats.statList) {
				data.setQueryIndex(3);
				if (BTDateTime.daysBetween(startDay, data.getDay()) % 2 == 0) {
					dataArrayOdd.add(data);
				} else {
					dataArrayEven.add(data);
				}
			}
			BTBarChartData barData1 = new BTBarChartData();
			barData1.dataList = Utility.makeBarViewData(dataArrayEven, getContext());
			barData1.barColor = Utility.getAttributeColor(R.attr.nursingR, getContext());
			chart.addBarChartData(barData1);
			BTBarChartData barData2 = new BTBarChartData();
			barData2.dataList = Utility.makeBarViewData(dataArrayOdd, getContext());
			barData2.barColor = Utility.getAttributeColor(R.attr.nursingR50, getContext());
			chart.addBarChartData(barData2);
		}
	}
	
	/**
	 * Builds the left datasets first at query index 2, then the right datasets at index 3. The
	 * right lists are merged with the left ones, so the left lists must exist before that merge.
	 */
	private void showLeftRightChart() {
		log.entry("showLeftRightChart");
		chart.clearBarChartData();

		chart.setMax(maxValue);
		if (stats != null && stats.statList != null && stats.statList.size() > 0) {
			Date startDay = BTDateTime.periodStartDay(reviewDay, periodType);
			// left
			ArrayList<StatNursingDailySummary> dataArrayEven = new ArrayList<StatNursingDailySummary>();
			ArrayList<StatNursingDailySummary> dataArrayOdd = new ArrayList<StatNursingDailySummary>();
			for(StatNursingDailySummary data : stats.statList) {
				data.setQueryIndex(2);
				if (BTDateTime.daysBetween(startDay, data.getDay()) % 2 == 0) {
					dataArrayOdd.add(data);
				} else {
					dataArrayEven.add(data);
				}
			}
			BTBarChartData barData1 = new BTBarChartData();
			barData1.dataList = Utility.makeBarViewData(dataArrayEven, getContext());
			barData1.barColor = Utility.getAttributeColor(R.attr.nursingL, getContext());
			chart.addBarChartData(barData1);
			BTBarChartData barData2 = new BTBarChartData();
			barData2.dataList = Utility.makeBarViewData(dataArrayOdd, getContext());
			barData2.barColor = Utility.getAttributeColor(R.attr.nursingL50, getContext());
			chart.addBarChartData(barData2);
			{
				// right, stacked on the left bars
				ArrayList<StatNursingDailySummary> rightArrayEven = new ArrayList<StatNursingDailySummary>();
				ArrayList<StatNursingDailySummary> rightArrayOdd = new ArrayList<StatNursingDailySummary>();
				for(StatNursingDailySummary data : stats.statList) {
					// The index changes to 3 only after makeBarViewData has already turned the
					// left lists into bar data at index 2.
					data.setQueryIndex(3);
					if (BTDateTime.daysBetween(startDay, data.getDay()) % 2 == 0) {
						rightArrayOdd.add(data);
					} else {
						rightArrayEven.add(data);
					}
				}
				BTBarChartData barData3 = new BTBarChartData();
				barData3.dataList = Utility.makeBarViewData(rightArrayEven, getContext());
				barData3.barColor = Utility.getAttributeColor(R.attr.nursingR, getContext());
				// Merges each right dataset with the left dataset of the same parity group,
				// barData1 for barData3 and barData2 for barData4, so both layers of a day share
				// the same shade pattern.
				barData3.dataList = Utility.mergeBarViewData(barData3.dataList, barData1.dataList, getContext());
				chart.addBarChartData(barData3);
				BTBarChartData barData4 = new BTBarChartData();
				barData4.dataList = Utility.makeBarViewData(rightArrayOdd, getContext());
				barData4.barColor = Utility.getAttributeColor(R.attr.nursingR50, getContext());
				barData4.dataList = Utility.mergeBarViewData(barData4.dataList, barData2.dataList, getContext());
				chart.addBarChartData(barData4);
			}
		}
	}
	
	/**
	 * Checks each value row for overflow into the unit label after every layout. A row that
	 * overflows has its three value texts shrunk by 1 sp, and a new layout is requested, so the
	 * check repeats until the row fits or its size reaches the floor.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The row overflows when the right edge of its max-value container passes the left edge of
		// the unit label.
		if (maxBG.getRight() > textUnit.getLeft()) {
			// Posting to the main looper moves the text-size change and requestLayout until after
			// the current layout pass instead of running them inside it.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Converts the pixel size back to scaled units and takes one step off. For
					// example, 42 px at a scaledDensity of 3 is 14, so the new size is 13.
					float fontSize = textTotalAvg.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 1;
					// The floor of 8 ends the shrink loop for text that can never fit. showData
					// restores 14 for each new data set.
					if (fontSize >= 8) {
						textTotalAvg.setTextSize(fontSize);
						textTotalMin.setTextSize(fontSize);
						textTotalMax.setTextSize(fontSize);
						textTotalAvg.forceLayout();
						textTotalMin.forceLayout();
						textTotalMax.forceLayout();
						invalidate();
						requestLayout();
					}
				}
			}, 0);
		}
		// Same overflow check and shrink step for the left row, measured from lMaxBG.
		if (lMaxBG.getRight() > textUnit.getLeft()) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					float fontSize = textLAvg.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 1;
					if (fontSize >= 8) {
						textLAvg.setTextSize(fontSize);
						textLMin.setTextSize(fontSize);
						textLMax.setTextSize(fontSize);
						textLAvg.forceLayout();
						textLMin.forceLayout();
						textLMax.forceLayout();
						invalidate();
						requestLayout();
					}
				}
			}, 0);
		}
		// Same overflow check and shrink step for the right row, measured from rMaxBG.
		if (rMaxBG.getRight() > textUnit.getLeft()) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					float fontSize = textRAvg.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 1;
					if (fontSize >= 8) {
						textRAvg.setTextSize(fontSize);
						textRMin.setTextSize(fontSize);
						textRMax.setTextSize(fontSize);
						textRAvg.forceLayout();
						textRMin.forceLayout();
						textRMax.forceLayout();
						invalidate();
						requestLayout();
					}
				}
			}, 0);
		}
	}
}
