/*
 * Adds nothing to SelectionVaccineItemCoverViewHolder4 but a constructor, so binding, button
 * visibility and callbacks all come from the vaccine cover row.
 */
package com.pelromex.babytracker_android.component;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Row for a hidden medication entry: only the unhide button is shown, and select and edit are
 * gone, as in the vaccine row.
 */
public class SelectionMedicationItemCoverViewHolder4 extends SelectionVaccineItemCoverViewHolder4 {

    public SelectionMedicationItemCoverViewHolder4(@NonNull View itemView) {
        super(itemView);
    }
}
