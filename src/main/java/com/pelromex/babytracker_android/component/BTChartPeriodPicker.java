/*
 * Shows a single-choice dialog of chart periods and reports the tapped period through a public
 * listener field. The starting selection comes from an int argument. The theme is dark or light to
 * match the app's night-mode setting. Only the periods up to Last30Days are listed. A tap calls
 * the listener and closes the dialog, and the dialog also dismisses itself whenever the fragment
 * pauses.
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
import com.pelromex.babytracker_android.data_objects.ChartPeriodType;

public class BTChartPeriodPicker extends DialogFragment {

    public interface BTChartPeriodPickerListener {
        void setNewPeriodType(ChartPeriodType in);
    }

    /**
     * Argument key for the index of the period that starts selected.
     */
    public final static String BTChartPeriodPickerInitValKey = "BTChartPeriodPickerInitValKey";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments the first item starts selected.
        int val = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            val = bundle.getInt(BTChartPeriodPickerInitValKey);
        }
        // A negative index is turned into -1, and setSingleChoiceItems then shows no item checked.
        if (val < 0 || val > ChartPeriodType.values().length) {
            val = -1;
        }
        // Use the Builder class for convenient dialog construction

        AlertDialog.Builder builder;

        Activity activity = getActivity();
        // The theme follows the configuration's night-mode check. When there is no activity, the
        // light theme is used.
        if (activity != null && SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isNightModeTriggered(activity.getApplicationContext())) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Dialog_Alert);
            builder.setTitle(R.string.Chart);
        } else {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            builder.setTitle(R.string.Chart);
        }
        int count = 0;
        // The array holds the periods from the first one through Last30Days. The loop stops once
        // that many entries are filled, so later enum constants are left out. Example: if
        // Last30Days had value 3, four labels would be shown.
        int finalCount = ChartPeriodType.ChartPeriodTypeLast30Days.getValue() + 1;
        String[] values = new String[finalCount];
        for (ChartPeriodType type : ChartPeriodType.values()) {
            values[count] = type.toString(getContext());
            count++;
            if (count > ChartPeriodType.ChartPeriodTypeLast30Days.getValue()) break;
        }

        builder.setSingleChoiceItems(values, val,
                (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The 'item' argument contains the index position of the selected item
                        if (listener != null) {
                            // The tapped index is used directly as an index into values(). With no
                            // listener set, a tap neither reports nor closes the dialog.
                            listener.setNewPeriodType(ChartPeriodType.values()[item]);
                            dialog.dismiss();
                        }
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause means the dialog does not stay open when the screen goes to the
        // background.
        dismiss();
    }

    /**
     * Must be set by the caller before the user taps.
     */
    public BTChartPeriodPickerListener listener = null;

}
