/*
 * Shows a single-choice dialog with snooze lengths from 5 to 30 minutes in 5-minute steps,
 * preselects the entry matching the minutes passed in the arguments, and reports the tapped length
 * in minutes through listener. Item labels are localized duration strings when an activity is
 * present, otherwise bare numbers. The position of each item is tied to its minute value by the
 * formula index = minutes / 5 - 1. onPause closes the dialog.
 */
package com.pelromex.babytracker_android.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.BTDateTime;

public class BTSnoozePicker extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int initVal =
                (args != null) ? args.getInt(BTSnoozePickerInitValKey) : 0;
        // Turns minutes into an item index: 15 gives 3, then 2. Integer division rounds down, so
        // 17 also selects 15 minutes.
        initVal /= 5; initVal -= 1;
        // Only minute values from 5 to 34 map to an item; 0 (a missing argument) and anything else
        // gives -1, meaning no preselection.
        if(initVal > 5 || initVal < 0) initVal = -1;

        Activity activity = getActivity();

        AlertDialog.Builder builder;
        if ((activity != null) &&
                SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isNightModeTriggered(activity.getApplicationContext())) {
            builder = new AlertDialog.Builder(getActivity(),
                    android.R.style.Theme_DeviceDefault_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity(),
                    android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        }
        builder.setTitle(R.string.snooze_duration);
        String pickerItems[] = null;
        Activity currentActivity = getActivity();
        if (currentActivity != null) {
            // The order of these six labels must match the index formula, which maps position 0 to
            // 5 minutes and position 5 to 30.
            pickerItems = new String[]{BTDateTime.durationString(currentActivity.getApplicationContext(), 5),
                    BTDateTime.durationString(currentActivity.getApplicationContext(), 10),
                    BTDateTime.durationString(currentActivity.getApplicationContext(), 15),
                    BTDateTime.durationString(currentActivity.getApplicationContext(), 20),
                    BTDateTime.durationString(currentActivity.getApplicationContext(), 25),
                    BTDateTime.durationString(currentActivity.getApplicationContext(), 30)};
        } else {
            // Fallback labels without units, used when no activity is attached.
            String defaultNum[] = {"5", "10", "15", "20", "25", "30"};
            pickerItems = defaultNum;
        }
        builder.setSingleChoiceItems(pickerItems, initVal, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(BTSnoozePicker.this.listener != null) {
                    // Inverse of the index mapping: position 2 gives (2 + 1) * 5 = 15 minutes.
                    int snoozeMinutes = (which + 1) * 5;
                    if(snoozeMinutes > 30) snoozeMinutes = 30;
                    BTSnoozePicker.this.listener.setNewSnoozeDuration(snoozeMinutes);
                    dialog.dismiss();
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.dismiss();
    }


    /**
     * Set by the caller; without it taps are ignored and the dialog stays open.
     */
    public SnoozePickerCallbackInterface listener = null;

    public static final String BTSnoozePickerInitValKey = "BTSnoozePickerInitValKey";
}
