/*
 * Lets the user turn on, set up and save one reminder alarm for the baby and alarm type that the
 * hosting activity supplies as an AlarmSettingParam. The working copy lives in currentAlarm, where
 * null means the alarm is off. onResume loads it from the AlarmHandler and the click handlers edit
 * it in memory. Each edit is followed by a show method that pushes the state into the views, and
 * the show methods find those views through the activity, so they only work once the layout is
 * attached. Nothing is stored until onSaveClick adds or removes the alarm and writes the chosen
 * interval back to the configuration. From onResume to onPause, the hardware volume keys are
 * pointed at the alarm stream.
 */
package com.pelromex.babytracker_android.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelromex.babytracker_android.BabyTrackerApplication;
import com.pelromex.babytracker_android.R;
import com.pelromex.babytracker_android.component.BTSnoozePicker;
import com.pelromex.babytracker_android.component.BTTimePicker;
import com.pelromex.babytracker_android.component.DatePickerCallbackInterface;
import com.pelromex.babytracker_android.component.SnoozePickerCallbackInterface;
import com.pelromex.babytracker_android.data_objects.Alarm;
import com.pelromex.babytracker_android.data_objects.AlarmSettingParam;
import com.pelromex.babytracker_android.utility.AlarmHandler;
import com.pelromex.babytracker_android.utility.BTDateTime;
import com.pelromex.babytracker_android.utility.Utility;

import java.util.Date;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class InputAlarmActivity extends Fragment implements DatePickerCallbackInterface, NightModeChangedInterface {

    private Alarm currentAlarm = null;

    /**
     * Used as the target request code for the time picker dialog, and as the only case that
     * setNewDate acts on.
     */
    static final int TimeDateWheelTag = 1;
    static final int SnoozePickerTag = 2;
    static final int AlarmSoundRequestCode = 1;
    static final XLogger log = XLoggerFactory.getXLogger(InputAlarmActivity.class);

    private int oldVolumeControl;  // volume control stream type before we go into this activity

    /**
     * Ringtone chosen in the system picker during this visit. It is shown right away but only
     * becomes the device's default alarm sound when Save is pressed.
     */
    private Uri pickedSound = null;
    /**
     * Set true in onResume and false in onPause.
     */
    protected boolean visible = false;

    /**
     * Holds the alarm that beforeReload captured, so that the next onCreateView can bring the edit
     * back after a night mode reload.
     */
    private Alarm savedAlarm = null;  // cleared in onCreateView

    private AlarmSettingParam param;
    /**
     * Lazily fetches the parameter from the host activity and caches it. It returns null before
     * the fragment is attached. The host must implement FragmentParamInterface, or the cast
     * throws.
     */
    private AlarmSettingParam getParam(){
        if (param != null)
            return param;
        FragmentActivity activity = getActivity();
        if (activity == null)
            return null;
        param = (AlarmSettingParam) ((FragmentParamInterface)activity).getFragmentParam();
        return param;
    }

    public  InputAlarmActivity(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Warms the parameter cache as early as possible, so later lifecycle calls normally find
        // it already set.
        getParam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        log.entry("onCreateView");
        // restore data here if we have data to restore
        if (savedAlarm != null){
            // The restored alarm takes precedence, and onResume then skips reloading from the
            // AlarmHandler because currentAlarm is no longer null.
            currentAlarm = savedAlarm;
            savedAlarm = null;
        }
        View v = inflater.inflate(R.layout.input_alarm, container, false);
        // Without a parameter or an activity, the bare layout is returned with no colours or
        // listeners, and the controls stay inert.
        if (getParam() == null) {
            return v;
        }
        final Activity activity = getActivity();
        if (activity == null)
            return v;

        TextView alarmTypeText = v.findViewById(R.id.AlarmType);
        int color = Color.BLACK;
        // Picks a theme colour and title for each known alarm type. Any other type falls back to a
        // generic title in black.
        switch (getParam().alarmType) {
            case AlarmTypeFeed:
                color = Utility.getAttributeColor(R.attr.text_feeding_orange, getActivity());
                alarmTypeText.setText(R.string.feeding_alarm);
                break;
            case AlarmTypeSleep:
                color = Utility.getAttributeColor(R.attr.text_sleeping_green, getActivity());
                alarmTypeText.setText(R.string.sleep_alarm);
                break;
            case AlarmTypeDiaper:
                color = Utility.getAttributeColor(R.attr.text_diaper_blue, getActivity());
                alarmTypeText.setText(R.string.diaper_alarm);
                break;
            case AlarmTypeMedication:
                color = Utility.getAttributeColor(R.attr.text_medicine_blue, getActivity());
                alarmTypeText.setText(R.string.medication_alarm);
                break;
            case AlarmTypeTemperature:
                color = Utility.getAttributeColor(R.attr.text_temperature_red, getActivity());
                alarmTypeText.setText(R.string.temperature_alarm);
                break;
            case AlarmTypePumping:
                color = Utility.getAttributeColor(R.attr.text_pumping_gold, getActivity());
                alarmTypeText.setText(R.string.pumping_alarm);
                break;
            default:
                alarmTypeText.setText(R.string.Alarm);
                color = Color.BLACK;
        }
        alarmTypeText.setTextColor(color);

        Button alarmTime = v.findViewById(R.id.AlarmTime);
        // Every control only forwards to a private handler. The handlers then check currentAlarm
        // themselves, because these listeners are live even while the alarm is off.
        alarmTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimeClick();
            }
        });

        ToggleButton alarmOn = v.findViewById(R.id.AlarmOn);
        alarmOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAlarmOnClick();
            }
        });

        Button snooze = v.findViewById(R.id.AlarmSnoozeDuration);
        snooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSnoozeClick();
            }
        });

        CheckBox vibration = v.findViewById(R.id.AlarmVibration);
        vibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVibrationClick();
            }
        });

        Button select = v.findViewById(R.id.AlarmAlarmSound);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSoundClick();
            }
        });

        SeekBar volume = v.findViewById(R.id.AlarmVolume);
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            // True only while the user's finger is on the bar. This stops showVolume's
            // programmatic setProgress from writing back to the system volume.
            private boolean isTouching = false;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isTouching) {
                    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    // Changes the real system alarm volume immediately, without waiting for Save.
                    // FLAG_PLAY_SOUND plays a short sample so the user hears the new level.
                    audio.setStreamVolume(AudioManager.STREAM_ALARM, progress, AudioManager.FLAG_PLAY_SOUND);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouching = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouching = false;
            }
        };
        volume.setOnSeekBarChangeListener(onSeekBarChangeListener);

        final ImageButton saveButton = v.findViewById(R.id.InputBSave);
        saveButton.setFocusableInTouchMode(false);  // keep the save button from taking focus
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        log.entry("onResume");

        if (getParam() == null) {
            return;
        }

        final Activity activity = getActivity();

        if (activity != null) {
            ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypePageLoaded, null);
        }
        visible = true;

        if (activity != null) {
            // hijak over the volume control
            oldVolumeControl = activity.getVolumeControlStream();
            activity.setVolumeControlStream(AudioManager.STREAM_ALARM);
        }

        // Only loads when there is no working copy yet, so edits that survive pause and resume or
        // a reload are not overwritten. A copy is taken so that editing never touches the
        // handler's stored alarm before Save.
        if (currentAlarm == null) {
            final Alarm alarm = BabyTrackerApplication.getInstance().getAlarmHandler().getAlarm(getParam().baby, getParam().alarmType);
            if (alarm == null) {
                currentAlarm = null;
            }
            else {
                currentAlarm = new Alarm(alarm);
            }
        }
        showStates();
    }

    @Override
    public void onPause() {
        final Activity activity = getActivity();
        if (activity != null) {
            // Undoes the stream redirection from onResume, so volume keys elsewhere in the app go
            // back to their earlier stream.
            activity.setVolumeControlStream(oldVolumeControl);
        }
        super.onPause();
        visible = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the ringtone picker is handled. A cancelled picker leaves
        // pickedSound as it was.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == AlarmSoundRequestCode){
                pickedSound = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                showSound();
            }
        }
    }

    @Override
    public void setNewDate(Date date, int fromWheel) {
        log.entry("setNewDate");
        Date newTime = null;
        switch(fromWheel) {
            case TimeDateWheelTag:
                // Keeps only the picked clock time and places it on today. A time that has already
                // passed today moves to tomorrow. For example, at 22:00 a pick of 07:30 becomes
                // 07:30 on the next day.
                newTime = BTDateTime.mergeDayandTime(new Date(), date);  // date is always today with time, date ignored.
                if (newTime.getTime() < (new Date().getTime()))
                    newTime = BTDateTime.nextdaySameTime(newTime);
                break;
            default:
                break;
        }
        if (newTime != null) {
            // Requires currentAlarm to be set, which onTimeClick ensures before it opens the
            // picker. The interval is shifted by the same number of minutes as the alarm time, so
            // that value stays tied to the new time.
            final int diff_min = BTDateTime.minutesFrom(currentAlarm.alarmTime, newTime);
            currentAlarm.interval += diff_min;  // shift the interval along with the alarm time
            currentAlarm.alarmTime = newTime;
            showStates();
        }
        return;
    }

    private void onSaveClick() {
        log.entry("onSaveClick");
        if (getParam() == null) {
            return;
        }
        final Activity activity = getActivity();
        if (activity == null)
            return;
        // Becomes false when the user is sent to the battery optimization screen. Nothing is saved
        // then, and the user has to press Save again after coming back.
        boolean can_save = true;
        if (currentAlarm != null) {
            // check if we are ignoring battery optimization and ask to do so if not
            final String packageName = activity.getPackageName();
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // Only an enabled alarm triggers the check. If the system screen cannot be opened, the
            // error is logged and the save goes ahead anyway.
            if (pm != null && !pm.isIgnoringBatteryOptimizations(packageName)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    Uri uri = Uri.parse("package:" + packageName);
                    intent.setData(uri);
                    startActivity(intent);
                    can_save = false;
                } catch (ActivityNotFoundException e) {
                    log.error("cannot open ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                }
            }
        }
        if (can_save) {
            final AlarmHandler alarmHandler = BabyTrackerApplication.getInstance().getAlarmHandler();
            // A null working copy means the user switched the alarm off, so any stored alarm for
            // this baby and type is removed.
            if (currentAlarm == null) {
                alarmHandler.removeAlarm(getParam().baby, getParam().alarmType);
            } else {
                alarmHandler.addAlarm(getParam().baby, getParam().alarmType, currentAlarm.alarmTime, currentAlarm.interval, currentAlarm.snoozeMin, currentAlarm.vibration);
                // if alarm sound is selected, save it
                if (pickedSound != null) {
                    // Writing the default alarm ringtone needs the write settings permission that
                    // onSoundClick requires before it opens the picker.
                    RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM, pickedSound);
                }
                // save interval to configuration
                switch (getParam().alarmType) {
                    case AlarmTypeFeed:
                        BabyTrackerApplication.getInstance().getConfiguration().setFeedingAlarmGapMinutes(currentAlarm.interval);
                        break;
                    case AlarmTypeSleep:
                        BabyTrackerApplication.getInstance().getConfiguration().setSleepAlarmGapMinutes(currentAlarm.interval);
                        break;
                    case AlarmTypeDiaper:
                        BabyTrackerApplication.getInstance().getConfiguration().setDiaperAlarmGapMinutes(currentAlarm.interval);
                        break;
                    case AlarmTypeMedication:
                        BabyTrackerApplication.getInstance().getConfiguration().setMedicationAlarmGapMinutes(currentAlarm.interval);
                        break;
                    case AlarmTypeTemperature:
                        BabyTrackerApplication.getInstance().getConfiguration().setTemperatureAlarmGapMinutes(currentAlarm.interval);
                        break;
                    case AlarmTypePumping:
                        BabyTrackerApplication.getInstance().getConfiguration().setPumpingAlarmGapMinutes(currentAlarm.interval);
                        break;
                    default:
                        break;
                }
            }
            ((MainActions)activity).onMainActions(MainActions.MainActionsType.MainActionsTypeInputBack, null);
        }
    }

    private void onTimeClick() {
        log.entry("onTimeClick");
        // Time editing needs an enabled alarm to start from. The button is also disabled in
        // showTime when there is none.
        if (currentAlarm == null) {
            log.error("wrong current alarm");
            return;
        }
        final FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        BTTimePicker save_dialog = new BTTimePicker();
        Bundle args = new Bundle();
        // Seeds the picker with the current alarm time in milliseconds. The target request code
        // routes the choice to setNewDate's TimeDateWheelTag case.
        args.putLong("TimePickerInitDateKey", currentAlarm.alarmTime.getTime());
        save_dialog.setArguments(args);
        save_dialog.setTargetFragment(this, TimeDateWheelTag);
        save_dialog.show(fm, "");
    }

    private void onAlarmOnClick() {
        log.entry("onAlarmOnClick");

        if (getParam() == null)
            return;

        // The toggle switches between on and off. Turning it on reuses the stored alarm if there
        // is one. Turning it off only clears the working copy, and removal happens in onSaveClick.
        if (currentAlarm == null) {
            currentAlarm = BabyTrackerApplication.getInstance().getAlarmHandler().getAlarm(getParam().baby, getParam().alarmType);
            if (currentAlarm == null) {
                // Fabricate current alarm based on last setting
                currentAlarm = new Alarm();
                currentAlarm.babyName = getParam().baby.getName();
                currentAlarm.babyID = getParam().baby.getObjectID();
                currentAlarm.alarmType = getParam().alarmType;
                // The gap in minutes is taken from the saved configuration for each known type,
                // and any other type defaults to 120.
                int interval_min;
                switch (getParam().alarmType) {
                    case AlarmTypeFeed:
                        interval_min = BabyTrackerApplication.getInstance().getConfiguration().getFeedingAlarmGapMinutes();
                        break;
                    case AlarmTypeSleep:
                        interval_min = BabyTrackerApplication.getInstance().getConfiguration().getSleepAlarmGapMinutes();
                        break;
                    case AlarmTypeDiaper:
                        interval_min = BabyTrackerApplication.getInstance().getConfiguration().getDiaperAlarmGapMinutes();
                        break;
                    case AlarmTypeMedication:
                        interval_min = BabyTrackerApplication.getInstance().getConfiguration().getMedicationAlarmGapMinutes();
                        break;
                    case AlarmTypeTemperature:
                        interval_min = BabyTrackerApplication.getInstance().getConfiguration().getTemperatureAlarmGapMinutes();
                        break;
                    case AlarmTypePumping:
                        interval_min = BabyTrackerApplication.getInstance().getConfiguration().getPumpingAlarmGapMinutes();
                        break;
                    default:
                        interval_min = 120;
                }
                currentAlarm.alarmTime = new Date();
                // The 60l and 1000l literals force long arithmetic. In int, interval_min * 60000
                // would overflow once the gap passes about 35791 minutes. For example, a 180
                // minute gap puts the alarm 10,800,000 ms from now.
                currentAlarm.alarmTime = new Date(currentAlarm.alarmTime.getTime() + interval_min * 60l * 1000l);
                // The interval is recomputed from a fresh "now" rather than copied from
                // interval_min, so it matches the stored alarm time.
                currentAlarm.interval = BTDateTime.minutesFrom(new Date(), currentAlarm.alarmTime);
                // New alarms start with a 5 minute snooze and vibration on.
                currentAlarm.snoozeMin = 5;
                currentAlarm.vibration = true;
            }
        }
        else {
            currentAlarm = null;
        }
        showStates();
    }

    private void onSnoozeClick() {
        log.entry("onSnoozeClick");
        if (currentAlarm == null) {
            log.error("wrong current alarm");
            return;
        }
        final FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        BTSnoozePicker snoozePicker = new BTSnoozePicker();
        // The picker reports back through this listener. The value only changes the working copy
        // and its label, and is saved with the rest on Save.
        snoozePicker.listener = new SnoozePickerCallbackInterface() {
            @Override
            public void setNewSnoozeDuration(int snooze_min) {
                currentAlarm.snoozeMin = snooze_min;
                showSnooze();
            }
        };
        Bundle args = new Bundle();
        // Passes the current snooze length so the picker opens on it.
        args.putInt("BTSnoozePickerInitValKey", currentAlarm.snoozeMin);
        snoozePicker.setArguments(args);
        snoozePicker.setTargetFragment(this, SnoozePickerTag);
        snoozePicker.show(fm, "");
    }

    private void onVibrationClick() {
        log.entry("onVibrationClick");
        if (currentAlarm == null) {
            log.error("wrong current alarm");
            return;
        }
        // Flips the stored flag and then re-syncs the checkbox from it, so the view always shows
        // the model.
        currentAlarm.vibration = !currentAlarm.vibration;
        showVibration();
    }

    private void onSoundClick() {
        log.entry("onSoundClick");
        final Activity activity = getActivity();
        if (activity == null)
            return;
        // Saving a picked sound later calls setActualDefaultRingtoneUri, which needs write
        // settings access. Without it, the user is sent to the system permission screen and has to
        // tap the sound button again after granting it.
        final boolean hasWriteSettingsPermission = Settings.System.canWrite(activity);
        if (hasWriteSettingsPermission) {
            doSoundClick();
        }
        else {
            // Request user to grant write settings permission
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    private void doSoundClick() {
        log.entry("doSoundClick");
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.alarm_sound));
        // The silent option is hidden. When there is a current sound, it is preselected, and the
        // choice comes back through onActivityResult with AlarmSoundRequestCode.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        Uri uri = getSoundUri();
        if (uri != null)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);

        startActivityForResult(intent, AlarmSoundRequestCode);
    }

    /**
     * Refreshes every part of the screen from currentAlarm. It is called whenever the alarm is
     * switched on or off, loaded, or given a new time.
     */
    private void showStates() {
        log.entry("showState");
        // place alarm on button display
        showAlarmOn();
        // place time on button display
        showTime();
        // show settings
        showSettings();
    }

    private void showAlarmOn() {
        log.entry("showAlarmOn");
        final Activity activity = getActivity();
        if (activity == null)
            return;
        ToggleButton alarm = activity.findViewById(R.id.AlarmOn);
        alarm.setChecked(currentAlarm != null);
    }

    private void showTime() {
        log.entry("showTime");
        final Activity activity = getActivity();
        if (activity == null)
            return;
        Button alarmTime = activity.findViewById(R.id.AlarmTime);
        if (currentAlarm == null) {
            alarmTime.setEnabled(false);
            // When the alarm is off, the button is disabled and shows a placeholder.
            alarmTime.setText("- -");
            alarmTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textbox_height));
        }
        else {
            alarmTime.setEnabled(true);
            String alarmString = BTDateTime.shortStringForDateTime(getActivity(), currentAlarm.alarmTime, true);
            alarmTime.setText(alarmString);
            // Times on today's date get the full text size, and times on other days use half of
            // it.
            if (BTDateTime.isSameDay(new Date(), currentAlarm.alarmTime))
                alarmTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textbox_height));
            else
                alarmTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.half_textbox_height));
        }
    }

    private void showSettings() {
        log.entry("showSettings");
        final Activity activity = getActivity();
        if (activity == null)
            return;
        LinearLayout bg = activity.findViewById(R.id.AlarmSettingBG);
        // Hides the whole settings block while the alarm is off, so snooze, vibration, sound and
        // volume can only be shown or changed for an enabled alarm.
        if (currentAlarm == null)
            bg.setVisibility(View.GONE);
        else {
            bg.setVisibility(View.VISIBLE);
            showSnooze();
            showVibration();
            showSound();
            showVolume();
        }
    }

    private void showSnooze() {
        log.entry("showSnooze");
        if (currentAlarm == null) {
            return;
        }
        final Activity activity = getActivity();
        if (activity == null)
            return;

        Button snooze = activity.findViewById(R.id.AlarmSnoozeDuration);
        int snoozeTime = currentAlarm.snoozeMin;
        // A snooze of zero or less shows an empty label.
        if (snoozeTime > 0) {
            String snoozeText = BTDateTime.durationString(getActivity(), snoozeTime);
            snooze.setText(snoozeText);
        } else {
            snooze.setText("");
        }
    }

    private void showVibration() {
        log.entry("showVibration");
        if (currentAlarm == null) {
            return;
        }
        final Activity activity = getActivity();
        if (activity == null)
            return;
        CheckBox vibration = activity.findViewById(R.id.AlarmVibration);
        vibration.setChecked(currentAlarm.vibration);
    }

    private Uri getSoundUri() {
        log.entry("getSoundUri");
        Uri uri;
        // A sound picked during this visit takes precedence. Otherwise the device's current
        // default alarm ringtone is used, which may be null.
        if(pickedSound != null)
            uri = pickedSound;
        else {
            FragmentActivity activity = getActivity();
            if (activity == null)
                return null;
            uri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM);
        }
        return uri;
    }

    private void showSound() {
        log.entry("showSound");
        final Activity activity = getActivity();
        if (activity == null)
            return;
        Button snoozeSound = activity.findViewById(R.id.AlarmAlarmSound);
        Uri uri = getSoundUri();

        // Shows the ringtone's title. The label is blank when no URI is available or the ringtone
        // cannot be loaded.
        if (uri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(activity, uri);
            if (ringtone != null) {
                snoozeSound.setText(ringtone.getTitle(activity));
            }
            else {
                snoozeSound.setText("");
            }
        }
        else{
            snoozeSound.setText("");
        }
    }

    private void showVolume() {
        log.entry("showVolume");
        final Activity activity = getActivity();
        if (activity == null)
            return;
        SeekBar volume = activity.findViewById(R.id.AlarmVolume);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The bar's range and position are taken from the system alarm stream each time, so a
        // volume change made elsewhere shows up here.
        volume.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM));
        volume.setProgress(audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    /**
     * Meant to be called by the host after key presses. The seek bar is only refreshed while the
     * settings block is visible.
     */
    public void onKeyPress() {
        log.entry("onKeyPress");
        // manage volume progress bar of volume change
        if (currentAlarm != null) {
            showVolume();
        }
    }

    // NightModeChangedInterface
    // these methods are only for saving data when the night mode is changed. Calling order is
    // beforeReload(); on the old activity
    // afterReload();  on the new activity
    @Override
    public void beforeReload() {
        log.entry("beforeReload");
        // save data here if we have data to save
        savedAlarm = currentAlarm;
    }
    @Override
    public void afterReload() {
        // Nothing to do here, because the restore is done in onCreateView.
        log.entry("afterReload");
    }
}
