/*
 * Footer row of a RecyclerView review list whose single text shows either the loading message or,
 * when no more data is expected, the no-more-data message. setLoading picks between them, and
 * setCallback stores the callback.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;

public class ReviewItemLoadingViewHolder4 extends RecyclerView.ViewHolder{
    private TextView loadText;
    private ReviewItemCallback4 callback;

    public ReviewItemLoadingViewHolder4(@NonNull View itemView) {
        super(itemView);
        this.loadText = itemView.findViewById(R.id.review_loading_cell_load);
    }

    public void setCallback(ReviewItemCallback4 callback) {
        this.callback = callback;
    }

    /**
     * true shows R.string.loading, false shows R.string.no_more_data; the string is read from the
     * item view's resources on each call.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            loadText.setText(itemView.getResources().getString(R.string.loading));
        } else {
            loadText.setText(itemView.getResources().getString(R.string.no_more_data));
        }
    }
}
