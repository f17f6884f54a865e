package com.pelromex.babytracker_android.component;

import com.pelromex.babytracker_android.data_objects.Baby;

/**
 * Events from the RecyclerView picker cells.
 */
public interface BabyPickerItemCallback4 {

    // hide a baby
    void onHideBaby(Baby baby);

    // un-hide a baby
    void onUnHideBaby(Baby baby);

    // Add new baby
    void onAddBaby();

    // select a baby
    void onBabySelected(Baby baby);

    // edit a baby
    void onEditBaby(Baby baby);
}
