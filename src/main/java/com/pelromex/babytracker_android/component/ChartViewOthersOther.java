/*
 * Shows statistics and line charts for other activities and medications over a period, with one
 * inflated sub-chart for each stats item, and turns what is shown into HTML fragments for a
 * report. loadData works out the period bounds and asks the database service for stats
 * asynchronously. Its callback passes the result to showStats, which rebuilds the sub-charts and,
 * for each item, fills the text views and builds a ChartViewParams that is appended to chartList.
 * getReportParam later reads the shown text back out of those views by index, so it relies on
 * chartList and the tagged sub-charts staying aligned after showStats. The listener receives
 * load-done, swipe and click events.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTLineChartData;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartOtherActivityStats;
import com.pelromex.babytracker_android.data_objects.ChartOtherActivityStatsItem;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartReportChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartReportItemParam;
import com.pelromex.babytracker_android.data_objects.ChartViewDataInterface;
import com.pelromex.babytracker_android.data_objects.ChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewOthersOther extends ChartViewBase {
    static final XLogger log = XLoggerFactory.getXLogger(ChartViewOthersOther.class);

    /**
     * Prefix for sub-chart view tags: the sub-chart at index 2 is tagged "SubChartTagBase2", which
     * is how getSubChart and setupSubCharts find it again.
     */
    final private String SubChartTagBase = "SubChartTagBase";

    /**
     * Number of sub-chart views now in the content layout; setupSubCharts compares the requested
     * count with it so that it only adds or removes the difference.
     */
    private int subChartCount = 0;

    /**
     * One ChartViewParams per shown stats item, in the same order as the sub-chart indexes;
     * sub-chart click handlers and getReportParam both look entries up by that index.
     */
    private ArrayList<ChartViewParams> chartList = new ArrayList<>();

    @Override
    protected int getLayoutID() {
        return R.layout.chart_other_activity;
    }

    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeOtherOthers;
    }

    @Override
    public ChartViewType getRealChartViewType() {
        return ChartViewType.ChartViewTypeOtherOthers;
    }

    /**
     * Nothing is bound here because sub-chart views are inflated on demand in setupSubCharts.
     */
    @Override
    public void initChildView(View root) {

    }

    public ChartViewOthersOther(Context context) {
        super(context);
    }
    public ChartViewOthersOther(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService service) {
        super.loadData(baby, reviewDay, periodType, service);
        log.entry("loadData");
        // With no service, the listener is still told loading is done, and the sub-charts already
        // on screen are left as they are.
        if (service == null) {
            if (this.listener != null) {
                this.listener.onLoadDataDone();
            }
            return;
        }
        // The bounds come from the review day and period type and limit which records the stats
        // query covers.
        Date periodStart = BTDateTime.periodStartTime(reviewDay, periodType);
        Date periodEnd = BTDateTime.periodEndTime(reviewDay, periodType);
        service.getChartOtherActivityStatsForBabyAsync(baby, periodStart, periodEnd, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                // The listener is notified before drawing, on both success and failure.
                if (ChartViewOthersOther.this.listener != null) {
                    ChartViewOthersOther.this.listener.onLoadDataDone();
                }
                // A result code of 0 is treated as success and resultValue is cast to
                // ChartOtherActivityStats; any other code clears every sub-chart through
                // showStats(null).
                if (result.resultCode == 0) {
                    ChartViewOthersOther.this.showStats((ChartOtherActivityStats)result.resultValue);
                } else {
                    ChartViewOthersOther.this.showStats(null);
                }
            }
        }, null);
    }

    @Override
    public ArrayList<ChartReportItemParam> getReportParam() {
        // Builds one report item per chartList entry by reading back the text that showStatsItem
        // and showSubStats put into the matching sub-chart, plus that entry's chart params.
        log.entry("getReportParam");
        ArrayList<ChartReportItemParam> rv = new ArrayList<>();
        int index = 0;
        for (ChartViewParams params : this.chartList) {
            ChartReportItemParam param = new ChartReportItemParam();
            // The list position is also the sub-chart tag index, so this view holds the numbers
            // for the same item as params.
            View chartView = this.getSubChart(index);
            TextView indexTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityName);
            TextView unitTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityUnit);
            TextView timesTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityHours);
            TextView averageTimesTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityTimesAverage);
            TextView maxTimesTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityTimesMax);
            TextView minTimesTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityTimesMin);
            TextView averageTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityHoursAverage);
            TextView maxTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityHoursMax);
            TextView minTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityHoursMin);
            TextView chartTitleTextView = (TextView)chartView.findViewById(R.id.ChartTitle);
            TextView chartTitleUnitTextView = (TextView)chartView.findViewById(R.id.ChartTitleUnit);

            StringBuilder statsInfo = new StringBuilder();
            // Every item after the first starts with a horizontal rule, which separates items in
            // the report.
            if (index > 0) {
                statsInfo.append("<table width=\"1000\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" >\n" +
                        "  <tr>\n" +
                        "    <td height=\"2px\"><hr size=\"1\" noshade=\"noshade\" />\n" +
                        "</td>\n" +
                        "  </tr>\n" +
                        "</table>\n" +
                        "<p>&nbsp;</p>");
            }
            // Header row: localized activity name on the left, unit text on the right.
            statsInfo.append("<table width=\"1000\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" >\n" +
                    "  <tr>\n" +
                    "    <td><font class=\"subtitlefont\">" +
                    indexTextView.getText().toString() +
                    "</font></td>\n" +
                    "    <td><div align=\"right\"><font class=\"titledatefont\">" +
                    unitTextView.getText().toString() +
                    "</font></div></td>\n" +
                    "  </tr>\n" +
                    "</table>\n" +
                    "<p>&nbsp;</p>");

            // Stats table: a heading row (per day, Times, and the hours or amount column title),
            // then average, min and max rows, each giving the times value and the hours or amount
            // value, with rules between them.
            statsInfo.append("<table width=\"1000\" border=0 align=\"center\"   cellpadding=0   cellspacing=0   bordercolor= \"#CCCCCC\" \n" +
                    "style= \"border-collapse:collapse \">\n" +
                    "  <tr>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">" +
                    this.getResources().getString(R.string.per_day) +
                    "</font></div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" +
                    this.getResources().getString(R.string.Times) +
                    "</font>  </div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" +
                    timesTextView.getText().toString() +
                    "</font></div></td>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "  </tr>\n" +
                    "  <tr>\n" +
                    "    <td height=\"2px\" colspan=\"5\"><hr size=\"1\" noshade=\"noshade\" />\n" +
                    "</td>\n" +
                    "  </tr>" +
                    "<tr>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">" +
                    this.getResources().getString(R.string.average) +
                    "</font></div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" +
                    averageTimesTextView.getText().toString() +
                    "</font></div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" +
                    averageTextView.getText().toString() +
                    "</font></div></td>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "  </tr>\n" +
                    "  <tr>\n" +
                    "    <td colspan=\"5\"><hr size=\"1\" noshade=\"noshade\" /></td>\n" +
                    "  </tr>" +
                    "<tr>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">" +
                    this.getResources().getString(R.string.min) +
                    "</font></div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" +
                    minTimesTextView.getText().toString() +
                    "</font></div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" +
                    minTextView.getText().toString() +
                    "</font></div></td>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "  </tr>\n" +
                    "  <tr>\n" +
                    "    <td colspan=\"5\"><hr size=\"1\" noshade=\"noshade\" /></td>\n" +
                    "  </tr>" +
                    "<tr>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">" +
                    this.getResources().getString(R.string.max) +
                    "</font></div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" +
                    maxTimesTextView.getText().toString() +
                    "</font></div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" +
                    maxTextView.getText().toString() +
                    "</font></div></td>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "  </tr>\n" +
                    "</table>");
            param.statInfoHtml = statsInfo.toString();

            // Each report item carries exactly one chart, and it shares the same ChartViewParams
            // object that drew the on-screen chart.
            param.chartList = new ArrayList<>();
            ChartReportChartViewParams chartParams = new ChartReportChartViewParams();
            chartParams.chartViewParams = params;
            // Chart title row, with the chart title on the left and legend labels for the two
            // lines on the right: Times and the title unit text.
            chartParams.chartTitleHtml = "<p>&nbsp;</p><table width=\"1000\" border=\"0\" align=\"center\">\n" +
                    "  <tr>\n" +
                    "    <td width=\"300\"><font class=\"reviewfont\" color=\"#BD4E85\">" +
                    chartTitleTextView.getText().toString() +
                    "</font></td>\n" +
                    "    <td align=\"right\"><font class=\"reviewfont\" color=\"#FF7700\">- " +
                    this.getResources().getString(R.string.Times) +
                    " </font><font class=\"reviewfont\" color=\"#3462BF\">- " +
                    chartTitleUnitTextView.getText().toString() +
                    "</font></td>\n" +
                    "  </tr>\n" +
                    "</table>";
            param.chartList.add(chartParams);

            rv.add(param);
            // Advanced with each entry so it stays equal to the chartList position.
            index++;

        }
        return rv;
    }

    private void showStats(ChartOtherActivityStats stats) {
        log.entry("showStats");
        // Cleared first because showStatsItem appends one entry per item, and chartList indexes
        // must start again at 0.
        chartList.clear();
        int index = 0;
        if (stats == null) {
            this.setupSubCharts(0);
            return;
        }
        // Dropping to zero first removes every existing sub-chart, so each item is drawn into a
        // freshly inflated view rather than into one that still holds earlier text or chart lines;
        // the second call then inflates exactly one view per item.
        this.setupSubCharts(0);
        this.setupSubCharts(stats.statsItemList.size());
        for (ChartOtherActivityStatsItem item : stats.statsItemList) {
            View chartView = this.getSubChart(index);
            this.showStatsItem(chartView, item);
            index++;
        }
    }

    /**
     * The order matters: showSubStats fills params.lineChartDataList and chartMaxValue before
     * showChart reads them, and params is appended to chartList last, so its position matches this
     * item's sub-chart index.
     */
    private void showStatsItem(View chartView, ChartOtherActivityStatsItem statsItem) {
        log.entry("showStatsItem");
        this.showTitle(chartView, statsItem);
        String hoursTitle = "";
        String chartTitle = "";
        String chartUnit = "";

        // For other activities the second column is hours; for medication it is the amount in the
        // item's own unit, so a unit "ml" gives the chart title "Times/ml". Any other type leaves
        // all three strings empty.
        switch (statsItem.type) {
            case OtherActivityStatsTypeOtherActivity:
                hoursTitle = this.getResources().getString(R.string.Hours);
                chartTitle = this.getResources().getString(R.string.times_hours);
                chartUnit = this.getResources().getString(R.string.Hours);
                break;

            case OtherActivityStatsTypeMedication:
                hoursTitle = this.getResources().getString(R.string.Amount);
                chartTitle = this.getResources().getString(R.string.Times) + "/" + statsItem.unit;
                chartUnit = statsItem.unit;
                break;
        }

        this.showHoursTitle(chartView, hoursTitle, chartTitle, chartUnit);
        ChartViewParams params = new ChartViewParams();
        params.titleLayoutID = R.layout.chart_other_activity_chart_title;
        params.titleUnitString = chartUnit;
        params.titleString = chartTitle;
        // reviewDay and periodType come from the base class, so the chart shows the same period as
        // the one that was loaded.
        params.chartReviewDay = this.reviewDay;
        params.chartPeriodType = this.periodType;
        this.showSubStats(chartView, statsItem.dataList, statsItem.type, params);
        this.showChart(chartView, params);
        chartList.add(params);
    }

    /**
     * Maps the listed built-in English names to localized strings; any other name, such as one the
     * user entered, is returned unchanged.
     */
    private String localizedName(String name) {
        if (name.equals("Crawling")) {
            return this.getContext().getString(R.string.Crawling);
        } else if (name.equals("Cruising")) {
            return this.getContext().getString(R.string.Cruising);
        } else if (name.equals("Story Time")) {
            return this.getContext().getString(R.string.story_time);
        } else if (name.equals("TV Time")) {
            return this.getContext().getString(R.string.tv_time);
        } else if (name.equals("Tummy Time")) {
            return this.getContext().getString(R.string.tummy_time);
        }
        return name;
    }

    private void showTitle(View chartView, ChartOtherActivityStatsItem statsItem) {
        log.entry("showTitle");
        TextView indexTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityName);
        TextView unitTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityUnit);

        // The same text views are read back by getReportParam for the report header.
        indexTextView.setText(this.localizedName(statsItem.name));
        unitTextView.setText(statsItem.unit);
    }

    private void showHoursTitle(View chartView, String hoursTitle, String chartTitle, String chartUnit) {
        log.entry("showHoursTitle");
        TextView hoursTitleTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityHours);
        TextView chartTitleTextView = (TextView)chartView.findViewById(R.id.ChartTitle);
        TextView chartUnitTitleTextView = (TextView)chartView.findViewById(R.id.ChartTitleUnit);

        hoursTitleTextView.setText(hoursTitle);
        chartTitleTextView.setText(chartTitle);
        chartUnitTitleTextView.setText(chartUnit);
    }

    /**
     * Grows by inflating views for the indexes from the current count up to count, or shrinks by
     * removing the highest indexes; going from 3 to 1 removes the views tagged with 1 and 2.
     * subChartCount is then set to match.
     */
    private void setupSubCharts(int count) {
        log.entry("setupSubCharts");
        if (count > this.subChartCount) {
            for (int index = this.subChartCount; index < count; index++) {
                // Inflated with attachToRoot false so the layout params come from the content
                // layout, and the view is added explicitly after it is tagged.
                LinearLayout chartView = (LinearLayout)LayoutInflater.from(this.getContext()).inflate(R.layout.chart_other_activity_unit, this.getContentBG(), false);
                // The captured index ties each sub-chart's click to the chartList entry at the
                // same position.
                final int statsIndex = index;
                chartView.setOnTouchListener(new OnSwipeTouchListener(this.getContext()) {
                    @Override
                    public void onSwipeLeft() {
                        if (ChartViewOthersOther.this.listener != null) {
                            ChartViewOthersOther.this.listener.onSwipeLeft();
                        }
                    }

                    @Override
                    public void onSwipeRight() {
                        if (ChartViewOthersOther.this.listener != null) {
                            ChartViewOthersOther.this.listener.onSwipeRight();
                        }
                    }

                    @Override
                    public void onClick() {
                        // The size check is needed because sub-charts exist before their params
                        // are appended: showStats creates all views first and then fills chartList
                        // one item at a time.
                        if (ChartViewOthersOther.this.listener != null &&
                                statsIndex < ChartViewOthersOther.this.chartList.size()) {
                            ChartViewOthersOther.this.listener.showFullChartView(ChartViewOthersOther.this.chartList.get(statsIndex));
                        }
                    }
                });
                chartView.setTag(this.subChartTag(index));
                this.getContentBG().addView(chartView);
            }
        } else if (count < this.subChartCount) {
            for (int index = count; index < this.subChartCount; index++) {
                LinearLayout unitView = (LinearLayout)this.getContentBG().findViewWithTag(this.subChartTag(index));
                this.getContentBG().removeView(unitView);
                this.getContentBG().invalidate();
            }
        }
        this.subChartCount = count;
    }

    private LinearLayout getContentBG() {
        // Looked up on every call, so callers always get the content layout of the currently
        // inflated layout.
        return (LinearLayout)findViewById(R.id.ChartOtherActivityContent);
    }

    private String subChartTag(int index) {
        return this.SubChartTagBase + String.format("%d", index);
    }

    private View getSubChart(int index) {
        return this.getContentBG().findViewWithTag(this.subChartTag(index));
    }

    /**
     * Each data point carries two series, chosen with setQueryIndex: 0 for times and 1 for hours
     * or amount. For each series this method clones a line, computes average, min and max without
     * today's entry, fills the labels, and finally sets the chart maximum.
     */
    private void showSubStats(View chartView,
                              ArrayList<? extends ChartViewDataInterface> data,
                              ChartOtherActivityStatsItem.OtherActivityStatsType statsType,
                              ChartViewParams params) {
        log.entry("showSubStats");
        TextView averageTimesTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityTimesAverage);
        TextView maxTimesTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityTimesMax);
        TextView minTimesTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityTimesMin);
        TextView averageTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityHoursAverage);
        TextView maxTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityHoursMax);
        TextView minTextView = (TextView)chartView.findViewById(R.id.ChartOtherActivityHoursMin);

        // With no data all labels are blanked, no lines are added, and the chart falls back to a
        // maximum of 8.
        if (data == null || data.size() == 0) {
            averageTimesTextView.setText("");
            maxTimesTextView.setText("");
            minTimesTextView.setText("");
            averageTextView.setText("");
            maxTextView.setText("");
            minTextView.setText("");
            params.chartMaxValue = 8;
            return;
        }

        // Selects the times series before cloning, so the first line and the getStatData calls
        // below read times.
        for (ChartViewDataInterface item : data) {
            item.setQueryIndex(0);
        }

        BTLineChartData timesData = new BTLineChartData();
        timesData.dataList = Utility.cloneLineViewData(data, this.getContext());
        // The times line is added first and the hours or amount line second; showChart adds them
        // in this order.
        timesData.lineColor = this.getResources().getColor(R.color.others_green);
        timesData.lineWidth = this.getResources().getDimensionPixelSize(R.dimen.chart_line_width);
        params.lineChartDataList.add(timesData);

        // Today's entry is left out of the stats and only counts toward the chart maximum
        ChartViewDataInterface todayStats = data.get(data.size() - 1);
        float todayTimesData = 0;
        ArrayList<? extends ChartViewDataInterface> pastData = data;
        // Only the last entry is checked, since it is the only one that can be today; when it is
        // not today, pastData is the whole list and todayTimesData stays 0.
        if (BTDateTime.isSameDay(new Date(), todayStats.getDay())) {
            pastData = new ArrayList<>(data.subList(0, data.size() - 1));
            todayTimesData = todayStats.getStatData(this.getContext());
        }
        StatData timesStat = Utility.getStat(pastData, this.getContext());
        // Keeps the larger of today's value and the past maximum: with a past max of 5, a today
        // value of 7 stays 7 and a today value of 3 becomes 5.
        if (!(todayTimesData > timesStat.max)) {
            todayTimesData = timesStat.max;
        }

        // The average, max and min are truncated to int before formatting, so an average of 2.8 is
        // shown as 2.
        averageTimesTextView.setText(String.format(BTDateTime.timesStringShowZero(this.getContext(), (int)timesStat.average)));
        maxTimesTextView.setText(String.format(BTDateTime.timesStringShowZero(this.getContext(), (int)timesStat.max)));
        minTimesTextView.setText(String.format(BTDateTime.timesStringShowZero(this.getContext(), (int)timesStat.min)));

        // Switches every point to the second series, so the next clone and the stats below read
        // hours or amount.
        for (ChartViewDataInterface item : data) {
            item.setQueryIndex(1);
        }

        BTLineChartData hoursData = new BTLineChartData();
        hoursData.dataList = Utility.cloneLineViewData(data, this.getContext());
        hoursData.lineColor = this.getResources().getColor(R.color.diaper_blue);
        hoursData.lineWidth = this.getResources().getDimensionPixelSize(R.dimen.chart_line_width);
        params.lineChartDataList.add(hoursData);

        // The same today handling as for times, done again because getStatData now returns the
        // second series.
        todayStats = data.get(data.size() - 1);
        float todayHoursData = 0;
        pastData = data;
        if (BTDateTime.isSameDay(new Date(), todayStats.getDay())) {
            pastData = new ArrayList<>(data.subList(0, data.size() - 1));
            todayHoursData = todayStats.getStatData(this.getContext());
        }

        StatData hoursStat = Utility.getStat(pastData, this.getContext());
        if (!(todayHoursData > hoursStat.max)) {
            todayHoursData = hoursStat.max;
        }

        // Other-activity values are formatted as durations, and medication amounts with two
        // decimals, so 2.5 is shown as "2.50".
        switch (statsType) {
            case OtherActivityStatsTypeOtherActivity:
                averageTextView.setText(BTDateTime.durationShortString(this.getContext(), (int)hoursStat.average));
                maxTextView.setText(BTDateTime.durationShortString(this.getContext(), (int)hoursStat.max));
                minTextView.setText(BTDateTime.durationShortString(this.getContext(), (int)hoursStat.min));
                break;

            case OtherActivityStatsTypeMedication:
                averageTextView.setText(String.format("%.2f", hoursStat.average));
                maxTextView.setText(String.format("%.2f", hoursStat.max));
                minTextView.setText(String.format("%.2f", hoursStat.min));
                break;
        }

        // The axis maximum is the rounded-up times maximum, raised if the second series needs more
        // room. For medication with times 3 and an amount of 2.5 it stays 3; for other activity
        // with times 3 and a value of 250, 250 / 60 is about 4.17, which gives 5.
        int timesMax = (int)Math.ceil(todayTimesData);
        switch (statsType) {
            case OtherActivityStatsTypeMedication:
                if (timesMax < todayHoursData) {
                    timesMax = (int)Math.ceil(todayHoursData);
                }
                break;

            case OtherActivityStatsTypeOtherActivity:
                if (timesMax < todayHoursData / 60) {
                    timesMax = (int)Math.ceil(todayHoursData / 60);
                }
                break;
        }
        params.chartMaxValue = timesMax;
    }

    private void showChart(View chartView, ChartViewParams params) {
        // Applies the review day, period, maximum and each line from params to the item's chart
        // view, in list order.
        ChartBaseView chartBaseView = (ChartBaseView)chartView.findViewById(R.id.ChartOtherActivityChart);
        chartBaseView.setReviewDay(params.chartReviewDay);
        chartBaseView.setPeriodType(params.chartPeriodType);
        chartBaseView.setMax(params.chartMaxValue);
        for (BTLineChartData chart : params.lineChartDataList) {
            chartBaseView.addLineChartData(chart);
        }
    }

}
