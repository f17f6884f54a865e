/*
 * Supplies the diaper-alarm settings to the shared AlarmSelectionBase4 screen: its title, its cell
 * layout, the one alarm type it lists, its theme colors and its edit action. Adding builds a new
 * diaper alarm for the current baby, due two hours ahead. It hands that alarm to the host activity
 * with the same edit action that getEditActionType returns.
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

public class AlarmSelectionDiaper4 extends AlarmSelectionBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(com.pelromex.babytracker_android.activities.AlarmSelectionDiaper4.class);

    @Override
    protected String screenName() {
        return "Diaper Alarm Select";
    }

    @Override
    protected int getCellLayoutID() {
        return R.layout.alarm_cell_diaper4;
    }

    @Override
    protected EnumSet<Alarm4.AlarmType4> getAlarmTypeSet() {
        return EnumSet.of(Alarm4.AlarmType4.AlarmTypeDiaper);
    }

    @Override
    protected int getBaseColor() {
        return Utility.getAttributeColor(R.attr.diaper, this.getContext());
    }

    @Override
    protected ColorStateList getButtonTextColor() {
        // A ColorStateList uses the first entry whose states match, and the empty set matches
        // every state, so the pressed entry must come first or it would never be used.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] {}
        };

        int[] colors = new int[] {
                Utility.getAttributeColor(R.attr.diaper50, this.getContext()),
                Utility.getAttributeColor(R.attr.diaper, this.getContext())
        };
        return new ColorStateList(states,colors);
    }

    @Override
    protected void onAddClick(){
        log.entry("onAddClick");
        // Nothing happens without a selected baby, because the alarm takes the baby's ID and name.
        if(baby != null) {
            // getActivity returns null once the fragment is detached. The activity it returns is
            // later cast to MainActions, which throws ClassCastException if the host does not
            // implement that interface.
            FragmentActivity activity = getActivity();
            if(activity != null) {
                Alarm4 alarm = new Alarm4();
                alarm.babyID = baby.getObjectID();
                alarm.babyName = baby.getName();
                // 2 * 60 * 60 * 1000 = 7,200,000 ms, so the default time is two hours after now.
                alarm.alarmTime = new Date((new Date()).getTime() + 2 * 60 * 60 * 1000);
                alarm.interval = 0;
                alarm.alarmType = Alarm4.AlarmType4.AlarmTypeDiaper;
                alarm.setDisabled(false);
                alarm.isNew = true;

                ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeAlarmDiaperEdit, alarm);
            }
        }
    }

    @Override
    protected MainActions.MainActionsType getEditActionType() {
        return MainActions.MainActionsType.MainActionsTypeAlarmDiaperEdit;
    }

}
