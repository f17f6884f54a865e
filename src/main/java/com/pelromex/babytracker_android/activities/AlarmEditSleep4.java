/*
 * Edit screen for a sleep alarm, built on AlarmEditBase4. It uses the shared layout
 * alarm_edit_base4 with no type picker because the sleep type is fixed. setAlarmType stamps
 * AlarmTypeSleep onto the alarm, and the other overrides supply the sleep theme colours and switch
 * drawables.
 */
package com.pelromex.babytracker_android.activities;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Alarm4;
import com.pelromex.babytracker_android.utility.Utility;

public class AlarmEditSleep4 extends AlarmEditBase4 {

    @Override
    protected String screenName() {
        return "Sleep Alarm Edit";
    }

    @Override
    protected void setAlarmType() {
        // With no alarm loaded there is nothing to stamp. Otherwise any earlier type is replaced
        // by AlarmTypeSleep.
        if (alarm == null) {
            return;
        }
        alarm.alarmType = Alarm4.AlarmType4.AlarmTypeSleep;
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
        return Utility.getAttributeColor(R.attr.sleep, this.getContext());
    }

    @Override
    protected ColorStateList getButtonTextColor() {
        // The pressed row must come before the empty catch-all row, giving sleep50 while pressed
        // and sleep in every other state.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] {}
        };
        int[] colors = new int[] {
                Utility.getAttributeColor(R.attr.sleep50, this.getContext()),
                Utility.getAttributeColor(R.attr.sleep, this.getContext())
        };
        ColorStateList colorStates = new ColorStateList(states, colors);
        return colorStates;
    }

    @Override
    protected ColorStateList getCheckTextColor() {
        // The negative attribute id matches unchecked views, which show textLightGray, while
        // checked views show sleep.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked},
                new int[] { -android.R.attr.state_checked}
        };
        int[] colors = new int[] {
                Utility.getAttributeColor(R.attr.sleep, this.getContext()),
                Utility.getAttributeColor(R.attr.textLightGray, this.getContext())
        };
        ColorStateList colorStates = new ColorStateList(states, colors);
        return colorStates;
    }

    @Override
    protected Drawable getThumbDrawable() {
        // The sleep thumb selector is resolved against the current context theme.
        return getResources().getDrawable(R.drawable.switch_sleep_thumb_selector, getContext().getTheme());
    }

    @Override
    protected Drawable getTrackDrawable() {
        return getResources().getDrawable(R.drawable.switch_feeding_track_selector, getContext().getTheme());
    }
}
