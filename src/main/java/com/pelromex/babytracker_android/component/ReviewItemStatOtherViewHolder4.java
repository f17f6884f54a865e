/*
 * RecyclerView row holder that shows only the full date of a ReviewDataItem4's day, without the
 * per-category summaries. The constructor looks up the date view once, bindData fills it on each
 * bind, and setCallback stores the callback.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ReviewDataItem4;
import com.pelromex.babytracker_android.utility.BTDateTime;

public class ReviewItemStatOtherViewHolder4 extends RecyclerView.ViewHolder{
    private TextView dateText;
    private ReviewItemCallback4 callback;

    public ReviewItemStatOtherViewHolder4(@NonNull View itemView) {
        super(itemView);
        this.dateText = itemView.findViewById(R.id.review_stat_other_cell_date);
    }

    public void setCallback(ReviewItemCallback4 callback) {
        this.callback = callback;
    }

    /**
     * Null data sets an empty string rather than leaving the date of the row this holder showed
     * before.
     */
    public void bindData(ReviewDataItem4 data) {
        if (data == null) {
            dateText.setText("");
        } else {
            dateText.setText(BTDateTime.fullStringForDateOnly(data.day));
        }
    }
}
