/*
 * Supplies the feeding-alarm settings to the shared AlarmSelectionBase4 screen, which lists alarms
 * of four types: nursing, pumped, formula and supplements. Adding creates one new alarm for the
 * current baby, starting as the nursing type and due two hours ahead. It passes that alarm to the
 * host activity with the feed edit action, which getEditActionType also reports.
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

public class AlarmSelectionFeed4 extends AlarmSelectionBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(com.pelromex.babytracker_android.activities.AlarmSelectionFeed4.class);

    @Override
    protected String screenName() {
        return "Feed Alarm Select";
    }

    @Override
    protected int getCellLayoutID() {
        return R.layout.alarm_cell_feed4;
    }

    @Override
    protected EnumSet<Alarm4.AlarmType4> getAlarmTypeSet() {
        return EnumSet.of(Alarm4.AlarmType4.AlarmTypeNursing, Alarm4.AlarmType4.AlarmTypePumped, Alarm4.AlarmType4.AlarmTypeFormula, Alarm4.AlarmType4.AlarmTypeSupplements);
    }

    @Override
    protected int getBaseColor() {
        return Utility.getAttributeColor(R.attr.feeding, this.getContext());
    }

    @Override
    protected ColorStateList getButtonTextColor() {
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] {}
        };

        // These colors pair with the states above by index: feeding50 while pressed, and feeding
        // in every other state.
        int[] colors = new int[] {
                Utility.getAttributeColor(R.attr.feeding50, this.getContext()),
                Utility.getAttributeColor(R.attr.feeding, this.getContext())
        };
        return new ColorStateList(states,colors);
    }

    @Override
    protected void onAddClick(){
        log.entry("onAddClick");
        // Both guards are needed: the baby supplies the alarm's ID and name, and a detached
        // fragment has no activity to receive the action.
        if(baby != null) {
            FragmentActivity activity = getActivity();
            if(activity != null) {
                Alarm4 alarm = new Alarm4();
                alarm.babyID = baby.getObjectID();
                alarm.babyName = baby.getName();
                // Adding 7,200,000 ms to the current time sets the default two hours ahead.
                alarm.alarmTime = new Date((new Date()).getTime() + 2 * 60 * 60 * 1000);
                alarm.interval = 0;
                // Of the four listed types, only nursing is set here, as the starting type for a
                // new feed alarm.
                alarm.alarmType = Alarm4.AlarmType4.AlarmTypeNursing;
                alarm.setDisabled(false);
                alarm.isNew = true;

                ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeAlarmFeedEdit, alarm);
            }
        }
    }

    @Override
    protected MainActions.MainActionsType getEditActionType() {
        return MainActions.MainActionsType.MainActionsTypeAlarmFeedEdit;
    }
}
