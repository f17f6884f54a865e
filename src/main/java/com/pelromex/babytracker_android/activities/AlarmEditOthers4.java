/*
 * Edit screen for the "other" alarm category, built on AlarmEditBase4, with three radio buttons
 * for temperature, medication and other alarms. After the base creates the view, showType checks
 * the button that matches the alarm's current type, and setAlarmType writes the checked choice
 * back into alarm.alarmType. The remaining overrides give the layout, the activity theme colour,
 * and the state-based colours and drawables for buttons, checks and switches.
 */
package com.pelromex.babytracker_android.activities;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Alarm4;
import com.pelromex.babytracker_android.utility.Utility;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AlarmEditOthers4 extends AlarmEditBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(AlarmEditOthers4.class);

    private RadioGroup typeGroup;
    private RadioButton buttonTemperature;
    private RadioButton buttonMedication;
    private RadioButton buttonOthers;

    @Override
    protected String screenName() {
        return "Other Alarm Edit";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base call returns the root view, and the radio lookups below depend on it, so it
        // must come first.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        typeGroup = root.findViewById(R.id.alarm_edit_others_radio);
        buttonTemperature = root.findViewById(R.id.alarm_edit_others_radio_temperature);
        buttonMedication = root.findViewById(R.id.alarm_edit_others_radio_medication);
        buttonOthers = root.findViewById(R.id.alarm_edit_others_radio_others);
        // This needs the buttons already bound. With a null alarm it returns early, leaving all
        // three unchecked.
        showType();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setAlarmType() {
        if (alarm == null) {
            return;
        }
        // The first checked button wins, and the medication button maps to AlarmTypeMedicine. If
        // none is checked, the stored type is left unchanged.
        if (buttonTemperature.isChecked()) {
            alarm.alarmType = Alarm4.AlarmType4.AlarmTypeTemperature;
        } else if (buttonMedication.isChecked()) {
            alarm.alarmType = Alarm4.AlarmType4.AlarmTypeMedicine;
        } else if (buttonOthers.isChecked()) {
            alarm.alarmType = Alarm4.AlarmType4.AlarmTypeOthers;
        }
    }


    @Override
    protected int getLayoutID() {
        return R.layout.alarm_edit_others4;
    }

    @Override
    protected String getIconText() {
        return "w";
    }

    @Override
    protected int getBaseColor()
    {
        return Utility.getAttributeColor(R.attr.activity, this.getContext());
    }

    @Override
    protected ColorStateList getButtonTextColor()
    {
        // The pressed row comes before the empty catch-all row, which matches any state, so a
        // pressed button shows activity50 and every other state shows activity.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] {}
        };
        int[] colors = new int[] {
                Utility.getAttributeColor(R.attr.activity50, this.getContext()),
                Utility.getAttributeColor(R.attr.activity, this.getContext())
        };
        ColorStateList colorStates = new ColorStateList(states, colors);
        return colorStates;
    }
    @Override
    protected ColorStateList getCheckTextColor()
    {
        // Checked items show the activity colour, and unchecked items, matched by the negative
        // attribute, show textLightGray.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked},
                new int[] { -android.R.attr.state_checked}
        };
        int[] colors = new int[] {
                Utility.getAttributeColor(R.attr.activity, this.getContext()),
                Utility.getAttributeColor(R.attr.textLightGray, this.getContext())
        };
        ColorStateList colorStates = new ColorStateList(states, colors);
        return colorStates;
    }

    @Override
    protected Drawable getThumbDrawable()
    {
        // The thumb uses the other-category selector, resolved against the current theme.
        return getResources().getDrawable(R.drawable.switch_other_thumb_selector, getContext().getTheme());
    }

    @Override
    protected Drawable getTrackDrawable()
    {
        return getResources().getDrawable(R.drawable.switch_feeding_track_selector, getContext().getTheme());
    }
    private void showType() {
        log.entry("showType");
        if (alarm == null) {
            return;
        }

        switch (alarm.alarmType) {
            case AlarmTypeTemperature:
                buttonTemperature.setChecked(true);
                break;
            case AlarmTypeMedicine:
                buttonMedication.setChecked(true);
                break;
            case AlarmTypeOthers:
                buttonOthers.setChecked(true);
                break;
            // Types that are not temperature, medicine or others fall back to temperature, so a
            // loaded alarm always shows one checked button.
            default:
                buttonTemperature.setChecked(true);
                break;
        }
    }
}
