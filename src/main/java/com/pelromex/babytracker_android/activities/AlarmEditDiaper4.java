/*
 * Diaper variant of the alarm editor: it uses the shared layout, a fixed icon text, colors from
 * the diaper theme attributes and switch selector drawables, and marks the prepared alarm with the
 * diaper alarm type.
 */
package com.pelromex.babytracker_android.activities;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Alarm4;
import com.pelromex.babytracker_android.utility.Utility;

public class AlarmEditDiaper4  extends AlarmEditBase4 {
    @Override
    protected String screenName() {
        return "Diaper Alarm Edit";
    }
    @Override
    protected void setAlarmType() {
        // prepareAlarm has already checked alarm for null, so this guard only matters for other
        // callers.
        if (alarm == null) return;
        alarm.alarmType = Alarm4.AlarmType4.AlarmTypeDiaper;
    }


    @Override
    protected int getLayoutID() {
        return R.layout.alarm_edit_base4;
    }
    @Override
    protected String getIconText() {
        return "w";
    }
    @Override
    protected int getBaseColor() {
        return Utility.getAttributeColor(R.attr.diaper , getContext());
    }
    @Override
    protected ColorStateList getButtonTextColor() {
        // ColorStateList uses the first spec that matches, so a pressed button shows diaper50 and
        // the empty spec gives diaper in every other state.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] {}
        };
        int[] colors = new int[] {
                Utility.getAttributeColor(R.attr.diaper50 , getContext()),
                Utility.getAttributeColor(R.attr.diaper , getContext()),
        };
        ColorStateList buttonTextColorStates = new ColorStateList(states, colors);
        return buttonTextColorStates;
    }
    @Override
    protected ColorStateList getCheckTextColor() {
        // Checked boxes use the diaper color, and unchecked ones use light gray.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked},
                new int[] { -android.R.attr.state_checked}
        };
        int[] colors = new int[] {
                Utility.getAttributeColor(R.attr.diaper , getContext()),
                Utility.getAttributeColor(R.attr.textLightGray , getContext()),
        };
        ColorStateList checkTextStates = new ColorStateList(states, colors);
        return checkTextStates;
    }
    @Override
    protected Drawable getThumbDrawable() {
        // Passing the theme lets the selector resolve theme attributes in the current day or night
        // theme.
        return getResources().getDrawable(R.drawable.switch_diaper_thumb_selector, getContext().getTheme());
    }
    @Override
    protected Drawable getTrackDrawable() {
        return getResources().getDrawable(R.drawable.switch_feeding_track_selector, getContext().getTheme());
    }
}
