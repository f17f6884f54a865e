/*
 * Shows pumped-volume statistics for a baby in a card: average, minimum and maximum per day for
 * the current and the previous period, plus a line chart of the current period. loadData asks the
 * database service for both periods at once. The async callback either fills both stat columns and
 * then builds the chart, or clears them. showPumpingStats computes the chart ceiling into
 * maxValue, which loadChart then reads, so the stat step must run before the chart step. The
 * ChartViewParams built by loadChart are kept and reused for the full-screen chart and for
 * getReportParam's HTML report.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.BTLineChartData;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartPumpingStat;
import com.pelromex.babytracker_android.data_objects.ChartReportChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartReportItemParam;
import com.pelromex.babytracker_android.data_objects.ChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatPumpingDailySummary;
import com.pelromex.babytracker_android.data_objects.VolumeMeasure;
import com.pelromex.babytracker_android.database.BTDatabaseService;
import com.pelromex.babytracker_android.database.DatabaseCallback;
import com.pelromex.babytracker_android.database.DatabaseResult;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartViewPumping extends ChartViewBase {
    static final XLogger log = XLoggerFactory
            .getXLogger(ChartViewPumping.class);

    private ChartPumpingStat stats;

    /**
     * Upper bound of the chart's value axis, in whole display units. It is written only when
     * current-period stats are shown and read by loadChart. When the current list is empty, it
     * keeps the value from the previous load.
     */
    private int maxValue;
    /**
     * Parameters from the most recent loadChart call. This stays null until loadChart has run
     * once, yet it is still passed to showFullChartView and into the report.
     */
    private ChartViewParams chartParams;

    public ChartViewPumping(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartViewPumping(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_pumping;
    }

    /**
     * Sets the unit label from the English-volume setting and wires swipe gestures on both the
     * chart and the stats table to the listener. Only a click on the chart opens the full view; a
     * click on the table is ignored.
     */
    @Override
    public void initChildView(View v) {
        log.entry("initChildView");
        TextView tv = (TextView) v.findViewById(R.id.ChartTitleUnit);
        if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure()) {
            tv.setText(getResources().getString(R.string.oz_));
        } else {
            tv.setText(getResources().getString(R.string.ml_9830e1f81f623b33106acc186b93374e));
        }
        ChartBaseView chartView = (ChartBaseView) v.findViewById(R.id.ChartPumpingChart);
        chartView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            public void onSwipeRight() {
                if (listener != null) {
                    listener.onSwipeRight();
                }
            }
            public void onSwipeLeft() {
                if (listener != null) {
                    listener.onSwipeLeft();
                }
            }
            public void onClick() {
                if(listener != null) {
                    // Passes whatever chartParams holds at click time, so the full view shows the
                    // last loaded data.
                    listener.showFullChartView(chartParams);
                }
            }
        });
        TableLayout tl = (TableLayout) v.findViewById(R.id.ChartLLPumpingTL);
        tl.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            public void onSwipeLeft() {
                if(listener!=null){
                    listener.onSwipeLeft();
                }

            }
            public void onSwipeRight() {
                if(listener!=null){
                    listener.onSwipeRight();
                }
            }
            public void onClick() {

            }

        });
        // Fills the period captions as soon as the layout is inflated, using the reviewDay and
        // periodType currently held by the base class.
        showChartPeriod(v);
    }
    /**
     * Both type getters return the same pumping type.
     */
    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeFeedingPump;
    }
    @Override
    public ChartViewType getRealChartViewType() {
        return ChartViewType.ChartViewTypeFeedingPump;
    }



    /**
     * Requests the current period and the previous period in one async call; their bounds are
     * derived from the same day and periodType. The listener's onLoadDataDone fires before the
     * stats are drawn.
     */
    @Override
    public void loadData(Baby baby, Date day, ChartPeriodType periodType, BTDatabaseService database) {
        super.loadData(baby, day, periodType, database);
        log.entry("loadData");
        if (database != null) {
            database.getChartPumpingStatsForBabyAsync(BTDateTime.periodStartTime(day, periodType),
                    BTDateTime.periodEndTime(day, periodType),
                    BTDateTime.periodPrevStartTime(day, periodType),
                    BTDateTime.periodPrevEndTime(day, periodType),
                    new DatabaseCallback() {
                        @Override
                        public void DatabaseDone(DatabaseResult result) {
                            if (listener != null) {
                                listener.onLoadDataDone();
                            }
                            // A resultCode of 0 means success and resultValue holds a
                            // ChartPumpingStat. Any other code clears both columns and the chart.
                            if (result.resultCode == 0) {
                                ChartPumpingStat stats = (ChartPumpingStat) (result.resultValue);
                                showStats(stats);
                            } else {
                                showEmptyStats();
                            }
                        }
                    }, null);
        } else {
            // With no database, the listener is still told loading is done. The early return skips
            // refreshing the period captions.
            if (listener != null) {
                listener.onLoadDataDone();
            }
            return;
        }
        // This runs right after the async request is issued, not after it completes. The captions
        // reflect the new day and period even while stats are still loading.
        showChartPeriod(this);
    }

    @Override
    public ArrayList<ChartReportItemParam> getReportParam() {
        log.entry("getReportParam");
        ChartReportItemParam param = new ChartReportItemParam();

        TextView prevAverageTextView = (TextView) findViewById(R.id.ChartPumpingPrevAverage);
        TextView prevMaxTextView = (TextView) findViewById(R.id.ChartPumpingPrevMax);
        TextView prevMinTextView = (TextView) findViewById(R.id.ChartPumpingPrevMin);

        TextView averageTextView = (TextView) findViewById(R.id.ChartPumpingAverage);
        TextView maxTextView = (TextView) findViewById(R.id.ChartPumpingMax);
        TextView minTextView = (TextView) findViewById(R.id.ChartPumpingMin);

        // Table layout: the first row holds column headers (label, previous period, current
        // period), then come the average, min and max rows, separated by horizontal rules.
        param.statInfoHtml = "<table width=\"1000\" border=0 align=\"center\" " +
                "  cellpadding=0 " +
                "  cellspacing=0 " +
                "  bordercolor= \"#CCCCCC\" \n" +
                "style= \"border-collapse:collapse \">\n" +
                "  <tr>\n" +
                "    <td>&nbsp;</td>\n" +
                "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont1\">" +
                getResources().getString(R.string.per_day) +
                "</font></div></td>\n" +
                "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" +
                BTDateTime.prevPeriodString(reviewDay, periodType) +
                "</font>  </div></td>\n" +
                "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" +
                BTDateTime.currentPeriodString(reviewDay, periodType) +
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
                getResources().getString(R.string.average) +
                "</font></div></td>\n" +
                "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" +
                prevAverageTextView.getText().toString() +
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
                getResources().getString(R.string.min) +
                "</font></div></td>\n" +
                "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" +
                prevMinTextView.getText().toString() +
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
                getResources().getString(R.string.max) +
                "</font></div></td>\n" +
                "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" +
                prevMaxTextView.getText().toString() +
                "</font></div></td>\n" +
                "    <td width=\"200\"><div align=\"center\"><font class=\"reviewfont\">" +
                maxTextView.getText().toString() +
                "</font></div></td>\n" +
                "    <td>&nbsp;</td>\n" +
                "  </tr>\n" +
                "</table>";
        param.chartList = new ArrayList<ChartReportChartViewParams>();
        ChartReportChartViewParams itemParam = new ChartReportChartViewParams();
        // Shares the same ChartViewParams instance used by the on-screen chart, not a copy.
        itemParam.chartViewParams = this.chartParams;
        StringBuilder s = new StringBuilder();
        s.append("<p>&nbsp;</p>" +
                "<table width=\"1000\" border=\"0\" align=\"center\">\n" +
                "  <tr>\n" +
                "    <td width=\"300\"><font class=\"reviewfont\" color=\"#BD4E85\">");
        // The chart title repeats the unit string chosen from the English-volume setting, matching
        // the on-screen label.
        if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure()) {
            s.append(getResources().getString(R.string.oz_));
        } else {
            s.append(getResources().getString(R.string.ml_9830e1f81f623b33106acc186b93374e));
        }
        s.append("</font></td>\n" +
                "</tr>\n" +
                "</table>");
        itemParam.chartTitleHtml = s.toString();
        param.chartList.add(itemParam);
        ArrayList<ChartReportItemParam> list = new ArrayList<ChartReportItemParam>();
        list.add(param);
        return list;
    }

    /**
     * Clears both columns, then draws a chart with no lines. Because maxValue is untouched here,
     * the axis keeps its last ceiling or falls back to the default.
     */
    private void showEmptyStats() {
        log.entry("showEmptyStats");
        showPumpingStats(null, false);
        showPumpingStats(null, true);
        loadChart(null);
    }

    /**
     * The current period is processed first because it sets maxValue. loadChart must come last,
     * since it reads that value.
     */
    private void showStats(ChartPumpingStat stats) {
        log.entry("showStats");

        showPumpingStats(stats.statList, false);
        showPumpingStats(stats.prevStatList, true);
        loadChart(stats);
    }


    /**
     * The prev flag picks which set of three text views to fill; only the non-prev call updates
     * maxValue.
     */
    private void showPumpingStats(ArrayList<StatPumpingDailySummary> list, boolean prev) {
        log.entry("showPumpingStats");
        TextView averageTextView;
        TextView maxTextView;
        TextView minTextView;

        if (prev) {
            averageTextView = (TextView) findViewById(R.id.ChartPumpingPrevAverage);
            maxTextView = (TextView) findViewById(R.id.ChartPumpingPrevMax);
            minTextView = (TextView) findViewById(R.id.ChartPumpingPrevMin);
        } else {
            averageTextView = (TextView) findViewById(R.id.ChartPumpingAverage);
            maxTextView = (TextView) findViewById(R.id.ChartPumpingMax);
            minTextView = (TextView) findViewById(R.id.ChartPumpingMin);
        }
        // Null or empty input blanks the three views and leaves maxValue unchanged.
        if (list == null || list.size() == 0) {
            averageTextView.setText("");
            maxTextView.setText("");
            minTextView.setText("");
            return;
        }
        // Today's partial total is left out of the statistics but still counts toward the chart maximum
        float currentTotal = 0;
        // The list is expected in date order, so the last entry is the most recent day. It is
        // compared against the device clock via new Date().
        StatPumpingDailySummary latestSummary = list.get(list.size() - 1);
        if (BTDateTime.isSameDay(new Date(), latestSummary.getDay())) {
            // Copies the sublist into a new list, so the caller's statList is not shortened.
            // loadChart later draws today's point from the original list.
            list = new ArrayList<StatPumpingDailySummary>(list.subList(0, list.size() - 1));
            currentTotal = latestSummary.getStatData(getContext());
        }
        StatData stats = Utility.getStat(list, getContext());
        // The negated comparison also falls back to stats.max when currentTotal is NaN. For
        // example, if today is 250 and the earlier max is 180, the ceiling stays 250. If today is
        // 120, it becomes 180. With no entry for today, currentTotal is 0, so the max of all days
        // is used.
        if (!(currentTotal > stats.max)) {
            currentTotal = stats.max;
        }

        // Each VolumeMeasure is built with the English-volume flag and has it set again after the
        // value. The text is then formatted by getValueStringOnSetting.
        VolumeMeasure average = new VolumeMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());
        average.setValue(stats.average);
        average.setEnglishMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());

        VolumeMeasure max = new VolumeMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());
        max.setValue(stats.max);
        max.setEnglishMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());

        VolumeMeasure min = new VolumeMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());
        min.setValue(stats.min);
        min.setEnglishMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());

        averageTextView.setText(average.getValueStringOnSetting(getContext()));
        maxTextView.setText(max.getValueStringOnSetting(getContext()));
        minTextView.setText(min.getValueStringOnSetting(getContext()));
        if (!prev) {
            // Rounds up to a whole unit so the top point fits under the axis. For example, 180.4
            // becomes 181.
            maxValue = (int) (Math.ceil(currentTotal));
        }
    }

    private void showChartPeriod(View v) {
        log.entry("showChartPeriod");
        TextView prevPeriodTextView = (TextView) v.findViewById(R.id.ChartPumpingPrevPeriod);
        TextView periodTextView = (TextView) v.findViewById(R.id.ChartPumpingPeriod);
        periodTextView.setText(BTDateTime.currentPeriodString(reviewDay, periodType));
        prevPeriodTextView.setText(BTDateTime.prevPeriodString(reviewDay, periodType));
    }

    /**
     * Builds a fresh ChartViewParams on each call and pushes review day, period, ceiling and line
     * data into the chart view. A null stats argument leaves the chart cleared with no lines.
     */
    private void loadChart(ChartPumpingStat stats) {
        log.entry("loadChart");
        chartParams = new ChartViewParams();
        chartParams.titleLayoutID = R.layout.chart_pumping_chart_title;
        if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure()) {
            chartParams.titleUnitString = getResources().getString(R.string.oz_);
        } else {
            chartParams.titleUnitString = getResources().getString(R.string.ml_9830e1f81f623b33106acc186b93374e);
        }
        chartParams.chartReviewDay = reviewDay;
        chartParams.chartPeriodType = periodType;
        // The int cast in showPumpingStats yields 0 for NaN and Integer.MIN_VALUE for negative
        // infinity. Either case, or no data at all, falls back to a fixed ceiling: 20 for ounces
        // or 300 for millilitres.
        if (maxValue == 0 || maxValue == Integer.MIN_VALUE) {
            if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure()) {
                maxValue = 20;
            } else {
                maxValue = 300;
            }
        }
        chartParams.chartMaxValue = maxValue;

        ChartBaseView chartView = (ChartBaseView) findViewById(R.id.ChartPumpingChart);

        chartView.setReviewDay(chartParams.chartReviewDay);
        chartView.setPeriodType(chartParams.chartPeriodType);
        chartView.setMax(chartParams.chartMaxValue);
        // Old lines are removed before new ones are added, so repeated loads do not stack lines.
        chartView.clearLineChartData();
        if (stats != null) {
            // The line uses the full current-period list, including today's partial total that was
            // left out of the statistics.
            if (stats.statList != null && stats.statList.size() > 0) {
                BTLineChartData lineData = new BTLineChartData();
                lineData.dataList = Utility.cloneLineViewData(stats.statList, getContext());
                lineData.lineColor = Utility.getAttributeColor(R.attr.text_feeding_orange, getContext());
                lineData.lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_line_width);
                chartParams.lineChartDataList.add(lineData);
            }

            // Every entry recorded in chartParams is handed to the chart view, keeping the
            // on-screen chart and the stored params in step.
            for (BTLineChartData lineData : chartParams.lineChartDataList) {
                chartView.addLineChartData(lineData);
            }
        }
    }
}
