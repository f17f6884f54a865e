/*
 * Supplies chart pages to a RecyclerView. The chart type picks the layout and view holder, and the
 * period type decides how many pages exist and which page receives the statistics. Callers set the
 * review day, period, chart type and stats through setters, none of which notify the RecyclerView,
 * so the caller must trigger a notify before new values show. Each created holder gets the
 * callback as it stands at creation time, so a callback set later does not reach existing holders.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;
import com.pelromex.babytracker_android.data_objects.ChartStatsBase;
import com.pelromex.babytracker_android.data_objects.ChartViewType;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.Date;

public class ChartPageViewAdapter4 extends RecyclerView.Adapter {
    /**
     * Copied into each holder when it is created; holders made before it is assigned keep null.
     */
    public ChartViewPageCallback4 callback;

    /**
     * May be null until setStats is called; it is passed straight to showData.
     */
    private ChartStatsBase stats;
    /**
     * Defaults to the moment the adapter is created; together with the period type it decides
     * whether getItemCount returns two pages or three.
     */
    private Date reviewDay = new Date();
    /**
     * Weekly by default, so a fresh adapter reports two or three pages.
     */
    private ChartPeriodType periodType = ChartPeriodType.ChartPeriodTypeWeekly;
    private ChartViewType chartType = ChartViewType.ChartViewTypeAll;

    public void setReviewDay(Date day) {
        this.reviewDay = day;
    }

    public void setPeriodType(ChartPeriodType type) {
        this.periodType = type;
    }

    public void setChartType(ChartViewType chartType) {
        this.chartType = chartType;
    }

    public void setStats(ChartStatsBase stats) {
        this.stats = stats;
    }

    /**
     * viewType is not used and getItemViewType is not overridden, so all pages share one view
     * type; the chart type read here affects only holders created after it is set.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (this.chartType) {
            case ChartViewTypeAll: {
                View view = null;
                // The top-pattern setting in the app configuration picks the r layout variant; the
                // formula, supplement, temperature, medication and other-activity charts have a
                // single layout each.
                if (SingletoneHolder.getInstance(context).getConfiguration().isTopPattern()) {
                    view = inflater.inflate(R.layout.chart_all4r, parent, false);
                } else {
                    view = inflater.inflate(R.layout.chart_all4, parent, false);
                }
                ChartViewAllPageViewHolder4 viewHolder = new ChartViewAllPageViewHolder4(view);
                viewHolder.callback = this.callback;
                return viewHolder;
            }
            case ChartViewTypeFeedingNursing: {
                View view = null;
                if (SingletoneHolder.getInstance(context).getConfiguration().isTopPattern()) {
                    view = inflater.inflate(R.layout.chart_feed_nursing4r, parent, false);
                } else {
                    view = inflater.inflate(R.layout.chart_feed_nursing4, parent, false);
                }
                ChartViewFeedNursingPageViewHolder4 viewHolder = new ChartViewFeedNursingPageViewHolder4(view);
                viewHolder.callback = this.callback;
                return viewHolder;
            }
            case ChartViewTypeFeedingFormula: {
                View view = inflater.inflate(R.layout.chart_feed_bottle4, parent, false);
                ChartViewFeedBottlePageViewHolder4 viewHolder = new ChartViewFeedBottlePageViewHolder4(view);
                viewHolder.callback = this.callback;
                return viewHolder;
            }
            case ChartViewTypeFeedingPump: {
                View view = null;
                if (SingletoneHolder.getInstance(context).getConfiguration().isTopPattern()) {
                    view = inflater.inflate(R.layout.chart_pumping4r, parent, false);
                } else {
                    view = inflater.inflate(R.layout.chart_pumping4, parent, false);
                }
                ChartViewPumpPageViewHolder4 viewHolder = new ChartViewPumpPageViewHolder4(view);
                viewHolder.callback = this.callback;
                return viewHolder;
            }
            case ChartViewTypeFeedingSupplement: {
                View view = inflater.inflate(R.layout.chart_feed_supplement4, parent, false);
                ChartViewFeedSupplementPageViewHolder4 viewHolder = new ChartViewFeedSupplementPageViewHolder4(view);
                viewHolder.callback = this.callback;
                return viewHolder;
            }
            case ChartViewTypeDiaper: {
                View view = null;
                if (SingletoneHolder.getInstance(context).getConfiguration().isTopPattern()) {
                    view = inflater.inflate(R.layout.chart_diaper4r, parent, false);
                } else {
                    view = inflater.inflate(R.layout.chart_diaper4, parent, false);
                }
                ChartViewDiaperPageViewHolder4 viewHolder = new ChartViewDiaperPageViewHolder4(view);
                viewHolder.callback = this.callback;
                return viewHolder;
            }
            case ChartViewTypeSleep: {
                View view = null;
                if (SingletoneHolder.getInstance(context).getConfiguration().isTopPattern()) {
                    view = inflater.inflate(R.layout.chart_sleep4r, parent, false);
                } else {
                    view = inflater.inflate(R.layout.chart_sleep4, parent, false);
                }
                ChartViewSleepPageViewHolder4 viewHolder = new ChartViewSleepPageViewHolder4(view);
                viewHolder.callback = this.callback;
                return viewHolder;
            }

            case ChartViewTypeOtherTemperature: {
                View view = inflater.inflate(R.layout.chart_others_temperature4, parent, false);
                ChartViewOthersTemperaturePageViewHolder4 viewHolder = new ChartViewOthersTemperaturePageViewHolder4(view);
                viewHolder.callback = this.callback;
                return viewHolder;
            }

            case ChartViewTypeOtherMedication: {
                View view = inflater.inflate(R.layout.chart_others_medication4, parent, false);
                ChartViewOthersMedicationPageViewHolder4 viewHolder = new ChartViewOthersMedicationPageViewHolder4(view);
                viewHolder.callback = this.callback;
                return viewHolder;
            }

            case ChartViewTypeOtherOthers: {
                View view = inflater.inflate(R.layout.chart_others_other_activity4, parent, false);
                ChartViewOthersOtherActivityPageViewHolder4 viewHolder = new ChartViewOthersOtherActivityPageViewHolder4(view);
                viewHolder.callback = this.callback;
                return viewHolder;
            }

        }
        // A chart type with no case above yields a null holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For the rolling 7- and 30-day periods, every page is bound with the stats; for other
        // periods only position 1 gets them, and the other pages are bound with null stats.
        switch (this.periodType) {
            case ChartPeriodTypeLast7Days:
            case ChartPeriodTypeLast30Days: {
                if (holder instanceof ChartViewPageViewHolderBase4) {
                    ChartViewPageViewHolderBase4 viewHolder = (ChartViewPageViewHolderBase4) holder;
                    viewHolder.showData(this.stats, reviewDay, this.periodType);
                }
                break;
            }
            default: {
                if (holder instanceof ChartViewPageViewHolderBase4) {
                    ChartViewPageViewHolderBase4 viewHolder = (ChartViewPageViewHolderBase4) holder;
                    // Position 1 is the middle page of three, or the second page of two when the
                    // review day falls in the current period; for example, weekly with today's
                    // date gives pages 0 and 1, and the stats go to page 1.
                    if (position == 1) {
                        viewHolder.showData(this.stats, reviewDay, this.periodType);
                    } else {
                        viewHolder.showData(null, reviewDay, this.periodType);
                    }
                }
                break;
            }
        }
    }

    /**
     * Daily, weekly and monthly periods have two pages when the review day is in the current day,
     * week or month (as BTDateTime judges it) and three pages otherwise. Any other period,
     * including the rolling 7 and 30 days, has one page. For example, weekly with a review day one
     * week back gives 3.
     */
    @Override
    public int getItemCount() {
        switch (this.periodType) {
            case ChartPeriodTypeWeekly: {
                // now is read on every call, so the count can change when the clock crosses a day,
                // week or month boundary even though no setter was called.
                Date now = new Date();
                if (BTDateTime.isSameWeek(this.reviewDay, now)) {
                    return 2;
                } else {
                    return 3;
                }
            }
            case ChartPeriodTypeMonthly: {
                Date now = new Date();
                if (BTDateTime.isSameMonth(this.reviewDay, now)) {
                    return 2;
                } else {
                    return 3;
                }
            }
            case ChartPeriodTypeDaily: {
                Date now = new Date();
                if (BTDateTime.isSameDay(this.reviewDay, now)) {
                    return 2;
                } else {
                    return 3;
                }
            }
            default:
                return 1;
        }
    }
}
