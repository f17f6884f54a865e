/*
 * One-method callback that lets a picker hand its chosen value back to its owner.
 */
package com.pelromex.babytracker_android.component;

/**
 * Receives the snooze duration chosen in BTSnoozePicker, in minutes (5 to 30).
 */
public interface SnoozePickerCallbackInterface {
    void setNewSnoozeDuration(int snooze_min);
}
