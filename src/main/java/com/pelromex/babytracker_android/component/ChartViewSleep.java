/*
 * Shows a baby's sleep figures for the chosen period next to the period before it, plus a line
 * chart of hours and a bar chart of the sleep pattern. loadData writes the period labels and asks
 * the database service asynchronously for sleep stats. The callback fills the two stat columns and
 * then rebuilds both charts through loadChart. showSleepStats for the current period must run
 * before loadChart, because it sets maxValue, which loadChart uses as the chart's upper bound. The
 * chartParams and patternParams built there are shared with the tap handlers, which pass them to
 * the full-chart listener, and with getReportParam, which also reads the displayed stat texts back
 * into report HTML.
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
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartReportChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartReportItemParam;
import com.pelromex.babytracker_android.data_objects.ChartSleepStats;
import com.pelromex.babytracker_android.data_objects.ChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.StatData;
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

public class ChartViewSleep extends ChartViewBase {
    static final XLogger log = XLoggerFactory.getXLogger(ChartViewSleep.class);

    /**
     * Line-chart setup rebuilt on every loadChart; a tap on the hours chart and the report both
     * hand out whichever instance was built last.
     */
    private ChartViewParams chartParams;
    private ChartViewParams patternParams;
    /**
     * Upper bound for the hours chart: the ceiling of the current period's largest daily value
     * divided by 60. It stays unchanged when a stats list is empty, and loadChart turns 0 into 15.
     */
    private int maxValue = 0;

    public ChartViewSleep(Context context) {
        super(context);
    }

    public ChartViewSleep(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_sleep;
    }

    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeSleep;
    }

    @Override
    public ChartViewType getRealChartViewType() {
        return ChartViewType.ChartViewTypeSleep;
    }

    @Override
    public void initChildView(View v) {
        log.entry("initChildView");
        // Swipes on the hours chart are forwarded to the listener so the page can change period,
        // and a tap opens the full chart with the current chartParams.
        ChartBaseView BTChartView = (ChartBaseView)v.findViewById(R.id.ChartSleepChart);
        BTChartView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            public void onSwipeRight() {
                if (listener != null)
                    listener.onSwipeRight();
            }
            public void onSwipeLeft() {
                if (listener != null)
                    listener.onSwipeLeft();
            }
            public void onClick() {
                if (listener != null)
                    listener.showFullChartView(chartParams);
            }
        });

        // The pattern chart has the same swipe handling, but a tap opens the full view with
        // patternParams.
        BTChartView = (ChartBaseView)findViewById(R.id.ChartSleepPattern);
        BTChartView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            public void onSwipeRight() {
                if (listener != null)
                    listener.onSwipeRight();
            }
            public void onSwipeLeft() {
                if (listener != null)
                    listener.onSwipeLeft();
            }
            public void onClick() {
                if (listener != null)
                    listener.showFullChartView(patternParams);
            }
        });

        // The stats table forwards only swipes; its empty onClick makes taps on it do nothing.
        TableLayout statsTableLayout = v.findViewById(R.id.ChartSleepTL);
        statsTableLayout.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            public void onSwipeRight() {
                if (listener != null)
                    listener.onSwipeRight();
            }
            public void onSwipeLeft() {
                if (listener != null)
                    listener.onSwipeLeft();
            }
            public void onClick() {
            }
        });

        // Labels the two stat columns from the inherited reviewDay and periodType before any data
        // arrives.
        showPeriod(v);
    }

    @Override
    public ArrayList<ChartReportItemParam> getReportParam() {
        log.entry("getReportParam");
        ChartReportItemParam param = new ChartReportItemParam();

        TextView average = (TextView)findViewById(R.id.ChartSleepPrevAverage);
        TextView max = (TextView)findViewById(R.id.ChartSleepPrevMax);
        TextView min = (TextView)findViewById(R.id.ChartSleepPrevMin);
        TextView average1 = (TextView)findViewById(R.id.ChartSleepAverage);
        TextView max1 = (TextView)findViewById(R.id.ChartSleepMax);
        TextView min1 = (TextView)findViewById(R.id.ChartSleepMin);

        // Rows are: a header (per-day label, previous period, current period), then average, min
        // and max, each with the previous value before the current one, separated by rule rows.
        param.statInfoHtml =
                "<table width=\"1000\" border=0 align=\"center\"   cellpadding=0   cellspacing=0   bordercolor= \"#CCCCCC\" \n" +
                        "style= \"border-collapse:collapse \">\n" +
                        "  <tr>\n" +
                        "    <td>&nbsp;</td>\n" +
                        "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.per_day) + "" +
                        "</font></div></td>\n" +
                        "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + BTDateTime.prevPeriodString(reviewDay, periodType) + "</font>  </div></td>\n" +
                        "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + BTDateTime.currentPeriodString(reviewDay, periodType) + "</font></div></td>\n" +
                        "    <td>&nbsp;</td>\n" +
                        "  </tr>\n" +
                        "  <tr>\n" +
                        "    <td height=\"2px\" colspan=\"5\"><hr size=\"1\" noshade=\"noshade\" />\n" +
                        "</td>\n" +
                        "  </tr>" +
                        "<tr>\n" +
                        "    <td>&nbsp;</td>\n" +
                        "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.average) + "</font></div></td>\n" +
                        "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + average.getText().toString() + "</font></div></td>\n" +
                        "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + average1.getText().toString() + "</font></div></td>\n" +
                        "    <td>&nbsp;</td>\n" +
                        "  </tr>\n" +
                        "  <tr>\n" +
                        "    <td colspan=\"5\"><hr size=\"1\" noshade=\"noshade\" /></td>\n" +
                        "  </tr>" +
                        "<tr>\n" +
                        "    <td>&nbsp;</td>\n" +
                        "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.min) + "</font></div></td>\n" +
                        "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + min.getText().toString() + "</font></div></td>\n" +
                        "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + min1.getText().toString() + "</font></div></td>\n" +
                        "    <td>&nbsp;</td>\n" +
                        "  </tr>\n" +
                        "  <tr>\n" +
                        "    <td colspan=\"5\"><hr size=\"1\" noshade=\"noshade\" /></td>\n" +
                        "  </tr>" +
                        "<tr>\n" +
                        "    <td>&nbsp;</td>\n" +
                        "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.max) + "</font></div></td>\n" +
                        "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + max.getText().toString() + "</font></div></td>\n" +
                        "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" + max1.getText().toString() + "</font></div></td>\n" +
                        "    <td>&nbsp;</td>\n" +
                        "  </tr>\n" +
                        "</table>";

        param.chartList = new ArrayList<>();
        ChartReportChartViewParams chartParam = new ChartReportChartViewParams();
        chartParam.chartViewParams = chartParams;
        chartParam.chartTitleHtml =
                "<p>&nbsp;</p><table width=\"1000\" border=\"0\" align=\"center\">\n" +
                        "  <tr>\n" +
                        "    <td width=\"300\"><font class=\"reviewfont\" color=\"#BD4E85\">" +
                        getResources().getString(R.string.Hours) +
                        "</font></td>\n" +
                        "  </tr>\n" +
                        "</table>";
        param.chartList.add(chartParam);

        chartParam = new ChartReportChartViewParams();
        chartParam.chartViewParams = patternParams;
        chartParam.chartTitleHtml =
                "<p>&nbsp;</p><table width=\"1000\" border=\"0\" align=\"center\">\n" +
                        "  <tr>\n" +
                        "    <td width=\"300\"><font class=\"reviewfont\" color=\"#BD4E85\">" +
                        getResources().getString(R.string.Pattern) +
                        "</font></td>\n" +
                        "  </tr>\n" +
                        "</table>";
        param.chartList.add(chartParam);

        // The report gets a one-item list, with both charts attached to that single item.
        ArrayList<ChartReportItemParam> paramList = new ArrayList<>();
        paramList.add(param);
        return paramList;
    }

    private void showPeriod(View v) {
        TextView tv = v.findViewById(R.id.ChartSleepPrePeriod);
        tv.setText(BTDateTime.prevPeriodString(reviewDay, periodType));
        tv = v.findViewById(R.id.ChartSleepPeriod);
        tv.setText(BTDateTime.currentPeriodString(reviewDay, periodType));
    }

    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService dbService) {
        super.loadData(baby, reviewDay, periodType, dbService);
        log.entry("loadData");
        showPeriod(this);
        if (dbService == null) {
            if (listener != null)
                listener.onLoadDataDone();
            return;
        }

        // The query covers two ranges, the current period and the one before it, and both are
        // derived from the same reviewDay and periodType.
        Date dbStart = BTDateTime.periodStartTime(reviewDay, periodType);
        Date dbEnd = BTDateTime.periodEndTime(reviewDay, periodType);
        Date dbPrevStart = BTDateTime.periodPrevStartTime(reviewDay, periodType);
        Date dbPrevEnd = BTDateTime.periodPrevEndTime(reviewDay, periodType);

        // The listener hears completion before anything is drawn. A resultCode of 0 is treated as
        // success, with resultValue cast to ChartSleepStats; any other code clears the display.
        dbService.getChartSleepStatsForBabyAsync(baby, dbStart, dbEnd, dbPrevStart, dbPrevEnd, new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                if (listener != null)
                    listener.onLoadDataDone();
                if (result.resultCode == 0)
                    showStats((ChartSleepStats) result.resultValue);
                else
                    showEmptyStats();
            }
        }, null);
    }

    /**
     * Blanks both columns and rebuilds empty charts. The null lists return before maxValue is
     * touched, so the cleared hours chart keeps the bound from the previous load, or 15.
     */
    private void showEmptyStats() {
        log.entry("showEmptyStats");
        showSleepStats(null, false);
        showSleepStats(null, true);
        loadChart(null);
    }

    /**
     * The current list goes first so that maxValue is updated before loadChart reads it.
     */
    private void showStats(ChartSleepStats statData) {
        log.entry("showEmptyStats");
        showSleepStats(statData.statList, false);
        showSleepStats(statData.prevStatList, true);
        loadChart(statData);
    }

    /**
     * Fills the average/max/min TextViews of one column: prevData selects the previous-period
     * views, otherwise the current ones.
     */
    private void showSleepStats(ArrayList<StatSleepDailySummary> statList, boolean prevData) {
        log.entry("showSleepStats");
        TextView average, max, min;
        if (prevData) {
            average = (TextView)findViewById(R.id.ChartSleepPrevAverage);
            max = (TextView)findViewById(R.id.ChartSleepPrevMax);
            min = (TextView)findViewById(R.id.ChartSleepPrevMin);
        } else {
            average = (TextView)findViewById(R.id.ChartSleepAverage);
            max = (TextView)findViewById(R.id.ChartSleepMax);
            min = (TextView)findViewById(R.id.ChartSleepMin);
        }
        
        // A null or empty list blanks the column and returns early, so maxValue is not
        // recalculated.
        if (statList == null || statList.size() == 0) {
            average.setText("");
            max.setText("");
            min.setText("");
            return;
        }

        // Float.MIN_VALUE is the smallest positive float, not a negative one. If the last entry is
        // for today, its value becomes curMax and it is dropped from the list, so today's
        // unfinished day is left out of average, min and max. A null last entry makes the whole
        // list null for getStat.
        float curMax = Float.MIN_VALUE;
        StatSleepDailySummary curData = statList.get(statList.size() - 1);
        if (curData != null) {
            if (BTDateTime.isSameDay(new Date(), curData.getDay())) {
                curMax = curData.getStatData(getContext());
                statList = new ArrayList<StatSleepDailySummary>(statList.subList(0, statList.size() - 1));
            }
        } else
            statList = null;

        StatData stat = Utility.getStat(statList, getContext());
        // The chart bound covers whichever is larger, today's value or the largest of the
        // remaining days. For example, today 600 and stat.max 540 keep curMax at 600, giving
        // maxValue = ceil(600 / 60.0) = 10.
        if (!(curMax > stat.max))
            curMax = stat.max;

        // Values are cast to int before formatting, so fractional parts of the average are
        // dropped.
        average.setText(BTDateTime.durationShortString(getContext(),(int)stat.average));
        max.setText(BTDateTime.durationShortString(getContext(),(int)stat.max));
        min.setText(BTDateTime.durationShortString(getContext(),(int)stat.min));

        if (!prevData) // use current period max to calculate chart max value
            maxValue = (int)Math.ceil(curMax / 60.0);
    }

    /**
     * Resets both charts on every call: it builds fresh params, applies review day, period and
     * bound, and clears old series. Then it adds a series only where the stats hold data, so a
     * null statData leaves both charts empty.
     */
    private void loadChart(ChartSleepStats statData) {
        log.entry("loadChart");
        // initial data
        chartParams = new ChartViewParams();
        chartParams.titleLayoutID = R.layout.chart_sleep_chart_title;
        chartParams.chartReviewDay = reviewDay;
        chartParams.chartPeriodType = periodType;
        int max = maxValue;
        // A zero or Integer.MIN_VALUE bound becomes 15. The 15 is also stored in maxValue, so
        // later loads that skip the recalculation start from 15 too.
        if (max == 0 || max == Integer.MIN_VALUE)
            max = maxValue = 15;
        chartParams.chartMaxValue = max;

        ChartBaseView BTChartView = (ChartBaseView)findViewById(R.id.ChartSleepChart);
        BTChartView.setReviewDay(chartParams.chartReviewDay);
        BTChartView.setPeriodType(chartParams.chartPeriodType);
        BTChartView.setMax(chartParams.chartMaxValue);
        BTChartView.clearLineChartData();

        // initial pattern data
        patternParams = new ChartViewParams();
        patternParams.titleLayoutID = R.layout.chart_sleep_pattern_title;
        patternParams.chartReviewDay = reviewDay;
        patternParams.chartPeriodType = periodType;
        // Marks the pattern chart's y axis as time of day rather than a quantity.
        patternParams.chartYIsTime = true;

        BTChartView = (ChartBaseView)findViewById(R.id.ChartSleepPattern);
        BTChartView.setReviewDay(patternParams.chartReviewDay);
        BTChartView.setPeriodType(patternParams.chartPeriodType);
        BTChartView.clearBarChartData();

        if (statData == null)
            return;

        // Both charts draw in the theme's sleeping colour, taken from the attribute in the current
        // context.
        int sleepColor = Utility.getAttributeColor(R.attr.text_sleeping_green, getContext());

        // The hours series is added only for a non-empty current list, built from cloned view data
        // with the dimension resource for line width.
        if (statData.statList != null && statData.statList.size() > 0) {
            BTLineChartData curData = new BTLineChartData();
            curData.dataList = Utility.cloneLineViewData(statData.statList, getContext());
            curData.lineColor = sleepColor;
            curData.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_line_width);
            chartParams.lineChartDataList.add(curData);
        }

        if (statData.patternItemList != null && statData.patternItemList.size() > 0) {
            BTBarChartData curData = new BTBarChartData();
            curData.dataList = Utility.cloneBarViewData(statData.patternItemList, getContext());
            curData.barColor = sleepColor;
            patternParams.barChartDataList.add(curData);
        }

        // Series are pushed into the views only after the params lists are filled, so the views,
        // the full-chart view and the report all show the same data.
        for (BTLineChartData data : chartParams.lineChartDataList) {
            BTChartView = (ChartBaseView) findViewById(R.id.ChartSleepChart);
            BTChartView.addLineChartData(data);
        }

        for (BTBarChartData data : patternParams.barChartDataList) {
            BTChartView = (ChartBaseView) findViewById(R.id.ChartSleepPattern);
            BTChartView.addBarChartData(data);
        }
    }
}
