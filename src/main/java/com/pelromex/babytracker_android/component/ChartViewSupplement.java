/*
 * Shows per-supplement feeding statistics for a baby over a review period and the period before
 * it, and turns them into report HTML. loadData asks the database service asynchronously for both
 * periods' stats, and the callback passes them to showStats. showStats rebuilds one inflated
 * sub-chart view per supplement and fills in its title, period labels, average/min/max figures and
 * line chart. Each sub-chart is found by a string tag built from its index, and chartList holds
 * that sub-chart's chart parameters at the same index, so taps and getReportParam can pair a view
 * with its parameters.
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
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartReportChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartReportItemParam;
import com.pelromex.babytracker_android.data_objects.ChartSupplementStats;
import com.pelromex.babytracker_android.data_objects.ChartSupplementStatsItem;
import com.pelromex.babytracker_android.data_objects.ChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatSupplementDailySummary;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Supplies ChartViewBase with its layout and chart type, and fills the layout's
 * ChartSupplementContent container with sub-charts.
 */
public class ChartViewSupplement extends ChartViewBase {
    static final XLogger log = XLoggerFactory.getXLogger(ChartViewSupplement.class);

    /**
     * Prefix of the tags that identify sub-chart views; index 2 gives "SubChartTagBase2".
     */
    private final String SubChartTagBase = "SubChartTagBase";
    /**
     * Number of sub-chart views now attached to the content container, tagged 0 to
     * subChartCount-1; only setupSubCharts changes it, and it must stay in step with the views.
     */
    private int subChartCount = 0;
    /**
     * Chart maximum passed from showSubStats to showChart for the sub-chart being filled; between
     * items it still holds the previous supplement's value, so it must be set before showChart
     * reads it.
     */
    private int maxValue = 0;
    /**
     * Chart parameters for each sub-chart, in the same order as the sub-chart tags; loadData
     * clears it and showChart appends to it, so entry i belongs to the view tagged i.
     */
    private ArrayList<ChartViewParams> chartList = new ArrayList<>();

    public ChartViewSupplement(Context context) {
        super(context);
    }
    public ChartViewSupplement(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_supplement;
    }

    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeFeedingSupplement;
    }
    /**
     * The real type and the reported type are the same for this chart.
     */
    @Override
    public ChartViewType getRealChartViewType() {
        return ChartViewType.ChartViewTypeFeedingSupplement;
    }

    @Override
    public void initChildView(View view) {
    }

    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService dbService) {
        super.loadData(baby, reviewDay, periodType, dbService);

        log.entry("loadData");

        // chartList is emptied before the query so that showChart can append fresh entries
        // matching the sub-chart indexes that showStats rebuilds.
        clearAllCharts();

        // Without a database service nothing is queried; the listener is still told that loading
        // is done, and any sub-chart views already shown are left as they were.
        if (dbService == null) {
            if (listener != null) {
                listener.onLoadDataDone();
            }
            return;
        }
        // Queries the stats for the current period and for the previous period in one asynchronous
        // call; BTDateTime derives all four bounds from the review day and period type.
        dbService.getChartSuppplementStatsForBabyAsync(baby, BTDateTime.periodStartTime(reviewDay, periodType),
                BTDateTime.periodEndTime(reviewDay, periodType),
                BTDateTime.periodPrevStartTime(reviewDay, periodType),
                BTDateTime.periodPrevEndTime(reviewDay, periodType),
                new DatabaseCallback() {
                    @Override
                    public void DatabaseDone(DatabaseResult result) {
                        // The listener is told loading has finished before the views are filled,
                        // whether or not the query succeeded.
                        if (listener != null) {
                            listener.onLoadDataDone();
                        }
                        // A nonzero result code means failure, and showStats(null) then removes
                        // every sub-chart.
                        if (result.resultCode != 0) {
                            showStats(null);
                        }
                        else {
                            ChartSupplementStats stats = (ChartSupplementStats)result.resultValue;
                            showStats(stats);
                        }
                    }
                }, null
        );
    }

    @Override
    public ArrayList<ChartReportItemParam> getReportParam()
    {
        log.entry("getReportParam");
        ArrayList<ChartReportItemParam> paramList = new ArrayList<>();

        int index = 0;
        for (ChartViewParams p : chartList) {
            ChartReportItemParam ip = new ChartReportItemParam();

            // The view is looked up by the same index as the chartList entry; this holds because
            // showStats fills the views and showChart appends the entries in the same order.
            View chartView = getSubChart(index);

            TextView supplementName = chartView.findViewById(R.id.ChartSupplementSupplementName);
            TextView unit = chartView.findViewById(R.id.ChartSupplementUnit);

            TextView avg_previous_day = chartView.findViewById(R.id.ChartSupplementPrevAverage);
            TextView max_previous_day = chartView.findViewById(R.id.ChartSupplementPrevMax);
            TextView min_previous_day = chartView.findViewById(R.id.ChartSupplementPrevMin);

            TextView avg_current_day = chartView.findViewById(R.id.ChartSupplementAverage);
            TextView max_current_day = chartView.findViewById(R.id.ChartSupplementMax);
            TextView min_current_day = chartView.findViewById(R.id.ChartSupplementMin);

            StringBuilder describe = new StringBuilder();
            // separator line between consecutive supplements
            if (index > 0) {
                describe.append("<table width=\"1000\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" >\n" +
                        "  <tr>\n" +
                        "    <td height=\"2px\"><hr size=\"1\" noshade=\"noshade\" />\n" +
                        "</td>\n" +
                        "  </tr>\n" +
                        "</table>\n" +
                        "<p>&nbsp;</p>");
            }
            // The table has a label column, then the previous-period column, then the current one;
            // the per-day header row and the average, min and max rows all follow that order.
            describe.append("<table width=\"1000\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" >\n" +
                    "  <tr>\n" +
                    "    <td><font class=\"subtitlefont\">");
            describe.append(supplementName.getText().toString());
            describe.append("</font></td>\n" +
                    "    <td><div align=\"right\"><font class=\"titledatefont\">");
            describe.append(unit.getText().toString());
            describe.append("</font></div></td>\n" +
                    "  </tr>\n" +
                    "</table>\n" +
                    "<p>&nbsp;</p><table width=\"1000\" border=0 align=\"center\"   cellpadding=0   cellspacing=0   bordercolor= \"#CCCCCC\" \n" +
                    "style= \"border-collapse:collapse \">\n" +
                    "  <tr>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">");
            describe.append(getResources().getString(R.string.per_day));
            describe.append("</font></div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">");
            describe.append(BTDateTime.prevPeriodString(reviewDay, periodType));
            describe.append("</font>  </div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">");
            describe.append(BTDateTime.currentPeriodString(reviewDay, periodType));
            describe.append("</font></div></td>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "  </tr>\n" +
                    "  <tr>\n" +
                    "    <td height=\"2px\" colspan=\"5\"><hr size=\"1\" noshade=\"noshade\" />\n" +
                    "</td>\n" +
                    "  </tr><tr>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">");
            describe.append(getResources().getString(R.string.average));
            describe.append("</font></div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">");
            describe.append(avg_previous_day.getText().toString());
            describe.append("</font></div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">");
            describe.append(avg_current_day.getText().toString());
            describe.append("</font></div></td>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "  </tr>\n" +
                    "  <tr>\n" +
                    "    <td colspan=\"5\"><hr size=\"1\" noshade=\"noshade\" /></td>\n" +
                    "  </tr><tr>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">");
            describe.append(getResources().getString(R.string.min));
            describe.append("</font></div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">");
            describe.append(min_previous_day.getText().toString());
            describe.append("</font></div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">");
            describe.append(min_current_day.getText().toString());
            describe.append("</font></div></td>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "  </tr>\n" +
                    "  <tr>\n" +
                    "    <td colspan=\"5\"><hr size=\"1\" noshade=\"noshade\" /></td>\n" +
                    "  </tr><tr>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">");
            describe.append(getResources().getString(R.string.max));
            describe.append("</font></div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">");
            describe.append(max_previous_day.getText().toString());
            describe.append("</font></div></td>\n" +
                    "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">");
            describe.append(max_current_day.getText().toString());
            describe.append("</font></div></td>\n" +
                    "    <td>&nbsp;</td>\n" +
                    "  </tr>\n" +
                    "</table>");

            ip.statInfoHtml = describe.toString();
            // Each report item carries exactly one chart.
            ip.chartList = new ArrayList<>();

            ChartReportChartViewParams chartParam = new ChartReportChartViewParams();
            chartParam.chartViewParams = p;

            String chartTitle = "<p>&nbsp;</p><table width=\"1000\" border=\"0\" align=\"center\">\n" +
                    "  <tr>\n" +
                    "    <td width=\"300\"><font class=\"reviewfont\" color=\"#BD4E85\">" + getResources().getString(R.string.Amount) + "</font></td>\n" +
                    "  </tr>\n" +
                    "</table>";
            chartParam.chartTitleHtml = chartTitle;

            ip.chartList.add(chartParam);
            paramList.add(ip);
            index++;
        }

        return paramList;
    }

    private void clearAllCharts() {
        chartList.clear();
    }

    private LinearLayout getContentBG() {
        return (LinearLayout) findViewById(R.id.ChartSupplementContent);
    }

    /**
     * A null stats object removes every sub-chart. Otherwise all existing sub-charts are dropped
     * and one fresh view is inflated per supplement, so no view keeps text or line data from an
     * earlier load.
     */
    private void showStats(final ChartSupplementStats stats) {
        log.entry("showStats");

        if (stats == null) {
            setupSubCharts(0);
            return;
        }

        // Shrinking to zero first forces new views even when the supplement count is unchanged,
        // because setupSubCharts only inflates indexes at or above subChartCount.
        setupSubCharts(0);
        setupSubCharts(stats.supplementStatsList.size());

        int index = 0;
        // Views and chartList entries are both filled in list order, so index i in each refers to
        // the same supplement.
        for (ChartSupplementStatsItem stat : stats.supplementStatsList) {
            View subChart = getSubChart(index);
            showStatsItem(subChart, stat);
            index++;
        }
    }

    /**
     * Grows or shrinks the container to exactly count sub-chart views tagged by index, then
     * records count. Going from 1 to 3 inflates tags 1 and 2; going from 3 to 1 removes tags 1 and
     * 2; tag 0 stays in both cases.
     */
    private void setupSubCharts(int count) {
        log.entry("setupSubCharts");
        if (count > subChartCount) {
            for (int i = subChartCount; i < count; i++) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflated with attachToRoot false so the view gets its listener and tag before
                // addView attaches it.
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.chart_supplement_unit, getContentBG(), false);

                // The loop index is copied into a final local so each view's tap handler keeps its
                // own position.
                final int statsIndex = i;
                view.setOnTouchListener(new OnSwipeTouchListener(getContext()) {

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

                    @Override
                    public void onClick() {
                        // The size check ignores taps on a view whose chartList entry is absent,
                        // for example after a new load has cleared chartList but before its result
                        // arrives.
                        if (listener != null && statsIndex < chartList.size()) {
                            listener.showFullChartView(chartList.get(statsIndex));
                        }
                    }
                });
                // This tag is how getSubChart, getReportParam and the shrinking branch find the
                // view again.
                view.setTag(subChartTag(i));
                getContentBG().addView(view);
            }
        }
        else if (count < subChartCount) {
            // Views are removed by tag from count upward, which relies on tags 0 to
            // subChartCount-1 all being present.
            for (int i = count; i < subChartCount; i++) {
                LinearLayout lv = getContentBG().findViewWithTag(subChartTag(i));
                getContentBG().removeView(lv);
                getContentBG().invalidate();
            }
        }

        subChartCount = count;
    }

    private String subChartTag(int index) {
        return SubChartTagBase + String.format("%d", index);
    }

    private View getSubChart(int index) {
        return getContentBG().findViewWithTag(subChartTag(index));
    }

    /**
     * Order matters here: the current-period showSubStats call sets maxValue, which showChart
     * reads right after, while the previous-period call leaves maxValue alone and so may sit
     * between them.
     */
    private void showStatsItem(View subview, ChartSupplementStatsItem stats) {
        log.entry("showStatsItem");
        showTitle(subview, stats);
        showPeriod(subview);
        showSubStats(subview, stats.dataList, false);
        showSubStats(subview, stats.prevDataList, true);
        showChart(subview, stats.dataList);
    }

    /**
     * Maps the fixed English supplement names to localized string resources and returns any other
     * name unchanged; a null name would throw, since equals is called on it.
     */
    private String localizedName(String name) {
        if (name.equals("Cereal")) {
            return getContext().getString(R.string.Cereal);
        }
        else if (name.equals("Finger Foods")) {
            return getContext().getString(R.string.finger_foods);
        }
        else if (name.equals("Fruit")) {
            return getContext().getString(R.string.Fruit);
        }
        else if (name.equals("Juice")) {
            return getContext().getString(R.string.Juice);
        }
        else if (name.equals("Meat")) {
            return getContext().getString(R.string.Meat);
        }
        else if (name.equals("Milk")) {
            return getContext().getString(R.string.Milk);
        }
        else if (name.equals("Veggies")) {
            return getContext().getString(R.string.Veggies);
        }
        else if (name.equals("Vitamins")) {
            return getContext().getString(R.string.Vitamins);
        }
        else if (name.equals("Water")) {
            return getContext().getString(R.string.Water);
        }
        return name;
    }
    private void showTitle(View subview, ChartSupplementStatsItem stats) {
        log.entry("showTitle");

        TextView supplementName = subview.findViewById(R.id.ChartSupplementSupplementName);
        TextView unit = subview.findViewById(R.id.ChartSupplementUnit);

        supplementName.setText(localizedName(stats.name));
        unit.setText(stats.unit);
    }

    private void showPeriod(View subview) {
        log.entry("showPeriod");

        TextView period = subview.findViewById(R.id.ChartSupplementPeriod);
        TextView prev_period = subview.findViewById(R.id.ChartSupplementPrevPeriod);

        period.setText(BTDateTime.currentPeriodString(reviewDay, periodType));
        prev_period.setText(BTDateTime.prevPeriodString(reviewDay, periodType));
    }

    /**
     * Fills one period's average, max and min texts to two decimals, leaving out a last entry that
     * falls on today. Null or empty stats blank the three texts and return without touching
     * maxValue.
     */
    private void showSubStats(View subview, ArrayList<StatSupplementDailySummary> stats, boolean showPrev) {
        log.entry("showSubStats");

        TextView avg;
        TextView max;
        TextView min;

        if (showPrev) {
            avg = subview.findViewById(R.id.ChartSupplementPrevAverage);
            max = subview.findViewById(R.id.ChartSupplementPrevMax);
            min = subview.findViewById(R.id.ChartSupplementPrevMin);
        }
        else {
            avg = subview.findViewById(R.id.ChartSupplementAverage);
            max = subview.findViewById(R.id.ChartSupplementMax);
            min = subview.findViewById(R.id.ChartSupplementMin);
        }

        if (stats == null || stats.size() == 0) {
            avg.setText("");
            max.setText("");
            min.setText("");
            return;
        }

        // Only the last entry is checked for today, so the code expects the list in day order with
        // any entry for today at the end.
        StatSupplementDailySummary todayItem = stats.get(stats.size()-1);
        float todayMax = 0;
        if (todayItem != null) {
            Date today = new Date();
            // today's partial total is left out of the statistics but still counts for the chart maximum
            if (BTDateTime.isSameDay(today, todayItem.getDay())) {
                todayMax = todayItem.getStatData(getContext());

                // The sub-list is copied into a new list so the caller's list is not changed;
                // reassigning the parameter leaves showChart's list, which still holds today's
                // point, untouched.
                List<StatSupplementDailySummary> firstPart = stats.subList(0, stats.size() - 1);
                ArrayList<StatSupplementDailySummary> statsWithoutToday = new ArrayList<StatSupplementDailySummary>(firstPart);
                stats = statsWithoutToday;
            }
        }
        else {
            // A null last entry makes the whole list count as missing for Utility.getStat.
            stats = null;
        }
        StatData data = Utility.getStat(stats, getContext());

        // String.format uses the default locale, so the decimal separator follows the device
        // language.
        avg.setText(String.format("%.2f",data.average));
        max.setText(String.format("%.2f",data.max));
        min.setText(String.format("%.2f",data.min));

        // Example: todayMax 7.3 and data.max 5.0 give ceil(7.3) = 8; only the current period's
        // value becomes the chart maximum.
        int theMax = (int) Math.ceil(todayMax > data.max ? todayMax : data.max);
        if (!showPrev) {
            maxValue = theMax;
        }
    }

    /**
     * Sets up the sub-view's line chart for the current period and appends its parameters to
     * chartList at this sub-chart's index.
     */
    private void showChart(View subview, ArrayList<StatSupplementDailySummary> stats) {
        log.entry("showChart");

        ChartViewParams chartViewParams = new ChartViewParams();
        chartViewParams.titleLayoutID = R.layout.chart_supplement_chart_title;
        chartViewParams.chartReviewDay = reviewDay;
        chartViewParams.chartPeriodType = periodType;
        // A max of 0 or Integer.MIN_VALUE falls back to 15; the result is written back so maxValue
        // matches what the chart uses.
        chartViewParams.chartMaxValue = (maxValue == 0 || maxValue == Integer.MIN_VALUE) ? 15 : maxValue;
        maxValue = chartViewParams.chartMaxValue;

        ChartBaseView chartView = subview.findViewById(R.id.ChartSupplementChart);

        chartView.setReviewDay(chartViewParams.chartReviewDay);
        chartView.setPeriodType(chartViewParams.chartPeriodType);
        chartView.setMax(chartViewParams.chartMaxValue);

        BTLineChartData lineData = new BTLineChartData();

        int attrColor = Utility.getAttributeColor(R.attr.text_feeding_orange, getContext());
        // The chart gets the full list with today's entry included, because showSubStats dropped
        // that entry only from its own copy.
        lineData.dataList = Utility.cloneLineViewData(stats, getContext());
        lineData.lineColor = attrColor;
        lineData.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_line_width);

        // The same line data object goes into the stored parameters and into the chart view, so
        // the parameters describe the line the sub-chart draws.
        chartViewParams.lineChartDataList.add(lineData);
        chartView.addLineChartData(lineData);

        chartList.add(chartViewParams);
    }
}
