/*
 * Feeds a RecyclerView with ProgressLast entries, one row each showing the date and time, an icon
 * and a detail text; the icon and the detail take the entry's own color. setList swaps in a whole
 * new list and redraws every row, and the ViewHolder binds each row from its entry.
 */
package com.pelromex.babytracker_android.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.ProgressLast;

import java.util.ArrayList;
import java.util.List;

public class ProgressReviewAdapter extends RecyclerView.Adapter<ProgressReviewAdapter.ViewHolder> {

    private final Context context;
    private List<ProgressLast> list = new ArrayList<>();

    public ProgressReviewAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<ProgressLast> newList) {
        // A null list is stored as an empty one, so getItemCount and onBindViewHolder never see
        // null.
        this.list = newList == null ? new ArrayList<>() : newList;
        // The whole data set is reported as changed, so every visible row is bound again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() { return list.size(); }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.progress_review_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(list.get(position));
    }

    /**
     * The holder is an inner class so that bind can use the adapter's context to resolve colors
     * and strings.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView icon;
        final TextView detail;

        ViewHolder(View itemView) {
            super(itemView);
            time    = itemView.findViewById(R.id.progressReviewItemTime);
            icon    = itemView.findViewById(R.id.progressReviewItemIcon);
            detail  = itemView.findViewById(R.id.progressReviewItemDetail);
        }

        void bind(ProgressLast last) {
            time.setText(last.getDateTimeString());
            icon.setText(last.getIconString());
            icon.setTextColor(last.getColor(context));
            detail.setText(last.getDetailString(context));
            detail.setTextColor(last.getColor(context));
        }
    }
}
