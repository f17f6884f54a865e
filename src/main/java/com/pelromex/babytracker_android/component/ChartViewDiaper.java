/*
 * Shows a diaper chart page for one period: a bar chart of daily wet, dirty and mixed counts, and
 * a table of average, minimum and maximum for each type and for the total. loadData asks the
 * database service for daily summaries asynchronously. Its callback passes them to showStats, or
 * calls showEmptyStats when the result code is not 0, and both paths end in loadChart, which
 * rebuilds chartViewParams and the bars. totalMax is written by showStats and read by loadChart to
 * scale the y axis. getReportParam reads back the text already in the table views and the last
 * chartViewParams, so it reflects whichever load finished last.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartReportChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartReportItemParam;
import com.pelromex.babytracker_android.data_objects.ChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatDiaperDailySummary;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * A chart page for diaper counts. The totalMax field holds the y-axis maximum that showStats
 * derives and loadChart applies; 0 means no usable maximum.
 */
public class ChartViewDiaper extends ChartViewBase {
    static final XLogger log = XLoggerFactory.getXLogger(ChartViewDiaper.class);

    //member variables
    private int totalMax = 0;
    /**
     * Replaced by a new object on each loadChart call and passed on when the chart is tapped and
     * in the report, so both see the series and maximum of the latest load. It is null until
     * loadChart first runs.
     */
    private ChartViewParams chartViewParams;

    //implementation
    public ChartViewDiaper(Context context) {
        super(context);
    }

    public ChartViewDiaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    //implementation of abstract or default function
    @Override
    protected int getLayoutID() {
        // The view for this page is built from this layout, and initChildView and the find calls
        // below expect its chart and table ids to be present.
        return R.layout.chart_daper;
    }

    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeDiaper;
    }

    @Override
    public ChartViewType getRealChartViewType() {
        return ChartViewType.ChartViewTypeDiaper;
    }
    @Override
    public void initChildView(View rootView) {
        //add listener to the barChart and Stats Table
        ChartBaseView chart = (ChartBaseView)rootView.findViewById(R.id.ChartDiaperChart);
        // Swipes on the bar chart are forwarded so the listener can page between periods. A tap
        // opens the full chart with the params built by the last loadChart.
        chart.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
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
                if (listener != null) {
                    // Passes the current chartViewParams reference, which may still be null if no
                    // load has finished yet.
                    listener.showFullChartView(chartViewParams);
                }
            }
        });

        TableLayout statTables = (TableLayout)rootView.findViewById(R.id.ChartDiaperTL);
        // Swipes on the stats table are forwarded the same way, so paging works from either area
        // of the page.
        statTables.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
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
            // Taps on the table do nothing; only the chart opens the full view.
            @Override
            public void onClick() {
            }
        });
    }
    @Override
    public void loadData(Baby baby, Date endDate, ChartPeriodType periodType, BTDatabaseService dbService) {
        // The base call runs before the null check, so it happens even when there is no database
        // service.
        super.loadData(baby, endDate, periodType, dbService);
        log.entry("loadData");

        // With no database service the listener is still told that loading is done, and the table
        // and chart keep their current contents.
        if (dbService == null) {
            if (listener != null) {
                listener.onLoadDataDone();
            }
            return;
        }

        // The query range is the whole period that contains endDate, with the period length set by
        // periodType.
        final Date startDate = BTDateTime.periodStartTime(endDate, periodType);
        final Date finalEndDate = BTDateTime.periodEndTime(endDate, periodType);
        DatabaseCallback p = new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                // The listener is told loading is done before the stats are drawn, and this
                // happens for both success and failure.
                if (listener != null) {
                    listener.onLoadDataDone();
                }
                if (result.resultCode == 0) {
                    // Any result code other than 0 clears the page. On success, resultValue must
                    // be an ArrayList of StatDiaperDailySummary, or this cast fails.
                    ArrayList<StatDiaperDailySummary> resultValue = (ArrayList<StatDiaperDailySummary>)result.resultValue;
                    showStats(resultValue);
                } else {
                    showEmptyStats();
                }
            }
        };

        // The query runs asynchronously, so the stats and chart change only when the callback
        // fires.
        dbService.getDiaperDailySummaryForBabyAsync(baby, startDate, finalEndDate, p, null);
    }

    @Override
    public ArrayList<ChartReportItemParam> getReportParam() {
        log.entry("getReportParam");
        // Builds one report item from the values currently shown in the table. If no load has
        // filled the views, their text goes into the report as it is.
        ChartReportItemParam reportParam = new ChartReportItemParam();
        TextView total_average = (TextView)findViewById(R.id.ChartDiaperTotalAverage);
        TextView total_max = (TextView)findViewById(R.id.ChartDiaperTotalMax);
        TextView total_min = (TextView)findViewById(R.id.ChartDiaperTotalMin);
        TextView wet_average = (TextView)findViewById(R.id.ChartDiaperWetAverage);
        TextView wet_max = (TextView)findViewById(R.id.ChartDiaperWetMax);
        TextView wet_min = (TextView)findViewById(R.id.ChartDiaperWetMin);
        TextView dirty_average = (TextView)findViewById(R.id.ChartDiaperDirtyAverage);
        TextView dirty_max = (TextView)findViewById(R.id.ChartDiaperDirtyMax);
        TextView dirty_min = (TextView)findViewById(R.id.ChartDiaperDirtyMin);
         TextView mixed_average = (TextView)findViewById(R.id.ChartDiaperMixedAverage);
        TextView mixed_max = (TextView)findViewById(R.id.ChartDiaperMixedMax);
        TextView mixed_min = (TextView)findViewById(R.id.ChartDiaperMixedMin);
        // Produces a seven-column HTML table: a blank spacer column on each side, then a label
        // column and the Wet, Dirty, Mixed and Total columns. It has a header row and then rows
        // for average, min and max, separated by rules. Each cell copies the text of the matching
        // TextView.
        reportParam.statInfoHtml = "<table width=\"1000\" border=0 align=\"center\"  " +
                " cellpadding=0  " +
                " cellspacing=0  " +
                " bordercolor= \"#CCCCCC\" \n" +
                "style= \"border-collapse:collapse \">\n" +
                "  <tr>\n" +
                "    <td>&nbsp;</td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.per_day) + "</font></div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + getResources().getString(R.string.Wet) + "</font>  </div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + getResources().getString(R.string.Dirty) + "</font></div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + getResources().getString(R.string.mixed_table_619e7e59f2ff72c438e1f3daa584cd34) + "</font></div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + getResources().getString(R.string.Total) + "</font></div></td>\n" +
                "    <td>&nbsp;</td>\n" +
                "  </tr>\n" +
                "  <tr>\n" +
                "    <td height=\"2px\" colspan=\"7\"><hr size=\"1\" noshade=\"noshade\" />\n" +
                "</td>\n" +
                "  </tr>" +
                "<tr>\n" +
                "    <td>&nbsp;</td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.average) + "</font></div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + wet_average.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + dirty_average.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + mixed_average.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + total_average.getText().toString() + "</font></div></td>\n" +
                "    <td>&nbsp;</td>\n" +
                "  </tr>\n" +
                "  <tr>\n" +
                "    <td colspan=\"7\"><hr size=\"1\" noshade=\"noshade\" /></td>\n" +
                "  </tr>" +
                "<tr>\n" +
                "    <td>&nbsp;</td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.min) + "</font></div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + wet_min.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + dirty_min.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + mixed_min.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + total_min.getText().toString() + "</font></div></td>\n" +
                "    <td>&nbsp;</td>\n" +
                "  </tr>\n" +
                "  <tr>\n" +
                "    <td colspan=\"7\"><hr size=\"1\" noshade=\"noshade\" /></td>\n" +
                "  </tr>" +
                "<tr>\n" +
                "    <td>&nbsp;</td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.max) + "</font></div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + wet_max.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + dirty_max.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + mixed_max.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"150\"><div align=\"center\"><font class=\"reviewfont\">" + total_max.getText().toString() + "</font></div></td>\n" +
                "    <td>&nbsp;</td>\n" +
                "  </tr>\n" +
                "</table>";

        // The report holds exactly one chart, and it shares the chartViewParams object that the
        // on-screen chart was last drawn from.
        reportParam.chartList = new ArrayList<ChartReportChartViewParams>();
        ChartReportChartViewParams chartReportParam = new ChartReportChartViewParams();
        chartReportParam.chartViewParams = chartViewParams;
        // The legend lists Wet, Dirty and Mixed in the same order in which loadChart adds the
        // three bar series.
        chartReportParam.chartTitleHtml = "<p>&nbsp;</p>" +
                "<table width=\"1000\" border=\"0\" align=\"center\">\n" +
                "  <tr>\n" +
                "    <td width=\"300\"><font class=\"reviewfont\" color=\"#BD4E85\">" + getResources().getString(R.string.Times) + "</font></td>\n" +
                "    <td align=\"right\"><font class=\"reviewfont\" color=\"#FF3399\">- " + getResources().getString(R.string.Wet) + " </font><font class=\"reviewfont\" color=\"#990099\">- " + getResources().getString(R.string.Dirty) + " </font><font class=\"reviewfont\" color=\"#6666CC\">- " + getResources().getString(R.string.Mixed) + "</font></td>\n" +
                "  </tr>\n" +
                "</table>";
        reportParam.chartList.add(chartReportParam);

        ArrayList<ChartReportItemParam> r = new ArrayList<ChartReportItemParam>();
        r.add(reportParam);

        // Returns a list with a single item: the stats table plus its one chart.
        return r;
    }

    private void showEmptyStats() {
        log.entry("showEmptyStats");
        // Resetting to 0 makes loadChart fall back to its default maximum of 10.
        totalMax = 0;

        TextView total_average = (TextView)findViewById(R.id.ChartDiaperTotalAverage);
        TextView total_max = (TextView)findViewById(R.id.ChartDiaperTotalMax);
        TextView total_min = (TextView)findViewById(R.id.ChartDiaperTotalMin);
        TextView wet_average = (TextView)findViewById(R.id.ChartDiaperWetAverage);
        TextView wet_max = (TextView)findViewById(R.id.ChartDiaperWetMax);
        TextView wet_min = (TextView)findViewById(R.id.ChartDiaperWetMin);
        TextView dirty_average = (TextView)findViewById(R.id.ChartDiaperDirtyAverage);
        TextView dirty_max = (TextView)findViewById(R.id.ChartDiaperDirtyMax);
        TextView dirty_min = (TextView)findViewById(R.id.ChartDiaperDirtyMin);
        TextView mixed_average = (TextView)findViewById(R.id.ChartDiaperMixedAverage);
        TextView mixed_max = (TextView)findViewById(R.id.ChartDiaperMixedMax);
        TextView mixed_min = (TextView)findViewById(R.id.ChartDiaperMixedMin);

        // Empty strings, not zeros, so a failed or empty load shows a blank table and
        // getReportParam puts blank cells in the report.
        total_average.setText("");
        total_max.setText("");
        total_min.setText("");
        wet_average.setText("");
        wet_max.setText("");
        wet_min.setText("");
        dirty_average.setText("");
        dirty_max.setText("");
        dirty_min.setText("");
        mixed_average.setText("");
        mixed_max.setText("");
        mixed_min.setText("");

        // A null list makes loadChart configure and clear the chart without adding any bars.
        loadChart(null);
    }
    private void showStats(ArrayList<StatDiaperDailySummary> dailySummaryList) {
        log.entry("showStats");
        //input: dailySummaryList: array of StatDiaperDailySummary  for 1 period (day, week or month)
        // call Utility.getStat(array, context) to get max/min/avg of all/wet/dirty/mixed
        //display max/min/avg of all/wet/dirty/mixed
        //the bar chart is drawn from the full list, including today's entry
        ArrayList<StatDiaperDailySummary> chartList = dailySummaryList;
        // Reset before any early return, so an empty list still leaves loadChart to apply its
        // default.
        totalMax = 0;

        // An empty result is treated the same way as a failed query.
        if (dailySummaryList.size() == 0) {
            showEmptyStats();
            return;
        }

        int todayTotal = 0;
        int todayDirty = 0;
        int todayDry = 0;
        int todayMixed = 0;
        int todayWet = 0;
        // Only the last entry is checked, so today's summary is set apart only when it comes last
        // in the list.
        StatDiaperDailySummary todayStat = dailySummaryList.get(dailySummaryList.size() - 1);
        // Today's partial counts are left out of the table stats but still count toward the chart
        // maximum. They stay in chartList, so today still gets a bar.
        if (BTDateTime.isSameDay(todayStat.getDay(), new Date())) {
            //today's data, remove it from the list used for the stats
            dailySummaryList = new ArrayList<StatDiaperDailySummary>(dailySummaryList.subList(0,dailySummaryList.size()-1));
            todayTotal = todayStat.getTotal();
            todayDirty = todayStat.getDirtyCount();
            todayDry = todayStat.getDryCount();
            todayMixed = todayStat.getMixedCount();
            todayWet = todayStat.getWetCount();
        }

        //get stat for all
        StatData totalStat = Utility.getStat(dailySummaryList, getContext());
        // The chart maximum is the higher of today's total and the ceiling of the past maximum.
        // For example, a past max of 9 and 11 today gives 11, while the table still shows max 9.
        if (todayTotal > totalStat.max) {
            totalMax = todayTotal;
        } else {
            totalMax = (int) Math.ceil(totalStat.max);
        }
        int plusAdjustment = 0;
        // Any value that is not a multiple of 5 is rounded up to the next multiple of 5.
        if (totalMax % 5 != 0) {
            plusAdjustment = 5;
        }
        // Worked examples: 11 becomes 11/5*5+5 = 15, 15 stays 15, and 0 stays 0, which loadChart
        // then replaces with 10.
        totalMax = totalMax / 5 * 5 + plusAdjustment;

        //get stat for wet
        for (StatDiaperDailySummary s : dailySummaryList) {
            // setQueryIndex changes which count each summary gives to Utility.getStat. Per the
            // section comments, 2 means wet, 3 dirty and 4 mixed. Each loop must run before its
            // getStat call.
            s.setQueryIndex(2);
        }
        StatData wetStat = Utility.getStat(dailySummaryList, getContext());
        int wetMax = 0;
        // As for the total, a larger count from today replaces the past maximum for wet.
        if (todayWet > wetStat.max) {
            wetMax = todayWet;
        } else {
            wetMax = (int) Math.ceil(wetStat.max);
        }

        int wetMaxPlus5 = wetMax / 5;
        int wetMaxLeftOver = wetMax % 5;


        //get stat for dirty
        for (StatDiaperDailySummary s : dailySummaryList) {
            s.setQueryIndex(3);
        }
        StatData dirtyStat = Utility.getStat(dailySummaryList, getContext());
        int dirtyMax = 0;
        // Same comparison for dirty, using today's dirty count.
        if (todayDirty > dirtyStat.max) {
            dirtyMax = todayDirty;
        } else {
            dirtyMax = (int) Math.ceil(dirtyStat.max);
        }

        int dirtyMaxPlus5 = dirtyMax / 5;
        int dirtyMaxLeftOver = dirtyMax % 5;

        //get stat for mixed
        for (StatDiaperDailySummary s : dailySummaryList) {
            s.setQueryIndex(4);
        }
        StatData mixedStat = Utility.getStat(dailySummaryList, getContext());
        int mixedMax = 0;
        // Same comparison for mixed, using today's mixed count.
        if (todayMixed > mixedStat.max) {
            mixedMax = todayMixed;
        } else {
            mixedMax = (int) Math.ceil(mixedStat.max);
        }

        int mixMaxPlus5 = mixedMax / 5;
        int mixMaxLeftOver = mixedMax % 5;

        TextView total_average = (TextView)findViewById(R.id.ChartDiaperTotalAverage);
        TextView total_max = (TextView)findViewById(R.id.ChartDiaperTotalMax);
        TextView total_min = (TextView)findViewById(R.id.ChartDiaperTotalMin);
        TextView wet_average = (TextView)findViewById(R.id.ChartDiaperWetAverage);
        TextView wet_max = (TextView)findViewById(R.id.ChartDiaperWetMax);
        TextView wet_min = (TextView)findViewById(R.id.ChartDiaperWetMin);
        TextView dirty_average = (TextView)findViewById(R.id.ChartDiaperDirtyAverage);
        TextView dirty_max = (TextView)findViewById(R.id.ChartDiaperDirtyMax);
        TextView dirty_min = (TextView)findViewById(R.id.ChartDiaperDirtyMin);
        TextView mixed_average = (TextView)findViewById(R.id.ChartDiaperMixedAverage);
        TextView mixed_max = (TextView)findViewById(R.id.ChartDiaperMixedMax);
        TextView mixed_min = (TextView)findViewById(R.id.ChartDiaperMixedMin);

        // Each value is rounded to a whole number with %.0f. The table shows only the stats
        // without today, even though the chart maximum includes today.
        total_average.setText(String.format("%.0f", totalStat.average));
        total_max.setText(String.format("%.0f", totalStat.max));
        total_min.setText(String.format("%.0f", totalStat.min));
        wet_average.setText(String.format("%.0f", wetStat.average));
        wet_max.setText(String.format("%.0f", wetStat.max));
        wet_min.setText(String.format("%.0f", wetStat.min));
        dirty_average.setText(String.format("%.0f", dirtyStat.average));
        dirty_max.setText(String.format("%.0f", dirtyStat.max));
        dirty_min.setText(String.format("%.0f", dirtyStat.min));
        mixed_average.setText(String.format("%.0f", mixedStat.average));
        mixed_max.setText(String.format("%.0f", mixedStat.max));
        mixed_min.setText(String.format("%.0f", mixedStat.min));

        // The full list, with today if present, goes to the chart. loadChart sets the query index
        // on every element itself, so the index left by the loops above does not matter.
        loadChart(chartList);
    }

    private void loadChart(ArrayList<StatDiaperDailySummary> dailySummaryList) {
        log.entry("loadChart");
        // A new params object on every call means the listener and the report never share series
        // with an earlier load.
        chartViewParams = new ChartViewParams();
        chartViewParams.titleLayoutID = R.layout.chart_diaper_chart_title;
        chartViewParams.chartYFormatString = "%d";
        chartViewParams.chartReviewDay = this.reviewDay;
        chartViewParams.chartPeriodType = this.periodType;
        //fall back to a default max when there is no data
        if (totalMax == 0 || totalMax == Integer.MIN_VALUE) {
            totalMax = 10;
        }
        // If showStats left 0 or Integer.MIN_VALUE, both this value and the totalMax field become
        // 10. Otherwise the rounded maximum from showStats is used.
        chartViewParams.chartMaxValue = totalMax;

        // The chart gets its review day, period type and maximum from the params, so the on-screen
        // chart and the full view use the same scale.
        ChartBaseView chart = (ChartBaseView)findViewById(R.id.ChartDiaperChart);
        chart.setReviewDay(chartViewParams.chartReviewDay);
        chart.setPeriodType(chartViewParams.chartPeriodType);
        chart.setMax(chartViewParams.chartMaxValue);
        // Existing bars are cleared first, so reloads replace the series instead of adding to
        // them.
        chart.clearBarChartData();

        if (dailySummaryList != null) {
            int color;
            BTBarChartData btCharData;
            //add wet sample
            for (StatDiaperDailySummary s : dailySummaryList) {
                // The index must be set before cloneBarViewData, so that this series reads wet
                // counts. The same step repeats below for dirty (3) and mixed (4).
                s.setQueryIndex(2);
            }
            btCharData = new BTBarChartData();
            // Each series gets its own color resource, and the wet, dirty, mixed order matches the
            // legend built in getReportParam.
            color = getResources().getColor(R.color.chart_pattern_pumped);
            btCharData.barColor = color;
            btCharData.dataList = Utility.cloneBarViewData(dailySummaryList, getContext());
            chartViewParams.barChartDataList.add(btCharData);

            //add dirty sample
            for (StatDiaperDailySummary s : dailySummaryList) {
                s.setQueryIndex(3);
            }
            btCharData = new BTBarChartData();
            color = getResources().getColor(R.color.chart_pattern_formula);
            btCharData.barColor = color;
            btCharData.dataList = Utility.cloneBarViewData(dailySummaryList, getContext());
            chartViewParams.barChartDataList.add(btCharData);

            //add mixed sample
            for (StatDiaperDailySummary s : dailySummaryList) {
                s.setQueryIndex(4);
            }
            btCharData = new BTBarChartData();
            color = getResources().getColor(R.color.chart_pattern_supplement);
            btCharData.barColor = color;
            btCharData.dataList = Utility.cloneBarViewData(dailySummaryList, getContext());
            chartViewParams.barChartDataList.add(btCharData);

            // The series reach the chart only after all three have been built, in the same order
            // as chartViewParams.barChartDataList.
            for (BTBarChartData d : chartViewParams.barChartDataList) {
                chart.addBarChartData(d);
            }
        }
    }
}
