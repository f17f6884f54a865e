/*
 * Variant of SelectionVaccineAdapter4 for medication lists, using medication_selection_cell4
 * cells. Unlike SelectionAdapter4, positions map straight to list indices with no other row, so
 * position 0 is the first item. View type 1 gets the cover holder and every other type gets the
 * normal medication holder. Both receive the inherited outer callback directly, so their events do
 * not pass through this adapter.
 */
package com.pelromex.babytracker_android.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelromex.babytracker_android.R;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SelectionMedicationAdapter4 extends SelectionVaccineAdapter4 {

    final static XLogger log = XLoggerFactory.getXLogger(SelectionMedicationAdapter4.class);

    public SelectionMedicationAdapter4(Context context, SelectionItemCallback4 callback) {
        super(context, callback);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());

        View v;
        if (viewType == 1) {
            v = li.inflate(R.layout.medication_selection_cell4, parent, false);
            SelectionMedicationItemCoverViewHolder4 viewHolder = new SelectionMedicationItemCoverViewHolder4(v);
            viewHolder.setCallback(callback);
            return viewHolder;
        } else {
            v = li.inflate(R.layout.medication_selection_cell4, parent, false);
            SelectionMedicationItemViewHolder4 viewHolder = new SelectionMedicationItemViewHolder4(v);
            viewHolder.setCallback(callback);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions outside the list are left unbound. The cast relies on hidden items being given
        // view type 1, the type built as the cover holder.
        if (selectionList != null && position>=0 && position < selectionList.size()) {
            if (selectionList.get(position).isHidden()) {
                ((SelectionMedicationItemCoverViewHolder4) holder).bindSelection(selectionList.get(position));
            } else {
                ((SelectionMedicationItemViewHolder4) holder).bindSelection(selectionList.get(position));
            }
        }
    }
}
