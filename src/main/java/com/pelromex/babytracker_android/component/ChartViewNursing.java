/*
 * Shows a baby's nursing statistics for a review period next to the previous period: per-day
 * average, minimum and maximum counts with durations, a two-line chart and a bar pattern chart.
 * loadData makes one asynchronous database request, and its callback goes to showStats or
 * showEmptyStats. Both fill the six labels through showNursingStats and then rebuild the chart
 * parameters in loadChart. chartParams, patternParams and maxValue are shared state that those
 * steps rewrite on each load. Taps read the chart parameters for the full view, and getReportParam
 * reads them together with the label text, so both show whatever the last load produced.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.BTLineChartData;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartNursingStats;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartReportChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartReportItemParam;
import com.pelromex.babytracker_android.data_objects.ChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatNursingDailySummary;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewNursing extends ChartViewBase {
	/**
	 * Line-chart settings rebuilt by each loadChart, passed to showFullChartView on a tap and put
	 * into the report; null until the first loadChart.
	 */
	private ChartViewParams chartParams;
	static final XLogger log = XLoggerFactory.getXLogger(ChartViewNursing.class);
	/**
	 * Pattern bar-chart settings, with the same lifecycle as chartParams.
	 */
	private ChartViewParams patternParams;
	/**
	 * Shared y-axis maximum for the line chart, holding counts and hours in one scale; only the
	 * current-period pass of showNursingStats writes it, and loadChart reads it.
	 */
	private int maxValue = 0;
	
	public ChartViewNursing(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartViewNursing(Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.chart_nursing;
	}

	@Override
	public void initChildView(View v) {
		log.entry("initChildView");
		
		ChartBaseView cv = (ChartBaseView)v.findViewById(R.id.ChartNursingChart);
		cv.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
	        public void onClick() {
	            // chartParams is read when the tap happens, not when the listener is made, so the
	            // full view gets the params from the latest loadChart.
	            if (listener != null)
	            	listener.showFullChartView(chartParams);
	        }
	        public void onSwipeLeft() {
	        	if (listener != null)
	        		listener.onSwipeLeft();
	        }
	        public void onSwipeRight() {
	        	if (listener != null)
	        		listener.onSwipeRight();
	        }
		});
		cv = (ChartBaseView)v.findViewById(R.id.ChartNursingPattern);
		cv.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
	        public void onClick() {
	            if (listener != null)
	            	listener.showFullChartView(patternParams);
	        }
	        public void onSwipeLeft() {
	        	if (listener != null)
	        		listener.onSwipeLeft();
	        }
	        public void onSwipeRight() {
	        	if (listener != null)
	        		listener.onSwipeRight();
	        }
		});
		TableLayout tl = (TableLayout)v.findViewById(R.id.ChartNursingTL);
		tl.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
	        public void onClick() {
	        }
	        public void onSwipeLeft() {
	        	if (listener != null)
	        		listener.onSwipeLeft();
	        }
	        public void onSwipeRight() {
	        	if (listener != null)
	        		listener.onSwipeRight();
	        }
		});
		showPeriod(v);
	}

	/**
	 * Takes the root to search so it works both on the view passed to initChildView and on this
	 * view after a load; labels come from the reviewDay and periodType fields.
	 */
	private void showPeriod(View v) {
		log.entry("showPeriod");
		
		TextView prevPeriod = (TextView)v.findViewById(R.id.ChartNursingPrevPeriod);
		TextView thisPeriod = (TextView)v.findViewById(R.id.ChartNursingPeriod);
		thisPeriod.setText(BTDateTime.currentPeriodString(reviewDay, periodType));
		prevPeriod.setText(BTDateTime.prevPeriodString(reviewDay, periodType));
	}

	@Override
	public ChartViewType getChartViewType() {
		return ChartViewType.ChartViewTypeFeedingNursing;
	}

	@Override
	public ChartViewType getRealChartViewType() {
		return ChartViewType.ChartViewTypeFeedingNursing;
	}

	@Override
	public void loadData(Baby b, Date reviewDay, ChartPeriodType periodType, BTDatabaseService service) {
		super.loadData(b, reviewDay, periodType, service);

		log.entry("loadData");
		
		// With no service the listener is still told loading finished, and the method returns
		// before the period labels are refreshed.
		if (service == null) {
			if (listener != null)
				listener.onLoadDataDone();
			return;
		}
		
		// One request covers both the current period and the previous period, so both label
		// columns and the charts come from a single result.
		service.getChartNursingStatsForBabyAsync(b,
				BTDateTime.periodStartTime(reviewDay, periodType),
				BTDateTime.periodEndTime(reviewDay, periodType),
				BTDateTime.periodPrevStartTime(reviewDay, periodType),
				BTDateTime.periodPrevEndTime(reviewDay, periodType), new DatabaseCallback() {
			@Override
			public void DatabaseDone(DatabaseResult result) {
				// The listener is told loading is done before anything is drawn; a resultCode
				// other than 0 clears all labels and charts.
				if (listener != null)
					listener.onLoadDataDone();
				if (result.resultCode == 0) {
					showStats((ChartNursingStats)result.resultValue);
				} else {
					showEmptyStats();
				}
			}}, null);
		showPeriod(this);
	}
	
	@Override
	public ArrayList<ChartReportItemParam> getReportParam() {
		log.entry("getReportParam");
		
		ChartReportItemParam p = new ChartReportItemParam();
		TextView tvpa = (TextView)findViewById(R.id.ChartNursingPrevAverage);
		TextView tvpm = (TextView)findViewById(R.id.ChartNursingPrevMax);
		TextView tvpn = (TextView)findViewById(R.id.ChartNursingPrevMin);
		TextView tva  = (TextView)findViewById(R.id.ChartNursingAverage);
		TextView tvm  = (TextView)findViewById(R.id.ChartNursingMax);
		TextView tvn  = (TextView)findViewById(R.id.ChartNursingMin);
		// Rows are a header, then average, min and max, each with the previous-period column
		// before the current-period column.
		p.statInfoHtml = 
"<table width=\"1000\" border=0 align=\"center\"   cellpadding=0   cellspacing=0   bordercolor= \"#CCCCCC\" \n" +
"style= \"border-collapse:collapse \">\n" +
"  <tr>\n" +
"    <td>&nbsp;</td>\n" +
"    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.per_day) + "</font></div></td>\n" +
"    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + BTDateTime.prevPeriodString(reviewDay, periodType) + "</font>  </div></td>\n" +
"    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + BTDateTime.currentPeriodString(reviewDay, periodType) + "</font></div></td>\n" +
"    <td>&nbsp;</td>\n" +
"  </tr>\n" +
"  <tr>\n" +
"    <td height=\"2px\" colspan=\"5\"><hr size=\"1\" noshade=\"noshade\" />\n" +
"</td>\n" +
"  </tr><tr>\n" +
"    <td>&nbsp;</td>\n" +
"    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.average) + "</font></div></td>\n" +
"    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + tvpa.getText().toString() + "</font></div></td>\n" +
"    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + tva.getText().toString() + "</font></div></td>\n" +
"    <td>&nbsp;</td>\n" +
"  </tr>\n" +
"  <tr>\n" +
"    <td colspan=\"5\"><hr size=\"1\" noshade=\"noshade\" /></td>\n" +
"  </tr><tr>\n" +
"    <td>&nbsp;</td>\n" +
"    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.min) + "</font></div></td>\n" +
"    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + tvpn.getText().toString() + "</font></div></td>\n" +
"    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + tvn.getText().toString() + "</font></div></td>\n" +
"    <td>&nbsp;</td>\n" +
"  </tr>\n" +
"  <tr>\n" +
"    <td colspan=\"5\"><hr size=\"1\" noshade=\"noshade\" /></td>\n" +
"  </tr><tr>\n" +
"    <td>&nbsp;</td>\n" +
"    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.max) + "</font></div></td>\n" +
"    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + tvpm.getText().toString() + "</font></div></td>\n" +
"    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + tvm.getText().toString() + "</font></div></td>\n" +
"    <td>&nbsp;</td>\n" +
"  </tr>\n" +
"</table>";
		p.chartList = new ArrayList<ChartReportChartViewParams>();

		ChartReportChartViewParams cp = new ChartReportChartViewParams();
		// The same chartParams object the view built is passed by reference, so a later load that
		// rebuilds chartParams does not change this item.
		cp.chartViewParams = chartParams;
		// Legend colours label the orange line as times and the blue line as hours, matching the
		// colours loadChart gives the two series.
		cp.chartTitleHtml = "<p>&nbsp;</p><table width=\"1000\" border=\"0\" align=\"center\">\n" +
"  <tr>\n" +
"    <td width=\"300\"><font class=\"reviewfont\" color=\"#BD4E85\">" + getResources().getString(R.string.times_hours) + "</font></td>\n" +
"    <td align=\"right\"><font class=\"reviewfont\" color=\"#FF7700\">- " + getResources().getString(R.string.Times) + " </font>" +
"<font class=\"reviewfont\" color=\"#3462BF\">- " + getResources().getString(R.string.Hours) + "</font></td>\n" +
"  </tr>\n" +
"</table>";
		p.chartList.add(cp);

		cp = new ChartReportChartViewParams();
		cp.chartViewParams = patternParams;
		// Legend for the pattern chart: one coloured square per bar series that loadChart may add.
		cp.chartTitleHtml = "<p>&nbsp;</p><table width=\"1000\" border=\"0\" align=\"center\">\n" +
"  <tr>\n" +
"    <td width=\"300\"><font class=\"reviewfont\" color=\"#BD4E85\">" + getResources().getString(R.string.Pattern) + "</font></td>\n" +
"    <td align=\"right\"><font class=\"reviewfont\" color=\"#990000\">■ " + getResources().getString(R.string.Nursing) + " </font>" +
"<font class=\"reviewfont\" color=\"#FF3399\">■ " + getResources().getString(R.string.Pumped) + " </font>" +
"<font class=\"reviewfont\" color=\"#990099\">■ " + getResources().getString(R.string.Formula) + " </font>" +
"<font class=\"reviewfont\" color=\"#6666CC\">■ " + getResources().getString(R.string.Supplement) + "</font></td>\n" +
"  </tr>\n" +
"</table>";
		p.chartList.add(cp);
		
		ArrayList<ChartReportItemParam> rp = new ArrayList<ChartReportItemParam>();
		rp.add(p);
		return rp;

	}

	private void showEmptyStats() {
		// Blanks all six labels and lets loadChart clear both charts; maxValue is not touched
		// here, so loadChart falls back to 5 only if it is still 0.
		log.entry("showEmptyStats");
		
		showNursingStats(null, true);
		showNursingStats(null, false);
		loadChart(null);
	}

	private void showStats(ChartNursingStats v) {
		log.entry("showStats");
		
		// The current-period pass must run before loadChart because it is the only call that sets
		// maxValue.
		showNursingStats(v.statList, false);
		showNursingStats(v.prevStatList, true);
		loadChart(v);
	}
	
	/**
	 * Fills one column of labels; prev picks the previous-period TextViews.
	 */
	private void showNursingStats(ArrayList<StatNursingDailySummary> statList, boolean prev) {
		log.entry("showNursingStats");
		
		TextView tva = null;
		TextView tvm = null;
		TextView tvn = null;

		if (prev) {
			tva = (TextView)findViewById(R.id.ChartNursingPrevAverage);
			tvm = (TextView)findViewById(R.id.ChartNursingPrevMax);
			tvn = (TextView)findViewById(R.id.ChartNursingPrevMin);
		} else {
			tva = (TextView)findViewById(R.id.ChartNursingAverage);
			tvm = (TextView)findViewById(R.id.ChartNursingMax);
			tvn = (TextView)findViewById(R.id.ChartNursingMin);
		}
		
		// Empty or missing data blanks the column and returns before maxValue is computed.
		if (statList == null || statList.size() == 0) {
			tva.setText("");
			tvm.setText("");
			tvn.setText("");
			return;
		}
		
		// The last entry is treated as today if its day matches the device date. Its count and
		// minutes only seed the chart maximum and are left out of the average, min and max.
		StatNursingDailySummary todaySum = statList.get(statList.size() - 1);
		int maxCount = 0;
		int maxSum = 0;
		if (BTDateTime.isSameDay(new Date(), todaySum.getDay())) {
			maxCount = todaySum.getCountSum();
			maxSum = todaySum.getMinutesSum();
			// A new list is made rather than removing from the caller's list, so loadChart still
			// draws today's point from v.statList.
			statList = new ArrayList<StatNursingDailySummary>(statList.subList(0, statList.size() - 1));
		}
		
		// s1 is displayed as a count of times and s2 as a duration; setQueryIndex(1) changes the
		// value getStat reads from each item before the second call.
		StatData s1 = Utility.getStat(statList, getContext());
		// The maximum is the larger of today's value and the rounded-up past maximum; for example,
		// today 8 with a past max of 6.5 keeps 8, and today 5 gives 7.
		if (maxCount <= s1.max)
			maxCount = (int)Math.ceil(s1.max);
		for (StatNursingDailySummary sns : statList) {
			sns.setQueryIndex(1);
		}
		StatData s2 = Utility.getStat(statList, getContext());
		if (maxSum <= s2.max)
			maxSum = (int)Math.ceil(s2.max);
		
		// The bracketed duration is added only when the count is above zero, so a zero count shows
		// just the zero-times text.
		String display = BTDateTime.timesStringShowZero(getContext(), (int)s1.average);
		if (s1.average > 0) {
			display += "(" + BTDateTime.durationShortString(getContext(), (int)s2.average) + ")";
		}
		tva.setText(display);

		display = BTDateTime.timesStringShowZero(getContext(), (int)s1.min);
		if (s1.min > 0) {
			display += "(" + BTDateTime.durationShortString(getContext(), (int)s2.min) + ")";
		}
		tvn.setText(display);

		display = BTDateTime.timesStringShowZero(getContext(), (int)s1.max);
		if (s1.max > 0) {
			display += "(" + BTDateTime.durationShortString(getContext(), (int)s2.max) + ")";
		}
		tvm.setText(display);

		if (!prev) {
			// Minutes become whole hours rounded up, then the larger of hours and count wins; for
			// example, maxSum 130 gives 3 hours, and maxCount 8 makes maxValue 8.
			maxValue = (int)Math.ceil(maxSum / 60.0f);
			if (maxValue < maxCount)
				maxValue = maxCount;
		}
	}
	
	/**
	 * Builds fresh params for both charts, resets the views, and adds series only for the lists
	 * that are non-empty; null input leaves both charts empty.
	 */
	private void loadChart(ChartNursingStats chartValues) {
		log.entry("loadChart");
		
		chartParams = new ChartViewParams();
		chartParams.titleLayoutID = R.layout.chart_nursing_chart_title;
		chartParams.chartReviewDay = reviewDay;
		chartParams.chartPeriodType = periodType;
		// A zero (or Integer.MIN_VALUE) maximum becomes 5 so the axis always has a positive range.
		if (maxValue == 0 || maxValue == Integer.MIN_VALUE)
			maxValue = 5;
		chartParams.chartMaxValue = maxValue;
		ChartBaseView cv = (ChartBaseView)findViewById(R.id.ChartNursingChart);
		cv.setReviewDay(chartParams.chartReviewDay);
		cv.setPeriodType(chartParams.chartPeriodType);
		cv.setMax(chartParams.chartMaxValue);
		// Old series are cleared before new ones are added, so a repeated load does not stack
		// lines.
		cv.clearLineChartData();
		
		patternParams = new ChartViewParams();
		patternParams.titleLayoutID = R.layout.chart_nursing_pattern_title;
		patternParams.chartReviewDay = reviewDay;
		patternParams.chartPeriodType = periodType;
		// Only the pattern chart marks its y axis as time; the line chart uses the numeric
		// maxValue instead.
		patternParams.chartYIsTime = true;
		ChartBaseView pv = (ChartBaseView)findViewById(R.id.ChartNursingPattern);
		pv.setReviewDay(patternParams.chartReviewDay);
		pv.setPeriodType(patternParams.chartPeriodType);
		pv.clearBarChartData();

		if (chartValues != null) {
			if (chartValues.statList != null && chartValues.statList.size() > 0) {
				// Each clone is taken right after setQueryIndex, so the first series is built
				// under index 0 and the second under index 1, from the same day items.
				for (StatNursingDailySummary sns : chartValues.statList) {
					sns.setQueryIndex(0);
				}
				BTLineChartData cd = new BTLineChartData();
				cd.dataList = Utility.cloneLineViewData(chartValues.statList, getContext());
				cd.lineColor = getResources().getColor(R.color.feeding_orange);
				cd.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_line_width);
				chartParams.lineChartDataList.add(cd);
				for (StatNursingDailySummary sns : chartValues.statList) {
					sns.setQueryIndex(1);
				}
				cd = new BTLineChartData();
				cd.dataList = Utility.cloneLineViewData(chartValues.statList, getContext());
				cd.lineColor = getResources().getColor(R.color.diaper_blue);
				cd.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_line_width);
				chartParams.lineChartDataList.add(cd);
			}
			// Bar series are added in a fixed order (supplement, pumped, formula, nursing), and
			// each is skipped when its list is null or empty.
			if (chartValues.supplementPatternList != null && chartValues.supplementPatternList.size() > 0) {
				BTBarChartData bd = new BTBarChartData();
				bd.dataList = Utility.cloneBarViewData(chartValues.supplementPatternList, getContext());
				bd.barColor = getResources().getColor(R.color.chart_pattern_supplement);
				patternParams.barChartDataList.add(bd);
			}
			if (chartValues.pumpedPatternList != null && chartValues.pumpedPatternList.size() > 0) {
				BTBarChartData bd = new BTBarChartData();
				bd.dataList = Utility.cloneBarViewData(chartValues.pumpedPatternList, getContext());
				bd.barColor = getResources().getColor(R.color.chart_pattern_pumped);
				patternParams.barChartDataList.add(bd);
			}
			if (chartValues.formulaPatternList != null && chartValues.formulaPatternList.size() > 0) {
				BTBarChartData bd = new BTBarChartData();
				bd.dataList = Utility.cloneBarViewData(chartValues.formulaPatternList, getContext());
				bd.barColor = getResources().getColor(R.color.chart_pattern_formula);
				patternParams.barChartDataList.add(bd);
			}
			if (chartValues.nursingPatternList != null && chartValues.nursingPatternList.size() > 0) {
				BTBarChartData bd = new BTBarChartData();
				bd.dataList = Utility.cloneBarViewData(chartValues.nursingPatternList, getContext());
				bd.barColor = getResources().getColor(R.color.chart_pattern_nursing);
				patternParams.barChartDataList.add(bd);
			}
			// The series collected in the params are pushed into the views here, so the on-screen
			// charts and the params used for the full view and the report hold the same data.
			Iterator<BTLineChartData> iterLine = chartParams.lineChartDataList.iterator();
			while (iterLine.hasNext()) {
				cv.addLineChartData(iterLine.next());
			}
			Iterator<BTBarChartData> iter = patternParams.barChartDataList.iterator();
			while (iter.hasNext()) {
				pv.addBarChartData(iter.next());
			}
		}
	}
	
}
