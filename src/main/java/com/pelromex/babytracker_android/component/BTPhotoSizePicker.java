/*
 * Shows a single-choice dialog listing every EasyLogPhotoSize value, preselects the index passed
 * in the arguments, and reports the tapped size through the public listener field. The caller must
 * set listener before showing the dialog. If it is null, a tap neither reports anything nor closes
 * the dialog. The theme follows the night-mode setting, and onPause closes the dialog.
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
import com.pelromex.babytracker_android.utility.Configuration;

public class BTPhotoSizePicker extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A missing argument reads as 0, which preselects the first size.
        int initVal =
                (args != null) ? args.getInt(BTPhotoSizePickerInitValKey) : 0;
        if ((initVal < 0) || (initVal > Configuration.EasyLogPhotoSize.values().length)){
            // -1 tells setSingleChoiceItems to preselect nothing.
            initVal = -1;
        }

        Activity activity = getActivity();

        AlertDialog.Builder builder;
        if( (activity != null) &&
                SingletoneHolder.getInstance(activity.getApplicationContext()).getConfiguration().isNightModeTriggered(activity.getApplicationContext())) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        }
        builder.setTitle(R.string.photo_size);

        int countPhotoSize = Configuration.EasyLogPhotoSize.values().length;
        String pickerItems[] = new String[countPhotoSize];
        int i = 0;
        // Labels are built in enum declaration order, so the click index maps back to a value
        // through the same values() array.
        for(Configuration.EasyLogPhotoSize val : Configuration.EasyLogPhotoSize.values()) {
            if(activity != null) {
                // Uses a localized label when an activity is available and the plain enum string
                // otherwise.
                pickerItems[i] = val.toString(activity.getApplicationContext());
            } else {
                pickerItems[i] = val.toString();
            }
            i++;
        }
        builder.setSingleChoiceItems(pickerItems, initVal, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissal is inside the null check, so the dialog stays open when no listener is
                // set.
                if(BTPhotoSizePicker.this.listener != null) {
                    BTPhotoSizePicker.this.listener.setNewPhotoSize(Configuration.EasyLogPhotoSize.values()[which]);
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


    public interface BTPhotoSizePickerListener
    {
        public void setNewPhotoSize(Configuration.EasyLogPhotoSize newPhotoSize);
    }

    /**
     * Set by the caller after construction; holds the callback for the chosen size.
     */
    public BTPhotoSizePickerListener listener = null;

    public static final String BTPhotoSizePickerInitValKey = "BTPhotoSizePickerInitValKey";
}
