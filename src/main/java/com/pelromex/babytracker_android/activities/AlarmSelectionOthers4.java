/*
 * Supplies the settings for "other" alarms to the shared AlarmSelectionBase4 screen, covering the
 * temperature, medicine and others types in the activity theme colors. Adding builds a new alarm
 * for the current baby, starting as the temperature type and due two hours ahead. It hands that
 * alarm to the host activity with the other-alarm edit action, which getEditActionType also
 * returns.
 */
package com.pelromex.babytracker_android.activities;

import android.content.res.ColorStateList;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Alarm4;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.Date;
import java.util.EnumSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AlarmSelectionOthers4 extends AlarmSelectionBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(com.pelromex.babytracker_android.activities.AlarmSelectionOthers4.class);

    @Override
    protected String screenName() {
        return "Other Alarm Select";
    }

    @Override
    protected int getCellLayoutID() {
        return R.layout.alarm_cell_others4;
    }

    @Override
    protected EnumSet<Alarm4.AlarmType4> getAlarmTypeSet() {
        return EnumSet.of(Alarm4.AlarmType4.AlarmTypeTemperature, Alarm4.AlarmType4.AlarmTypeMedicine, Alarm4.AlarmType4.AlarmTypeOthers);
    }

    @Override
    protected int getBaseColor() {
        return Utility.getAttributeColor(R.attr.activity, this.getContext());
    }

    @Override
    protected ColorStateList getButtonTextColor() {
        // There are two entries, pressed first and then an empty catch-all, because the first
        // state set that matches is the one used.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] {}
        };

        int[] colors = new int[] {
                Utility.getAttributeColor(R.attr.activity50, this.getContext()),
                Utility.getAttributeColor(R.attr.activity, this.getContext())
        };
        return new ColorStateList(states,colors);
    }

    @Override
    protected void onAddClick(){
        log.entry("onAddClick");
        // Without a selected baby or an attached activity, the click does nothing.
        if(baby != null) {
            FragmentActivity activity = getActivity();
            if(activity != null) {
                Alarm4 alarm = new Alarm4();
                alarm.babyID = baby.getObjectID();
                alarm.babyName = baby.getName();
                // Two hours in milliseconds is 2 * 60 * 60 * 1000 = 7,200,000, added here to the
                // current time.
                alarm.alarmTime = new Date((new Date()).getTime() + 2 * 60 * 60 * 1000);
                alarm.interval = 0;
                // Temperature is only the starting type; the set this screen lists also holds
                // medicine and others.
                alarm.alarmType = Alarm4.AlarmType4.AlarmTypeTemperature;
                alarm.setDisabled(false);
                alarm.isNew = true;

                ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeAlarmOtherEdit, alarm);
            }
        }
    }

    @Override
    protected MainActions.MainActionsType getEditActionType() {
        return MainActions.MainActionsType.MainActionsTypeAlarmOtherEdit;
    }
}
