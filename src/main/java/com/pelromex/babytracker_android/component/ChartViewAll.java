/*
 * Shows a combined summary of feeding counts, diaper changes and sleep for one baby over a review
 * period: per-day average, minimum and maximum text fields, a line chart of daily values and a bar
 * pattern chart. loadData works out the period bounds and queries the database asynchronously, and
 * the callback routes to showStats or showEmptyStats. Those fill the text fields and then call
 * loadChart to rebuild both charts. The three show methods share the maxValue field, each raising
 * it so the line chart gets one y-axis scale that covers all three series. getReportParam later
 * reads back the displayed text and the params built by loadChart to produce an HTML report.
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
import com.pelromex.babytracker_android.data_objects.ChartAllStats;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartReportChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartReportItemParam;
import com.pelromex.babytracker_android.data_objects.ChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatDiaperCountDailySummary;
import com.pelromex.babytracker_android.data_objects.StatFeedCountDailySummary;
import com.pelromex.babytracker_android.data_objects.StatSleepDailySummary;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewAll extends ChartViewBase {
    
    /**
     * Class-wide logger; each method logs its entry through log.entry.
     */
    final static XLogger log = XLoggerFactory.getXLogger(ChartViewAll.class);

    /**
     * Params for the line chart, replaced with a new object on every loadChart call. It stays null
     * until the first load finishes, so a tap on the chart or a report request before that passes
     * null along.
     */
    private ChartViewParams chartParams =  null;
    /**
     * Params for the bar pattern chart, rebuilt alongside chartParams in loadChart and likewise
     * null until the first load.
     */
    private ChartViewParams patternParams =  null;
    
    /**
     * Running y-axis maximum for the line chart, in plotted units (counts for feeding and diapers,
     * whole hours for sleep). Integer.MIN_VALUE means nothing has contributed yet. showStats
     * resets it to that before the three show methods raise it; showEmptyStats does not reset it.
     */
    private int maxValue = Integer.MIN_VALUE;
    /**
     * Axis maximum used when no data raised maxValue above zero, so an empty chart still gets a
     * fixed scale of 12 instead of a zero range.
     */
    private final int EmptyChartMax = 12;

    public ChartViewAll(Context context) {
        super(context);
    }

    public ChartViewAll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Layout resource handed to the base class; the lookups below expect it to hold both chart
     * views, the table and the nine stat text fields.
     */
    @Override
    protected int getLayoutID()
    {
        return R.layout.chart_all;
    }
    
    @Override
    public ChartViewType getChartViewType()
    {
        return ChartViewType.ChartViewTypeAll;
    }
    
    @Override
    public ChartViewType getRealChartViewType()
    {
        return ChartViewType.ChartViewTypeAll;
    }
    
    /**
     * Attaches swipe and tap handling to the two charts and the stats table. A swipe on any of
     * them is forwarded to the listener. A tap on a chart opens the full view with that chart's
     * params, read from the field at tap time so it reflects the latest loadChart.
     */
    @Override
    public void initChildView(View view)
    {
        ChartBaseView baseView = (ChartBaseView)view.findViewById(R.id.ChartAllChart);
        baseView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            public void onSwipeLeft() {
                if (listener != null)
                    listener.onSwipeLeft();
            }
            
            public void onSwipeRight() {
                if (listener != null)
                    listener.onSwipeRight();
            }

            public void onClick() {
                if (listener != null)
                    listener.showFullChartView(chartParams);
            }

        });

        baseView = (ChartBaseView)view.findViewById(R.id.ChartAllPattern);
        baseView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            public void onSwipeLeft() {
                if (listener != null)
                    listener.onSwipeLeft();
            }
            
            public void onSwipeRight() {
                if (listener != null)
                    listener.onSwipeRight();
            }

            public void onClick() {
                if (listener != null)
                    listener.showFullChartView(patternParams);
            }
        });
        
        TableLayout tl = (TableLayout)view.findViewById(R.id.ChartAllTL);
        tl.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            public void onSwipeLeft() {
                if (listener != null)
                    listener.onSwipeLeft();
            }
            
            public void onSwipeRight() {
                if (listener != null)
                    listener.onSwipeRight();
            }

            // Taps on the table are ignored; only its swipes are forwarded.
            public void onClick() {
            }
        });
    }
    

    
    /**
     * Queries all three stat kinds for the period that contains reviewDay and shows them when the
     * async callback fires. With no database service, the listener is told loading is done and
     * nothing is shown or cleared, so the old values stay on screen.
     */
    public void loadData(
            Baby baby, 
            Date reviewDay, 
            ChartPeriodType periodType,
            BTDatabaseService databaseService)
    {
        super.loadData(baby, reviewDay, periodType, databaseService);
        log.entry("loadData");
        
        if (databaseService == null) {
            if (listener != null)
                listener.onLoadDataDone();
            return;
        }
        
        // The query range is the period holding reviewDay as computed by BTDateTime; loadChart
        // later sets the same reviewDay and periodType on both chart views.
        Date startTime = BTDateTime.periodStartTime(reviewDay, periodType);
        Date endTime = BTDateTime.periodEndTime(reviewDay, periodType);
        
        databaseService.getChartAllStatsForBabyAsync(baby, startTime, endTime, new DatabaseCallback() {

            @Override
            public void DatabaseDone(DatabaseResult result) {
                // The listener is notified before the views are filled, so during onLoadDataDone
                // the stat fields and chart params still hold the previous load's values.
                if (listener != null)
                    listener.onLoadDataDone();

                // A result code of 0 counts as success and resultValue is cast to ChartAllStats.
                // Any other code blanks the fields and empties the charts.
                if (result.resultCode == 0)
                    showStats((ChartAllStats)result.resultValue);
                else
                    showEmptyStats();
            }
            
        }, null);
    }
    
    /**
     * Builds one report item from what is currently displayed. The stat table HTML is filled from
     * the nine text fields rather than recomputed, so after an empty load its cells are blank. The
     * two chart entries reference chartParams and patternParams as they stand, which are null
     * before any load.
     */
    public ArrayList<ChartReportItemParam> getReportParam()
    {
        log.entry("getReportParam");
        
        ChartReportItemParam param = new ChartReportItemParam();
        TextView feedingAverage = (TextView)findViewById(R.id.ChartAllFeedingAverage);
        TextView feedingMax = (TextView)findViewById(R.id.ChartAllFeedingMax);
        TextView feedingMin = (TextView)findViewById(R.id.ChartAllFeedingMin);
        TextView diaperAverage = (TextView)findViewById(R.id.ChartAllDiaperAverage);
        TextView diaperMax = (TextView)findViewById(R.id.ChartAllDiaperMax);
        TextView diaperMin = (TextView)findViewById(R.id.ChartAllDiaperMin);
        TextView sleepAverage = (TextView)findViewById(R.id.ChartAllSleepAverage);
        TextView sleepMax = (TextView)findViewById(R.id.ChartAllSleepMax);
        TextView sleepMin = (TextView)findViewById(R.id.ChartAllSleepMin);
        
        // The table has six columns: a blank spacer, the row label, feeding, diaper, sleep and
        // another spacer. The hr separator rows span all six.
        String html = "<table width=\"1000\" border=0 align=\"center\"   cellpadding=0   cellspacing=0   bordercolor= \"#CCCCCC\" \n";
        html += "style= \"border-collapse:collapse \">\n";

        //  Report Title
        html += "  <tr>\n";
        html += "    <td>&nbsp;</td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont1\">";
        html += getResources().getString(R.string.per_day);
        html += "</font></div></td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">";
        html += getResources().getString(R.string.Feeding);
        html += "</font>  </div></td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">";
        html += getResources().getString(R.string.diaper_change);
        html += "</font></div></td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">";
        html += getResources().getString(R.string.Sleep);
        html += "</font></div></td>\n";
        html += "    <td>&nbsp;</td>\n";
        html += "  </tr>\n";

        // Average Row
        html += "  <tr>\n";
        html += "    <td height=\"2px\" colspan=\"6\"><hr size=\"1\" noshade=\"noshade\" />\n</td>\n";
        html += "  </tr>";
        html += "<tr>\n";
        html += "    <td>&nbsp;</td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont1\">";
        html += getResources().getString(R.string.average);
        html += "</font></div></td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">";
        html += feedingAverage.getText().toString();
        html += "</font></div></td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">";
        html += diaperAverage.getText().toString();
        html += "</font></div></td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">";
        html += sleepAverage.getText().toString();
        html += "</font></div></td>\n";
        html += "    <td>&nbsp;</td>\n";
        html += "  </tr>\n";

        // Min Row
        html += "  <tr>\n";
        html += "    <td colspan=\"6\"><hr size=\"1\" noshade=\"noshade\" /></td>\n";
        html += "  </tr>";
        html += "<tr>\n";
        html += "    <td>&nbsp;</td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont1\">";
        html += getResources().getString(R.string.min);
        html += "</font></div></td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">";
        html += feedingMin.getText().toString();
        html += "</font></div></td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">";
        html += diaperMin.getText().toString();
        html += "</font></div></td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">";
        html += sleepMin.getText().toString();
        html += "</font></div></td>\n";
        html += "    <td>&nbsp;</td>\n";
        html += "  </tr>\n";
        
        // Max Row
        html += "  <tr>\n";
        html += "    <td colspan=\"6\"><hr size=\"1\" noshade=\"noshade\" /></td>\n";
        html += "  </tr>";
        html += "<tr>\n";
        html += "    <td>&nbsp;</td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont1\">";
        html += getResources().getString(R.string.max);
        html += "</font></div></td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">";
        html += feedingMax.getText().toString();
        html += "</font></div></td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">";
        html += diaperMax.getText().toString();
        html += "</font></div></td>\n";
        html += "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">";
        html += sleepMax.getText().toString();
        html += "</font></div></td>\n";
        html += "    <td>&nbsp;</td>\n";
        html += "  </tr>\n";
 
        html += "</table>";
        
        // statInfoHtml holds only the stats table; each chart's legend goes in its own chart entry
        // below.
        param.statInfoHtml = html;
        param.chartList = new ArrayList<ChartReportChartViewParams>();
        
        ChartReportChartViewParams repChartParam = new ChartReportChartViewParams();
        
        // The params object is referenced, not copied. A later loadChart assigns a new object to
        // the field, and this report keeps pointing at the old one.
        repChartParam.chartViewParams = this.chartParams;

        // Legend title for the line chart: a label on the left and a colored dash label for each
        // series on the right, in feeding, diaper, sleep order.
        html = "<p>&nbsp;</p><table width=\"1000\" border=\"0\" align=\"center\">\n";
        html += "  <tr>\n";
        html += "    <td width=\"300\"><font class=\"reviewfont\" color=\"#BD4E85\">";
        html += getResources().getString(R.string.times_hours);
        html += "</font></td>\n";
        html += "    <td align=\"right\"><font class=\"reviewfont\" color=\"#FF7700\">- ";
        html += getResources().getString(R.string.Feeding);
        html += " </font><font class=\"reviewfont\" color=\"#3462BF\">- ";
        html += getResources().getString(R.string.diaper_change);
        html += " </font><font class=\"reviewfont\" color=\"#009933\">- ";
        html += getResources().getString(R.string.Sleep);
        html += "</font></td>\n";
        html += "  </tr>\n";
        html += "</table>";
        
        repChartParam.chartTitleHtml = html;
        
        param.chartList.add(repChartParam);
        
        ChartReportChartViewParams patternChartParam = new ChartReportChartViewParams();
        
        patternChartParam.chartViewParams = this.patternParams;

        // The pattern chart's legend uses the same table shape, with squares instead of dashes.
        html = "<p>&nbsp;</p><table width=\"1000\" border=\"0\" align=\"center\">\n";
        html += "  <tr>\n";
        html += "    <td width=\"300\"><font class=\"reviewfont\" color=\"#BD4E85\">";
        html += getResources().getString(R.string.Pattern);
        html += "</font></td>\n";
        html += "    <td align=\"right\"><font class=\"reviewfont\" color=\"#FF7700\">■ ";
        html += getResources().getString(R.string.Feeding);
        html += " </font><font class=\"reviewfont\" color=\"#3462BF\">■ ";
        html += getResources().getString(R.string.diaper_change);
        html += " </font><font class=\"reviewfont\" color=\"#009933\">■ ";
        html += getResources().getString(R.string.Sleep);
        html += "</font></td>\n";
        html += "  </tr>\n";
        html += "</table>";
        
        patternChartParam.chartTitleHtml = html;
        
        param.chartList.add(patternChartParam);
        
        // The result is always a single-item list, and that item carries both charts.
        ArrayList<ChartReportItemParam> ret = new ArrayList<ChartReportItemParam>();
        ret.add(param);
        return ret;
    }
    
    /* Private Methods */
    
    private void showEmptyStats()
    {
        // Blanks all nine fields and rebuilds both charts with no data. maxValue is not reset
        // here, so the empty line chart keeps the previous load's axis unless that value was 0 or
        // Integer.MIN_VALUE.
        log.entry("showEmptyStats");
     
        TextView feedingAverage = (TextView)findViewById(R.id.ChartAllFeedingAverage);
        TextView feedingMax = (TextView)findViewById(R.id.ChartAllFeedingMax);
        TextView feedingMin = (TextView)findViewById(R.id.ChartAllFeedingMin);
        
        feedingAverage.setText("");
        feedingMax.setText("");
        feedingMin.setText("");
        
        TextView diaperAverage = (TextView)findViewById(R.id.ChartAllDiaperAverage);
        TextView diaperMax = (TextView)findViewById(R.id.ChartAllDiaperMax);
        TextView diaperMin = (TextView)findViewById(R.id.ChartAllDiaperMin);
        
        diaperAverage.setText("");
        diaperMax.setText("");
        diaperMin.setText("");
        
        TextView sleepAverage = (TextView)findViewById(R.id.ChartAllSleepAverage);
        TextView sleepMax = (TextView)findViewById(R.id.ChartAllSleepMax);
        TextView sleepMin = (TextView)findViewById(R.id.ChartAllSleepMin);
        
        sleepAverage.setText("");
        sleepMax.setText("");
        sleepMin.setText("");
        
        loadChart(null);
    }
        
    private void showStats(ChartAllStats stats)
    {
        log.entry("showStats");
        
        // reset maxValue for line chart 
        maxValue = Integer.MIN_VALUE;

        // The order of these three calls does not change the result, because each only raises
        // maxValue. The final value is the largest of the feed maximum, the diaper maximum and the
        // sleep hours. loadChart has to run after them since it reads maxValue.
        showFeedStats(stats.feedStatList);
        showDiaperStats(stats.diaperStatList);
        showSleepStats(stats.sleepStatList);
        
        loadChart(stats);
    }
    
    /**
     * Shows the average, maximum and minimum daily feed counts for the completed days in the list,
     * and raises maxValue to cover the largest day, today included.
     */
    private void showFeedStats(ArrayList<StatFeedCountDailySummary> feedStatList)
    {
        log.entry("showFeedStats");
        
        TextView feedingAverage = (TextView)findViewById(R.id.ChartAllFeedingAverage);
        TextView feedingMax = (TextView)findViewById(R.id.ChartAllFeedingMax);
        TextView feedingMin = (TextView)findViewById(R.id.ChartAllFeedingMin);
        
        // A null or empty list blanks the fields and leaves maxValue untouched.
        if (feedStatList == null || feedStatList.size() == 0) {
            feedingAverage.setText("");
            feedingMax.setText("");
            feedingMin.setText("");
            return;
        }
        
        // If the list contains today's data, today is left out of the
        // displayed stats and only counts towards the chart maximum.

        // Get the last day in the list and check if it's today.
        float totalUncommitedValue = Float.MIN_VALUE;
        // totalUncommitedValue starts at Float.MIN_VALUE, which is the smallest positive float,
        // not the most negative. When today is absent and stat.max is 0, it wins the comparison
        // below but truncates back to 0, so maxValue is unaffected.
        StatFeedCountDailySummary lastDayData = feedStatList.get(feedStatList.size() - 1);
        ArrayList<StatFeedCountDailySummary> cleanTotalList = feedStatList;
        // If the last entry is null, the whole list is discarded: Utility.getStat receives null
        // and no today value is taken.
        if (lastDayData == null) {
            cleanTotalList = null;
        } else if (BTDateTime.isSameDay(new Date(), lastDayData.getDay())) {
            // The subList view is copied into a new ArrayList, so Utility.getStat gets a
            // standalone list of the earlier days.
            cleanTotalList = new ArrayList<StatFeedCountDailySummary>(feedStatList.subList(0, feedStatList.size() - 1));
            totalUncommitedValue = lastDayData.getData(getContext());
        }

        StatData stat = Utility.getStat(cleanTotalList, getContext());
        float chartMax = totalUncommitedValue > stat.max ? totalUncommitedValue : stat.max;
        
        // Values are truncated to int before formatting, so an average of 7.8 feeds shows as 7.
        feedingAverage.setText(BTDateTime.timesStringShowZero(getContext(), (int)stat.average));
        feedingMax.setText(BTDateTime.timesStringShowZero(getContext(), (int)stat.max));
        feedingMin.setText(BTDateTime.timesStringShowZero(getContext(), (int)stat.min));

        // chartMax is truncated when stored, e.g. 9.6 becomes 9, and maxValue is only ever raised.
        if (maxValue < chartMax)
            maxValue = (int)chartMax;
    }
    
    /**
     * Same steps as showFeedStats, applied to diaper change counts, including the rule that leaves
     * today out and the Float.MIN_VALUE starting value.
     */
    private void showDiaperStats(ArrayList<StatDiaperCountDailySummary> diaperStatList)
    {
        log.entry("showDiaperStats");
        
        TextView diaperAverage = (TextView)findViewById(R.id.ChartAllDiaperAverage);
        TextView diaperMax = (TextView)findViewById(R.id.ChartAllDiaperMax);
        TextView diaperMin = (TextView)findViewById(R.id.ChartAllDiaperMin);
        
        if (diaperStatList == null || diaperStatList.size() == 0) {
            diaperAverage.setText("");
            diaperMax.setText("");
            diaperMin.setText("");
            return;
        }
        
        // If the list contains today's data, today is left out of the
        // displayed stats and only counts towards the chart maximum.
        
        // Get the last day in the list and check if it's today.
        float totalUncommitedValue = Float.MIN_VALUE;
        StatDiaperCountDailySummary lastDayData = diaperStatList.get(diaperStatList.size() - 1);
        ArrayList<StatDiaperCountDailySummary> cleanTotalList = diaperStatList;
        if (lastDayData == null) {
            cleanTotalList = null;
        } else if (BTDateTime.isSameDay(new Date(), lastDayData.getDay())) {
            cleanTotalList = new ArrayList<StatDiaperCountDailySummary>(diaperStatList.subList(0, diaperStatList.size() - 1));
            totalUncommitedValue = lastDayData.getData(getContext());
        }
        
        StatData stat = Utility.getStat(cleanTotalList, getContext());
        float chartMax = totalUncommitedValue > stat.max ? totalUncommitedValue : stat.max;
        
        diaperAverage.setText(BTDateTime.timesStringShowZero(getContext(), (int)stat.average));
        diaperMax.setText(BTDateTime.timesStringShowZero(getContext(), (int)stat.max));
        diaperMin.setText(BTDateTime.timesStringShowZero(getContext(), (int)stat.min));
        
        if (maxValue < chartMax)
            maxValue = (int)chartMax;
    }
    
    /**
     * Same steps as showFeedStats, except each value comes from getStatData, the stats are
     * formatted as durations, and the value compared against maxValue is converted to hours first.
     */
    private void showSleepStats(ArrayList<StatSleepDailySummary> sleepStatList)
    {
        log.entry("showSleepStats");
        
        TextView sleepAverage = (TextView)findViewById(R.id.ChartAllSleepAverage);
        TextView sleepMax = (TextView)findViewById(R.id.ChartAllSleepMax);
        TextView sleepMin = (TextView)findViewById(R.id.ChartAllSleepMin);
        
        if (sleepStatList == null || sleepStatList.size() == 0) {
            sleepAverage.setText("");
            sleepMax.setText("");
            sleepMin.setText("");
            return;
        }
        
        // If the list contains today's data, today is left out of the
        // displayed stats and only counts towards the chart maximum.

        // Get the last day in the list and check if it's today.
        float totalUncommitedValue = Float.MIN_VALUE;
        StatSleepDailySummary lastDayData = sleepStatList.get(sleepStatList.size() - 1);
        ArrayList<StatSleepDailySummary> cleanTotalList = sleepStatList;
        if (lastDayData == null) {
            cleanTotalList = null;
        } else if (BTDateTime.isSameDay(new Date(), lastDayData.getDay())) {
            cleanTotalList = new ArrayList<StatSleepDailySummary>(sleepStatList.subList(0, sleepStatList.size() - 1));
            totalUncommitedValue = lastDayData.getStatData(getContext());
        }

        StatData stat = Utility.getStat(cleanTotalList, getContext());
        float chartMax = totalUncommitedValue > stat.max ? totalUncommitedValue : stat.max;
        
        // Average, maximum and minimum are truncated to int and then formatted by
        // durationShortString.
        sleepAverage.setText(BTDateTime.durationShortString(getContext(), (int)stat.average));
        sleepMax.setText(BTDateTime.durationShortString(getContext(), (int)stat.max));
        sleepMin.setText(BTDateTime.durationShortString(getContext(), (int)stat.min));
        
        // The sleep maximum is divided by 60 and rounded up so it fits the hour scale of the
        // shared axis; e.g. 450 gives 7.5 and then 8. Feed and diaper counts are not scaled.
        double chartMaxHours = Math.ceil(chartMax / 60.0);
        if (maxValue < chartMaxHours)
            maxValue = (int)chartMaxHours;
    }
    
    /**
     * Rebuilds both chart param objects from scratch and pushes them to the two chart views. The
     * views are reset and cleared before the null check, so a null stats argument leaves both
     * charts empty but set to the current review day and period.
     */
    private void loadChart(ChartAllStats stats)
    {
        log.entry("loadChart");
        // load line chart
        chartParams = new ChartViewParams();
        chartParams.titleLayoutID = R.layout.chart_all_chart_title;
        chartParams.chartYFormatString = "%d";
        chartParams.chartReviewDay = this.reviewDay;
        chartParams.chartPeriodType = this.periodType;
    
        // Both 0 and Integer.MIN_VALUE mean nothing raised the axis (no data, or all-zero days),
        // so EmptyChartMax is used. The substitute is written back into maxValue.
        if (this.maxValue == 0 || this.maxValue == Integer.MIN_VALUE)
            this.maxValue = EmptyChartMax;
        
        chartParams.chartMaxValue = this.maxValue;
        
        ChartBaseView lineChartView = (ChartBaseView)findViewById(R.id.ChartAllChart);
        lineChartView.setReviewDay(chartParams.chartReviewDay);
        lineChartView.setPeriodType(chartParams.chartPeriodType);
        lineChartView.setMax(chartParams.chartMaxValue);
        // Old lines are cleared first; the loop further down re-adds one line per non-empty stat
        // list.
        lineChartView.clearLineChartData();
        
        // load bar chart
        this.patternParams = new ChartViewParams();
        this.patternParams.titleLayoutID = R.layout.chart_all_pattern_title;
        this.patternParams.chartReviewDay = this.reviewDay;
        this.patternParams.chartPeriodType = this.periodType;
        // The pattern chart uses a time y-axis, and unlike the line chart no chartMaxValue is set
        // for it here.
        this.patternParams.chartYIsTime = true;

        BTLineChartData lineChartData;
        
        ChartBaseView barChartView = (ChartBaseView)findViewById(R.id.ChartAllPattern);
        barChartView.setReviewDay(this.patternParams.chartReviewDay);
        barChartView.setPeriodType(this.patternParams.chartPeriodType);
        barChartView.clearBarChartData();
        
        if (stats == null)
            return;

        // Lines are added in sleep, diaper, feed order. Each is built by Utility.cloneLineViewData
        // from its stat list and drawn in that category's color at the shared line width. A null
        // or empty list adds no line.
        if (stats.sleepStatList != null && stats.sleepStatList.size() > 0) {
            lineChartData = new BTLineChartData();
            lineChartData.dataList = 
                    Utility.cloneLineViewData(stats.sleepStatList, getContext());
            lineChartData.lineColor = getResources().getColor(R.color.sleeping_green);
            lineChartData.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_line_width);
            this.chartParams.lineChartDataList.add(lineChartData);
        }

        if (stats.diaperStatList != null && stats.diaperStatList.size() > 0) {
            lineChartData = new BTLineChartData();
            lineChartData.dataList = 
                    Utility.cloneLineViewData(stats.diaperStatList, getContext());
            lineChartData.lineColor = getResources().getColor(R.color.diaper_blue);
            lineChartData.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_line_width);
            this.chartParams.lineChartDataList.add(lineChartData);
        }
        
        if (stats.feedStatList != null && stats.feedStatList.size() > 0) {
            lineChartData = new BTLineChartData();
            lineChartData.dataList = 
                    Utility.cloneLineViewData(stats.feedStatList, getContext());
            lineChartData.lineColor = getResources().getColor(R.color.feeding_orange);
            lineChartData.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_line_width);
            this.chartParams.lineChartDataList.add(lineChartData);
        }
        
        // The view gets the same BTLineChartData objects held in chartParams, which is also what a
        // tap passes on to the full chart view.
        for (BTLineChartData lcd : this.chartParams.lineChartDataList) {
            lineChartView.addLineChartData(lcd);
        }
        
        BTBarChartData barChartData;

        // Bars come from the pattern item lists, not the daily summaries. They are added in sleep,
        // feed, diaper order, which differs from the line order.
        if (stats.sleepPatternItemList != null && stats.sleepPatternItemList.size() > 0) {
            barChartData = new BTBarChartData();
            barChartData.dataList = 
                    Utility.cloneBarViewData(stats.sleepPatternItemList, getContext());
            barChartData.barColor = getResources().getColor(R.color.sleeping_green);
            this.patternParams.barChartDataList.add(barChartData);
        }
        
        if (stats.feedPatternItemList != null && stats.feedPatternItemList.size() > 0) {
            barChartData = new BTBarChartData();
            barChartData.dataList = 
                    Utility.cloneBarViewData(stats.feedPatternItemList, getContext());
            barChartData.barColor = getResources().getColor(R.color.feeding_orange);
            this.patternParams.barChartDataList.add(barChartData);
        }

        if (stats.diaperPatternItemList != null && stats.diaperPatternItemList.size() > 0) {
            barChartData = new BTBarChartData();
            barChartData.dataList = 
                    Utility.cloneBarViewData(stats.diaperPatternItemList, getContext());
            barChartData.barColor = getResources().getColor(R.color.diaper_blue);
            this.patternParams.barChartDataList.add(barChartData);
        }
        
        // Pushes the collected bar series to the pattern view, the same way the line series were
        // added above.
        for (BTBarChartData bcd : this.patternParams.barChartDataList) {
            barChartView.addBarChartData(bcd);
        }
    }

}
