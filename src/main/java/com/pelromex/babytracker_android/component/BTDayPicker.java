/*
 * Shows a date picker dialog that starts from a millisecond timestamp passed in the arguments and
 * sends the chosen date to the target fragment. onCreateDialog reads the timestamp into initDate
 * and picks a day or night theme from the app configuration. onDateSet later copies initDate and
 * replaces only the year, month and day, so the time of day the caller passed in is kept. onStart
 * excludes the picker from autofill on API 26 and above, onResume widens the window, and onPause
 * closes the dialog.
 */
package com.pelromex.babytracker_android.component;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.MutableDateTime;

public class BTDayPicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Set in onCreateDialog and reused by onDateSet as the base value, so its hour, minute and
     * second carry over into the reported date.
     */
    private Date initDate;

    public static String DatePickerInitDateKey = "DatePickerInitDateKey";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A missing argument reads as 0, the same as no arguments at all.
        long dateInMillis =
                (args != null) ? args.getLong(DatePickerInitDateKey) : 0;

        // Zero means "use now", so a caller cannot preselect exactly the epoch instant.
        initDate = (dateInMillis == 0) ? new Date() : new Date(dateInMillis);

        DateTime dt = new DateTime(initDate);

        int initYear = dt.getYear();
        int initMonth = dt.getMonthOfYear();
        int initDay = dt.getDayOfMonth();

        Activity activity = getActivity();
        boolean isNightModeTriggered = (activity != null) &&
                SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isNightModeTriggered(activity.getApplicationContext());

        Context context = Utility.ensureLocale(activity);
        if (isNightModeTriggered) {
            // Joda months run 1 to 12 but DatePickerDialog expects 0 to 11, so March (3) is passed
            // as 2.
            return new DatePickerDialog(context, R.style.BTTimePickerDialogThemeNight, this, initYear, initMonth - 1, initDay);
        }
        return new DatePickerDialog(context, R.style.BTTimePickerDialogTheme, this, initYear, initMonth - 1, initDay);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Dialog dialog = getDialog();
            if (dialog != null && dialog.getWindow() != null) {
                // The picker is found by walking the dialog's view tree from the decor view.
                DatePicker datePicker = findDatePicker(dialog.getWindow().getDecorView());
                if (datePicker != null) {
                    datePicker.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
                }
            }
        }
    }

    /**
     * Depth-first search that returns the first DatePicker in the subtree, checking the view
     * itself before its children in order, or null if there is none.
     */
    private DatePicker findDatePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                DatePicker datePicker = findDatePicker(viewGroup.getChildAt(i));
                if (datePicker != null) {
                    return datePicker;
                }
            }
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Stretches the dialog to the full screen width while its height still fits the content.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The result is delivered only while the picker is visible, or when no view is given.
        if (view == null || view.isShown()) {
            DatePickerCallbackInterface parentFragment = (DatePickerCallbackInterface) getTargetFragment();
            if (parentFragment != null) {
                int requestCode = getTargetRequestCode();
                MutableDateTime mdt = new MutableDateTime(initDate);
                mdt.set(DateTimeFieldType.year(), year);
                // Converts the picker's 0-based month back to Joda's 1-based month, e.g. 11
                // becomes 12 for December.
                mdt.set(DateTimeFieldType.monthOfYear(), month + 1);
                mdt.set(DateTimeFieldType.dayOfMonth(), day);
                parentFragment.setNewDate(mdt.toDate(), requestCode);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause means the dialog never outlives a pause, such as a rotation or leaving
        // the app, and no date is reported in that case.
        this.dismiss();
    }
}
