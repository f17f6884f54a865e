/*
 * Supplies the sleep-alarm settings to the shared AlarmSelectionBase4 screen: a title, a cell
 * layout, the single sleep alarm type and the sleep theme colors. Adding creates a new sleep alarm
 * for the current baby, two hours ahead. It sends that alarm to the host activity with the sleep
 * edit action, the same one getEditActionType gives.
 */
package com.pelromex.babytracker_android.activities;

import android.content.res.ColorStateList;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Alarm4;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.Date;
import java.util.EnumSet;

public class AlarmSelectionSleep4 extends AlarmSelectionBase4 {
    @Override
    protected String screenName() {
        return "Sleep Alarm Select";
    }

    @Override
    protected int getCellLayoutID() {
        return R.layout.alarm_cell_sleep4;
    }

    @Override
    protected EnumSet<Alarm4.AlarmType4> getAlarmTypeSet() {
        return EnumSet.of(Alarm4.AlarmType4.AlarmTypeSleep);
    }

    @Override
    protected int getBaseColor() {
        return Utility.getAttributeColor(R.attr.sleep, this.getContext());
    }

    @Override
    protected ColorStateList getButtonTextColor() {
        // The pressed entry must come before the empty catch-all set, because a ColorStateList
        // uses the first entry whose states match.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] {}
        };

        // The color is sleep50 while pressed and sleep otherwise.
        int[] colors = new int[] {
                Utility.getAttributeColor(R.attr.sleep50, this.getContext()),
                Utility.getAttributeColor(R.attr.sleep, this.getContext())
        };
        return new ColorStateList(states,colors);
    }

    @Override
    protected void onAddClick(){
        log.entry("onAddClick");
        // The click needs a selected baby, whose ID and name go into the alarm, and an attached
        // activity; otherwise it is ignored.
        if(baby != null) {
            FragmentActivity activity = getActivity();
            if(activity != null) {
                Alarm4 alarm = new Alarm4();
                alarm.babyID = baby.getObjectID();
                alarm.babyName = baby.getName();
                // The default time is now plus 7,200,000 ms, which is two hours.
                alarm.alarmTime = new Date((new Date()).getTime() + 2 * 60 * 60 * 1000);
                alarm.interval = 0;
                alarm.alarmType = Alarm4.AlarmType4.AlarmTypeSleep;
                alarm.setDisabled(false);
                alarm.isNew = true;

                ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeAlarmSleepEdit, alarm);
            }
        }
    }

    @Override
    protected MainActions.MainActionsType getEditActionType() {
        return MainActions.MainActionsType.MainActionsTypeAlarmSleepEdit;
    }
}
