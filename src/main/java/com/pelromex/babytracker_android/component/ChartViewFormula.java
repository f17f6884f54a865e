/*
 * Shows a chart card that compares per-day formula and pumped volumes for a review period against
 * the period before it. loadData asks the database service asynchronously for daily summaries of
 * both periods. The callback fills the average, min and max labels for the current period, then
 * for the previous one, and then rebuilds the bar chart; on failure it blanks the labels and
 * clears the chart instead. The current-period pass stores the chart's upper bound in maxValue,
 * which loadChart reads, so that pass must run before the chart is built. chartParams, rebuilt by
 * loadChart, is shared with the full-chart tap handler and with getReportParam, which also reads
 * the label texts back to build report HTML.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.BTBarChartData;
import com.pelromex.babytracker_android.data_objects.Baby;
import com.pelromex.babytracker_android.data_objects.ChartFormulaStats;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartReportChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartReportItemParam;
import com.pelromex.babytracker_android.data_objects.ChartViewParams;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.data_objects.StatData;
import com.pelromex.babytracker_android.data_objects.StatFormulaPumpedDailySummary;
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

public class ChartViewFormula extends ChartViewBase {
    static final XLogger log = XLoggerFactory.getXLogger(ChartViewFormula.class);

    /**
     * Upper bound for the chart's value axis. Only the current-period pass of
     * showFormulaPumpedStats sets it, to the rounded-up highest daily total. loadChart replaces 0
     * or Integer.MIN_VALUE with a unit-dependent default and writes that default back. A load that
     * returns no rows leaves the old value in place.
     */
    private int maxValue;
    /**
     * Replaced on every loadChart call and null before the first one, so a chart tap or a report
     * request made earlier passes null along.
     */
    private ChartViewParams chartParams;

    public ChartViewFormula(Context context) {
        super(context);
    }

    public ChartViewFormula(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout must hold every R.id this class looks up, or the casts and setText calls below
     * fail.
     */
    @Override
    protected int getLayoutID() { return R.layout.chart_pumped; }

    /**
     * Sets the unit label and touch handling on the inflated parentView, then fills the period
     * labels from the current reviewDay and periodType.
     */
    @Override
    public void initChildView(View parentView) {
        log.entry("initChildView");
        TextView titleTV = (TextView) parentView.findViewById(R.id.ChartTitleUnit);
        // The unit follows the configuration: R.string.oz_ when the English volume measure is on,
        // and the other unit string otherwise. loadChart and getReportParam repeat the same
        // choice.
        if (SingletoneHolder.getInstance(getContext())
                .getConfiguration().isUsesEnglishVolumeMeasure()) {
            titleTV.setText(getResources().getString(R.string.oz_));
        } else {
            titleTV.setText(getResources().getString(R.string.ml_9830e1f81f623b33106acc186b93374e));
        }
        ChartBaseView chartView = (ChartBaseView) parentView.findViewById(R.id.ChartFormulaChart);
        // Swipes on the chart go to the listener for paging, and a tap opens the full chart with
        // the chartParams from the latest loadChart. Each callback checks listener for null, so
        // the view works with no listener attached.
        chartView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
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
        TableLayout tl = (TableLayout) parentView.findViewById(R.id.ChartPumpedTL);
        // The stats table forwards swipes the same way but ignores taps, so only the chart opens
        // the full view.
        tl.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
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
        showChartPeriod(parentView);
    }

    /**
     * Both type getters return the same formula chart type.
     */
    @Override
    public ChartViewType getChartViewType() {
        return ChartViewType.ChartViewTypeFeedingFormula;
    }

    public ChartViewType getRealChartViewType() {return ChartViewType.ChartViewTypeFeedingFormula;}

    @Override
    public void loadData(Baby baby, Date reviewDay, ChartPeriodType periodType, BTDatabaseService databaseService) {
        super.loadData(baby, reviewDay, periodType, databaseService);
        log.entry("loadData");
        // With no database service the listener is still told that loading finished, so a caller
        // waiting on it is released. The labels, chart and period text keep their previous
        // contents.
        if (databaseService == null) {
            if (listener != null) {
                listener.onLoadDataDone();
            }
            return;
        }
        // One request covers both the current and the previous period bounds for the baby; the
        // answer arrives later in DatabaseDone.
        databaseService.getFormulaPumpedDailySummaryForBabyAsync(
                baby,
                BTDateTime.periodStartTime(reviewDay, periodType),
                BTDateTime.periodEndTime(reviewDay, periodType),
                BTDateTime.periodPrevStartTime(reviewDay, periodType),
                BTDateTime.periodPrevEndTime(reviewDay, periodType), new DatabaseCallback() {
            @Override
            public void DatabaseDone(DatabaseResult result) {
                // The listener is told the load is done before the labels and chart are updated
                // from the result.
                if (listener != null) {
                    listener.onLoadDataDone();
                }
                // A resultCode of 0 means success, and resultValue is cast to ChartFormulaStats.
                // Any other code blanks both periods and draws an empty chart.
                if (result.resultCode == 0) {
                    showStats((ChartFormulaStats) result.resultValue);
                } else {
                    showEmptyStats();
                }
            }
        }, null);
        // Runs as soon as the request is issued, without waiting for the callback, so the period
        // labels change before the numbers do.
        showChartPeriod(this);
    }

    /**
     * Builds report HTML from the texts the stat labels show now, so it reflects the last
     * completed load; before any load the cells are whatever the labels held. The chart part
     * shares chartParams rather than recomputing it.
     */
    public ArrayList<ChartReportItemParam> getReportParam() {
        log.entry("getReportParam");
        ChartReportItemParam param = new ChartReportItemParam();
        TextView formulaPrevAverageTV, formulaPrevMaxTV, formulaPrevMinTV,
                pumpedPrevAverageTV, pumpedPrevMaxTV, pumpedPrevMinTV,
                formulaAverageTV, formulaMaxTV, formulaMinTV,
                pumpedAverageTV, pumpedMaxTV, pumpedMinTV;
        formulaPrevAverageTV = (TextView) this.findViewById(R.id.ChartFormulaFormulaPrevAverage);
        formulaPrevMaxTV = (TextView) this.findViewById(R.id.ChartFormulaFormulaPrevMax);
        formulaPrevMinTV = (TextView) this.findViewById(R.id.ChartFormulaFormulaPrevMin);
        pumpedPrevAverageTV = (TextView) this.findViewById(R.id.ChartFormulaPumpedPrevAverage);
        pumpedPrevMaxTV = (TextView) this.findViewById(R.id.ChartFormulaPumpedPrevMax);
        pumpedPrevMinTV = (TextView) this.findViewById(R.id.ChartFormulaPumpedPrevMin);
        formulaAverageTV = (TextView) this.findViewById(R.id.ChartFormulaFormulaAverage);
        formulaMaxTV = (TextView) this.findViewById(R.id.ChartFormulaFormulaMax);
        formulaMinTV = (TextView) this.findViewById(R.id.ChartFormulaFormulaMin);
        pumpedAverageTV = (TextView) this.findViewById(R.id.ChartFormulaPumpedAverage);
        pumpedMaxTV = (TextView) this.findViewById(R.id.ChartFormulaPumpedMax);
        pumpedMinTV = (TextView) this.findViewById(R.id.ChartFormulaPumpedMin);


        // Rows are average, min and max. Columns are previous pumped, previous formula, current
        // pumped, current formula, which matches the header row built from the two period strings.
        // The cell values are copied as displayed, unit formatting included.
        param.statInfoHtml = "<table width=\"1000\" border=0 align=\"center\"   cellpadding=0   cellspacing=0   bordercolor= \"#CCCCCC\" \n" +
                "style= \"border-collapse:collapse \">\n" +
                "  <tr>\n" +
                "    <td>&nbsp;</td>\n" +
                "    <td width=\"150\" rowspan=\"3\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.per_day) + "</font></div></td>\n" +
                "    <td width=\"150\" colspan=\"2\"><div align=\"center\"><font class=\"reviewfont1\">" + BTDateTime.prevPeriodString(reviewDay, periodType) + "</font>  </div></td>\n" +
                "    <td width=\"150\" colspan=\"2\"><div align=\"center\"><font class=\"reviewfont1\">" + BTDateTime.currentPeriodString(reviewDay, periodType) + "</font></div></td>\n" +
                "    <td>&nbsp;</td>\n" +
                "  </tr>\n" +
                "  <tr>\n" +
                "  \t<td>&nbsp;</td>\n" +
                "    <td height=\"2px\" colspan=\"4\"><hr size=\"1\" noshade=\"noshade\" />\n" +
                "    <td>&nbsp;</td>\n" +
                "  </tr>\n" +
                "  <tr>\n" +
                "    <td>&nbsp;</td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.Pumped) + "</font></div></td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.Formula) + "</font>  </div></td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.Pumped) + "</font></div></td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.Formula) + "</font></div></td>\n" +
                "    <td>&nbsp;</td>\n" +
                "  </tr>\n" +
                "  \n" +
                "  <tr>\n" +
                "    <td height=\"2px\" colspan=\"7\"><hr size=\"1\" noshade=\"noshade\" />\n" +
                "</td>\n" +
                "  </tr>\n" +
                "<tr>\n" +
                "    <td>&nbsp;</td><td width=\"150\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.average) + "</font></div></td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont\">" + pumpedPrevAverageTV.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont\">" + formulaPrevAverageTV.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont\">" + pumpedAverageTV.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont\">" + formulaAverageTV.getText().toString() + "</font></div></td>\n" +
                "    <td>&nbsp;</td>\n" +
                "  </tr>\n" +
                "  <tr>\n" +
                "    <td colspan=\"7\"><hr size=\"1\" noshade=\"noshade\" /></td>\n" +
                "  </tr>" +
                "<tr>\n" +
                "    <td>&nbsp;</td><td width=\"150\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.min) + "</font></div></td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont\">" + pumpedPrevMinTV.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont\">" + formulaPrevMinTV.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont\">" + pumpedMinTV.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont\">" + formulaMinTV.getText().toString() + "</font></div></td>\n" +
                "    <td>&nbsp;</td>\n" +
                "  </tr>\n" +
                "  <tr>\n" +
                "    <td colspan=\"7\"><hr size=\"1\" noshade=\"noshade\" /></td>\n" +
                "  </tr>" +
                "<tr>\n" +
                "    <td>&nbsp;</td><td width=\"150\"><div align=\"center\"><font class=\"reviewfont1\">" + getResources().getString(R.string.max) + "</font></div></td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont\">" + pumpedPrevMaxTV.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont\">" + formulaPrevMaxTV.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont\">" + pumpedMaxTV.getText().toString() + "</font></div></td>\n" +
                "    <td width=\"75\"><div align=\"center\"><font class=\"reviewfont\">" + formulaMaxTV.getText().toString() + "</font></div></td>\n" +
                "    <td>&nbsp;</td>\n" +
                "  </tr>\n" +
                "  <tr>\n" +
                "    <td colspan=\"7\"><hr size=\"1\" noshade=\"noshade\" /></td>\n" +
                "  </tr>\n" +
                "</table>";

        // A single chart entry is added, and its chartViewParams is the same object the latest
        // loadChart built.
        param.chartList = new ArrayList<ChartReportChartViewParams>();
        ChartReportChartViewParams chartParam = new ChartReportChartViewParams();
        chartParam.chartViewParams = this.chartParams;
        StringBuilder chartTitleHtml = new StringBuilder();
        chartTitleHtml.append("<p>&nbsp;</p>" +
                "<table width=\"1000\" border=\"0\" align=\"center\">\n" +
                "  <tr>\n" +
                "    <td width=\"300\"><font class=\"reviewfont\" color=\"#BD4E85\">");
        // The unit in the chart title uses the same configuration choice as the on-screen label.
        if (SingletoneHolder.getInstance(getContext())
                .getConfiguration().isUsesEnglishVolumeMeasure()) {
            chartTitleHtml.append(getResources().getString(R.string.oz_));
        } else {
            chartTitleHtml.append(getResources().getString(R.string.ml_9830e1f81f623b33106acc186b93374e));
        }
        // The two legend squares name the pumped and formula series in the order loadChart adds
        // their bars.
        chartTitleHtml.append("</font></td>\n" +
                        "    <td align=\"right\"><font class=\"reviewfont\" color=\"#FF3399\">\u25A0 " + getResources().getString(R.string.Pumped) + " </font><font class=\"reviewfont\" color=\"#990099\">\u25A0 " + getResources().getString(R.string.Formula) + "</font></td>\n" +
                        "  </tr>\n" +
                        "</table>");
        chartParam.chartTitleHtml = chartTitleHtml.toString();
        param.chartList.add(chartParam);

        // Always a list with exactly one item.
        ArrayList<ChartReportItemParam> result = new ArrayList<ChartReportItemParam>();
        result.add(param);
        return result;
    }

    /**
     * Used when the query fails. Both periods go blank and the chart is cleared with no bars.
     * maxValue is not touched, so the axis keeps the previous bound or falls back to the default.
     */
    private void showEmptyStats() {
        log.entry("showEmptyStats");
        showFormulaPumpedStats(null, false);
        showFormulaPumpedStats(null, true);
        loadChart(null);
    }

    /**
     * The current period must be shown first because only that pass updates maxValue, which
     * loadChart then uses for the axis.
     */
    private void showStats(ChartFormulaStats statFormula) {
        log.entry("showStats");
        showFormulaPumpedStats(statFormula.statList, false);
        showFormulaPumpedStats(statFormula.prevStatList, true);
        loadChart(statFormula);
    }

    /**
     * Fills the six labels of one period, chosen by showPrev, with min, max and average per day
     * for formula and pumped volume. The query index set on each item selects which amount
     * Utility.getStat reads. The current-period pass also computes the chart bound.
     */
    private void showFormulaPumpedStats(ArrayList<StatFormulaPumpedDailySummary> stats, boolean showPrev) {
        log.entry("showFormulaPumpedStats");
        TextView formulaAverageTV, formulaMaxTV, formulaMinTV,
                pumpedAverageTV, pumpedMaxTV, pumpedMinTV;
        if (showPrev) {
            formulaAverageTV = (TextView) this.findViewById(R.id.ChartFormulaFormulaPrevAverage);
            formulaMaxTV = (TextView) this.findViewById(R.id.ChartFormulaFormulaPrevMax);
            formulaMinTV = (TextView) this.findViewById(R.id.ChartFormulaFormulaPrevMin);
            pumpedAverageTV = (TextView) this.findViewById(R.id.ChartFormulaPumpedPrevAverage);
            pumpedMaxTV = (TextView) this.findViewById(R.id.ChartFormulaPumpedPrevMax);
            pumpedMinTV = (TextView) this.findViewById(R.id.ChartFormulaPumpedPrevMin);
        } else {
            formulaAverageTV = (TextView) this.findViewById(R.id.ChartFormulaFormulaAverage);
            formulaMaxTV = (TextView) this.findViewById(R.id.ChartFormulaFormulaMax);
            formulaMinTV = (TextView) this.findViewById(R.id.ChartFormulaFormulaMin);
            pumpedAverageTV = (TextView) this.findViewById(R.id.ChartFormulaPumpedAverage);
            pumpedMaxTV = (TextView) this.findViewById(R.id.ChartFormulaPumpedMax);
            pumpedMinTV = (TextView) this.findViewById(R.id.ChartFormulaPumpedMin);
        }
        // A null or empty list blanks all six labels and returns early. maxValue is then left
        // unchanged.
        if (stats == null || stats.size() == 0) {
            formulaAverageTV.setText("");
            formulaMaxTV.setText("");
            formulaMinTV.setText("");
            pumpedAverageTV.setText("");
            pumpedMaxTV.setText("");
            pumpedMinTV.setText("");
            return;
        }

        // The last entry is treated as a possibly partial today. If it falls on the current
        // calendar day, it is dropped from the list used for statistics, and its formula plus
        // pumped sum seeds the chart bound. For example, 120 formula plus 60 pumped today gives
        // todayStatMax 180. The copy holds the same item objects, so the index changes below still
        // affect the caller's list.
        StatFormulaPumpedDailySummary todayStat = stats.get(stats.size() - 1);
        float todayStatMax = 0;
        if (todayStat != null) {
            if (BTDateTime.isSameDay(new Date(), todayStat.getDay())) {
                stats = new ArrayList<StatFormulaPumpedDailySummary>(stats.subList(0, stats.size() - 1));
                todayStatMax = todayStat.getFormulaAmountSum() + todayStat.getPumpedAmountSum();
            }
        } else {
            stats = null;
        }
        // getStat runs here before this method sets any index, so it reads the items at whatever
        // query index they already carry. loadChart pairs index 0 with the pumped colour.
        StatData pastPumpedStat = Utility.getStat(stats, getContext());

        // Index 1 is the series loadChart colours as formula, so this statistic fills the formula
        // labels.
        for (StatFormulaPumpedDailySummary item : stats) {
            item.setQueryIndex(1);
        }
        StatData pastFormulaStat = Utility.getStat(stats, getContext());
        StatData todayStatD = null;
        // Only the current period computes index 2 statistics. Their max is compared with today's
        // total, and the larger value becomes the bound. For example, a past max of 210.4 against
        // a today total of 180 keeps 210.4.
        if (!showPrev) {
            for (StatFormulaPumpedDailySummary item : stats) {
                item.setQueryIndex(2);
            }
            todayStatD = Utility.getStat(stats, getContext());
            todayStatMax = Math.max(todayStatD.max, todayStatMax);
        }
        // Each VolumeMeasure is built for the configured unit and then given the same English flag
        // again before it is formatted.
        boolean useEnglish = SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure();
        VolumeMeasure average = new VolumeMeasure(useEnglish);
        average.setValue(pastFormulaStat.average);
        average.setEnglishMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());
        VolumeMeasure min = new VolumeMeasure(useEnglish);
        min.setValue(pastFormulaStat.min);
        min.setEnglishMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());
        VolumeMeasure max = new VolumeMeasure(useEnglish);
        max.setValue(pastFormulaStat.max);
        max.setEnglishMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());
        VolumeMeasure averagePumped = new VolumeMeasure(useEnglish);
        averagePumped.setValue(pastPumpedStat.average);
        averagePumped.setEnglishMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());
        VolumeMeasure minPumped = new VolumeMeasure(useEnglish);
        minPumped.setValue(pastPumpedStat.min);
        minPumped.setEnglishMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());
        VolumeMeasure maxPumped = new VolumeMeasure(useEnglish);
        maxPumped.setValue(pastPumpedStat.max);
        maxPumped.setEnglishMeasure(SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure());
        // Labels show the short string for the configured unit, so a unit change in settings
        // applies on the next load.
        formulaAverageTV.setText(average.getShortValueStringOnSetting(getContext()));
        formulaMaxTV.setText(max.getShortValueStringOnSetting(getContext()));
        formulaMinTV.setText(min.getShortValueStringOnSetting(getContext()));
        pumpedAverageTV.setText(averagePumped.getShortValueStringOnSetting(getContext()));
        pumpedMaxTV.setText(maxPumped.getShortValueStringOnSetting(getContext()));
        pumpedMinTV.setText(minPumped.getShortValueStringOnSetting(getContext()));

        // Rounding up keeps the largest bar inside the axis: 210.4 becomes 211. The
        // previous-period pass never changes the bound.
        if (!showPrev)
            maxValue = (int) Math.ceil(todayStatMax);
    }

    /**
     * Rebuilds chartParams from the current reviewDay, periodType and maxValue and pushes the same
     * settings to the on-screen chart. When there is data, it adds a pumped bar series and a
     * formula bar series.
     */
    private void loadChart(ChartFormulaStats stats) {
        log.entry("loadChart");
        chartParams = new ChartViewParams();
        chartParams.titleLayoutID = R.layout.chart_pumped_chart_title;
        if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure()) {
            chartParams.titleUnitString = getResources().getString(R.string.oz_);
        } else {
            chartParams.titleUnitString = getResources().getString(R.string.ml_9830e1f81f623b33106acc186b93374e);
        }
        chartParams.chartReviewDay = reviewDay;
        chartParams.chartPeriodType = periodType;
        // With no usable bound, 20 is used in the English unit and 300 otherwise. The default is
        // written back so the next build starts from it.
        int max = maxValue;
        if (max == 0 || max == Integer.MIN_VALUE) {
            if (SingletoneHolder.getInstance(getContext()).getConfiguration().isUsesEnglishVolumeMeasure()) {
                max = 20;
            } else {
                max = 300;
            }
            maxValue = max;
        }
        chartParams.chartMaxValue = max;
        ChartBaseView formulaChart = (ChartBaseView) this.findViewById(R.id.ChartFormulaChart);
        formulaChart.setReviewDay(chartParams.chartReviewDay);
        formulaChart.setPeriodType(chartParams.chartPeriodType);
        formulaChart.setMax(chartParams.chartMaxValue);
        // Bars are cleared before any are added, so an empty result leaves the chart with an axis
        // but no bars.
        formulaChart.clearBarChartData();
        if (stats == null || stats.statList == null || stats.statList.size() == 0) {

        } else {
            // Index 0 is set on every item before cloning, so the pumped series is read from index
            // 0. The clone is taken before the index changes again.
            for (StatFormulaPumpedDailySummary data : stats.statList) {
                data.setQueryIndex(0);
            }
            BTBarChartData pumpedData = new BTBarChartData();
            pumpedData.barColor = getResources().getColor(R.color.chart_pattern_pumped);
            pumpedData.dataList = Utility.cloneBarViewData(stats.statList, getContext());
            chartParams.barChartDataList.add(pumpedData);

            // The same items are switched to index 1 for the formula series. The bars come only
            // from statList; the previous period appears in the labels and not in the chart.
            for (StatFormulaPumpedDailySummary data : stats.statList) {
                data.setQueryIndex(1);
            }
            BTBarChartData formulaData = new BTBarChartData();
            formulaData.barColor = getResources().getColor(R.color.chart_pattern_formula);
            formulaData.dataList = Utility.cloneBarViewData(stats.statList, getContext());
            chartParams.barChartDataList.add(formulaData);

            // Series go to the chart in list order, pumped then formula, which matches the legend
            // order in getReportParam.
            for (BTBarChartData data : chartParams.barChartDataList) {
                formulaChart.addBarChartData(data);
            }
        }
    }

    /**
     * Takes the view to search because initChildView passes the inflated parent, while loadData
     * passes this view.
     */
    private void showChartPeriod(View parentView) {
        log.entry("showChartPeriod");
        TextView prevTV = (TextView) parentView.findViewById(R.id.ChartFormulaPrevPeriod);
        TextView currentTV = (TextView) parentView.findViewById(R.id.ChartFormulaPeriod);
        currentTV.setText(BTDateTime.currentPeriodString(reviewDay, periodType));
        prevTV.setText(BTDateTime.prevPeriodString(reviewDay, periodType));

    }
}
