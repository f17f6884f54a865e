/*
 * Day summary row for the review RecyclerView. bindData splits a ReviewDataItem4's day into
 * weekday, day number and month, adds the year only for days outside the current year, and shows
 * one line each for the feed, diaper, sleep and pump summaries present on the item. A null summary
 * hides its line, so a row shows only the categories with data. The eight views are found once in
 * the constructor and reused on every bind.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.data_objects.StatDiaperInfo;
import com.pelromex.babytracker_android.data_objects.StatFeedInfo;
import com.pelromex.babytracker_android.data_objects.StatPumpInfo4;
import com.pelromex.babytracker_android.data_objects.StatSleepInfo;
import com.pelromex.babytracker_android.utility.BTDateTime;

import java.util.Date;

public class ReviewItemStatViewHolder4 extends RecyclerView.ViewHolder{

    private final TextView weekDayText;

    private final TextView dayText;

    private final TextView monthText;

    private final TextView yearText;

    private final TextView feedText;

    private final TextView diaperText;

    private final TextView sleepText;

    private final TextView pumpText;

    private ReviewItemCallback4 callback;
    /**
     * Application context from the item view, passed to each summary's infoString.
     */
    private Context context;

    public ReviewItemStatViewHolder4(@NonNull View itemView) {
        super(itemView);
        this.context = itemView.getContext().getApplicationContext();
        weekDayText = itemView.findViewById(R.id.review_stat_cell_weekday);
        dayText = itemView.findViewById(R.id.review_stat_cell_day);
        monthText = itemView.findViewById(R.id.review_stat_cell_month);
        yearText = itemView.findViewById(R.id.review_stat_cell_year);
        feedText = itemView.findViewById(R.id.review_stat_cell_feed);
        diaperText = itemView.findViewById(R.id.review_stat_cell_diaper);
        sleepText = itemView.findViewById(R.id.review_stat_cell_sleep);
        pumpText = itemView.findViewById(R.id.review_stat_cell_pump);
    }

    public void setCallback(ReviewItemCallback4 callback) {
        this.callback = callback;
    }

    /**
     * Each branch sets the text or visibility of every view, so a recycled holder shows nothing
     * from the day it displayed before.
     */
    public void bindData(ReviewDataItem4 data) {
        if (data == null) {
            // Null data resets the row to placeholders: empty weekday and month, "00" for the day,
            // and the year and all summary lines hidden.
            weekDayText.setText("");
            dayText.setText("00");
            monthText.setText("");
            yearText.setVisibility(View.GONE);
            feedText.setVisibility(View.GONE);
            diaperText.setVisibility(View.GONE);
            sleepText.setVisibility(View.GONE);
            pumpText.setVisibility(View.GONE);
        } else {
            weekDayText.setText(BTDateTime.weekDayString(data.day));
            dayText.setText(BTDateTime.shortStringForDayOnly(data.day));
            monthText.setText(BTDateTime.shortStringForMonth(data.day));
            // Compared with the current date at bind time: a day in the previous year shows its
            // year, and a day in this year hides it.
            boolean isSameYear = BTDateTime.isSameYear(data.day, new Date());
            if (isSameYear) {
                yearText.setVisibility(View.GONE);
            } else {
                yearText.setVisibility(View.VISIBLE);
                yearText.setText(BTDateTime.stringForYear(data.day));
            }
            // All four summaries are formatted the same way, each with true and the application
            // context, and only when present.
            if (data.feedSummary == null) {
                feedText.setVisibility(View.GONE);
            } else {
                feedText.setVisibility(View.VISIBLE);
                feedText.setText(data.feedSummary.infoString(true,context));
            }

            if (data.diaperSummary == null) {
                diaperText.setVisibility(View.GONE);
            } else {
                diaperText.setVisibility(View.VISIBLE);
                diaperText.setText(data.diaperSummary.infoString(true,context));
            }

            if (data.sleepSummary == null) {
                sleepText.setVisibility(View.GONE);
            } else {
                sleepText.setVisibility(View.VISIBLE);
                sleepText.setText(data.sleepSummary.infoString(true,context));
            }

            if (data.pumpSummary == null) {
                pumpText.setVisibility(View.GONE);
            } else {
                pumpText.setVisibility(View.VISIBLE);
                pumpText.setText(data.pumpSummary.infoString(true,context));
            }
        }
    }
}
