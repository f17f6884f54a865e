/*
 * Shows a time picker dialog that starts from a millisecond timestamp passed in the arguments and
 * sends the chosen time to the target fragment through DatePickerCallbackInterface. onCreateDialog
 * stores the timestamp in initDate, which onTimeSet later copies, replacing only the minute and
 * hour so the calendar date is kept. The theme follows night mode, and the 12- or 24-hour layout
 * follows the device setting. onStart excludes the picker from autofill on API 26 and above,
 * onResume widens the window, and onPause closes the dialog.
 */
package com.pelromex.babytracker_android.component;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.MutableDateTime;

public class BTTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Base value for onTimeSet; its date fields survive into the reported result.
     */
    private Date initDate = null;

    public static final String TimePickerInitDateKey = "TimePickerInitDateKey";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        long dateInMillis =
                (args != null) ? args.getLong(TimePickerInitDateKey) : 0;

        // Zero, including a missing argument, means "use now".
        initDate = (dateInMillis == 0) ? new Date() : new Date(dateInMillis);


        DateTime dt = new DateTime(initDate);

        int initHour = dt.getHourOfDay();
        int initMinute = dt.getMinuteOfHour();

        Activity activity = getActivity();
        boolean isNightModeTriggered = (activity != null) &&
                SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isNightModeTriggered(activity.getApplicationContext());

        Context context = Utility.ensureLocale(activity);
        if (isNightModeTriggered) {
            // The 24-hour flag comes from the device's time format preference.
            return new TimePickerDialog(context, R.style.BTTimePickerDialogThemeNight, this, initHour, initMinute, DateFormat.is24HourFormat(getActivity()));
        } else {
            return new TimePickerDialog(context, R.style.BTTimePickerDialogTheme, this, initHour, initMinute, DateFormat.is24HourFormat(getActivity()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Dialog dialog = getDialog();
            if (dialog != null && dialog.getWindow() != null) {
                TimePicker timePicker = findTimePicker(dialog.getWindow().getDecorView());
                if (timePicker != null) {
                    timePicker.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
                }
            }
        }
    }

    /**
     * Depth-first search that returns the first TimePicker in the subtree, or null if there is
     * none.
     */
    private TimePicker findTimePicker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                TimePicker timePicker = findTimePicker(viewGroup.getChildAt(i));
                if (timePicker != null) {
                    return timePicker;
                }
            }
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Full screen width, height sized to the content.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The result is delivered only while the picker is visible, or when no view is given.
        if (view == null || view.isShown()) {
            DatePickerCallbackInterface parentFragment = (DatePickerCallbackInterface) getTargetFragment();
            if (parentFragment != null) {
                int requestCode = getTargetRequestCode();
                // Starting from initDate keeps the day, month, year and seconds; only the minute
                // and then the hour are replaced.
                MutableDateTime mdt = new MutableDateTime(initDate);
                mdt.set(DateTimeFieldType.minuteOfHour(), minute);
                try {
                    // clockhourOfDay runs from 1 to 24, where 24 stands for hour 0, so midnight (0
                    // from the picker) is passed as 24 and stays on the same day.
                    mdt.set(DateTimeFieldType.clockhourOfDay(), (hourOfDay == 0 ? 24 : hourOfDay));
                } catch (Exception e) { // if the chosen hour cannot be set, use the next one
                    // Setting an hour can throw when that local time does not exist, such as an
                    // hour skipped by a daylight-saving change. Here an 11 PM pick that fails
                    // becomes 24, which is midnight of the same day.
                    mdt.set(DateTimeFieldType.clockhourOfDay(), (hourOfDay + 1));
                }
                parentFragment.setNewDate(mdt.toDate(), requestCode);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.dismiss();
    }
}
