/*
 * Shows a list of EditableSelectionHolder entries in a RecyclerView, with one of two row holders
 * per entry chosen by its hidden flag. setSelectionList copies the given entries into a list the
 * adapter owns and posts a full refresh. getItemViewType and onBindViewHolder read the same hidden
 * flag, so the holder built for a position is the one the bind step casts to. Both holder kinds
 * get the same SelectionItemCallback4, which receives clicks by adapter position.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.EditableSelectionHolder;

import java.util.ArrayList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SelectionVaccineAdapter4 extends RecyclerView.Adapter {
    final static XLogger log = XLoggerFactory.getXLogger(SelectionVaccineAdapter4.class);

    protected ArrayList<EditableSelectionHolder> selectionList = null;
    protected SelectionItemCallback4 callback;
    protected Context context = null;


    public SelectionVaccineAdapter4(Context context, SelectionItemCallback4 callback) {
        super();
        this.callback = callback;
        this.context = context;
    }

    /**
     * Keeps one list object after the first call and only clears and refills it, so a list
     * returned earlier by getSelectionList sees the new entries.
     */
    public void setSelectionList(final ArrayList<EditableSelectionHolder> newList) {
        if (selectionList == null) {
            selectionList = new ArrayList<>();
        }
        else {
            selectionList.clear();
        }

        selectionList.addAll(newList);

        // The refresh is posted, so it takes effect after this method returns, not during it.
        notifyChanges();
    }

    public ArrayList<EditableSelectionHolder> getSelectionList() {
        return selectionList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Type 1 comes from getItemViewType for hidden entries. Both branches inflate the same
        // cell layout, and each holder shows or hides its own buttons.
        if (viewType == 1) {
            View groupView = inflater.inflate(R.layout.vaccine_selection_cell4, viewGroup, false);
            SelectionVaccineItemCoverViewHolder4 groupHolder = new SelectionVaccineItemCoverViewHolder4(groupView);
            groupHolder.setCallback(callback);

            holder = groupHolder;
        }
        else {
            View groupView = inflater.inflate(R.layout.vaccine_selection_cell4, viewGroup, false);
            SelectionVaccineItemViewHolder4 groupHolder = new SelectionVaccineItemViewHolder4(groupView);
            groupHolder.setCallback(callback);

            holder = groupHolder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions outside the list are ignored. Each cast assumes the hidden flag has not
        // changed since getItemViewType picked the holder type for this position.
        if (selectionList != null && position >= 0 && position < selectionList.size()) {
            if (selectionList.get(position).isHidden()) {
                ((SelectionVaccineItemCoverViewHolder4)holder).bindSelection(selectionList.get(position));
            }
            else {
                ((SelectionVaccineItemViewHolder4)holder).bindSelection(selectionList.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return (selectionList == null ? 0 : selectionList.size());
    }

    @Override
    public int getItemViewType(int position) {
        // A missing list or an out-of-range position falls back to type 0, the visible-row holder.
        if (selectionList != null && position >= 0 && position < selectionList.size()) {
            if (selectionList.get(position).isHidden()) {
                return 1;
            }
            else {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Posting to the context's main looper lets callers on any thread request a refresh.
     */
    public void notifyChanges() {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SelectionVaccineAdapter4.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * The position is captured when this is called. If the list changes before the post runs, it
     * may point at a different entry.
     */
    public void notifyChanges(final int position) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SelectionVaccineAdapter4.this.notifyItemChanged(position);
            }
        });
    }

}
