/*
 * Edits one alarm either as a clock time with optional weekday repeats or as a repeating interval
 * of hours and minutes, leaving layout, colors, icon and alarm type to subclasses. onCreate takes
 * the alarm from the host activity's fragment parameter, and onCreateView inflates the subclass
 * layout, styles it through the abstract hooks, fills the widgets from the alarm and wires
 * listeners that keep repeatDay and the day check boxes in step. On save, prepareAlarm copies the
 * widget values back into the alarm, the exact-alarm and notification permissions are checked, and
 * the alarm handler adds or edits the alarm. beforeReload keeps the edited alarm in savedAlarm so
 * the next onCreateView shows the same values.
 */
package com.pelromex.babytracker_android.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.SingletoneHolder;
import com.pelromex.babytracker_android.data_objects.Alarm4;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class AlarmEditBase4 extends Fragment implements NightModeChangedInterface {

    static final XLogger log = XLoggerFactory.getXLogger(AlarmEditBase4.class);

    protected TextView icon;
    protected View titleLine;
    protected TimePicker timePicker;

    protected CheckBox checkNever;
    protected CheckBox checkSun;
    protected CheckBox checkMon;
    protected CheckBox checkTue;
    protected CheckBox checkWeb;
    protected CheckBox checkThu;
    protected CheckBox checkFri;
    protected CheckBox checkSat;

    protected Button buttonSave;

    protected SwitchCompat switchInterval;
    protected NumberPicker hourPicker;
    protected TextView hourTitle;
    protected NumberPicker minutePicker;
    protected TextView minuteTitle;

    protected ConstraintLayout timeBG;
    protected ConstraintLayout intervalBG;

    /**
     * The alarm being edited, shared by every listener and changed in place; while it is null most
     * methods return early and the listeners do nothing.
     */
    protected Alarm4 alarm;
    /**
     * Set only by beforeReload and used once at the start of onCreateView, which then clears it.
     */
    protected Alarm4 savedAlarm = null;

    protected FirebaseAnalytics firebaseAnalytics;
    /**
     * Name sent with the analytics screen-view event; it defaults to the runtime class name, and
     * subclasses may return a readable label instead.
     */
    protected String screenName()   {
        return this.getClass().getSimpleName();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.entry("onCreate");

        // The host activity must implement FragmentParamInterface, and its parameter must be an
        // Alarm4, or the casts throw ClassCastException.
        FragmentActivity ac = this.getActivity();
        if (ac != null) {
            FragmentParamInterface ai = (FragmentParamInterface) ac;
            if (ai != null) alarm = (Alarm4) ai.getFragmentParam();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log.entry("onCreateView");

        // A saved alarm takes priority over the parameter, so a view rebuilt after a reload shows
        // the user's unsaved edits.
        if (savedAlarm != null) {
            alarm = savedAlarm;
            savedAlarm = null;
        }

        View v = inflater.inflate(getLayoutID(), container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(v.getContext());

        // The button color, icon text, base color and switch drawables below all come from the
        // subclass hooks.
        buttonSave = v.findViewById(R.id.input_ok);
        buttonSave.setTextColor(getButtonTextColor());
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmEditBase4.this.onSaveClick();
            }
        });

        icon = v.findViewById(R.id.input_title_icon);
        icon.setText(getIconText());
        icon.setTextColor(getBaseColor());

        titleLine = v.findViewById(R.id.input_title_line);
        titleLine.setBackgroundColor(getBaseColor());

        timePicker = v.findViewById(R.id.alarm_edit_time_wheel);
        checkNever = v.findViewById(R.id.alarm_edit_repeat_never);
        checkSun = v.findViewById(R.id.alarm_edit_repeat_sun);
        checkMon = v.findViewById(R.id.alarm_edit_repeat_mon);
        checkTue = v.findViewById(R.id.alarm_edit_repeat_tue);
        checkWeb = v.findViewById(R.id.alarm_edit_repeat_wed);
        checkThu = v.findViewById(R.id.alarm_edit_repeat_thu);
        checkFri = v.findViewById(R.id.alarm_edit_repeat_fri);
        checkSat = v.findViewById(R.id.alarm_edit_repeat_sat);

        checkNever.setTextColor(getCheckTextColor());
        checkSun.setTextColor(getCheckTextColor());
        checkMon.setTextColor(getCheckTextColor());
        checkTue.setTextColor(getCheckTextColor());
        checkWeb.setTextColor(getCheckTextColor());
        checkThu.setTextColor(getCheckTextColor());
        checkFri.setTextColor(getCheckTextColor());
        checkSat.setTextColor(getCheckTextColor());

        // Days are numbered 1 to 7 in the check box order Sunday to Saturday.
        checkSun.setText(BTDateTime.weekDayString(1));
        checkMon.setText(BTDateTime.weekDayString(2));
        checkTue.setText(BTDateTime.weekDayString(3));
        checkWeb.setText(BTDateTime.weekDayString(4));
        checkThu.setText(BTDateTime.weekDayString(5));
        checkFri.setText(BTDateTime.weekDayString(6));
        checkSat.setText(BTDateTime.weekDayString(7));

        switchInterval = v.findViewById(R.id.alarm_edit_Interval_switch);
        switchInterval.setThumbDrawable(getThumbDrawable());
        switchInterval.setTrackDrawable(getTrackDrawable());

        hourPicker = v.findViewById(R.id.alarm_edit_interval_hour_wheel);
        // With hours 0 to 23 and minutes 0 to 59, the longest interval is 23 * 60 + 59 = 1439
        // minutes.
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourTitle = v.findViewById(R.id.alarm_edit_interval_hour_title);

        minutePicker = v.findViewById(R.id.alarm_edit_interval_minute_wheel);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minuteTitle = v.findViewById(R.id.alarm_edit_interval_minute_title);

        timeBG = v.findViewById(R.id.alarm_edit_time_bg);
        intervalBG = v.findViewById(R.id.alarm_edit_interval_bg);

        // A nonzero interval opens the interval panel with the switch on; without an alarm, the
        // layout's default visibility is kept.
        if (alarm != null) {
            showIntervalPart(alarm.interval != 0);
            switchInterval.setChecked(alarm.interval != 0);
        }

        // The widgets are filled before any listener is attached, so these updates do not write
        // back into the alarm.
        showRepeat();
        showTime();
        showInterval();

        // Checking Never empties the day set. Unchecking it leaves the set as it is, and
        // showRepeat then checks Never again while the set is still empty, so it is cleared only
        // by picking a day.
        checkNever.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // showRepeat sets adjustingRepeatCheck while it calls setChecked, so this guard
                // keeps the listeners from reacting to those updates and recursing.
                if (!adjustingRepeatCheck && alarm != null) {
                    if (isChecked) {
                        alarm.repeatDay.clear();
                    }
                    showRepeat();
                }
            }
        });
        // Each day box adds or removes its day, then showRepeat redraws every box; for example,
        // checking Sunday on an empty set gives {Sun} and unchecks Never.
        checkSun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!adjustingRepeatCheck && alarm != null) {
                    if (isChecked) {
                        alarm.repeatDay.add(Alarm4.RepeatDay.RepeatDaySun);
                    }
                    else {
                        alarm.repeatDay.remove(Alarm4.RepeatDay.RepeatDaySun);
                    }
                    showRepeat();
                }
            }
        });
        checkMon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!adjustingRepeatCheck && alarm != null) {
                    if (isChecked) {
                        alarm.repeatDay.add(Alarm4.RepeatDay.RepeatDayMon);
                    }
                    else {
                        alarm.repeatDay.remove(Alarm4.RepeatDay.RepeatDayMon);
                    }
                    showRepeat();
                }
            }
        });
        checkTue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!adjustingRepeatCheck && alarm != null) {
                    if (isChecked) {
                        alarm.repeatDay.add(Alarm4.RepeatDay.RepeatDayTue);
                    }
                    else {
                        alarm.repeatDay.remove(Alarm4.RepeatDay.RepeatDayTue);
                    }
                    showRepeat();
                }
            }
        });
        checkWeb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!adjustingRepeatCheck && alarm != null) {
                    if (isChecked) {
                        alarm.repeatDay.add(Alarm4.RepeatDay.RepeatDayWed);
                    }
                    else {
                        alarm.repeatDay.remove(Alarm4.RepeatDay.RepeatDayWed);
                    }
                    showRepeat();
                }
            }
        });
        checkThu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!adjustingRepeatCheck && alarm != null) {
                    if (isChecked) {
                        alarm.repeatDay.add(Alarm4.RepeatDay.RepeatDayThu);
                    }
                    else {
                        alarm.repeatDay.remove(Alarm4.RepeatDay.RepeatDayThu);
                    }
                    showRepeat();
                }
            }
        });
        checkFri.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!adjustingRepeatCheck && alarm != null) {
                    if (isChecked) {
                        alarm.repeatDay.add(Alarm4.RepeatDay.RepeatDayFri);
                    }
                    else {
                        alarm.repeatDay.remove(Alarm4.RepeatDay.RepeatDayFri);
                    }
                    showRepeat();
                }
            }
        });
        checkSat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!adjustingRepeatCheck && alarm != null) {
                    if (isChecked) {
                        alarm.repeatDay.add(Alarm4.RepeatDay.RepeatDaySat);
                    }
                    else {
                        alarm.repeatDay.remove(Alarm4.RepeatDay.RepeatDaySat);
                    }
                    showRepeat();
                }
            }
        });

        // Only the visible panel changes here; alarm.interval is written later by prepareAlarm.
        switchInterval.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showIntervalPart(isChecked);
            }
        });

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Values above 1 use the plural label, so 0 and 1 both show the singular.
                if (newVal > 1) {
                    hourTitle.setText(getResources().getString(R.string.hours));
                } else {
                    hourTitle.setText(getResources().getString(R.string.hour));
                }}});
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal > 1) {
                    minuteTitle.setText(getResources().getString(R.string.minutes_abbr));
                } else {
                    minuteTitle.setText(getResources().getString(R.string.minute_abbr));
                }}});

        return v;
    }

    /**
     * firebaseAnalytics was created in onCreateView, which runs before onResume; the host activity
     * is cast to MainActions to report that the page has loaded.
     */
    public void onResume() {
        super.onResume();
        log.entry("onResume");

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName());
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        FragmentActivity a = this.getActivity();
        if (a != null) {
            ((MainActions)a).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded,
                    null);
        }
    }

    /**
     * Returns false without an alarm, without an activity, or for a zero interval, and otherwise
     * writes the widget values into the alarm and returns true. setAlarmType runs first, so the
     * type is set even when the interval check fails.
     */
    protected boolean prepareAlarm(boolean showError) {
        if (this.alarm == null) return false;
        FragmentActivity a = this.getActivity();
        if (a == null) return false;
        setAlarmType();
        // check if interval part enabled
        if (switchInterval.isChecked()) {
            // set interval
            int interval = hourPicker.getValue() * 60 + minutePicker.getValue();
            if (interval == 0) {
                if (showError)
                    Utility.showErrorAlert(a, R.string.please_input_a_valid_interval);
                return false;
            }
            alarm.interval = interval;
            // An interval alarm counts from now with the seconds removed and has no repeat days.
            alarm.alarmTime = BTDateTime.removeSecPart(new Date());
            alarm.repeatDay = EnumSet.noneOf(Alarm4.RepeatDay.class);
        }
        else {
            //set interval to 0
            alarm.interval = 0;
            // set alarm time
            int hour = timePicker.getCurrentHour();
            int minute = timePicker.getCurrentMinute();
            // The picked time is turned into minutes since midnight, so 07:30 gives 450. If that
            // moment has already passed today, it is moved to the same time tomorrow.
            Date d = BTDateTime.timeOfTheDay(new Date(), hour * 60 + minute);
            if (d.getTime() < new Date().getTime()) {
                //earlier then now, let it alarm tomorrow
                d = BTDateTime.nextdaySameTime(d);
            }
            alarm.alarmTime = d;
            //set repeatDay
            EnumSet sets = EnumSet.noneOf(Alarm4.RepeatDay.class);
            // A checked Never box overrides the day boxes and leaves the set empty.
            if (!checkNever.isChecked()) {
                if (checkSun.isChecked()) {
                    sets.add(Alarm4.RepeatDay.RepeatDaySun);
                }
                if (checkMon.isChecked()) {
                    sets.add(Alarm4.RepeatDay.RepeatDayMon);
                }
                if (checkTue.isChecked()) {
                    sets.add(Alarm4.RepeatDay.RepeatDayTue);
                }
                if (checkWeb.isChecked()) {
                    sets.add(Alarm4.RepeatDay.RepeatDayWed);
                }
                if (checkThu.isChecked()) {
                    sets.add(Alarm4.RepeatDay.RepeatDayThu);
                }
                if (checkFri.isChecked()) {
                    sets.add(Alarm4.RepeatDay.RepeatDayFri);
                }
                if (checkSat.isChecked()) {
                    sets.add(Alarm4.RepeatDay.RepeatDaySat);
                }
            }
            alarm.repeatDay = sets;
        }
        return true;
    }
    /**
     * Even when saving stops early, prepareAlarm has already written the widget values into the
     * alarm.
     */
    protected void onSaveClick() {
        log.entry("onSaveClick");
        if (this.alarm == null) return;
        FragmentActivity a = this.getActivity();
        if (a == null) return;
        if (!prepareAlarm(true)) return;

        // Ask for exact alarm permission if it is not granted yet
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            // From Android 12 on, a missing exact-alarm permission opens the system settings
            // screen and returns without saving, so the user must press Save again after granting
            // it.
            AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            if (!manager.canScheduleExactAlarms()) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                startActivity(intent);
                return;
            }
        }
        // From Android 13 on, notification permission is requested with request code 1 and the
        // save is abandoned; the user must press Save again once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[] { Manifest.permission.POST_NOTIFICATIONS }, 1);
                return;
            }
        }

        // user already allowed notifications
        alarm.setDisabled(false);
        boolean res;
        // isNew chooses between adding and editing; on success the host is told to go back, and on
        // failure a generic error is shown.
        if (alarm.isNew) {
            res = SingletoneHolder.getInstance(getActivity()).getAlarmHandler4().addAlarm(alarm);
        }
        else  {
            res = SingletoneHolder.getInstance(getActivity()).getAlarmHandler4().editAlarm(alarm);
        }
        if (res) {
            ((MainActions) a).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
        }
        else {
            Utility.showErrorAlert(a, R.string.unexpected_error);
        }
    }

    /**
     * Exactly one of the two panels is visible: the interval panel when b is true, the time panel
     * otherwise.
     */
    protected void showIntervalPart(boolean b) {
        if (b) {
            timeBG.setVisibility(View.GONE);
            intervalBG.setVisibility(View.VISIBLE);
        }
        else  {
            timeBG.setVisibility(View.VISIBLE);
            intervalBG.setVisibility(View.GONE);
        }
    }

    private boolean adjustingRepeatCheck = false;
    protected void showRepeat() {
        if (alarm == null) return;
        // A null day set is replaced by an empty one, so later add and remove calls in the
        // listeners have a set to work on.
        if (alarm.repeatDay == null) {
            alarm.repeatDay = EnumSet.noneOf(Alarm4.RepeatDay.class);
        }
        adjustingRepeatCheck = true;
        // Never is checked exactly when no day is in the set.
        checkNever.setChecked(alarm.repeatDay.isEmpty());
        checkSun.setChecked(alarm.repeatDay.contains(Alarm4.RepeatDay.RepeatDaySun));
        checkMon.setChecked(alarm.repeatDay.contains(Alarm4.RepeatDay.RepeatDayMon));
        checkTue.setChecked(alarm.repeatDay.contains(Alarm4.RepeatDay.RepeatDayTue));
        checkWeb.setChecked(alarm.repeatDay.contains(Alarm4.RepeatDay.RepeatDayWed));
        checkThu.setChecked(alarm.repeatDay.contains(Alarm4.RepeatDay.RepeatDayThu));
        checkFri.setChecked(alarm.repeatDay.contains(Alarm4.RepeatDay.RepeatDayFri));
        checkSat.setChecked(alarm.repeatDay.contains(Alarm4.RepeatDay.RepeatDaySat));
        adjustingRepeatCheck = false;
    }
    protected void showInterval() {
        if (alarm == null) return;
        int hour, minute;
        // The interval is stored in minutes and split for the pickers; 135 gives 2 h 15 min. A
        // zero or negative interval shows the default of 2 h 0 min.
        if (alarm.interval > 0) {
            hour = alarm.interval / 60;
            minute = alarm.interval % 60;
        }
        else {
            hour = 2;
            minute = 0;
        }
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
        // The labels are also set here, because NumberPicker.setValue does not call the
        // value-change listeners.
        if (hour > 1) hourTitle.setText(getResources().getString(R.string.hours));
        else hourTitle.setText(getResources().getString(R.string.hour));
        if (minute > 1) minuteTitle.setText(getResources().getString(R.string.minutes_abbr));
        else minuteTitle.setText(getResources().getString(R.string.minute_abbr));

    }
    /**
     * Hour and minute are read in the device's default time zone; without an alarmTime the picker
     * keeps its own values.
     */
    protected void showTime() {
        if (alarm == null || alarm.alarmTime == null) return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(alarm.alarmTime);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    public void beforeReload() {
        // Save alarm properties from input fields
        // After reload, onCreateView() uses savedAlarm in place of alarm
        log.entry("beforeReload");
        // The result is ignored. With a zero interval the old interval is kept, but the alarm is
        // still stored for the next onCreateView.
        prepareAlarm(false);
        savedAlarm = alarm;
    }
    /**
     * Only logs; the restore itself happens in onCreateView.
     */
    public void afterReload() {
        log.entry("afterReload");
    }

    /**
     * The subclass hooks: layout, icon text and colors are read in onCreateView, and setAlarmType
     * is called at the start of prepareAlarm.
     */
    protected abstract int getLayoutID();
    protected abstract String getIconText();
    protected abstract int getBaseColor();
    protected abstract ColorStateList getButtonTextColor();
    protected abstract ColorStateList getCheckTextColor();
    protected abstract Drawable getThumbDrawable();
    protected abstract Drawable getTrackDrawable();
    protected abstract void setAlarmType();
}
