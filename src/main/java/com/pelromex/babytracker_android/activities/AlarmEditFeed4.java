/*
 * Edit screen for a feeding alarm, built on AlarmEditBase4, which creates the view; this class
 * adds four radio buttons that choose the kind of feeding. When the view is created, showType
 * checks the button that matches the alarm's current type, and setAlarmType reads the checked
 * button back into alarm.alarmType. The other overrides supply the layout, the feeding theme
 * colour, and state-based colours and drawables for the buttons, checks and switches.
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

public class AlarmEditFeed4 extends AlarmEditBase4 {
    static final XLogger log = XLoggerFactory.getXLogger(AlarmEditFeed4.class);

    private RadioGroup typeGroup;
    private RadioButton buttonNursing;
    private RadioButton buttonPumped;
    private RadioButton buttonFormula;
    private RadioButton buttonSupplement;

    @Override
    protected String screenName() {
        return "Feed Alarm Edit";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base call has to run first because it returns the root view, and the lookups below
        // search that root, so these ids must exist in the layout returned by getLayoutID.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        typeGroup = root.findViewById(R.id.alarm_edit_feed_radio);
        buttonNursing = root.findViewById(R.id.alarm_edit_feed_radio_nursing);
        buttonPumped = root.findViewById(R.id.alarm_edit_feed_radio_pumped);
        buttonFormula = root.findViewById(R.id.alarm_edit_feed_radio_formula);
        buttonSupplement = root.findViewById(R.id.alarm_edit_feed_radio_supplements);
        // This runs only after the buttons are bound, because showType uses them. While alarm is
        // null it returns early and leaves every button unchecked.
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
        // The buttons are tested in order and the first checked one wins. If none is checked,
        // alarmType keeps the value it already had.
        if (buttonNursing.isChecked()) {
            alarm.alarmType = Alarm4.AlarmType4.AlarmTypeNursing;
        } else if (buttonPumped.isChecked()) {
            alarm.alarmType = Alarm4.AlarmType4.AlarmTypePumped;
        } else if (buttonFormula.isChecked()) {
            alarm.alarmType = Alarm4.AlarmType4.AlarmTypeFormula;
        } else if (buttonSupplement.isChecked()) {
            alarm.alarmType = Alarm4.AlarmType4.AlarmTypeSupplements;
        }
    }


    @Override
    protected int getLayoutID() {
        return R.layout.alarm_edit_feed4;
    }

    @Override
    protected String getIconText() {
        return "w";
    }

    @Override
    protected int getBaseColor()
    {
        return  Utility.getAttributeColor(R.attr.feeding, this.getContext());
    }

    @Override
    protected ColorStateList getButtonTextColor()
    {
        // ColorStateList uses the first row whose states match, and the empty row matches
        // everything, so the pressed row has to come first. A pressed button shows feeding50 and
        // any other state shows feeding.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] {}
        };
        int[] colors = new int[] {
                Utility.getAttributeColor(R.attr.feeding50, this.getContext()),
                Utility.getAttributeColor(R.attr.feeding, this.getContext())
        };
        ColorStateList colorStates = new ColorStateList(states, colors);
        return colorStates;
    }
    @Override
    protected ColorStateList getCheckTextColor()
    {
        // The negative attribute id matches views where the state is absent, so checked items show
        // feeding and unchecked ones show textLightGray.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked},
                new int[] { -android.R.attr.state_checked}
        };
        int[] colors = new int[] {
                Utility.getAttributeColor(R.attr.feeding, this.getContext()),
                Utility.getAttributeColor(R.attr.textLightGray, this.getContext())
        };
        ColorStateList colorStates = new ColorStateList(states, colors);
        return colorStates;
    }

    @Override
    protected Drawable getThumbDrawable()
    {
        // The drawable is resolved against the current context theme.
        return getResources().getDrawable(R.drawable.switch_feeding_thumb_selector, getContext().getTheme());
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
            case AlarmTypeNursing:
                buttonNursing.setChecked(true);
                break;
            case AlarmTypePumped:
                buttonPumped.setChecked(true);
                break;
            case AlarmTypeFormula:
                buttonFormula.setChecked(true);
                break;
            case AlarmTypeSupplements:
                buttonSupplement.setChecked(true);
                break;
            // Any type outside the four feeding kinds falls back to nursing, so once an alarm
            // exists one button is always checked.
            default:
                buttonNursing.setChecked(true);
                break;
        }
    }
}
