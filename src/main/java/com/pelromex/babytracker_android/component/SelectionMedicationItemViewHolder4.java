/*
 * Passes the inflated row straight to SelectionVaccineItemViewHolder4, so every behavior,
 * including how positions reach the callback, is the vaccine row's.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Row for a visible medication entry: select and edit are shown, and hide is gone, as in the
 * vaccine row. The medication adapter has no "other" row, so the adapter position is the list
 * index the callback receives.
 */
public class SelectionMedicationItemViewHolder4 extends SelectionVaccineItemViewHolder4 {

    public SelectionMedicationItemViewHolder4(@NonNull View itemView) {
        super(itemView);
    }
}
