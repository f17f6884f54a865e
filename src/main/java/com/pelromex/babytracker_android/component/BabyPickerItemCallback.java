package com.pelromex.babytracker_android.component;

import com.pelromex.babytracker_android.data_objects.Baby;

/**
 * Events from picker cells to their owner; the adapter passes each one through to its own
 * callback.
 */
public interface BabyPickerItemCallback {
    // Tap on baby to select baby
    void onBabyTapped(Baby baby);

    // Long press on baby
    void onBabyLongPressed(Baby baby);

    // Trying to delete baby
    // Payload: the view with delete button enabled,
    // Adapter should set all delete button be disabled except given view
    void onDeletingBaby(BabyPickerItemBabyView view);

    // Cancel deleting baby
    // Payload: none
    // Adapter should set all delete button be enabled
    void onCancelDeletingBaby();

    // Delete baby
    void onDeleteBaby(Baby baby);

    // Adding new baby
    void onAddBaby();
}
