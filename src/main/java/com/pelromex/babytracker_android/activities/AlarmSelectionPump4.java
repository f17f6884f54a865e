/*
 * Supplies the pump-alarm settings to the shared AlarmSelectionBase4 screen, which lists only the
 * pump alarm type in pumping colors. Adding here needs no selected baby. It builds a pump alarm
 * with no baby ID or name, due two hours ahead, and passes it to the host activity with the pump
 * edit action.
 */
package com.pelromex.babytracker_android.activities;

import android.content.res.ColorStateList;

import androidx.fragment.app.FragmentActivity;

import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.data_objects.Alarm4;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.Date;
import java.util.EnumSet;

public class AlarmSelectionPump4 extends AlarmSelectionBase4 {
    @Override
    protected String screenName() {
        return "Pump Alarm Select";
    }

    @Override
    protected int getCellLayoutID() {
        return R.layout.alarm_cell_pump4;
    }

    @Override
    protected EnumSet<Alarm4.AlarmType4> getAlarmTypeSet() {
        return EnumSet.of(Alarm4.AlarmType4.AlarmTypePump);
    }

    @Override
    protected int getBaseColor() {
        return Utility.getAttributeColor(R.attr.pumping, this.getContext());
    }

    @Override
    protected ColorStateList getButtonTextColor() {
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] {}
        };

        int[] colors = new int[] {
                Utility.getAttributeColor(R.attr.pumping50, this.getContext()),
                Utility.getAttributeColor(R.attr.pumping, this.getContext())
        };
        return new ColorStateList(states,colors);
    }

    @Override
    protected void onAddClick(){
        log.entry("onAddClick");

        // Only the attached activity is checked; baby is never read, so babyID and babyName stay
        // unset. The activity is cast to MainActions below and must implement it.
        FragmentActivity activity = getActivity();
        if(activity == null)
        {return;}

        Alarm4 alarm = new Alarm4();
        // 2 * 60 * 60 * 1000 = 7,200,000 ms, so the default time is two hours from now.
        alarm.alarmTime = new Date((new Date()).getTime() + 2 * 60 * 60 * 1000);
        alarm.interval = 0;
        // The pump type matches the only type that getAlarmTypeSet lists.
        alarm.alarmType = Alarm4.AlarmType4.AlarmTypePump;
        alarm.setDisabled(false);
        alarm.isNew = true;

        ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeAlarmPumpEdit, alarm);

    }

    @Override
    protected MainActions.MainActionsType getEditActionType() {
        return MainActions.MainActionsType.MainActionsTypeAlarmPumpEdit;
    }
}
